/*
 * Defines the view and presenter interfaces for the some-params screen. The view offers the Drone,
 * string lookup, list redraws and toasts. The presenter reacts to write clicks and connection
 * state, exposes per-group model lists, and is told when a parameter refresh ends or a single
 * child item changes.
 */
package com.bravinor.store.set.someparams;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;
import java.util.Map;

public class SomeParamsContract {

    public interface View extends BaseView<Presenter> {
        public Drone userDrone();
        String getStr(int stringID);
        void invalidateExpandable();
        void showToast(int stringID);

    }

    public interface Presenter extends BasePresenter {
        void onClickWrite();

        void stateConnected();
        void stateDisconnected();

        void updateChileData(int groupPosition);

        //Model层数据
        List<List<Map<String, Object>>> getChildViewDataList();

        List<List<Object>> getChildDataList();


        void clearWorkInFormation();

        void parametersRefreshEnd();

        /**
         * Takes both a group and a child position, where updateChileData works on a whole group.
         */
        void chileDataChanged(int groupPosition,int childPosition);
    }
}
