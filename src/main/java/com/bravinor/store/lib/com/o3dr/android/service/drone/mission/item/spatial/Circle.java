/*
 * A spatial item that adds a radius and a turn count to its coordinate; a new Circle starts at
 * radius 10 and 1 turn until a caller or Drone.fromMavlink sets them.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial;

import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;

/**
 * Loiter a number of turns around the coordinate.
 */
public class Circle extends BaseSpatialItem {

    private double radius = 10;
    /**
     * Drone.fromMavlink replaces this with param3 cut to an int.
     */
    private int turns = 1;

    public Circle() {
        super(MissionItemType.CIRCLE);
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getTurns() {
        return turns;
    }

    public void setTurns(int turns) {
        this.turns = turns;
    }
}
