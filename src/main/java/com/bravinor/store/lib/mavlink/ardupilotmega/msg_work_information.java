/*
 * Reports three float work figures as message 60: flight distance, the distance of one work pass
 * and total area. pack writes fly_dis, work_dis and work_area in that order, and unpack reads them
 * back in the same order. Objects come either from the no-argument constructor, which only sets
 * msgid, or from a received packet, whose sysid and compid are copied before unpacking.
 */
package com.bravinor.store.lib.mavlink.ardupilotmega;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_work_information extends MAVLinkMessage
{
    /**
     * Three four-byte floats give 12 payload bytes. pack puts this length constant in len, while
     * the id constant below is used for msgid and serialVersionUID.
     */
    public static final int MAVLINK_MSG_ID_WORK_INFORMATION_LEN = 12;
    public static final int MAVLINT_MSG_ID_WORK_INFORMATION = 60;
    private static final long serialVersionUID = MAVLINT_MSG_ID_WORK_INFORMATION;

    public float fly_dis;			//飞行距离朝前  单位：m
    public float work_dis;			//前进一次作业总距离  单位：m
    public float work_area;			//总作业面积  单位：亩

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_work_information()
    {
        msgid = MAVLINT_MSG_ID_WORK_INFORMATION;
    }

    /**
     * Constructor for a new message, initializes msgid and all payload variables
     */
    public msg_work_information (MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINT_MSG_ID_WORK_INFORMATION;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_ID_WORK_INFORMATION_LEN;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINT_MSG_ID_WORK_INFORMATION;
        packet.payload.putFloat(fly_dis);
        packet.payload.putFloat(work_dis);
        packet.payload.putFloat(work_area);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        fly_dis = payload.getFloat();
        work_dis = payload.getFloat();
        work_area = payload.getFloat();
    }

}
