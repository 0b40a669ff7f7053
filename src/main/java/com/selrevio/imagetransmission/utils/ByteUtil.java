/*
 * Static helpers that copy, join, pack and print byte arrays; none of them keeps state.
 */
package com.selrevio.imagetransmission.utils;

/**
 * Byte-array helpers of the RC protocol layer.
 */
public class ByteUtil {

    /**
     * Copies count bytes from begin; when the source holds fewer, the copy is cut short, so a
     * caller can compare the result's length with the length a frame declares.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Example: with a 10-byte src, begin 6 and count 8 give min(8, 4) = 4 bytes. A begin past
        // the end gives a negative length, which is clamped to an empty array.
        int len = Math.max(0, Math.min(count, src.length - begin));
        byte[] bs = new byte[len];
        if (len > 0) {
            System.arraycopy(src, begin, bs, 0, len);
        }
        return bs;
    }

    /**
     * Joins two arrays, first before second.
     */
    public static byte[] splice(byte[] first, byte[] second) {
        // Both arguments must be non-null. An empty one just yields a copy of the other.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Four bytes, low byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] toBytesLittleEndian(int value) {
        // The unsigned shift and 0xFF mask take each 8-bit slice, so negative values pack too: -1
        // gives four 0xFF bytes.
        return new byte[]{(byte) (value & 0xFF), (byte) (value >>> 8 & 0xFF),
                (byte) (value >>> 16 & 0xFF), (byte) (value >>> 24 & 0xFF)};
    }

    /**
     * Hex text for logs, one upper-case pair per byte separated by spaces.
     */
    public static String byteArray2Str(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            // b & 0xFF turns the signed byte into 0 to 255, so -1 prints FF. The trailing space is
            // trimmed at the end, and an empty array gives an empty string.
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }
}
