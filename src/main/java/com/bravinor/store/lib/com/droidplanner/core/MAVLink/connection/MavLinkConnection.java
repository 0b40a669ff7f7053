/*
 * Runs one MAVLink link on two threads. connect starts a thread that opens the link through the
 * subclass hooks, tells the listeners, starts a sender thread, then reads blocks and feeds every
 * byte to one parser. sendMavPacket numbers and encodes packets and queues the bytes, which the
 * sender drains. An atomic status (disconnected, connecting or connected) makes start and stop
 * happen once each, and both loops end when it leaves connected.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection;

import android.content.Context;

import com.bravinor.store.lib.com.droidplanner.core.model.Logger;
import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Parser;
import com.bravinor.store.lib.util.api.Entity;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A MAVLink link: a thread opens it and reads blocks through the parser into the listeners'
 * onReceivePacket; packets to send wait in Entity.MavLinkDeque for a second thread.
 */
public abstract class MavLinkConnection {

    private static final String TAG = MavLinkConnection.class.getSimpleName();
    private static final int READ_BUFFER_SIZE = 4096;

    public static final int MAVLINK_DISCONNECTED = 0;
    public static final int MAVLINK_CONNECTING = 1;
    public static final int MAVLINK_CONNECTED = 2;

    protected final Context mContext;
    protected Logger mLogger;

    /**
     * Keyed by tag, so adding under an existing tag replaces that listener; the concurrent map
     * allows changes while the reader thread iterates.
     */
    private final Map<String, MavLinkConnectionListener> mListeners = new ConcurrentHashMap<>();
    private final AtomicInteger mConnectionStatus = new AtomicInteger(MAVLINK_DISCONNECTED);
    /**
     * One parser keeps partial packets between calls, so bytes must reach it in arrival order from
     * a single stream.
     */
    private final Parser parser = new Parser();
    /**
     * Sequence number stamped into the next outgoing packet, from 0 to 255.
     */
    private int sendSeq = 0;
    private Thread mConnectThread;
    private Thread mSendThread;

    public MavLinkConnection(Context context) {
        this.mContext = context;
    }

    private final Runnable mConnectingTask = new Runnable() {
        @Override
        public void run() {
            try {
                loadPreferences();
                mLogger = initLogger();
                openConnection();
            } catch (IOException e) {
                // Opening failed, so the error is reported and the status reset; the reader and
                // sender never start.
                reportComError(e.getMessage());
                disconnect();
                return;
            }
            if (!mConnectionStatus.compareAndSet(MAVLINK_CONNECTING, MAVLINK_CONNECTED)) {
                // disconnect() ran while the link was opening; close what was opened.
                try {
                    closeConnection();
                } catch (IOException e) {
                    // The link is being dropped anyway.
                }
                return;
            }
            for (MavLinkConnectionListener listener : mListeners.values()) {
                listener.onConnect();
            }
            // The sender starts only after the status is CONNECTED, because its loop exits as soon
            // as it sees any other status.
            mSendThread = new Thread(mSendingTask, "MavLinkConnection-Sending");
            mSendThread.start();

            byte[] readBuffer = new byte[READ_BUFFER_SIZE];
            try {
                // The status is checked before every block, so disconnect ends the loop once the
                // current read returns.
                while (mConnectionStatus.get() == MAVLINK_CONNECTED) {
                    int bufferSize = readDataBlock(readBuffer);
                    if (bufferSize <= 0) {
                        // Links fed by a callback (serial) deliver their bytes through
                        // onReceivedBytes; this thread only waits for them.
                        Thread.sleep(10);
                        continue;
                    }
                    onReceivedBytes(readBuffer, bufferSize);
                }
            } catch (IOException e) {
                // A read error after disconnect comes from closing the link, so only errors while
                // still connected are reported.
                if (mConnectionStatus.get() == MAVLINK_CONNECTED) {
                    reportComError(e.getMessage());
                }
            } catch (InterruptedException e) {
                // disconnect() stops the thread.
            } finally {
                // Makes sure the link is closed and the listeners hear onDisconnect however the
                // loop ended; if disconnect already ran, this call returns at once.
                disconnect();
            }
        }
    };

