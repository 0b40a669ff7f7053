/*
 * Holds the work breakpoint as an integer-positioned mission item and converts it to and from a
 * MAVLinkPacket. pack writes four float parameters, the int x and y, the float z, two shorts and
 * five bytes in that order, and unpack reads the same order back. Besides the usual empty and
 * packet constructors there is a copy constructor. A caller can use it to keep a separate snapshot
 * of a breakpoint and change one copy without touching the other.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * The work breakpoint as a mission item with integer position (x latitude, y longitude in degrees x 1E7), in the layout of MISSION_ITEM_INT.
 */
public class msg_mission_item_breakpoint extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_MISSION_ITEM_BREAKPOINT = 73;
    /**
     * 4 x 4 + 2 x 4 + 4 + 2 x 2 + 5 x 1 = 37 bytes. This is the same length as the float mission
     * item, because an int and a float are both four bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 37;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_ITEM_BREAKPOINT;

    public float param1;
    public float param2;
    public float param3;
    public float param4;
    /**
     * Integer degrees x 1E7, so 1163974280 is 116.3974280 degrees. To get a double, divide by 1e7
     * rather than using integer division, which would drop the fraction.
     */
    public int x;
    public int y;
    public float z;
    public short seq;
    public short command;
    public byte target_system;
    public byte target_component;
    public byte frame;
    public byte current;
    public byte autocontinue;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_ITEM_BREAKPOINT;
        packet.payload.putFloat(param1);
        packet.payload.putFloat(param2);
        packet.payload.putFloat(param3);
        packet.payload.putFloat(param4);
        // Written with putInt, not putFloat. Changing either side alone changes how the receiver
        // interprets the four bytes.
        packet.payload.putInt(x);
        packet.payload.putInt(y);
        packet.payload.putFloat(z);
        packet.payload.putShort(seq);
        packet.payload.putShort(command);
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        packet.payload.putByte(frame);
        packet.payload.putByte(current);
        packet.payload.putByte(autocontinue);
        return packet;
    }

    /**
     * Decode a mission_item_breakpoint message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.param1 = payload.getFloat();
        this.param2 = payload.getFloat();
        this.param3 = payload.getFloat();
        this.param4 = payload.getFloat();
        this.x = payload.getInt();
        this.y = payload.getInt();
        this.z = payload.getFloat();
        this.seq = payload.getShort();
        this.command = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        this.frame = payload.getByte();
        this.current = payload.getByte();
        this.autocontinue = payload.getByte();
    }

    public msg_mission_item_breakpoint() {
        msgid = MAVLINK_MSG_ID_MISSION_ITEM_BREAKPOINT;
    }

    public msg_mission_item_breakpoint(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_ITEM_BREAKPOINT;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Copies every field of another breakpoint.
     */
    public msg_mission_item_breakpoint(msg_mission_item_breakpoint other) {
        // Delegating to this() sets msgid, so even a copy of null is a valid, all-zero breakpoint
        // message.
        this();
        if (other != null) {
            // Only the payload fields are copied; sysid and compid keep their defaults rather than
            // taking the other message's sender ids. All fields are primitives, so the copy shares
            // no state with other.
            this.param1 = other.param1;
            this.param2 = other.param2;
            this.param3 = other.param3;
            this.param4 = other.param4;
            this.x = other.x;
            this.y = other.y;
            this.z = other.z;
            this.seq = other.seq;
            this.command = other.command;
            this.target_system = other.target_system;
            this.target_component = other.target_component;
            this.frame = other.frame;
            this.current = other.current;
            this.autocontinue = other.autocontinue;
        }
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_MISSION_ITEM_BREAKPOINT -" + " param1:" + param1 + " param2:" + param2 + " param3:" + param3 + " param4:" + param4 + " x:" + x + " y:" + y + " z:" + z + " seq:" + seq + " command:" + command + " target_system:" + target_system + " target_component:" + target_component + " frame:" + frame + " current:" + current + " autocontinue:" + autocontinue;
    }
}
