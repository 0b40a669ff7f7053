/*
 * Packs the heads-up-display readings (airspeed, groundspeed, altitude, climb rate, heading and
 * throttle) into a 20-byte payload and reads them back. The four floats are written before the two
 * shorts, and unpack reads them in that same order. Keep both methods in step with each other and
 * with MAVLINK_MSG_LENGTH.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * HUD values: speeds in m/s, altitude in m, heading in degrees, throttle in percent.
 */
public class msg_vfr_hud extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_VFR_HUD = 74;
    /**
     * 4 floats × 4 bytes + 2 shorts × 2 bytes = 16 + 4 = 20.
     */
    public static final int MAVLINK_MSG_LENGTH = 20;
    private static final long serialVersionUID = MAVLINK_MSG_ID_VFR_HUD;

    public float airspeed;
    public float groundspeed;
    public float alt;
    public float climb;
    /**
     * heading and throttle hold whole numbers; a caller holding a float must cast it, which drops
     * the fraction.
     */
    public short heading;
    public short throttle;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_VFR_HUD;
        // Floats first, then the shorts, mirroring unpack.
        packet.payload.putFloat(airspeed);
        packet.payload.putFloat(groundspeed);
        packet.payload.putFloat(alt);
        packet.payload.putFloat(climb);
        packet.payload.putShort(heading);
        packet.payload.putShort(throttle);
        return packet;
    }

    /**
     * Decode a vfr_hud message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.airspeed = payload.getFloat();
        this.groundspeed = payload.getFloat();
        this.alt = payload.getFloat();
        this.climb = payload.getFloat();
        this.heading = payload.getShort();
        this.throttle = payload.getShort();
    }

    public msg_vfr_hud() {
        msgid = MAVLINK_MSG_ID_VFR_HUD;
    }

    /**
     * Builds the readings from a received packet, keeping its sender ids.
     */
    public msg_vfr_hud(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_VFR_HUD;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_VFR_HUD -" + " airspeed:" + airspeed + " groundspeed:" + groundspeed + " alt:" + alt + " climb:" + climb + " heading:" + heading + " throttle:" + throttle;
    }
}
