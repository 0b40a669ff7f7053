/*
 * Drives the main flight screen. Telemetry callbacks read the current Drone from the view, format
 * its values with Locale.US and pass the strings back to the view. Connection, parameter, mission
 * and arm events update the shared EntityState singleton and the Entity statics, post EventBus
 * messages, and close progress dialogs kept in a map keyed by operation id. Show and hide methods
 * switch panels through the view and record which ones are open in the MainModel singleton. The
 * constructor builds the settings tab list, which updateSetData rebuilds; start and stop register
 * and remove the activity as an API listener and should be called in pairs.
 */
package com.bravinor.store.main.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bravinor.store.R;
import com.bravinor.store.bluetooth.BluetoothFragment;
import com.bravinor.store.edit.AreaFileFragment;
import com.bravinor.store.edit.CompilerFragment;
import com.bravinor.store.edit.DoPointFragment;
import com.bravinor.store.edit.MainUploadFragment;
import com.bravinor.store.edit.OperationalFragment;
import com.bravinor.store.edit.OptimizationFragment;
import com.bravinor.store.edit.SetPlanParaFragment;
import com.bravinor.store.flight.ControlFragment;
import com.bravinor.store.flight.NavigationFragment;
import com.bravinor.store.flight.SystemFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkHomePosition;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkWaypoint;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Altitude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Attitude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.DroidMessage;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Flow;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Speed;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.TargetAlititude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Throttle;
import com.bravinor.store.lib.ui.ImageViewWithText;
import com.bravinor.store.lib.ui.dialog.LinProgressDialog;
import com.bravinor.store.lib.ui.verticaltablayout.VerticalTabLayout;
import com.bravinor.store.lib.ui.verticaltablayout.widget.TabView;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.MainActivity;
import com.bravinor.store.map.providers.amap.AMapFragment;
import com.bravinor.store.set.AccountInfoFragment;
import com.bravinor.store.set.AgricultureFragment;
import com.bravinor.store.set.AllParamFragment;
import com.bravinor.store.set.BSDRTKSettingFragment;
import com.bravinor.store.set.CalibrationFragment;
import com.bravinor.store.set.FrameFragment;
import com.bravinor.store.set.H12VideoFragment;
import com.bravinor.store.set.JobDataFragment;
import com.bravinor.store.set.RTKSettingFragment;
import com.bravinor.store.set.RemoteContralFragment;
import com.bravinor.store.set.SafetyFragment;
import com.bravinor.store.set.SensitivityFragment;
import com.bravinor.store.set.SetRTKFragment;
import com.bravinor.store.set.SimCardInfoFragment;
import com.bravinor.store.set.SiyiVideoFragment;
import com.bravinor.store.set.GalbedexVideoFragment;
import com.bravinor.store.set.GalbedexVideoH16Fragment;
import com.bravinor.store.set.SomeParamsFragment;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页界面逻辑
 */

public class MainPresenter implements MainContract.Presenter {
    /**
     * Every UI change goes through this view; it is set once in the constructor, which also hands
     * this presenter to it.
     */
    private MainContract.View mMainContractView;
    /**
     * Shared singleton holding panel flags (settings, RTK, edit, video, show model), the armed
     * state and the background flag that updateProgress checks.
     */
    private MainModel mMainModel;
    /**
     * Preference store that supplies the serial number, video view option, connect type, GCS
     * timeout, rally total and switch values read below.
     */
    private ParamEntity paramPre;
    /**
     * The constructor's Activity cast to MainActivity; used for system services, findViewById,
     * drone access, toasts and listener registration.
     */
    private MainActivity activity;
    /**
     * Settings tabs in display order; getSetFragmentList returns this same list, so changes from
     * updateSetData and removeFragment are seen by anyone holding it.
     */
    private List<Fragment> setListFragment;

