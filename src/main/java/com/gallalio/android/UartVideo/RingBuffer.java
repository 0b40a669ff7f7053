/*
 * A fixed-size circular byte queue: write stores at writePos and read takes from readPos, and each
 * position wraps to index 0 at capacity. Equal positions can mean either empty or full, so
 * available, the count of stored bytes, tells them apart. Both calls are synchronized, copy at
 * most two segments and return how many bytes they moved, which can be fewer than asked.
 */
package com.gallalio.android.UartVideo;

public class RingBuffer {
    private final int capacity;
    private final byte[] data;
    private int readPos, writePos, available;

    public RingBuffer(){
        this(8192);
    }
    public RingBuffer(int capacity){
        this.capacity = capacity;
        data = new byte[this.capacity];
    }

    public synchronized int available(){
        return available;
    }

    public int read(byte[] dst) {
        return read(dst, 0, dst.length);
    }

    public synchronized int read(byte[] dst, int offset, int length){
        if (available == 0) return 0;
        // The first segment ends at writePos if the data does not wrap, otherwise at the array
        // end. Example with capacity 8, readPos 6, writePos 3, available 5, length 10: it copies 2
        // bytes and readPos reaches 8. It then copies min(8, 3) = 3 bytes from the start, leaving
        // readPos at 3 and returning 5.
        int s = (readPos < writePos) ? writePos : capacity;
        s = Math.min(s - readPos, length);
        System.arraycopy(data, readPos, dst, offset, s);
        readPos += s;
        if (readPos == capacity) {
            int b = Math.min(length - s, writePos);
            if (b > 0) {
                System.arraycopy(data, 0, dst, offset + s, b);
                s += b;
                readPos = b;
            } else {
                readPos = 0;
            }
        }
        available -= s;
        return s;
    }


    public synchronized int write(byte[] src, int offset, int length) {
        if (available == capacity) return 0;
        // Free space runs up to readPos if readPos lies ahead, otherwise to the array end and then
        // wraps. Example with capacity 8, writePos 6, readPos 2, length 5: it stores 2 bytes,
        // wraps, stores min(3, 2) = 2 more and returns 4; the fifth byte is not stored.
        int s = (writePos < readPos) ? readPos : capacity;
        s = Math.min(s - writePos, length);
        System. arraycopy(src, offset, data, writePos, s);
        writePos += s;
        if (writePos == capacity) {
            int b = Math.min(length - s, readPos);
            if (b > 0) {
                System.arraycopy(src, offset + s, data, 0, b);
                writePos = b;
                s += b;
            } else {
                writePos = 0;
            }
        }
        available += s;
        return s;
    }
}
