/*
 * Collects the bytes of one payload in a fixed 256-byte array and decodes them as little-endian
 * integers. Writes append at size, while reads use a separate index that each getter advances by
 * its width, so call resetIndex before reading from the start again.
 */
package com.bravinor.store.lib.util.UBX;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The payload of one UBX frame: the Parser appends bytes as they arrive, the messages read the
 * fields back in wire order (little-endian) from the read index.
 */
public class UBXPayload implements Serializable {
    /** UBX payloads handled here are at most 256 bytes. */
    public static final int MAX_PAYLOAD_SIZE = 256;
    private final byte[] data = new byte[MAX_PAYLOAD_SIZE];
    private int size;
    private int index;

    public int size() {
        return size;
    }

    public void add(byte c) {
        // Bytes beyond the 256th are dropped silently, so size never exceeds the array.
        if (size < MAX_PAYLOAD_SIZE) {
            data[size++] = c;
        }
    }

    public void resetIndex() {
        index = 0;
    }

    private ByteBuffer read(int n) {
        ByteBuffer b = ByteBuffer.wrap(data, index, n).order(ByteOrder.LITTLE_ENDIAN);
        index += n;
        return b;
    }

    public byte getByte() {
        return read(1).get();
    }

    public short getShort() {
        return read(2).getShort();
    }

    public int getInt() {
        return read(4).getInt();
    }
}
