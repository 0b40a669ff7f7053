/*
 * Declares the two sides of a view and presenter pair for the flight navigation screen, with View
 * bound to this Presenter through BaseView<Presenter> and Presenter extending BasePresenter. Both
 * are interfaces with no state and no behaviour of their own, so every rule about call order or
 * threading lives in the classes that implement them.
 */
package com.bravinor.store.flight.navigation;

import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;

public class NavigationContract {
    /**
     * Apart from the accessors for the activity, the drone and string resources, and the boolean
     * isGPSPopWindowShow query, every View method is a void call that takes plain values such as
     * ints, strings, lists or a float array.
     */
    public interface View extends BaseView<Presenter>{
        DroidPlannerActivity getDroidPlannerActivity();
        Drone userDrone();
        String getStrValue(int id);
        void changleLinearLayoutState(boolean flag);
        void createPopWindow(List<String> popList);
        void showPopWindow(List<String> popList);
        void setImgMode(int imgId);
        void setImgBattery(int imgId);
        void setImgGPS(String magntude);
        void setPlaneType(int type);
        void setTVConnect(boolean isConnect);
        void setTvHeight(String height);
        void setTvSpeed(String speed);
        void setTvAreaMu(String areaSize);
        void updateBatteyDialog(float batteryValue, int battery,
                                float currentValue, float[] cellVoltageValues, String status,int batteryImageId);
        void showBatteryDialog(int nowStates, String title, int imgId);
        void closeBatteryDialg();
        void setTvBattery(String voltage, int battery, String current);
        void showGPSPopWindow(List<String> popList, int mStatus);
        void updateGPSPopWindow(List<String> popList);
        void updateGPSPopWindowColor(int color);
        void connectAllDevice();
        void toggleDroneConnection();
        void showConnectDevice();
        void updateStatusLight(int type, int color);
        void showConnectToast();
        void checkFlightType(int type, int frame);
        boolean isGPSPopWindowShow();
    }

    /**
     * Most Presenter methods are void commands with no parameters. setPlaneTypePic,
     * changeDroneState and setBatteryZF are the ones that take values, and getBatteryZF and
     * isConnectType are the ones that return them.
     */
    public interface Presenter extends BasePresenter {
        void OnClickImagSet();
        void OnClickTvBattery();
        void OnClickImagGPS();
        void OnClickTvConnect();
        void updateGPS();
        void updateSpeed();
        void updateBattery();
        void updateTargetAlititude();
        void updateType();
        void updateBatteryZF();
        void setPlaneTypePic(double altitude, double groundSpeed);
        void updateJobArea();
        void connectRTK1();
        void connectRTK2();
        void connectRTKDrone();
        void connectRTKBase();
        void changeDroneState(boolean isConnected);
        void onClickOpenLeft();
        void parametersRefreshEnd();
        void connectDrone();
        void connectRTKBsd();
        void discomNavRtk();
        /**
         * getBatteryZF and setBatteryZF read and write the same boolean.
         */
        boolean getBatteryZF();
        void setBatteryZF(boolean batteryZF);
        void comNavRtkSuccess();
        boolean isConnectType();
        void connectRTKQx();
        void pause();
        void resume();
    }

}
