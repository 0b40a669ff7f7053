/*
 * Acknowledges a no-fly-zone packet as message 57 with a version, an offset and an id. pack writes
 * version and ofs as shorts, followed by the id byte, and unpack reads them in the same order, so
 * reordering either side breaks decoding. The packet constructor copies compid and sysid, then
 * unpacks.
 */
package com.bravinor.store.lib.mavlink.ardupilotmega;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_nofly_zone_ack extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_NOFLY_ZONE_ACK = 57;
    public static final long serialVersionUID = MAVLINK_MSG_ID_NOFLY_ZONE_ACK;

    /**
     * Two shorts and one byte: 2 + 2 + 1 = 5 payload bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 5;

    //禁飞区ACK
    public short version;    //禁飞区版本号
    public short ofs;        //禁飞区位置偏移位
    public byte id;            //禁飞区ID

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_NOFLY_ZONE_ACK;
        // The ack carries the same version, ofs and id fields that trail the data message, without
        // its int block.
        packet.payload.putShort(version);
        packet.payload.putShort(ofs);
        packet.payload.putByte(id);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        version = payload.getShort();
        ofs = payload.getShort();
        id = payload.getByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_nofly_zone_ack() {
        msgid = MAVLINK_MSG_ID_NOFLY_ZONE_ACK;
    }

    /**
     * Constructor for a new message, initializes msgid and all payload variables
     */
    public msg_nofly_zone_ack(MAVLinkPacket mavLinkPacket) {
        this.compid = mavLinkPacket.compid;
        this.sysid = mavLinkPacket.sysid;
        this.msgid = MAVLINK_MSG_ID_NOFLY_ZONE_ACK;
        unpack(mavLinkPacket.payload);
    }

}
