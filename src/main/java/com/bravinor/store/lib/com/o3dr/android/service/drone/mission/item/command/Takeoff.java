/*
 * A command item holding the altitude to take off to; Drone.fromMavlink reads that altitude from
 * the z field of an item with command 22.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command;

import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

/**
 * Take off to the given altitude.
 */
public class Takeoff extends MissionItem implements MissionItem.Command {

    /**
     * Stays 0 until setTakeoffAltitude is called.
     */
    private double takeoffAltitude;

    public Takeoff() {
        super(MissionItemType.TAKEOFF);
    }

    public double getTakeoffAltitude() {
        return takeoffAltitude;
    }

    public void setTakeoffAltitude(double takeoffAltitude) {
        this.takeoffAltitude = takeoffAltitude;
    }
}
