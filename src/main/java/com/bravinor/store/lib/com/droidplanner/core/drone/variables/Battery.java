/*
 * Stores battery readings and the three onboard-sensor masks from one status report. A listener
 * event fires only when a battery reading actually changes. The masks are stored silently.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.MavlinkSensors;

/**
 * Battery voltage (V), remaining charge (%) and current (A) from SYS_STATUS, and its sensor masks.
 */
public class Battery extends DroneVariable {
    /**
     * All three battery values start at -1, meaning no report has arrived yet.
     */
    private double battVolt = -1;
    private double battRemain = -1;
    private double battCurrent = -1;
    /**
     * Each stays null until setSensors is first called.
     */
    private MavlinkSensors sensorsPresent, sensorsEnabled, sensorsHealth;

    public Battery(Drone myDrone) {
        super(myDrone);
    }

    public double getBattVolt() {
        return battVolt;
    }

    public double getBattRemain() {
        return battRemain;
    }

    public double getBattCurrent() {
        return battCurrent;
    }

    public MavlinkSensors getSensorsPresent() {
        return sensorsPresent;
    }

    public MavlinkSensors getSensorsEnabled() {
        return sensorsEnabled;
    }

    public MavlinkSensors getSensorsHealth() {
        return sensorsHealth;
    }

    /**
     * The onboard sensors that are present, enabled and healthy, from the same SYS_STATUS.
     */
    public void setSensors(MavlinkSensors present, MavlinkSensors enabled, MavlinkSensors health) {
        // Replaces all three masks together without firing an event, so a listener sees new masks
        // only after the next BATTERY event or a poll.
        this.sensorsPresent = present;
        this.sensorsEnabled = enabled;
        this.sensorsHealth = health;
    }

    public void setBatteryState(double battVolt, double battRemain, double battCurrent) {
        // Fires BATTERY only when at least one value differs; for example, a repeated 12.4 V, 80
        // %, 3.1 A report updates nothing and stays silent.
        if (this.battVolt != battVolt || this.battRemain != battRemain || this.battCurrent != battCurrent) {
            this.battVolt = battVolt;
            this.battRemain = battRemain;
            this.battCurrent = battCurrent;
            myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.BATTERY);
        }
    }
}
