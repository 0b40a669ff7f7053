package com.bravinor.store.lib.com.mission.item;

import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

/**
 * A mission item as the editor holds it: the item and the mission proxy it belongs to.
 */
public class MissionItemProxy {

    private final MissionProxy mMission;
    private final MissionItem mMissionItem;

    public MissionItemProxy(MissionProxy mission, MissionItem missionItem) {
        this.mMission = mission;
        this.mMissionItem = missionItem;
    }

    public MissionProxy getMissionProxy() {
        return mMission;
    }

    public MissionItem getMissionItem() {
        return mMissionItem;
    }

    public MissionItemType getType() {
        return mMissionItem.getType();
    }
}
