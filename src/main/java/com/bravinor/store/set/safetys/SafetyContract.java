/*
 * Pairs the view and presenter interfaces of the safety settings screen. The view can redraw its
 * expandable list and recycler, show toasts by string resource, toggle its enabled state and
 * supply the user's Drone. The presenter handles write and restore clicks, battery voltage
 * changes, parameter-refresh and connection events, and supplies the nested row data the view
 * draws.
 */
package com.bravinor.store.set.safetys;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;
import java.util.Map;

public class SafetyContract {
    public interface View extends BaseView<Presenter> {
        void invalidateExpandable();

        void invalidateRecycler();

        void showToast(int rid);

        void changeState(boolean isEnable);

        Drone userDrone();

        String getStr(int rid);
    }

    public interface Presenter extends BasePresenter {
        void onClickWrite();

        void onClickRestore();

        void voltageModify(List<Parameter> changedParameMapAllParam, float voltage);

        void parametersRefreshEnd();

        List<List<Object>> getChildDataList();

        List<Object> getRecyclerDataList();

        List<List<Map<String, Object>>> getChildViewDataList();

        List<Map<String, Object>> getRecyclerViewDataList();

        void stateConnected();

        void stateDisconnected();

        void updateChileData(int group);
    }
}
