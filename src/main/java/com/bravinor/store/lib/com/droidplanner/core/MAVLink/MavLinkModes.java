/*
 * Packs a SET_MODE message that puts the drone in one ArduPilot custom flight mode and sends it
 * over the drone's link.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.Messages.ApmModes;
import com.bravinor.store.lib.mavlink.common.msg_set_mode;

/**
 * Flight-mode change (SET_MODE with the custom-mode flag).
 */
public class MavLinkModes {

    public static void changeFlightMode(Drone drone, ApmModes mode) {
        msg_set_mode msg = new msg_set_mode();
        msg.target_system = drone.getSysid();
        msg.base_mode = 1; // MAV_MODE_FLAG_CUSTOM_MODE_ENABLED
        // The mode number is cast to int to fit the custom_mode field.
        msg.custom_mode = (int) mode.getNumber();
        drone.getMavClient().sendMavPacket(msg.pack());
    }
}
