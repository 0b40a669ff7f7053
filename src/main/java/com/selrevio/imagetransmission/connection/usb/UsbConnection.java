/*
 * Wraps one UsbDevice as an IConnection. startConnect opens the device and hands it to open, which
 * claims the first interface that has both bulk directions and keeps its endpoints. read and write
 * then do blocking bulk transfers with a 200 ms timeout. stopConnect and close release the
 * interface and drop the connection, after which read and write throw. The order of calls is
 * startConnect, then read or write, then stopConnect.
 */
package com.selrevio.imagetransmission.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.selrevio.imagetransmission.connection.IConnection;
import com.selrevio.imagetransmission.driver.ISerialDriver;
import com.selrevio.imagetransmission.log.Logcat;

import java.io.IOException;

/**
 * Serial-port connection to the ground unit's STM32 virtual COM port: bulk transfers on the first
 * interface that has a bulk IN and a bulk OUT endpoint. Line settings do not apply to a virtual
 * port, so those methods are no-ops with fixed returns.
 */
public class UsbConnection implements IConnection {
    private static final String TAG = "UsbConnection";
    /**
     * Each bulk transfer gives up after this long, so a read on an idle line returns within about
     * 200 ms instead of blocking.
     */
    private static final int TRANSFER_TIMEOUT_MS = 200;
    private final UsbManager mUsbManager;
    private final UsbDevice mUsbDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;

    public UsbConnection(UsbManager manager, UsbDevice device) {
        mUsbManager = manager;
        mUsbDevice = device;
    }

    @Override
    public void startConnect() {
        // openDevice returns null when the device can't be opened; the method then only logs, and
        // the connection stays unset.
        UsbDeviceConnection connection = mUsbManager.openDevice(mUsbDevice);
        if (connection == null) {
            Logcat.d(TAG, "startConnect, openDevice returned null...");
            return;
        }
        try {
            open(connection);
        } catch (IOException e) {
            Logcat.e(TAG, "startConnect: " + e.getMessage());
            // The freshly opened handle is closed here, since a failed open stored nothing that
            // close could release later.
            connection.close();
        }
    }

    @Override
    public void stopConnect() {
        try {
            // Errors are only logged, so stopConnect never throws.
            close();
        } catch (IOException e) {
            Logcat.e(TAG, "stopConnect: " + e.getMessage());
        }
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        for (int i = 0; i < mUsbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = mUsbDevice.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                // Only bulk endpoints count; interrupt and control endpoints are skipped.
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                // If an interface has several bulk endpoints in one direction, the last one listed
                // wins.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in != null && out != null) {
                // Passing true for force lets the claim detach a kernel driver bound to the
                // interface.
                if (!connection.claimInterface(usbInterface, true)) {
                    throw new IOException("could not claim interface " + i);
                }
                // The fields are set only after a successful claim, so a failed open leaves the
                // earlier state untouched.
                mConnection = connection;
                mInterface = usbInterface;
                mReadEndpoint = in;
                mWriteEndpoint = out;
                return;
            }
        }
        // Reached only when no interface has both a bulk IN and a bulk OUT endpoint.
        throw new IOException("no bulk interface on " + mUsbDevice.getDeviceName());
    }

    @Override
    public void close() throws IOException {
        if (mConnection != null) {
            // The interface is released before the handle is closed. Nulling the field makes a
            // second close a no-op and makes read and write report not connected.
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }

    /**
     * Returns the bytes read, or -1 when nothing came within the timeout.
     */
    @Override
    public int read(byte[] data, int length) throws IOException {
        // The field is read once, so the null check and the transfer use the same object even if
        // close runs on another thread.
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IOException("not connected");
        }
        // The length is capped at the buffer size, so a larger request cannot overrun data.
        return connection.bulkTransfer(mReadEndpoint, data, Math.min(length, data.length), TRANSFER_TIMEOUT_MS);
    }

    @Override
    public int write(byte[] data, int length) throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IOException("not connected");
        }
        // A negative result, a timeout included, becomes an IOException. A short positive count is
        // returned as it is, so callers must send the rest themselves.
        int written = connection.bulkTransfer(mWriteEndpoint, data, length, TRANSFER_TIMEOUT_MS);
        if (written < 0) {
            throw new IOException("bulk write failed");
        }
        return written;
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {

    }

    @Override
    public boolean getCD() throws IOException {
        return false;
    }

    @Override
    public boolean getCTS() throws IOException {
        return false;
    }

    @Override
    public boolean getDSR() throws IOException {
        return false;
    }

    @Override
    public boolean getDTR() throws IOException {
        return false;
    }

    @Override
    public void setDTR(boolean value) throws IOException {

    }

    @Override
    public boolean getRI() throws IOException {
        return false;
    }

    @Override
    public boolean getRTS() throws IOException {
        return false;
    }

    @Override
    public void setRTS(boolean value) throws IOException {

    }

    @Override
    public ISerialDriver getDriver() {
        return null;
    }

    @Override
    public int getPortNumber() {
        return 0;
    }

    @Override
    public String getSerial() {
        // null until open has succeeded, and again after close.
        return mConnection != null ? mConnection.getSerial() : null;
    }

    @Override
    public boolean purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException {
        return false;
    }
}
