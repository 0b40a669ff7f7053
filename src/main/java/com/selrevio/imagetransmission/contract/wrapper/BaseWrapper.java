/*
 * Runs one serial link on three threads that share the port. Reads feed subclass parsing, parsed
 * commands go through one queue to a processing thread, and writes go through a second queue to a
 * sending thread, so callers never block on the port. The ack handshake is shared state: the
 * sender clears mAcked under mAckSignal before each attempt and then waits on that lock. release
 * stops all three threads and empties both queues, and nothing here starts them again.
 */
package com.selrevio.imagetransmission.contract.wrapper;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.contract.protocol.BaseProtocol;
import com.selrevio.imagetransmission.driver.UsbSerialPort;
import com.selrevio.imagetransmission.log.Logcat;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Owns the link to one serial port: a reader thread hands raw bytes to parseRawData, a
 * PacketProcessor thread runs the commands queued by putFullCommandForProcess, and a sender thread
 * writes numbered frames, resending one that asks for an ack until the reader sees the ack.
 */
public abstract class BaseWrapper {
    private static final String TAG = "BaseWrapper";
    private static final int READ_BUFFER_SIZE = 16 * 1024;
    /**
     * Wait per send attempt. With MAX_SEND_TIMES of 3, a frame that is never acked holds the
     * sender for about 900 ms before the next queued frame goes out.
     */
    private static final int ACK_TIMEOUT_MS = 300;
    private static final int MAX_SEND_TIMES = 3;

    /** Notified by the parsing side when an ack frame arrives; mAcked is read under its lock. */
    protected final Object mAckSignal = new Object();
    /**
     * Cleared by the sender before each attempt, so an ack that arrived earlier cannot end the
     * wait for the frame being sent now.
     */
    protected boolean mAcked = false;

    private final UsbSerialPort mSerialPort;
    private final BlockingQueue<byte[]> mCommandQueue = new LinkedBlockingQueue<>();
    private final BlockingQueue<Frame> mSendQueue = new LinkedBlockingQueue<>();
    private final Thread mReadThread;
    private final Thread mProcessThread;
    private final Thread mSendThread;
    /**
     * Volatile because release sets it on a caller's thread while all three worker loops poll it.
     */
    private volatile boolean mReleased = false;
    /**
     * Volatile so getWroteProtocol on any thread sees the protocol last passed to write.
     */
    private volatile BaseProtocol mWroteProtocol;
    /**
     * Written only by the reader thread; volatile so getByteCode on another thread sees a recent
     * total.
     */
    private volatile long mByteCount = 0;
    /**
     * Guarded by write's lock, which is the only place that reads or changes it.
     */
    private int mSeq = 0;

    public BaseWrapper(BaseParser parser, UsbSerialPort serialPort) {
        mSerialPort = serialPort;
        // Starts as a fresh protocol so requests can be built from it before anything is written.
        mWroteProtocol = createProtocol();
        mReadThread = new Thread(new Reader(), "RC-reader");
        mProcessThread = new Thread(new PacketProcessor(), "RC-processor");
        mSendThread = new Thread(new Sender(), "RC-sender");
        mReadThread.start();
        mProcessThread.start();
        mSendThread.start();
    }

    protected abstract BaseProtocol createProtocol();

    /** Raw bytes as read: data holds size valid bytes. */
    protected abstract void parseRawData(byte[] data, int size);

    /** One queued command, on the PacketProcessor thread. */
    protected abstract void processCommand(byte[] buff);

    /**
     * Called once a complete command has been assembled. After release, commands are dropped. The
     * queue is unbounded, so offer never blocks the caller.
     */
    protected void putFullCommandForProcess(byte[] command) {
        if (!mReleased) {
            mCommandQueue.offer(command);
        }
    }

    /**
     * Numbers the frame and queues its bytes as they are now, so the protocol object can be reused
     * right away.
     */
    public synchronized void write(BaseProtocol protocol) {
        if (mReleased || protocol == null) {
            return;
        }
        protocol.setSeq(mSeq);
        // Wraps at 16 bits. After the frame numbered 0xFFFF, the next frame gets 0.
        mSeq = (mSeq + 1) & 0xFFFF;
        mWroteProtocol = protocol;
        // Frames leave in the order write was called, because a single sender thread drains this
        // queue in FIFO order.
        mSendQueue.offer(new Frame(protocol.getFullData(), protocol.isNeedAck()));
    }

    /**
     * Before any write, this is the fresh protocol made by createProtocol in the constructor.
     */
    public BaseProtocol getWroteProtocol() {
        return mWroteProtocol;
    }

    /** Bytes read from the port so far. */
    public long getByteCode() {
        return mByteCount;
    }

    /**
     * The flag is set first, so a loop that wakes without seeing the interrupt still exits. The
     * interrupts end take, sleep and wait. Frames still queued are discarded unsent.
     */
    public void release() {
        mReleased = true;
        mReadThread.interrupt();
        mProcessThread.interrupt();
        mSendThread.interrupt();
        mCommandQueue.clear();
        mSendQueue.clear();
    }

    private static class Frame {
        final byte[] bytes;
        final boolean needAck;

        Frame(byte[] bytes, boolean needAck) {
            this.bytes = bytes;
            this.needAck = needAck;
        }
    }

    private class Reader implements Runnable {
        @Override
        public void run() {
            // The buffer is reused on every read, so parseRawData must copy any bytes it keeps
            // past the call.
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            while (!mReleased) {
                try {
                    int size = mSerialPort.read(buffer, buffer.length);
                    if (size > 0) {
                        mByteCount += size;
                        parseRawData(buffer, size);
                    } else {
                        // A read of zero or fewer bytes counts as no data. The short sleep keeps
                        // the loop from spinning.
                        Thread.sleep(10);
                    }
                } catch (IOException | RuntimeException e) {
                    // Any read error ends the reader for good. The processor and sender keep
                    // running until release.
                    Logcat.e(TAG, "read stopped: " + e.getMessage());
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private class PacketProcessor implements Runnable {
        @Override
        public void run() {
            while (!mReleased) {
                try {
                    // take blocks until a command arrives, so commands run one at a time in
                    // arrival order.
                    processCommand(mCommandQueue.take());
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private class Sender implements Runnable {
        @Override
        public void run() {
            while (!mReleased) {
                try {
                    Frame frame = mSendQueue.take();
                    // Up to three attempts. A frame without needAck leaves after its first write.
                    for (int i = 0; i < MAX_SEND_TIMES && !mReleased; i++) {
                        synchronized (mAckSignal) {
                            mAcked = false;
                        }
                        mSerialPort.write(frame.bytes, frame.bytes.length);
                        if (!frame.needAck) {
                            break;
                        }
                        synchronized (mAckSignal) {
                            if (!mAcked) {
                                // mAcked is tested before waiting in case the ack already arrived
                                // after the write. wait can return on timeout, so mAcked is tested
                                // again afterwards.
                                mAckSignal.wait(ACK_TIMEOUT_MS);
                            }
                            if (mAcked) {
                                break;
                            }
                        }
                        // After the third unacked attempt, the frame is dropped with only this
                        // log, and the loop takes the next frame.
                        Logcat.w(TAG, "no ack, send again");
                    }
                } catch (IOException | RuntimeException e) {
                    // A failed write ends the attempts for this frame only; the sender goes on to
                    // the next queued frame.
                    Logcat.e(TAG, "write failed: " + e.getMessage());
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
