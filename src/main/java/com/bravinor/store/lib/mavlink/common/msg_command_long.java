package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * A command with up to seven parameters.
 */
public class msg_command_long extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_COMMAND_LONG = 76;
    public static final int MAVLINK_MSG_LENGTH = 33;
    private static final long serialVersionUID = MAVLINK_MSG_ID_COMMAND_LONG;

    public float param1;
    public float param2;
    public float param3;
    public float param4;
    public float param5;
    public float param6;
    public float param7;
    public short command;
    public byte target_system;
    public byte target_component;
    public byte confirmation;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
        packet.payload.putFloat(param1);
        packet.payload.putFloat(param2);
        packet.payload.putFloat(param3);
        packet.payload.putFloat(param4);
        packet.payload.putFloat(param5);
        packet.payload.putFloat(param6);
        packet.payload.putFloat(param7);
        packet.payload.putShort(command);
        packet.payload.putByte(target_system);
        packet.payload.putByte(target_component);
        packet.payload.putByte(confirmation);
        return packet;
    }

    /**
     * Decode a command_long message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.param1 = payload.getFloat();
        this.param2 = payload.getFloat();
        this.param3 = payload.getFloat();
        this.param4 = payload.getFloat();
        this.param5 = payload.getFloat();
        this.param6 = payload.getFloat();
        this.param7 = payload.getFloat();
        this.command = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        this.confirmation = payload.getByte();
    }

    public msg_command_long() {
        msgid = MAVLINK_MSG_ID_COMMAND_LONG;
    }

    public msg_command_long(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_COMMAND_LONG -" + " param1:" + param1 + " param2:" + param2 + " param3:" + param3 + " param4:" + param4 + " param5:" + param5 + " param6:" + param6 + " param7:" + param7 + " command:" + command + " target_system:" + target_system + " target_component:" + target_component + " confirmation:" + confirmation;
    }
}
