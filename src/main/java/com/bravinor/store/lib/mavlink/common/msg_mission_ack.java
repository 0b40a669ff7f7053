/*
 * Carries a three-byte acknowledgement: target_system, target_component and type, written by pack
 * and read by unpack in that order. A received packet goes through the packet constructor, which
 * keeps its sender ids and decodes the payload. An outgoing one is built with the no-argument
 * constructor, whose zero defaults leave type at 0 until set.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Ends a mission transfer; type 0 is accepted.
 */
public class msg_mission_ack extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_MISSION_ACK = 47;
    /**
     * Three single bytes with no padding.
     */
    public static final int MAVLINK_MSG_LENGTH = 3;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_ACK;

    public byte target_system;
    public byte target_component;
    /**
     * Signed byte, so codes above 127 read as negative; compare with type & 0xFF.
     */
    public byte type;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        // Source ids are fixed here and do not depend on this object's sysid and compid.
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_ACK;
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        packet.payload.putByte(type);
        return packet;
    }

    /**
     * Decode a mission_ack message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        this.type = payload.getByte();
    }

    public msg_mission_ack() {
        msgid = MAVLINK_MSG_ID_MISSION_ACK;
    }

    public msg_mission_ack(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_ACK;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_MISSION_ACK -" + " target_system:" + target_system + " target_component:" + target_component + " type:" + type;
    }
}
