/*
 * Declares the view and presenter pair for the space-cloud list: the presenter receives delete and
 * detail actions by item position, and the view carries each one out.
 */
package com.bravinor.store.edit.spacecloud;

import android.view.ViewGroup;

import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

public class SpaceCloudContract {

    public interface View extends BaseView<SpaceCloudContract.Presenter> {
        void showToast(int strId);
        void deleteFile(int strId);
        void showDetaiInfo(int position);
        void showDetailandEdit(int position,ViewGroup parent);
    }

    public interface Presenter extends BasePresenter {
        void deleteFile(int position);
        void showDetaiInfo(int position);
        void showDetailandEdit(int position,ViewGroup parent);
        void onstop() ;
    }

}
