/*
 * Runs a polling loop on an executor thread. Each step reads once from the driver, hands any bytes
 * to the adapter, and flushes bytes that writeAsync queued. Then it sleeps for
 * BuildInfo.READ_SERIAL_TIME_GAP. The State value, guarded by this object's lock, lets stop() end
 * the loop and keeps run() from starting twice. A long run of empty reads is reported to the
 * listener as a status.
 */
package com.qx.wz.deviceadapter.internalserial;

import android.util.Log;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.util.BuildInfo;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Polls the driver on an executor thread, passes each chunk of bytes to the adapter and sends what
 * writeAsync queued.
 */
public class SerialIOManager implements Runnable {
    private static final boolean DEBUG = true;

    private static final String TAG = "SerialIOManager";
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(4096);
    /**
     * 64 bytes: a writeAsync that would exceed the space left before the next flush throws
     * BufferOverflowException from ByteBuffer.put.
     */
    private final ByteBuffer mWriteBuffer = ByteBuffer.allocate(64);

    private final InternalSerialPort mDriver;
    private QxDeviceListener mListener;

    private InternalSerialAdapter mCallback;

    private enum State {
        STOPPED,
        RUNNING,
        STOPPING
    }

    private State mState = State.STOPPED;

    public SerialIOManager(InternalSerialPort driver,QxDeviceListener listener) {
        this.mDriver = driver;
        this.mListener = listener;
    }
    public SerialIOManager(InternalSerialPort driver) {
        this(driver,null);
    }

    public synchronized void setListener(QxDeviceListener listener) {
        this.mListener = listener;
    }

    public synchronized void setCallback(InternalSerialAdapter callback) {
        this.mCallback = callback;
    }

    public synchronized QxDeviceListener getListener() {
        return mListener;
    }

    /**
     * Appends {@code src} to the write buffer, which the next poll sends to the driver.
     */
    public void writeAsync(byte[] src) {
        synchronized (mWriteBuffer) {
            mWriteBuffer.put(src);
        }
    }

    /**
     * Stops this instance from listening for new data. A stopped instance can be restarted by
     * calling {@link
     * #run()} again.
     */
    public synchronized void stop() {
        // Only a running loop moves to STOPPING; the loop sees this at the start of its next step.
        if (getState() == State.RUNNING) {
            Log.i(TAG, "Stop requested");
            mState = State.STOPPING;
        }
    }

    private synchronized State getState() {
        return mState;
    }

    /**
     * Continuously services the read buffer until {@link #stop()} is called, or until a
     * driver exception is raised.
     */
    @Override
    public void run() {
        synchronized (this) {
            // A second run() while running or stopping returns at once, so only one loop polls the
            // driver.
            if (getState() != State.STOPPED) {
                return;
            }
            mState = State.RUNNING;
        }

        Log.i(TAG, "Running ..READ_SERIAL_TIME_GAP == " + BuildInfo.READ_SERIAL_TIME_GAP);
        try {
            while (true) {
                if (getState() != State.RUNNING) {
                    Log.i(TAG, "Stopping mState=" + getState());
                    break;
                }

                step();
                Thread.sleep(BuildInfo.READ_SERIAL_TIME_GAP);
            }
        } catch (Exception e) {
        } finally {
            synchronized (this) {
                mState = State.STOPPED;
                Log.i(TAG, "Stopped.");
            }
        }

    }

    private int mReadEmptyCount = 0;

    private void step() throws IOException {
        QxDeviceListener listener = getListener();

        //Handle incoming data.
        int len = mDriver.read(mReadBuffer.array(), 1000);
        if (len > 0) {
            // With no listener the bytes are dropped, although the buffer is still cleared and the
            // empty counter reset.
            if (listener != null) {
                final byte[] data = new byte[len];
                mReadBuffer.get(data, 0, len);
                if (mCallback != null) {
                    mCallback.handleRawData(data);
                }

            }
            mReadEmptyCount = 0;
            ((Buffer) mReadBuffer).clear();
        } else {
            // Counts consecutive empty reads and stops counting at 10000. Statuses are sent from
            // the 101st empty read through the 10000th, then stop until data arrives again.
            if (mReadEmptyCount < 10000) {
                mReadEmptyCount++;
                if (mReadEmptyCount > 100) {
                    if (mListener != null){
                        mListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_READ_DATA_EMPTY.getCode(),QxSdkStatus.QXWZ_STATUS_READ_DATA_EMPTY.getMessage() + ",count: " + mReadEmptyCount + "+");
                    }
                    Log.w("qxsdk","step read error,device point may lost, ReadEmptyCount= " + mReadEmptyCount +" date: " + getDate());
                }
            }
        }

        // Handle outgoing data: what writeAsync queued goes to the driver and the buffer is emptied.
        byte[] outBuff = null;
        synchronized (mWriteBuffer) {
            // position() is the number of queued bytes. After the flip and copy, clear makes the
            // full 64 bytes free again.
            int outLen = mWriteBuffer.position();
            if (outLen > 0) {
                outBuff = new byte[outLen];
                ((Buffer) mWriteBuffer).flip();
                mWriteBuffer.get(outBuff, 0, outLen);
                ((Buffer) mWriteBuffer).clear();
            }
        }
        if (outBuff != null) {
            // The write happens outside the lock so that writeAsync callers are not held up by the
            // driver.
            mDriver.write(outBuff, 1000);
        }
    }

    private String getDate() {
            Date cur = Calendar.getInstance(Locale.CHINA).getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd :HH:mm:ss");
            return format.format(cur);
    }
}
