package com.torbetra.util;

/**
 * Hex text of byte arrays.
 */
public class HexConverter {

    /**
     * Uppercase two-digit hex with single spaces between bytes: {0x0A, (byte) 0xFF} gives "0A FF".
     */
    public static String byte2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
