/*
 * Defines the two-way contract for the system-settings screen: the view supplies strings, the
 * drone connection, and redraw and toast hooks, while the presenter owns parallel lists of row
 * descriptions and row values and rebuilds or persists them when the view reports a change.
 */
package com.bravinor.store.set.systems;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;
import java.util.Map;

public class SystemContract {
    public interface Presenter extends BasePresenter {
        /**
         * The outer index selects the group, and each inner list pairs by position with the
         * matching list from getChildDataList.
         */
        List<List<Map<String,Object>>> getChildViewDataList();

        List<List<Object>> getChildDataList();

        List<Map<String,Object>> getRecyclerViewDataList();

        List<Object> getRecyclerDataList();

        void updateChileData(int group);

        void changChileData(int group, int child);

        void changeChileStringData(String str);

        void changeChileMapData(int location);

        void parametersRefreshEnd();

        void setSerialNumber();

        void stateConnected();

        void stateDisconnected();
    }

    public interface View extends BaseView<Presenter> {
        String getStr(int resId);

        void invalidateExpandable();

        void invalidateRecycle();

        void showToast(int where);

        Drone userDrone();
    }
}
