/*
 * Maps a heartbeat between a MAVLinkPacket and public fields: one int for the custom mode followed
 * by five single bytes. pack sets the length, source ids and message id, then writes the fields in
 * that order. unpack resets the payload index and reads the same order back. A received packet is
 * decoded through the packet constructor, which keeps its sender ids. The no-argument constructor
 * prepares a heartbeat for the caller to fill and pack.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * The heartbeat shows that a system is present and gives its type, autopilot, mode and status.
 */
public class msg_heartbeat extends MAVLinkMessage {

    /**
     * Message id 0, which is also used as serialVersionUID, as in every message class here.
     */
    public static final int MAVLINK_MSG_ID_HEARTBEAT = 0;
    /**
     * 4 + 5 x 1 = 9 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 9;
    private static final long serialVersionUID = MAVLINK_MSG_ID_HEARTBEAT;

    public int custom_mode;
    public byte type;
    public byte autopilot;
    public byte base_mode;
    /**
     * All five byte fields are signed in Java. Mask with & 0xFF before comparing against values
     * above 127; for example a base_mode byte of 0xC0 reads as -64.
     */
    public byte system_status;
    public byte mavlink_version;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        packet.payload.putInt(custom_mode);
        packet.payload.putByte(type);
        packet.payload.putByte(autopilot);
        packet.payload.putByte(base_mode);
        packet.payload.putByte(system_status);
        packet.payload.putByte(mavlink_version);
        return packet;
    }

    /**
     * Decode a heartbeat message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.custom_mode = payload.getInt();
        this.type = payload.getByte();
        this.autopilot = payload.getByte();
        this.base_mode = payload.getByte();
        this.system_status = payload.getByte();
        this.mavlink_version = payload.getByte();
    }

    public msg_heartbeat() {
        msgid = MAVLINK_MSG_ID_HEARTBEAT;
    }

    public msg_heartbeat(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_HEARTBEAT -" + " custom_mode:" + custom_mode + " type:" + type + " autopilot:" + autopilot + " base_mode:" + base_mode + " system_status:" + system_status + " mavlink_version:" + mavlink_version;
    }
}
