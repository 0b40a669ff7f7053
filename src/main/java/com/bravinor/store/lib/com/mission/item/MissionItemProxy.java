/*
 * Wraps one MissionItem for the route list. With no equals override, lists and selections match
 * proxies by identity, so two proxies around the same item are distinct.
 */
package com.bravinor.store.lib.com.mission.item;

import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

/**
 * A mission item as the editor's list holds it.
 */
public class MissionItemProxy {

    private final MissionItem mMissionItem;

    public MissionItemProxy(MissionItem missionItem) {
        this.mMissionItem = missionItem;
    }

    public MissionItem getMissionItem() {
        return mMissionItem;
    }

    public MissionItemType getType() {
        return mMissionItem.getType();
    }
}
