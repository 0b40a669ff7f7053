/*
 * Runs the receiving side of one device link on a background task. For most devices the task reads
 * bytes itself; BLE devices push bytes and AndroidComm devices push NMEA sentences through
 * listeners instead. The task gathers the bytes in a shared buffer, feeds that buffer to the
 * packet analyzer and the protocol, and posts raw data and link events to the Handler with what
 * 300. The shared CommHub.lock keeps reading clear of command traffic. On a failed read the task
 * switches to reconnecting. setHandler must be called before start, because the loop posts to the
 * handler and configureAnalyzer uses the analyzer that setHandler creates.
 */
package com.meldara.communication;

import android.os.Handler;

import com.meldara.communication.listener.IDataListener;
import com.meldara.communication.listener.INmeaListener;
import com.meldara.communication.object.EnumConnectStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

class ProtocolCommunicator<ProtocolType extends Protocol2<MsgDataType>, MsgDataType> {

    protected ProtocolType protocol;
    protected AbstractCommunication device;
    protected BoxMessageParser analyzer;
    /**
     * When true, every read pass also hands the buffer to analyzer; only configureAnalyzer sets
     * it.
     */
    private boolean analyzeBubble = false;
    protected LinkType commType = LinkType.SerialPort;
    public String deviceSetting = "";
    private boolean enabled = true;
    public boolean debugMode = false;
    private Handler handler;
    private boolean opened;
    protected ReaderController readController;
    /**
     * When true, raw bytes are not posted and the protocol is not fed, though the analyzer still
     * is; every open resets it to false.
     */
    private boolean silent = false;
    public boolean forced = false;
    /**
     * Received bytes accumulated across passes, shared by the read loop, the BLE listener and both
     * parsers. The holder object serves as the lock. Once it holds more than 4096 bytes it is
     * emptied rather than trimmed.
     */
    private ValueHolder<ArrayList<Byte>> buffer = new ValueHolder<>(new ArrayList<Byte>());
    /**
     * Sentences queued by the AndroidComm listener and drained by NmeaSendTask.
     */
    private BlockingQueue<String> nmeaQueue = new LinkedBlockingDeque<>();


    /**
     * Puts the shared lock into Data mode and Idle state so the first read pass can claim it;
     * analyzer and handler stay null until setHandler.
     */
    public ProtocolCommunicator(AbstractCommunication device,
                                ProtocolType protocol) {
        CommHub.lock.state = CommLock.State.Idle;
        CommHub.lock.setMode(CommLock.Mode.Data);
        this.device = device;
        this.protocol = protocol;


        readController = new ReaderController();
    }

    /**
     * Pushes the setting and link type down before opening; a RuntimeException from the device is
     * logged and reported as a false result.
     */
    private boolean openDevice(String deviceSetting, LinkType type) {
        silent = false;
        try {
            this.opened = false;
            this.setDeviceSetting(deviceSetting);
            this.setCommType(type);
            this.setOpened(this.device.open());
        } catch (RuntimeException e) {
            CommLogger.logThrowable(e);
            this.setOpened(false);
        }
        return this.opened;
    }

    private void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * Each call builds a new BoxMessageParser bound to this device and handler, replacing any
     * earlier one.
     */
    protected void setHandler(Handler handler) {
        this.handler = handler;
        this.analyzer = new BoxMessageParser(new ResourcePools(), this.device, this.handler);
    }

    protected final void setProtocol(ProtocolType protocol) {
        this.protocol = protocol;
    }

    public final void setCommType(LinkType type) {
        this.commType = type;
    }

