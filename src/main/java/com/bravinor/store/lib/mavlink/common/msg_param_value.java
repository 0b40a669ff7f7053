/*
 * Carries one parameter's value, name, index and the total parameter count, and converts it to and
 * from a 25-byte MAVLinkPacket payload. pack writes the float, the two shorts, the 16 name bytes
 * and the type byte in that order, and unpack reads them in the same order. setParam_Id and
 * getParam_Id convert the fixed name array to and from a String.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * A parameter value with its name, its index and the total parameter count.
 */
public class msg_param_value extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_PARAM_VALUE = 22;
    /**
     * 4 for the float, 2 each for count and index, 16 for the name and 1 for the type add up to
     * 25.
     */
    public static final int MAVLINK_MSG_LENGTH = 25;
    private static final long serialVersionUID = MAVLINK_MSG_ID_PARAM_VALUE;

    public float param_value;
    /**
     * Signed shorts: a count or index over 32767 shows as negative, and & 0xFFFF recovers the
     * unsigned number.
     */
    public short param_count;
    public short param_index;
    public byte param_id[] = new byte[16];
    public byte param_type;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_PARAM_VALUE;
        packet.payload.putFloat(param_value);
        // Count is written before index; unpack relies on exactly that order.
        packet.payload.putShort(param_count);
        packet.payload.putShort(param_index);
        for (int i = 0; i < param_id.length; i++) {
            packet.payload.putByte(param_id[i]);
        }
        packet.payload.putByte(param_type);
        return packet;
    }

    /**
     * Decode a param_value message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.param_value = payload.getFloat();
        this.param_count = payload.getShort();
        this.param_index = payload.getShort();
        for (int i = 0; i < this.param_id.length; i++) {
            this.param_id[i] = payload.getByte();
        }
        this.param_type = payload.getByte();
    }

    public msg_param_value() {
        msgid = MAVLINK_MSG_ID_PARAM_VALUE;
    }

    public msg_param_value(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_PARAM_VALUE;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Keeps the first 16 characters, zero-fills the rest; a 20-character id loses its last 4. Only
     * characters 1 to 127 survive the round trip through getParam_Id unchanged.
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
     * Collects bytes until a zero byte or the 16th position, whichever comes first.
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
        // Name bytes are printed numerically; call getParam_Id for text.
        return "MAVLINK_MSG_ID_PARAM_VALUE -" + " param_value:" + param_value + " param_count:" + param_count + " param_index:" + param_index + " param_id:" + java.util.Arrays.toString(param_id) + " param_type:" + param_type;
    }
}
