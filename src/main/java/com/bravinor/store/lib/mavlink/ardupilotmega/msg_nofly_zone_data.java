/*
 * Carries one block of no-fly-zone data as message 56: thirty-two ints followed by version, num,
 * ofs and id. pack writes the whole int array first and then the remaining fields, and unpack
 * reads them in exactly that order into the existing data array. A received packet is decoded
 * through the packet constructor, which copies sysid and compid before unpacking.
 */
package com.bravinor.store.lib.mavlink.ardupilotmega;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * 禁飞区数据包
 */
public class msg_nofly_zone_data extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_NOFLY_ZONE_DATA = 56;
    public static final long serialVersionUID = MAVLINK_MSG_ID_NOFLY_ZONE_DATA;

    /**
     * Thirty-two four-byte ints, three shorts and one byte: 32 × 4 + 3 × 2 + 1 = 128 + 6 + 1 =
     * 135.
     */
    public static final int MAVLINK_MSG_LENGTH = 135;

    //禁飞区
    public int data[] = new int[32];
    public short version;    //禁飞区版本号
    public short num;        //整包数据个数
    public short ofs;        //禁飞区位置偏移位
    public byte id;            //禁飞区ID

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_nofly_zone_data() {
        msgid = MAVLINK_MSG_ID_NOFLY_ZONE_DATA;
    }

    /**
     * Constructor for a new message, initializes msgid and all payload variables
     */
    public msg_nofly_zone_data(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_NOFLY_ZONE_DATA;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_NOFLY_ZONE_DATA;
        // Every int in data is written, so the payload size matches 135 only while the array keeps
        // 32 entries.
        for (int i : data)
            packet.payload.putInt(i);
        packet.payload.putShort(version);
        packet.payload.putShort(num);
        packet.payload.putShort(ofs);
        packet.payload.putByte(id);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        for (int index = 0; index < data.length; index++)
            data[index] = payload.getInt();
        version = payload.getShort();
        num = payload.getShort();
        ofs = payload.getShort();
        id = payload.getByte();
    }
}
