/*
 * Stores the x, y and z magnetic readings from the secondary scaled-IMU message and raises
 * MAGNETOMETER on every update.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_scaled_imu2;

/**
 * The latest magnetic field reading (x, y, z).
 */
public class Magnetometer extends DroneVariable {
    private int x;
    private int y;
    private int z;

    public Magnetometer(Drone myDrone) {
        super(myDrone);
    }

    public void newData(msg_scaled_imu2 msg) {
        // Values are copied as the message's integer fields, with no scaling.
        x = msg.xmag;
        y = msg.ymag;
        z = msg.zmag;
        // Fires on every message, even when all three values are unchanged.
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MAGNETOMETER);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
