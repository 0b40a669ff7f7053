/*
 * Moves a raw GPS fix between a MAVLinkPacket and public fields. pack appends the timestamp, the
 * three position ints, four shorts and two bytes in one fixed order, and unpack reads that same
 * order back, so both must be edited together. It shares its ten fields and their order with the
 * second-receiver message but has no correction age or channel count. That gives it a shorter
 * length and its own message id.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Raw GPS: fix type, position in degrees x 1E7, altitude in mm, satellites visible.
 */
public class msg_gps_raw_int extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_GPS_RAW_INT = 24;
    /**
     * 8 + 3 x 4 + 4 x 2 + 2 x 1 = 30 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 30;
    private static final long serialVersionUID = MAVLINK_MSG_ID_GPS_RAW_INT;

    public long time_usec;
    /**
     * Scaled by 1E7, so 473977418 stands for 47.3977418 degrees. The extreme of 180 degrees,
     * 1800000000, still fits in an int.
     */
    public int lat;
    public int lon;
    public int alt;
    public short eph;
    public short epv;
    public short vel;
    public short cog;
    public byte fix_type;
    /**
     * Signed byte, so read it as satellites_visible & 0xFF for counts above 127.
     */
    public byte satellites_visible;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
        packet.payload.putLong(time_usec);
        packet.payload.putInt(lat);
        packet.payload.putInt(lon);
        packet.payload.putInt(alt);
        packet.payload.putShort(eph);
        packet.payload.putShort(epv);
        packet.payload.putShort(vel);
        packet.payload.putShort(cog);
        packet.payload.putByte(fix_type);
        packet.payload.putByte(satellites_visible);
        return packet;
    }

    /**
     * Decode a gps_raw_int message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.time_usec = payload.getLong();
        this.lat = payload.getInt();
        this.lon = payload.getInt();
        this.alt = payload.getInt();
        this.eph = payload.getShort();
        this.epv = payload.getShort();
        this.vel = payload.getShort();
        this.cog = payload.getShort();
        this.fix_type = payload.getByte();
        this.satellites_visible = payload.getByte();
    }

    public msg_gps_raw_int() {
        msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
    }

    /**
     * Keeps the sender ids of the received packet, but pack does not reuse them.
     */
    public msg_gps_raw_int(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_GPS_RAW_INT -" + " time_usec:" + time_usec + " lat:" + lat + " lon:" + lon + " alt:" + alt + " eph:" + eph + " epv:" + epv + " vel:" + vel + " cog:" + cog + " fix_type:" + fix_type + " satellites_visible:" + satellites_visible;
    }
}
