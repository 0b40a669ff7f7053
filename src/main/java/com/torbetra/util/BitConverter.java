/*
 * Static helpers that split ints, shorts and doubles into byte arrays and rebuild shorts and ints
 * from them. The encoders always fill the array least significant byte first by shifting, then
 * reverse it with swap when bigEndian is set. The decoders instead compute each byte's shift
 * directly from the flag, so encoding and decoding with the same flag round-trip.
 */
package com.torbetra.util;

/**
 * Conversions between numbers and byte arrays. Without an order flag the bytes are little-endian;
 * bigEndian true gives the most significant byte first.
 */
public class BitConverter {

    public static byte[] intTobyteArray(int value) {
        return intTobyteArray(value, false);
    }

    public static byte[] intTobyteArray(int value, boolean bigEndian) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The cast keeps the low 8 bits of each shift, so 0x01020304 becomes 04 03 02 01
            // before any swap.
            b[i] = (byte) (value >> (8 * i));
        }
        if (bigEndian) swap(b);
        return b;
    }

    public static byte[] shortTobyteArray(short value) {
        return shortTobyteArray(value, false);
    }

    public static byte[] shortTobyteArray(short value, boolean bigEndian) {
        // An arithmetic shift of a negative short still yields the right high byte, because only
        // the low 8 bits survive the cast; for example, -2 gives FE FF.
        byte[] b = new byte[]{(byte) value, (byte) (value >> 8)};
        if (bigEndian) swap(b);
        return b;
    }

    public static byte[] doubleTobyteArray(double value, boolean bigEndian) {
        // Raw IEEE 754 bits; doubleToLongBits collapses every NaN to one canonical pattern.
        long bits = Double.doubleToLongBits(value);
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (bits >> (8 * i));
        }
        if (bigEndian) swap(b);
        return b;
    }

    public static short byteArrayToShort(byte[] b, int offset, boolean bigEndian) {
        if (bigEndian) {
            // Masking with 0xff stops sign extension, so bytes 0x12 0x34 give 0x1234 and 0xFF 0xFF
            // gives -1.
            return (short) (((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff));
        }
        return (short) ((b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8));
    }

    public static int byteArrayToInt(byte[] b, int offset, boolean bigEndian) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            int shift = bigEndian ? 8 * (3 - i) : 8 * i;
            // There is no bounds check: an offset within 3 bytes of the end throws
            // ArrayIndexOutOfBoundsException.
            v |= (b[offset + i] & 0xff) << shift;
        }
        return v;
    }

    /** Reverses the array in place. */
    public static void swap(byte[] b) {
        for (int i = 0, j = b.length - 1; i < j; i++, j--) {
            byte t = b[i];
            b[i] = b[j];
            b[j] = t;
        }
    }
}
