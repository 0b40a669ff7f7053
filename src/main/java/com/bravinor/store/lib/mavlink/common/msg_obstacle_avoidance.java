/*
 * Carries message id 68: a short named diatance, then the bytes type and status, then two reserve
 * bytes. pack writes these five fields in that order, and unpack resets the payload index and
 * reads them back in the same order. The packet constructor copies sysid and compid before
 * unpacking.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_obstacle_avoidance extends MAVLinkMessage {
    public static final long serialVersionUID = 68L;
    public static final int MAVLINK_MSG_ID_OBSTACLE_AVOIDANCE = 68;
    /**
     * One short plus four bytes, at two bytes per short, gives the six bytes declared here.
     */
    public static final int MAVLINK_MSG_ID_OBSTACLE_AVOIDANCE_LEN = 6;

    public short diatance;
    public byte type;
    public byte status;
    public byte reserve1;   //保留
    public byte reserve2;
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_ID_OBSTACLE_AVOIDANCE_LEN;
        // The sender ids are fixed at 255 and 190, whatever sysid and compid this object holds.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_OBSTACLE_AVOIDANCE;

        packet.payload.putShort( diatance);
        packet.payload.putByte( type);
        packet.payload.putByte( status);
        packet.payload.putByte(reserve1);
        packet.payload.putByte(reserve2);

        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Without this reset, reading would continue from wherever an earlier read left the index.
        payload.resetIndex();
        diatance = payload.getShort();
        type = payload.getByte();
        status = payload.getByte();
        reserve1 = payload.getByte();
        reserve2 = payload.getByte();
    }

    public msg_obstacle_avoidance() {
        msgid = MAVLINK_MSG_ID_OBSTACLE_AVOIDANCE;
    }

    public msg_obstacle_avoidance(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_OBSTACLE_AVOIDANCE;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_MISSION_ITEM - "
                + "diatance:" + diatance
                + " type:" + type
                + " status:" + status
                + " reserve1:" + reserve1
                + " reserve2:" + reserve2;
    }
}
