/*
 * Carries a timestamp, three vibration levels and three clipping counters in a 32-byte payload.
 * pack writes the long, then the floats, then the ints, and unpack reads them back in the same
 * sequence. The two methods and MAVLINK_MSG_LENGTH must stay in agreement whenever a field
 * changes.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Vibration levels (m/s/s) on the three axes and the accelerometer clipping counts.
 */
public class msg_vibration extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_VIBRATION = 241;
    /**
     * 8 (time_usec) + 3 × 4 (floats) + 3 × 4 (ints) = 8 + 12 + 12 = 32.
     */
    public static final int MAVLINK_MSG_LENGTH = 32;
    private static final long serialVersionUID = MAVLINK_MSG_ID_VIBRATION;

    /**
     * A 64-bit timestamp here, unlike the 32-bit time_usec of the servo message.
     */
    public long time_usec;
    public float vibration_x;
    public float vibration_y;
    public float vibration_z;
    /**
     * The counters are signed ints, so a count above 2,147,483,647 would show as negative.
     */
    public int clipping_0;
    public int clipping_1;
    public int clipping_2;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_VIBRATION;
        // The 8-byte long leads, matching unpack's first getLong.
        packet.payload.putLong(time_usec);
        packet.payload.putFloat(vibration_x);
        packet.payload.putFloat(vibration_y);
        packet.payload.putFloat(vibration_z);
        packet.payload.putInt(clipping_0);
        packet.payload.putInt(clipping_1);
        packet.payload.putInt(clipping_2);
        return packet;
    }

    /**
     * Decode a vibration message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.time_usec = payload.getLong();
        this.vibration_x = payload.getFloat();
        this.vibration_y = payload.getFloat();
        this.vibration_z = payload.getFloat();
        this.clipping_0 = payload.getInt();
        this.clipping_1 = payload.getInt();
        this.clipping_2 = payload.getInt();
    }

    public msg_vibration() {
        msgid = MAVLINK_MSG_ID_VIBRATION;
    }

    /**
     * Decodes a received vibration report, keeping the sender's sysid and compid.
     */
    public msg_vibration(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_VIBRATION;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_VIBRATION -" + " time_usec:" + time_usec + " vibration_x:" + vibration_x + " vibration_y:" + vibration_y + " vibration_z:" + vibration_z + " clipping_0:" + clipping_0 + " clipping_1:" + clipping_1 + " clipping_2:" + clipping_2;
    }
}
