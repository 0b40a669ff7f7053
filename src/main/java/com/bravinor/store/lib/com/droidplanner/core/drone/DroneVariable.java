/*
 * Base class that holds the shared Drone, which subclasses use to raise events.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone;

import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

public class DroneVariable {

    protected Drone myDrone;

    public DroneVariable(Drone drone) {
        this.myDrone = drone;
    }

}
