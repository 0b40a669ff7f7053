/*
 * Holds a request for one work-area vertex and converts it to and from a MAVLinkPacket. pack
 * writes seq as two bytes, then the two target ids as one byte each, and unpack reads them back in
 * that same order, so the two methods must always change together. The packet constructor copies
 * the sender ids and then decodes the payload into the public fields.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Requests the work-area vertex with index seq; the target answers with MISSION_ITEM_WORKSPACE.
 */
public class msg_mission_item_workspace_request extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE_REQUEST = 98;
    /**
     * Must equal the bytes pack writes: 2 for seq plus 1 for each target id gives 4.
     */
    public static final int MAVLINK_MSG_LENGTH = 4;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE_REQUEST;

    /**
     * Java short is signed, so a wire value of 40000 reads back as -25536; use seq & 0xFFFF to get
     * the unsigned number.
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
        // Every packed message carries the fixed sender ids 255 and 190, whatever sysid and compid
        // this object holds.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE_REQUEST;
        packet.payload.putShort(seq);
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        return packet;
    }

    /**
     * Decode a mission_item_workspace_request message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinding first makes decoding start at byte 0 even if the payload was read before.
        payload.resetIndex();
        this.seq = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }

    public msg_mission_item_workspace_request() {
        msgid = MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE_REQUEST;
    }

    public msg_mission_item_workspace_request(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE_REQUEST;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_MISSION_ITEM_WORKSPACE_REQUEST -" + " seq:" + seq + " target_system:" + target_system + " target_component:" + target_component;
    }
}
