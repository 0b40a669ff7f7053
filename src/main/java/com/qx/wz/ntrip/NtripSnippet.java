/*
 * Immutable view of bytes read, which keeps the array reference as given and does not copy it.
 */
package com.qx.wz.ntrip;

/**
 * Bytes read from the caster: count bytes of buffer from offset.
 */
public class NtripSnippet {

    private final byte[] buffer;
    private final int offset;
    private final int count;

    /**
     * Readers must use only count bytes starting at offset, not buffer.length, and later writes to
     * the array show through.
     */
    public NtripSnippet(byte[] buffer, int offset, int count) {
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
