/*
 * Contract for a serial port: open it on a USB connection, set line parameters, move bytes, and
 * read or drive the modem control lines. BaseWrapper uses only read and write, and calls read in a
 * loop on its reader thread.
 */
package com.selrevio.imagetransmission.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB device (usb-serial-for-android's UsbSerialPort under this library's
 * name). read and write take the number of bytes to move.
 */
public interface UsbSerialPort {

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * Returns how many bytes were placed in data; BaseWrapper treats zero or less as no data.
     */
    int read(byte[] data, int length) throws IOException;

    int write(byte[] data, int length) throws IOException;

    /**
     * Line settings: baud rate, data bits, stop bits and parity, passed as the implementation's
     * integer codes.
     */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    boolean getCD() throws IOException;

    boolean getCTS() throws IOException;

    boolean getDSR() throws IOException;

    boolean getDTR() throws IOException;

    void setDTR(boolean value) throws IOException;

    boolean getRI() throws IOException;

    boolean getRTS() throws IOException;

    void setRTS(boolean value) throws IOException;

    ISerialDriver getDriver();

    int getPortNumber();

    String getSerial();

    boolean purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException;
}
