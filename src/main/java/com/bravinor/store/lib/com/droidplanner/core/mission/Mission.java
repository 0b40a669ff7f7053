/*
 * Holds the mission items last read from the vehicle. onMissionReceived swaps in a new list under
 * the object lock and then raises MISSION_RECEIVED. getMsgMissionItems hands out a copy, so
 * callers never see a list being replaced.
 */
package com.bravinor.store.lib.com.droidplanner.core.mission;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;

import java.util.ArrayList;
import java.util.List;

/**
 * The mission last read from the vehicle, as its MISSION_ITEM messages.
 */
public class Mission extends DroneVariable {
    private final List<msg_mission_item> items = new ArrayList<>();

    public Mission(Drone myDrone) {
        super(myDrone);
    }

    public synchronized List<msg_mission_item> getMsgMissionItems() {
        // Returns a copy, so callers can iterate or modify it without holding the lock.
        return new ArrayList<>(items);
    }

    public void onMissionReceived(List<msg_mission_item> msgs) {
        // A null list leaves the stored mission as it is and raises no event; an empty list clears
        // the mission and does raise one.
        if (msgs != null) {
            synchronized (this) {
                items.clear();
                items.addAll(msgs);
            }
            // Raised outside the lock, so listeners that call getMsgMissionItems cannot deadlock
            // on it.
            myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.MISSION_RECEIVED);
        }
    }
}
