/*
 * Collects written bytes in an in-memory array that grows on demand, like the standard byte array
 * stream. It also exposes the live array and its fill count, so a caller can read the data without
 * the copy that toByteArray makes. Writes, reset and the content readers are synchronized on the
 * instance; getBuf and getCount are not. close does nothing, so the stream stays writable
 * afterwards.
 */
package com.gallalio.android.OpenH264;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ByteArrayOutputStream extends OutputStream {
    /**
     * Only the first count bytes are data. Growth replaces the array, so a reference taken from
     * getBuf no longer sees writes made after the buffer grows.
     */
    protected byte buf[];
    protected int count;

    /**
     * Returns the live internal array, not a copy, and it may be longer than getCount.
     */
    public byte[] getBuf() {
        return buf;
    }

    public int getCount() {
        return count;
    }

    public ByteArrayOutputStream() {
        this(32);
    }

    public ByteArrayOutputStream(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        }
        buf = new byte[size];
    }

    @Override
    public synchronized void write(int b) {
        int newcount = count + 1;
        if (newcount > buf.length) {
            // Capacity at least doubles. With 32 slots and count 32, one more byte grows the array
            // to max(64, 33) = 64. For an initial size of 0, doubling gives 0, so newcount sets
            // the size.
            buf = Arrays.copyOf(buf, Math.max(buf.length << 1, newcount));
        }
        buf[count] = (byte)b;
        count = newcount;
    }

    @Override
    public synchronized void write(byte b[], int off, int len){
        // The last test catches int overflow: an off + len past Integer.MAX_VALUE wraps negative
        // and would pass the earlier check.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newcount = count + len;
        if (newcount > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length << 1, newcount));
        }
        System.arraycopy(b, off, buf, count, len);
        count = newcount;
    }

    public synchronized void writeTo(OutputStream out) throws IOException {
        out.write(buf, 0, count);
    }

    public synchronized void reset() {
        // Keeps the array and its old bytes; later writes overwrite them from index 0.
        count = 0;
    }

    public synchronized byte toByteArray()[] {
        return Arrays.copyOf(buf, count);
    }

    public synchronized int size() {
        return count;
    }

    @Override
    public synchronized String toString() {
        return new String(buf, 0, count);
    }

    public synchronized String toString(String charsetName) throws UnsupportedEncodingException {
        return new String(buf, 0, count, charsetName);
    }

    @Deprecated
    public synchronized String toString(int hibyte) {
        // Uses the deprecated String constructor, which builds each char from hibyte as the high 8
        // bits and an array byte as the low 8 bits.
        return new String(buf, hibyte, 0, count);
    }

    public void close() throws IOException {
    }
}
