/*
 * Converts message 72 between a MAVLink payload and its fields: five shorts, a 28-entry short
 * array, two more shorts and a trailing byte. The packet constructor copies the sender ids and
 * unpacks. The empty constructor sets only msgid for outgoing use, and pack writes the fields in
 * the order unpack reads them. Both array loops run over vcc.length, so the bytes written and read
 * follow the array's size.
 */
package com.bravinor.store.lib.mavlink.common;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

/**
 * BatteryZFMessage
 * Class representation of MavLink message BatteryZFMessage.
 */
public class msg_battery_zf_t extends MAVLinkMessage {
    /**
     * Five shorts (10 bytes), plus 28 shorts (56), plus two shorts (4), plus one byte gives 71.
     */
    public static final int MAVLINK_MSG_LENGTH = 71;
    private static final long serialVersionUID = 72;
    public static final int MAVLINK_MSG_ID_BATTERY_ZF = 72;
    public short total_vcc;
    public short relative_sur;
    public short current_bat;
    public short temperature;
    public short group_status;
    /**
     * Fixed at 28 entries. Pack and unpack loop over vcc.length, so a replacement array of another
     * size changes the bytes written and read.
     */
    public short vcc[] = new short[28];
    public short life;
    public short reserved;
    public byte type;

    public msg_battery_zf_t(MAVLinkPacket packet) {
        this.sysid = packet.sysid;
        this.compid = packet.compid;
        this.msgid = MAVLINK_MSG_ID_BATTERY_ZF;
        unpack(packet.payload);
    }

    public msg_battery_zf_t() {
        this.msgid = MAVLINK_MSG_ID_BATTERY_ZF;
    }

    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Sender ids are always 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_BATTERY_ZF;

        packet.payload.putShort(total_vcc);
        packet.payload.putShort(relative_sur);
        packet.payload.putShort(current_bat);
        packet.payload.putShort(temperature);
        packet.payload.putShort(group_status);
        // Writes one short per array entry, in index order, directly after group_status.
        for (int i = 0; i < vcc.length; i++) {
            packet.payload.putShort(vcc[i]);
        }
        packet.payload.putShort(life);
        packet.payload.putShort(reserved);
        // The single byte comes last, ending the payload at byte 71.
        packet.payload.putByte(type);

        return packet;
    }


    public void unpack(MAVLinkPayload payload) {
        // Rewinds so reading begins at the payload start.
        payload.resetIndex();

        total_vcc = payload.getShort();
        relative_sur = payload.getShort();
        current_bat = payload.getShort();
        temperature = payload.getShort();
        group_status = payload.getShort();
        // Fills the existing array in place rather than allocating a new one.
        for (int i = 0; i < vcc.length; i++) {
            vcc[i] = payload.getShort();
        }
        life = payload.getShort();
        reserved = payload.getShort();
        type = payload.getByte();
    }

    public String toString() {
        return "msg_battery_zf_t" +
                " - total_vcc:" + total_vcc +
                " relative_sur:" + relative_sur +
                " current_bat:" + current_bat +
                " temperature:" + temperature +
                " group_status:" + group_status +
                " vcc:" + vcc.toString() +
                " life:" + life +
                " reserved:" + reserved;
    }
}
