/*
 * Maps a second-receiver GPS report between a MAVLinkPacket and public fields. pack writes the
 * eight-byte timestamp first, then the ints, the shorts and the single bytes, widest first. unpack
 * reads them back in exactly that order, so a field moved in one method must move in the other.
 * pack always writes 255 and 190 as source ids, not this object's sysid and compid, so repacking a
 * decoded message changes its sender.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * The second GPS receiver: fix type, position in degrees x 1E7, satellites and the age of its corrections (ms).
 */
public class msg_gps2_raw extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_GPS2_RAW = 124;
    /**
     * 8 + 4 x 4 + 4 x 2 + 3 x 1 = 35 bytes, the total that pack writes.
     */
    public static final int MAVLINK_MSG_LENGTH = 35;
    private static final long serialVersionUID = MAVLINK_MSG_ID_GPS2_RAW;

    public long time_usec;
    public int lat;
    public int lon;
    public int alt;
    public int dgps_age;
    /**
     * eph, epv, vel and cog are signed shorts, so values above 32767 read as negative.
     */
    public short eph;
    public short epv;
    public short vel;
    public short cog;
    /**
     * fix_type, satellites_visible and dgps_numch are signed bytes, so a count above 127 reads as
     * negative; for example 200 becomes -56. Mask with & 0xFF to get the unsigned value.
     */
    public byte fix_type;
    public byte satellites_visible;
    public byte dgps_numch;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_GPS2_RAW;
        packet.payload.putLong(time_usec);
        packet.payload.putInt(lat);
        packet.payload.putInt(lon);
        packet.payload.putInt(alt);
        packet.payload.putInt(dgps_age);
        packet.payload.putShort(eph);
        packet.payload.putShort(epv);
        packet.payload.putShort(vel);
        packet.payload.putShort(cog);
        packet.payload.putByte(fix_type);
        packet.payload.putByte(satellites_visible);
        packet.payload.putByte(dgps_numch);
        return packet;
    }

    /**
     * Decode a gps2_raw message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Resets the payload's read index so decoding starts at the first byte, even if the
        // payload was read before.
        payload.resetIndex();
        this.time_usec = payload.getLong();
        this.lat = payload.getInt();
        this.lon = payload.getInt();
        this.alt = payload.getInt();
        this.dgps_age = payload.getInt();
        this.eph = payload.getShort();
        this.epv = payload.getShort();
        this.vel = payload.getShort();
        this.cog = payload.getShort();
        this.fix_type = payload.getByte();
        this.satellites_visible = payload.getByte();
        this.dgps_numch = payload.getByte();
    }

    public msg_gps2_raw() {
        msgid = MAVLINK_MSG_ID_GPS2_RAW;
    }

    public msg_gps2_raw(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_GPS2_RAW;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_GPS2_RAW -" + " time_usec:" + time_usec + " lat:" + lat + " lon:" + lon + " alt:" + alt + " dgps_age:" + dgps_age + " eph:" + eph + " epv:" + epv + " vel:" + vel + " cog:" + cog + " fix_type:" + fix_type + " satellites_visible:" + satellites_visible + " dgps_numch:" + dgps_numch;
    }
}
