/*
 * A command item holding a single speed value; Drone.fromMavlink fills it from param2 of an item
 * with command 178.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command;

import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

/**
 * Change the speed, in m/s.
 */
public class ChangeSpeed extends MissionItem implements MissionItem.Command {

    /**
     * Stays 0 until setSpeed is called.
     */
    private double speed;

    public ChangeSpeed() {
        super(MissionItemType.CHANGE_SPEED);
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
