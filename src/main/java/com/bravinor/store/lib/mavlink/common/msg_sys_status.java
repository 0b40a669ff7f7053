/*
 * Reports the vehicle's overall state: three 32-bit sensor masks, load, battery voltage and
 * current, link drop rate, error counters and remaining battery. pack writes the ints first, then
 * the nine shorts, then the one byte, and unpack reads them in exactly that order. That layout
 * follows the field widths, not their meanings. Both methods and MAVLINK_MSG_LENGTH have to change
 * together if any field is touched.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * General system state: sensors, load, battery voltage, current and remaining charge.
 */
public class msg_sys_status extends MAVLinkMessage {

    public static final int MAVLINK_MSG_ID_SYS_STATUS = 1;
    /**
     * 3 × 4 bytes of sensor masks + 9 × 2 bytes of shorts + 1 byte of battery_remaining = 12 + 18
     * + 1 = 31.
     */
    public static final int MAVLINK_MSG_LENGTH = 31;
    private static final long serialVersionUID = MAVLINK_MSG_ID_SYS_STATUS;

    /**
     * The three masks are held as plain ints; when bit 31 is set the Java value is negative, but
     * each bit still reads the same.
     */
    public int onboard_control_sensors_present;
    public int onboard_control_sensors_enabled;
    public int onboard_control_sensors_health;
    public short load;
    public short voltage_battery;
    /**
     * Signed short, so a negative reading stays negative across a pack and unpack round trip.
     */
    public short current_battery;
    public short drop_rate_comm;
    public short errors_comm;
    public short errors_count1;
    public short errors_count2;
    public short errors_count3;
    public short errors_count4;
    /**
     * A single signed byte: only values from -128 to 127 survive the round trip.
     */
    public byte battery_remaining;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SYS_STATUS;
        // Widest fields first (ints, then shorts, then the byte); unpack depends on this exact
        // sequence.
        packet.payload.putInt(onboard_control_sensors_present);
        packet.payload.putInt(onboard_control_sensors_enabled);
        packet.payload.putInt(onboard_control_sensors_health);
        packet.payload.putShort(load);
        packet.payload.putShort(voltage_battery);
        packet.payload.putShort(current_battery);
        packet.payload.putShort(drop_rate_comm);
        packet.payload.putShort(errors_comm);
        packet.payload.putShort(errors_count1);
        packet.payload.putShort(errors_count2);
        packet.payload.putShort(errors_count3);
        packet.payload.putShort(errors_count4);
        packet.payload.putByte(battery_remaining);
        return packet;
    }

    /**
     * Decode a sys_status message into this class fields
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.onboard_control_sensors_present = payload.getInt();
        this.onboard_control_sensors_enabled = payload.getInt();
        this.onboard_control_sensors_health = payload.getInt();
        this.load = payload.getShort();
        this.voltage_battery = payload.getShort();
        this.current_battery = payload.getShort();
        this.drop_rate_comm = payload.getShort();
        this.errors_comm = payload.getShort();
        this.errors_count1 = payload.getShort();
        this.errors_count2 = payload.getShort();
        this.errors_count3 = payload.getShort();
        this.errors_count4 = payload.getShort();
        this.battery_remaining = payload.getByte();
    }

    public msg_sys_status() {
        msgid = MAVLINK_MSG_ID_SYS_STATUS;
    }

    /**
     * Decodes a received status report and keeps its original sysid and compid for the caller.
     */
    public msg_sys_status(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SYS_STATUS;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "MAVLINK_MSG_ID_SYS_STATUS -" + " onboard_control_sensors_present:" + onboard_control_sensors_present + " onboard_control_sensors_enabled:" + onboard_control_sensors_enabled + " onboard_control_sensors_health:" + onboard_control_sensors_health + " load:" + load + " voltage_battery:" + voltage_battery + " current_battery:" + current_battery + " drop_rate_comm:" + drop_rate_comm + " errors_comm:" + errors_comm + " errors_count1:" + errors_count1 + " errors_count2:" + errors_count2 + " errors_count3:" + errors_count3 + " errors_count4:" + errors_count4 + " battery_remaining:" + battery_remaining;
    }
}
