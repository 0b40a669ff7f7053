/*
 * Declares the model-view-presenter contract for the main screen: View lists what a screen must
 * offer (showing and hiding panels, filling telemetry text fields, progress dialogs, toasts), and
 * Presenter lists what the screen can ask for (fragment factories, connection and arming
 * reactions, telemetry update hooks, lifecycle calls). BaseView<Presenter> binds the two, so a
 * View implementation is typed to this Presenter. Only signatures are declared; the flow of data
 * between the two sides is set by their implementations.
 */
package com.bravinor.store.main.main;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.dialog.LinProgressDialog;
import com.bravinor.store.lib.ui.verticaltablayout.VerticalTabLayout;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.List;

/**
 * Acts only as a namespace for the two nested interfaces and has no members of its own.
 */
public class MainContract {

    /**
     * The screen side of the contract; its generic argument ties each implementation to
     * MainContract.Presenter rather than to any BasePresenter.
     */
    public interface View extends BaseView <Presenter> {

        /**
         * Resolves a resource id to text through the view, so callers of this contract need only
         * pass the id.
         */
        String getResString(int resId);

        void showToast(int resId);

        void showLoopView();

        void slideHideshow();

        /**
         * Panel methods come in show/hide pairs, but some names are irregular, such as
         * hideH12SetFragment against showH12ViewSetFragment, and RTKSettingFragment with no show
         * prefix, so callers must use them exactly as written.
         */
        void showNavigationFlightFragment();

        void hideNavigationFlightFragment();

        void showOperationalEditFragment();

        void hideOperationalEditFragment();

        void showSystemFlightFragment();

        void hideSystemFlightFragment();

        void showControlFlightFragment();

        void hideControlFlightFragment();

        void showMainUploadEditFragment();

        void hideMainUploadEditFragment();

        void showDoPointEditFragment();

        void hideDoPointEditFragment();

        void showOptimizationEditFragment();

        void hideOptimizationEditFragment();

        void showSiyiVideoFragment();

        void hideSiyiVideoFragment();

        void showGalbedexViewSetFragment();

        void hideGalbedexViewSetFragment();

        void hideGalbedexH16ViewSetFragment();

        void showGalbedexH16ViewSetFragment();

        void showH12ViewSetFragment();

        void hideH12SetFragment();

        /**
         * Both switch methods take a view id plus a checked flag, the same shape as
         * Presenter.switchButtonChangedState, so a press can be passed across without reshaping.
         */
        void setSwitchButtonFalse(int id, boolean ischecked);

        void switchButtonChangeState(int id, boolean ischecked);

        void hideRTKSettingFragment();

        void showParamsSetFragment();

        void hideParamsSetFragment();

        void showSetFragment();

        void hideSetFragment();

        void RTKSettingFragment();

        /**
         * The Drone here and the MissionProxy from getViewMissionProxy are supplied by the view,
         * so the presenter reaches both only through these calls.
         */
        Drone userDrone();

        void setupMapFragment();

        void linearVisible();

        void lineargone();

        void showScrollTextView();

        void addTextForScrollTextView(String txt);

        void slideshow();

        void slideHidden();

        /**
         * Telemetry setters take ready-made strings, so any formatting and units must be settled
         * before the call.
         */
        void setTvFlow(String txt);

        void setTvAltitude(String txt);

        void setTvAccelerator(String txt);

        void setTvDistance(String txt);

        void setTvDistanceFromHome(String txt);

        void setTvSpeed(String txt);

        void setTvFusion(String txt);

        void setTvFlowrate(String txt);

        void setTvPump(String txt);

        void setTvTime(String txt);

        void showAreaFragment();

        void hideAreaFragment();

        void hideScrollTextView();

        void toastXtoast(String msg);

        void setTvFlowrate2(String txt);

        void setTvAcre(String txt);

        void updateSetAdapter(List<Fragment> fragmentList);

        /**
         * Progress dialogs are passed in and out explicitly: the caller supplies its current
         * dialog, keeps the one returned, and hands that same object to setProgress and
         * dismissProgress together with the index.
         */
        LinProgressDialog createProgress(int id, LinProgressDialog progressDialog);

        void setProgress(int progress, int index, LinProgressDialog progressDialog);

        void dismissProgress(LinProgressDialog progressDialog);

        void switchDisplayData(int pageCount, int layoutPage);

        void setThreeParas(String spray, String agic, String altitude);

