/*
 * Reads fields from the V2 frame layout. The command id sits at CMDID_START_INDEX, the payload
 * length is a little-endian value in bytes 5 and 6, and the payload starts at DATA_START_INDEX.
 */
package com.selrevio.imagetransmission.contract.parser;

import com.selrevio.imagetransmission.contract.protocol.RCProtocolV2;
import com.selrevio.imagetransmission.utils.ByteUtil;

public class RCParserV2 extends BaseRCParser {
    private static final String TAG = "RCParserV2";
    
    @Override
    protected int getCmdId(byte[] frameBytes) {
        return frameBytes[RCProtocolV2.CMDID_START_INDEX] & 0xFF;
    }

    @Override
    protected int gteProtocolDataLen(byte[] frameBytes) {
        int byteCount = 0;
        // The & 0xFF masks stop sign extension. For example, byte 5 = 0xF0 (-16 as a Java byte)
        // with byte 6 = 0x01 gives 0x01F0, which is 496.
        byteCount = frameBytes[5]&0xFF;
        byteCount |=((frameBytes[6]<<8) & 0xFF00);
        return byteCount;
    }

    @Override
    protected byte[] getProtocolData(byte[] frameBytes, int dataLength) {
        return ByteUtil.subBytes(frameBytes, RCProtocolV2.DATA_START_INDEX, dataLength);
    }
}
