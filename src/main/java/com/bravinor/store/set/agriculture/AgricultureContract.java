/*
 * Pairs the agriculture screen with its presenter. The view hands the presenter the connected
 * Drone, a way to redraw the expandable list, and toast and string lookup by resource code. The
 * presenter supplies nested row data, with one inner list per group, answers the write and restore
 * buttons, and follows connection and parameter-refresh events.
 */
package com.bravinor.store.set.agriculture;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;
import java.util.Map;

/**
 * MVP contract for the agricultural-parameter screen: grouped expandable rows, write with
 * read-back check and restore of defaults.
 */
public class AgricultureContract {
    public interface View extends BaseView<Presenter> {
        Drone userDrone();

        void invalidateExpandable();

        void showToast(int code);

        String getStr(int code);
    }

    public interface Presenter extends BasePresenter {
        /**
         * The outer index is the group and the inner index the child row; this holds the display
         * maps, and the next method holds the raw values.
         */
        List<List<Map<String, Object>>> getChildViewDataList();

        List<List<Object>> getChildDataList();

        void onClickWrite();

        void onClickRestore();

        void stateDisconnected();

        void stateConnected();

        void parametersRefreshEnd();

        void resume();

        /**
         * Loads the child rows of one expandable group by its position.
         */
        void updateChileData(int groupPosition);
    }
}
