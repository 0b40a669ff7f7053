package com.bravinor.store.lib.mavlink.ardupilotmega;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Requests the rally point with index idx.
 */
public class msg_rally_fetch_point extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_RALLY_FETCH_POINT = 176;
    public static final int MAVLINK_MSG_LENGTH = 3;
    private static final long serialVersionUID = MAVLINK_MSG_ID_RALLY_FETCH_POINT;

    public byte target_system;
    public byte target_component;
    public byte idx;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_RALLY_FETCH_POINT;
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        packet.payload.putByte(idx);
        return packet;
    }

    /**
     * Decode a rally_fetch_point message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        this.idx = payload.getByte();
    }

    public msg_rally_fetch_point() {
        msgid = MAVLINK_MSG_ID_RALLY_FETCH_POINT;
    }

    public msg_rally_fetch_point(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_RALLY_FETCH_POINT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_RALLY_FETCH_POINT -" + " target_system:" + target_system + " target_component:" + target_component + " idx:" + idx;
    }
}
