/*
 * Carries the sequence number of the mission item to make current and converts it to and from a
 * MAVLinkPacket. pack lays out seq as a two-byte value followed by the target system and component
 * bytes; unpack reads the same three values in the same order. Either constructor fixes msgid;
 * only the packet constructor fills the other fields.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Sets the mission item with sequence number seq as the current item.
 */
public class msg_mission_set_current extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_MISSION_SET_CURRENT = 41;
    /**
     * seq takes 2 bytes and each target id 1 byte, 4 in all.
     */
    public static final int MAVLINK_MSG_LENGTH = 4;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_SET_CURRENT;

    /**
     * Signed in Java: a seq of 50000 sent on the wire decodes as -15536, and seq & 0xFFFF gives
     * 50000 again.
     */
    public short seq;
    public byte target_system;
    public byte target_component;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_SET_CURRENT;
        // The write order here is the layout unpack expects; swapping two lines would shift every
        // later field.
        packet.payload.putShort(seq);
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        return packet;
    }

    /**
     * Decode a mission_set_current message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Without the reset, decoding would continue from wherever the payload index was left.
        payload.resetIndex();
        this.seq = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }

    public msg_mission_set_current() {
        msgid = MAVLINK_MSG_ID_MISSION_SET_CURRENT;
    }

    public msg_mission_set_current(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_SET_CURRENT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_MISSION_SET_CURRENT -" + " seq:" + seq + " target_system:" + target_system + " target_component:" + target_component;
    }
}
