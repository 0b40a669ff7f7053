package com.bravinor.store.lib.mavlink.ardupilotmega;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * A rally point (latitude and longitude in degrees x 1E7, altitudes in m).
 */
public class msg_rally_point extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_RALLY_POINT = 175;
    public static final int MAVLINK_MSG_LENGTH = 19;
    private static final long serialVersionUID = MAVLINK_MSG_ID_RALLY_POINT;

    public int lat;
    public int lng;
    public short alt;
    public short break_alt;
    public short land_dir;
    public byte target_system;
    public byte target_component;
    public byte idx;
    public byte count;
    public byte flags;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_RALLY_POINT;
        packet.payload.putInt(lat);
        packet.payload.putInt(lng);
        packet.payload.putShort(alt);
        packet.payload.putShort(break_alt);
        packet.payload.putShort(land_dir);
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        packet.payload.putByte(idx);
        packet.payload.putByte(count);
        packet.payload.putByte(flags);
        return packet;
    }

    /**
     * Decode a rally_point message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.lat = payload.getInt();
        this.lng = payload.getInt();
        this.alt = payload.getShort();
        this.break_alt = payload.getShort();
        this.land_dir = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        this.idx = payload.getByte();
        this.count = payload.getByte();
        this.flags = payload.getByte();
    }

    public msg_rally_point() {
        msgid = MAVLINK_MSG_ID_RALLY_POINT;
    }

    public msg_rally_point(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_RALLY_POINT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_RALLY_POINT -" + " lat:" + lat + " lng:" + lng + " alt:" + alt + " break_alt:" + break_alt + " land_dir:" + land_dir + " target_system:" + target_system + " target_component:" + target_component + " idx:" + idx + " count:" + count + " flags:" + flags;
    }
}
