/*
 * Base of every mission item, which fixes its MissionItemType when constructed. Command is an
 * empty marker interface and SpatialItem adds coordinate access, and subclasses implement one or
 * the other to say whether the item has a position.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item;

import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;

/**
 * One item of a mission: a command, or a spatial item that has a coordinate.
 */
public abstract class MissionItem {

    public interface Command {
    }

    public interface SpatialItem {
        LatLongAlt getCoordinate();

        void setCoordinate(LatLongAlt coordinate);
    }

    /**
     * Final, so the type set by the subclass constructor can never change.
     */
    private final MissionItemType type;

    protected MissionItem(MissionItemType type) {
        this.type = type;
    }

    public MissionItemType getType() {
        return type;
    }
}
