/*
 * Talks to the serial device /dev/ttyHS1 at 921600 baud through a SerialPortConnection built in
 * the constructor, then opened, closed and written to by the overridden hooks. Reads return zero
 * bytes, and the connection type code is 5.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.usb;

import android.content.Context;

import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.AndroidMavLinkConnection;
import com.galbedex.fpvlibrary.serial.SerialPortConnection;

import java.io.IOException;

public class H12Connection extends AndroidMavLinkConnection {

    public H12Connection(Context context) {
        super(context);
        // Built once per instance, so a reopen after closeConnection reuses this same port object.
        serialPortConnection = SerialPortConnection.newBuilder("/dev/ttyHS1", 921600)
                .flags(0x00002000)
                .build();
    }

    @Override
    protected void loadPreferences() {

    }

    @Override
    protected void openConnection() throws IOException {
        // Any exception from opening is printed and rethrown as an IOException, so callers are
        // told that the open failed.
        if (serialPortConnection != null) {
            try {
                serialPortConnection.openConnection();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        }
    }

    @Override
    protected void closeConnection() throws IOException {

        // This null check and the one in sendBuffer make closing and sending do nothing when no
        // port object exists.
        if (serialPortConnection != null) {
            serialPortConnection.closeConnection();
        }
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        if (serialPortConnection != null) {
            serialPortConnection.sendData(buffer);
        }
    }

    @Override
    public int getConnectionType() {
        // Fixed type code 5; ScoketConnection returns 0.
        return 5;
    }

    @Override
    protected int readDataBlock(byte[] buffer) throws IOException {
        // Returns zero on every call, so no incoming bytes are delivered through this method.
        return 0;
    }
}
