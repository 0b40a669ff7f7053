/*
 * Turns a mission item into the numeric columns of a waypoint row by testing its concrete class
 * with instanceof and reading the matching field. Each column accessor returns 0 when the item's
 * class does not fill that column, so every item yields a full row of numbers. Latitude, longitude
 * and altitude all come from one private coordinate lookup that only spatial items answer.
 */
package com.bravinor.store.lib.com.o3dr.android.service.util;

import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.ChangeSpeed;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.Takeoff;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command.YawCondition;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Circle;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;

/**
 * The fields of a mission item as a waypoint-file row (MAVLink MISSION_ITEM order): the command,
 * param1 to param4, then latitude, longitude and altitude. The type argument is the command that
 * getType returned.
 */
public class MissionUtil {

    /**
     * The MAV_CMD of the item.
     */
    public int getType(MissionItem item) {
        // The command is read through item.getType(), so the item must be non-null.
        return item.getType().getCommand();
    }

    /**
     * param1: a waypoint's delay, a circle's radius, a yaw condition's angle.
     */
    public double getParameter(int type, MissionItem item) {
        // The checks run in order and the first matching class wins; for example, a Circle gives
        // its radius, while a ChangeSpeed or a Takeoff gives 0 in this column.
        if (item instanceof Waypoint) return ((Waypoint) item).getDelay();
        if (item instanceof Circle) return ((Circle) item).getRadius();
        if (item instanceof YawCondition) return ((YawCondition) item).getAngle();
        return 0;
    }

    /**
     * param2: the speed of a change-speed command.
     */
    public double getSpeed(int type, MissionItem item) {
        if (item instanceof ChangeSpeed) return ((ChangeSpeed) item).getSpeed();
        return 0;
    }

    /**
     * param3: the turns of a circle.
     */
    public double getTurns(int type, MissionItem item) {
        if (item instanceof Circle) return ((Circle) item).getTurns();
        return 0;
    }

    /**
     * param4: the pump flag of a yaw condition.
     */
    public double getRelative(int type, MissionItem item) {
        if (item instanceof YawCondition) return ((YawCondition) item).getOpenPump();
        return 0;
    }

    public double getLatitude(int type, MissionItem item) {
        LatLongAlt coordinate = getCoordinate(item);
        // Non-spatial items have no coordinate and get latitude 0; longitude follows the same
        // rule.
        return coordinate == null ? 0 : coordinate.getLatitude();
    }

    public double getLongitude(int type, MissionItem item) {
        LatLongAlt coordinate = getCoordinate(item);
        return coordinate == null ? 0 : coordinate.getLongitude();
    }

    /**
     * A spatial item's altitude, or a takeoff's altitude.
     */
    public double getAltitude(int type, MissionItem item) {
        // Takeoff is tested before the coordinate, so its takeoff altitude fills the column even
        // if it also had a coordinate.
        if (item instanceof Takeoff) return ((Takeoff) item).getTakeoffAltitude();
        LatLongAlt coordinate = getCoordinate(item);
        return coordinate == null ? 0 : coordinate.getAltitude();
    }

    private static LatLongAlt getCoordinate(MissionItem item) {
        // Only SpatialItem subtypes carry a coordinate; anything else, including a null item,
        // gives null here.
        if (item instanceof MissionItem.SpatialItem) {
            return ((MissionItem.SpatialItem) item).getCoordinate();
        }
        return null;
    }
}
