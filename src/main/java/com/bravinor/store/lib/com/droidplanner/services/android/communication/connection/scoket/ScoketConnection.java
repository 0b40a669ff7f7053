/*
 * A MavLink connection type whose open, close, send and preference hooks have empty bodies, so
 * calling them has no effect. It keeps the baud rate passed to its constructor, reports zero bytes
 * from every read and returns connection type code 0.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.scoket;

import android.content.Context;

import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.AndroidMavLinkConnection;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.usb.UsbConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ScoketConnection extends AndroidMavLinkConnection {

    private static final int FTDI_DEVICE_VENDOR_ID = 1027;

    /**
     * Set once from the constructor argument; protected, so subclasses can read it.
     */
    protected final int mBaudRate;
    private static final String TAG = UsbConnection.class.getSimpleName();
    byte[] cache;
    private DatagramSocket datagramSocket;
    private DatagramPacket packet;
    private OutputStream out;

    public ScoketConnection(Context context, int baudRate) {
        super(context);
        this.mBaudRate = baudRate;
    }
    @Override
    protected void loadPreferences() {

    }

    @Override
    protected void openConnection() throws IOException {

    }

    @Override
    protected void closeConnection() throws IOException {

    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {

    }


    @Override
    protected int readDataBlock(byte[] buffer) throws IOException {
       // Every call reports zero bytes read and leaves the buffer untouched.
       return 0;
    }


    @Override
    public int getConnectionType() {
        return 0;
    }
}
