/*
 * Carries a total waypoint count and a fixed table of twenty waypoint indexes as message 142. pack
 * writes total and then each list entry as shorts, and unpack reads them back in that order into
 * the existing list array.
 */
package com.bravinor.store.lib.mavlink.ardupilotmega;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkPayload;

public class msg_mission_reissue_list extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_REISSUE_LIST = 142;
    /**
     * Two bytes for total plus twenty two-byte entries: 2 + 20 × 2 = 42.
     */
    public static final int MAVLINK_MSG_LENGTH = 42;

    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_REISSUE_LIST;

    public short total; //总的航点数
    public short[] list = new short[20];    //需要重新发送的航点索引号，最后填0表示 列表结束，前端只重发列表中包含的航点数据

    public msg_mission_reissue_list(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_REISSUE_LIST;
        unpack(mavLinkPacket.payload);
    }

    public msg_mission_reissue_list(short total, short[] list) {
        this.total = total;
        this.list = list;
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_REISSUE_LIST;
        packet.payload.putShort(total);

        for (short i : list)
            packet.payload.putShort(i);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        total = payload.getShort();

        // Reading stops at list.length, which is twenty for an object built from a packet, so
        // every slot is overwritten, including any slots after the end marker.
        for (int index = 0; index < list.length; index++) {
            list[index] = payload.getShort();
        }

    }

}
