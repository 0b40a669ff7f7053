/*
 * Asks a target for its mission list and converts that request to and from a MAVLinkPacket. The
 * payload holds only the target system and target component, one byte each, written by pack and
 * read by unpack in that order. The packet constructor copies sysid and compid from the packet
 * before decoding so the sender stays known.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Requests the overall list of mission items; the target answers with MISSION_COUNT.
 */
public class msg_mission_request_list extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_MISSION_REQUEST_LIST = 43;
    /**
     * One byte for each of the two target ids makes 2.
     */
    public static final int MAVLINK_MSG_LENGTH = 2;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_REQUEST_LIST;

    /**
     * Stored as a signed byte, so an id of 200 reads back as -56; target_system & 0xFF yields 200.
     */
    public byte target_system;
    public byte target_component;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Outgoing packets always claim sender ids 255 and 190, not the values held in this
        // object.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_REQUEST_LIST;
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        return packet;
    }

    /**
     * Decode a mission_request_list message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reading starts from byte 0 because the index is reset first.
        payload.resetIndex();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }

    public msg_mission_request_list() {
        msgid = MAVLINK_MSG_ID_MISSION_REQUEST_LIST;
    }

    /**
     * sysid and compid are taken from the packet; msgid is set from the constant, not from the
     * packet.
     */
    public msg_mission_request_list(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_REQUEST_LIST;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_MISSION_REQUEST_LIST -" + " target_system:" + target_system + " target_component:" + target_component;
    }
}
