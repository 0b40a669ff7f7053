/*
 * Declares the calibration screen's view-presenter pair. The View supplies the connected Drone,
 * string and toast lookups by int id, registration of two receivers and a refresh of the
 * expandable list. The Presenter takes connection, progress, compass and accelerometer events and
 * returns the nested child data lists.
 */
package com.bravinor.store.set.calibrations;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;
import java.util.Map;

public class CalibrationContract {
    public interface View extends BaseView<Presenter> {

        void changeUseDrugs();

        Drone userDrone();

        String getStr(int id);

        void showToast(int id);

        void registerBalanceReceiver();

        void unregisterBalanceReceiver();

        void registerMag2Receiver();

        void unregisterMag2Receiver();

        void invalidateExpandable();
    }

    public interface Presenter extends BasePresenter {
        void stateConnected();

        void stateDisconnected();

        void updateChileData(int groupPosition);

        void receiveRCOut();

        void updateMag2Progress(byte progress);

        void updateMag2CompassOne();

        void updateMag2CompassTwo();

        void pause();

        void apiConnected();

        void chileDataChanged(int groupPosition, int childPosition);

        /**
         * Two levels of lists, shaped like getChildViewDataList but holding plain objects rather
         * than string-keyed maps.
         */
        List<List<Object>> getChildDataList();

        List<List<Map<String, Object>>> getChildViewDataList();

        boolean updateFlow();

        void calibrationIMUTimeout(String logMsg);

        void processAccMessage(String messageType, boolean success);

        void parametersRefreshEnd();

    }
}
