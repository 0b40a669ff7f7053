/*
 * Keeps the vehicle's home position from a mission item: x as latitude, y as longitude and z as
 * altitude. A listener event fires on every update.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;

/**
 * The home position: mission item 0 as the vehicle reports it.
 */
public class Home extends DroneVariable {
    private double latitude;
    private double longitude;
    private double altitude;
    private boolean valid = false;

    public Home(Drone drone) {
        super(drone);
    }

    public boolean isValid() {
        return valid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setHome(msg_mission_item msg) {
        this.latitude = msg.x;
        this.longitude = msg.y;
        this.altitude = msg.z;
        // Coordinates of exactly 0,0 count as no home set, but they are still stored and HOME is
        // still raised.
        this.valid = msg.x != 0 || msg.y != 0;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.HOME);
    }
}
