package com.bravinor.store.lib.mavlink;

/**
 * Byte-stream parser for MAVLink v1: hands back a packet when a whole frame with a valid CRC has
 * been read, and drops frames whose CRC does not match.
 */
public class Parser {

    enum MAV_states {
        MAVLINK_PARSE_STATE_UNINIT, MAVLINK_PARSE_STATE_IDLE, MAVLINK_PARSE_STATE_GOT_STX,
        MAVLINK_PARSE_STATE_GOT_LENGTH, MAVLINK_PARSE_STATE_GOT_SEQ, MAVLINK_PARSE_STATE_GOT_SYSID,
        MAVLINK_PARSE_STATE_GOT_COMPID, MAVLINK_PARSE_STATE_GOT_MSGID, MAVLINK_PARSE_STATE_GOT_CRC1,
        MAVLINK_PARSE_STATE_GOT_PAYLOAD
    }

    MAV_states state = MAV_states.MAVLINK_PARSE_STATE_UNINIT;

    public int crcErrors;
    public int receivedPackets;

    private MAVLinkPacket m;

    public MAVLinkPacket mavlink_parse_char(int c) {
        c = c & 0xff;
        switch (state) {
            case MAVLINK_PARSE_STATE_UNINIT:
            case MAVLINK_PARSE_STATE_IDLE:
                if (c == MAVLinkPacket.MAVLINK_STX) {
                    state = MAV_states.MAVLINK_PARSE_STATE_GOT_STX;
                    m = new MAVLinkPacket();
                }
                break;
            case MAVLINK_PARSE_STATE_GOT_STX:
                m.len = c;
                state = MAV_states.MAVLINK_PARSE_STATE_GOT_LENGTH;
                break;
            case MAVLINK_PARSE_STATE_GOT_LENGTH:
                m.seq = c;
                state = MAV_states.MAVLINK_PARSE_STATE_GOT_SEQ;
                break;
            case MAVLINK_PARSE_STATE_GOT_SEQ:
                m.sysid = c;
                state = MAV_states.MAVLINK_PARSE_STATE_GOT_SYSID;
                break;
            case MAVLINK_PARSE_STATE_GOT_SYSID:
                m.compid = c;
                state = MAV_states.MAVLINK_PARSE_STATE_GOT_COMPID;
                break;
            case MAVLINK_PARSE_STATE_GOT_COMPID:
                m.msgid = c;
                state = m.len == 0 ? MAV_states.MAVLINK_PARSE_STATE_GOT_PAYLOAD
                        : MAV_states.MAVLINK_PARSE_STATE_GOT_MSGID;
                break;
            case MAVLINK_PARSE_STATE_GOT_MSGID:
                m.payload.add((byte) c);
                if (m.payloadIsFilled()) {
                    state = MAV_states.MAVLINK_PARSE_STATE_GOT_PAYLOAD;
                }
                break;
            case MAVLINK_PARSE_STATE_GOT_PAYLOAD:
                m.generateCRC();
                if (c != m.crc.getLSB()) {
                    crcErrors++;
                    state = c == MAVLinkPacket.MAVLINK_STX ? restart() : MAV_states.MAVLINK_PARSE_STATE_IDLE;
                } else {
                    state = MAV_states.MAVLINK_PARSE_STATE_GOT_CRC1;
                }
                break;
            case MAVLINK_PARSE_STATE_GOT_CRC1:
                if (c != m.crc.getMSB()) {
                    crcErrors++;
                    state = c == MAVLinkPacket.MAVLINK_STX ? restart() : MAV_states.MAVLINK_PARSE_STATE_IDLE;
                } else {
                    state = MAV_states.MAVLINK_PARSE_STATE_IDLE;
                    receivedPackets++;
                    return m;
                }
                break;
        }
        return null;
    }

    private MAV_states restart() {
        m = new MAVLinkPacket();
        return MAV_states.MAVLINK_PARSE_STATE_GOT_STX;
    }
}
