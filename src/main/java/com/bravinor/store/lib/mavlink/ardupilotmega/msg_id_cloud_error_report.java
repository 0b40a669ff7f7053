/*
 * Carries three one-byte status codes as a three-byte message with id 71. pack writes
 * clouderrorcode, code4G and backcode in that order into a new packet, and unpack reads them back
 * in the same order, so the two methods must change together. A received packet becomes this
 * object through the packet constructor, which copies sysid and compid and then unpacks the
 * payload.
 */
package com.bravinor.store.lib.mavlink.ardupilotmega;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * ID:71
 * 云情况进行上报
 */
public class msg_id_cloud_error_report extends MAVLinkMessage
{
    public static final int MAVLINK_MSG_ID_CLOUD_ERROR_REPORT = 71;
    /**
     * Three fields of one byte each give the payload length of 3.
     */
    public static final int MAVLINK_MSG_LENGTH = 3;
    private static final long serialVersionUID = MAVLINK_MSG_ID_CLOUD_ERROR_REPORT;
    public byte clouderrorcode;
    public byte code4G;
    public byte backcode;

    @Override
    public MAVLinkPacket pack()
    {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Outgoing packets get the fixed sysid 255 and compid 190, not the sysid and compid held
        // by this object.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_CLOUD_ERROR_REPORT;
        packet.payload.putByte(clouderrorcode);
        packet.payload.putByte(code4G);
        packet.payload.putByte(backcode);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        clouderrorcode = payload.getByte();
        code4G = payload.getByte();
        backcode = payload.getByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_id_cloud_error_report()
    {
        msgid = MAVLINK_MSG_ID_CLOUD_ERROR_REPORT;
    }

    /**
     * Constructor for a new message, initializes msgid and all payload variables
     */
    public msg_id_cloud_error_report(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_CLOUD_ERROR_REPORT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_CLOUD_ERROR_REPORT - clouderrorcode:"+clouderrorcode+" code4G:"+code4G+" backcode:"+backcode;
    }

}
