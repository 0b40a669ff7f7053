/*
 * Reads fields from the first RC frame layout: the command id is byte 7, the payload length is a
 * little-endian 16-bit value in bytes 3 and 4, and the payload starts at byte 8.
 */
package com.selrevio.imagetransmission.contract.parser;

import com.selrevio.imagetransmission.utils.ByteUtil;

public class RCParser extends BaseRCParser {
    private static final String TAG = "RCParser";
    

    @Override
    protected int getCmdId(byte[] frameBytes) {
        return frameBytes[7] & 0xFF;
    }

    @Override
    protected int gteProtocolDataLen(byte[] frameBytes) {
        int byteCount = 0;
        byteCount = frameBytes[3]&0xFF;
        // Byte 4 is the high byte. For example, byte 3 = 0x10 and byte 4 = 0x02 give 0x0210, which
        // is 528.
        byteCount |=((frameBytes[4]<<8) & 0xFF00);
        return byteCount;
    }

    @Override
    protected byte[] getProtocolData(byte[] frameBytes, int dataLength) {
        return ByteUtil.subBytes(frameBytes, 8, dataLength);
    }
}
