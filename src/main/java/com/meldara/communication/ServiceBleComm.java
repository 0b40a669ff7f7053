/*
 * Runs a Bluetooth LE link to a GPS receiver as a bound Android service. open() connects through
 * BleConnection, starts BleDataAnalyzer and a watchdog thread, and waits for the receiver's
 * settings and a valid date before reporting CONNECTED and starting a periodic SV query. Bytes
 * from the link pass through dataListener into the analyzer, which posts parsed results to
 * serviceHandler on the main looper. The handler forwards data to CommHub or stores command
 * replies in fields. Command methods such as startStatic or writeRegistCode write a command and
 * then sleep-poll those fields on the calling thread, so they must not be called on the main
 * thread that fills them.
 */
package com.meldara.communication;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.meldara.communication.listener.IDataListener;
import com.meldara.communication.object.EnumConnectStatus;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.FileInfo;
import com.meldara.communication.object.GpsPoint;

import java.util.List;

/**
 * API level 18 is the first Android level with Bluetooth LE support.
 */
@TargetApi(18)
class ServiceBleComm extends Service
{
    /**
     * Last ReceiverState posted by the analyzer; testDevice clears it and waits for it to become
     * non-null as proof that the receiver answers.
     */
    private ReceiverState zhdGpsSetting = null;
    private BleDataAnalyzer dataAnalyzer = new BleDataAnalyzer();
    /**
     * Routes on what, then arg1, then arg2: 300/312 carries connection status sent by
     * toldDeviceStatus, and 300/311 carries analyzer output and command replies.
     */
    private Handler serviceHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 300:
                    switch (msg.arg1){
                        case 312:
                            switch (msg.arg2){
                                case 31202:
                                    // The watchdog sends a null obj when a reconnect begins and a
                                    // Boolean when it ends.
                                    if(msg.obj == null){
                                        CommLogger.logOperator("device ble begin reconnect");
                                        CommHub.getGps().notifyReconnectStart();
                                        CommHub.setConnectStatus(EnumConnectStatus.RECONNECTING);
                                    } else{
                                        boolean result = (boolean)msg.obj;
                                        CommHub.getGps().setOpened(result);
                                        if(result){
                                            CommLogger.logOperator("device ble reconnect success.");
                                            CommHub.setConnectStatus(EnumConnectStatus.CONNECTED);
                                        } else{
                                            CommLogger.logOperator("device ble reconnect failed.");
                                            CommHub.setConnectStatus(EnumConnectStatus.NO_CONNECT);
                                        }
                                    }
                                    break;
                                case 31201:
                                    // Carries an explicit status chosen by open(), close() or a
                                    // failed device check.
                                    CommHub.setConnectStatus((EnumConnectStatus)msg.obj);
                                    break;
                            }
                            break;
                        case 311:
                            switch (msg.arg2) {
                                case 31101:
                                    byte[] data = (byte[]) msg.obj;
                                    if (data != null) {
                                        CommHub.dispatchBytes(data);
                                    }
                                    break;
                                case 31131:
                                    String nmea =(String)msg.obj;
                                    if(nmea != null && nmea.length() > 0) {
                                        // Sentences are passed on CRLF-terminated, so "$GPGGA,..."
                                        // becomes "$GPGGA,...\r\n" before dispatch.
                                        if(!nmea.endsWith("\r\n")) {
                                            nmea += "\r\n";
                                        }
                                        CommHub.dispatchNmea(nmea);
                                    }
                                    break;
                                case 31103:
                                    // A settings reply that arrives after a register-code reply of
                                    // 0 sets hasVBAfterWx, which writeRegistCode waits for as its
                                    // second confirmation.
                                    zhdGpsSetting = (ReceiverState) msg.obj;
                                    if(wxResult != null && wxResult.byteValue() == (byte)0x00){
                                        hasVBAfterWx = true;
                                    }
                                    break;
                                case 31104:
                                    wxResult = (byte) msg.obj;
                                    break;
                                case 31109:
                                    dataAnalyzer.getDataHolder().getSatellites().dispatchData(true);
                                    break;
                                case 31106:
                                // Both codes share one path: raw bytes are forwarded when present.
                                case 31107:
                                    byte[] rawBytes = (byte[]) msg.obj;
                                    if(rawBytes!=null) {
                                        CommHub.dispatchRawBytes(rawBytes);
                                    }
                                    // Passes true to the position holder's dispatchData, reversing
                                    // the false that startMonitorThread sets.
                                    dataAnalyzer.getDataHolder().getGpsPoint().dispatchData(true);
                                    break;
                                case 31111:
                                    fcResult = (byte)msg.obj;
                                    break;
                                case 31112:
                                    staticFileStatus = (EventInfo)msg.obj;
                                    break;
                                case 31113:
                                    fdResult = (byte)msg.obj;
                                    break;
                                case 31114:
                                    fsResult = (boolean)msg.obj;
                                    break;
                                case 31115:
                                    staticFileStatuses = (List<FileInfo>)msg.obj;
                                    break;
                            }
                    }
            }
        }
    };
    private IBinder binder = new MyBinder();
    private BleConnection comm = null;
    private boolean isCancelConnect = false;
    private boolean runReconnect = false;
    /**
     * Each startMonitorThread call increments this, so an older watchdog thread sees a mismatch in
     * isMonitorCurrent and exits and only the newest one acts; volatile because the watchdog
     * threads read it.
     */
    private volatile int monitorGeneration = 0;
    /**
     * Written by the link's listener and read by the watchdog against its 10 s limit.
     */
    private long lastReceiveDataTime;
    public class MyBinder extends Binder {
        public ServiceBleComm getService() {
            return ServiceBleComm.this;
        }
    }

    /**
     * Feeds every chunk from the link to the analyzer and stamps its arrival time.
     */
    private IDataListener dataListener = new IDataListener() {
        @Override
        public void onReceived(byte[] data) {
            dataAnalyzer.feedData(data);
            lastReceiveDataTime = System.currentTimeMillis();
        }
    };
    private boolean runHeartbeat = false;
    private Thread threadHeartbeat = null;

    /**
     * Reply slots filled by the handler; each command method resets its own slot before writing,
     * so a reply from an earlier call is not taken as the answer.
     */
    private Byte wxResult = null;
    private Boolean hasVBAfterWx = null;
    private Byte fcResult = null;
    private EventInfo staticFileStatus = null;
    private Byte fdResult = null;
    private Boolean fsResult = null;
    private List<FileInfo> staticFileStatuses = null;
    /**
     * Extra FM attempts left; getStaticFiles resets it to 2, giving at most three tries.
     */
    private int resendFMTimes = 2;
    /**
     * Returns an empty string until a settings reply has arrived.
     */
    private String getDeviceIdFromSetting(){
        if(zhdGpsSetting != null) {
            return zhdGpsSetting.getDescription();
        }
        return "";
    }

    /**
     * Polls once per second while time counts 10 down to 0, so there are 11 checks, about 11 s,
     * before it returns null.
     */
    private List<FileInfo> getStaticFilesOnce(int start, int count){
        staticFileStatuses = null;
        sendFMCommand(start, count);
        int time = 10;
        while (time-- >= 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
            if(staticFileStatuses != null){
                return staticFileStatuses;
            }
        }
        return null;
    }

    /**
     * Detaches the listener before closing so no more bytes reach the analyzer, then blocks the
     * caller for 2 s; every release in the watchdog's reconnect loop adds this delay.
     */
    private void release(){
        comm.removeDataListener(dataListener);
        dataAnalyzer.stop();
        comm.close();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            CommLogger.logException(e);
        }
    }

    /**
     * Stops any earlier thread first so only one query loop runs, then sends an SV query every
     * HEARTBEAT_INTERVAL while CommHub reports its worker as not alive.
     */
    private void startHeartbeat(){
        stopHeartbeat();
        runHeartbeat = true;
        threadHeartbeat = new Thread(new Runnable() {
            @Override
            public void run() {
                // stopHeartbeat clears runHeartbeat and interrupts the sleep; the loop ends at its
                // next condition check.
                while (runHeartbeat) {
                    try {
                        Thread.sleep(Constants.HEARTBEAT_INTERVAL);
                    }catch(InterruptedException e){
                        CommLogger.logException(e);
                    }
                    if(!CommHub.isWorkerAlive()){
                        writeSV();
                    }
                }
            }

        });
        threadHeartbeat.start();
    }

    /**
     * Arms the analyzer and listener, then starts a watchdog thread that every 5 s checks for
     * stalled data or a closed link and runs the reconnect sequence.
     */
    private void startMonitorThread(){
        dataAnalyzer.getDataHolder().getGpsPoint().dispatchData(false);
        dataAnalyzer.getDataHolder().getSatellites().dispatchData(false);
        dataAnalyzer.setHandler(serviceHandler);
        dataAnalyzer.start();
        comm.addDataListener(dataListener);
        runReconnect = true;
        // Captured by this thread so that a later call or stopMonitorThread makes it quit.
        final int generation = ++monitorGeneration;
        lastReceiveDataTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isMonitorCurrent(generation)) {
                    try {
                        Thread.sleep(5000);
                    }catch (InterruptedException e){
                        CommLogger.logException(e);
                    }
                    // Re-checked after sleeping because the monitor may have been stopped or
                    // replaced meanwhile.
                    if(!isMonitorCurrent(generation)){
                        break;
                    }
                    // No bytes for more than 10 s: the link is released; if isOpen then reports
                    // false, the reconnect path below runs.
                    if(System.currentTimeMillis() - lastReceiveDataTime > 10000){
                        release();
                    }
                    if(!comm.isOpen()) {
                        toldDeviceStatus(31202, null);
                        int reconnectTime = 5;
                        // Up to 5 attempts, each releasing before reconnecting; stops early once
                        // the link opens or this monitor is no longer current.
                        while (!comm.isOpen() && reconnectTime-- > 0 && isMonitorCurrent(generation)) {
                            release();
                            comm.reconnect();
                        }
                        if (comm.isOpen()) {
                            //成功连接设备
                            if (isMonitorCurrent(generation)) {
                                toldDeviceStatus(31202, true);
                                // The new monitor increments the generation, and the break below
                                // ends this thread, so the new one takes over.
                                startMonitorThread();
                            }
                        } else {
                            //连接设备失败
                            release();
                            if (isMonitorCurrent(generation)) {
                                toldDeviceStatus(31202, false);
                            }
                        }
                        // Either outcome ends this watchdog; after a failure no monitor runs until
                        // open() is called again.
                        break;
                    }
                }
            }
        }).start();
    }

    private void stopHeartbeat(){
        runHeartbeat = false;
        if(threadHeartbeat != null){
            threadHeartbeat.interrupt();
            threadHeartbeat = null;
        }
    }

    /**
     * Only clears the flag; a running watchdog stops at its next check, within one 5 s sleep.
     */
    private void stopMonitorThread(){
        runReconnect = false;
    }

    private boolean isMonitorCurrent(int generation){
        return runReconnect && generation == monitorGeneration;
    }
    /**
     * Reports each stage through toldResult and returns false on cancellation or when no settings
     * arrive; isCancelConnect is checked between every stage.
     */
    private boolean testDevice(){
        if(isCancelConnect){
            toldResult(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }
        toldResult(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, true);
        zhdGpsSetting = null;
        int getSettingTimes = 10;
        // Up to 10 one-second waits for the analyzer to post settings through the handler.
        while (getSettingTimes-- > 0 && zhdGpsSetting == null && !isCancelConnect){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
        }
        if(zhdGpsSetting == null) {
            toldResult(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false; //读不到设备信息认为不可用
        }
        if(isCancelConnect){
            toldResult(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }
        // Adding 1900 turns the year offset into a calendar year. This wait has no count limit and
        // ends only when the year reaches MIN_YEAR or isCancelConnect becomes true.
        while (CommHub.zdaDate.getYear() + 1900 < Constants.MIN_YEAR){
            if(isCancelConnect){
                toldResult(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
                return false;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
        }
        if(isCancelConnect){
            toldResult(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }

        toldResult(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, true);
        toldResult(CommConstant.HANDLER_ARG2_TEST_RESULT, true);
        return true;
    }
    /**
     * Posts to this service's own handler, so status changes are applied on the main thread in
     * order.
     */
    private void toldDeviceStatus(int subWhat, Object obj){
        if(serviceHandler != null) {
            serviceHandler.obtainMessage(
                    300,
                    312,
                    subWhat,
                    obj).sendToTarget();
        }
    }

    /**
     * Posts to CommHub's handler for outside observers; nothing is sent when it is null.
     */
    private void toldResult(int subWhat, Object obj){
        if(CommHub.handler != null) {
            CommHub.handler.obtainMessage(
                    CommConstant.HANDLER_WHAT_COMM,
                    CommConstant.HANDLER_ARG1_DEVICE_MANAGER,
                    subWhat,
                    obj).sendToTarget();
        }
    }

    /**
     * open() and testDevice poll isCancelConnect, so setting it makes them report failure at their
     * next check.
     */
    public void cancelConnect(){
        CommLogger.logOperator("device ble cancel connect");
        stopMonitorThread();
        if(comm != null) {
            comm.cancel();
        }
        isCancelConnect = true;
    }

    /**
     * Tears down in order: watchdog flag, query thread, then the link, so neither thread acts on a
     * closed link.
     */
    public void close(){
        stopMonitorThread();
        stopHeartbeat();
        release();
        CommLogger.logOperator("device ble disconnected");
        CommHub.getGps().deviceType = EnumDeviceType.UNKNOWN;
        toldDeviceStatus(31201, EnumConnectStatus.NO_CONNECT);

    }

    /**
     * Returns true only if a reply byte of 0 arrives within 11 checks; with more than 8 names
     * nothing is sent, so the wait times out and returns false.
     */
    public boolean deleteStaticFile(String[] names){
        fdResult = null;
        sendFDCommand(names);
        int time = 10;
        while (time-- >= 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
            if(fdResult != null){
                return fdResult == (byte)0x00;
            }
        }
        return false;
    }

    public BleDataAnalyzer getDataAnalyzer() {
        return dataAnalyzer;
    }
    /**
     * Up to three FM attempts of about 11 s each; returns null if all fail.
     */
    public List<FileInfo> getStaticFiles(int start, int count){
        resendFMTimes = 2;
        List<FileInfo> files = getStaticFilesOnce(start, count);
        while (files == null && resendFMTimes-- > 0){
            files = getStaticFilesOnce(start, count);
        }
        return files;
    }

    public ReceiverState getZhdGpsSetting() {
        return zhdGpsSetting;
    }

    /**
     * Must run before open() and every method that writes to comm, which is null until then.
     */
    public void init(BluetoothDevice device){
        comm = new BleConnection(this, device);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same teardown as close() but without status messages.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        stopMonitorThread();
        stopHeartbeat();
        release();
        return super.onUnbind(intent);
    }

    /**
     * The analyzer state is set before writing so the reply is parsed as an SV response; nothing
     * is sent while DeviceManager reports offline.
     */
    public void writeSV(){
        if(DeviceManager.getInstance().isOnline()) {
            dataAnalyzer.setState(BleDataAnalyzer.ReceiveState.WaitSVResponse);
            byte[] svCommand = dataAnalyzer.buildSvCommand();
            comm.write(svCommand);
        }
    }

    /**
     * Sequence: link open, cancel check, monitor start, device test, then CONNECTED and the query
     * thread; each failure releases the link and reports NO_CONNECT.
     */
    public boolean open() {
        isCancelConnect = false;
        toldDeviceStatus(31201, EnumConnectStatus.CONNECTING);
        if(!comm.open()){
            CommLogger.logOperator("device ble bluetooth connect failed");
            toldDeviceStatus(31201, EnumConnectStatus.NO_CONNECT);
            toldResult(CommConstant.HANDLER_ARG2_BLUETOOTH_CONNECT_STATUS, false);
            return false;
        }
        CommLogger.logOperator("device ble bluetooth connected");
        if(isCancelConnect){
            release();
            toldDeviceStatus(31201, EnumConnectStatus.NO_CONNECT);
            toldResult(CommConstant.HANDLER_ARG2_BLUETOOTH_CONNECT_STATUS, false);
            return false;
        }
        toldResult(CommConstant.HANDLER_ARG2_BLUETOOTH_CONNECT_STATUS, true);
        // The monitor must start before testDevice, because settings only arrive through the
        // analyzer and handler that it arms.
        startMonitorThread();
        if(!testDevice()){
            CommLogger.logOperator("device ble check failed");
            stopMonitorThread();
            release();
            toldDeviceStatus(31201, EnumConnectStatus.NO_CONNECT);
            return false;
        }
        CommLogger.logOperator(String.format("device ble checked : %s", getDeviceIdFromSetting()));
        toldDeviceStatus(31201, EnumConnectStatus.CONNECTED);
        startHeartbeat();
        return true;
    }

    /**
     * Writes the same command three times, 100 ms apart, and returns the bytes sent.
     */
    public byte[] powerOff() {
        byte[] command = dataAnalyzer.buildSgCommand();
        int writeTimes = 3;
        while (writeTimes-- > 0) {
            comm.write(command);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
        }
        return command;
    }

    /**
     * Waits up to 7 one-second checks for a status posted by the handler; returns null if none
     * arrives.
     */
    public EventInfo refreshStatic(){
        staticFileStatus = null;
        int time = 6;
        while (time-- >= 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
            if(staticFileStatus != null){
                return staticFileStatus;
            }
        }
        return staticFileStatus;
    }

    /**
     * Writes on a background thread and drops the data unless the device is online and the current
     * position is fixed.
     */
    public void sendCorsData(byte[] data){
        if(data == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(DeviceManager.getInstance().isOnline() &&
                        getDataAnalyzer().getDataHolder().getGpsPoint().value.isPositioned()) {
                    comm.write(data);
                }
            }
        }).start();
    }

    /**
     * Each send method sets the analyzer's expected reply before writing, so the answer is parsed
     * into the matching handler case.
     */
    public byte[] sendFCCommand(String staticName){
        dataAnalyzer.setState(BleDataAnalyzer.ReceiveState.WaitFCResponse);
        byte[] command = dataAnalyzer.buildFcCommand(staticName);
        comm.write(command);
        return command;
    }

    public byte[] sendFDCommand(String[] names){
        // More than 8 names returns null without writing; null names go to the builder unchanged.
        if(names != null && names.length > 8){
            return null;
        }
        dataAnalyzer.setState(BleDataAnalyzer.ReceiveState.WaitFDResponse);
        byte[] command = dataAnalyzer.buildFdCommand(names);
        comm.write(command);
        return command;
    }

    public byte[] sendFMCommand(int begin, int end){
        dataAnalyzer.setState(BleDataAnalyzer.ReceiveState.WaitFMResponse);
        byte[] command = dataAnalyzer.buildFmCommand(begin, end);
        comm.write(command);
        return command;
    }

    public byte[] sendFSCommand(){
        dataAnalyzer.setState(BleDataAnalyzer.ReceiveState.WaitFSResponse);
        byte[] command = dataAnalyzer.buildFsCommand();
        comm.write(command);
        return command;
    }

    /**
     * Returns the reply byte, or null if none arrives within 7 checks.
     */
    public Byte startStatic(String name){
        fcResult = null;
        sendFCCommand(name);
        int time = 6;
        while (time-- >= 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
            if(fcResult != null){
                return fcResult;
            }
        }
        return fcResult;
    }

    /**
     * fsResult starts false, not null, so only a true reply counts; returns false after 7 checks.
     */
    public boolean stopStatic() {
        fsResult = false;
        sendFSCommand();
        int time = 6;
        while (time-- >= 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
            if(fsResult != null && fsResult){
                return true;
            }
        }
        return false;
    }

    /**
     * Two phases: up to 11 s for the register-code reply, then, if it is 0, up to 11 s more for a
     * settings reply that sets hasVBAfterWx.
     */
    public boolean writeRegistCode(String code) {
        wxResult = null;
        hasVBAfterWx = null;
        dataAnalyzer.setState(BleDataAnalyzer.ReceiveState.WaitWxResponse);
        byte[] command = dataAnalyzer.buildWxCommand(code);
        comm.write(command);
        boolean success = false;
        int getResultTime = 10;
        while (!success && getResultTime-- >= 0){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                CommLogger.logException(e);
            }
            if(wxResult != null){
                // Any reply ends the first wait; only a byte of 0 moves on to the second phase.
                success = wxResult == (byte)0x00;
                break;
            }
        }
        if(success){
            getResultTime = 10;
            while (getResultTime-- >= 0){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    CommLogger.logException(e);
                }
                if(hasVBAfterWx != null && hasVBAfterWx){
                    return true;
                }
            }
            return false;
        }
        return success;
    }
}