        /**
         * Unlike setThreeParas, which takes strings, statistics arrive as raw numbers (acre and
         * spray as float, time as int), so turning them into text falls to the view.
         */
        void setOperationStatistics(float acre, float spray, int time);

        void initVoiceAndCloud();

        String getSwitchText(String modelStr);

        void showBluetoothFragment();

        void finishBluetoothFragment();

        MissionProxy getViewMissionProxy();

        void finishJob();

        void showBSDRTKFragment();

        void hideBSDRTKFragment();

        void showCompilerEditFragment();

        void hideCompilerEditFragment();

        void showSetPlanParaEditFragment();

        void hideSetPlanParaEditFragment();
    }

    /**
     * The controller side: the create methods build fragments for the view, and the argument-free
     * on...Update hooks take no values, so an implementation must read current telemetry from
     * state it already holds before calling the View setters.
     */
    public interface Presenter extends BasePresenter{
        void switchSetFragment();

        void openAreaFragment();

        void switchVideoViewFragment();

        void switchRTKFragment();

        Fragment createAreaFragment();

        void closeAreaFragment();

        void closeParamsFragment();

        void connecteState();

        void disconnecteState();

        void switchButtonChangedState(int id, boolean ischecked);

        void armState();

        void setTextViewSize(float size);

        void showDoPointEditFragment();

        void hideDoPointEditFragment();

        void showSetFirstFragment();

        void updateSetData(String data);

        void onWarningChanged(String str);

        void flushParameter();

        void removeFragment(int id);

        void isShowContralReaction(VerticalTabLayout verticalTabLayout, String tab);

        List<Fragment> getSetFragmentList();

        List<String> getLoopMsgList();

        void parametersRefreshEnd();

        void onTargetAlititudeUpdate();

        void onTimeUpdate();

        void onPumpUpdate();

        void onFlowAndRateUpdate();

        void onSpeedAltitudeAndClimbRateUpdate();

        void onDistanceUpdate();

        void onOrientationUpdate();

        /**
         * Carries two flags, one per pop-up window named in its parameters, whereas connecteState
         * and disconnecteState take no arguments.
         */
        void connectStateChanged(boolean popBluetoothWindow, boolean popUpUsbWindow);

        void openEditFragment();

        void closeEditFragment();

        void openParamsFragment();

        void closeDataFragment();

        void openDataFragment();

        void exitActivity(Activity activity);

        Fragment createFlightNavigation();

        Fragment createMap();

        Fragment createFlightControl();

        Fragment createSimCardSet();

        Fragment createAccountSet();

        Fragment createBluetooth();

        Fragment createFlightSystem();

        Fragment createSiyiVideoSet();

        void switchAuxiliaryEdit(boolean enable);

        void switchSetPlanParaEdit(boolean enable);

        Fragment createEditMainUpload();

        Fragment createEditDoPoint();

        Fragment createEditOperational();

        Fragment createEditCompiler();

        Fragment createEditOptimization();

        Fragment createH12VideoSet();

        Fragment createGalbedexVideoSet();

        Fragment createGalbedexVideoH16Set();

        void loopViewHide();

        void scrollTextViewClick();

        Fragment createRtkSetting();

        Fragment createSetRtk();

        Fragment createParamsSet();

        boolean getValue(int i);

        void openBluetoothFragment();

        void hideBluetoothFragment();

        void hideInputMethod();

        void missionReceived();

        void wpTimedOut();

        /**
         * Progress calls on this side identify a dialog only by index, while the View side takes
         * the LinProgressDialog object; updateProgress supplies current and max rather than a
         * single progress value.
         */
        void closeProgressDialog(int index);

        void progressDialogPositive(int index);

        void progressDismiss(int index);

        void updateProgress(int current, int max, int index);

        void hideRTKFragment();

        void updateApp();

        Fragment createBSDRtk();

        Fragment createSetJobInfo();

        boolean isArmed(Drone drone);

        Fragment createSetFrame();

        Fragment createSetSafety();

        Fragment createSetSensitivity();

        Fragment createSetRTKParams();

        Fragment createSetRemoteContral();

        Fragment createSetSystem();

        Fragment createSetCalibration();

        Fragment createSetAgriculture();

        Fragment createSetSomeParams();

        Fragment createEditSetPlanPara();

        void resume();

        void pause();

        void stop();

        void updateNoFlyZoneProgress(int progress);
    }
}
