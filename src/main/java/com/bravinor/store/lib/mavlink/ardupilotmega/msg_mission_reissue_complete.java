/*
 * Holds a one-byte completed index plus seven reserved bytes as message 141, eight payload bytes
 * in all. pack writes the index and then each reserve byte, and unpack reads them back in that
 * order into the existing reserve array. Objects are built either from field values for sending or
 * from a received packet, whose constructor copies sysid and compid before unpacking.
 */
package com.bravinor.store.lib.mavlink.ardupilotmega;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

import java.util.Arrays;

public class msg_mission_reissue_complete extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_REISSUE_COMPLETE = 141;
    /**
     * One index byte plus seven reserve bytes make 8. pack writes as many reserve bytes as the
     * array holds, so the byte count matches this length only for a seven-element array.
     */
    public static final int MAVLINK_MSG_LENGTH = 8;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_REISSUE_COMPLETE;

    public byte completed_index; //完成的一批次航点中最后一个航点的索引号（前端从此索引号开始重新发航点，任务不为空时）
    public byte[] reserve = new byte[7];    //预留

    public msg_mission_reissue_complete(byte completed_index, byte[] reserve) {
        this.completed_index = completed_index;
        this.reserve = reserve;
    }

    public msg_mission_reissue_complete(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_REISSUE_COMPLETE;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_REISSUE_COMPLETE;
        packet.payload.putByte(completed_index);

        for (byte data : reserve)
            packet.payload.putByte(data);

        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        completed_index = payload.getByte();

        // The loop bound is the array's current length, so an object built from a packet reads
        // exactly seven bytes into the array from the field initializer.
        for (int index = 0; index < reserve.length; index++)
            reserve[index] = payload.getByte();

    }

    @Override
    public String toString() {
        return "msg_mission_reissue_complete{" +
                "completed_index=" + completed_index +
                ", reserve=" + Arrays.toString(reserve) +
                '}';
    }
}
