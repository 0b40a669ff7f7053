/*
 * Turns bytes into upper-case hex text or raw strings for logging.
 */
package com.qx.wz.utils;

/**
 * Hex and text views of byte arrays for logs.
 */
public class HexDump {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte b) {
        // The upper nibble goes first and is masked after the shift, so sign extension of negative
        // bytes drops out: byte -1 (0xFF) gives "FF".
        return new String(new char[]{HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }

    public static String dumpHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            sb.append(toHexString(b)).append(' ');
        }
        // trim drops the trailing space: {0x0A, 0xFF} gives "0A FF".
        return sb.toString().trim();
    }

    public static String bytes2String(byte[] data, int offset, int length) {
        // Decodes with the platform default charset.
        return new String(data, offset, length);
    }
}
