/*
 * Decodes a NAV-DOP payload into a time field and seven dilution values. The packet constructor
 * copies the header from the UBXPacket and calls unpack, which reads the fields in wire order from
 * offset 0.
 */
package com.bravinor.store.lib.util.UBX.msg;

import com.bravinor.store.lib.util.UBX.UBXMessage;
import com.bravinor.store.lib.util.UBX.UBXPacket;
import com.bravinor.store.lib.util.UBX.UBXPayload;

/**
 * UBX message class to contain the NAV-DOP message
 */
public class ubx_nav_dop extends UBXMessage {

    public static final byte UBX_CLASS_NAV_DOP = 0x04;
    
    public int iTOW;
    public short gDOP;
    public short pDOP;
    public short tDOP;
    public short vDOP;
    /**
     * UBXConnection divides this by 100 before reporting it.
     */
    public short hDOP;
    public short nDOP;
    public short eDOP;
    
    public ubx_nav_dop() {
        
    }
    
    public ubx_nav_dop(UBXPacket packet) {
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
        // The read order fixes the offsets: iTOW at 0-3, then shorts at 4, 6, 8, 10, 12 (hDOP), 14
        // and 16, for 18 bytes in all; reordering a read shifts every later field.
        iTOW = payload.getInt();
        gDOP = payload.getShort();
        pDOP = payload.getShort();
        tDOP = payload.getShort();
        vDOP = payload.getShort();
        hDOP = payload.getShort();
        nDOP = payload.getShort();
        eDOP = payload.getShort();
    }

    @Override
    public UBXPacket pack() {
        return null;
    }
}
