/*
 * Carries a 36-byte token as message 17. Pack copies the array byte by byte into a new packet, and
 * unpack fills the same array from the payload.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_cloud_token extends MAVLinkMessage
{
    public static final int MAVLINK_MSG_ID_CLOUD_TOKEN = 17;
    public static final int MAVLINK_MSG_LENGTH = 36;
    private static final long serialVersionUID = 17;
    /**
     * The length of 36 matches MAVLINK_MSG_LENGTH. Pack and unpack both iterate over token.length,
     * so resizing the array changes the bytes sent and read.
     */
    public byte[] token = new byte[36];


    public msg_cloud_token()
    {
        this.msgid = MAVLINK_MSG_ID_CLOUD_TOKEN;
    }


    public msg_cloud_token(MAVLinkPacket packet)
    {
        this.sysid = packet.sysid;
        this.compid = packet.compid;
        this.msgid = MAVLINK_MSG_ID_CLOUD_TOKEN;
        unpack(packet.payload);
    }


    public MAVLinkPacket pack()
    {
        MAVLinkPacket mavLinkPacket = new MAVLinkPacket();
        mavLinkPacket.len = MAVLINK_MSG_LENGTH;
        // Sender ids are fixed at 255 and 190.
        mavLinkPacket.sysid = 255;
        mavLinkPacket.compid = 190;
        mavLinkPacket.msgid = MAVLINK_MSG_ID_CLOUD_TOKEN;

        for (byte b: token) {
            mavLinkPacket.payload.putByte(b);
        }
        return mavLinkPacket;
    }

    public void unpack(MAVLinkPayload mavLinkPayload)
    {
        // Rewinds so the token starts at payload offset 0.
        mavLinkPayload.resetIndex();
        // Overwrites the existing array in place, so any holder of a reference to token sees the
        // new bytes.
        for (int i = 0; i < token.length; i++) {
            token[i] = mavLinkPayload.getByte();
        }
    }
}
