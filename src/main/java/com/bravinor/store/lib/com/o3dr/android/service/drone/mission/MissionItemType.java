/*
 * Lists the mission item kinds, each with a display label and the MAV_CMD number it matches;
 * Drone.fromMavlink uses the same numbers to rebuild items.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission;

/**
 * The kinds of mission item, with the MAVLink command each one is written as.
 */
public enum MissionItemType {
    WAYPOINT("航点", 16),
    CIRCLE("Circle", 18),
    RETURN_TO_LAUNCH("Return to Launch", 20),
    LAND("Land", 21),
    TAKEOFF("Takeoff", 22),
    YAW_CONDITION("Set Yaw", 115),
    CHANGE_SPEED("Change Speed", 178);

    private final String label;
    /**
     * The number an item of this kind carries, for example 178 for CHANGE_SPEED.
     */
    private final int command;

    MissionItemType(String label, int command) {
        this.label = label;
        this.command = command;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The MAV_CMD number of this item.
     */
    public int getCommand() {
        return command;
    }
}
