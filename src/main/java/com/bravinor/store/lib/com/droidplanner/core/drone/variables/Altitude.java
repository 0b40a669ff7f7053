/*
 * Keeps the altitude value for the vehicle; setAltitude stores it without notifying listeners, so
 * readers poll getAltitude rather than waiting for an event.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

/**
 * Altitude above home in metres (from VFR_HUD).
 */
public class Altitude extends DroneVariable {
    /**
     * Zero until the first update arrives, so zero cannot be told apart from no data.
     */
    private double altitude = 0;

    public Altitude(Drone myDrone) {
        super(myDrone);
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
