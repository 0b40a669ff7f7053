/*
 * Packs and unpacks a snapshot of up to 18 RC input channels with a timestamp, a channel count and
 * a signal strength byte. pack writes the int timestamp, then the 18 channel shorts from 1 to 18,
 * then chancount and rssi; unpack reads the same sequence back into the fields. Because both
 * methods hard-code this order and MAVLINK_MSG_LENGTH counts its bytes, adding or moving a field
 * needs matching edits in pack, unpack and the length. The packet constructor copies the sender
 * ids before decoding.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * RC input of up to 18 channels in microseconds.
 */
public class msg_rc_channels extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_RC_CHANNELS = 65;
    /**
     * 4 bytes for time_boot_ms, 18 channels of 2 bytes each (36) and 2 single bytes give 42.
     */
    public static final int MAVLINK_MSG_LENGTH = 42;
    private static final long serialVersionUID = MAVLINK_MSG_ID_RC_CHANNELS;

    /**
     * A signed int: values past 2147483647 read back negative; time_boot_ms & 0xFFFFFFFFL gives
     * the unsigned count as a long.
     */
    public int time_boot_ms;
    /**
     * Each channel is a signed short, so readings up to 32767 come back unchanged; larger wire
     * values turn negative and need & 0xFFFF.
     */
    public short chan1_raw;
    public short chan2_raw;
    public short chan3_raw;
    public short chan4_raw;
    public short chan5_raw;
    public short chan6_raw;
    public short chan7_raw;
    public short chan8_raw;
    public short chan9_raw;
    public short chan10_raw;
    public short chan11_raw;
    public short chan12_raw;
    public short chan13_raw;
    public short chan14_raw;
    public short chan15_raw;
    public short chan16_raw;
    public short chan17_raw;
    public short chan18_raw;
    /**
     * chancount and rssi are signed bytes; a wire value of 200 reads as -56 and & 0xFF restores
     * 200.
     */
    public byte chancount;
    public byte rssi;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Fixed sender ids 255 and 190 go into every packet this class builds.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_RC_CHANNELS;
        // The timestamp goes first, the channel shorts next in numeric order and the two bytes
        // last; unpack follows the same order.
        packet.payload.putInt(time_boot_ms);
        packet.payload.putShort(chan1_raw);
        packet.payload.putShort(chan2_raw);
        packet.payload.putShort(chan3_raw);
        packet.payload.putShort(chan4_raw);
        packet.payload.putShort(chan5_raw);
        packet.payload.putShort(chan6_raw);
        packet.payload.putShort(chan7_raw);
        packet.payload.putShort(chan8_raw);
        packet.payload.putShort(chan9_raw);
        packet.payload.putShort(chan10_raw);
        packet.payload.putShort(chan11_raw);
        packet.payload.putShort(chan12_raw);
        packet.payload.putShort(chan13_raw);
        packet.payload.putShort(chan14_raw);
        packet.payload.putShort(chan15_raw);
        packet.payload.putShort(chan16_raw);
        packet.payload.putShort(chan17_raw);
        packet.payload.putShort(chan18_raw);
        packet.payload.putByte(chancount);
        packet.payload.putByte(rssi);
        return packet;
    }

    /**
     * Decode a rc_channels message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinding the payload lets decoding start from byte 0 every time.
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
        this.chan9_raw = payload.getShort();
        this.chan10_raw = payload.getShort();
        this.chan11_raw = payload.getShort();
        this.chan12_raw = payload.getShort();
        this.chan13_raw = payload.getShort();
        this.chan14_raw = payload.getShort();
        this.chan15_raw = payload.getShort();
        this.chan16_raw = payload.getShort();
        this.chan17_raw = payload.getShort();
        this.chan18_raw = payload.getShort();
        this.chancount = payload.getByte();
        this.rssi = payload.getByte();
    }

    public msg_rc_channels() {
        msgid = MAVLINK_MSG_ID_RC_CHANNELS;
    }

    /**
     * Copies sysid and compid from the packet, fixes msgid from the constant and then fills every
     * field by unpacking.
     */
    public msg_rc_channels(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_RC_CHANNELS;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        // Lists every field as a decimal, so ids and counts above the signed range appear negative
        // here too.
        return "MAVLINK_MSG_ID_RC_CHANNELS -" + " time_boot_ms:" + time_boot_ms + " chan1_raw:" + chan1_raw + " chan2_raw:" + chan2_raw + " chan3_raw:" + chan3_raw + " chan4_raw:" + chan4_raw + " chan5_raw:" + chan5_raw + " chan6_raw:" + chan6_raw + " chan7_raw:" + chan7_raw + " chan8_raw:" + chan8_raw + " chan9_raw:" + chan9_raw + " chan10_raw:" + chan10_raw + " chan11_raw:" + chan11_raw + " chan12_raw:" + chan12_raw + " chan13_raw:" + chan13_raw + " chan14_raw:" + chan14_raw + " chan15_raw:" + chan15_raw + " chan16_raw:" + chan16_raw + " chan17_raw:" + chan17_raw + " chan18_raw:" + chan18_raw + " chancount:" + chancount + " rssi:" + rssi;
    }
}
