/*
 * Java front end for a native RTP parser. parse passes each non-null array and its length to
 * native code, which sends frames back through the registered OnFrameListener. Null input or a
 * null listener is ignored.
 */
package com.selrevio.imagetransmission.contract.parser;

public class RtpParser {
    public void parse(byte[] data) {
        if (data != null) {
            nativeParser(data, data.length);
        }
    }

    public void setFrameListener(OnFrameListener l) {
        if (l != null) {
            nativeSetFrameListener(l);
        }
    }

    public interface OnFrameListener {
        void onFrame(byte[] frame, int length);
    }

    private native int nativeParser(byte[] data, int length);

    private native void nativeSetFrameListener(OnFrameListener l);
}
