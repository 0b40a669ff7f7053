/*
 * Builds or decodes a log-list request that carries a start and end index plus the target ids.
 * pack writes the two shorts before the two bytes, and unpack must read in that same order;
 * swapping them would mix indexes with ids. The no-argument constructor leaves every field zero,
 * so start and end both stay 0 until set.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Requests the list of onboard logs from start to end.
 */
public class msg_log_request_list extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_LOG_REQUEST_LIST = 117;
    /**
     * 2 + 2 + 1 + 1 = 6 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 6;
    private static final long serialVersionUID = MAVLINK_MSG_ID_LOG_REQUEST_LIST;

    public short start;
    /**
     * Signed short, so an end index of 65535 is stored as -1 and still goes out as the same 16
     * bits.
     */
    public short end;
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
        packet.msgid = MAVLINK_MSG_ID_LOG_REQUEST_LIST;
        packet.payload.putShort(start);
        packet.payload.putShort(end);
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        return packet;
    }

    /**
     * Decode a log_request_list message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Resets the read index so decoding starts at the first byte of the payload.
        payload.resetIndex();
        this.start = payload.getShort();
        this.end = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }

    public msg_log_request_list() {
        msgid = MAVLINK_MSG_ID_LOG_REQUEST_LIST;
    }

    public msg_log_request_list(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_LOG_REQUEST_LIST;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_LOG_REQUEST_LIST -" + " start:" + start + " end:" + end + " target_system:" + target_system + " target_component:" + target_component;
    }
}
