/*
 * Asks a target system to switch mode, carrying custom_mode, target_system and base_mode in a
 * 6-byte payload. pack and unpack handle the same three fields in the same order, the int first
 * and then the two bytes. A change to one method must be mirrored in the other.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Sets the system mode (base_mode and the autopilot-specific custom_mode).
 */
public class msg_set_mode extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_SET_MODE = 11;
    /**
     * 4 bytes of custom_mode plus 1 byte each for target_system and base_mode.
     */
    public static final int MAVLINK_MSG_LENGTH = 6;
    private static final long serialVersionUID = MAVLINK_MSG_ID_SET_MODE;

    public int custom_mode;
    public byte target_system;
    public byte base_mode;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SET_MODE;
        // The int goes first, ahead of the two bytes; unpack relies on this order.
        packet.payload.putInt(custom_mode);
        packet.payload.putByte(target_system);
        packet.payload.putByte(base_mode);
        return packet;
    }

    /**
     * Decode a set_mode message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.custom_mode = payload.getInt();
        this.target_system = payload.getByte();
        this.base_mode = payload.getByte();
    }

    public msg_set_mode() {
        msgid = MAVLINK_MSG_ID_SET_MODE;
    }

    /**
     * Rebuilds a received mode request, keeping the packet's sysid and compid.
     */
    public msg_set_mode(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SET_MODE;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_SET_MODE -" + " custom_mode:" + custom_mode + " target_system:" + target_system + " base_mode:" + base_mode;
    }
}
