// Stands in for the SDK's shaded usb-serial-for-android (JitPack only, not served): CDC-ACM ports only.
package com.qx.wz.deviceadapter.usb.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) {
                result.add(driver);
            }
        }
        return result;
    }

    /** A driver when the device has an interface with a bulk in and a bulk out endpoint. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        // Any interface with a bulk IN and a bulk OUT endpoint qualifies, where the library's
        // default prober picks chip drivers by vendor and product ID.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = ep;
                    } else {
                        out = ep;
                    }
                }
            }
            if (in != null && out != null) {
                return new CdcAcmDriver(device, intf, in, out);
            }
        }
        return null;
    }

    private static class CdcAcmDriver implements UsbSerialDriver, UsbSerialPort {
        private static final int REQUEST_TYPE_CLASS_OUT = 0x21;
        private static final int SET_LINE_CODING = 0x20;
        private final UsbDevice device;
        private final UsbInterface intf;
        private final UsbEndpoint in;
        private final UsbEndpoint out;
        private UsbDeviceConnection connection;

        CdcAcmDriver(UsbDevice device, UsbInterface intf, UsbEndpoint in, UsbEndpoint out) {
            this.device = device;
            this.intf = intf;
            this.in = in;
            this.out = out;
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return Collections.<UsbSerialPort>singletonList(this);
        }

        @Override
        public UsbSerialDriver getDriver() {
            return this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            // Only this one interface is claimed; the library's CDC-ACM driver also claims the
            // control interface.
            if (!connection.claimInterface(intf, true)) {
                throw new IOException("cannot claim the data interface");
            }
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (connection != null) {
                connection.releaseInterface(intf);
                connection.close();
                connection = null;
            }
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (connection == null) {
                throw new IOException("port not open");
            }
            int n = connection.bulkTransfer(in, dest, dest.length, timeoutMillis);
            return Math.max(n, 0);
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            if (connection == null || connection.bulkTransfer(out, src, src.length, timeoutMillis) < 0) {
                throw new IOException("bulk write failed");
            }
            return src.length;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Line coding: baud rate (4 bytes, low first), stop bits (0 = 1), parity, data bits.
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
            // Any stop-bit value but 2 is sent as one stop bit, which drops the library's 1.5
            // setting, and wIndex is 0 instead of the control interface number.
            if (connection == null
                    || connection.controlTransfer(REQUEST_TYPE_CLASS_OUT, SET_LINE_CODING, 0, 0, coding, coding.length, 5000) < 0) {
                throw new IOException("SET_LINE_CODING failed");
            }
        }
    }
}
