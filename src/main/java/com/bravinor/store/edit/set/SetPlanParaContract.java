/*
 * Declares the route-parameter presenter and view pair. The presenter turns seekbar releases,
 * marker moves, file-list requests and fragment creation into view calls or events. The view shows
 * the matching parameter layout, file list or toast and supplies the Drone.
 */
package com.bravinor.store.edit.set;

import androidx.fragment.app.Fragment;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;

/**
 * Edit - 航线参数设置 - 航线 协议
 */
public class SetPlanParaContract {

    public interface Presenter extends BasePresenter {

        void backSetPlanPara();

        /**
         * flag 1 to 7 picks the layout in SetPlanParaPresenter; only flag 3 uses altitude and
         * distance, the others pass stove alone, and 0 does nothing.
         */
        void switchLinearView(int flag, double stove, double altitude, double distance);

        /**
         * A type or number of -1 means nothing is selected, and the call is ignored.
         */
        void movePoint(int type, int number);

        void moveDeleteMarker(int type, int number);

        void switchFileView(List<String> listFile);

        void hideFileView();

        void updateFileView(List<String> listFile);

        void sprayChangeEnd(float spray);

        void speedChangeEnd(float value);

        void startChangeEnd(int value);

        void angleChangleEnd(float value);

        void clickAngleWork();

        List<Fragment> getSpaceFragmentList();

        void retractionChangeEnd(float value);

        void expansionChangeEnd(float value);

        void moveSpaceMarker(int direction);

        void setMoveSpace(float spacing);

        Fragment createSpaceLocal();

        Fragment createSpaceCloud();

        Fragment createSpaceNear();
    }

    public interface View extends BaseView<Presenter> {

        void switchPlanSprayLayout(double pointInterval);

        void switchPlanSpeedLayout(double value);

        void switchPlanStartLayout(double stove, double altitude, double distance);

        void switchPlanAngleLayout(double value);

        void switchPlanRetractionLayout(double value);

        void switchPlanExpansionLayout(double value);

        /**
         * mDistance is the step length read from the stored flight distance.
         */
        void switchPlanMoveLayout(double mDistance, int type, int number);

        void switchFileLayout(List<String> listFile);

        Drone userDrone();

        void hideFileLayout();

        void setCircleRadius(double radius);

        void updateFileLayout(List<String> listFile);

        void setAngleProgress(float value);

        void clearRouteMission();

        void showToast(int code);
    }
}
