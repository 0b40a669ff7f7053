/*
 * Declares the view and presenter interfaces that a sensitivity settings screen pairs up. The view
 * supplies the Drone, string lookup, toasts and list redraws. The presenter handles write and
 * restore clicks and connection changes, and it exposes per-group model data as nested lists.
 */
package com.bravinor.store.set.sensitivity;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;
import java.util.Map;

public class SensitivityContract {

    public interface View extends BaseView<Presenter> {
        public Drone userDrone();
        String getStr(int stringID);
        void invalidateExpandable();
        void showToast(int stringID);

    }

    public interface Presenter extends BasePresenter {
        void onClickWrite();
        void onClickRestore();
        void stateConnected();
        void stateDisconnected();
        void updateChileData(int groupPosition);
        //Model层数据
        public List<List<Map<String, Object>>> getChildViewDataList();
        public List<List<Object>> getChildDataList();

        void parametersRefreshEnd();
    }
}
