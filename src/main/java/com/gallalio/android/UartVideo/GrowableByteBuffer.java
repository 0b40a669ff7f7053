/*
 * Accumulates bytes in an array that at least doubles when full. It exposes the live array and its
 * fill count, which VideoInputStream uses to gather serial reads and to assemble H.264 data
 * without copying. Content operations are synchronized on the instance; getBuf and getCount are
 * not.
 */
package com.gallalio.android.UartVideo;

import java.io.OutputStream;
import java.util.Arrays;

public class GrowableByteBuffer extends OutputStream {
    /**
     * Only the first count bytes are valid. Growth swaps in a new array, so callers must call
     * getBuf again after each write.
     */
    protected byte buf[];
    protected int count;

    public byte[] getBuf() {
        return buf;
    }

    public int getCount() {
        return count;
    }

    public GrowableByteBuffer() {
        this(32);
    }

    public GrowableByteBuffer(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        }
        this.buf = new byte[size];
    }

    public synchronized void reset() {
        count = 0;
    }

    @Override
    public void close(){}

    public synchronized byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }

    @Override
    public synchronized String toString() {
        return new String(buf, 0, count);
    }

    @Override
    public synchronized void write(int b) {
        int newcount = count + 1;
        if (newcount > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length << 1, newcount));
        }
        buf[count] = (byte) b;
        count = newcount;
    }

    @Override
    public synchronized void write(byte b[], int off, int len) {
        if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newcount = count + len;
        // Example: with 1024 bytes held and 2048 more written, newcount 3072 exceeds the doubled
        // 2048, so the array becomes exactly 3072.
        if (newcount > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length << 1, newcount));
        }
        System.arraycopy(b, off, buf, count, len);
        count = newcount;
    }
}
