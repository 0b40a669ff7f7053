// Stand-in for the MiveLin BDSView SDK's byte helpers (vendor SDK, not served).
package com.mivelin.util;

import android.util.Log;

public class Buffer {

    /** XOR of all bytes: the NMEA checksum of the text between '$' and '*'. */
    public static int xor(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum ^= b & 0xff;
        }
        return sum;
    }

    public static void printHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b & 0xff));
        }
        Log.v("Buffer", hex.toString());
    }
}
