// Stand-in for the MiveLin BDSView SDK's byte helpers (com.mivelin.util.Buffer).
package com.mivelin.util;

import android.util.Log;

public class Buffer {

    /**
     * The NMEA checksum: all bytes XORed together.
     */
    public static int xor(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum ^= b;
        }
        return sum & 0xff;
    }

    public static void printHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        Log.v("Buffer", sb.toString().trim());
    }
}
