/*
 * A command item holding a heading angle and a pump flag; Drone.fromMavlink fills the angle from
 * param1 and the flag from param4 of an item with command 115.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command;

import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

/**
 * Turn to a heading; openPump is the pump flag written with it (0, 1 or 5).
 */
public class YawCondition extends MissionItem implements MissionItem.Command {

    private double angle;
    /**
     * A byte, so the value that fromMavlink casts from param4 loses any fraction, for example 1.0
     * gives 1.
     */
    private byte openPump;

    public YawCondition() {
        super(MissionItemType.YAW_CONDITION);
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public byte getOpenPump() {
        return openPump;
    }

    public void setOpenPump(byte openPump) {
        this.openPump = openPump;
    }
}
