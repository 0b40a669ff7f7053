/*
 * Each constant is one frame written as two-digit hex strings in send order. Every string must be
 * parsed base-16 into a value from 0 to 255 and narrowed to a signed byte before writing. The
 * class holds no state.
 */
package com.qx.wz.deviceadapter.usb.usbserial.driver;

/**
 * UBX setup frames sent to an MC120M receiver after the port opens (the same frames the
 * YunZhuo and MC120M adapters send), one hex byte per string.
 */
public final class Command {
    public static final String[] cmd10_str = {"B5","62","06","01","08","00","02","15","00","01","00","01","00","00","28","4E"};
    public static final String[] cmd13_str = {"B5","62","06","00","14","00","01","00","00","00","D0","08","00","00","00","C2","01","00","07","00","03","00","00","00","00","00","C0","7E"};
    public static final String[] cmd15_str = {"B5","62","06","3E","34","00","00","00","20","06","00","08","10","00","01","00","01","01","01","01","03","00","00","00","01","01","03","08","10","00","01","00","01","01","04","00","08","00","00","00","01","01","05","00","03","00","00","00","01","01","06","08","0E","00","00","00","01","01","14","E1"};
    public static final String[] cmd22_str = {"B5","62","06","01","03","00","01","06","01","12","4F"};
    public static final String[] cmd23_str = {"B5","62","06","31","20","00","00","01","00","00","32","00","00","00","40","42","0F","00","40","42","0F","00","00","00","00","00","A0","86","01","00","00","00","00","00","F7","00","00","00","CA","B6"};

    /**
     * Private, so the class is never instantiated and serves only as a holder of constants.
     */
    private Command() {
    }
}
