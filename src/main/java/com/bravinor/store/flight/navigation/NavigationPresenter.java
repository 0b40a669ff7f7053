/*
 * Drives the flight screen's navigation bar by reading drone, RTK link, battery, GPS, flight mode
 * and sensor-health state and pushing formatted values to NavigationContract.View. start must run
 * before a connection is reported, because it creates the daemon Timer that changeDroneState(true)
 * uses to schedule a 500 ms health poll. pause and changeDroneState(false) cancel that poll. The
 * poll runs on the timer thread and only sends integer codes to a main-looper Handler, which turns
 * each code into a status-light update. Smart-battery values are copied from the EntityState
 * singleton into fields by updateBatteryZF and reused by the battery dialog. A 5 s delayed message
 * ends smart-battery mode unless updateBatteryZF keeps rearming it.
 */
package com.bravinor.store.flight.navigation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkHomePosition;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkMsgHandler;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.GPS;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Battery;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.BatteryZF;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Gps;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Speed;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.TargetAlititude;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Type;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.VehicleMode;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Vibration;
import com.bravinor.store.lib.com.rtk.BSDRtkUtil;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself on the view in the constructor. It keeps per-pack smart-battery fields that
 * updateBatteryZF fills and that OnClickTvBattery and setDataDetaile read.
 */
public class NavigationPresenter implements NavigationContract.Presenter {

    private NavigationContract.View mNavigationView;
    private NavigationModel mNavigationModel;
    /**
     * Created by start. startTask schedules on it, so start must have run before a connection
     * calls startTask.
     */
    private Timer timer;
    /**
     * The task currently scheduled, or null. startTask treats null as "no poll running", and
     * cancelTask resets it to null so polling can be started again.
     */
    private TimerTask timerTask;
    /**
     * Built lazily on the main looper by getHandler, so codes sent from the timer thread are
     * handled on the UI thread where the view can be touched.
     */
    private Handler handler;
    private Runnable batteryRunnable;
    /**
     * True while smart-battery data is in use. It makes updateBattery return early and is required
     * before OnClickTvBattery opens the dialog.
     */
    private boolean isBatteryZF = false;
    /**
     * relativeSur1 and relativeSur2 hold per-pack percentages clamped at 0. num is 0 when one pack
     * is shown and 1 or 2 when both packs report a voltage, and it is passed through to the
     * dialog.
     */
    private int relativeSur1 = 0, relativeSur2 = 0, num = 0;
    /**
     * Percentage text of the pack with the higher relativeSur. It is set only when both packs
     * report a voltage and otherwise keeps its previous value, which is null before the first such
     * update.
     */
    private String battery;

    private DroidPlannerActivity dPlannerActivity;
    /**
     * Static, so one instance is shared by every presenter. updateType posts it 500 ms later to
     * request the home position from the current drone, and any exception is printed instead of
     * propagating on the main thread.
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
     * Per-pack values copied from EntityState by updateBatteryZF. A nonzero reserved value
     * replaces totalVcc as the voltage after dividing by 100, for example reserved1 = 2510 gives
     * 25.10.
     */
    private float totalVcc1;
    private float totalVcc2;
    private float reserved1;
    private float reserved2;
    private int life1;
    private int life2;
    private int type1;
    private int type2;
    private float temperature1;
    private float temperature2;
    private float[] vccArray1;
    private float[] vccArray2;

    /**
     * Takes the model singleton and hands this presenter to the view last, after the fields it may
     * use are set. The timer is not created here but in start.
     */
    public NavigationPresenter(@NonNull NavigationContract.View mNavigationView,DroidPlannerActivity dPlannerActivity) {
        this.mNavigationView = mNavigationView;
        mNavigationModel = NavigationModel.getInstance();
        this.dPlannerActivity =dPlannerActivity;
        this.mNavigationView.setPresenter(this);
    }

