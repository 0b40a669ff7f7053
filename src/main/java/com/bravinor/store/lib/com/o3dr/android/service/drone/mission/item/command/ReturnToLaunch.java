/*
 * A command item with no settings: only its RETURN_TO_LAUNCH type sets it apart, and
 * Drone.fromMavlink builds it for command 20.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.command;

import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

/**
 * Return to the launch point.
 */
public class ReturnToLaunch extends MissionItem implements MissionItem.Command {

    public ReturnToLaunch() {
        super(MissionItemType.RETURN_TO_LAUNCH);
    }
}