    private final Runnable mSendingTask = new Runnable() {
        @Override
        public void run() {
            while (mConnectionStatus.get() == MAVLINK_CONNECTED) {
                byte[] buffer;
                try {
                    // The 100 ms wait lets the loop see a status change even if no interrupt
                    // arrives.
                    buffer = Entity.MavLinkDeque.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                if (buffer == null) {
                    continue;
                }
                try {
                    sendBuffer(buffer);
                } catch (Exception e) {
                    // A failed send drops that buffer, reports the error and goes on with the next
                    // one.
                    reportComError(e.getMessage());
                }
            }
        }
    };

    /**
     * Runs the received bytes through the parser and hands every whole packet to the listeners.
     */
    protected void onReceivedBytes(byte[] buffer, int bufferSize) {
        for (int i = 0; i < bufferSize; i++) {
            // Masks the signed byte, so bytes above 127 reach the parser as 128 to 255 instead of
            // negative values; for example, -1 becomes 255.
            MAVLinkPacket receivedPacket = parser.mavlink_parse_char(buffer[i] & 0xff);
            if (receivedPacket != null) {
                for (MavLinkConnectionListener listener : mListeners.values()) {
                    listener.onReceivePacket(receivedPacket);
                }
            }
        }
    }

    public void connect() {
        // Only a disconnected link starts a thread; calls made while connecting or connected do
        // nothing.
        if (mConnectionStatus.compareAndSet(MAVLINK_DISCONNECTED, MAVLINK_CONNECTING)) {
            mConnectThread = new Thread(mConnectingTask, "MavLinkConnection-Connecting");
            mConnectThread.start();
        }
    }

    public void disconnect() {
        // getAndSet lets only the first caller do the shutdown; later calls from any thread return
        // at once.
        int previous = mConnectionStatus.getAndSet(MAVLINK_DISCONNECTED);
        if (previous == MAVLINK_DISCONNECTED) {
            return;
        }
        try {
            closeConnection();
        } catch (IOException e) {
            reportComError(e.getMessage());
        }
        // The connect thread calls disconnect from its finally block, and this check keeps it from
        // interrupting itself.
        if (mConnectThread != null && mConnectThread != Thread.currentThread()) {
            mConnectThread.interrupt();
        }
        if (mSendThread != null) {
            mSendThread.interrupt();
        }
        for (MavLinkConnectionListener listener : mListeners.values()) {
            listener.onDisconnect();
        }
    }

    public int getConnectionStatus() {
        return mConnectionStatus.get();
    }

    /**
     * Numbers and encodes the packet and queues it for the sending thread.
     */
    public void sendMavPacket(MAVLinkPacket packet) {
        byte[] buffer;
        synchronized (this) {
            packet.seq = sendSeq;
            // Wraps from 255 back to 0, the one-byte range of the field; the lock keeps two
            // senders from taking the same number.
            sendSeq = (sendSeq + 1) & 0xff;
            buffer = packet.encodePacket();
        }
        // Bytes are queued even when no link is up, and they wait in the shared queue for the next
        // sender thread.
        Entity.MavLinkDeque.offer(buffer);
    }

    public void addMavLinkConnectionListener(String tag, MavLinkConnectionListener listener) {
        mListeners.put(tag, listener);
    }

    public void removeMavLinkConnectionListener(String tag) {
        mListeners.remove(tag);
    }

    private void reportComError(String errMsg) {
        for (MavLinkConnectionListener listener : mListeners.values()) {
            listener.onComError(errMsg);
        }
    }

    protected abstract void openConnection() throws IOException;

    protected abstract int readDataBlock(byte[] buffer) throws IOException;

    protected abstract void sendBuffer(byte[] buffer) throws IOException;

    protected abstract void closeConnection() throws IOException;

    protected abstract void loadPreferences();

    public abstract int getConnectionType();

    protected abstract Logger initLogger();

    protected abstract File getTempTLogFile();

    protected abstract void commitTempTLogFile(File tempLogFile);
}
