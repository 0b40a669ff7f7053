/*
 * Stores one circular obstacle for route planning: a fixed centre point and a radius that can be
 * changed later.
 */
package com.bravinor.store.lib.com.api;

/**
 * A round obstacle: its centre and radius in meters.
 */
public class RoundObstacleSpaceInfo {

    /**
     * Final, so the centre object cannot be replaced, but the NodePoint itself can still be moved
     * with setCoord by anyone holding it.
     */
    private final NodePoint mindPoint;
    private double radius;

    public RoundObstacleSpaceInfo(NodePoint mindPoint, double radius) {
        this.mindPoint = mindPoint;
        this.radius = radius;
    }

    public NodePoint getMindPoint() {
        return mindPoint;
    }

    public double getRadius() {
        return radius;
    }

    public void changeRadius(double radius) {
        this.radius = radius;
    }
}
