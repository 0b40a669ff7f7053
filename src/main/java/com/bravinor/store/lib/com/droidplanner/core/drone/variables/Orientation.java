/*
 * Stores roll, pitch and yaw together and raises ATTITUDE on every update. All three start at
 * zero, so a reader cannot tell zero from no data before the first message.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

/**
 * Roll, pitch and yaw in degrees (from ATTITUDE).
 */
public class Orientation extends DroneVariable {
    private double roll = 0;
    private double pitch = 0;
    private double yaw = 0;

    public Orientation(Drone myDrone) {
        super(myDrone);
    }

    public double getRoll() {
        return roll;
    }

    public double getPitch() {
        return pitch;
    }

    public double getYaw() {
        return yaw;
    }

    public void setRollPitchYaw(double roll, double pitch, double yaw) {
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
        // Raised on every call, even when all three values are unchanged, so listeners run at the
        // message rate.
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.ATTITUDE);
    }
}
