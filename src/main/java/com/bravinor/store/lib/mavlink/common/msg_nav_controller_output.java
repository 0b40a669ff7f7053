/*
 * Packs and unpacks navigation controller output: five float values followed by three short
 * values. pack writes them in a fixed order and unpack reads them in that order, so the layout is
 * shared state between the two methods and must change in both at once. The packet constructor
 * records the sender ids before decoding, and toString prints every field for logging.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * Navigation controller state: desired attitude, altitude and speed errors, bearings and distance to the waypoint.
 */
public class msg_nav_controller_output extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_NAV_CONTROLLER_OUTPUT = 62;
    /**
     * Five floats of 4 bytes each give 20, and three shorts of 2 bytes each give 6, so the payload
     * is 26 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 26;
    private static final long serialVersionUID = MAVLINK_MSG_ID_NAV_CONTROLLER_OUTPUT;

    public float nav_roll;
    public float nav_pitch;
    public float alt_error;
    public float aspd_error;
    public float xtrack_error;
    public short nav_bearing;
    public short target_bearing;
    /**
     * A signed short holds -32768 to 32767; a wire value of 40000 would read back as -25536, and
     * wp_dist & 0xFFFF recovers it.
     */
    public short wp_dist;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Sender ids 255 and 190 are written into every packet built here.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_NAV_CONTROLLER_OUTPUT;
        // All floats are written before the shorts; unpack follows the same order, so fields must
        // not be reordered in only one method.
        packet.payload.putFloat(nav_roll);
        packet.payload.putFloat(nav_pitch);
        packet.payload.putFloat(alt_error);
        packet.payload.putFloat(aspd_error);
        packet.payload.putFloat(xtrack_error);
        packet.payload.putShort(nav_bearing);
        packet.payload.putShort(target_bearing);
        packet.payload.putShort(wp_dist);
        return packet;
    }

    /**
     * Decode a nav_controller_output message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Decoding always restarts at the first payload byte.
        payload.resetIndex();
        this.nav_roll = payload.getFloat();
        this.nav_pitch = payload.getFloat();
        this.alt_error = payload.getFloat();
        this.aspd_error = payload.getFloat();
        this.xtrack_error = payload.getFloat();
        this.nav_bearing = payload.getShort();
        this.target_bearing = payload.getShort();
        this.wp_dist = payload.getShort();
    }

    public msg_nav_controller_output() {
        msgid = MAVLINK_MSG_ID_NAV_CONTROLLER_OUTPUT;
    }

    public msg_nav_controller_output(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_NAV_CONTROLLER_OUTPUT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_NAV_CONTROLLER_OUTPUT -" + " nav_roll:" + nav_roll + " nav_pitch:" + nav_pitch + " alt_error:" + alt_error + " aspd_error:" + aspd_error + " xtrack_error:" + xtrack_error + " nav_bearing:" + nav_bearing + " target_bearing:" + target_bearing + " wp_dist:" + wp_dist;
    }
}
