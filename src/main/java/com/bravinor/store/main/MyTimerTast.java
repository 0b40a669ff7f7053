/*
 * Each run reads the shared drone and the stored serial number: while the serial is blank or "N/A"
 * it sends a serial request to the flight controller, and once a real value is stored the task
 * cancels itself.
 */
package com.bravinor.store.main;

import com.bravinor.store.lib.com.api.DroidPlannerApp;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkWaypoint;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.TimerTask;

/**
 * Runs every 5 s after login while the drone is connected: asks the flight controller for its serial
 * number (sent with the token in track uploads) until it is known, then stops.
 */
public class MyTimerTast extends TimerTask {
    @Override
    public void run() {
        Drone drone = EntityState.getInstance().myDrone;
        // Without a drone the run does nothing and stays scheduled for the next period.
        if (drone == null) {
            return;
        }
        String serial = ParamEntity.getInstance(DroidPlannerApp.context).getSerialNumber();
        if (serial.equals("") || serial.equals("N/A")) {
            MavLinkWaypoint.sendRequestSerial(drone);
        } else {
            // cancel() stops later runs of this task only; the Timer keeps going.
            cancel();
        }
    }
}
