/*
 * Wraps java.util.zip.CRC32 to checksum a whole array in one call.
 */
package com.bravinor.store.lib.com.util;

/**
 * CRC-32 (IEEE 802.3, as zip uses it) of a whole buffer; the firmware upload ends with it.
 */
public class CRC32 {

    public static int getCRC32(byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data, 0, data.length);
        // getValue is a long from 0 to 2^32-1, and the cast keeps its low 32 bits, so values above
        // Integer.MAX_VALUE come back negative. An empty array gives 0.
        return (int) crc.getValue();
    }
}
