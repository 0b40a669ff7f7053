/*
 * Stores the latest three-axis vibration levels without notifying listeners, so readers must poll
 * the getters.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

/**
 * Vibration levels on the three axes from VIBRATION; -1 until the first one arrives.
 */
public class Vibration extends DroneVariable {

    /**
     * The -1 sentinel lets a reader tell that no report has arrived yet.
     */
    private float x = -1, y = -1, z = -1;

    public Vibration(Drone myDrone) {
        super(myDrone);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void setVibration(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
