/*
 * Asks the vehicle for its home position. The answer arrives as a MISSION_ITEM with seq 0, which
 * MavLinkMsgHandler stores as home.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

/**
 * Home is mission item 0 on ArduPilot: asking for it is a MISSION_REQUEST for seq 0.
 */
public class MavLinkHomePosition {

    public static void sendGetHomePosition(Drone drone) {
        // A null drone sends nothing and raises no error.
        if (drone == null) {
            return;
        }
        MavLinkWaypoint.requestWayPoint(drone, 0);
    }
}
