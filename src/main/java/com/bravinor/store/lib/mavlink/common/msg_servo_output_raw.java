/*
 * Carries eight servo output values and a port number as a fixed 21-byte payload. pack writes the
 * fields into a new MAVLinkPacket in declaration order, and unpack reads them back in that same
 * order. Edit both methods together whenever a field is added, removed or retyped. The packet
 * constructor copies the sender ids from the received packet and then fills the fields through
 * unpack. The no-argument constructor only sets msgid, so every field stays zero until assigned.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Servo outputs 1 to 8 in microseconds.
 */
public class msg_servo_output_raw extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_SERVO_OUTPUT_RAW = 36;
    /**
     * Sum of the field widths as written by pack: 4 (time_usec) + 8 × 2 (servos) + 1 (port) = 21
     * bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 21;
    /**
     * Reuses the message id, so each message class gets a distinct serialization id.
     */
    private static final long serialVersionUID = MAVLINK_MSG_ID_SERVO_OUTPUT_RAW;

    public int time_usec;
    /**
     * Java short is signed, so a 16-bit value above 32767 shows as negative here; mask with 0xFFFF
     * to read it unsigned.
     */
    public short servo1_raw;
    public short servo2_raw;
    public short servo3_raw;
    public short servo4_raw;
    public short servo5_raw;
    public short servo6_raw;
    public short servo7_raw;
    public short servo8_raw;
    public byte port;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every packed message is stamped with these fixed sender ids, whatever sysid and compid
        // this object holds.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SERVO_OUTPUT_RAW;
        packet.payload.putInt(time_usec);
        packet.payload.putShort(servo1_raw);
        packet.payload.putShort(servo2_raw);
        packet.payload.putShort(servo3_raw);
        packet.payload.putShort(servo4_raw);
        packet.payload.putShort(servo5_raw);
        packet.payload.putShort(servo6_raw);
        packet.payload.putShort(servo7_raw);
        packet.payload.putShort(servo8_raw);
        packet.payload.putByte(port);
        return packet;
    }

    /**
     * Decode a servo_output_raw message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // The gets carry no field tags, so they must match pack's put order and widths exactly;
        // swapping two lines would silently give one field's bytes to another.
        payload.resetIndex();
        this.time_usec = payload.getInt();
        this.servo1_raw = payload.getShort();
        this.servo2_raw = payload.getShort();
        this.servo3_raw = payload.getShort();
        this.servo4_raw = payload.getShort();
        this.servo5_raw = payload.getShort();
        this.servo6_raw = payload.getShort();
        this.servo7_raw = payload.getShort();
        this.servo8_raw = payload.getShort();
        this.port = payload.getByte();
    }

    public msg_servo_output_raw() {
        msgid = MAVLINK_MSG_ID_SERVO_OUTPUT_RAW;
    }

    /**
     * Keeps the sender ids of the received packet, unlike pack, which always writes its fixed
     * ones.
     */
    public msg_servo_output_raw(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SERVO_OUTPUT_RAW;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_SERVO_OUTPUT_RAW -" + " time_usec:" + time_usec + " servo1_raw:" + servo1_raw + " servo2_raw:" + servo2_raw + " servo3_raw:" + servo3_raw + " servo4_raw:" + servo4_raw + " servo5_raw:" + servo5_raw + " servo6_raw:" + servo6_raw + " servo7_raw:" + servo7_raw + " servo8_raw:" + servo8_raw + " port:" + port;
    }
}
