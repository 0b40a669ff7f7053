/*
 * Downloads flight-controller parameters over MAVLink, keeps them in a per-index map, and copies
 * selected values into the ParamEntity store and the shared EntityState lists. A CONNECTED or
 * HEARTBEAT_FIRST drone event calls refreshParameters. That call either requests the full list
 * (EntityState.IsLoadParams true) or starts a 15 ms Timer that feeds mHandler, which reads a fixed
 * set of names one at a time. Each PARAM_VALUE passes from processMessage to processReceivedParam,
 * which stores it, reports progress to the listener, and then either finishes the load or re-arms
 * a watchdog on the injected handler. When the watchdog fires, onParameterStreamStopped requests
 * the missing indices or names again. In name mode the second such pass lowers completionTarget to
 * 0, so the next value ends the load.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.profiles;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravinor.store.lib.com.api.DroidPlannerApp;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkParameters;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.common.msg_param_value;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.loginutils.DroidPlannerPrefs;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as a drone listener in the constructor. Connection events therefore drive
 * refreshParameters, and disconnection events stop the watchdog.
 */
public class Parameters extends DroneVariable implements DroneInterfaces.OnDroneListener{
    /**
     * Keyed by the param_index of each PARAM_VALUE, so a repeated index replaces the earlier entry
     * and size() counts distinct indices. Index mode compares that count with param_count to
     * decide completion.
     */
    private final HashMap<Integer, Parameter> parameters = new HashMap<Integer, Parameter>();
    /**
     * Watchdog delay in index mode. If no value arrives within 1000 ms of the last one, the
     * missing indices are requested again.
     */
    private static final int TIMEOUT = 1000;
    /**
     * Watchdog delay in name mode: 1500 ms of silence after the last received value before a retry
     * pass over the missing names.
     */
    private static final int TIMEOUT_1 = 1500;

    /**
     * Overwritten by every received value, with param_count in index mode and
     * getParamNames().length in name mode. It bounds the retry loops when the watchdog fires.
     */
    private int expectedParams;
    /**
     * Optional. Every call on it is guarded by a null check, and setParameterListener may replace
     * it between values.
     */
    private DroneInterfaces.OnParameterManagerListener parameterListener;

    /**
     * Set true when the name-mode retries give up, which stops onParameterStreamStopped from
     * re-arming the watchdog. refreshParameters clears it.
     */
    private boolean isFirst = false;
    /**
     * Counts name-mode retry passes since the last refresh. The second pass ends retrying.
     */
    private int loadingTimes = 0;

    /**
     * Number of distinct names needed in list_parameter to finish a name-mode load. It is normally
     * the name-list length and is lowered to 0 after the second retry pass.
     */
    private int completionTarget = getParamNames().length;

    /**
     * Position in getParamNames() of the next name the timer-driven handler will request. Only
     * mHandler advances it, and refreshParameters resets it to 0.
     */
    private int nextNameIndex = 0;
    /**
     * The 15 ms request timer, null when no name pass is running. Both mHandler and
     * isRequestPparameters cancel it and set it back to null.
     */
    private Timer timer;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs Parameters. Each what == 0 message requests one name from getParamNames(), in order, by
     * advancing nextNameIndex. Once nextNameIndex passes the last name the repeating timer is cancelled. what == 1 is
     * received and ignored.
     */
    private Handler mHandler = new Handler() {

        // Runs on the handler's looper, so nextNameIndex is read and advanced on one thread even
        // though the Timer thread triggers each message.
        @Override
        public void handleMessage(Message msg) {
            // The timer only ever sends what == 0.
            if(msg.what==0){
                // Each tick requests exactly one name, so the names go out in array order about 15
                // ms apart. For example, the third name goes out roughly 30 ms after the first.
                if (nextNameIndex < getParamNames().length) {
                    ReadParameter(getParamNames()[nextNameIndex]);
                    nextNameIndex++;
                } else {
                    // 避免出错 判断Timer是否存在
                    if (timer != null) {
                        // Cancelling on the first tick past the end stops further ticks.
                        // Timer.cancel lets a task that is already running finish but schedules no
                        // more.
                        timer.cancel();
                        timer = null;
                    }
                }
            }else if(msg.what==1){

            }

        }
    };

    /**
     * resetWatchdog posts this to the watchdog handler. It runs only if no newer value re-arms or
     * removes it within the timeout.
     */
    public Runnable watchdogCallback = new Runnable() {
        @Override
        public void run() {
            onParameterStreamStopped();
        }
    };

    /**
     * Supplied by the caller. Only removeCallbacks and postDelayed are used on it.
     */
    public DroneInterfaces.Handler watchdog;
    /**
     * Receives the converted values written by processReceivedParam.
     */
    private final ParamEntity paramEntity;

    /**
     * The constructor sends no requests itself. A later CONNECTED or HEARTBEAT_FIRST event starts
     * the first load through onDroneEvent.
     */
    public Parameters(Drone drone, DroneInterfaces.Handler handler) {
        super(drone);
        this.watchdog = handler;
        paramEntity = ParamEntity.getInstance(DroidPlannerApp.context);
        drone.addDroneListener(this);
    }

    /**
     * Resets the stored values, the retry counters and the completion target before a new load.
     * The loading mode is chosen by EntityState.IsLoadParams: true requests the full list by
     * index, false requests the fixed names from getParamNames().
     */
    public void refreshParameters() {
        // Only the per-index map and the output list are cleared. EntityState.list_parameter keeps
        // names from earlier loads, so name-mode progress can start above zero.
        parameters.clear();
        parameterList.clear();

        // Resetting the retry count, the target and isFirst undoes the give-up state a previous
        // load may have left behind, where completionTarget could be 0 and the watchdog disarmed.
        loadingTimes = 0;
        completionTarget = getParamNames().length;
        isFirst = false;
        // The begin callback fires only in index mode. Name mode reports progress through
        // onParameterReceived alone.
        if (parameterListener != null && EntityState.getInstance().IsLoadParams) {
            parameterListener.onBeginReceivingParameters();
        }
        if (EntityState.getInstance().IsLoadParams) {
            // Requests every parameter. The values come back as PARAM_VALUE messages handled by
            // processReceivedParam.
            MavLinkParameters.requestParametersList(myDrone);
        } else if(!EntityState.getInstance().isFirstLoad){ //按照参数名字读参数
            // nextNameIndex must be reset before the timer starts, or the handler would resume from the end
            // of the previous pass and request nothing.
            nextNameIndex=0;
            // Starts the 15 ms timer that feeds mHandler one tick per name.
            isRequestPparameters();
            // While isFirstLoad stays true, later refreshes in name mode skip the timed requests
            // entirely. Nothing in this class clears it.
            EntityState.getInstance().isFirstLoad=true;
            Log.e("devA","请求参数");
        }
        // In name mode the watchdog is not armed here. The first received value arms it through
        // resetWatchdog, so if nothing arrives no retry pass runs.
        if (EntityState.getInstance().IsLoadParams) { // 按照序列读参数启动看门狗
            resetWatchdog();
        }
    }

