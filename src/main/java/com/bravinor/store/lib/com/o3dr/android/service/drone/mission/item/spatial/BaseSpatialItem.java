/*
 * Gives Waypoint and Circle the one coordinate a spatial item needs, behind the SpatialItem
 * interface, so callers can read or set the position without knowing which subclass they hold.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial;

import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

/**
 * A mission item placed at a coordinate.
 */
public abstract class BaseSpatialItem extends MissionItem implements MissionItem.SpatialItem {

    /**
     * Null until setCoordinate is called; the object is stored rather than copied, so a later
     * change to it moves the item.
     */
    private LatLongAlt coordinate;

    protected BaseSpatialItem(MissionItemType type) {
        super(type);
    }

    @Override
    public LatLongAlt getCoordinate() {
        return coordinate;
    }

    @Override
    public void setCoordinate(LatLongAlt coordinate) {
        this.coordinate = coordinate;
    }
}
