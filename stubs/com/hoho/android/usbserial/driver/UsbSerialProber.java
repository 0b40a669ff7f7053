// Stand-in for usb-serial-for-android's UsbSerialProber (com.hoho, not served by the registry): openUsbDevice over a CDC-ACM port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class UsbSerialProber {

    /**
     * Opens the device and returns a driver for it, or null when it cannot be opened (no
     * permission, or gone).
     */
    public static UsbSerialDriver openUsbDevice(UsbManager usbManager, UsbDevice usbDevice) {
        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            return null;
        }
        // Every opened device gets the CDC-ACM driver here, whereas the library probes for several
        // chip families, such as FTDI, CP21xx and CH34x, and picks a matching driver.
        return new CdcAcmDriver(usbDevice, connection);
    }

    /** CDC-ACM: bulk endpoints of the data interface, line coding by SET_LINE_CODING. */
    private static class CdcAcmDriver implements UsbSerialDriver {
        private static final int REQUEST_TYPE_CLASS_OUT = 0x21;
        private static final int SET_LINE_CODING = 0x20;
        private final UsbDevice mDevice;
        private final UsbDeviceConnection mConnection;
        private UsbInterface mDataInterface;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;

        CdcAcmDriver(UsbDevice device, UsbDeviceConnection connection) {
            mDevice = device;
            mConnection = connection;
        }

        @Override
        public void open() throws IOException {
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface usbInterface = mDevice.getInterface(i);
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            in = endpoint;
                        } else {
                            out = endpoint;
                        }
                    }
                }
                if (in != null && out != null && mConnection.claimInterface(usbInterface, true)) {
                    mDataInterface = usbInterface;
                    mReadEndpoint = in;
                    mWriteEndpoint = out;
                    return;
                }
            }
            throw new IOException("no usable bulk interface");
        }

        @Override
        public void close() throws IOException {
            if (mDataInterface != null) {
                mConnection.releaseInterface(mDataInterface);
            }
            mConnection.close();
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Line coding: baud rate (4 bytes, low first), stop bits (0 = 1, 1 = 1.5, 2 = 2), parity, data bits.
            byte stop = (byte) (stopBits == 2 ? 2 : stopBits == 3 ? 1 : 0);
            byte[] coding = {(byte) (baudRate & 0xFF), (byte) (baudRate >> 8 & 0xFF), (byte) (baudRate >> 16 & 0xFF),
                    (byte) (baudRate >> 24 & 0xFF), stop, (byte) parity, (byte) dataBits};
            if (mConnection.controlTransfer(REQUEST_TYPE_CLASS_OUT, SET_LINE_CODING, 0, 0, coding, coding.length, 5000) < 0) {
                throw new IOException("SET_LINE_CODING failed");
            }
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            return mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            int written = mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
            if (written < 0) {
                throw new IOException("bulk write failed");
            }
            return written;
        }
    }
}
