/*
 * Converts message 0x60 between three single-byte fields and a MAVLink payload. The packet
 * constructor copies the sender ids and unpacks, and the empty constructor sets only msgid. Pack
 * writes pointId, pointCRC and type in the order unpack reads them. toString prints the three
 * values and labels pointCRC as point_crc.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * point info
 * Class representation of MavLink message point info.
 */
public class msg_breakpoint_and_projectpoint extends MAVLinkMessage {
    /**
     * One byte per field gives the 3-byte payload.
     */
    public static final int MAVLINK_MSG_LENGTH = 3;
    /**
     * Matches the message id, as in the other message classes here.
     */
    private static final long serialVersionUID = 0x60;
    public static final int MAVLINK_MSG_ID_BREAKPOINT_AND_PROJECTPOINT = 0x60;
    public byte pointId;
    public byte pointCRC;
    public byte type;

    public msg_breakpoint_and_projectpoint(MAVLinkPacket packet) {
        this.sysid = packet.sysid;
        this.compid = packet.compid;
        this.msgid = MAVLINK_MSG_ID_BREAKPOINT_AND_PROJECTPOINT;
        unpack(packet.payload);
    }

    public msg_breakpoint_and_projectpoint() {
        this.msgid = MAVLINK_MSG_ID_BREAKPOINT_AND_PROJECTPOINT;
    }

    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Sender ids are always 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_BREAKPOINT_AND_PROJECTPOINT;

        // This field order is the wire layout that unpack expects.
        packet.payload.putByte(pointId);
        packet.payload.putByte(pointCRC);
        packet.payload.putByte(type);

        return packet;
    }


    public void unpack(MAVLinkPayload payload) {
        // Rewinds so the three reads start at offset 0.
        payload.resetIndex();

        pointId = payload.getByte();
        pointCRC = payload.getByte();
        type = payload.getByte();

    }

    public String toString() {

        String message =
                " pointId:" + pointId +
                        " point_crc:" + pointCRC +
                        " type:" + type;

        return message;
    }
}
