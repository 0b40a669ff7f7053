package com.bravinor.store.lib.mavlink;

/**
 * CRC-16/MCRF4XX (X.25) as MAVLink uses it, seeded with 0xFFFF.
 */
public class CRC {
    private int crcValue;

    public CRC() {
        start_checksum();
    }

    public void update_checksum(int data) {
        data = data & 0xff;
        int tmp = data ^ (crcValue & 0xff);
        tmp ^= (tmp << 4) & 0xff;
        crcValue = ((crcValue >> 8) & 0xff) ^ (tmp << 8) ^ (tmp << 3) ^ ((tmp >> 4) & 0xf);
        crcValue &= 0xffff;
    }

    public void finish_checksum(int msgid) {
        update_checksum(MAVLinkPacket.crcExtra(msgid));
    }

    public void start_checksum() {
        crcValue = 0xffff;
    }

    public int getMSB() {
        return (crcValue >> 8) & 0xff;
    }

    public int getLSB() {
        return crcValue & 0xff;
    }
}
