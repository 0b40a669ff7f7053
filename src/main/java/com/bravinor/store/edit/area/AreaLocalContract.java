/*
 * Pairs a view and a presenter for the local file list. The presenter receives list events (show,
 * remove, rename, upload by position), deletes files by type and reacts to pause and connection.
 * The view answers with dialogs, toasts and string lookups and supplies the MissionProxy. Each
 * side therefore only calls the other through these interfaces.
 */
package com.bravinor.store.edit.area;

import android.os.Handler;

import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;

public class AreaLocalContract {

    public interface View extends BaseView<AreaLocalContract.Presenter> {
        void showCreateSpaceDialog(String[] currentUploadInfoFileNames, Handler handler, FileBean fileBean);

        String getStr(int id);

        void isRemoveFileDilalog(String message, int position, String name);

        MissionProxy getViewMissionProxy();

        void showToast(int id);

        void showToast(String msg);

        void showRenameDialog(FileBean fileBean);
    }

    public interface Presenter extends BasePresenter {
        void itemClickFileShow(int position);

        List<String> getFilesList();

        void setMainView(int viewId);



        void itemClickFileRemove(int position, String fileName);

        /**
         * position is the list index and fileBean is the bean of the file being renamed.
         */
        void rename(int position, FileBean fileBean);

        void deleteFile(int type);

        void itemUplodFileShow(int position, FileBean fileBean);
        void pause();
        void connected();
    }
}
