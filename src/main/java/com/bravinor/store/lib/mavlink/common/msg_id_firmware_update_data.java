/*
 * Wraps a fixed 102-byte block as a message. pack appends every element of data to a new packet,
 * and unpack overwrites data in place from the start of the payload. Unlike the typed messages, no
 * field layout lives here and callers index into data directly. The array is therefore shared,
 * mutable state between whoever fills it and pack.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Firmware and RTK-account data block: data[0] sub-command, data[1] module, then its content.
 */
public class msg_id_firmware_update_data extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA = 188;
    /**
     * Matches the array size below. pack declares 102 even if data has been swapped for an array
     * of another length.
     */
    public static final int MAVLINK_MSG_LENGTH = 102;
    private static final long serialVersionUID = MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA;

    public byte data[] = new byte[102];

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA;
        for (int i = 0; i < data.length; i++) {
            packet.payload.putByte(data[i]);
        }
        return packet;
    }

    /**
     * Decode a id_firmware_update_data message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        // Fills the existing array rather than allocating a new one, so a reference to data taken
        // earlier sees the new bytes.
        for (int i = 0; i < this.data.length; i++) {
            this.data[i] = payload.getByte();
        }
    }

    public msg_id_firmware_update_data() {
        msgid = MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA;
    }

    public msg_id_firmware_update_data(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_ID_FIRMWARE_UPDATE_DATA -" + " data:" + java.util.Arrays.toString(data);
    }
}
