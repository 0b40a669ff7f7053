/*
 * Base class for frame parsers. It holds a decoder and a wrapper supplied through setters, and
 * subclasses turn raw bytes into a protocol object in parse. release does nothing and getLossCount
 * returns 0 unless a subclass overrides them.
 */
package com.selrevio.imagetransmission.contract.parser;

import com.selrevio.imagetransmission.contract.protocol.BaseProtocol;
import com.selrevio.imagetransmission.contract.wrapper.BaseWrapper;
import com.selrevio.imagetransmission.decoder.BaseDecoder;

public abstract class BaseParser {
    protected BaseDecoder mDecoder;
    protected BaseWrapper mWrapper;

    public void setDecoder(BaseDecoder decoder) {
        mDecoder = decoder;
    }

    public void setWrapper(BaseWrapper wrapper) {
        mWrapper = wrapper;
    }

    public abstract BaseProtocol parse(byte[] data);

    public void release() {
    }

    public long getLossCount() {
        return 0;
    }
}
