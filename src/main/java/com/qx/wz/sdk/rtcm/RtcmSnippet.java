/*
 * Immutable view of a slice of a byte array. The array is stored as passed, with no copy, so
 * readers must use only count bytes starting at offset.
 */
package com.qx.wz.sdk.rtcm;

/**
 * One piece of the RTCM stream: count bytes of buffer from offset.
 */
public class RtcmSnippet {

    private final byte[] buffer;
    private final int offset;
    private final int count;

    public RtcmSnippet(byte[] buffer, int offset, int count) {
        this.buffer = buffer;
        this.offset = offset;
        this.count = count;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }
}