    public final void setDeviceSetting(String deviceSetting) {
        this.device.setDeviceSetting(deviceSetting);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Needs setHandler first, since analyzer is null until then.
     */
    protected void configureAnalyzer(boolean decodePackets, boolean hasDirection) {
        this.analyzeBubble = decodePackets;
        this.analyzer.setHasDirection(hasDirection);
    }

    protected final boolean isOpen() {
        return this.device.isOpen();
    }

    public final AbstractCommunication getDevice() {
        return this.device;
    }

    public final String getDeviceSetting() {
        return this.device.getDeviceSetting();
    }

    public final ProtocolType getProtocol() {
        return this.protocol;
    }

    protected Handler getHandler() {
        return handler;
    }

    public final LinkType getCommType() {
        return this.commType;
    }

    /**
     * Reapplies the device's current setting and link type, so opening again uses whatever was
     * last set.
     */
    public boolean open() {
        return this.openDevice(getDeviceSetting(), getCommType());
    }

    /**
     * Stops the reader first so no read pass runs during shutdown. sendCommand(5, 0, false) is
     * sent only when four things hold together: the device is open, DeviceManager reports
     * CONNECTED, packet decoding is on and the link is not BLE. Returns true when the device ends
     * up closed.
     */
    public boolean close() {
        release();
        if (this.device.isOpen() && (DeviceManager.getInstance().getConnectStatus() == EnumConnectStatus.CONNECTED)) {
            if (analyzeBubble && analyzer != null && !(device instanceof BleConnection)) {
                analyzer.sendCommand(5, 0, false);
            }
        }
        // 释放锁
        CommHub.lock.setMode(CommLock.Mode.Closing);
        CommHub.lock.state = CommLock.State.Idle;

        if (this.device.isOpen()) {
            this.device.close();
        }
        this.opened = this.device.isOpen();
        return (!this.opened);
    }

    /**
     * Acts only while reconnecting: it turns ReConnect into PAUSE and clears running, which ends
     * the read loop, so a later resume() finds running false and changes nothing.
     */
    public void pause() {
        readController.pauseReconnect();
        CommHub.lock.state = CommLock.State.Idle;
    }

    /**
     * Acts only on a running loop in Normal state. The loop checks the state only at the top of
     * each pass, so a pass already under way may finish during the one-second sleep, which blocks
     * the caller.
     */
    public void suspend() {
        readController.pauseNormal();
        CommHub.lock.state = CommLock.State.Idle;
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Returns a paused loop to Normal unless it is reconnecting, and only while running is still
     * true.
     */
    public void resume() {
        readController.resumeTasks();
        CommHub.lock.state = CommLock.State.Idle;
    }

    /**
     * Resets the shared lock so the new task can claim it before starting the task that fits the
     * device type.
     */
    public void start() {
        CommHub.lock.setMode(CommLock.Mode.Data);
        CommHub.lock.state = CommLock.State.Idle;
        readController.start();
    }

    public BoxMessageParser getAnalyzer() {
        return analyzer;
    }

    public void release() {
        readController.release();
    }

    public boolean isSupportBubble() {
        return analyzeBubble;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * Owns the background task and the device listeners. running and state are the flags the task
     * polls to stop, pause or reconnect; pause, suspend, resume and release change them from the
     * caller's thread.
     */
    private class ReaderController {

        private ReadTask readTask;
        private NmeaSendTask nmeaTask;
        /**
         * True while a task loop should keep going; each task sets it true on entry, and the loop
         * ends at its next check once it is false.
         */
        private boolean running = false;
        private boolean reconnected = false;
        /**
         * Normal reads data, ReConnect retries the link, and PAUSE leaves the loop idle.
         */
        private ConnectionState state = ConnectionState.Normal;
        private IDataListener dataListener = null;
        private INmeaListener nmeaListener = null;
        /**
         * Time data was last seen; more than 10 s with no data counts as a failed read.
         */
        private long lastActivityTime = System.currentTimeMillis();

        private ConnectionState getState() {
            synchronized (state) {
                return state;
            }
        }

        public void start() {
            if (device != null) {
                running = false;

                // AndroidComm devices deliver whole sentences through a listener and get
                // NmeaSendTask. Every other device gets ReadTask, and a BLE device also pushes its
                // bytes through a listener.
                if (device instanceof AndroidComm) {
                    nmeaTask = new NmeaSendTask();
                    nmeaListener = new INmeaListener() {
                        @Override
                        public void onReceived(String nmea) {
                            // Sentences that arrive while paused or reconnecting are dropped, not
                            // queued.
                            if (state == ConnectionState.Normal) {
                                if (nmeaQueue == null) {
                                    nmeaQueue = new LinkedBlockingQueue<>();
                                }
                                nmeaQueue.offer(nmea);
                            }
                        }
                    };
                    ((AndroidComm) device).addDataListener(nmeaListener);
                    TaskExecutor.getInstance().execute(nmeaTask);
                } else {
                    readTask = new ReadTask();
                    if (device instanceof BleConnection) {
                        dataListener = new IDataListener() {
                            @Override
                            public void onReceived(byte[] buffer) {
                                // Bytes that arrive outside Normal are dropped. Each arrival
                                // refreshes lastActivityTime, which the read loop uses to spot a
                                // silent BLE link.
                                if (state == ConnectionState.Normal) {
                                    lastActivityTime = System.currentTimeMillis();
                                    synchronized (ProtocolCommunicator.this.buffer) {
                                        // Above 4096 bytes the whole backlog is discarded before
                                        // appending: for example, 4100 buffered bytes plus a
                                        // 20-byte chunk leave just those 20 bytes.
                                        if (ProtocolCommunicator.this.buffer.value.size() > 4096) {
                                            ProtocolCommunicator.this.buffer.value.clear();
                                        }
                                        ArrayUtils.append(ProtocolCommunicator.this.buffer.value, buffer);
                                    }
                                }
                            }
                        };
                        ((BleConnection) device).addDataListener(dataListener);
                    }
                    TaskExecutor.getInstance().execute(readTask);
                }
            }
        }

        public void pauseReconnect() {
            synchronized (state) {
                if (readTask != null) {
                    if (state == ConnectionState.ReConnect) {
                        state = ConnectionState.PAUSE;
                        running = false;
                    }
                }
            }
        }

        public void pauseNormal() {
            synchronized (state) {
                if (readTask != null) {
                    if (running) {
                        if (state == ConnectionState.Normal) {
                            state = ConnectionState.PAUSE;
                        }
                    }
                }
            }
        }

        public void resumeTasks() {
            synchronized (state) {
                if (readTask != null) {
                    if (running) {
                        if (state != ConnectionState.ReConnect) {
                            state = ConnectionState.Normal;
                        }
                    }
                }
            }
        }

        /**
         * Detaches the listener that matches the device type. Clearing running ends whichever task
         * loop is active at its next check. State goes back to Normal, so a read task stopped
         * mid-reconnect skips its give-up cleanup and posts no final failure message. Buffered
         * bytes and queued sentences are discarded.
         */
        public void release() {
            if (device instanceof BleConnection) {
                ((BleConnection) device).removeDataListener(dataListener);
                dataListener = null;
            } else if (device instanceof AndroidComm) {
                ((AndroidComm) device).removeDataListener(nmeaListener);
                nmeaListener = null;
            }

            if (readTask != null) {
                running = false;
                state = ConnectionState.Normal;
                readTask = null;
            }
            buffer.value.clear();

            if (nmeaTask != null) {
                running = false;
                state = ConnectionState.Normal;
                nmeaTask = null;
            }

            nmeaQueue.clear();
        }

        //region ReadTask Class

        private class ReadTask extends SimpleTask2 {

            @Override
            public Object execute(Object... args) throws InterruptedException {
                running = true;

                if (protocol != null && device != null) {
                    // Each run starts in Normal with a fresh activity time, so silence from before
                    // the run is not counted against it.
                    state = ConnectionState.Normal;
                    lastActivityTime = System.currentTimeMillis();
                    while (running) {
                        switch (getState()) {
                            case Normal:
                                // A pass goes ahead only if no other pass holds Reading and the
                                // lock is in Data or IntervalCmd mode; otherwise it waits 30 ms
                                // and checks again.
                                if (CommHub.lock.state != CommLock.State.Reading && (CommHub.lock.getMode() == CommLock.Mode.Data
                                        || CommHub.lock.getMode() == CommLock.Mode.IntervalCmd)) {
                                    CommHub.lock.state = CommLock.State.Reading;
                                    boolean readFailed = false;
                                    if (!(device instanceof BleConnection)) {
                                        byte[] readBuffer = new byte[2048];

                                        // Reads at most 2048 bytes per pass; only the bytes
                                        // actually read are copied out.
                                        int numBytes = device.read(readBuffer);
                                        if (numBytes > 0) {
                                            lastActivityTime = System.currentTimeMillis();
                                            final byte[] read = Arrays.copyOfRange(readBuffer, 0, numBytes);
                                            if (buffer.value.size() > 4096) {
                                                buffer.value.clear();
                                            }
                                            ArrayUtils.append(buffer.value, read);
                                            // In IntervalCmd mode the same bytes are also
                                            // collected in CommHub.byteBuffer, which is capped the
                                            // same way at 4096.
                                            if (CommHub.lock.getMode() == CommLock.Mode.IntervalCmd) {
                                                if (CommHub.byteBuffer.size() > 4096) {
                                                    CommHub.byteBuffer.clear();
                                                }
                                                ArrayUtils.append(CommHub.byteBuffer, read);
                                            }
                                            if (!silent) {
                                                // Posts the bytes of this read as what 300, arg1
                                                // 311, arg2 31101.
                                                handler.obtainMessage(300, 311, 31101, read).sendToTarget();
                                            }
                                        } else {
                                            // A read of 0 or -1 is tolerated for up to 10 s after
                                            // the last data: the lock is released and the read
                                            // retried every 30 ms. After 10 s, or for any other
                                            // negative count, the read counts as failed.
                                            if ((numBytes == -1 || numBytes == 0) &&
                                                    (System.currentTimeMillis() - lastActivityTime < 10000)) {
                                                CommHub.lock.state = CommLock.State.Idle;
                                                Thread.sleep(30);
                                                continue;
                                            }
                                            readFailed = true;
                                        }
                                    } else if (System.currentTimeMillis() - lastActivityTime > 10000) {
                                        // BLE data arrives through the listener; a long silence counts as a lost link
                                        readFailed = true;
                                    }

                                    // The failure is handled only while running is still true.
                                    // State moves to ReConnect so the next pass takes the
                                    // reconnect branch, GPS message data is reloaded, and
                                    // 312/31202 with a null object reports the lost link.
                                    if (readFailed) {
                                        CommHub.lock.state = CommLock.State.Idle;
                                        if (running) {
                                            CommLogger.logInfo("Read Exception");
                                            synchronized (state) {
                                                if (state == ConnectionState.Normal) {
                                                    state = ConnectionState.ReConnect;
                                                }
                                            }
                                            if (protocol instanceof GpsProtocol) {
                                                GpsProtocol gps = (GpsProtocol) protocol;
                                                if (gps != null) {
                                                    gps.getMessage().loadAll();
                                                }
                                            }
                                            handler.obtainMessage(300, 312, 31202, null).sendToTarget();
                                        }
                                        continue;
                                    }
                                    // Both parsers get the whole accumulated buffer on every pass,
                                    // including BLE passes where no read took place; a parser
                                    // error is logged and the loop carries on.
                                    synchronized (buffer) {
                                        if (analyzeBubble) {
                                            try {
                                                analyzer.onReceive(buffer);
                                                analyzer.onStart();
                                            } catch (Exception ex) {
                                                CommLogger.logInfo("ProtocolBubble Analyze error");
                                            }
                                        }
                                        if (!silent) {
                                            try {
                                                protocol.onReceive(buffer);
                                                protocol.onStart();
                                            } catch (Exception ex) {
                                                CommLogger.logInfo("ProtocolGps Analyze error");
                                            }
                                        }
                                    }
                                    // The lock is released before the 30 ms pause, so other users
                                    // of CommHub.lock can run between passes.
                                    CommHub.lock.state = CommLock.State.Idle;
                                    try {
                                        Thread.sleep(30);
                                    } catch (InterruptedException e) {
                                        CommLogger.logException(e);
                                    }
                                    continue;
                                } else {
                                    try {
                                        Thread.sleep(30);
                                    } catch (InterruptedException e2) {
                                        CommLogger.logException(e2);
                                    }
                                }
                                break;

                            case ReConnect:
                                // Stale bytes are discarded and the device closed before retrying,
                                // with up to five attempts one second apart.
                                buffer.value.clear();
                                device.close();
                                reconnected = false;
                                for (int i = 0; i < 5; i++) {
                                    // Stops early if release or pauseReconnect changed running or
                                    // state in the meantime.
                                    if ((!running) || (getState() != ConnectionState.ReConnect)) {
                                        break;
                                    }
                                    if (reconnected) {
                                        break;
                                    }
                                    // A GPRS link is rebuilt through a new NetworkConnect, and its
                                    // socket replaces device; other links reconnect in place.
                                    if (getCommType() == LinkType.GPRS) {
                                        NetworkConnect net = new NetworkConnect(CommHub.context);
                                        if (net.connect()) {
                                            device = net.getSocket();
                                            reconnected = true;
                                        }
                                    } else {
                                        if (device.reconnect()) {
                                            reconnected = true;
                                        }
                                    }

                                    if (getState() != ConnectionState.ReConnect) {
                                        continue;
                                    }
                                    if (!reconnected) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e2) {
                                            CommLogger.logException(e2);
                                        }
                                    } else {
                                        // On success the loop returns to Normal with a fresh
                                        // activity time, and 312/31202 with true reports the
                                        // restored link.
                                        synchronized (state) {
                                            state = ConnectionState.Normal;
                                            CommHub.lock.state = CommLock.State.Idle;
                                            lastActivityTime = System.currentTimeMillis();
                                            handler.obtainMessage(300, 312, 31202, true).sendToTarget();
                                        }
                                        break;
                                    }
                                }
                                // If the attempts end without success, whether after five failures
                                // or a state change, the loop is stopped.
                                if (!reconnected) {
                                    running = false;
                                }
                                break;
                            // PAUSE lands here: the loop keeps polling the state until it returns
                            // to Normal or running is cleared.
                            default:
                                break;
                        }
                    }
                    // State is still ReConnect here when the attempts ran out. The link is then
                    // closed, GPS message data reset, and 312/31202 with false reports that
                    // reconnecting gave up.
                    if (state == ConnectionState.ReConnect) {
                        device.close();
                        if (protocol instanceof GpsProtocol) {
                            GpsProtocol gps = (GpsProtocol) protocol;
                            if (gps != null) {
                                gps.getMessage().resetAll();
                            }
                        }
                        handler.obtainMessage(300, 312, 31202, false).sendToTarget();
                    }
                }
                return super.execute(args);
            }

            @Override
            public void onError(Exception e, Object... args) {
                CommLogger.logInfo("Read Task Exception");
                super.onError(e, args);
            }
        }

        private class NmeaSendTask extends SimpleTask2 {

            @Override
            public Object execute(Object... args) throws InterruptedException {
                running = true;

                if (protocol != null) {
                    state = ConnectionState.Normal;
                    while (running) {
                        switch (getState()) {
                            case Normal:
                                // poll does not block. Each sentence is posted twice, as text
                                // under 31131 and as bytes under 31101, and parsed when the
                                // protocol is ProtocolNmea.
                                String nmea = nmeaQueue.poll();
                                if (nmea != null) {
                                    handler.obtainMessage(300, 311, 31131, nmea).sendToTarget();
                                    handler.obtainMessage(300, 311, 31101, nmea.getBytes()).sendToTarget();
                                    if (protocol instanceof ProtocolNmea) {
                                        ((ProtocolNmea) protocol).parseNmea(nmea);
                                    }
                                }
                            default:
                                break;
                        }
                    }
                }
                return super.execute(args);
            }
        }

        //endregion
    }
}
