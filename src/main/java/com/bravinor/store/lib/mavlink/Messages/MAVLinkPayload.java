package com.bravinor.store.lib.mavlink.Messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian payload of a packet. put* appends at the write position; get* reads from index,
 * which resetIndex sets back to 0.
 */
public class MAVLinkPayload {

    public static final int MAX_PAYLOAD_SIZE = 255;

    public final ByteBuffer payload;
    public int index;

    public MAVLinkPayload() {
        payload = ByteBuffer.allocate(MAX_PAYLOAD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
    }

    public ByteBuffer getData() {
        return payload;
    }

    public int size() {
        return payload.position();
    }

    public void add(byte c) {
        payload.put(c);
    }

    public void resetIndex() {
        index = 0;
    }

    public byte getByte() {
        byte result = payload.get(index);
        index += 1;
        return result;
    }

    public short getShort() {
        short result = payload.getShort(index);
        index += 2;
        return result;
    }

    public int getInt() {
        int result = payload.getInt(index);
        index += 4;
        return result;
    }

    public long getLong() {
        long result = payload.getLong(index);
        index += 8;
        return result;
    }

    public float getFloat() {
        float result = payload.getFloat(index);
        index += 4;
        return result;
    }

    public void putByte(byte data) {
        payload.put(data);
    }

    public void putShort(short data) {
        payload.putShort(data);
    }

    public void putInt(int data) {
        payload.putInt(data);
    }

    public void putLong(long data) {
        payload.putLong(data);
    }

    public void putFloat(float data) {
        payload.putFloat(data);
    }
}
