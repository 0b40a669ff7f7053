/*
 * A spatial item with a delay, an acceptance radius and an orbit direction, plus the public
 * locationType and dep fields, which callers write directly. Drone.fromMavlink sets only the delay
 * and the coordinate, so the other fields stay at 0 or false on items read back from the drone.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial;

import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;

/**
 * A navigation waypoint. locationType and dep record how the point was taken (its RTK fix type
 * and accuracy) for the plot files on the cloud.
 */
public class Waypoint extends BaseSpatialItem {

    private double delay;
    private double acceptanceRadius;
    private boolean orbitCCW;

    /**
     * Public fields with no accessors; both stay 0 until a caller assigns them.
     */
    public int locationType;
    public double dep;

    public Waypoint() {
        super(MissionItemType.WAYPOINT);
    }

    public double getDelay() {
        return delay;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public double getAcceptanceRadius() {
        return acceptanceRadius;
    }

    public void setAcceptanceRadius(double acceptanceRadius) {
        this.acceptanceRadius = acceptanceRadius;
    }

    public boolean isOrbitCCW() {
        return orbitCCW;
    }

    public void setOrbitCCW(boolean orbitCCW) {
        this.orbitCCW = orbitCCW;
    }
}
