/*
 * Converts a second-IMU sample, one int timestamp and nine shorts for acceleration, angular speed
 * and magnetic field on three axes, to and from a 22-byte MAVLinkPacket payload. pack writes the
 * timestamp and then the shorts as acceleration, gyro and magnetometer x, y, z; unpack reads them
 * in the same order. That shared order and MAVLINK_MSG_LENGTH must be kept in step.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * The second IMU: acceleration (mg), angular speed (mrad/s) and magnetic field (mT x 1000).
 */
public class msg_scaled_imu2 extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_SCALED_IMU2 = 116;
    /**
     * 4 bytes for the timestamp plus nine shorts of 2 bytes each (18) make 22.
     */
    public static final int MAVLINK_MSG_LENGTH = 22;
    private static final long serialVersionUID = MAVLINK_MSG_ID_SCALED_IMU2;

    /**
     * A signed int, so values above 2147483647 read negative; & 0xFFFFFFFFL gives the unsigned
     * time.
     */
    public int time_boot_ms;
    /**
     * Each axis value is a signed short in the range -32768 to 32767.
     */
    public short xacc;
    public short yacc;
    public short zacc;
    public short xgyro;
    public short ygyro;
    public short zgyro;
    public short xmag;
    public short ymag;
    public short zmag;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        // Sender ids 255 and 190 are fixed for every packet built here.
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SCALED_IMU2;
        // Timestamp first, then acceleration, gyro and magnetometer triples; unpack reads in this
        // same order.
        packet.payload.putInt(time_boot_ms);
        packet.payload.putShort(xacc);
        packet.payload.putShort(yacc);
        packet.payload.putShort(zacc);
        packet.payload.putShort(xgyro);
        packet.payload.putShort(ygyro);
        packet.payload.putShort(zgyro);
        packet.payload.putShort(xmag);
        packet.payload.putShort(ymag);
        packet.payload.putShort(zmag);
        return packet;
    }

    /**
     * Decode a scaled_imu2 message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinding makes unpack independent of any earlier reads of the payload.
        payload.resetIndex();
        this.time_boot_ms = payload.getInt();
        this.xacc = payload.getShort();
        this.yacc = payload.getShort();
        this.zacc = payload.getShort();
        this.xgyro = payload.getShort();
        this.ygyro = payload.getShort();
        this.zgyro = payload.getShort();
        this.xmag = payload.getShort();
        this.ymag = payload.getShort();
        this.zmag = payload.getShort();
    }

    public msg_scaled_imu2() {
        msgid = MAVLINK_MSG_ID_SCALED_IMU2;
    }

    public msg_scaled_imu2(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SCALED_IMU2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_SCALED_IMU2 -" + " time_boot_ms:" + time_boot_ms + " xacc:" + xacc + " yacc:" + yacc + " zacc:" + zacc + " xgyro:" + xgyro + " ygyro:" + ygyro + " zgyro:" + zgyro + " xmag:" + xmag + " ymag:" + ymag + " zmag:" + zmag;
    }
}
