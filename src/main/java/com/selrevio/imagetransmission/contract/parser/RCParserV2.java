package com.selrevio.imagetransmission.contract.parser;

import com.selrevio.imagetransmission.utils.ByteUtil;

public class RCParserV2 extends BaseRCParser {
    private static final String TAG = "RCParserV2";
    
    @Override
    protected int getCmdId(byte[] frameBytes) {
        // Command id is the single byte at offset 9.
        return frameBytes[9] & 0xFF;
    }

    @Override
    protected int gteProtocolDataLen(byte[] frameBytes) {
        int byteCount = 0;
        byteCount = frameBytes[5]&0xFF;
        byteCount |=((frameBytes[6]<<8) & 0xFF00);
        return byteCount;
    }

    @Override
    protected byte[] getProtocolData(byte[] frameBytes, int dataLength) {
        // Payload starts at offset 14.
        return ByteUtil.subBytes(frameBytes, 14, dataLength);
    }
}