    //判断是否请求读参数
    public void isRequestPparameters(){
        // 避免出错 判断Timer是否存在
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Fires every 15 ms from time 0, one name per tick through mHandler. The whole name list
        // is therefore sent over about getParamNames().length × 15 ms. Any previous timer is cancelled
        // first so that two timers never advance nextNameIndex together.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // This runs on the Timer's own thread. The read is therefore handed to mHandler
                // instead of being done here.
                Message msg = new Message();
                // what = 0 selects the name-request branch in mHandler.
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }, 0, 15);
    }

    /**
     * Filled only when a load completes, from the map's values, so it is empty from a refresh
     * until completion. The same list object is returned by getParametersList and passed to
     * onEndReceivingParameters.
     */
    public final ArrayList<Parameter> parameterList = new ArrayList<Parameter>();

    /**
     * Returns the live list, not a copy, so a later refresh or completion clears and refills what
     * the caller holds.
     */
    public List<Parameter> getParametersList() {
        return parameterList;
    }

    /**
     * Only PARAM_VALUE messages are handled. If processReceivedParam throws, the exception is
     * swallowed and false is returned, because isReceived is assigned only after that call
     * returns.
     */
    public boolean processMessage(MAVLinkMessage receivedMessage) {
        boolean isReceived = false;

        try {
            switch (receivedMessage.msgid) {
                case msg_param_value.MAVLINK_MSG_ID_PARAM_VALUE:
                    isReceived = processReceivedParam((msg_param_value) receivedMessage);
                    break;
                default:
                    isReceived = false;
                    break;
            }
        } catch (Exception e) {
        }

        return isReceived;
    }

    /**
     * Builds a new array on each call. The order here is the order in which mHandler requests
     * names and in which the retry pass checks them. Every name listed has a branch in
     * processReceivedParam that adds it to list_parameter, which lets a name-mode load reach
     * completionTarget.
     */
    private String[] getParamNames() {
        String[] names = { "AREAPOINT_TOTAL", "AB_LINE_SPEED", "RNGFND_TYPE", "AUTO_TERRAIN_ALT", "RNGFND_KP_P",
                "AVOI_STOP_DIS", "SPRAY_FLOW_MU", "FS_GCS_ENABLE", "FS_GCS_TIMEOUT", "RNGFND_TERRAIN", "RNGFND_FF_KP_P",
                "AB_LINE_FD_DIST", "CIRCLE_CORNER", "AB_LINE_TYPE", "THR_MID", "BATT_VOLT_MULT", "FRAME", "COPTER_TYPE",
                "FS_THR_VALUE", "GPRS_QXACTTIME", "SPRAY_SPEED_TYPE", "AVOI_TYPE", "AVOI_AUTORUN", "AVOI_AUTODIS",
                "SPRAY_PERCENT", "AREACHK_ENABLE", "CLOUD_CTRL_ARM", "GPRS_ICCIDH", "GPRS_ICCIDL", "GPRS_ICCIDM",
                "GPRS_VERLOAD", "GPRS_VER", "TOTAL_RUN_TIME_S", "RTL_CLIMB_MIN", "MOT_SPIN_ARMED", "SWITCH_ADD_BREAK",
                "MANUAL_AVOID_EN", "RTL_OR_BREAK", "WPNAV_RTL_SPEED", "WP_YAW_BEHAVIOR", "AB_LINE_ABT_type",
                "AB_LINE_AUTO_EN", "WPNAV_LOIT_SPEED", "WPNAV_LOIT_MAXA", "WPNAV_LOIT_BRAK", "AUTO_TAKEOFF_ALT",
                "WPNAV_ACCEL", "FLOW_PULSE", "FLOWMETER_CHECK", "FLOW_SPE_MIN", "FLOW_SPE_MAX", "SPRY_P", "SPRY_I",
                "FS_LEVEL_ENABLE", "LEVEL_FIAL", "SPRAY_SPEED_EN", "SPRAY_WRAP_EN", "SPRAY_TWO_PUMP", "SPRAY_RATE_MIN",
                "SPRAY_RATE_MAX", "SPRAY_SPEED_MIN", "SPRAY_SPEED_MAX", "SPRAY_TURN_MAX", "SPRAY_SPRA_OFF",
                "SPRAY_SPRA_PER", "FS_BATT_VOLTAGE", "FS_BATT_LAND_V", "FS_BATT_ENABLE", "FS_BATT_CAP",
                "FS_BATT_LAND_CAP", "BATT_CELLNUM", "FENCE_ENABLE", "FENCE_TYPE", "FENCE_ACTION", "FENCE_RADIUS",
                "FENCE_ALT_MAX", "FS_THR_ENABLE", "FLTMODE1", "FLTMODE4", "FLTMODE6", "AHRS_ORIENTATION", "ANGLE_MAX",
                "COMPASS_YAWC", "GPS_POS1_X", "GPS_POS1_Y", "GPS_POS2_X", "GPS_POS2_Y", "INS_POS1_X", "INS_POS1_Y",
                "RATE_PIT_P", "RATE_PIT_D", "RATE_RLL_P", "RATE_RLL_D", "ATC_ACCEL_Y_MAX", "ACRO_YAW_P", "ACCEL_Z_P",
                "PILOT_VELZ_MAX", "VELZ_DOWN_MAX", "PILOT_ACCEL_Z", "WPNAV_ACCEL_Z", "RC_FEEL_RP", "VEL_XY_P",
                "GPS_YAW_OFF"};
        return names;
    }

    /**
     * Stores selected values in paramEntity, records the name, and saves the parameter by index.
     * It then reports progress, either completes the load or re-arms the watchdog, and finally
     * announces a PARAMETER event.
     */
    private boolean processReceivedParam(msg_param_value m_value) {
        final Parameter parameter = new Parameter(m_value);

        String name = parameter.name;
        // The value is turned into text once, and the branches below parse or reformat this
        // string. For example, a value of 2.5 becomes "2.5".
        String parameterValue = parameter.value + "";

        // parametersNameSet receives every received name, including names with no branch below.
        // list_parameter only gets names whose branch adds them.
        EntityState.getInstance().parametersNameSet.add(name);
        // only AREAPOINT_TOTAL reports the message as not handled
        boolean isReceived = true;

        // Names match case-sensitively. A name with no case stores nothing in paramEntity but is
        // still saved in the map below.
        switch (name) {
            case "AREAPOINT_TOTAL":
                paramEntity.set_AREAPOINT_TOTAL(parameterValue);
                // The contains check keeps each name in list_parameter once, so a repeated value
                // does not inflate name-mode progress. Every branch that records a name uses the
                // same guard.
                if(!EntityState.getInstance().list_parameter.contains("AREAPOINT_TOTAL")){
                    EntityState.getInstance().list_parameter.add("AREAPOINT_TOTAL");
                }
                // AREAPOINT_TOTAL still counts toward name-mode progress through list_parameter.
                // Only the value returned to processMessage differs.
                isReceived = false;
                break;
            case "RNGFND_TYPE"://超声波模块
                paramEntity.set_RNGFND_TYPE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RNGFND_TYPE")){
                    EntityState.getInstance().list_parameter.add("RNGFND_TYPE");
                }
                break;
            case "SPRAY_WRAP_EN":
                paramEntity.set_SPRAY_WRAP_EN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_WRAP_EN")){
                    EntityState.getInstance().list_parameter.add("SPRAY_WRAP_EN");
                }
                break;
            case "SPRAY_TWO_PUMP"://双泵的模式
                paramEntity.set_SPRAY_TWO_PUMP(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_TWO_PUMP")){
                    EntityState.getInstance().list_parameter.add("SPRAY_TWO_PUMP");
                }
                break;
            case "SPRAY_TURN_MAX":
                paramEntity.set_SPRAY_TURN_MAX(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_TURN_MAX")){
                    EntityState.getInstance().list_parameter.add("SPRAY_TURN_MAX");
                }
                break;
            case "TOTAL_RUN_TIME_S":
                paramEntity.set_TOTAL_RUN_TIME_S(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("TOTAL_RUN_TIME_S")){
                    EntityState.getInstance().list_parameter.add("TOTAL_RUN_TIME_S");
                }
                break;
            case "SPRAY_SPRA_OFF":
                paramEntity.set_SPRAY_SPRA_OFF(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_SPRA_OFF")){
                    EntityState.getInstance().list_parameter.add("SPRAY_SPRA_OFF");
                }
                break;
            case "SPRAY_SPRA_PER":
                paramEntity.set_SPRAY_SPRA_PER(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_SPRA_PER")){
                    EntityState.getInstance().list_parameter.add("SPRAY_SPRA_PER");
                }
                break;
            case "MOT_SPIN_ARMED":
                paramEntity.set_MOT_SPIN_ARMED(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MOT_SPIN_ARMED")){
                    EntityState.getInstance().list_parameter.add("MOT_SPIN_ARMED");
                }
                break;
            case "AVOI_AUTORUN":
                paramEntity.set_AVOI_AUTORUN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AVOI_AUTORUN")){
                    EntityState.getInstance().list_parameter.add("AVOI_AUTORUN");
                }
                break;
            case "AVOI_AUTODIS":
                // Scaled by 10 and truncated for the stored string. A value of 1.5 gives 15.0,
                // stored as "15", and 0.25 gives 2.5, stored as "2".
                float spinnerNumber = 10f; // 自动作业安全距离 spinner号
                spinnerNumber = spinnerNumber * Float.valueOf(parameterValue);
                paramEntity.set_AVOI_AUTODIS((int) spinnerNumber + "");
                if(!EntityState.getInstance().list_parameter.contains("AVOI_AUTODIS")){
                    EntityState.getInstance().list_parameter.add("AVOI_AUTODIS");
                }
                break;
            case "SPRAY_SPEED_EN":
                paramEntity.set_SPRAY_SPEED_EN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_SPEED_EN")){
                    EntityState.getInstance().list_parameter.add("SPRAY_SPEED_EN");
                }
                break;
            case "SPRAY_RATE_MAX":
                paramEntity.set_SPRAY_RATE_MAX(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_RATE_MAX")){
                    EntityState.getInstance().list_parameter.add("SPRAY_RATE_MAX");
                }
                break;
            case "SPRAY_RATE_MIN":
                paramEntity.set_SPRAY_RATE_MIN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_RATE_MIN")){
                    EntityState.getInstance().list_parameter.add("SPRAY_RATE_MIN");
                }
                break;
            case "SPRAY_SPEED_MAX":
                paramEntity.set_SPRAY_SPEED_MAX(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_SPEED_MAX")){
                    EntityState.getInstance().list_parameter.add("SPRAY_SPEED_MAX");
                }
                break;
            case "SPRAY_SPEED_MIN":
                paramEntity.set_SPRAY_SPEED_MIN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_SPEED_MIN")){
                    EntityState.getInstance().list_parameter.add("SPRAY_SPEED_MIN");
                }
                break;
            case "SPRAY_PERCENT":
                paramEntity.set_SPRAY_PERCENT(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_PERCENT")){
                    EntityState.getInstance().list_parameter.add("SPRAY_PERCENT");
                }
                break;
            case "FENCE_ENABLE":
                // FENCE_ENABLE is written through setRegionLimitedAble rather than a setter named
                // after the parameter.
                paramEntity.setRegionLimitedAble(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FENCE_ENABLE")){
                    EntityState.getInstance().list_parameter.add("FENCE_ENABLE");
                }
                break;
            case "FENCE_TYPE":
                paramEntity.set_FENCE_TYPE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FENCE_TYPE")){
                    EntityState.getInstance().list_parameter.add("FENCE_TYPE");
                }
                break;
            case "FENCE_ACTION":
                paramEntity.set_FENCE_ACTION(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FENCE_ACTION")){
                    EntityState.getInstance().list_parameter.add("FENCE_ACTION");
                }
                break;
            case "FENCE_ALT_MAX":
                paramEntity.set_FENCE_ALT_MAX(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FENCE_ALT_MAX")){
                    EntityState.getInstance().list_parameter.add("FENCE_ALT_MAX");
                }
                break;
            case "FENCE_RADIUS":
                paramEntity.set_FENCE_RADIUS(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FENCE_RADIUS")){
                    EntityState.getInstance().list_parameter.add("FENCE_RADIUS");
                }
                break;
            case "AB_LINE_FD_DIST":
                paramEntity.set_AB_LINE_FD_DIST(parameterValue + "");
                // Parsed again as a float for set_SPRAY_PAINTING, so "4.5" is stored both as that
                // text and as 4.5f.
                paramEntity.set_SPRAY_PAINTING(Float.valueOf(parameterValue));
                // The flight screen's speed limits (mu-amount dialog, flow slider) read the spacing and
                // the flow limits from the default settings, under the parameter's own name.
                new DroidPlannerPrefs(DroidPlannerApp.context).prefs.edit().putString(name, parameterValue).apply();
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_FD_DIST")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_FD_DIST");
                }
                break;
            case "AB_LINE_SPEED":
                // Truncated toward zero for the text copy, so "350.0" gives 350. The float copy is
                // divided by 100, so the same value gives 3.5f.
                int i = (int) Double.valueOf(parameterValue).doubleValue();
                paramEntity.set_AB_LINE_SPEED(i + "");
                paramEntity.set_SPEED_PLANNING(Float.valueOf(parameterValue)/100);
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_SPEED")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_SPEED");
                }
                break;
            case "AB_LINE_AUTO_EN":
                paramEntity.set_AB_LINE_AUTO_EN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_AUTO_EN")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_AUTO_EN");
                }
                break;
            case "AB_LINE_TYPE":
                paramEntity.set_AB_LINE_TYPE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_TYPE")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_TYPE");
                }
                break;
            case "AB_LINE_ABT_type":
                paramEntity.set_AB_LINE_ABT_type(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_ABT_type")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_ABT_type");
                }
                break;
            case "RATE_PIT_P":
                paramEntity.set_RATE_PIT_P(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RATE_PIT_P")){
                    EntityState.getInstance().list_parameter.add("RATE_PIT_P");
                }
                break;
            case "RATE_PIT_D":
                paramEntity.set_RATE_PIT_D(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RATE_PIT_D")){
                    EntityState.getInstance().list_parameter.add("RATE_PIT_D");
                }
                break;
            case "RATE_RLL_P":
                paramEntity.set_RATE_RLL_P(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RATE_RLL_P")){
                    EntityState.getInstance().list_parameter.add("RATE_RLL_P");
                }
                break;
            case "RATE_RLL_D":
                paramEntity.set_RATE_RLL_D(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RATE_RLL_D")){
                    EntityState.getInstance().list_parameter.add("RATE_RLL_D");
                }
                break;
            case "ATC_ACCEL_Y_MAX":
                paramEntity.set_ATC_ACCEL_Y_MAX(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("ATC_ACCEL_Y_MAX")){
                    EntityState.getInstance().list_parameter.add("ATC_ACCEL_Y_MAX");
                }
                break;
            case "ACRO_YAW_P":
                paramEntity.set_ACRO_YAW_P(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("ACRO_YAW_P")){
                    EntityState.getInstance().list_parameter.add("ACRO_YAW_P");
                }
                break;
            case "ACCEL_Z_P":
                paramEntity.set_ACCEL_Z_P(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("ACCEL_Z_P")){
                    EntityState.getInstance().list_parameter.add("ACCEL_Z_P");
                }
                break;
            case "WPNAV_LOIT_SPEED":
                paramEntity.set_WPNAV_LOIT_SPEED(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("WPNAV_LOIT_SPEED")){
                    EntityState.getInstance().list_parameter.add("WPNAV_LOIT_SPEED");
                }
                break;
            case "WPNAV_LOIT_MAXA":
                paramEntity.set_WPNAV_LOIT_MAXA(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("WPNAV_LOIT_MAXA")){
                    EntityState.getInstance().list_parameter.add("WPNAV_LOIT_MAXA");
                }
                break;
            case "WPNAV_LOIT_BRAK":
                paramEntity.set_WPNAV_LOIT_BRAK(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("WPNAV_LOIT_BRAK")){
                    EntityState.getInstance().list_parameter.add("WPNAV_LOIT_BRAK");
                }
                break;
            case "PILOT_VELZ_MAX":
                paramEntity.set_PILOT_VELZ_MAX(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("PILOT_VELZ_MAX")){
                    EntityState.getInstance().list_parameter.add("PILOT_VELZ_MAX");
                }
                break;
            case "VELZ_DOWN_MAX":
                paramEntity.set_VELZ_DOWN_MAX(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("VELZ_DOWN_MAX")){
                    EntityState.getInstance().list_parameter.add("VELZ_DOWN_MAX");
                }
                break;
            case "WPNAV_ACCEL":
                paramEntity.set_WPNAV_ACCEL(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("WPNAV_ACCEL")){
                    EntityState.getInstance().list_parameter.add("WPNAV_ACCEL");
                }
                break;
            case "THR_MID":
                paramEntity.set_THR_MID(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("THR_MID")){
                    EntityState.getInstance().list_parameter.add("THR_MID");
                }
                break;
            case "RC_FEEL_RP":
                paramEntity.set_RC_FEEL_RP(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RC_FEEL_RP")){
                    EntityState.getInstance().list_parameter.add("RC_FEEL_RP");
                }
                break;
            case "PILOT_ACCEL_Z":
                paramEntity.set_PILOT_ACCEL_Z(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("PILOT_ACCEL_Z")){
                    EntityState.getInstance().list_parameter.add("PILOT_ACCEL_Z");
                }
                break;
            case "BATT_VOLT_MULT":
                paramEntity.set_BATT_VOLT_MULT(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("BATT_VOLT_MULT")){
                    EntityState.getInstance().list_parameter.add("BATT_VOLT_MULT");
                }
                break;
            case "FRAME":
                paramEntity.set_FRAME(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FRAME")){
                    EntityState.getInstance().list_parameter.add("FRAME");
                }
                break;
            case "COPTER_TYPE":
                paramEntity.set_COPTER_TYPE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("COPTER_TYPE")){
                    EntityState.getInstance().list_parameter.add("COPTER_TYPE");
                }
                break;
            // Not among the requested names, so in name mode it is handled only if the vehicle
            // sends it. It is handled whenever the full list is loaded by index.
            case "RALLY_TOTAL":
                paramEntity.set_RALLY_TOTAL(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RALLY_TOTAL")){
                    EntityState.getInstance().list_parameter.add("RALLY_TOTAL");
                }
                break;
            case "FS_LEVEL_ENABLE":
                paramEntity.set_FS_LEVEL_ENABLE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_LEVEL_ENABLE")){
                    EntityState.getInstance().list_parameter.add("FS_LEVEL_ENABLE");
                }
                break;
            case "LEVEL_FIAL":
                paramEntity.set_LEVEL_FIAL(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("LEVEL_FIAL")){
                    EntityState.getInstance().list_parameter.add("LEVEL_FIAL");
                }
                break;
            case "FS_BATT_VOLTAGE":
                paramEntity.set_FS_BATT_VOLTAGE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_BATT_VOLTAGE")){
                    EntityState.getInstance().list_parameter.add("FS_BATT_VOLTAGE");
                }
                break;
            case "FS_BATT_CAP":
                paramEntity.set_FS_BATT_CAP(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_BATT_CAP")){
                    EntityState.getInstance().list_parameter.add("FS_BATT_CAP");
                }
                break;
            case "FS_BATT_LAND_CAP":
                paramEntity.set_FS_BATT_LAND_CAP(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_BATT_LAND_CAP")){
                    EntityState.getInstance().list_parameter.add("FS_BATT_LAND_CAP");
                }
                break;
            case "AUTO_TAKEOFF_ALT":
                paramEntity.set_AUTO_TAKEOFF_ALT(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AUTO_TAKEOFF_ALT")){
                    EntityState.getInstance().list_parameter.add("AUTO_TAKEOFF_ALT");
                }
                break;
            case "RTL_CLIMB_MIN":
                paramEntity.set_RTL_CLIMB_MIN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RTL_CLIMB_MIN")){
                    EntityState.getInstance().list_parameter.add("RTL_CLIMB_MIN");
                }
                break;
            case "MOTO_IDLE":
                paramEntity.set_MOTO_IDLE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MOTO_IDLE")){
                    EntityState.getInstance().list_parameter.add("MOTO_IDLE");
                }
                break;
            case "FS_GCS_ENABLE":
                paramEntity.set_FS_GCS_ENABLE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_GCS_ENABLE")){
                    EntityState.getInstance().list_parameter.add("FS_GCS_ENABLE");
                }
                break;
            case "FS_GCS_TIMEOUT":
                paramEntity.set_FS_GCS_TIMEOUT(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_GCS_TIMEOUT")){
                    EntityState.getInstance().list_parameter.add("FS_GCS_TIMEOUT");
                }
                break;
            case "FS_THR_ENABLE":
                paramEntity.set_FS_THR_ENABLE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_THR_ENABLE")){
                    EntityState.getInstance().list_parameter.add("FS_THR_ENABLE");
                }
                break;
            case "FS_THR_VALUE":
                paramEntity.set_FS_THR_VALUE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_THR_VALUE")){
                    EntityState.getInstance().list_parameter.add("FS_THR_VALUE");
                }
                break;
            case "FS_BATT_ENABLE":
                paramEntity.set_FS_BATT_ENABLE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_BATT_ENABLE")){
                    EntityState.getInstance().list_parameter.add("FS_BATT_ENABLE");
                }
                break;
            case "FS_BATT_LAND_V":
                paramEntity.set_FS_BATT_LAND_V(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FS_BATT_LAND_V")){
                    EntityState.getInstance().list_parameter.add("FS_BATT_LAND_V");
                }
                break;
            case "FLTMODE1":
                paramEntity.set_FLTMODE1(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FLTMODE1")){
                    EntityState.getInstance().list_parameter.add("FLTMODE1");
                }
                break;
            case "FLTMODE2":
                // FLTMODE2, 3 and 5 are only stored in paramEntity and are not requested by name.
                // They still set MOTDE_TYPE in the second switch.
                paramEntity.set_FLTMODE2(parameterValue);
                break;
            case "FLTMODE3":
                paramEntity.set_FLTMODE3(parameterValue);
                break;
            case "FLTMODE4":
                paramEntity.set_FLTMODE4(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FLTMODE4")){
                    EntityState.getInstance().list_parameter.add("FLTMODE4");
                }

                break;
            case "FLTMODE5":
                paramEntity.set_FLTMODE5(parameterValue);
                break;
            case "FLTMODE6":
                paramEntity.set_FLTMODE6(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("FLTMODE6")){
                    EntityState.getInstance().list_parameter.add("FLTMODE6");
                }
                break;
            // MODE1 to MODE6 are not among the requested names, but each one adds to
            // list_parameter when it arrives.
            case "MODE1":
                paramEntity.set_MODE1(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MODE1")){
                    EntityState.getInstance().list_parameter.add("MODE1");
                }
                break;
            case "MODE2":
                paramEntity.set_MODE2(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MODE2")){
                    EntityState.getInstance().list_parameter.add("MODE2");
                }
                break;
            case "MODE3":
                paramEntity.set_MODE3(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MODE3")){
                    EntityState.getInstance().list_parameter.add("MODE3");
                }
                break;
            case "MODE4":
                paramEntity.set_MODE4(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MODE4")){
                    EntityState.getInstance().list_parameter.add("MODE4");
                }
                break;
            case "MODE5":
                paramEntity.set_MODE5(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MODE5")){
                    EntityState.getInstance().list_parameter.add("MODE5");
                }
                break;
            case "MODE6":
                paramEntity.set_MODE6(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MODE6")){
                    EntityState.getInstance().list_parameter.add("MODE6");
                }
                break;

            case "FLOW_PULSE":
                // Uses parameter.value cast to int instead of the text, so 12.9 is stored as "12".
                paramEntity.set_FLOW_PULSE((int) parameter.value+"");
                if(!EntityState.getInstance().list_parameter.contains("FLOW_PULSE")){
                    EntityState.getInstance().list_parameter.add("FLOW_PULSE");
                }
                break;

            case "AHRS_ORIENTATION":
                paramEntity.set_AHRS_ORIENTATION(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AHRS_ORIENTATION")){
                    EntityState.getInstance().list_parameter.add("AHRS_ORIENTATION");
                }
                break;

            case "ANGLE_MAX":
                paramEntity.set_ANGLE_MAX(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("ANGLE_MAX")){
                    EntityState.getInstance().list_parameter.add("ANGLE_MAX");
                }
                break;
            case "AB_LINE_AWA":
                paramEntity.set_AB_LINE_AWA(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_AWA")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_AWA");
                }
                Log.e("devA","收到數據--面積："+parameterValue);
                break;
            case "AB_LINE_AWS":
                Log.e("devA","收到數據--距離："+parameterValue);
                paramEntity.set_AB_LINE_AWS(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_AWS")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_AWS");
                }
                break;
            case "RTL_OR_BREAK":
                paramEntity.set_RTL_OR_BREAK(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RTL_OR_BREAK")){
                    EntityState.getInstance().list_parameter.add("RTL_OR_BREAK");
                }
                break;
            case "COMPASS_YAWC":
                paramEntity.set_COMPASS_YAWC(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("COMPASS_YAWC")){
                    EntityState.getInstance().list_parameter.add("COMPASS_YAWC");
                }
                break;
            case "EKF_USEGPSALT":
                paramEntity.set_EKF_USEGPSALT(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("EKF_USEGPSALT")){
                    EntityState.getInstance().list_parameter.add("EKF_USEGPSALT");
                }
                break;
            case "MODECHOOSE":
                paramEntity.set_MODECHOOSE(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("MODECHOOSE")){
                    EntityState.getInstance().list_parameter.add("MODECHOOSE");
                }
                break;

            case "GPRS_QXACTTIME":
                paramEntity.setGPRS_QXACTTIME(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPRS_QXACTTIME")){
                    EntityState.getInstance().list_parameter.add("GPRS_QXACTTIME");
                }
                Log.d("devB","查询千寻状态:"+parameterValue);
                break;
            case "SPRAY_FLOW_MU":
                paramEntity.set_SPRAY_FLOW_MU(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_FLOW_MU")){
                    EntityState.getInstance().list_parameter.add("SPRAY_FLOW_MU");
                }
                break;
            case "FLOWMETER_CHECK":
                paramEntity.set_FLOWMETER_CHECK(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("FLOWMETER_CHECK")){
                    EntityState.getInstance().list_parameter.add("FLOWMETER_CHECK");
                }
                break;
            case "SPRAY_SPEED_TYPE":
                paramEntity.set_SPRAY_SPEED_TYPE(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("SPRAY_SPEED_TYPE")){
                    EntityState.getInstance().list_parameter.add("SPRAY_SPEED_TYPE");
                }
                break;

            case "FLOW_SPE_MIN":
                paramEntity.set_FLOW_SPE_MIN(parameterValue+"");
                // Like AB_LINE_FD_DIST, this is also written to the default preferences under its
                // own name. FLOW_SPE_MAX below does the same.
                new DroidPlannerPrefs(DroidPlannerApp.context).prefs.edit().putString(name, parameterValue).apply();
                if(!EntityState.getInstance().list_parameter.contains("FLOW_SPE_MIN")){
                    EntityState.getInstance().list_parameter.add("FLOW_SPE_MIN");
                }
                break;
            case "FLOW_SPE_MAX":
                paramEntity.set_FLOW_SPE_MAX(parameterValue+"");
                new DroidPlannerPrefs(DroidPlannerApp.context).prefs.edit().putString(name, parameterValue).apply();
                if(!EntityState.getInstance().list_parameter.contains("FLOW_SPE_MAX")){
                    EntityState.getInstance().list_parameter.add("FLOW_SPE_MAX");
                }
                break;
            case "WPNAV_RTL_SPEED":
                paramEntity.set_WPNAV_RTL_SPEED(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("WPNAV_RTL_SPEED")){
                    EntityState.getInstance().list_parameter.add("WPNAV_RTL_SPEED");
                }
                break;
            case "CIRCLE_CORNER":
                paramEntity.set_CIRCLE_CORNER(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("CIRCLE_CORNER")){
                    EntityState.getInstance().list_parameter.add("CIRCLE_CORNER");
                }
                break;
            case "AVOI_STOP_DIS":
                // Reuses the spinnerNumber local declared in the AVOI_AUTODIS case, which stays in
                // scope across the switch. The same ×10 truncation applies, so 3.0 becomes "30".
                spinnerNumber = 10f; // 自动作业安全距离 spinner号
                spinnerNumber = spinnerNumber * Float.valueOf(parameterValue);
                paramEntity.set_AVOI_STOP_DIS((int) spinnerNumber + "");
                if(!EntityState.getInstance().list_parameter.contains("AVOI_STOP_DIS")){
                    EntityState.getInstance().list_parameter.add("AVOI_STOP_DIS");
                }
                break;
            case "BATT_CELLNUM":
                paramEntity.set_BATT_CELLNUM(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("BATT_CELLNUM")){
                    EntityState.getInstance().list_parameter.add("BATT_CELLNUM");
                }
                break;
            case "SWITCH_ADD_BREAK":
                paramEntity.set_SWITCH_ADD_BREAK(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("SWITCH_ADD_BREAK")){
                    EntityState.getInstance().list_parameter.add("SWITCH_ADD_BREAK");
                }
                break;
            case "MANUAL_AVOID_EN":
                paramEntity.set_MANUAL_AVOID_EN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("MANUAL_AVOID_EN")){
                    EntityState.getInstance().list_parameter.add("MANUAL_AVOID_EN");
                }
                break;
            case "WP_YAW_BEHAVIOR":
                paramEntity.set_WP_YAW_BEHAVIOR(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("WP_YAW_BEHAVIOR")){
                    EntityState.getInstance().list_parameter.add("WP_YAW_BEHAVIOR");
                }
                break;
            case "AVOI_TYPE":
                paramEntity.set_AVOI_TYPE(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("AVOI_TYPE")){
                    EntityState.getInstance().list_parameter.add("AVOI_TYPE");
                }
                break;
            case "AREACHK_ENABLE":
                paramEntity.setAREACHK_ENABLE(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("AREACHK_ENABLE")){
                    EntityState.getInstance().list_parameter.add("AREACHK_ENABLE");
                }
                break;
            case "CLOUD_CTRL_ARM":
                // CLOUD_CTRL_ARM is written through setAllowArm.
                paramEntity.setAllowArm(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("CLOUD_CTRL_ARM")){
                    EntityState.getInstance().list_parameter.add("CLOUD_CTRL_ARM");
                }
                break;
            case "GPS_POS1_X":
                paramEntity.set_GPS_X(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPS_POS1_X")){
                    EntityState.getInstance().list_parameter.add("GPS_POS1_X");
                }
                break;
            case "GPS_POS1_Y":
                paramEntity.set_GPS_Y(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPS_POS1_Y")){
                    EntityState.getInstance().list_parameter.add("GPS_POS1_Y");
                }
                break;
            case "GPS_POS2_X":
                // The GPS_POS2 pair goes to the RTK setters, while the GPS_POS1 pair above goes to
                // the GPS setters.
                paramEntity.set_RTK_X(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPS_POS2_X")){
                    EntityState.getInstance().list_parameter.add("GPS_POS2_X");
                }
                break;
            case "GPS_POS2_Y":
                paramEntity.set_RTK_Y(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPS_POS2_Y")){
                    EntityState.getInstance().list_parameter.add("GPS_POS2_Y");
                }
                break;
            case "INS_POS1_X":
                paramEntity.set_INS_X(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("INS_POS1_X")){
                    EntityState.getInstance().list_parameter.add("INS_POS1_X");
                }
                break;
            // The name "INS_POS1_Y" matches the entry in getParamNames() exactly. Both must
            // change together, or the name request and this case will stop matching.
            case "INS_POS1_Y":
                paramEntity.set_INS_Y(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("INS_POS1_Y")){
                    EntityState.getInstance().list_parameter.add("INS_POS1_Y");
                }
                break;
            case "AUTO_TERRAIN_ALT":
                // Truncated to a whole number, so "2.7" is stored as "2".
                paramEntity.set_AUTO_TERRAIN_ALT((int) Double.valueOf(parameterValue).doubleValue()+"");
                if(!EntityState.getInstance().list_parameter.contains("AUTO_TERRAIN_ALT")){
                    EntityState.getInstance().list_parameter.add("AUTO_TERRAIN_ALT");
                }
                break;
            case "RNGFND_KP_P":
                paramEntity.set_RNGFND_KP_P(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RNGFND_KP_P")){
                    EntityState.getInstance().list_parameter.add("RNGFND_KP_P");
                }
                break;
            case "RNGFND_FF_KP_P":
                paramEntity.set_RNGFND_FF_KP_P(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RNGFND_FF_KP_P")){
                    EntityState.getInstance().list_parameter.add("RNGFND_FF_KP_P");
                }
                break;
            case "RNGFND_TERRAIN":
                paramEntity.set_RNGFND_TERRAIN(parameterValue);
                if(!EntityState.getInstance().list_parameter.contains("RNGFND_TERRAIN")){
                    EntityState.getInstance().list_parameter.add("RNGFND_TERRAIN");
                }
                break;
            case "SPRY_P":
                paramEntity.set_SPRY_P(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("SPRY_P")){
                    EntityState.getInstance().list_parameter.add("SPRY_P");
                }
                break;
            case "SPRY_I":
                paramEntity.set_SPRY_I(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("SPRY_I")){
                    EntityState.getInstance().list_parameter.add("SPRY_I");
                }
                break;
            case "GPRS_ICCIDH":
                // Keeps only the whole part, so "123456.0" becomes "123456". A six-character
                // result then gets "B" appended, giving "123456B". Other lengths are stored
                // unchanged.
                if(parameterValue.contains(".")){
                    parameterValue =  parameterValue.split("\\.")[0];
                }
                if(parameterValue.length() == 6){
                    parameterValue = parameterValue + "B";
                }
                paramEntity.setGPRS_ICCIDH(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPRS_ICCIDH")){
                    EntityState.getInstance().list_parameter.add("GPRS_ICCIDH");
                }
                break;
            case "GPRS_ICCIDL":
                // formatDecimals with z = 1 strips the fraction and left-pads strings of 3 to 5
                // characters to six. For example, "1234.0" becomes "001234".
                paramEntity.setGPRS_ICCIDL(formatDecimals("" + parameterValue,1)+"");
                if(!EntityState.getInstance().list_parameter.contains("GPRS_ICCIDL")){
                    EntityState.getInstance().list_parameter.add("GPRS_ICCIDL");
                }
                break;
            case "GPRS_ICCIDM":
                // With z = 0, strings of 4 to 6 characters are padded to seven. For example,
                // "12345.0" becomes "0012345".
                paramEntity.setGPRS_ICCIDM(formatDecimals("" + parameterValue,0)+"");
                if(!EntityState.getInstance().list_parameter.contains("GPRS_ICCIDM")){
                    EntityState.getInstance().list_parameter.add("GPRS_ICCIDM");
                }
                break;
            case "GPRS_VERLOAD":
                paramEntity.setGPRS_VERLOAD(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPRS_VERLOAD")){
                    EntityState.getInstance().list_parameter.add("GPRS_VERLOAD");
                }
                break;
            case "GPRS_VER":
                paramEntity.setGPRS_VER(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPRS_VER")){
                    EntityState.getInstance().list_parameter.add("GPRS_VER");
                }
                break;
            case "VEL_XY_P":
                paramEntity.set_VEL_XY_P(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("VEL_XY_P")){
                    EntityState.getInstance().list_parameter.add("VEL_XY_P");
                }
                break;
            case "WPNAV_ACCEL_Z":
                paramEntity.set_WPNAV_ACCEL_Z(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("WPNAV_ACCEL_Z")){
                    EntityState.getInstance().list_parameter.add("WPNAV_ACCEL_Z");
                }
                break;
            case "AREACHK_NFZFVER":
                paramEntity.setAP_AreaCheck_NFZFVER(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("AREACHK_NFZFVER")){
                    EntityState.getInstance().list_parameter.add("AREACHK_NFZFVER");
                }
                break;
            case "AREACHK_NFZTVER":
                paramEntity.setAP_AreaCheck_NFZTVER(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("AREACHK_NFZTVER")){
                    EntityState.getInstance().list_parameter.add("AREACHK_NFZTVER");
                }
                break;
            case "AREACHK_LFZVER":
                paramEntity.setAP_AreaCheck_LFZVER(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("AREACHK_LFZVER")){
                    EntityState.getInstance().list_parameter.add("AREACHK_LFZVER");
                }
                break;

            case "CLOUD_CTRL_TYPE":
                // Stored only. CLOUD_CTRL_TYPE is neither requested by name nor recorded in
                // list_parameter.
                paramEntity.setCLOUD_CTRL_TYPE(parameterValue+"");
                break;
            case "AB_LINE_ABT_A":
                paramEntity.set_AB_LINE_ABT_A(parameterValue+"");
                // The event is posted after the value is stored, so a subscriber that reads
                // paramEntity on it gets the new A value. AB_LINE_ABT_B below follows the same
                // order.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ABT_A));
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_ABT_A")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_ABT_A");
                }
                break;
            case "AB_LINE_ABT_B":
                paramEntity.set_AB_LINE_ABT_B(parameterValue+"");
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ABT_B));
                if(!EntityState.getInstance().list_parameter.contains("AB_LINE_ABT_B")){
                    EntityState.getInstance().list_parameter.add("AB_LINE_ABT_B");
                }
                break;
            case "GPS_YAW_OFF":
                paramEntity.set_GPS_YAW_OFF(parameterValue+"");
                if(!EntityState.getInstance().list_parameter.contains("GPS_YAW_OFF")){
                    EntityState.getInstance().list_parameter.add("GPS_YAW_OFF");
                }
                break;
        }

        // A second switch on the name sets MOTDE_TYPE for all six flight-mode names, including
        // FLTMODE2, 3 and 5, which the first switch does not record in list_parameter.
        switch (name) {
            case "FLTMODE1":
            case "FLTMODE2":
            case "FLTMODE3":
            case "FLTMODE4":
            case "FLTMODE5":
            case "FLTMODE6":
                EntityState.getInstance().MOTDE_TYPE = true;
                break;
        }
        // Every value is stored here whichever mode is active. In name mode the map's size is not
        // used for completion.
        parameters.put((int) m_value.param_index, parameter);

        if (EntityState.getInstance().IsLoadParams) {
            // Taken from each message, so if param_count differs between messages the latest one
            // is used for retries.
            expectedParams = m_value.param_count;
        } else {
            expectedParams = getParamNames().length;
        }

        // Index-mode progress is distinct indices over param_count, for example 120 of 600.
        // Name-mode progress is distinct recorded names over the name-list length.
        if (parameterListener != null) {
            if (EntityState.getInstance().IsLoadParams) {  // 序列获取参数
                parameterListener.onParameterReceived(parameter, parameters.size(), m_value.param_count);
            } else {
                parameterListener.onParameterReceived(parameter, EntityState.getInstance().list_parameter.size(), getParamNames().length);
            }

        }

        if (EntityState.getInstance().IsLoadParams) { // 序列获取参数

            // Completes once the distinct indices reach the count carried by this message, for
            // example 600 entries against a param_count of 600.
            if (parameters.size() >= m_value.param_count) {
                parameterList.clear();
                for (int param_index : parameters.keySet()) {
                    parameterList.add(parameters.get(param_index));
                }
                // Removing the pending callback here is what stops retries for a completed load.
                killWatchdog();
                myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.PARAMETERS_DOWNLOADED);
                // Clearing IsLoadParams puts this object into name mode. Later values take the
                // list_parameter branch below, and resetWatchdog uses TIMEOUT_1.
                EntityState.getInstance().IsLoadParams = false;
                if (parameterListener != null) {
                    parameterListener.onEndReceivingParameters(parameterList);
                }
            } else {
                // Each value pushes the deadline back, so the watchdog fires only after a full
                // TIMEOUT with no values.
                resetWatchdog();
            }
        } else {
            // In name mode progress is counted by distinct names in list_parameter, not by entries
            // in parameters. Names outside getParamNames() that have a list_parameter branch (MODE1,
            // RALLY_TOTAL, AB_LINE_AWA and others) still add to the count. FLTMODE2/3/5 and
            // CLOUD_CTRL_TYPE never do.
            if(EntityState.getInstance().list_parameter.size() >= completionTarget){
                // Nothing in this class resets isComplete or raises completionTarget again before
                // a refresh. Every later value therefore passes the same check and repeats the
                // download event and the end callback.
                EntityState.getInstance().isComplete=true;

                parameterList.clear();
                for (int param_index : parameters.keySet()) {
                    parameterList.add(parameters.get(param_index));
                }
                killWatchdog();
                myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.PARAMETERS_DOWNLOADED);
                if (parameterListener != null) {
                    parameterListener.onEndReceivingParameters(parameterList);
                }
            }else{
                // The same deadline push as in index mode, using the TIMEOUT_1 delay.
                resetWatchdog();
            }
        }
        // Sent for every value, after any completion event.
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.PARAMETER);
        return isReceived;
    }

    // 重新获取丢失的参数
    private void reRequestMissingParams(int expectedParams) {
        // Assumes indices run from 0 to expectedParams − 1. With a param_count of 600 and only
        // indices 5 and 9 missing, exactly two reads go out.
        for (int expectedParamIndex = 0; expectedParamIndex < expectedParams; expectedParamIndex++) {
            if (!parameters.containsKey(expectedParamIndex)) {
                MavLinkParameters.readParameter(myDrone, expectedParamIndex);
            }
        }
    }

    // 根据字符串 重新获取丢失的参数
    private void reRequestMissingParamsName(int expectedParams) {

        // 两次去验证
        for (int expectedParamIndex = 0; expectedParamIndex < expectedParams; expectedParamIndex++) {
            // Only names from getParamNames() that are not yet in list_parameter are asked for again.
            // Names already recorded, even from an earlier connection, are skipped.
            if (!EntityState.getInstance().list_parameter.contains(getParamNames()[expectedParamIndex])) {
				/*重新请求丢失的参数*/
                ReadParameter(getParamNames()[expectedParamIndex]);
                try {
                    // The 20 ms pause spaces out the repeat requests and blocks the thread that
                    // runs watchdogCallback meanwhile. For example, 15 missing names hold it for
                    // about 300 ms.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every pass is counted, whether or not any name was missing. After the first pass
        // onParameterStreamStopped re-arms the watchdog; the second pass gives up.
        loadingTimes++;
        if (loadingTimes == 2) { // 只验证两次 第三次就不补验了
            // Setting completionTarget to 0 makes the completion check (list_parameter.size() >= completionTarget) pass on
            // the next received value. Loading then ends with whatever names have arrived, and
            // missing ones are no longer waited for.
            completionTarget = 0;
            killWatchdog();
            isFirst = true;
            // Both events are posted even if names are still missing, so subscribers learn the
            // load has ended either way.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLOSE_PROGRESS_DIALOG));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CONNECT_FLIGHT));

            Log.e("devA", "結束参数请求:" );
        }
    }

    public void sendParameter(Parameter parameter) {
        // Writes a value to the vehicle. A PARAM_VALUE sent in reply is handled like any other
        // received value and updates paramEntity and the map.
        MavLinkParameters.sendParameter(myDrone, parameter);
    }

    /*
     * 按照参数名读取数据
     */
    public void ReadParameter(String name) {
        // The name-based read used both by the timer-driven handler and by the name-mode retry
        // pass.
        MavLinkParameters.readParameter(myDrone, name);
    }

    /**
     * Returns "" for null input. The fraction is dropped first, and z then selects the padding: z
     * = 0 pads to seven characters and z = 1 to six, but only for the lengths listed. Other
     * lengths and other z values return the whole part unchanged, so z = 1 with "12.0" gives "12".
     */
    public String formatDecimals(String str, int z) {
        String reStr = "";
        if(str != null) {
            if(str.contains(".")){
                str = str.split("\\.")[0];
            }
            if (z == 0) {
                if (str.length() == 6) {
                    reStr = "0" + str;
                } else if (str.length() == 5) {
                    reStr = "00" + str;
                } else if (str.length() == 4) {
                    reStr = "000" + str;
                } else {
                    reStr = str;
                }
            } else if (z == 1) {
                if (str.length() == 5) {
                    reStr = "0" + str;
                } else if (str.length() == 4) {
                    reStr = "00" + str;
                } else if (str.length() == 3) {
                    reStr = "000" + str;
                } else {
                    reStr = str;
                }
            } else {
                reStr = str;
            }
        }
        return reStr;
    }

    /**
     * A linear, case-insensitive scan of the map that returns the first match in HashMap iteration
     * order. It returns null when nothing matches or when the scan throws.
     */
    public Parameter getParameter(String name) {
        try {
            Iterator<Integer> iterator = parameters.keySet().iterator();
            while (iterator.hasNext()) {
                int param_index = iterator.next();
                if (parameters.get(param_index).name.equalsIgnoreCase(name)) {
                    return parameters.get(param_index);
                }
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Looks up the key equal to size − 1, for example index 4 when five entries exist. If index 4
     * was never received, this returns null.
     */
    public Parameter getLastParameter() {
        if (parameters.size() > 0)
            return parameters.get(parameters.size() - 1);
        return null;
    }

    /**
     * Runs on the watchdog handler when no value has arrived within the current timeout.
     */
    private void onParameterStreamStopped() {
        if (EntityState.getInstance().IsLoadParams) {
            // Index mode retries by number, for every index below the last reported param_count.
            reRequestMissingParams(expectedParams);
        } else {
            // In name mode expectedParams holds the value set by the last received message,
            // getParamNames().length. If nothing has been received since construction it is 0, so the
            // retry loop requests nothing, but loadingTimes still counts the pass.
            reRequestMissingParamsName(expectedParams);
        }
        // After the second name-mode pass isFirst is true and the watchdog stays off. In index
        // mode nothing sets isFirst, so retries repeat every TIMEOUT until the load completes or a
        // disconnect removes the callback.
        if (!isFirst) {
            resetWatchdog();
        }
    }

    private void resetWatchdog() {
        // Removing before posting leaves at most one pending callback from this object, so each
        // call restarts the countdown instead of adding a second one.
        watchdog.removeCallbacks(watchdogCallback);
        // The mode is read when the watchdog is armed, so a load that switches to name mode gets
        // the longer delay from its next re-arm.
        if (EntityState.getInstance().IsLoadParams) {
            watchdog.postDelayed(watchdogCallback, TIMEOUT);
        } else {
            watchdog.postDelayed(watchdogCallback, TIMEOUT_1);
        }
    }

    private void killWatchdog() {
        // Cancels any pending retry. It is called on completion, after the second name-mode pass,
        // and on disconnect or heartbeat loss.
        watchdog.removeCallbacks(watchdogCallback);
    }

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType type, Drone drone) {
        switch (type) {
            // If both events arrive, refreshParameters runs twice. In name mode isFirstLoad keeps
            // the second call from starting another timed pass.
            case HEARTBEAT_FIRST:
            case CONNECTED:
                Log.d("devA", "是否已经起飞了:" + drone.getState().isFlying());
                refreshParameters();
                break;
            case DISCONNECTED:
            case HEARTBEAT_TIMEOUT:
                // Only the watchdog stops here. A running name timer keeps requesting until it
                // passes the end of the list.
                killWatchdog();
                break;
            default:
                break;
        }
    }

    public void setParameterListener(DroneInterfaces.OnParameterManagerListener parameterListener) {
        // Later callbacks go to the new listener, and passing null silences them, since every use
        // is null-checked.
        this.parameterListener = parameterListener;
    }
}
