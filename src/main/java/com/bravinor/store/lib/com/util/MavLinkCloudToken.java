/*
 * Copies a token string into a MAVLink cloud-token message, one byte per character, and sends the
 * packed packet through the drone's MAVLink client.
 */
package com.bravinor.store.lib.com.util;

import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_cloud_token;

public class MavLinkCloudToken {

    public static void sendCloudToken(Drone drone, String token) {
        msg_cloud_token msg_token = new msg_cloud_token();
        int len = token.length();
        for (int i = 0; i < len; i++) {
            // The cast keeps only the low 8 bits, so characters above U+00FF do not survive
            // unchanged.
            byte mByte = (byte) token.charAt(i);
            msg_token.token[i] = mByte;
        }
        drone.getMavClient().sendMavPacket(msg_token.pack());
    }

}
