/*
 * Tracks the link's heartbeat as a three-state machine driven by onHeartbeat, a delayed watchdog
 * callback on the injected handler, and onDisconnect. Each heartbeat cancels and re-posts the
 * watchdog. If the watchdog fires, the state becomes LOST. The next heartbeat restores it, and a
 * disconnect returns it to the first-heartbeat state.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_heartbeat;
import com.bravinor.store.lib.util.api.Entity;

/**
 * Watches the vehicle's heartbeats: the first one connects, a gap longer than
 * Entity.HEARTBEAT_NORMAL_TIMEOUT is a timeout, the next one after that a restore.
 */
public class HeartBeat extends DroneVariable {

    public enum HeartbeatState {
        FIRST_HEARTBEAT, LOST_HEARTBEAT, NORMAL_HEARTBEAT
    }

    /**
     * Fallback timeout in milliseconds, used when the configured timeout is zero or negative.
     */
    private static final long DEFAULT_TIMEOUT = 5000;

    private HeartbeatState heartbeatState = HeartbeatState.FIRST_HEARTBEAT;
    private final DroneInterfaces.Handler watchdog;
    private final Runnable watchdogCallback = new Runnable() {
        @Override
        public void run() {
            onHeartbeatTimeout();
        }
    };

    public HeartBeat(Drone myDrone, DroneInterfaces.Handler handler) {
        super(myDrone);
        this.watchdog = handler;
    }

    public HeartbeatState getState() {
        return heartbeatState;
    }

    public boolean hasHeartbeat() {
        // Also true while the heartbeat is lost, as long as one has arrived since the last
        // disconnect.
        return heartbeatState != HeartbeatState.FIRST_HEARTBEAT;
    }

    public boolean isConnectionAlive() {
        return heartbeatState == HeartbeatState.NORMAL_HEARTBEAT;
    }

    public void onHeartbeat(msg_heartbeat msg) {
        // The message content is not read; only its arrival drives the transitions, and a normal
        // heartbeat just re-arms the watchdog.
        switch (heartbeatState) {
            case FIRST_HEARTBEAT:
                heartbeatState = HeartbeatState.NORMAL_HEARTBEAT;
                myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEAT_FIRST);
                break;
            case LOST_HEARTBEAT:
                heartbeatState = HeartbeatState.NORMAL_HEARTBEAT;
                myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEAT_RESTORED);
                break;
            default:
                break;
        }
        restartWatchdog();
    }

    public void onDisconnect() {
        // Cancels the pending watchdog so a stale timeout cannot mark a disconnected link as lost.
        heartbeatState = HeartbeatState.FIRST_HEARTBEAT;
        watchdog.removeCallbacks(watchdogCallback);
    }

    private void onHeartbeatTimeout() {
        // Nothing re-posts the watchdog here, so one gap raises exactly one HEARTBEAT_TIMEOUT
        // until the next heartbeat arrives.
        heartbeatState = HeartbeatState.LOST_HEARTBEAT;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEAT_TIMEOUT);
    }

    private void restartWatchdog() {
        // Removing first keeps at most one pending timeout; without it, each heartbeat would queue
        // another callback.
        watchdog.removeCallbacks(watchdogCallback);
        // For example, a configured timeout of 0 uses 5000 ms, while 3000 uses 3000 ms.
        long timeout = Entity.HEARTBEAT_NORMAL_TIMEOUT > 0 ? Entity.HEARTBEAT_NORMAL_TIMEOUT : DEFAULT_TIMEOUT;
        watchdog.postDelayed(watchdogCallback, timeout);
    }
}
