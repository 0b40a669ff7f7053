/*
 * Converts message 77, which pairs a short command value with a byte result, between its fields
 * and a MAVLink payload. The packet constructor copies the sender ids and unpacks. The empty
 * constructor sets msgid so a caller can fill the fields and call pack.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_command_ack extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_COMMAND_ACK = 77;
    /**
     * A 2-byte short plus a 1-byte result.
     */
    public static final int MAVLINK_MSG_LENGTH = 3;
    private static final long serialVersionUID = 77;
    public short command;
    public byte result;

    public MAVLinkPacket pack() {
        MAVLinkPacket mavLinkPacket = new MAVLinkPacket();
        mavLinkPacket.len = MAVLINK_MSG_LENGTH;
        // Sender ids are fixed at 255 and 190.
        mavLinkPacket.sysid = 255;
        mavLinkPacket.compid = 190;
        mavLinkPacket.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        // command precedes result, and unpack relies on that order.
        mavLinkPacket.payload.putShort(this.command);
        mavLinkPacket.payload.putByte(this.result);

        return mavLinkPacket;
    }

    public void unpack(MAVLinkPayload payload) {
        // Rewinds so command is read from the first two bytes.
        payload.resetIndex();

        this.command = payload.getShort();
        this.result = payload.getByte();
    }

    public msg_command_ack() {
        this.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
    }

    public msg_command_ack(MAVLinkPacket packet) {
        this.sysid = packet.sysid;
        this.compid = packet.compid;
        this.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        unpack(packet.payload);
    }


    public String toString() {
        // Prints both fields as signed Java values, so a result byte above 127 appears negative.
        return "MAVLINK_MSG_ID_COMMAND_ACK - command:" + this.command + " result:" + this.result;
    }
}
