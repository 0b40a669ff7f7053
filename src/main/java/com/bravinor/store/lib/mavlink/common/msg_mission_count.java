/*
 * Maps the item-count announcement between a MAVLinkPacket and public fields: a short count first,
 * then the target system and component bytes. pack and unpack keep that order. packet.len is fixed
 * at four, so adding a field means updating the length as well as both methods.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * The number of mission items, sent before a transfer.
 */
public class msg_mission_count extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_MISSION_COUNT = 44;
    /**
     * 2 + 1 + 1 = 4 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 4;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_COUNT;

    /**
     * Signed short, so counts from 32768 to 65535 read as negative; for example 40000 becomes
     * -25536. Use count & 0xFFFF to get the unsigned value.
     */
    public short count;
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
        packet.msgid = MAVLINK_MSG_ID_MISSION_COUNT;
        packet.payload.putShort(count);
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        return packet;
    }

    /**
     * Decode a mission_count message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.count = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }

    public msg_mission_count() {
        msgid = MAVLINK_MSG_ID_MISSION_COUNT;
    }

    /**
     * Copies the sender ids from the packet before decoding. msgid is set from the constant, not
     * taken from the packet.
     */
    public msg_mission_count(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_COUNT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_MISSION_COUNT -" + " count:" + count + " target_system:" + target_system + " target_component:" + target_component;
    }
}
