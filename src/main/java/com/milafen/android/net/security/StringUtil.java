/*
 * Static helper only; the private constructor blocks instances.
 */
package com.milafen.android.net.security;

/**
 * Text forms of signature bytes.
 */
public final class StringUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex, two digits a byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0". */
    public static String encodeHexStr(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask is needed because a byte is sign-extended: (byte) 0xa0 >> 4 is -6, and &
            // 0x0F turns it into 10, the index of 'a'.
            out[2 * i] = HEX[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    private StringUtil() {
    }
}
