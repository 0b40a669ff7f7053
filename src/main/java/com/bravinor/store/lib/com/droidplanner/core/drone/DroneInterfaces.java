/*
 * Declares the kinds of event a drone raises and the small callback types its parts depend on: a
 * listener for drone events, a listener for receiving parameters, and handler and clock types
 * whose implementations come from the caller.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone;

import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter;

import java.util.List;

/**
 * Events a drone raises, and the listener, handler and clock types the drone variables use.
 */
public class DroneInterfaces {

    /**
     * DroneImpl passes each listener the event kind together with the drone itself, and the
     * listener reads the new values from the drone.
     */
    public enum DroneEventsType {
        ARMING, MODE, TYPE, STATE, AUTOPILOT_WARNING, ATTITUDE, SPEED, BATTERY, GPS, GPS_FIX,
        GPS_COUNT, WARNING_NO_GPS, HOME, PARAMETER, PARAMETERS_DOWNLOADED, MISSION_RECEIVED,
        MISSION_WK_RECEIVED, MISSION_ITEM_UPDATED, HEARTBEAT_FIRST, HEARTBEAT_TIMEOUT,
        HEARTBEAT_RESTORED, CONNECTED, DISCONNECTED, PROMPT_STATES, PUMP_STATES,
        BREAK_POINT_REASON, BREALK_PROJECT_POINT, BATTERYZF, AUTONOMOUS_WORK, UPDATE_AVOIDANCE,
        HEIGHT_CHANGE, RC_IN, RC_OUT, SIGNAL_WEAK, REMOTE_CONTROL_SIGNAL_MISS, SCALED_IMU_2,
        MAGNETOMETER, SHOW_RALLY_POINT, SEND_CLOUD_START, SEND_CLOUD_FINISH, SERIAL_NUMBER,
        CALIBRATION_IMU, CALIBRATION_IMU_TIMEOUT, CALIBRATION_IMU_ERROR, CLEAR_WORK_INFORMATION,
        FOLLOW_START, LEFT_HAND_RIGHT_HAND, OPEN_OR_CLOSE_LIGHT, CONNECT_GPRS_START,
        CONNECT_GPRS_FINISH
    }

    public interface OnDroneListener {
        void onDroneEvent(DroneEventsType event, Drone drone);
    }

    /**
     * Has a begin call, a call per parameter that carries an index and a count, and an end call
     * with a list of parameters.
     */
    public interface OnParameterManagerListener {
        void onBeginReceivingParameters();

        void onParameterReceived(Parameter parameter, int index, int count);

        void onEndReceivingParameters(List<Parameter> parameter);
    }

    /**
     * Lets the drone's parts post, delay and cancel Runnables through whatever implementation is
     * passed to DroneImpl.
     */
    public interface Handler {
        void removeCallbacks(Runnable thread);

        void post(Runnable thread);

        void postDelayed(Runnable thread, long timeout);
    }

    /**
     * Passed to State, so its time readings come from the caller's implementation.
     */
    public interface Clock {
        long elapsedRealtime();
    }
}
