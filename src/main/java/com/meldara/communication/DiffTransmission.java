/*
 * Relays correction data from a NetDifComm connection to a GPS receiver, and through ggaListener
 * uploads the receiver's GGA sentences to the server at a throttled rate. Configuration, open and
 * login calls pass straight to the connection. start() then runs TransmitTask on a worker thread,
 * which polls the connection, cuts messages out of receiveBuffer via extractMessage and writes
 * them to the receiver only while it reports a position. Registered callbacks see each read and
 * each write attempt, and a 30-second silence or a receive result of -2 hands recovery to a
 * separate daemon thread. stop() interrupts both threads, fires the stop listeners and then clears
 * every listener list.
 */
package com.meldara.communication;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.meldara.communication.listener.IDataListener;
import com.meldara.communication.object.GpsPoint;
import com.meldara.communication.object.QianXunServerInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class DiffTransmission {
    /**
     * Bytes read from the connection wait here until extractMessage consumes them; in frame mode
     * an unfinished frame, and any bytes after the last removed payload, stay for the next read.
     */
    private ArrayList<Byte> receiveBuffer;
    /**
     * Holds what the filters leave behind; extractMessage puts it back in front of receiveBuffer
     * before the next filter pass.
     */
    private ArrayList<Byte> pendingBuffer;
    private NetDifComm connection;
    private boolean running;
    private ZhdGps gps;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Time of the last GGA upload attempt; it is set even when nothing could be sent, so the
     * throttle counts from every attempt.
     */
    private long lastGgaSendTime;
    /**
     * A message whose length was a multiple of 253 or 239, held back and joined in front of the
     * next extracted message.
     */
    private byte[] incompleteData;
    /**
     * Start of the interval used for the transfer speed; it starts at construction, so the first
     * speed is measured from then.
     */
    private long lastTransferTime;
    /**
     * Copy of the last GGA sentence with a positive solution type, resent while the current
     * sentences have none.
     */
    private byte[] lastGga;
    private final List<DataCallback> dataCallbacks;
    private final List<VoidCallback> startListeners;
    private final List<Trigger> stopListeners;
    private final List<FilterProcessor> filters;
    /**
     * While true, the worker still reports reads to callbacks but drops the bytes instead of
     * buffering them.
     */
    private boolean paused;
    private Thread workerThread;
    private Thread reconnectThread;
    ArrayList<byte[]> pendingData;

    public DiffTransmission(Context context, QianXunServerInfo qXServer) {
        this.receiveBuffer = new ArrayList<>(8192);
        this.pendingBuffer = new ArrayList<>(8192);
        this.running = false;
        this.lastGgaSendTime = 0L;
        this.incompleteData = null;
        this.lastTransferTime = System.currentTimeMillis();
        this.startListeners = new ArrayList<>();
        this.dataCallbacks = new ArrayList<>();
        this.filters = new ArrayList<>();
        this.stopListeners = new ArrayList<>();
        this.lastGga = null;
        // Uploads only while the connection is logged in and open, and at most once per
        // INTERVAL_UPLOAD_GGA_TO_VRS seconds; with an interval of 5, a sentence arriving 3000 ms
        // after the last attempt is dropped.
        this.ggaListener = new IDataListener() {
            @Override
            public void onReceived(byte[] data) {
                if (DiffTransmission.this.connection.getState() == NetDifComm.ConnectionState.LOG_IN && DiffTransmission.this.connection.isOpen()) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - DiffTransmission.this.lastGgaSendTime < HpcDiffManager.INTERVAL_UPLOAD_GGA_TO_VRS * 1000.0f) {
                        return;
                    }
                    DiffTransmission.this.lastGgaSendTime = currentTimeMillis;
                    // A result of -1 for an unlisted quality value also falls through to the
                    // resend branch.
                    if (getSolutionType(data) > 0) {
                        DiffTransmission.this.connection.send(data);
                        // The sentence is copied so that later resends do not depend on the
                        // caller's array.
                        DiffTransmission.this.lastGga = new byte[data.length];
                        System.arraycopy(data, 0, DiffTransmission.this.lastGga, 0, data.length);
                    }
                    else if (DiffTransmission.this.lastGga != null) {
                        // no valid fix: resend the last valid GGA sentence
                        DiffTransmission.this.connection.send(DiffTransmission.this.lastGga);
                    }
                }
            }
        };
        this.pendingData = new ArrayList<>();
        this.connection = new NetDifComm(context, qXServer);
    }
    
    /**
     * Same setup as the other constructor; only the connection is built from host, port and type,
     * with a true flag passed through.
     */
    public DiffTransmission(final Context context, final String host, final int port, final SocketConnection.ConnectionType connectionType) {
        this.receiveBuffer = new ArrayList<>(8192);
        this.pendingBuffer = new ArrayList<>(8192);
        this.running = false;
        this.lastGgaSendTime = 0L;
        this.incompleteData = null;
        this.lastTransferTime = System.currentTimeMillis();
        this.startListeners = new ArrayList<>();
        this.dataCallbacks = new ArrayList<>();
        this.filters = new ArrayList<>();
        this.stopListeners = new ArrayList<>();
        this.lastGga = null;
        this.ggaListener = new IDataListener() {
            @Override
            public void onReceived(byte[] data) {
                if (DiffTransmission.this.connection.getState() == NetDifComm.ConnectionState.LOG_IN && DiffTransmission.this.connection.isOpen()) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - DiffTransmission.this.lastGgaSendTime < HpcDiffManager.INTERVAL_UPLOAD_GGA_TO_VRS * 1000.0f) {
                        return;
                    }
                    DiffTransmission.this.lastGgaSendTime = currentTimeMillis;
                    if (getSolutionType(data) > 0) {
                        DiffTransmission.this.connection.send(data);
                        DiffTransmission.this.lastGga = new byte[data.length];
                        System.arraycopy(data, 0, DiffTransmission.this.lastGga, 0, data.length);
                    }
                    else if (DiffTransmission.this.lastGga != null) {
                        // no valid fix: resend the last valid GGA sentence
                        DiffTransmission.this.connection.send(DiffTransmission.this.lastGga);
                    }
                }
            }
        };
        this.pendingData = new ArrayList<>();
        this.connection = new NetDifComm(context, host, port, connectionType, true);
    }
    
    /**
     * Reads the quality field of an NMEA GGA sentence: for "$GPGGA,hhmmss,lat,N,lon,E,4,..."
     * split[6] is "4" and the result is 4. An empty latitude or longitude field gives 0, quality 6
     * is reported as 2, and any value not listed gives -1.
     */
    private int getSolutionType(byte[] data) {
        String sentence;
        try {
            sentence = new String(data, 0, data.length, "US-ASCII");
        }
        catch (UnsupportedEncodingException ex) {
            CommLogger.logToFile(ex, "HpcDiffTransmission -> getSolutionType");
            sentence = "";
        }
        // The asterisk is a separator too, so the checksum becomes a field of its own.
        final String[] split = sentence.split(",|\\*");
        if (split[2].trim().equals("") || split[4].trim().equals("") || split[6].equals("") || split[6].equals(" ") || split[6].equals("0")) {
            return 0;
        }
        if (split[6].equals("1")) {
            return 1;
        }
        if (split[6].equals("2")) {
            return 2;
        }
        if (split[6].equals("4")) {
            return 4;
        }
        if (split[6].equals("5")) {
            return 5;
        }
        if (split[6].equals("6")) {
            return 2;
        }
        if (split[6].equals("7")) {
            return 7;
        }
        if (split[6].equals("9")) {
            return 9;
        }
        return -1;
    }
    
    public void close() {
        this.connection.close();
    }
    
    public void setGps(final ZhdGps gps) {
        this.gps = gps;
    }
    
    /**
     * Duplicates are ignored, so each filter runs once per pass, in the order added.
     */
    public void addFilter(final FilterProcessor filterProcessor) {
        if (!this.filters.contains(filterProcessor)) {
            this.filters.add(filterProcessor);
        }
    }
    
    public void addDataCallback(final DataCallback dataCallback) {
        if (!this.dataCallbacks.contains(dataCallback)) {
            this.dataCallbacks.add(dataCallback);
        }
    }
    
    public void addStartListener(final VoidCallback voidCallback) {
        if (!this.startListeners.contains(voidCallback)) {
            this.startListeners.add(voidCallback);
        }
    }
    
    public void addStopListener(final Trigger trigger) {
        if (!this.stopListeners.contains(trigger)) {
            this.stopListeners.add(trigger);
        }
    }
    
    /**
     * Only passes the value to the connection's setServerAddress; no data is sent here.
     */
    public void sendCommand(final String serverAddress) {
        this.connection.setServerAddress(serverAddress);
    }
    
    /**
     * Only passes the value to the connection's setHost.
     */
    public void sendMountPoint(final String host) {
        this.connection.setHost(host);
    }
    
    public boolean open() {
        return this.connection.open();
    }
    
    /**
     * Only passes the value to the connection's setMountPoint.
     */
    public void setUser(final String mountPoint) {
        this.connection.setMountPoint(mountPoint);
    }
    
    /**
     * Performs the connection's login and returns its result.
     */
    public boolean isReady() {
        return this.connection.login();
    }
    
    /**
     * Only passes the value to the connection's setUserName.
     */
    public void setPassword(final String userName) {
        this.connection.setUserName(userName);
    }
    
    public boolean isConnected() {
        return this.connection.isOpen();
    }
    
    /**
     * Does nothing unless the connection is open; start listeners run before the worker is
     * created.
     */
    public void start() {
        if (this.isConnected()) {
            final Iterator<VoidCallback> iterator = this.startListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().invoke();
            }
            // An earlier worker is told to stop and joined, so two TransmitTasks never read the
            // connection at once; the join lasts until the old loop next checks running.
            if (this.workerThread != null) {
                try {
                    this.running = false;
                    this.workerThread.join();
                }
                catch (Exception ex) {
                    CommLogger.logToFile(ex, "HpcDiffTransmission -> start");
                }
            }
            this.running = true;
            (this.workerThread = new Thread(new TransmitTask())).setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(final Thread thread, final Throwable t) {
                    final boolean networkAvailable = NetworkUtil.isNetworkAvailable(CommHub.context);
                    DiffTransmission.this.connection.setState( networkAvailable ? NetDifComm.ConnectionState.NETWROK_ENABLED : NetDifComm.ConnectionState.NONE);
                    CommLogger.logToFile(t, "HpcDiffTransmission -> start");
                }
            });
            // Clears a pause left from an earlier run, so the new worker buffers data at once.
            this.resume();
            this.workerThread.start();
            try {
                // Gives the new thread 5 ms to begin before start returns.
                Thread.sleep(5L);
            }
            catch (Exception ex2) {
                CommLogger.logException(ex2);
            }
        }
    }
    
    public void resume() {
        this.paused = false;
    }
    
    /**
     * Has an effect only once start has created a worker; the reported speed drops to zero at
     * once.
     */
    public void pause() {
        if (this.workerThread != null) {
            this.paused = true;
            CommHub.setDataTransSpeed(0L);
        }
    }
    
    /**
     * Threads are stopped first, then stop listeners fire while the lists are intact, then all
     * four lists are cleared, so listeners must be registered again before a later start.
     */
    public void stop() {
        try {
            if (this.workerThread != null) {
                this.running = false;
                // The interruption ends the worker's 10 ms sleep early, and its loop exits at the
                // next running check.
                this.workerThread.interrupt();
            }
        }
        catch (Exception ex) {
            CommLogger.logToFile(ex, "HpcDiffTransmission -> stop");
        }
        try {
            if (this.reconnectThread != null) {
                this.reconnectThread.interrupt();
            }
        }
        catch (Exception ex2) {
            CommLogger.logToFile(ex2, "HpcDiffTransmission -> stop");
        }
        final Iterator<Trigger> iterator = this.stopListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().fire();
        }
        this.startListeners.clear();
        this.stopListeners.clear();
        this.dataCallbacks.clear();
        this.filters.clear();
        this.close();
        if (this.multicastLock != null) {
            try {
                this.multicastLock.release();
            }
            catch (Exception ex3) {
                CommLogger.logToFile(ex3, "HpcDiffTransmission -> stop");
            }
            this.multicastLock = null;
        }
        CommHub.setDataTransSpeed(0L);
    }
    
    public void clearFilters()
    {
    	filters.clear();
	}

	public boolean isRunning() {
        return this.running;
    }

    /**
     * Returns the next chunk for the receiver. TCP and QIANXUN connections hand over the whole
     * buffer; other modes cut framed messages and return null when no frame is complete.
     */
    protected byte[] extractMessage() {
        if ((this.connection.getMode() != SocketConnection.ConnectionType.TCP) && (this.connection.getMode() != SocketConnection.ConnectionType.QIANXUN)) {
            byte[] message = null;
            try {
                boolean found = true;
                // collect the payloads of all complete "$GM" frames at the head of the buffer
                while (found) {
                    found = false;
                    int index = 0;
                    // At least three bytes from index are needed to test for a header; skipped
                    // bytes stay in the buffer until a frame is removed.
                    while (index < this.receiveBuffer.size()
                            && this.receiveBuffer.size() - index >= 3) {
                        if (this.receiveBuffer.get(index) != 36
                                || this.receiveBuffer.get(index + 1) != 71
                                || this.receiveBuffer.get(index + 2) != 77) {
                            index++;
                            continue;
                        }
                        // The length byte sits 11 bytes after the header start and is read
                        // unsigned, 0 to 255.
                        if (this.receiveBuffer.size() > index + 11) {
                            int length = this.receiveBuffer.get(index + 11) & 0xFF;
                            // Example: a header at index 0 with length byte 10 has an 8-byte
                            // payload at positions 16 to 23. It counts as complete once 27 bytes
                            // are buffered, and 24 are removed, so bytes after the payload remain.
                            if (this.receiveBuffer.size() > index + 16 + length) {
                                if (length < 2) {
                                    // Removes the skipped bytes and the short frame, then scans
                                    // again from the start.
                                    for (int i = 0; i < index + length + 14; i++) {
                                        this.receiveBuffer.remove(0);
                                    }
                                    found = true;
                                    break;
                                }
                                int offset;
                                // Payloads of successive frames in one call are concatenated into
                                // one message.
                                if (message == null) {
                                    message = new byte[length - 2];
                                    offset = 0;
                                } else {
                                    offset = message.length;
                                    message = Arrays.copyOf(message, offset + length - 2);
                                }
                                // The payload is length - 2 bytes; frames whose length byte is
                                // below 2 were dropped above.
                                System.arraycopy(ArrayUtils.toByteArray(this.receiveBuffer), index + 16, message, offset, length - 2);
                                // Discards the skipped bytes before the header together with the
                                // frame.
                                for (int i = 0; i < index + length + 14; i++) {
                                    this.receiveBuffer.remove(0);
                                }
                                found = true;
                            }
                        }
                        // a header was found; an incomplete frame waits for more data
                        break;
                    }
                }
                // A held-back message is extended in place with the new payloads and returned; the
                // caller decides whether to keep holding it.
                if (this.incompleteData != null && message != null) {
                    int length = this.incompleteData.length;
                    this.incompleteData = Arrays.copyOf(this.incompleteData, message.length + length);
                    System.arraycopy(message, 0, this.incompleteData, length, message.length);
                    return this.incompleteData;
                }
                return message;
            } catch (Exception ex) {
                // Any parse exception yields null, and the buffer keeps whatever was not yet
                // removed.
                return null;
            }

        } else {
            // pendingBuffer goes in front of the new bytes, so data the filters kept back last
            // round is processed again; the filters run in order on the same pair of lists.
            if (this.filters.size() > 0) {
                this.receiveBuffer.addAll(0, this.pendingBuffer);
                this.pendingBuffer.clear();
                for (FilterProcessor filterProcessor : filters) {
                    filterProcessor.process(receiveBuffer, this.pendingBuffer);
                }
            }
            // The whole buffer is returned, so an empty buffer gives an empty array, not null.
            byte[] data = ArrayUtils.toByteArray(this.receiveBuffer);
            this.receiveBuffer.clear();
            // Unlike frame mode, incompleteData itself is not changed here; a new joined array is
            // returned.
            if (this.incompleteData != null) {
                int length = this.incompleteData.length;
                byte[] joined = Arrays.copyOf(this.incompleteData, length + data.length);
                System.arraycopy(data, 0, joined, length, data.length);
                return joined;
            }
            return data;
        }
    }

    public final IDataListener ggaListener;
    /**
     * Called with receiveBuffer as the first list and pendingBuffer as the second.
     */
    public interface FilterProcessor {
        void process(ArrayList<Byte> p0, ArrayList<Byte> p1);
    }
    
    /**
     * onReceive gets the read buffer with true, or with false when the connection is treated as
     * lost; onSend gets each delivered message with the write result, or an empty array with false
     * when a reconnect begins.
     */
    public interface DataCallback {
        void onReceive(byte[] p0, boolean p1);
        
        void onSend(byte[] p0, boolean p1);
    }
    
    /**
     * Normal state means data is processed; ReConnect means reads are ignored until the reconnect
     * thread succeeds.
     */
    class TransmitTask implements Runnable {
        private ConnectionState transmitState;
        /**
         * Time of the last successful read, also reset by a successful reconnect; it drives the
         * 30-second timeout.
         */
        private long lastReceiveTime;
        
        public TransmitTask() {
            this.transmitState = ConnectionState.Normal;
        }
        
        @Override
        public void run() {
            try {
                this.lastReceiveTime = System.currentTimeMillis();
                while (running) {
                    // A new 1024-byte buffer each pass, so a callback may keep the array it was
                    // given.
                    final ValueHolder<byte[]> valueHolder = new ValueHolder<byte[]>(new byte[1024]);
                    boolean written = false;
                    int receive = 0;
                    // nothing received for 30 s: treat as a lost connection
                    if (System.currentTimeMillis() - this.lastReceiveTime > 30000L) {
                        // Skips the read and takes the lost-connection path; lastReceiveTime stays
                        // old until a reconnect succeeds, so this repeats each pass.
                        receive = -2;
                    }
                    else {
                        try {
                            Thread.sleep(10L);
                        }
                        catch (InterruptedException ex) {
                            CommLogger.logException(ex);
                        }
                        receive = connection.receive(valueHolder);
                    }
                    // A -2 from receive is handled the same way as the timeout.
                    if (receive == -2) {
                        CommHub.setDataTransSpeed(0L);
                        lastTransferTime = System.currentTimeMillis();
                        final Iterator<DataCallback> iterator = dataCallbacks.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().onReceive(valueHolder.value, false);
                        }
                        this.transmitState = ConnectionState.ReConnect;
                        // Waits for an earlier attempt to end; if it succeeded meanwhile, it set
                        // the state back to Normal and the check below skips starting another.
                        if (reconnectThread != null) {
                            try {
                                reconnectThread.join();
                            }
                            catch (Exception ex3) {}
                        }
                        if (this.transmitState == ConnectionState.ReConnect) {
                            final boolean networkAvailable = NetworkUtil.isNetworkAvailable(CommHub.context);
                            connection.setState( networkAvailable ? NetDifComm.ConnectionState.NETWROK_ENABLED : NetDifComm.ConnectionState.NONE);
                            reconnectThread = new Thread(
								new Runnable() { 
									@Override 
									public void run() {
										CommLogger.logOperator("diff reconnect start");
										// Tries only when the network was found available just
										// above; otherwise the thread ends and a later pass tries
										// again.
										if (connection.getState() == NetDifComm.ConnectionState.NETWROK_ENABLED) {
											connection.disconnect();
											if (connection.reconnect()) {
												CommLogger.logOperator("diff reconnected");
												lastReceiveTime = System.currentTimeMillis();
												synchronized (transmitState) {
													transmitState = ConnectionState.Normal;
												}
											}
										}
									}
								});
                            // As a daemon it does not keep the process alive; it is not started
                            // once stop has cleared running.
                            reconnectThread.setDaemon(true);
                            if (running) {
                                reconnectThread.start();
                            }
                            final Iterator<DataCallback> iterator2 = dataCallbacks.iterator();
                            while (iterator2.hasNext()) {
                                iterator2.next().onSend(new byte[0], false);
                            }
                            try {
                                // Spaces out repeated attempts by 100 ms.
                                Thread.sleep(100L);
                            }
                            catch (InterruptedException ex4) {
                                CommLogger.logException(ex4);
                            }
                        }
                    }
                    else if (this.transmitState == ConnectionState.Normal) {
                        if (receive > 0) {
                            this.lastReceiveTime = System.currentTimeMillis();
                            final Iterator<DataCallback> iterator = dataCallbacks.iterator();
                            while (iterator.hasNext()) {
                                // The whole 1024-byte buffer is passed; only its first receive
                                // bytes come from this read.
                                iterator.next().onReceive(valueHolder.value, true);
                            }
                        }
                        // Paused reads have already been reported but are not buffered.
                        if (paused || receive <= 0) {
                            continue;
                        }
						ArrayUtils.appendBytes(receiveBuffer, valueHolder.value, 0, receive);
                        final byte[] extractMessage = extractMessage();
                        if (extractMessage == null) {
                            continue;
                        }
                        // Bytes per second since the last delivered message: 500 bytes after 250
                        // ms gives 2000.
                        CommHub.setDataTransSpeed((long)(extractMessage.length * 1000.0f / (System.currentTimeMillis() - lastTransferTime)));
                        lastTransferTime = System.currentTimeMillis();
                        // A 506-byte message (2 × 253) is held while 507 is delivered; an empty
                        // message also counts as a multiple.
                        if (extractMessage.length % 253.0 == 0.0 || extractMessage.length % 239.0 == 0.0) {
                            // probably cut off: keep it and prepend it to the next message
                            incompleteData = extractMessage;
                        }
                        else {
                            incompleteData = null;
							// With session config enabled the message goes through the session's
							// frame writer, otherwise straight to the device; either way only
							// while a position is reported, or written stays false.
							if (gps.getSession().getConfigInfo().enabled) {
								if (gps.getProtocol().getReceiverData().getGpsPoint().value.isPositioned()) {
                                    written = gps.getSession().writeFrames(extractMessage, 0, extractMessage.length);
                                }
                            }
                            else if (gps.getProtocol().getReceiverData().getGpsPoint().value.isPositioned()) {
                                written = gps.getDevice().write(extractMessage, 0, extractMessage.length);
                            }
                            // Callbacks see each delivered message with whether the write
                            // happened.
                            final Iterator<DataCallback> iterator = dataCallbacks.iterator();
                            while (iterator.hasNext()) {
                                iterator.next().onSend(extractMessage, written);
                            }
                        }
                    }
                }
            }
            catch (Exception ex5) {
                // Any exception ends the worker after logging; start must be called again for data
                // to flow.
                CommLogger.logToFile(ex5, "HpcDiffTransmission -> Transmission");
            }
        }
    }
    
}
