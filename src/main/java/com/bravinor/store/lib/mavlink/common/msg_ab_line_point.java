/*
 * Converts message 53 between eight int fields and a MAVLink packet payload. The packet
 * constructor copies the sender ids, sets msgid and calls unpack. Pack builds a fresh packet and
 * writes the same fields in the same order unpack reads them.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_ab_line_point extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID = 53;
    /// messate长度.
    public static final int MAVLINK_MSG_LENGTH = 32;
    private static final long serialVersionUID = 53;
    public int aLat;
    public int aLng;
    public int bLat;
    public int bLng;
    public int breakLat;
    public int breakLng;
    public int param1;
    public int param2;

    public msg_ab_line_point(MAVLinkPacket packet) {
        this.sysid = packet.sysid;
        this.compid = packet.compid;
        this.msgid = MAVLINK_MSG_ID;
        unpack(packet.payload);
    }

    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Outgoing packets always carry sender ids 255 and 190, whatever sysid and compid this
        // object holds.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID;
        // This write order is the wire layout and must match the read order in unpack exactly.
        packet.payload.putInt(aLat);
        packet.payload.putInt(aLng);
        packet.payload.putInt(bLat);
        packet.payload.putInt(bLng);
        packet.payload.putInt(breakLat);
        packet.payload.putInt(breakLng);
        packet.payload.putInt(param1);
        packet.payload.putInt(param2);
        return packet;
    }

    public void unpack(MAVLinkPayload payload) {
        // Rewinds the payload so reading starts at its first byte even if it was read before.
        payload.resetIndex();
        aLat = payload.getInt();
        aLng = payload.getInt();
        bLat = payload.getInt();
        bLng = payload.getInt();
        breakLat = payload.getInt();
        breakLng = payload.getInt();
        param1 = payload.getInt();
        param2 = payload.getInt();
    }

    /**
     * Compares all eight int fields and returns false for a null argument.
     */
    public boolean equals(msg_ab_line_point msg) {
        if (msg == null) return false;
        if (msg.aLat != aLat || msg.aLng != aLng || msg.bLat != bLat || msg.bLng != bLng ||
                msg.param1 != param1 || msg.param2 != param2 || msg.breakLat != breakLat || msg.breakLng != breakLng)
            return false;
        return true;
    }
}
