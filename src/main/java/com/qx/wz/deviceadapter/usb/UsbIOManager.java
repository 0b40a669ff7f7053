/*
 * Thread that polls a USB serial port and hands a copy of each chunk read to the adapter's
 * handleRawData. startLoop must be called before start, because run checks the flag first and
 * would exit at once otherwise. stopLoop clears the flag, and the loop ends after the current read
 * and sleep. Driver, listener and callback are volatile and read once per pass, so they can be
 * swapped while the thread runs.
 */
package com.qx.wz.deviceadapter.usb;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialPort;
import com.qx.wz.deviceadapter.util.BuildInfo;

import java.io.IOException;

/**
 * Reads a USB serial port in a loop and hands each chunk to the adapter (raw data handling) until
 * stopLoop; an I/O error is reported to the listener and ends the loop.
 */
public class UsbIOManager extends Thread {

    private volatile UsbSerialPort mDriver;
    private volatile QxDeviceListener mListener;
    private volatile UsbDeviceAdapter mCallback;
    private volatile boolean mRunning;
    /**
     * Reused for every read; only the loop thread touches it, and each chunk is copied out before
     * it is handed on.
     */
    private final byte[] mBuffer = new byte[4096];

    public UsbIOManager(UsbSerialPort driver, QxDeviceListener listener) {
        super("UsbIOManager");
        mDriver = driver;
        mListener = listener;
    }

    public void setListener(QxDeviceListener listener) {
        mListener = listener;
    }

    public void setDriver(UsbSerialPort driver) {
        mDriver = driver;
    }

    public void setCallback(UsbDeviceAdapter callback) {
        mCallback = callback;
    }

    public void startLoop() {
        mRunning = true;
    }

    public void stopLoop() {
        mRunning = false;
    }

    @Override
    public void run() {
        try {
            while (mRunning) {
                UsbSerialPort port = mDriver;
                // With no driver set, the pass reads nothing and just sleeps, so the loop idles
                // until setDriver. Each read waits up to 1000 ms.
                int len = port == null ? 0 : port.read(mBuffer, 1000);
                if (len > 0) {
                    // The copy gives the callback an array of exactly len bytes that later reads
                    // into mBuffer cannot change; 37 bytes read give a 37-byte array.
                    byte[] data = new byte[len];
                    System.arraycopy(mBuffer, 0, data, 0, len);
                    UsbDeviceAdapter callback = mCallback;
                    if (callback != null) {
                        callback.handleRawData(data);
                    }
                }
                // Pauses READ_SERIAL_TIME_GAP ms, 50 by default, between polls, even when the read
                // returned nothing.
                Thread.sleep(BuildInfo.READ_SERIAL_TIME_GAP);
            }
        } catch (IOException e) {
            // An I/O error ends the loop and is reported with the read-data-empty status plus the
            // exception text. With no listener set, it is dropped silently.
            QxDeviceListener listener = mListener;
            if (listener != null) {
                listener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_READ_DATA_EMPTY.getCode(),
                        QxSdkStatus.QXWZ_STATUS_READ_DATA_EMPTY.getMessage() + ": " + e.getMessage());
            }
        } catch (InterruptedException ignored) {
        } finally {
            // Cleared on every exit, including an interrupt during the sleep, so the flag shows
            // the thread has stopped reading.
            mRunning = false;
        }
    }
}
