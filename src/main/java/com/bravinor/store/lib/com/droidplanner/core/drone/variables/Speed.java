/*
 * Stores ground speed, air speed and climb rate as one update and raises SPEED on every call. All
 * three start at zero before the first message.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

/**
 * Ground speed, air speed and climb rate in m/s from VFR_HUD.
 */
public class Speed extends DroneVariable {
    private double verticalSpeed = 0;
    private double groundSpeed = 0;
    private double airSpeed = 0;

    public Speed(Drone myDrone) {
        super(myDrone);
    }

    public double getGroundSpeed() {
        return groundSpeed;
    }

    public double getAirSpeed() {
        return airSpeed;
    }

    public double getVerticalSpeed() {
        return verticalSpeed;
    }

    public void setSpeedState(double groundSpeed, double airSpeed, double climb) {
        this.groundSpeed = groundSpeed;
        this.airSpeed = airSpeed;
        // The climb argument is kept as verticalSpeed, so getVerticalSpeed returns the climb rate.
        this.verticalSpeed = climb;
        // Fires even when nothing changed, so listeners run at the message rate.
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.SPEED);
    }
}
