package com.meldara.communication;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

abstract class AbstractCommunication {
    private String mNewLine = "\r\n";
    protected boolean mIsOpen = false;


    protected Object mReadLock = new Object();
    protected Object mWriteLock = new Object();

    /**
     * Returns -2 when there is no stream or the query fails.
     */
    public int available() {
        InputStream in = getInputStream();
        if (in == null) {
            return -2;
        }

        try {
            return in.available();
        } catch (Exception e) {
            return -2;
        }
    }

    public abstract void close();

    public abstract String getDeviceSetting();

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    private DeviceStatus status;

    public DeviceStatus getStatus() {
        if (status == null) {
            status = new DeviceStatus();
        }
        return status;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public abstract boolean open();

    /**
     * Reads the bytes that are currently available without waiting.
     *
     * @param buffer destination buffer
     * @return the number of bytes read, 0 if none are available, -2 on error
     */
    public int read(byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Reads the bytes that are currently available without waiting.
     *
     * @param buffer destination buffer
     * @param offset start offset in the buffer
     * @param maxByteCount maximum number of bytes to read
     * @return the number of bytes read, 0 if none are available, -2 on error
     */
    public int read(byte[] buffer, int offset, int maxByteCount) {
        InputStream in = getInputStream();
        if (in == null) {
            return -2;
        }
        // Locks on the stream itself, so reads on the same stream never interleave.
        synchronized (in) {
            try {
                int availableCount = in.available();
                if (availableCount <= 0) {
                    return 0;
                } else {
                    // Reads at most what is already buffered, so the call does not block waiting
                    // for more.
                    return in.read(buffer, offset, Math.min(availableCount, maxByteCount));
                }
            } catch (Exception e) {
                CommLogger.logInfo("ICommunication read error");
                return -2;
            }
        }
    }

    public abstract boolean reconnect();


    public abstract boolean setDeviceSetting(String str);

    /**
     * Characters outside ASCII are replaced during encoding.
     */
    public final boolean write(String text) {
        try {
            byte[] bytes = text.getBytes("US-ASCII");
            return write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    public boolean write(byte[] buffer, int offset, int count) {
        // Writes and flushes under mWriteLock so concurrent frames do not interleave; any failure
        // returns false.
        synchronized (mWriteLock) {
            OutputStream out = getOutputStream();
            if (out == null) {
                return false;
            }

            try {
                out.write(buffer, offset, count);
                out.flush();
                return true;
            } catch (Exception e) {
                CommLogger.logInfo("ICommunication write error");
                return false;
            }
        }
    }

    public final boolean writeLine(String text) {
        return write(text + mNewLine);
    }
}
