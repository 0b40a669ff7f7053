/*
 * Defines the two sides of the remote-controller calibration screen. The View shows channel
 * values, spinners, dialogs and toasts, and supplies the connected Drone and strings. The
 * Presenter runs polling, calibration and mode saving in response to lifecycle and click calls.
 */
package com.bravinor.store.set.remotecontral;

import android.os.Message;

import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;

public class RemoteContralContract {

    public interface View extends BaseView<Presenter>{

        void clearTextValue();

        void viewMaxMin();

        void showToast(int index);

        void setBtCalibText(int status);

        void moveScrollViewUp();

        void showDialog();

        void showMessageDialog(String message,int index);

        Drone userDrone();

        void initSpinnerViewData(int index,List<String> data,int selectIndex);

        void initSpinnerSetViewData(String[] data,int selectIndex);

        String getSpinnerViewString(int index);

        /**
         * Receives the what-0 messages posted for each changed channel, with the channel number in
         * arg1, its raw value in arg2 and optional min/max information in obj.
         */
        void changeView(Message message);

        String getStr(int resId);

    }
    public interface Presenter extends BasePresenter {

        void startTask();

        void stopTask();

        void initData();

        short getoldData(int index);

        void pause();

        void stop();

        void resume();

        void viewCreated();

        void parametersRefreshEnd();

        void updateSpinnerView();

        void startCalibration();

        void clickCalibration();

        void finishCalibration();

        void clickSaveMode();

    }
}
