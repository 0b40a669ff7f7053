/*
 * Carries one fused position report between a MAVLinkPacket and plain public fields. pack stamps a
 * new packet with the fixed length, source ids and message id, then appends the nine fields in a
 * fixed order. unpack reads them back in that same order, so the two sequences must always be
 * changed together. The packet constructor copies the sender ids and then calls unpack. The
 * no-argument constructor only sets msgid, for callers that fill the fields and call pack. pack
 * always writes 255 and 190 as source ids, whatever this object holds, so decoding and repacking a
 * message changes its sender.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Fused position in degrees x 1E7, altitudes in mm, speeds in cm/s, heading in cdeg.
 */
public class msg_global_position_int extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_GLOBAL_POSITION_INT = 33;
    /**
     * Five ints and four shorts: 5 x 4 + 4 x 2 = 28 bytes, exactly what pack writes.
     */
    public static final int MAVLINK_MSG_LENGTH = 28;
    private static final long serialVersionUID = MAVLINK_MSG_ID_GLOBAL_POSITION_INT;

    /**
     * Signed int, so a millisecond count past 2147483647 (about 24.8 days) reads as negative.
     */
    public int time_boot_ms;
    public int lat;
    public int lon;
    public int alt;
    public int relative_alt;
    public short vx;
    public short vy;
    public short vz;
    /**
     * Java short is signed, so a wire value above 32767 reads as negative; for example 65535
     * becomes -1. Use hdg & 0xFFFF to get the unsigned value.
     */
    public short hdg;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_GLOBAL_POSITION_INT;
        packet.payload.putInt(time_boot_ms);
        packet.payload.putInt(lat);
        packet.payload.putInt(lon);
        packet.payload.putInt(alt);
        packet.payload.putInt(relative_alt);
        packet.payload.putShort(vx);
        packet.payload.putShort(vy);
        packet.payload.putShort(vz);
        packet.payload.putShort(hdg);
        return packet;
    }

    /**
     * Decode a global_position_int message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.time_boot_ms = payload.getInt();
        this.lat = payload.getInt();
        this.lon = payload.getInt();
        this.alt = payload.getInt();
        this.relative_alt = payload.getInt();
        this.vx = payload.getShort();
        this.vy = payload.getShort();
        this.vz = payload.getShort();
        this.hdg = payload.getShort();
    }

    public msg_global_position_int() {
        msgid = MAVLINK_MSG_ID_GLOBAL_POSITION_INT;
    }

    public msg_global_position_int(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_GLOBAL_POSITION_INT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_GLOBAL_POSITION_INT -" + " time_boot_ms:" + time_boot_ms + " lat:" + lat + " lon:" + lon + " alt:" + alt + " relative_alt:" + relative_alt + " vx:" + vx + " vy:" + vy + " vz:" + vz + " hdg:" + hdg;
    }
}
