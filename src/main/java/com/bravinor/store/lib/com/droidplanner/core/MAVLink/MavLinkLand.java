/*
 * Builds one COMMAND_LONG land command addressed to the drone's system and component and sends it
 * over the drone's link.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_command_long;

/**
 * MAV_CMD_NAV_LAND at the given position (0, 0: where the vehicle is).
 */
public class MavLinkLand {

    public static void sendLand(Drone drone, double latitude, double longitude) {
        msg_command_long msg = new msg_command_long();
        msg.target_system = drone.getSysid();
        msg.target_component = drone.getCompid();
        msg.command = 21; // MAV_CMD_NAV_LAND
        // Narrowed to float: near 30 degrees a float step is about 2e-6 degrees, roughly 0.2 m.
        // The drone must not be null, because it is used unchecked.
        msg.param5 = (float) latitude;
        msg.param6 = (float) longitude;
        drone.getMavClient().sendMavPacket(msg.pack());
    }
}
