/*
 * Converts message 59 between six float fields and a MAVLink packet payload. The packet
 * constructor copies the sender ids and unpacks. The no-argument constructor only sets msgid, so a
 * caller can fill the fields before calling pack, which writes them in declaration order. toString
 * lists all six values.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_autonomous_work extends MAVLinkMessage {
    /**
     * Six 4-byte floats make 24 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 24;
    private static final long serialVersionUID = 59;
    public static final int MAVLINK_MSG_ID_AUTONOMOUS_WORK = 59;
    public float afly_dis;
    public float awork_dis;
    public float awork_area;
    public float awork_total_time;
    public float awork_flow;
    public float awork_msg3;

    public MAVLinkPacket pack(){
        MAVLinkPacket mavLinkPacket = new MAVLinkPacket();
        mavLinkPacket.len = MAVLINK_MSG_LENGTH;
        // Sender ids are fixed at 255 and 190 rather than taken from this object.
        mavLinkPacket.sysid = 255;
        mavLinkPacket.compid = 190;
        mavLinkPacket.msgid = MAVLINK_MSG_ID_AUTONOMOUS_WORK;
        // The order here is the wire layout, and unpack reads the same sequence.
        mavLinkPacket.payload.putFloat(afly_dis);
        mavLinkPacket.payload.putFloat(awork_dis);
        mavLinkPacket.payload.putFloat(awork_area);
        mavLinkPacket.payload.putFloat(awork_total_time);
        mavLinkPacket.payload.putFloat(awork_flow);
        mavLinkPacket.payload.putFloat(awork_msg3);
        return mavLinkPacket;
    }

    public void unpack(MAVLinkPayload mavLinkPayload){
        // Rewinds so the six reads start at the payload's first byte.
        mavLinkPayload.resetIndex();
        afly_dis =  mavLinkPayload.getFloat();
        awork_dis =  mavLinkPayload.getFloat();
        awork_area =  mavLinkPayload.getFloat();
        awork_total_time =  mavLinkPayload.getFloat();
        awork_flow =  mavLinkPayload.getFloat();
        awork_msg3 =  mavLinkPayload.getFloat();
    }

    public msg_autonomous_work(MAVLinkPacket packet) {
        this.sysid = packet.sysid;
        this.compid = packet.compid;
        this.msgid = MAVLINK_MSG_ID_AUTONOMOUS_WORK;
        unpack(packet.payload);
    }

    public msg_autonomous_work() {
        this.msgid = MAVLINK_MSG_ID_AUTONOMOUS_WORK;
    }
    public String toString() {

        // Values are joined with a leading space and no class name prefix.
        String message =
                " afly_dis:" + afly_dis +
                " awork_dis:" + awork_dis +
                " awork_area:" + awork_area +
                " awork_total_time:" + awork_total_time +
                " awork_flow:" + awork_flow +
                " awork_msg3:" + awork_msg3;
        return message;
    }
}
