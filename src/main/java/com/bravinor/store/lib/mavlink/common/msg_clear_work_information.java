/*
 * Converts message 95, which carries only a target system byte and a target component byte,
 * between its fields and a MAVLink payload. The packet constructor copies the sender ids and then
 * unpacks. The empty constructor sets msgid so callers can fill in the targets and call pack.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_clear_work_information extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID = 95;
    private static final long serialVersionUID = 95;
    /**
     * Two one-byte fields.
     */
    public static final int MAVLINK_MSG_LENGTH = 2;

    public byte target_system;
    public byte target_component;

    public msg_clear_work_information(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID;
        this.unpack(mavLinkPacket.payload);
    }

    public msg_clear_work_information(){this.msgid = MAVLINK_MSG_ID;}

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket mavLinkPacket = new MAVLinkPacket();
        mavLinkPacket.len = MAVLINK_MSG_LENGTH;
        // Sender ids are fixed at 255 and 190, and the destination travels in the payload bytes
        // instead.
        mavLinkPacket.sysid = 255;
        mavLinkPacket.compid = 190;
        mavLinkPacket.msgid = MAVLINK_MSG_ID;

        // target_system must come first, because unpack reads it first.
        mavLinkPacket.payload.putByte(target_system) ;
        mavLinkPacket.payload.putByte(target_component) ;

        return mavLinkPacket;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so target_system is read from the first byte.
        payload.resetIndex();
        target_system = payload.getByte() ;
        target_component  = payload.getByte() ;
    }
}
