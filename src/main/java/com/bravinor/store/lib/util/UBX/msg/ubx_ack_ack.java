/*
 * Decodes an ACK-ACK payload, whose two bytes are the class and id of the acknowledged message.
 * The packet constructor copies the header from the UBXPacket, then unpack reads the payload from
 * its start.
 */
package com.bravinor.store.lib.util.UBX.msg;

import com.bravinor.store.lib.util.UBX.UBXMessage;
import com.bravinor.store.lib.util.UBX.UBXPacket;
import com.bravinor.store.lib.util.UBX.UBXPayload;

/**
 * UBX message class to contain the ACK-ACK message
 */
public class ubx_ack_ack extends UBXMessage {

    public static final byte UBX_CLASS_ACK_ACK = 0x01;

    public byte clsID;
    public byte msgID;

    public ubx_ack_ack() {

    }

    public ubx_ack_ack(UBXPacket packet) {
        char1 = UBXPacket.CHAR1;
        char2 = UBXPacket.CHAR2;
        cla = packet.cla;
        id = packet.id;
        length = packet.length;
        unpack(packet.payload);
    }

    @Override
    public void unpack(UBXPayload payload) {
        // Rewinding first makes the read start at offset 0, wherever earlier reads left the index.
        payload.resetIndex();
        clsID = payload.getByte();
        msgID = payload.getByte();
    }

    @Override
    public UBXPacket pack() {
        return null;
    }
}
