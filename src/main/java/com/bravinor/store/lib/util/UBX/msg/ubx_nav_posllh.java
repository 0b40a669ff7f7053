/*
 * Decodes a NAV-POSLLH payload of seven ints, read in order from offset 0 after the constructor
 * copies the header from the UBXPacket.
 */
package com.bravinor.store.lib.util.UBX.msg;

import com.bravinor.store.lib.util.UBX.UBXMessage;
import com.bravinor.store.lib.util.UBX.UBXPacket;
import com.bravinor.store.lib.util.UBX.UBXPayload;

/**
 * UBX message class to contain the NAV-POSLLH message
 */
public class ubx_nav_posllh extends UBXMessage {
    public static final byte UBX_CLASS_NAV_POSLLH = 0x02;
    
    public int iTOW;
    /**
     * lon comes before lat: lon is at offset 4, lat at 8 and height at 12, for 28 bytes in all.
     */
    public int lon;
    public int lat;
    /**
     * UBXConnection reports height divided by 1000 as altitude; hMSL is decoded but not passed on.
     */
    public int height;
    public int hMSL;
    public int hAcc;
    public int vAcc;
    
    public ubx_nav_posllh() {
        
    }
    
    public ubx_nav_posllh(UBXPacket packet) {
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
        iTOW = payload.getInt();
        lon = payload.getInt();
        lat = payload.getInt();
        height = payload.getInt();
        hMSL = payload.getInt();
        hAcc = payload.getInt();
        vAcc = payload.getInt();
    }

    @Override
    public UBXPacket pack() {
        return null;
    }
}
