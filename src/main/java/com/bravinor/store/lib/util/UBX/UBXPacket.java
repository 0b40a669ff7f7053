/*
 * Holds one frame as filled in by Parser: class, id, declared length, payload bytes and both
 * checksum bytes. unpack picks the message class from class and id, and that class's constructor
 * copies the header and decodes the payload. Any pair not listed yields null, which UBXConnection
 * skips.
 */
package com.bravinor.store.lib.util.UBX;

import com.bravinor.store.lib.util.UBX.msg.ubx_ack_ack;
import com.bravinor.store.lib.util.UBX.msg.ubx_nav_dop;
import com.bravinor.store.lib.util.UBX.msg.ubx_nav_posllh;
import com.bravinor.store.lib.util.UBX.msg.ubx_nav_sol;

import java.io.Serializable;

/**
 * Packet class that a received UBX messages is shunted into
 */
public class UBXPacket implements Serializable {

    /**
     * Sync byte values that open every frame; Parser matches them, and the message constructors
     * copy them into char1 and char2.
     */
    public static final int CHAR1 = 0xB5;
    public static final int CHAR2 = 0x62;

    public int cla;
    public int id;
    /**
     * Declared length from the frame; the payload holds fewer bytes when this exceeds 256.
     */
    public int length;
    public UBXPayload payload = new UBXPayload();
    public byte ckA = 0x00;
    public byte ckB = 0x00;

    public UBXMessage unpack() {
        UBXMessage message = null;
        switch (cla) {
            case UBXCALSS.UBX_CLASS_NAV: //0x01
                message = unpackNAV();
                break;
            case UBXCALSS.UBX_CLASS_ACK: //0x05
                // ACK
                message = unpackACK();
                break;
        }

        return message;
    }

    private UBXMessage unpackNAV() {
        switch (id) {
            case ubx_nav_sol.UBX_CLASS_NAV_SOL: //0x06
                return new ubx_nav_sol(this);
            case ubx_nav_posllh.UBX_CLASS_NAV_POSLLH: //0x02
                return new ubx_nav_posllh(this);
            case ubx_nav_dop.UBX_CLASS_NAV_DOP:    //0x04
                return new ubx_nav_dop(this);
        }

        return null;
    }

    private UBXMessage unpackACK() {
        switch (id) {
            case ubx_ack_ack.UBX_CLASS_ACK_ACK: //0x01
                return new ubx_ack_ack(this);
        }

        return null;
    }
    
}
