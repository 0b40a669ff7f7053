/*
 * Holds a request for one parameter and converts it to and from a 20-byte MAVLinkPacket payload.
 * The parameter name lives in a fixed 16-byte array; setParam_Id fills it from a String and
 * getParam_Id turns it back into text. pack writes the index, the two target ids and then all 16
 * name bytes, and unpack reads the same sequence, so both methods share that layout.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Requests one parameter by its id (name); param_index -1 means the name is used.
 */
public class msg_param_request_read extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_PARAM_REQUEST_READ = 20;
    /**
     * 2 bytes for param_index, 1 for each target id and 16 for param_id make 20.
     */
    public static final int MAVLINK_MSG_LENGTH = 20;
    private static final long serialVersionUID = MAVLINK_MSG_ID_PARAM_REQUEST_READ;

    public short param_index;
    public byte target_system;
    public byte target_component;
    /**
     * Always exactly 16 bytes; unpack overwrites this array in place rather than replacing it.
     */
    public byte param_id[] = new byte[16];

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
        packet.payload.putShort(param_index);
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        // All 16 bytes are written whatever the name length, so the payload size stays fixed.
        for (int i = 0; i < param_id.length; i++) {
            packet.payload.putByte(param_id[i]);
        }
        return packet;
    }

    /**
     * Decode a param_request_read message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.param_index = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        for (int i = 0; i < this.param_id.length; i++) {
            this.param_id[i] = payload.getByte();
        }
    }

    public msg_param_request_read() {
        msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
    }

    public msg_param_request_read(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Truncates to 16 characters and pads the rest with zero bytes; "RATE_P" fills bytes 0 to 5
     * and zeros 6 to 15. Each char keeps only its low 8 bits, so only characters 1 to 127
     * round-trip unchanged, and a null id throws NullPointerException at id.length().
     */
    public void setParam_Id(String id) {
        int len = Math.min(id.length(), 16);
        for (int i = 0; i < len; i++) {
            param_id[i] = (byte) id.charAt(i);
        }
        for (int i = len; i < 16; i++) {
            param_id[i] = 0;
        }
    }

    /**
     * Stops at the first zero byte, or after 16 bytes when the name uses the whole array with no
     * terminator.
     */
    public String getParam_Id() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (param_id[i] == 0) {
                break;
            }
            result.append((char) param_id[i]);
        }
        return result.toString();
    }

    @Override
    public String toString() {
        // param_id prints as a list of byte numbers; getParam_Id gives the readable name.
        return "MAVLINK_MSG_ID_PARAM_REQUEST_READ -" + " param_index:" + param_index + " target_system:" + target_system + " target_component:" + target_component + " param_id:" + java.util.Arrays.toString(param_id);
    }
}