    /**
     * Maps each code sent by the poll task to one updateStatusLight(light, state) call, and
     * unknown codes are ignored. Code 100 instead ends smart-battery mode and closes the battery
     * dialog.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Codes are grouped by tens per light: 20s drive light 5, 30s light 0, 40s
                    // light 1, 50s light 2, 60s light 4, 70s light 3 and 90s light 6.
                    switch (msg.what) {
                        case 20: mNavigationView.updateStatusLight(5, 3); break;//休眠
                        case 21: mNavigationView.updateStatusLight(5, 2); break;//空闲
                        case 22: mNavigationView.updateStatusLight(5, 0); break;//准备就绪
                        case 30: mNavigationView.updateStatusLight(0, 2); break;//加速度计校准
                        case 31: mNavigationView.updateStatusLight(0, 0); break;//准备就绪
                        case 40: mNavigationView.updateStatusLight(1, 2); break;//指南针校准
                        case 41: mNavigationView.updateStatusLight(1, 0); break;//准备就绪
                        case 42: mNavigationView.updateStatusLight(1, 1); break;//未校准
                        case 50: mNavigationView.updateStatusLight(2, 2); break;//陀螺校准
                        case 51: mNavigationView.updateStatusLight(2, 0); break;//准备就绪
                        case 60: mNavigationView.updateStatusLight(4, 2); break;//未连接
                        case 61: mNavigationView.updateStatusLight(4, 0); break;//准备就绪
                        case 70: mNavigationView.updateStatusLight(3, 0); break;//无震动
                        case 71: mNavigationView.updateStatusLight(3, 1); break;//轻微震动
                        case 72: mNavigationView.updateStatusLight(3, 2); break;//故障
                        case 90: mNavigationView.updateStatusLight(6, 1); break;//已连接
                        case 91: mNavigationView.updateStatusLight(6, 2); break;//故障
                        case 92: mNavigationView.updateStatusLight(6, 3); break;//未定位
                        case 100://关闭拔插电池对话框
                            // Going through setBatteryZF(false) also removes any still-pending
                            // close runnable, not just the flag.
                            setBatteryZF(false);
                            mNavigationView.closeBatteryDialg();
                            break;
                    }
                }
            };
        }
        return handler;
    }

    /**
     * Reuses one instance so that removeCallbacks in setBatteryZF and updateBatteryZF, which
     * matches by identity, can cancel a previously posted close.
     */
    private Runnable getBatteryRunnable() {
        if (batteryRunnable == null) {
            batteryRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(100);
                }
            };
        }
        return batteryRunnable;
    }

    private TimerTask getTimerTask() {
        // Always builds a fresh task and stores it in timerTask, because a cancelled TimerTask
        // cannot be scheduled again.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread every 500 ms. It only reads drone state and sends
                // codes, leaving all view work to the main-looper handler.
                Battery battery = mNavigationView.userDrone().getBattery();
                Vibration vibration = mNavigationView.userDrone().getVibration();
                // Skips the whole tick until the health, enabled and present flags, the second IMU
                // data and a vibration reading (-1 meaning none) are all available, so the lights
                // keep their last state meanwhile.
                if (battery.getBatteryHealth() == null
                        || battery.getBatteryEnabled() == null
                        || battery.getBatteryPresent() == null
                        || EntityState.getInstance().myDrone.getScaledImu2().getImu2() == null
                        || vibration.getVibration_z() == -1)
                    return;
                // Levels outside 0 to 2 send nothing, leaving light 5 unchanged.
                int droneMessageLevel = mNavigationView.userDrone().getDroidMessage().getLevel();
                if (droneMessageLevel == 0) {

                    getHandler().sendEmptyMessage(20);//休眠
                } else if (droneMessageLevel == 1) {

                    getHandler().sendEmptyMessage(21);
                } else if (droneMessageLevel == 2) {
                    getHandler().sendEmptyMessage(22);
                }

                // A sensor counts as calibrating (30) when it is present but its health bit
                // differs from its enabled bit; otherwise 31 is sent. The compass and gyro checks
                // below use the same test.
                if (battery.getBatteryHealth().getAccelerometer() != battery.getBatteryEnabled().getAccelerometer()
                        && battery.getBatteryPresent().getAccelerometer()) {
                    getHandler().sendEmptyMessage(30);
                } else {
                    getHandler().sendEmptyMessage(31);
                }


                if (battery.getBatteryHealth().getCompass() != battery.getBatteryEnabled().getCompass()
                        && battery.getBatteryPresent().getCompass()) {
                    getHandler().sendEmptyMessage(40);
                } else if (EntityState.getInstance().myDrone.getScaledImu2().getImu2().xmag == 0
                        && EntityState.getInstance().myDrone.getScaledImu2().getImu2().ymag == 0
                        && EntityState.getInstance().myDrone.getScaledImu2().getImu2().zmag == 0
                        && !getEqually()) {
                    getHandler().sendEmptyMessage(42);
                } else {
                    getHandler().sendEmptyMessage(41);
                }

                if (battery.getBatteryHealth().getGyro() != battery.getBatteryEnabled().getGyro()
                        && battery.getBatteryPresent().getGyro()) {
                    getHandler().sendEmptyMessage(50);
                } else {
                    getHandler().sendEmptyMessage(51);
                }


                // Only the health bit is checked for the RC receiver: false sends 60 and true
                // sends 61.
                if (!battery.getBatteryHealth().getRc_receiver()) {
                    getHandler().sendEmptyMessage(60);
                } else {
                    getHandler().sendEmptyMessage(61);
                }

                // Vibration z up to 5 sends 70, above 10 sends 72, and the band in between sends
                // 71. For example 7 gives 71, and exactly 10 also gives 71.
                if (vibration.getVibration_z() <= 5) {
                    getHandler().sendEmptyMessage(70);
                } else {
                    if (vibration.getVibration_z() > 10) {
                        getHandler().sendEmptyMessage(72);
                    } else {
                        getHandler().sendEmptyMessage(71);
                    }

                }
                // Not present sends 92. Present and healthy sends 90, present and unhealthy sends
                // 91.
                if (!battery.getBatteryPresent().getGPRS()) {
                    getHandler().sendEmptyMessage(92);
                } else {
                    if (battery.getBatteryHealth().getGPRS()) {
                        getHandler().sendEmptyMessage(90);
                    } else {
                        getHandler().sendEmptyMessage(91);
                    }
                }

            }
        };
        return timerTask;
    }

    /**
     * True when any magnetometer axis reports isEqually. It is used only to keep all-zero readings
     * from producing code 42.
     */
    private boolean getEqually() {
        return EntityState.getInstance().myDrone.getScaledImu2().getMagx().isEqually() ||
                EntityState.getInstance().myDrone.getScaledImu2().getMagy().isEqually() ||
                EntityState.getInstance().myDrone.getScaledImu2().getMagz().isEqually();
    }

    /**
     * The null check prevents a second schedule while a poll is running. The first run is
     * immediate, then one every 500 ms.
     */
    private void startTask() {
        if (timerTask == null) {
            timer.schedule(getTimerTask(), 0, 500);
        }
    }

    /**
     * Cancels only the task. The Timer and its thread stay available for a later startTask.
     */
    private void cancelTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Must run before changeDroneState(true) schedules the poll. The daemon flag keeps the timer
     * thread from holding the JVM open.
     */
    @Override
    public void start() {
        timer = new Timer(true);
    }

    @Override
    public void resume() {
        if (mNavigationView.userDrone() != null && mNavigationView.userDrone().isConnected()) {
            // A connected drone takes priority. Next, any RTK link (Bluetooth, USB, Torbetra or
            // BSD) marks the label as connected without starting the polling task. With no link at
            // all, the BSD init state is reset and polling stops.
            changeDroneState(true);
        }else if (mNavigationView.getDroidPlannerActivity().isBtConnect() ||
                mNavigationView.getDroidPlannerActivity().isSiyiUsbConnect()||
                mNavigationView.getDroidPlannerActivity().isMFUsbConnect()) {
            mNavigationView.setTVConnect(true);
        } else if (mNavigationView.getDroidPlannerActivity().isTorbetraConnect()) {
            mNavigationView.setTVConnect(true);
        } else if(mNavigationView.getDroidPlannerActivity().isBsdConnected()){
            mNavigationView.setTVConnect(true);
        }else {
            Entity.isBDCH="yes";
            BSDRtkUtil.getInstance().isInit=false;
            // This no-link branch is the only path in resume that cancels the poll. The RTK
            // branches above only set the label and leave any running poll as it is.
            changeDroneState(false);
        }
    }

    @Override
    public void pause() {

        // Only stops the poll. The timer and any pending handler messages remain, and resume
        // restarts polling through changeDroneState(true).
        cancelTask();
    }

    @Override
    public boolean isConnectType() {
        // Because && binds tighter than ||, the null check guards only the isConnected call. Any
        // single RTK link on its own returns true.
        if (mNavigationView.userDrone() != null && mNavigationView.userDrone().isConnected()
                || mNavigationView.getDroidPlannerActivity().isBtConnect()
                || mNavigationView.getDroidPlannerActivity().isSiyiUsbConnect()
                || mNavigationView.getDroidPlannerActivity().isTorbetraConnect()
                || mNavigationView.getDroidPlannerActivity().isBsdConnected()
                || mNavigationView.getDroidPlannerActivity().isMFUsbConnect()) {
            return true;
        }
        return false;
    }

    @Override
    public void OnClickTvConnect() {
        // With a drone already connected, a tap goes to connectDrone. The RTK branches below run
        // only when no drone is connected.
        if (mNavigationView.userDrone() != null && mNavigationView.userDrone().isConnected()) {
            connectDrone();
        } else {
            // rtkFactory decides which RTK link type a tap reconnects. 0 uses Bluetooth or Siyi
            // USB, 1 Torbetra, 2 BSD, and 3 Bluetooth or MF USB. Any mismatch opens the device
            // picker instead.
            if (EntityState.getInstance().rtkFactory == 0 && (mNavigationView.getDroidPlannerActivity().isBtConnect()
                    || mNavigationView.getDroidPlannerActivity().isSiyiUsbConnect())) {
                connectRTK1();
            } else if (EntityState.getInstance().rtkFactory == 1 && mNavigationView.getDroidPlannerActivity().isTorbetraConnect()) {
                connectRTK2();
            }else if(EntityState.getInstance().rtkFactory == 2 && mNavigationView.getDroidPlannerActivity().isBsdConnected()){
                connectRTKBsd();
            }else if(EntityState.getInstance().rtkFactory == 3 && (mNavigationView.getDroidPlannerActivity().isBtConnect() ||
                    mNavigationView.getDroidPlannerActivity().isMFUsbConnect())) {
                connectRTKQx();
            }else {
                mNavigationView.showConnectDevice();
            }
        }
    }

    @Override
    public void OnClickImagGPS() {
        // Logs at error level on every tap, whether or not a drone is connected.
        Log.e("ida","onclickImg");
        if (mNavigationView.userDrone() == null || !mNavigationView.userDrone().isConnected()) {
            mNavigationView.showConnectToast();
        } else {
            Gps gps = mNavigationView.userDrone().getGps();
            List<String> popList = new ArrayList<>();
            // Builds one entry per GPS receiver from the static GPS count and type arrays, and the
            // second entry also carries dgpsage. gpsType tells the popup which entry is active.
            popList.add(String.format(Locale.CHINESE, mNavigationView.getStrValue(0) + "\n%d, %s", GPS.count[0], gps.getMavlinkFixStatus(GPS.type[0])));
            popList.add(String.format(Locale.CHINESE, mNavigationView.getStrValue(1) + "\n%d, %s, %s",
                    GPS.count[1], gps.getMavlinkFixStatus(GPS.type[1]), GPS.dgpsage));

            mNavigationView.showGPSPopWindow(popList, GPS.gpsType);
        }
    }

    @Override
    public void OnClickTvBattery() {
        if (mNavigationView.userDrone() != null && mNavigationView.userDrone().isConnected()) {
            // The dialog opens only in smart-battery mode; otherwise a tap on the battery does
            // nothing.
            if (isBatteryZF) {
                BatteryZF batteryZF =mNavigationView.userDrone().getBatteryZF();
                // With both packs present, BATTERY_NUMBER "1" selects pack 1 and anything else
                // pack 2. Pack 1 details are sent only when type1 is below 33. Pack 2 details are
                // sent only when type2 is 33 to 64, with 32 subtracted from the type given to the
                // dialog, so type2 = 40 opens it with 8. Outside those ranges the dialog opens
                // without details.
                if(totalVcc1!=0&&totalVcc2!=0){
                    if(ParamEntity.getInstance(dPlannerActivity).get_BATTERY_NUMBER().equals("1")){
                        if(type1<33){
                            mNavigationView.showBatteryDialog(type1,battery,num);
                            if (reserved1 == 0) {
                                mNavigationView.updateBatteyDialog(totalVcc1, life1, temperature1, vccArray1,battery,num);
                            } else {
                                mNavigationView.updateBatteyDialog(reserved1 / 100.0f, life1, temperature1, vccArray1,battery,num);
                            }
                        }else {
                            mNavigationView.showBatteryDialog(type1-32, battery,num);
                        }
                    }else {
                        if(type2>=33&&type2<=64){
                            mNavigationView.showBatteryDialog(type2-32, battery,num);
                            if (batteryZF.getReserved() == 0) {
                                mNavigationView.updateBatteyDialog(totalVcc2, life2, temperature2, vccArray2,battery,num);
                            } else {
                                mNavigationView.updateBatteyDialog(reserved2 / 100.0f, life2, temperature2, vccArray2,battery,num);
                            }
                        }else {
                            mNavigationView.showBatteryDialog(type2,battery,num);
                        }
                    }
                }else if(totalVcc1==0&&totalVcc2!=0){
                    if(type2>=33&&type2<=64){
                        mNavigationView.showBatteryDialog(type2-32, battery,num);
                        if (reserved2 == 0) {
                            mNavigationView.updateBatteyDialog(totalVcc2, life2, temperature2, vccArray2,battery,num);
                        } else {
                            mNavigationView.updateBatteyDialog(reserved2 / 100.0f, life2, temperature2, vccArray2,battery,num);
                        }
                    }else {
                        mNavigationView.showBatteryDialog(type2,battery,num);
                    }
                }else {
                    if(type1<33){
                        mNavigationView.showBatteryDialog(type1,battery,num);
                        if (reserved1 == 0) {
                            mNavigationView.updateBatteyDialog(totalVcc1, life1, temperature1, vccArray1,battery,num);
                        } else {
                            mNavigationView.updateBatteyDialog(reserved1 / 100.0f, life1, temperature1, vccArray1,battery,num);
                        }
                    }else {
                         mNavigationView.showBatteryDialog(type1-32, battery,num);
                    }
                }
            }
        }

    }

    @Override
    public void OnClickImagSet() {
        // Posts FLIGHT_SET_SWITCH on the default EventBus, where subscribers elsewhere react to
        // it.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FLIGHT_SET_SWITCH));
    }

    @Override
    public void connectDrone() {
        // Runs on a new thread. The flags are set and the MAVLink queue is cleared before
        // toggleDroneConnection, so the toggle starts with an empty queue and isFirst set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EntityState.getInstance().connect_Mode = 1;
                EntityState.getInstance().isFlight = true;
                Entity.MavLinkDeque.clear();
                MavLinkMsgHandler.isFirst = true;
                mNavigationView.toggleDroneConnection();
            }
        }).start();
    }

    @Override
    public void connectRTK1() {
        // Each connect variant records its link type in rtkFactory before connecting, and
        // OnClickTvConnect later matches against that value. The map is cleared first. Only
        // connectRTK1 and connectRTK2 set isMapBox; the others leave it unchanged.
        EntityState.getInstance().isMapBox = true;
        EntityState.getInstance().rtkFactory = 0;
        mNavigationView.getDroidPlannerActivity().clearMap();
        mNavigationView.getDroidPlannerActivity().connectRTK(0);
    }
    @Override
    public void connectRTK2() {
        EntityState.getInstance().isMapBox = false;
        EntityState.getInstance().rtkFactory = 1;
        mNavigationView.getDroidPlannerActivity().clearMap();
        mNavigationView.getDroidPlannerActivity().connectRTK(0);
    }

    @Override
    public void connectRTKBase() {
        EntityState.getInstance().rtkFactory = 1;
        mNavigationView.getDroidPlannerActivity().clearMap();
        mNavigationView.getDroidPlannerActivity().connectRTK(1);
    }

    @Override
    public void connectRTKDrone() {
        EntityState.getInstance().rtkFactory = 1;
        mNavigationView.getDroidPlannerActivity().clearMap();
        mNavigationView.getDroidPlannerActivity().connectRTK(2);
    }

    @Override
    public void connectRTKBsd() {
        EntityState.getInstance().rtkFactory = 2;
        mNavigationView.getDroidPlannerActivity().clearMap();
        mNavigationView.getDroidPlannerActivity().connectRTK(0);
    }

    @Override
    public void connectRTKQx() {
        EntityState.getInstance().rtkFactory = 3;
        mNavigationView.getDroidPlannerActivity().clearMap();
        mNavigationView.getDroidPlannerActivity().connectRTK(0);
    }

    @Override
    public void parametersRefreshEnd() {
        // Both parameters come back as strings, and Double.valueOf throws NumberFormatException if
        // either is not numeric.
        setPlaneTypePic(Double.valueOf(ParamEntity.getInstance(dPlannerActivity).get_FRAME()), Double.valueOf(ParamEntity.getInstance(dPlannerActivity).get_COPTER_TYPE()));
    }

    @Override
    public void changeDroneState(boolean isConnect) {
        // Connecting refreshes battery, mode, GPS and the frame picture once, then starts the 500
        // ms poll. Disconnecting only cancels the poll and does not clear displayed values here.
        mNavigationView.changleLinearLayoutState(isConnect);
        mNavigationView.setTVConnect(isConnect);
        if (isConnect) {
            updateBattery();
            updateType();
            updateGPS();
            setPlaneTypePic(Double.valueOf(ParamEntity.getInstance(dPlannerActivity).get_FRAME()), Double.valueOf(ParamEntity.getInstance(dPlannerActivity).get_COPTER_TYPE()));
            startTask();
        } else {
            cancelTask();
        }
    }

    @Override
    public void setBatteryZF(boolean isBatteryZF) {
        this.isBatteryZF = isBatteryZF;
        if (isBatteryZF) {
            getHandler().postDelayed(getBatteryRunnable(), 5000);
        } else {
            getHandler().removeCallbacks(getBatteryRunnable());
        }
    }

    @Override
    public boolean getBatteryZF() {
        return isBatteryZF;
    }

    @Override
    public void updateBatteryZF() {
        // The returned object is not used; every value below is read from the EntityState
        // singleton.
        mNavigationView.userDrone().getBatteryZF();
        EntityState.getInstance().isSmartBattery = true;
        relativeSur1 = EntityState.getInstance().relativeSur1;
        totalVcc1=EntityState.getInstance().totalVcc1;
        reserved1=EntityState.getInstance().reserved1;
        life1=EntityState.getInstance().life1;
        type1=EntityState.getInstance().type1;
        temperature1=EntityState.getInstance().temperature1;
        vccArray1=EntityState.getInstance().vccArray1;
        relativeSur2 = EntityState.getInstance().relativeSur2;
        totalVcc2=EntityState.getInstance().totalVcc2;
        reserved2=EntityState.getInstance().reserved2;
        life2=EntityState.getInstance().life2;
        type2=EntityState.getInstance().type2;
        temperature2=EntityState.getInstance().temperature2;
        vccArray2=EntityState.getInstance().vccArray2;
        // Negative percentages are shown as 0%.
        if (relativeSur1 < 0) {
            relativeSur1 = 0;
        }
        if (relativeSur2 < 0) {
            relativeSur2 = 0;
        }
        // Removing and then reposting restarts the 5 s countdown, so smart-battery mode lasts only
        // while updates keep arriving at least every 5 s.
        getHandler().removeCallbacks(getBatteryRunnable());
        getHandler().postDelayed(getBatteryRunnable(), 5000);
        // Three cases: only pack 2, only pack 1, or both packs. When both totals are 0 nothing is
        // displayed, but the countdown above has still been restarted.
        if (totalVcc1 == 0 && totalVcc2 != 0) {
            if(reserved2==0){
                mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 0, String.format("%.1f",totalVcc2));
            }else{
                mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 0, String.format("%.1f",reserved2/100.0f));
            }
            num = 0;
            setDataDetaile(2);

        } else if (totalVcc1 != 0 && totalVcc2 == 0) {
            if (reserved1 == 0) {
                mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 0, String.format("%.1f",totalVcc1));
            } else {
                mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 0, String.format("%.1f",reserved1/100.0f));
            }
            num = 0;
            setDataDetaile(1);
        } else if (totalVcc1 != 0 && totalVcc2 != 0) {
            // With both packs, the label shows the lower pack's percentage and battery keeps the
            // higher one's. Example: relativeSur1 = 80, relativeSur2 = 60, reserved1 = 0 and
            // totalVcc1 = 24.9 give voltage1 24.9 > 0.1. So num = 1, the label shows 60% with flag
            // 2, battery becomes "80%", and the dialog gets the pack chosen by BATTERY_NUMBER.
            if (relativeSur1 > relativeSur2) {
                float voltage1;
                if (reserved1 == 0) {
                    // Rounding through a Locale.US string keeps a dot separator, so parseFloat
                    // succeeds, and trims to two decimals before the 0.1 test.
                    voltage1 = Float.parseFloat(String.format(Locale.US, "%.02f", totalVcc1));
                } else {
                    voltage1 = Float.parseFloat(String.format(Locale.US, "%.02f", reserved1/100.0f));
                }
                // A higher-percentage pack at 0.1 V or less is treated as absent: num is 0 and
                // only pack 2 is shown, with flag 0.
                if (voltage1 <= 0.1) {
                    num = 0;
                    if (reserved2 == 0) {
                        mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 0, String.format("%.1f",totalVcc2));
                    } else {
                        mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 0, String.format("%.1f",reserved2/100.0f));
                    }
                    setDataDetaile(2);
                } else {
                    num = 1;
                    if (reserved2 == 0) {
                        mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 2, String.format("%.1f",totalVcc2));
                    } else {
                        mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 2, String.format("%.1f",reserved2/100.0f));
                    }
                    setDataDetaile(0);
                }
                battery=String.format(Locale.US, "%d%%", relativeSur1);

            } else {
                float voltage2;
                if (reserved2 == 0) {
                    voltage2 = Float.parseFloat(String.format(Locale.US, "%.02f",totalVcc2));
                } else {
                    voltage2 = Float.parseFloat(String.format(Locale.US, "%.02f", reserved2/100.0f));
                }
                // Mirror of the branch above with the packs swapped: a low pack 2 leaves only pack
                // 1 shown, otherwise num = 2 and the label carries flag 1.
                if (voltage2 <= 0.1) {
                    num = 0;
                    if (reserved1 == 0) {
                        mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 0, String.format("%.1f",totalVcc1));
                    } else {
                        mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 0, String.format("%.1f",reserved1/100.0f));
                    }
                    setDataDetaile(1);
                } else {
                    num = 2;
                    if (reserved1 == 0) {
                        mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 1, String.format("%.1f",totalVcc1));
                    } else {
                        mNavigationView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 1, String.format("%.1f",reserved1/100.0f));
                    }
                    setDataDetaile(0);
                }
                battery=String.format(Locale.US, "%d%%", relativeSur2);
            }
        }
    }

    /**
     * index 0 picks the pack by BATTERY_NUMBER ("1" is pack 1, anything else pack 2), 1 forces
     * pack 1 and 2 forces pack 2; any other index does nothing. Each call passes the current num
     * and battery fields, so updateBatteryZF sets num before calling here.
     */
    public void setDataDetaile(int index){
        if(index==0){
            if(ParamEntity.getInstance(dPlannerActivity).get_BATTERY_NUMBER().equals("1")){
                if (reserved1 == 0) {
                    mNavigationView.updateBatteyDialog(totalVcc1, life1, temperature1, vccArray1,battery,num);
                } else {
                    mNavigationView.updateBatteyDialog(reserved1 / 100.0f, life1, temperature1, vccArray1,battery,num);
                }
            }else {
                if (reserved2 == 0) {
                    mNavigationView.updateBatteyDialog(totalVcc2, life2, temperature2, vccArray2,battery,num);
                } else {
                    mNavigationView.updateBatteyDialog(reserved2 / 100.0f, life2, temperature2, vccArray2,battery,num);
                }
            }
        }else if(index==1){
            if (reserved1 == 0) {
                mNavigationView.updateBatteyDialog(totalVcc1, life1, temperature1, vccArray1,battery,num);
            } else {
                mNavigationView.updateBatteyDialog(reserved1 / 100.0f, life1, temperature1, vccArray1,battery,num);
            }
        }else if(index==2){
            if (reserved2 == 0) {
                mNavigationView.updateBatteyDialog(totalVcc2, life2, temperature2, vccArray2,battery,num);
            } else {
                mNavigationView.updateBatteyDialog(reserved2 / 100.0f, life2, temperature2, vccArray2,battery,num);
            }
        }
    }
    @Override
    public void updateBattery() {
        Drone drone = mNavigationView.userDrone();
        if (drone != null && drone.isConnected()) {
            Battery battery = drone.getBattery();
            if (battery != null) {
                if (isBatteryZF) return;
                EntityState.getInstance().isSmartBattery = false;
                // Device 9 shows the remaining percent plus the voltage: remain 76.8 and 24.37 V
                // give "76%" and "24.4v", truncating rather than rounding the percent. Other
                // devices show the voltage in both texts. Negative readings display as 0.
                if (ParamEntity.getInstance(dPlannerActivity).get_select_device() == 9) {
                    double batteryValue = battery.getBatteryRemain();
                    String batteryRemain = batteryValue < 0 ? "0" : ((int) batteryValue) + "";
                    double vol = battery.getBatteryVoltage();
                    mNavigationView.setTvBattery(batteryRemain + "%", 0,String.format(Locale.CHINESE, "%2.1fv", vol < 0 ? 0 : vol ));

                } else {
                    double vol = battery.getBatteryVoltage();
                    mNavigationView.setTvBattery(String.format(Locale.CHINESE, "%2.1fv", vol < 0 ? 0 : vol), 0,
                            String.format(Locale.CHINESE, "%2.1fv", vol < 0 ? 0 : vol));
                }
            } else {
                // A null battery and a missing drone both show 0.0v and leave isSmartBattery
                // untouched.
                mNavigationView.setTvBattery("0.0v", 0,"0.0v");
            }
        } else {
            mNavigationView.setTvBattery("0.0v", 0,"0.0v");
        }
    }

    @Override
    public void updateType() {
        Drone drone = mNavigationView.userDrone();
        // The view receives -1 when the drone is not connected, the mode is null, or no case below
        // matches.
        int imgMode = -1;
        if (drone != null && drone.isConnected()) {
            int droneType = drone.getType().getDroneType();
            VehicleMode vehicleMode = drone.getState().getVehicleMode();
            if (vehicleMode != null) {
                // map drone type and flight mode to the mode icon index
                switch (droneType) {
                    case Type.TYPE_PLANE:
                        switch (vehicleMode.getMode()) {
                            case 10:
                                imgMode = 2;
                                break;
                            case 11:
                                imgMode = 6;
                                break;
                            case 12:
                                imgMode = 3;
                                break;
                        }
                        break;
                    // Modes 0 and 2 share icon 1; any copter mode not listed leaves -1.
                    case Type.TYPE_COPTER:
                        switch (vehicleMode.getMode()) {
                            case 0:
                                imgMode = 1;
                                break;
                            case 2:
                                imgMode = 1;
                                break;
                            case 3:
                                imgMode = 2;
                                break;
                            case 5:
                                imgMode = 3;
                                break;
                            case 6:
                                imgMode = 6;
                                break;
                            case 9:
                                imgMode = 7;
                                break;
                            case 16:
                                imgMode = 5;
                                break;
                            case 17:
                                imgMode = 4;
                                break;
                        }
                        break;

                    // Drone type 10 is matched by value and handles only modes 10 and 11, mapped
                    // the same way as in the plane case.
                    case 10:
                        switch (vehicleMode.getMode()) {
                            case 10:
                                imgMode = 2;
                                break;
                            case 11:
                                imgMode = 6;
                                break;
                        }
                        break;
                }
            }
        }
        mNavigationView.setImgMode(imgMode);
        // Every call, connected or not, also schedules the static home-position request 500 ms
        // later on the main looper.
        getHandler().postDelayed(runnable, 500);
    }

    @Override
    public void updateGPS() {
        Drone drone = mNavigationView.userDrone();
        // Nothing is updated when GPS.count is null or the drone is disconnected, so the previous
        // GPS text stays.
        if (drone != null && drone.isConnected() && (GPS.count != null)) {
            String imgGPS = null;
            Gps gps = mNavigationView.userDrone().getGps();
            // gpsType 0 or 1 selects which receiver feeds the label. Any other value leaves imgGPS
            // null when setImgGPS is called below.
            switch (GPS.gpsType) {
                case 0:
                    // With zero satellites only the count is shown. Device 9 reads the fix status
                    // through getGgaFixStatus, and other devices use getMavlinkFixStatus.
                    if (ParamEntity.getInstance(DroidPlannerActivity.activity).get_select_device() == 9) {
                        // With zero satellites only the count is shown. Otherwise the fix status
                        // is appended, for example "12,<status>". Device 9 uses getGgaFixStatus
                        // instead of getMavlinkFixStatus.
                        if (GPS.count[0] == 0) {
                            imgGPS = String.format(Locale.CHINESE, "%d", GPS.count[0]);
                        } else {
                            imgGPS = String.format(Locale.CHINESE, "%d,%s", GPS.count[0], gps.getGgaFixStatus(GPS.type[0]));
                        }

                    } else {
                        if (GPS.count[0] == 0) {
                            imgGPS = String.format(Locale.CHINESE, "%d", GPS.count[0]);
                        } else {
                            imgGPS = String.format(Locale.CHINESE, "%d,%s", GPS.count[0], gps.getMavlinkFixStatus(GPS.type[0]));
                        }
                    }
                    break;

                case 1:
                    // Receiver 1 always uses the MAVLink fix status, whatever the selected device.
                    if (GPS.count[1] == 0) {
                        imgGPS = String.format(Locale.CHINESE, "%d", GPS.count[1]);
                    } else {
                        imgGPS = String.format(Locale.CHINESE, "%d,%s", GPS.count[1], gps.getMavlinkFixStatus(GPS.type[1]));
                    }
                    break;
            }
            // An open popup is recoloured for the active receiver and refreshed with the same two
            // entries that OnClickImagGPS builds.
            if (mNavigationView.isGPSPopWindowShow()) {
                mNavigationView.updateGPSPopWindowColor(GPS.gpsType);
                List<String> stringList = new ArrayList<>();
                stringList.add(String.format(Locale.CHINESE, mNavigationView.getStrValue(0) + "\n%d, %s",
                        GPS.count[0], gps.getMavlinkFixStatus(GPS.type[0])));
                stringList.add(String.format(Locale.CHINESE, mNavigationView.getStrValue(1) + "\n%d, %s, %s",
                        GPS.count[1], gps.getMavlinkFixStatus(GPS.type[1]), GPS.dgpsage));

                mNavigationView.updateGPSPopWindow(stringList);
            }
            mNavigationView.setImgGPS(imgGPS);

        }
    }

    @Override
    public void comNavRtkSuccess() {
        // Only the connect label changes. Neither RTK callback starts or cancels the poll.
        mNavigationView.setTVConnect(true);
    }

    @Override
    public void onClickOpenLeft() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.OPEN_DRAWER_LAYOUT));
    }

    @Override
    public void discomNavRtk() {
        mNavigationView.setTVConnect(false);
    }

    @Override
    public void setPlaneTypePic(double frame, double type) {
        // The view receives type first and frame second. Both are truncated to int, so 2.0 becomes
        // 2 and 2.9 also becomes 2.
        mNavigationView.checkFlightType((int) type, (int) frame);
    }

    @Override
    public void updateSpeed() {
        if (mNavigationView.userDrone() == null || !mNavigationView.userDrone().isConnected()) {
            mNavigationView.showConnectToast();
        } else {
            Speed speed = mNavigationView.userDrone().getSpeed();
            // Formatted with two decimals and a dot separator, so 3.456 is shown as 3.46.
            mNavigationView.setTvSpeed(String.format(Locale.US, "%.2f", speed.getAirSpeed()));
        }
    }

    @Override
    public void updateTargetAlititude() {
        Drone drone = mNavigationView.userDrone();
        if (drone == null || !drone.isConnected()) {
            mNavigationView.showConnectToast();
        } else {
            TargetAlititude  targetAlititude=drone.getTargetAlititude();
            // Same two-decimal, dot-separated format as the speed text.
            mNavigationView.setTvHeight(String.format(Locale.US, "%.2f", targetAlititude.getAlititude()));
        }
    }

    @Override
    public void updateJobArea() {
        Drone drone = mNavigationView.userDrone();
        if (drone == null || !drone.isConnected()) {
            mNavigationView.showConnectToast();
        } else {
            // The returned flow value is not used; the area shown comes from
            // EntityState.work_area.
            drone.getFlow();

            // Unlike the Locale.US speed and height texts, DecimalFormat follows the default
            // locale, so the separator may be a comma. 12.3 becomes "12.30".
            DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            String areaMu = decimalFormat.format(EntityState.getInstance().work_area);//format 返回的是字符串

            mNavigationView.setTvAreaMu(areaMu);
        }
    }

}