    /**
     * Static task that asks the connected drone for its home position; parametersRefreshEnd posts
     * it 500 ms after each refresh. It reads myDrone when it runs, so a disconnect in the meantime
     * just skips the request.
     */
    private static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (EntityState.getInstance().myDrone != null) {
                    MavLinkHomePosition.sendGetHomePosition(EntityState.getInstance().myDrone);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * construction must happen on a thread that has one.
     */
    private final Handler handler = new Handler();

    /**
     * Casts the activity to MainActivity, so any other Activity type throws ClassCastException.
     * progressDialogMap is assigned here because its declaration further down has no initializer.
     */
    public MainPresenter(@NonNull MainContract.View _mainContractView, Activity activity) {
        mMainContractView = _mainContractView;
        mMainModel = MainModel.getInstance();
        paramPre = ParamEntity.getInstance(activity);
        this.activity = (MainActivity) activity;
        _mainContractView.setPresenter(this);
        setListFragment = new ArrayList<>();
        progressDialogMap = new HashMap<>();
        // Default tab set; it has the same nine fragments in the same order as updateSetData("0").
        Collections.addAll(setListFragment,
                createSetAgriculture(),
                createSetSafety(),
                createSetCalibration(),
                createSetRemoteContral(),
                createSetRtk(),
                createSetJobInfo(),
                createAccountSet(),
                createSimCardSet(),
                createSetSystem());
    }

    @Override
    public void exitActivity(Activity activity) {
        // finish() is followed by System.exit(0), which ends the whole process at once, so
        // lifecycle callbacks that finish would trigger may not get to run.
        activity.finish();
        System.exit(0);
    }

    @Override
    public void start() {
        // Shows the three flight panels, then registers the activity as its own API listener; stop
        // removes it again.
        mMainContractView.showNavigationFlightFragment();
        mMainContractView.showControlFlightFragment();
        mMainContractView.showSystemFlightFragment();
        activity.addApiListener(activity);
    }

    @Override
    public void onDistanceUpdate() {
        Drone drone = mMainContractView.userDrone();
        // A null drone means nothing to show, so the labels keep their last values; every
        // telemetry method below follows this rule.
        if (drone != null) {
            // One decimal with a dot separator whatever the device locale, e.g. 12.345 becomes
            // "12.3".
            mMainContractView.setTvDistance(String.format(Locale.US, "%.1f", drone.getFlightLenght()));
            mMainContractView.setTvDistanceFromHome(String.format(Locale.US, "%.1f", drone.getDistance()));
        }
    }

    @Override
    public void onSpeedAltitudeAndClimbRateUpdate() {
        Drone drone = mMainContractView.userDrone();
        if (drone != null) {
            Speed droneSpeed = drone.getSpeed();
            Altitude droneAltitude = drone.getAltitude();
            Throttle mThrottle = drone.getThrottle();
            // Speed and altitude use two decimals, e.g. 3.456 gives "3.46"; the throttle is
            // printed as a whole number.
            mMainContractView.setTvSpeed(String.format(Locale.US, "%.2f", droneSpeed.getAirSpeed()));
            mMainContractView.setTvFusion(String.format(Locale.US, "%.2f", droneAltitude.getAltitude()));
            mMainContractView.setTvAccelerator(String.format(Locale.US, "%d", mThrottle.getThrottle()));
        }
    }

    @Override
    public void onTargetAlititudeUpdate() {
        Drone drone = mMainContractView.userDrone();
        if (drone != null) {
            TargetAlititude targetAlititude = drone.getTargetAlititude();
            mMainContractView.setTvAltitude(String.format(Locale.US, "%.2f", targetAlititude.getAlititude()));
        }
    }

    @Override
    public void onPumpUpdate() {
        Drone drone = mMainContractView.userDrone();
        if (drone != null) {
            DroidMessage message = drone.getDroidMessage();
            // The pump value is printed as an integer with %d.
            mMainContractView.setTvPump(String.format(Locale.US, "%d", message.getPump()));
        }
    }

    @Override
    public void onFlowAndRateUpdate() {
        Drone drone = mMainContractView.userDrone();
        if (drone != null) {
            Flow flow = drone.getFlow();
            // A start time of 0 or 1 only resets start_time to 0, and only when isConnectGPRS is
            // set; any other value is treated as a real start time below.
            if(flow.getStartTime() == 0){
                if(EntityState.getInstance().isConnectGPRS){

                    EntityState.getInstance().start_time = 0;
                }
            }else if(flow.getStartTime() == 1){
                if(EntityState.getInstance().isConnectGPRS) {
                    EntityState.getInstance().start_time = 0;
                }
            }else {
            // With GPRS connected the start time is stored once, while start_time is still 0,
            // times 10: e.g. 123456 becomes 1234560.
            if(EntityState.getInstance().isConnectGPRS){
                if(EntityState.getInstance().start_time == 0){
                    Log.e("ida","新固件发送起飞时间onFlowTime"+flow.getStartTime());
                    EntityState.getInstance().start_time =(long) flow.getStartTime()*10;
                }
            }else {
                // Without GPRS, finshJob is cleared on every update that carries a start time
                // other than 0 or 1.
                EntityState.getInstance().finshJob = false;
                if(EntityState.getInstance().start_time == 0){
                    Log.e("ida","新固件发送起飞时间onFlowTime"+flow.getStartTime());

                    // Values below 6, or below 1514779200, leave start_time at 0, so the store is
                    // tried again on the next update; larger values are multiplied by 10*100000 =
                    // 1,000,000 after the long cast, e.g. 1600000000 gives 1600000000000000.
                    if(flow.getStartTime()+0<6){
                        EntityState.getInstance().start_time = 0;
                    }else if(flow.getStartTime()<1514779200){
                        EntityState.getInstance().start_time = 0;
                    }else {
                        EntityState.getInstance().start_time =(long) flow.getStartTime()*10*100000;
                    }
                }
            }
            }
            // Flight time is split into whole minutes and the truncated remainder, e.g. 125.7
            // gives 2 and 5, shown as "02:05"; minutes above 99 print with more digits.
            double time = drone.getFlightTime();
            int minute = (int) (time / 60.0);
            int second = (int) (time % 60.0);
            mMainContractView.setTvTime(String.format(Locale.US, "%02d:%02d", minute, second));
            mMainContractView.setTvFlow(String.format(Locale.US, "%.2f", flow.getFlowRate()));//流量
            mMainContractView.setTvFlowrate(String.format(Locale.US, "%.2f", flow.getFlow()));//亩率
            // The third rate is divided by 100 before formatting, e.g. 1234 shows as "12.34".
            mMainContractView.setTvFlowrate2(String.format(Locale.US, "%.2f", flow.getFlowrate2() / 100.0f));//亩率
            // 任务状态
            mMainContractView.setOperationStatistics(flow.getAcresValue(), flow.getFlowRate(), flow.getTime());
        }
    }

    @Override
    public void onOrientationUpdate() {

        Drone drone = mMainContractView.userDrone();
        if (drone != null) {
            Attitude attitude = drone.getAttitude();
            float roll = (float) attitude.getRoll();
            float pitch = (float) attitude.getPitch();
            float yaw = (float) attitude.getYaw();
            // Values strictly between -1 and 0 are set to 0, because "%3.0f" would otherwise print
            // -0.4 as "-0°".
            if (roll < 0 && roll > -1) {
                roll = 0;
            }
            if (pitch < 0 && pitch > -1) {
                pitch = 0;
            }
            //做处理，使范围只在[0,360]，而不出现负角度];
            // 若为负值，则修改为360度+负的角度值;如yaw = -90度，则最终结果为360-90 = 270
            if (yaw < 0) {
                yaw += 360;
            }

            // Width 3 pads each angle on the left, e.g. 5.6 becomes "  6°". These formats pass no
            // Locale, unlike the ones above.
            mMainContractView.setThreeParas(String.format("%3.0f°", roll),
                    String.format("%3.0f°", pitch),
                    String.format("%3.0f°", yaw));
        }

    }

    /**
     * 循环loopview界面隐藏
     */
    @Override
    public void loopViewHide() {
        // Works with scrollTextViewClick to toggle between the loop view and the scrolling text;
        // this side only brings the scrolling text back.
        mMainContractView.showScrollTextView();
    }

    /**
     * scrollTextviewView点击事件
     */
    @Override
    public void scrollTextViewClick() {
        mMainContractView.hideScrollTextView();
        mMainContractView.showLoopView();
    }

    /**
     * 显示警告消息
     */
    @Override
    public void onWarningChanged(final String warningMsg) {
        // TextUtils.isEmpty is true for both null and "", so neither produces a toast.
        if (!TextUtils.isEmpty(warningMsg)) {

            // Any warning containing "flight" (case-sensitive) is dropped silently.
            if (warningMsg.contains("flight")) {
                return;
            }
            String msg = warningMsg;
            // Only this exact text is replaced by resource string 0; all others go through
            // getSwitchText as they are before the toast.
            if ("PreArm:Need 3D Fix".equals(warningMsg)) {
                msg = mMainContractView.getResString(0);
            }
            String mShowMsg = mMainContractView.getSwitchText(msg);
            mMainContractView.toastXtoast(mShowMsg);
        }

    }

    /**
     * Adds the same message to the model's loop list and to the scrolling text so the two stay in
     * step.
     */
    private void warningShow(String mSowMsg) {
        mMainModel.addLoopVector(mSowMsg);
        mMainContractView.addTextForScrollTextView(mSowMsg);
    }

    /**
     * 获取loop显示的Msg
     */
    @Override
    public List<String> getLoopMsgList() {
        List<String> list = mMainModel.getLoopVector();
        // When the model has no messages, a new one-item list holding resource string 1 is
        // returned; it is not saved in the model.
        if (list == null || list.size() == 0) {
            list = new ArrayList<>();
            String mWarnMsg = mMainContractView.getResString(1);
            list.add(mWarnMsg);
        }

        return list;
    }

    /**
     * 更新
     */
    @Override
    public void onTimeUpdate() {
    }

    @Override
    public void stop() {
        activity.removeApiListener(activity);
    }

    /**
     * 初始化蓝牙界面
     */
    @Override
    public Fragment createBluetooth() {
        // Each create method returns a new fragment on every call and caches nothing, so each
        // caller owns the instance it gets.
        return new BluetoothFragment();
    }

    /**
     * 创建地图
     */
    @Override
    public Fragment createMap() {
        return new AMapFragment();
    }

    /**
     * 创建飞控
     */
    @Override
    public Fragment createFlightControl() {
        return new ControlFragment();
    }

    /**
     * 创建RTK
     */
    @Override
    public Fragment createRtkSetting() {
        // createSetRTKParams returns this same fragment type, while createSetRtk returns
        // SetRTKFragment.
        return new RTKSettingFragment();
    }

    /**
     * 创建北斗RTK
     */
    @Override
    public Fragment createBSDRtk() {
        return new BSDRTKSettingFragment();
    }

    /**
     * 创建飞行导航
     */
    @Override
    public Fragment createFlightNavigation() {
        return new NavigationFragment();
    }

    /**
     * 创建飞行系统
     */
    @Override
    public Fragment createFlightSystem() {
        return new SystemFragment();
    }

    /**
     * 创建操作界面
     */
    @Override
    public Fragment createEditOperational() {
        return new OperationalFragment();
    }

    /**
     * 创建优化界面
     */
    @Override
    public Fragment createEditOptimization() {
        return new OptimizationFragment();
    }

    /**
     * 创建编译界面
     */
    @Override
    public Fragment createEditCompiler() {
        return new CompilerFragment();
    }

    /**
     * 创建作业点
     */
    @Override
    public Fragment createEditDoPoint() {
        return new DoPointFragment();
    }

    /**
     * 创建设置航线规划参数
     */
    @Override
    public Fragment createEditSetPlanPara() {
        return new SetPlanParaFragment();
    }

    /**
     * 创建主航点上传
     */
    @Override
    public Fragment createEditMainUpload() {
        return new MainUploadFragment();
    }

    /**
     * 创建参数
     */
    @Override
    public Fragment createParamsSet() {
        return new AllParamFragment();
    }

    /**
     * 创建账户信息界面
     */
    @Override
    public Fragment createAccountSet() {
        return new AccountInfoFragment();
    }

    /**
     * 创建流量卡信息
     */
    @Override
    public Fragment createSimCardSet() {
        return new SimCardInfoFragment();
    }

    /**
     * 创建遥控器
     */
    @Override
    public Fragment createSetRemoteContral() {
        return new RemoteContralFragment();
    }

    /**
     * 创建农业
     */
    @Override
    public Fragment createSetAgriculture() {
        return new AgricultureFragment();
    }

    /**
     * 创建一些参数
     */
    @Override
    public Fragment createSetSomeParams() {
        return new SomeParamsFragment();
    }

    /**
     * 创建RTK参数
     */
    @Override
    public Fragment createSetRTKParams() {
        return new RTKSettingFragment();
    }

    /**
     * 创建校准参数
     */
    @Override
    public Fragment createSetCalibration() {
        return new CalibrationFragment();
    }

    /**
     * 创建机体参数
     */
    @Override
    public Fragment createSetFrame() {
        return new FrameFragment();
    }

    /**
     * 创建安全参数
     */
    @Override
    public Fragment createSetSafety() {
        return new SafetyFragment();
    }

    /**
     * 创建动态灵敏度参数
     */
    @Override
    public Fragment createSetSensitivity() {
        return new SensitivityFragment();
    }

    /**
     * 创建数据设置
     */
    @Override
    public Fragment createSetSystem() {
        // Fully qualified because it is a different class from the imported flight SystemFragment
        // used by createFlightSystem.
        return new com.bravinor.store.set.SystemFragment();
    }

    /**
     * 获取设置界面列表
     */
    @Override
    public List<Fragment> getSetFragmentList() {
        // Returns the live list, not a copy.
        return setListFragment;
    }

    /**
     * 创建作业信息界面
     */
    @Override
    public Fragment createSetJobInfo() {
        return new JobDataFragment();
    }

    /**
     * 创建设置RTK界面
     */
    @Override
    public Fragment createSetRtk() {
        return new SetRTKFragment();
    }

    /**
     * Open progress dialogs keyed by operation id: 0 closes when a parameter refresh ends and on
     * closeProgressDialog, 1 and 2 close on wpTimedOut, 2 also on missionReceived, 3 is the
     * no-fly-zone upload, and -1 in closeDialog means all.
     */
    private Map<Integer, LinProgressDialog> progressDialogMap;

    /**
     * 更新进度
     *
     * @param current
     * @param total
     */
    @Override
    public void updateProgress(int current, int total, int operationId) {
        // After progressDialogPositive sets the background flag, updates are ignored so the dialog
        // does not come back; connectStateChanged and parametersRefreshEnd clear the flag.
        if (mMainModel.isDoInBackground()) return;
        LinProgressDialog progressDialog = progressDialogMap.get(operationId);
        // current is zero-based, so the last step is current = total - 1: with total 10, current 9
        // finishes. A total of 0 or 1 finishes at once. The map entry stays until closeDialog or
        // progressDismiss removes it.
        if (current + 1 >= total) {
            // 上传完毕
            Log.d("lzw", "更新进度条111");
            mMainModel.setDoInBackground(false);
            mMainContractView.dismissProgress(progressDialog);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_REGAIN));
        } else {
            // The existing dialog, or null on the first step, is passed to createProgress, and
            // whatever comes back is stored so later steps reuse it.
            progressDialogMap.put(operationId, mMainContractView.createProgress(operationId, progressDialog));
            mMainContractView.setProgress(total, current, progressDialog);
        }
    }

    /**
     * 显示航点编辑界面
     */
    @Override
    public void showDoPointEditFragment() {
        mMainContractView.showDoPointEditFragment();
    }

    /**
     * 隐藏航点编辑界面
     */
    @Override
    public void hideDoPointEditFragment() {
        mMainContractView.hideDoPointEditFragment();
    }

    /**
     * 更新飞控是否已经上锁
     */
    @Override
    public boolean isArmed(Drone drone) {
        // Needs a non-null drone, since its state is read directly.
        return drone.getState().isArmed();
    }

    @Override
    public void connecteState() {
        // Marks the log, flight-state and serial checks as pending for the next
        // parametersRefreshEnd.
        mMainModel.setFirstCheckLog(true);
        EntityState.getInstance().isConnect = true;
    }

    @Override
    public void disconnecteState() {
        // Closes every dialog, clears the serial so the next refresh asks for it again, and drops
        // the cached parameters so they load fresh on reconnect.
        closeDialog(-1);
        paramPre.setSerialNumber("");
        EntityState.getInstance().isConnect = false;
        EntityState.getInstance().parametersNameSet.clear();
        EntityState.getInstance().list_parameter.clear();
        EntityState.getInstance().isFirstLoad = false;
        EntityState.getInstance().isCheckGPRS = true;
        EntityState.getInstance().dronePosition = null;
        EntityState.getInstance().isConnect4G = false;
    }

    @Override
    public void parametersRefreshEnd() {
        Entity.isParmetersReadly = true;
        mMainModel.setDoInBackground(false);
        closeDialog(0);
        // The GCS timeout preference is taken as seconds and stored as milliseconds, e.g. "5"
        // becomes 5000.
        Entity.HEARTBEAT_NORMAL_TIMEOUT = (long) (Double.valueOf(paramPre.get_FS_GCS_TIMEOUT()) * 1000);
        // These checks run only on the first refresh end after connecteState; the flag is cleared
        // first so later refreshes skip them.
        if (mMainModel.isFirstCheckLog()) {
            mMainModel.setFirstCheckLog(false);
            checkLogList();
            String serial = paramPre.getSerialNumber();
            Log.e("ida", "parametersRefreshEnd---飞控编号" + serial+"Ent");
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GET_FLIGHT_STATE));
            // An empty or "N/A" serial starts checkSerilail, which waits in 3-second sleeps on the
            // calling thread until a serial arrives.
            if (serial.equals("") || serial.equals("N/A")) {
                Log.e("ida", "重新获取" + serial);
                checkSerilail();
            }
        }
        // Unlike the block above, this runs after every refresh: it asks for the home position 500
        // ms later on the Handler's thread and announces the flight state.
        handler.postDelayed(runnable, 500);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FLIGHT_STATES));

    }

    private void checkRallyPoint() {
        // Runs on a new thread; rally points are requested only when the truncated rally total is
        // above zero.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ((int) paramPre.get_RALLY_TOTAL() > 0) {
                    MavLinkWaypoint.requestRallyPoint(EntityState.getInstance().myDrone);
                }
            }
        }).start();
    }

    /**
     * Sends a serial request, sleeps 3000 ms, and calls itself again while the stored serial is
     * still empty or "N/A"; an interrupt prints the trace and stops the retries.
     */
    private void checkSerilail() {
        MavLinkWaypoint.sendRequestSerial(EntityState.getInstance().myDrone);
        try {
            Thread.sleep(3000);
            String serial = paramPre.getSerialNumber();
            Log.e("ida", "获取飞控编号" + serial);
            if (serial.equals("") || serial.equals("N/A")) {
                Log.e("ida", "重新获取" + serial);
                checkSerilail();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    private void checkLogList() {
        // The log list is requested only when the check-log preference is on.
        if (paramPre.getCheckFcLog()) {
            MavLinkWaypoint.sendRequestLogList(EntityState.getInstance().myDrone);
        }
    }

    @Override
    public void connectStateChanged(boolean isMissionReceived, boolean isParmetersReadly) {
        // Both arguments are ignored; every call just clears the background flag.
        mMainModel.setDoInBackground(false);
    }

    @Override
    public Fragment createGalbedexVideoSet() {
        return new GalbedexVideoFragment();
    }

    @Override
    public Fragment createH12VideoSet() {
        return new H12VideoFragment();
    }

    @Override
    public Fragment createGalbedexVideoH16Set() {
        return new GalbedexVideoH16Fragment();
    }

    @Override
    public Fragment createSiyiVideoSet() {
        return new SiyiVideoFragment();
    }

    /**
     * 显示隐藏RTK
     */
    @Override
    public void switchRTKFragment() {
        // The model's RTK flag means "show on next call": it is set to false after showing and
        // true after hiding. rtkFactory 1 and 2 pick the two RTK panels; any other value does
        // nothing.
        if (EntityState.getInstance().rtkFactory == 1) {
            if (mMainModel.isRTKShow()) {
                mMainContractView.RTKSettingFragment();
                mMainModel.setRTKShow(false);
            } else {
                mMainContractView.hideRTKSettingFragment();
                mMainModel.setRTKShow(true);
            }
        } else if (EntityState.getInstance().rtkFactory == 2) {
            if (mMainModel.isRTKShow()) {
                mMainContractView.showBSDRTKFragment();
                mMainModel.setRTKShow(false);
            } else {
                mMainContractView.hideBSDRTKFragment();
                mMainModel.setRTKShow(true);
            }
        }
    }

    /**
     * 隐藏RTK
     */
    @Override
    public void hideRTKFragment() {
        // Sets the flag back to true so the next switchRTKFragment shows the panel again.
        if (EntityState.getInstance().rtkFactory == 1) {
            mMainContractView.hideRTKSettingFragment();
            mMainModel.setRTKShow(true);
        } else if (EntityState.getInstance().rtkFactory == 2) {
            mMainContractView.hideBSDRTKFragment();
            mMainModel.setRTKShow(true);
        }
    }

    /**
     * 打开蓝牙,并且隐藏其他fragment
     */
    @Override
    public void openBluetoothFragment() {
        // If settings are open they close along with the keyboard, and the flight panels stay as
        // they are; otherwise the system and control panels are hidden to make room.
        if (mMainModel.isSetShow()) {
            mMainContractView.hideSetFragment();
            hideInputMethod();
            mMainModel.setSetShow(false);
        } else {
            mMainContractView.hideSystemFlightFragment();
            mMainContractView.hideControlFlightFragment();
        }
        mMainContractView.showBluetoothFragment();
        mMainContractView.hideAreaFragment();
        // Slide only when deviceType is not 0; hideBluetoothFragment makes the same check so the
        // two stay paired.
        if (EntityState.getInstance().deviceType != 0) {
            mMainContractView.slideshow();
        }


    }

    /**
     * 关闭蓝牙,显示 其他fragment
     */
    @Override
    public void hideBluetoothFragment() {
        if (EntityState.getInstance().deviceType != 0) {
            mMainContractView.slideshow();
        }
        // The system panel comes back only in full-screen mode; in any other mode it stays hidden.
        if (EntityState.isFullScreen) {
            mMainContractView.showSystemFlightFragment();
        } else {
            mMainContractView.hideSystemFlightFragment();
        }
        mMainContractView.showControlFlightFragment();
        mMainContractView.finishBluetoothFragment();

    }

    /**
     * 打开或关闭设置界面
     */
    @Override
    public void switchSetFragment() {
        // Entity.isSetShow mirrors the model flag as a static for code that has no model at hand.
        if (mMainModel.isSetShow()) {
            Entity.isSetShow = false;
            // With video view option 0, the video panels are hidden and both video flags set to
            // true before the settings close.
            if (paramPre.get_VideoViewValue() == 0) {
                mMainContractView.hideGalbedexViewSetFragment();
                mMainContractView.hideSiyiVideoFragment();
                mMainModel.setVideoShow(true);
                mMainModel.setIsdisplay(true);
            }
            mMainContractView.hideSetFragment();
            hideInputMethod();
            mMainModel.setSetShow(false);
            mMainContractView.slideshow();
            if (EntityState.isFullScreen) {
                mMainContractView.showSystemFlightFragment();
            } else {
                mMainContractView.hideSystemFlightFragment();
            }
            mMainContractView.showControlFlightFragment();
        } else {
            Entity.isSetShow = true;
            mMainContractView.showSetFragment();
            mMainModel.setSetShow(true);
            mMainContractView.slideHidden();
            mMainContractView.hideSystemFlightFragment();
            mMainContractView.hideControlFlightFragment();
            mMainContractView.hideAreaFragment();
            // Opening settings posts ROUTE_REGAIN; closing posts nothing.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_REGAIN));
        }
    }

    @Override
    public void showSetFirstFragment() {
        // Same as the opening branch of switchSetFragment, plus the video-panel reset it uses when
        // option 0 is set.
        if (paramPre.get_VideoViewValue() == 0) {
            mMainContractView.hideGalbedexViewSetFragment();
            mMainContractView.hideSiyiVideoFragment();
            mMainModel.setVideoShow(true);
            mMainModel.setIsdisplay(true);
        }
        Entity.isSetShow = true;
        mMainContractView.showSetFragment();
        mMainModel.setSetShow(true);
        mMainContractView.slideHidden();
        mMainContractView.hideSystemFlightFragment();
        mMainContractView.hideControlFlightFragment();
        mMainContractView.hideAreaFragment();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_REGAIN));
    }

    /**
     * 隐藏输入法
     */
    @Override
    public void hideInputMethod() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void switchVideoViewFragment() {
        Log.e("lzw", "视频窗选项");
        int VideoViewValue = paramPre.get_VideoViewValue();
        // Option 1 picks a video panel by connect type ("2" or "4", compared as strings, else the
        // default); option 2 shows the other video panel; any other value hides all four and
        // restores the larger text.
        if (VideoViewValue == 1) {
            mMainContractView.linearVisible();
            if (paramPre.get_CONNECTTYPE().equals("2")) {
                mMainContractView.showGalbedexH16ViewSetFragment();
            } else if (paramPre.get_CONNECTTYPE().equals("4")) {
                mMainContractView.showH12ViewSetFragment();
            } else {
                mMainContractView.showGalbedexViewSetFragment();
            }
            EntityState.getInstance().isShowFragment = true;
            // Info text shrinks to 10 while a video panel is shown and returns to 11 when none is.
            setTextViewSize(10f);
        } else if (VideoViewValue == 2) {
            mMainContractView.linearVisible();
            mMainContractView.showSiyiVideoFragment();
            EntityState.getInstance().isShowFragment = true;
            setTextViewSize(10f);
        } else {
            mMainContractView.hideSiyiVideoFragment();
            mMainContractView.hideGalbedexViewSetFragment();
            mMainContractView.hideGalbedexH16ViewSetFragment();
            mMainContractView.hideH12SetFragment();
            mMainContractView.lineargone();
            mMainModel.setVideoShow(false);
            mMainModel.setIsdisplay(false);
            EntityState.getInstance().isShowFragment = false;
            setTextViewSize(11f);
        }

    }

    /**
     * Resizes the title, value and unit of all six info blocks; each view is looked up on every
     * call, so all 18 ids must exist in the activity layout with the cast types.
     * TextView.setTextSize(float) takes sp units.
     */
    @Override
    public void setTextViewSize(float size) {
        ((ImageViewWithText) activity.findViewById(R.id.tv_info1_title)).setTextViewSize(size);
        ((TextView) activity.findViewById(R.id.tv_info1_data)).setTextSize(size);
        ((TextView) activity.findViewById(R.id.tv_info1_unit)).setTextSize(size);
        ((ImageViewWithText) activity.findViewById(R.id.tv_info2_title)).setTextViewSize(size);
        ((TextView) activity.findViewById(R.id.tv_info2_data)).setTextSize(size);
        ((TextView) activity.findViewById(R.id.tv_info2_unit)).setTextSize(size);
        ((ImageViewWithText) activity.findViewById(R.id.tv_info3_title)).setTextViewSize(size);
        ((TextView) activity.findViewById(R.id.tv_info3_data)).setTextSize(size);
        ((TextView) activity.findViewById(R.id.tv_info3_unit)).setTextSize(size);
        ((ImageViewWithText) activity.findViewById(R.id.tv_info4_title)).setTextViewSize(size);
        ((TextView) activity.findViewById(R.id.tv_info4_data)).setTextSize(size);
        ((TextView) activity.findViewById(R.id.tv_info4_unit)).setTextSize(size);
        ((ImageViewWithText) activity.findViewById(R.id.tv_info5_title)).setTextViewSize(size);
        ((TextView) activity.findViewById(R.id.tv_info5_data)).setTextSize(size);
        ((TextView) activity.findViewById(R.id.tv_info5_unit)).setTextSize(size);
        ((ImageViewWithText) activity.findViewById(R.id.tv_info6_title)).setTextViewSize(size);
        ((TextView) activity.findViewById(R.id.tv_info6_data)).setTextSize(size);
        ((TextView) activity.findViewById(R.id.tv_info6_unit)).setTextSize(size);
    }

    @Override
    public void updateNoFlyZoneProgress(int operationId) {
        // operationId is the index of the zone just handled: with 5 zones and id 2, zone 3 is sent
        // and progress shows 2 of 5; with id 4 the upload is complete. Since operationId + 1 is
        // always below size here, updateProgress never finishes on its own, and the else branch
        // closes dialog 3. An id of -1 does nothing.
        if(EntityState.getInstance().noflyZoneMap!=null){
            int size = EntityState.getInstance().noflyZoneMap.size();
            if(operationId != -1){
                if(size>operationId+1){
                    MavLinkWaypoint.sendNoflyZone(EntityState.getInstance().myDrone,operationId+1,0);
                    updateProgress(operationId,size,3);
                }else{
                    Toast.makeText(activity, "禁飞区上传完成", Toast.LENGTH_SHORT).show();
                    closeDialog(3);
                }
            }

        }
    }

    /**
     * 打开编辑
     */
    @Override
    public void openEditFragment() {
        // Hides the video panels and flight panels, shows the edit panel, and records show model
        // 2.
        mMainContractView.hideSiyiVideoFragment();
        mMainContractView.hideGalbedexViewSetFragment();
        mMainModel.setVideoShow(true);
        mMainModel.setIsdisplay(true);
        mMainContractView.lineargone();
        mMainContractView.hideControlFlightFragment();
        mMainContractView.hideNavigationFlightFragment();
        mMainContractView.hideSystemFlightFragment();
        mMainContractView.showOperationalEditFragment();
        mMainModel.setShowModel(2);
    }

    /**
     * 关闭编辑模块
     */
    @Override
    public void closeEditFragment() {
        mMainContractView.hideOperationalEditFragment();
        // The helper edit panels are hidden only when switchAuxiliaryEdit last turned them on.
        if (mMainModel.isEditShow()) {
            mMainContractView.hideCompilerEditFragment();
            mMainContractView.hideOptimizationEditFragment();
            mMainContractView.hideSetPlanParaEditFragment();
            mMainContractView.hideDoPointEditFragment();
        }
        mMainModel.setShowModel(0);
        mMainContractView.showControlFlightFragment();
        mMainContractView.showSystemFlightFragment();
        mMainContractView.showNavigationFlightFragment();
    }

    /**
     * 打开参数界面,并且隐藏其他界面
     */
    @Override
    public void openParamsFragment() {
        // Records show model 3 and clears the settings flag without sliding; closeParamsFragment
        // slides back and resets the model to 0.
        mMainContractView.hideControlFlightFragment();
        mMainContractView.hideNavigationFlightFragment();
        mMainContractView.hideSystemFlightFragment();
        mMainContractView.hideSetFragment();
        mMainContractView.showParamsSetFragment();
        mMainModel.setSetShow(false);
        mMainModel.setShowModel(3);
    }

    /**
     * 关闭参数界面恢复其他界面
     */
    @Override
    public void closeParamsFragment() {
        mMainContractView.hideParamsSetFragment();
        mMainModel.setShowModel(0);
        mMainContractView.slideshow();
        mMainContractView.showControlFlightFragment();
        mMainContractView.showSystemFlightFragment();
        mMainContractView.showNavigationFlightFragment();
    }

    /**
     * 设置参数管理中,APP升级
     */
    @Override
    public void updateApp() {
        // Hands the upgrade check to the Bugly Beta library.
        Beta.checkUpgrade();
    }

    @Override
    public void armState() {
        // Armed clears the job id and posts NOTIFY_UPLOAD_FLIGHT_TRACK; disarmed resets isFlyed.
        // islocked is always the opposite of the armed state.
        mMainModel.setArmed(isArmed(activity.getDrone()));
        if (isArmed(activity.getDrone())) {
            Entity.jobID = null;
            EntityState.getInstance().islocked = false;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.NOTIFY_UPLOAD_FLIGHT_TRACK));
        } else {
            Entity.isFlyed = false;
            EntityState.getInstance().islocked = true;
        }
    }

    @Override
    public void missionReceived() {
        // Clears the background flag, closes dialog 2, then requests rally points off the main
        // thread.
        connectStateChanged(true, true);
        closeDialog(2);
        checkRallyPoint();
    }

    @Override
    public void flushParameter() {
        final Drone drone = activity.getDrone();
        // Refreshes only when connected and disarmed; the parameter caches are cleared first so
        // the refresh fills them again, and the refresh runs on its own thread.
        if (drone.isConnected() && !isArmed(drone)) {
            EntityState.getInstance().parametersNameSet.clear();
            EntityState.getInstance().list_parameter.clear();
            EntityState.getInstance().isFirstLoad = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    drone.refreshParameters();
                }
            }).start();
        } else {
            Log.e("ida", "tishi");
            Toast.makeText(activity, R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void progressDismiss(int operationId) {
        // Drops the map entry without dismissing it, for a dialog that is already gone.
        progressDialogMap.remove(operationId);
    }

    @Override
    public void progressDialogPositive(int operationId) {
        // Sets the background flag so later updateProgress calls are ignored after the dialog
        // closes; id 2 also posts ROUTE_REGAIN.
        Entity.clickable = true;
        mMainModel.setDoInBackground(true);
        closeDialog(operationId);
        if(operationId == 2){
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_REGAIN));
        }


    }

    private void closeDialog(int operationId) {
        // -1 closes every open dialog; any other id closes just that one.
        if(operationId == -1){
            // 遍历副本，closeDialogByType 会从 map 中移除
            for(Integer operation:new ArrayList<>(progressDialogMap.keySet())){
                closeDialogByType(operation);
            }
        }else{
            closeDialogByType(operationId);
        }
    }

    /**
     * Dismisses and removes only when a dialog is stored for the id; unknown ids are ignored.
     */
    private void closeDialogByType(int operation){
        LinProgressDialog progressDialog = progressDialogMap.get(operation);
        if (progressDialog != null) {
            mMainContractView.dismissProgress(progressDialog);
            progressDialogMap.remove(operation);
        }
    }

    /**
     * 显示隐藏优化界面和编译界面
     *
     * @param isEditShow
     */
    @Override
    public void switchAuxiliaryEdit(boolean isEditShow) {
        // Showing adds the main-upload panel; hiding removes the do-point panel instead of main
        // upload.
        mMainModel.setEditShow(isEditShow);
        if (isEditShow) {
            mMainContractView.showOptimizationEditFragment();
            mMainContractView.showCompilerEditFragment();
            mMainContractView.showMainUploadEditFragment();
        } else {
            mMainContractView.hideCompilerEditFragment();
            mMainContractView.hideOptimizationEditFragment();
            mMainContractView.hideDoPointEditFragment();
        }
    }

    /**
     * 显示隐藏设置航线规划参数界面
     *
     * @param isShow
     */
    @Override
    public void switchSetPlanParaEdit(boolean isShow) {
        // The plan-parameter panel and the optimization panel swap places, so only one of them is
        // shown at a time.
        if (isShow) {
            mMainContractView.hideOptimizationEditFragment();
            mMainContractView.showSetPlanParaEditFragment();
        } else {
            mMainContractView.hideSetPlanParaEditFragment();
            mMainContractView.showOptimizationEditFragment();
        }
    }

    /**
     * 移除fragment
     *
     * @param position
     */
    @Override
    public void removeFragment(int position) {
        // Removes by index, so later tabs shift down by one; an index outside the list throws
        // IndexOutOfBoundsException.
        setListFragment.remove(position);
    }

    @Override
    public void wpTimedOut() {
        // Closes both dialogs that wpTimedOut handles (ids 1 and 2), then shows toast 3.
        closeDialog(1);
        closeDialog(2);
        mMainContractView.showToast(3);
    }

    @Override
    public boolean getValue(int id) {
        // The id is passed straight to the preference store.
        return paramPre.getValue(id);
    }

    @Override
    public void switchButtonChangedState(int id, boolean isChecked) {
        mMainContractView.switchButtonChangeState(id, isChecked);
    }

    @Override
    public void isShowContralReaction(VerticalTabLayout mView, String isShow) {
        // Tabs are matched by their selected-icon resource (the two "press" drawables); "0" hides
        // them and any other string shows them.
        if (mView != null && mView.getTabCount() > 0) {
            for (int i = 0; i < mView.getTabCount(); i++) {
                TabView tabView = mView.getTabAt(i);
                if (tabView.getIcon().getSelectedIcon() == R.drawable.ic_ui_tablayout_2_press
                        || tabView.getIcon().getSelectedIcon() == R.drawable.ic_ui_tablayout_6_press) {

                    if (isShow.equals("0")) {
                        tabView.setVisibility(View.GONE);
                    } else {
                        tabView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Nothing happens on pause or resume; listener registration is tied to start and stop instead.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public Fragment createAreaFragment() {
        return new AreaFileFragment();
    }

    @Override
    public void openAreaFragment() {
        // Slides the panels away before showing the area panel; closeAreaFragment slides back only
        // when deviceType is not 0.
        mMainContractView.slideHidden();
        mMainContractView.showAreaFragment();
    }

    @Override
    public void closeAreaFragment() {
        mMainContractView.hideAreaFragment();
        mMainContractView.showControlFlightFragment();
        if (EntityState.getInstance().deviceType != 0) {
            mMainContractView.slideshow();
        }
    }

    /**
     * 更新设置的菜单
     *
     * @param data
     */
    @Override
    public void updateSetData(String data) {
        // "0" gives the nine default tabs; any other value gives eleven, adding frame and
        // sensitivity. The same list object is refilled and handed to the adapter.
        if (data.equals("0")) {
            setListFragment.clear();
            setListFragment.add(createSetAgriculture());
            setListFragment.add(createSetSafety());
            setListFragment.add(createSetCalibration());
            setListFragment.add(createSetRemoteContral());
            setListFragment.add(createSetRtk());
            setListFragment.add(createSetJobInfo());
            setListFragment.add(createAccountSet());
            setListFragment.add(createSimCardSet());
            setListFragment.add(createSetSystem());
            mMainContractView.updateSetAdapter(setListFragment);
        } else {
            setListFragment.clear();
            setListFragment.add(createSetAgriculture());
            setListFragment.add(createSetSafety());
            setListFragment.add(createSetCalibration());
            setListFragment.add(createSetFrame());
            setListFragment.add(createSetRemoteContral());
            setListFragment.add(createSetSensitivity());
            setListFragment.add(createSetRtk());
            setListFragment.add(createSetJobInfo());
            setListFragment.add(createAccountSet());
            setListFragment.add(createSimCardSet());
            setListFragment.add(createSetSystem());
            mMainContractView.updateSetAdapter(setListFragment);
        }
    }

    @Override
    public void closeProgressDialog(int type) {
        // The type argument is ignored; this always closes dialog 0.
        closeDialog(0);
    }

    @Override
    public void closeDataFragment() {

    }

    @Override
    public void openDataFragment() {

    }
}
