/*
 * Wraps a native serial device opened by path and baud rate. The constructor gets a FileDescriptor
 * from the native open, and the input and output streams are created lazily over it. A failed open
 * leaves the descriptor null and is only logged, so callers must check getFd(). Separate helpers
 * write a value to a sysfs UART switch file and record it in a system property.
 */
package com.qx.wz.deviceadapter.internalserial;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private static final String TAG = "SerialPort";

    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    private String UART_PATHS = "/sys/devices/platform/battery/uart_switch";

    public SerialPort(String path, int baudRate,
                      boolean initialPort) throws SecurityException, IOException {
        // A null descriptor is not thrown as an error; the object still exists, and both stream
        // getters then return null.
        mFd = open(path, baudRate,initialPort);
        if (mFd == null){
            Log.e("qxsdk","SerialPort open fail,path : " + path + " baudrate: " + baudRate + " debug: " + initialPort);
        }
    }

    // Getters
    public InputStream getInputStream() {
        if (mFileInputStream == null && mFd != null) {
            // Created once and cached, so every caller shares the same stream on the descriptor.
            mFileInputStream = new FileInputStream(mFd);
        }
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        if (mFileOutputStream == null && mFd != null) {
            mFileOutputStream = new FileOutputStream(mFd);
        }
        return mFileOutputStream;
    }

    // JNI
    private native FileDescriptor open(String path, int baudRate,
                                       boolean initialPORT);

    public native int close();

    public native void sendCommand(int commandNumber);

    public FileDescriptor getFd() {
        return mFd;
    }

    public void initUartPort() {
        System.setProperty("persist.sys.uart.port.id", Integer.toString(0));
        if ("1".equals(System.getProperty("persist.sys.uart.port.id", "0"))) {
            teSetUartPortWrite(1);
        } else {
            teSetUartPortWrite(0);
        }
    }

    /**
     * Writes the value as text to the switch file and records it in the system property only if
     * that write succeeded. Returns 0 on success and -1 on an IOException.
     */
    public int teSetUartPortWrite(int value) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(UART_PATHS));
            bw.write(Integer.toString(value));
            System.setProperty("persist.sys.uart.port.id", Integer.toString(value));
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

}
