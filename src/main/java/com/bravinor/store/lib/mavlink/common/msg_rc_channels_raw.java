/*
 * Converts raw RC input for channels 1 to 8, with a timestamp, a port byte and a signal strength
 * byte, to and from a 22-byte MAVLinkPacket payload. pack writes the int timestamp, the eight
 * channel shorts and then port and rssi; unpack reads them in the same order after rewinding the
 * payload. Both methods depend on that shared layout.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Raw RC input of channels 1 to 8 in microseconds.
 */
public class msg_rc_channels_raw extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_RC_CHANNELS_RAW = 35;
    /**
     * 4 for the timestamp, 8 channels of 2 bytes (16) and 2 single bytes make 22.
     */
    public static final int MAVLINK_MSG_LENGTH = 22;
    private static final long serialVersionUID = MAVLINK_MSG_ID_RC_CHANNELS_RAW;

    /**
     * Held signed, so the timestamp wraps negative after 2147483647 milliseconds; mask with
     * 0xFFFFFFFFL for the unsigned value.
     */
    public int time_boot_ms;
    public short chan1_raw;
    public short chan2_raw;
    public short chan3_raw;
    public short chan4_raw;
    public short chan5_raw;
    public short chan6_raw;
    public short chan7_raw;
    public short chan8_raw;
    /**
     * port and rssi are signed bytes, so 255 on the wire reads as -1; use & 0xFF for 0 to 255.
     */
    public byte port;
    public byte rssi;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every outgoing packet gets sender ids 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
        packet.payload.putInt(time_boot_ms);
        packet.payload.putShort(chan1_raw);
        packet.payload.putShort(chan2_raw);
        packet.payload.putShort(chan3_raw);
        packet.payload.putShort(chan4_raw);
        packet.payload.putShort(chan5_raw);
        packet.payload.putShort(chan6_raw);
        packet.payload.putShort(chan7_raw);
        packet.payload.putShort(chan8_raw);
        // The two byte fields come after all eight channels, matching unpack.
        packet.payload.putByte(port);
        packet.payload.putByte(rssi);
        return packet;
    }

    /**
     * Decode a rc_channels_raw message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reset first so a payload that was already read decodes from the start.
        payload.resetIndex();
        this.time_boot_ms = payload.getInt();
        this.chan1_raw = payload.getShort();
        this.chan2_raw = payload.getShort();
        this.chan3_raw = payload.getShort();
        this.chan4_raw = payload.getShort();
        this.chan5_raw = payload.getShort();
        this.chan6_raw = payload.getShort();
        this.chan7_raw = payload.getShort();
        this.chan8_raw = payload.getShort();
        this.port = payload.getByte();
        this.rssi = payload.getByte();
    }

    public msg_rc_channels_raw() {
        msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
    }

    /**
     * Keeps the packet's sysid and compid; msgid comes from the class constant.
     */
    public msg_rc_channels_raw(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_RC_CHANNELS_RAW -" + " time_boot_ms:" + time_boot_ms + " chan1_raw:" + chan1_raw + " chan2_raw:" + chan2_raw + " chan3_raw:" + chan3_raw + " chan4_raw:" + chan4_raw + " chan5_raw:" + chan5_raw + " chan6_raw:" + chan6_raw + " chan7_raw:" + chan7_raw + " chan8_raw:" + chan8_raw + " port:" + port + " rssi:" + rssi;
    }
}
