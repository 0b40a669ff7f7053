/*
 * Opens a USB accessory through UsbManager and wraps its single file descriptor in an input stream
 * and an output stream, so the serial-style connection interface can move bytes over it.
 * startConnect must run before read or write, or those calls throw IllegalStateException.
 * stopConnect closes the descriptor and both streams and clears them, so a read or write after it
 * throws in the same way. I/O errors do not leave the class: reads report them as -1, and writes
 * print them and carry on.
 */
package com.selrevio.imagetransmission.connection.aoa;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.selrevio.imagetransmission.connection.IConnection;
import com.selrevio.imagetransmission.driver.ISerialDriver;
import com.selrevio.imagetransmission.log.Logcat;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AoaConnection implements IConnection {
    private static final String TAG = "AoaConnection";
    private ParcelFileDescriptor mFileDescriptor;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private UsbAccessory mUsbAccessory;
    private UsbManager mUsbManager;

    public AoaConnection(UsbManager manager, UsbAccessory usbAccessory) {
        mUsbManager = manager;
        mUsbAccessory = usbAccessory;
    }

    @Override
    public void startConnect() {
        // openAccessory gives null when the accessory cannot be opened. In that case the streams
        // stay null, and the failure only shows later as an IllegalStateException from a read or a
        // write.
        mFileDescriptor = mUsbManager.openAccessory(mUsbAccessory);
        if (mFileDescriptor != null) {
            FileDescriptor fd = mFileDescriptor.getFileDescriptor();
            // Both streams wrap the same descriptor, one stream for each direction.
            mFileInputStream = new FileInputStream(fd);
            mFileOutputStream = new FileOutputStream(fd);
        } else {
            Logcat.d(TAG, "startConnect, fileDescriptor is null...");
        }
    }

    /**
     * Blocks until it fills at most data.length bytes. It returns how many were read, -1 at end of
     * stream, or -1 when an IOException is printed and swallowed.
     */
    private int readData(byte[] data, int length) {
        Logcat.d(TAG, "readData.....");
        if (mFileInputStream == null) {
            throw new IllegalStateException("mFileInputStream should not been null");
        }
        try {
            return mFileInputStream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes the whole array and then flushes it. An IOException is printed and not rethrown, so
     * the caller gets no sign that the write failed.
     */
    public void writeData(byte[] data) {
        if (mFileOutputStream == null) {
            throw new IllegalStateException("mFileOutputStream should not been null");
        }
        try {
            mFileOutputStream.write(data);
            mFileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopConnect() {
        // Each handle is set to null once it is closed, so a second call finds nothing left to
        // close.
        Logcat.d(TAG, "stopConnect....");
        try {
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
                mFileDescriptor = null;
            }
            if (mFileInputStream != null) {
                mFileInputStream.close();
                mFileInputStream = null;
            }
            if (mFileOutputStream != null) {
                mFileOutputStream.flush();
                mFileOutputStream.close();
                mFileOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int read(byte[] data, int length) throws IOException {
        // Goes through readData, so this method throws IllegalStateException before startConnect.
        // It returns -1 on an I/O error and does not throw the declared IOException.
        return readData(data, length);
    }

    @Override
    public int write(byte[] data, int length) throws IOException {
        // Sends the entire data array through writeData and reports 0, whatever number of bytes
        // went out.
        writeData(data);
        return 0;
    }

    @Override
    public void close() throws IOException {

    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {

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
    public ISerialDriver getDriver() {
        return null;
    }

    @Override
    public int getPortNumber() {
        return 0;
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
    public String getSerial() {
        return null;
    }

    @Override
    public void setDTR(boolean value) throws IOException {

    }

    @Override
    public void setRTS(boolean value) throws IOException {

    }

    @Override
    public boolean purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException {
        return false;
    }
}
