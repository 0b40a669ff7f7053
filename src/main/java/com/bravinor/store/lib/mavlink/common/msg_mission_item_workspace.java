/*
 * Converts one work-area vertex between a MAVLinkPacket and public fields: three ints, then the
 * short index. pack writes them in that order and unpack reads them back the same way. With no
 * target ids or frame byte, it is the shortest of the positioned messages here.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * One vertex of the work area: x latitude and y longitude in degrees x 1E7, z altitude, seq its index.
 */
public class msg_mission_item_workspace extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE = 97;
    /**
     * 3 x 4 + 2 = 14 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 14;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE;

    public int x;
    public int y;
    /**
     * z is an int here, not a float as in the mission items, so fractional values cannot be
     * represented.
     */
    public int z;
    /**
     * Signed short, so vertex indexes above 32767 read as negative; use seq & 0xFFFF to get the
     * unsigned value.
     */
    public short seq;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE;
        packet.payload.putInt(x);
        packet.payload.putInt(y);
        packet.payload.putInt(z);
        packet.payload.putShort(seq);
        return packet;
    }

    /**
     * Decode a mission_item_workspace message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.x = payload.getInt();
        this.y = payload.getInt();
        this.z = payload.getInt();
        this.seq = payload.getShort();
    }

    public msg_mission_item_workspace() {
        msgid = MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE;
    }

    /**
     * Keeps the sender ids and decodes x, y, z and seq.
     */
    public msg_mission_item_workspace(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE -" + " x:" + x + " y:" + y + " z:" + z + " seq:" + seq;
    }
}
