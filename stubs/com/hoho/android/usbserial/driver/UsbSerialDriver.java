// Stand-in for usb-serial-for-android's UsbSerialDriver (com.hoho, not served by the registry): the members gallalio calls.
package com.hoho.android.usbserial.driver;

import java.io.IOException;

/**
 * An opened USB serial device. read and write take a timeout in milliseconds and return the bytes
 * moved, or a negative number when the transfer failed or timed out.
 */
public interface UsbSerialDriver {

    void open() throws IOException;

    void close() throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    int read(byte[] dest, int timeoutMillis) throws IOException;

    int write(byte[] src, int timeoutMillis) throws IOException;
}
