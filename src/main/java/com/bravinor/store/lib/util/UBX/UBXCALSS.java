/*
 * Class byte values that UBXPacket and UBXConnection switch on to route packets.
 */
package com.bravinor.store.lib.util.UBX;

public class UBXCALSS {
    public static final byte UBX_CLASS_NAV = 0x01;
    public static final byte UBX_CLASS_ACK = 0x05;
}
