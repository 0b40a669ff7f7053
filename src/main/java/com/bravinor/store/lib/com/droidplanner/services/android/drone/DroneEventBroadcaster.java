/*
 * Maps each drone event to a local broadcast whose action is the EVENT prefix plus a name, so
 * screens register receivers by action string rather than listening to the drone itself. Most
 * cases send a bare intent. Warnings and IMU calibration attach the drone's current text as an
 * extra, and parameter download reports progress with an index and a count. Connection events
 * update EntityState.isConnectAlive before broadcasting, so a receiver reading that flag sees the
 * new value.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.drone;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.lib.com.api.DroidPlannerApp;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter;

import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.List;

/**
 * Turns drone events into the local broadcasts "com.o3dr.services.android.lib.attribute.event.*"
 * that the screens and the NotificationHandler listen to.
 */
public class DroneEventBroadcaster implements DroneInterfaces.OnDroneListener,
        DroneInterfaces.OnParameterManagerListener {

    /**
     * Prefix of every action; receivers must match the full string, for example EVENT + "GPS_FIX".
     */
    public static final String EVENT = "com.o3dr.services.android.lib.attribute.event.";
    /**
     * Extra keys share the event prefix followed by "extra.".
     */
    public static final String EXTRA = EVENT + "extra.";

    public static final String EXTRA_AUTOPILOT_FAILSAFE_MESSAGE = EXTRA + "AUTOPILOT_FAILSAFE_MESSAGE";
    public static final String EXTRA_CALIBRATION_IMU_MESSAGE = EXTRA + "CALIBRATION_IMU_MESSAGE";
    /**
     * Its key ends in "EXTRA_REMOTE_CONTROL_SIGNAL_MISS", so the word EXTRA appears twice in the
     * full key, unlike the other keys.
     */
    public static final String EXTRA_REMOTE_CONTROL_SIGNAL_MISS = EXTRA + "EXTRA_REMOTE_CONTROL_SIGNAL_MISS";
    public static final String EXTRA_PARAMETERS_COUNT = EXTRA + "PARAMETERS_COUNT";
    public static final String EXTRA_PARAMETER_INDEX = EXTRA + "PARAMETER_INDEX";

    private final LocalBroadcastManager broadcastManager;

    public DroneEventBroadcaster(Context context) {
        // LocalBroadcastManager delivers only to receivers registered in this process.
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * The name is appended to EVENT verbatim, and receivers match it exactly, including case (for
     * example "autonomous_work_type").
     */
    private void send(String action) {
        broadcastManager.sendBroadcast(new Intent(EVENT + action));
    }

    private void send(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
        switch (event) {
            // The first heartbeat marks the link alive and sends STATE_CONNECTED, so screens show
            // connected only once the vehicle answers. The plain CONNECTED case sends the same
            // action without touching the flag.
            case HEARTBEAT_FIRST:
                EntityState.getInstance().isConnectAlive = true;
                send("HEARTBEAT_FIRST");
                send("STATE_CONNECTED");
                break;
            case CONNECTED:
                send("STATE_CONNECTED");
                break;
            // Restore and timeout only toggle isConnectAlive and send their own action;
            // STATE_CONNECTED is not sent again on recovery.
            case HEARTBEAT_RESTORED:
                EntityState.getInstance().isConnectAlive = true;
                send("HEARTBEAT_RESTORED");
                break;
            case HEARTBEAT_TIMEOUT:
                EntityState.getInstance().isConnectAlive = false;
                send("HEARTBEAT_TIMEOUT");
                break;
            // Raised by MAVLinkClient.onDisconnect on the link thread; it clears the flag as well
            // as broadcasting.
            case DISCONNECTED:
                EntityState.getInstance().isConnectAlive = false;
                send("STATE_DISCONNECTED");
                break;
            case ARMING:
                send("STATE_ARMING");
                break;
            case MODE:
                send("STATE_VEHICLE_MODE");
                break;
            case TYPE:
                send("TYPE_UPDATED");
                break;
            case AUTOPILOT_WARNING:
                // The warning text is read from the drone state at the moment of broadcast, so it
                // is the latest warning.
                send(new Intent(EVENT + "AUTOPILOT_FAILSAFE")
                        .putExtra(EXTRA_AUTOPILOT_FAILSAFE_MESSAGE, drone.getState().getWarning()));
                break;
            case ATTITUDE:
                send("ATTITUDE_UPDATED");
                break;
            case SPEED:
                send("SPEED_UPDATED");
                break;
            case BATTERY:
                send("BATTERY_UPDATED");
                break;
            case GPS:
                send("GPS_POSITION");
                break;
            case GPS_FIX:
                send("GPS_FIX");
                break;
            case GPS_COUNT:
                send("GPS_COUNT");
                break;
            case WARNING_NO_GPS:
                send("WARNING_NO_GPS");
                break;
            case MISSION_RECEIVED:
                send("MISSION_RECEIVED");
                break;
            case MISSION_WK_RECEIVED:
                send("MISSION_WK_RECEIVED");
                break;
            case MISSION_ITEM_UPDATED:
                send("MISSION_ITEM_UPDATED");
                break;
            // The end of the download goes out under a different name, PARAMETERS_REFRESH_ENDED.
            case PARAMETERS_DOWNLOADED:
                send("PARAMETERS_REFRESH_ENDED");
                break;
            case PROMPT_STATES:
                send("PROMPT_STATES");
                break;
            case PUMP_STATES:
                send("PUMP_STATES");
                break;
            case BATTERYZF:
                send("BATTERYZF_UPDATED");
                break;
            case AUTONOMOUS_WORK:
                send("autonomous_work_type");
                break;
            case UPDATE_AVOIDANCE:
                send("UPDATE_AVOIDANCE");
                break;
            // The enum constant is spelled BREALK_PROJECT_POINT as declared; receivers listen for
            // "select_break_and_project_point".
            case BREALK_PROJECT_POINT:
                send("select_break_and_project_point");
                break;
            case HEIGHT_CHANGE:
                send("HEIGHT_CHANGE");
                break;
            case MAGNETOMETER:
                send("MAGNETOMETER");
                break;
            case SIGNAL_WEAK:
                send("SIGNAL_WEAK");
                break;
            case REMOTE_CONTROL_SIGNAL_MISS:
                // The extra is always true, so the action alone carries the news.
                send(new Intent(EVENT + "REMOTE_CONTROL_SIGNAL_MISS").putExtra(EXTRA_REMOTE_CONTROL_SIGNAL_MISS, true));
                break;
            case SERIAL_NUMBER:
                // A reply without the markers is stored as "N/A": the app asks for it again.
                send("N/A".equals(ParamEntity.getInstance(DroidPlannerApp.context).getSerialNumber())
                        ? "GET_SERI_NUM" : "SERIAL_NUMBER");
                break;
            case SEND_CLOUD_START:
                send("SEND_CLOUD_START");
                break;
            case SEND_CLOUD_FINISH:
                send("SEND_CLOUD_FINISH");
                break;
            case CALIBRATION_IMU:
                // The three IMU calibration cases use the same extra key with the calibration
                // setup's current message and differ only in the action.
                send(new Intent(EVENT + "CALIBRATION_IMU")
                        .putExtra(EXTRA_CALIBRATION_IMU_MESSAGE, drone.getCalibrationSetup().getMessage()));
                break;
            case CALIBRATION_IMU_TIMEOUT:
                send(new Intent(EVENT + "CALIBRATION_IMU_TIMEOUT")
                        .putExtra(EXTRA_CALIBRATION_IMU_MESSAGE, drone.getCalibrationSetup().getMessage()));
                break;
            case CALIBRATION_IMU_ERROR:
                send(new Intent(EVENT + "CALIBRATION_IMU_ERROR")
                        .putExtra(EXTRA_CALIBRATION_IMU_MESSAGE, drone.getCalibrationSetup().getMessage()));
                break;
            case CLEAR_WORK_INFORMATION:
                send("CLEAR_WORK_INFORMATION");
                break;
            case FOLLOW_START:
                send("FOLLOW_START");
                break;
            case LEFT_HAND_RIGHT_HAND:
                send("LEFT_HAND_RIGHT_HAND");
                break;
            case OPEN_OR_CLOSE_LIGHT:
                send("OPEN_OR_CLOSE_LIGHT");
                break;
            case CONNECT_GPRS_START:
                send("CONNECT_GPRS_START");
                break;
            case CONNECT_GPRS_FINISH:
                send("CONNECT_GPRS_FINISH");
                break;
            // Events not listed here are dropped without a broadcast.
            default:
                break;
        }
    }

    /**
     * Start and end of the parameter download send nothing from here; the end broadcast comes from
     * the PARAMETERS_DOWNLOADED drone event instead.
     */
    @Override
    public void onBeginReceivingParameters() {
    }

    @Override
    public void onParameterReceived(Parameter parameter, int index, int count) {
        // Sent once per parameter so a progress display can use index over count, for example
        // index 49 of count 200.
        send(new Intent(EVENT + "PARAMETERS_RECEIVED")
                .putExtra(EXTRA_PARAMETER_INDEX, index)
                .putExtra(EXTRA_PARAMETERS_COUNT, count));
    }

    @Override
    public void onEndReceivingParameters(List<Parameter> parameter) {
    }
}
