/*
 * Maps message id 9 to public fields and back. pack writes five shorts and then the fifty-entry
 * firmware_version array, and unpack reads them in the same order, so the two methods must change
 * together. The packet constructor copies sysid and compid before unpacking. The firmware helpers
 * convert between the short array and text, one character per entry.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_mission_message extends MAVLinkMessage{

    private static final long serialVersionUID = 9L;
    public static final int MAVLINK_MSG_ID_MISSION_ITEM = 9;
    /**
     * The five scalar shorts plus fifty array entries make 55 shorts, and 110 equals two bytes for
     * each of them.
     */
    public static final int MAVLINK_MSG_LENGTH = 110;

    public short pump;
    public short level;
    public short break_point_reason;
    public short break_point_status;
    public short cmd_index;
    /**
     * The array always holds fifty entries: pack writes every one and unpack fills every one,
     * however short the text they hold.
     */
    public short[] firmware_version = new short[50];


    public msg_mission_message() {
        msgid = MAVLINK_MSG_ID_MISSION_ITEM;
    }

    public msg_mission_message(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_MISSION_ITEM;

        unpack(mavLinkPacket.payload);
    }

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The sender ids are fixed here, so a message built from a received packet goes out with
        // 255 and 190, not with the sysid and compid it stored.
        packet.sysid = 255;
        packet.compid = 190;

        packet.msgid = MAVLINK_MSG_ID_MISSION_ITEM;

        packet.payload.putShort(pump);
        packet.payload.putShort(level);
        packet.payload.putShort(break_point_reason);
        packet.payload.putShort(break_point_status);
        packet.payload.putShort(cmd_index);

        for( short temp: firmware_version){
            packet.payload.putShort(temp);
        }

        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Restarting at index zero makes every call read from the first field, even if the payload
        // was read before.
        payload.resetIndex();

        pump = payload.getShort();
        level = payload.getShort();
        break_point_reason = payload.getShort();
        break_point_status = payload.getShort();
        cmd_index = payload.getShort();

        for ( int i =0; i< firmware_version.length; i++){
            firmware_version[i] = payload.getShort();
        }


    }

    /** The flight controller's firmware version: its text, one character a short, up to the first 0. */
    public String getFirmwareVersion() {
        StringBuilder version = new StringBuilder();
        for (int i = 0; i < firmware_version.length && firmware_version[i] != 0; i++) {
            version.append((char) firmware_version[i]);
        }
        return version.toString();
    }

    public void setFirmwareVersion(String version) {
        for (int i = 0; i < firmware_version.length; i++) {
            // Characters past the fiftieth are dropped and the remaining entries are padded with
            // 0. For example, "V1.2" fills four entries and leaves 46 zeros, and
            // getFirmwareVersion stops at the first of those zeros.
            firmware_version[i] = (short) (i < version.length() ? version.charAt(i) : 0);
        }
    }

    @Override
    public String toString() {
        return  "N/A";
    }
}
