/*
 * Abstract frame: subclasses supply the ack flag, the wire bytes, a sequence number and a fresh
 * instance. The base adds a CRC-32 helper.
 */
package com.selrevio.imagetransmission.contract.protocol;

import java.util.zip.CRC32;

/**
 * A frame that a wrapper can number and write: the byte layout and ack flag belong to each
 * protocol version.
 */
public abstract class BaseProtocol {

    public abstract boolean isNeedAck();

    /** The whole frame on the wire, from start bytes to checksum. */
    public abstract byte[] getFullData();

    /** The whole frame with stuff as its payload. */
    public abstract byte[] genFullData(byte[] stuff);

    public abstract void setSeq(int seq);

    public abstract BaseProtocol createProtocol();

    /**
     * CRC-32 (IEEE 802.3, as java.util.zip.CRC32) of the first len bytes.
     */
    public static int calculateCRC32(byte[] data, int len) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, len);
        // getValue returns an unsigned 32-bit value in a long. The cast keeps its bits, so values
        // above 0x7FFFFFFF come back negative.
        return (int) crc32.getValue();
    }
}
