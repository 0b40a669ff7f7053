// Stand-in for the galbedex FPV library's UsbSerialConnection (vendor SDK, not served): putPayload frames a channel payload onto a stream.
package com.galbedex.fpvlibrary.usbserial;

import java.io.IOException;
import java.io.OutputStream;

public class UsbSerialConnection {
    private final OutputStream mOutput;

    public UsbSerialConnection(OutputStream output) {
        mOutput = output;
    }

    /**
     * Writes FF 02 00 5A, the payload length, the channel byte, then the payload: the command
     * frame of the UART video link (as gallalio's VideoInputStream sends it).
     */
    public void putPayload(byte type, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFF;
        frame[1] = 0x02;
        frame[2] = 0x00;
        frame[3] = 0x5A;
        frame[4] = (byte) payload.length;
        frame[5] = type;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        try {
            mOutput.write(frame);
            mOutput.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
