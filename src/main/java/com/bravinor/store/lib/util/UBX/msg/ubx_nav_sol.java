/*
 * Decodes a NAV-SOL payload of mixed ints, shorts and bytes into public fields. The packet
 * constructor copies the header from the UBXPacket, and unpack reads every field in wire order
 * from offset 0. UBXConnection forwards only gpsFix and numSV.
 */
package com.bravinor.store.lib.util.UBX.msg;

import com.bravinor.store.lib.util.UBX.UBXMessage;
import com.bravinor.store.lib.util.UBX.UBXPacket;
import com.bravinor.store.lib.util.UBX.UBXPayload;

/**
 * UBX message class to contain the NAV-SOL message
 */
public class ubx_nav_sol extends UBXMessage {

    public static final byte UBX_CLASS_NAV_SOL = 0x06;

    public int iTOW;
    public int fTOW;
    public short week;
    /**
     * gpsFix at offset 10 and flags at 11 are single bytes between the week short and the ECEF
     * ints.
     */
    public byte gpsFix;
    public byte flags;
    public int ecefX;
    public int ecefY;
    public int ecefZ;
    public int pAcc;
    public int ecefVX;
    public int ecefVY;
    public int ecefVZ;
    public int sAcc;
    public short pDOP;
    public byte reserved1;
    /**
     * numSV sits at offset 47, after pDOP at 44 and reserved1 at 46.
     */
    public byte numSV;
    /**
     * Fixed at four bytes, so the loop in unpack reads offsets 48 to 51 and the layout ends at 52
     * bytes.
     */
    public byte[] reserved2 = new byte[4];

    public ubx_nav_sol() {

    }

    public ubx_nav_sol(UBXPacket packet) {
        char1 = UBXPacket.CHAR1;
        char2 = UBXPacket.CHAR2;
        cla = packet.cla;
        id = packet.id;
        length = packet.length;
        unpack(packet.payload);
    }

    @Override
    public void unpack(UBXPayload payload) {
        payload.resetIndex();
        // Each read advances the payload index by the field's size, so this order must match the
        // wire layout exactly; moving one read shifts all later fields.
        iTOW = payload.getInt();
        fTOW = payload.getInt();
        week = payload.getShort();
        gpsFix = payload.getByte();
        flags = payload.getByte();
        ecefX = payload.getInt();
        ecefY = payload.getInt();
        ecefZ = payload.getInt();
        pAcc = payload.getInt();
        ecefVX = payload.getInt();
        ecefVY = payload.getInt();
        ecefVZ = payload.getInt();
        sAcc = payload.getInt();
        pDOP = payload.getShort();
        reserved1 = payload.getByte();
        numSV = payload.getByte();
        for (int index = 0; index < reserved2.length; index++){
            reserved2[index] = payload.getByte();
        }
    }

    @Override
    public UBXPacket pack() {
        return null;
    }
}
