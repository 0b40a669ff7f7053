/*
 * Sends one COMMAND_LONG takeoff request to the drone's current system and component, with the
 * target altitude in meters in param7; no other parameter is set here.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import com.bravinor.store.lib.com.droidplanner.core.helpers.units.Altitude;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_command_long;

/**
 * MAV_CMD_NAV_TAKEOFF to the given altitude.
 */
public class MavLinkTakeoff {

    public static void sendTakeoff(Drone drone, Altitude alt) {
        msg_command_long msg = new msg_command_long();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.command = 22; // MAV_CMD_NAV_TAKEOFF
        // Narrowed to float for the message field.
        msg.param7 = (float) alt.valueInMeters();
        drone.getMavClient().sendMavPacket(msg.pack());
    }
}
