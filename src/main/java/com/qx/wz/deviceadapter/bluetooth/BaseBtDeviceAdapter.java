/*
 * Connects an Android device to one Bluetooth LE peripheral and carries data both ways. A caller
 * of reallyConnect blocks on a ConditionVariable while a dedicated handler thread scans by MAC or
 * name, connects GATT, discovers the service and requests an MTU; the MTU callback releases the
 * caller and starts the setup task (firmware read, configs, notification enable). Notifications
 * are queued to the handler thread for handleRawData, and outgoing data is split into chunks and
 * written on a single-thread executor. The integer mBleState orders the stages, so tests such as
 * "at least discovered" are plain comparisons. init must run first; UUIDs are static and shared by
 * every instance.
 */
package com.qx.wz.deviceadapter.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.deviceadapter.DeviceConstant;
import com.qx.wz.deviceadapter.internal.AbDeviceAdapter;
import com.qx.wz.utils.HexDump;
import com.qx.wz.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bluetooth LE adapter; subclasses set UUIDs, target and sizes, and may override readFwVersion and
 * setConfigs to add steps before notifications are enabled.
 */
public class BaseBtDeviceAdapter extends AbDeviceAdapter {
    /**
     * Handler on the thread made by initHandler; every MSG_* step runs on it. It is null before
     * init and after destroy, and then sendMessageDelayed drops messages.
     */
    protected Handler mBtHandler;
    private static final String TAG = "BaseBtDeviceAdapter";

    /**
     * Timeouts in milliseconds, posted as delayed messages and removed by the step that finishes
     * in time.
     */
    private final static int SCAN_WAIT_TIME = 50 * 1000; //ms
    private final static int CONNECT_WAIT_TIME = 20 * 1000; //ms
    private final static int DISCOVER_WAIT_TIME = 20 * 1000; //ms
    private final static int SET_NOTIFY_WAIT_TIME = 20 * 1000; //ms
    private final static int SCAN_REBOOT_STSTEM_BT_WAIT_TIME = 8* 1000; //ms

    /**
     * Message codes handled by mCallback. sendMessageDelayed removes a pending message of the same
     * code first, so at most one of each is queued; MSG_HANDLE_RAW_DATA is posted directly and can
     * queue many.
     */
    private static final int MSG_SCAN_TIMEOUT = 1;
    private static final int MSG_CONNECT_TIMEOUT = 2;
    private static final int MSG_DISCOVER_SERVICE_TIMEOUT = 3;
    private static final int MSG_SET_NOTIFY_TIMEOUT = 4;
    private static final int MSG_BLE_SCAN = 5;
    private static final int MSG_STOP_SCAN_AND_CONNECT = 6;
    private static final int MSG_REBOOT_SYSTEM_BT = 7;
    private static final int MSG_START_MAIN_TASK = 8;
    private static final int MSG_HANDLE_RAW_DATA = 9;

    /**
     * Ordered stages: code tests with < and >=, so the numbers matter. Writes need at least
     * STATE_DISCOVERED (7); GATT callbacks are ignored below STATE_INITED (3), which covers null,
     * disconnected and closed.
     */
    private static final int STATE_NULL = 0;
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CLOSED = 2;
    private static final int STATE_INITED = 3;
    private static final int STATE_SCANING = 4;
    private static final int STATE_SCANED = 5;
    private static final int STATE_CONNECTED = 6;
    private static final int STATE_DISCOVERED = 7;
    private static final int STATE_TRANSFERING = 8;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mBluetoothGattService;
    /**
     * Set in the scan callback and read by finishScanAndConnect on the handler thread, hence
     * volatile.
     */
    private volatile BluetoothDevice mTargetDevice = null;

    protected String mTargetModule = "";
    protected String mTargetBleName = "";
    protected String mTargetBleMac = "";

    /**
     * Static, so one instance's setter changes them for all. A null UUID_SERVICE stops
     * onServicesDiscovered before the service is fetched; a null notify or CCCD UUID makes
     * setNotify return false.
     */
    private static UUID UUID_SERVICE;
    private static UUID UUID_DESC_CCCD;
    private static UUID UUID_WRITE;
    private static UUID UUID_NOTITY;
    private static UUID UUID_CONFIG;
    private static UUID UUID_VERSION;
    private static UUID UUID_FW_SERVICE;

    /**
     * Chunk size for parseRtcmData; for example 450 bytes with size 200 become chunks of 200, 200
     * and 50.
     */
    private int WRITE_SIZE = 200 ;
    private int mBleState = STATE_NULL;
    /**
     * Code passed with every status report; setStatusCode replaces it.
     */
    private int STATUS_CODE = 6301;
    /**
     * Value asked for in requestMtu once services are discovered.
     */
    private int MAX_MTU = 253;


    private Context mContext;
    /**
     * Set when the adapter was off at init or is missing, after any timeout, and on the
     * adapter-off broadcast. While set, reallyConnect refuses; the adapter-on broadcast or a later
     * initBle clears it.
     */
    private boolean mIsConnectPending = false;
    private BtDeviceOption mBtDeviceOption;
    private BtBroadcastReceiver mReceive = new BtBroadcastReceiver();
    /**
     * Closed and waited on by reallyConnect; opened by onMtuChanged, each timeout, a missing
     * scanner, a bad filter, disconnect and destroy.
     */
    private final ConditionVariable mBtCond = new ConditionVariable();
    /**
     * One worker thread, so queued writes run one after another, away from the caller.
     */
    private ExecutorService mSendThread;
    //  防止进行发送数据进行多次操作
    private static volatile boolean mWriting;
    private byte[] mWritingdata;
    /**
     * Uptime of the previous notification; 0 until the first one arrives.
     */
    private long lastedupdate = 0;
    /**
     * Chunks made by parseRtcmData; filled and drained only inside the write task on mSendThread.
     */
    Queue<byte[]> mSendQueue = new LinkedList<>();


    /**
     * A null option keeps the previous context and option.
     */
    public void resetDeviceOption(BtDeviceOption deviceOption) {
        super.resetDeviceOption(deviceOption);
        if (deviceOption != null) {
            mContext = deviceOption.getContext();
            mBtDeviceOption = deviceOption;
        }
    }

    public BaseBtDeviceAdapter(BtDeviceOption deviceOption) {
        super(deviceOption);
        if (deviceOption != null) {
            mContext = deviceOption.getContext();
            mBtDeviceOption = deviceOption;
        }

    }


    /**
     * Passes the current target values through the public setters, which a subclass may override.
     */
    protected void preInit(){
        this.setTargetName(mTargetBleName) ;
        this.setTargetMac(mTargetBleMac) ;
    }

    /**
     * initBle settles mBleState and the pending flag before the handler and executor exist; the
     * receiver is registered last, so an adapter-on broadcast that calls connect() finds them
     * ready.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void init() {
        preInit();
        initBle();
        initHandler();
        mSendThread = Executors.newSingleThreadExecutor();
        registerBluetoothReceiver();
    }

    /**
     * Refuses at once when there is no adapter or a connect is pending. Otherwise it posts the
     * scan and blocks until some step opens mBtCond. It must not run on the handler thread, which
     * would then never run the scan. The result is true only if discovery was reached:
     * onMtuChanged opens the condition at STATE_DISCOVERED, and a discover timeout that fires
     * after discovery also gives true, since the state is then already 7.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected boolean reallyConnect() {

        if (mBleState == STATE_NULL || mIsConnectPending) {
            BLog.w(TAG, "reallyConnect fail:: " + " mIsConnectPending: " + mIsConnectPending  + " mBleState: " + mBleState);
            return false;
        }
        if (mBtCond != null) {
            mBtCond.close();
            // Posted after close(), so a scan step that fails at once and opens mBtCond is not
            // erased.
            sendMessageDelayed(MSG_BLE_SCAN, null , 0);
            mBtCond.block();
        }
        return mBleState >= STATE_DISCOVERED;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected boolean reallyDisConnect() {
        BLog.w(TAG, "reallyDisConnect");
        stopScanBleDevice();
        if (mBtHandler != null) {
            mBtHandler.removeMessages(MSG_SCAN_TIMEOUT);
            mBtHandler.removeMessages(MSG_CONNECT_TIMEOUT);
            mBtHandler.removeMessages(MSG_DISCOVER_SERVICE_TIMEOUT);
            mBtHandler.removeMessages(MSG_SET_NOTIFY_TIMEOUT);
        }
        disconnectBle();
        return  true ;
    }


    @Override
    protected boolean reallyWriteData(final  byte[] data) {
        mSendThread.submit(new Runnable() {
            @Override
            public void run() {
                if (mWriting) {
                    return;
                }
                if (mBleState < STATE_DISCOVERED) {
                    return;
                }
                if (data == null){
                    return;
                }

                /**
                 * new write, must wait for previous ,otherwise data will be lost.
                 */
                if (mSendQueue != null && mSendQueue.size() != 0) {
                    return;
                }
                try {
                    mWriting = true;
                    parseRtcmData(data);
                    BLog.w(TAG, "reallyWriteData  mSendQueue size ==: " +  mSendQueue.size() );
                    if (mSendQueue != null && mSendQueue.size() > 0) {
                        // Chunks go out with a fixed 100 ms pause and the result of each write is
                        // ignored; onCharacteristicWrite is not consulted. Three chunks take about
                        // 300 ms.
                        while (mSendQueue.size() > 0) {
                            byte[] writebuf = mSendQueue.poll();
                            writeCharacteristic(writebuf);
                            sleep(100L);
                        }
                    }
                } catch (Exception e) {
                    BLog.w(TAG, "reallyWriteData Exception e : " + e.toString());
                } finally {
                    // Cleared in finally so an exception, for example a zero WRITE_SIZE making
                    // parseRtcmData divide by zero, does not block later writes.
                    mWriting = false;
                }
                BLog.w(TAG, "reallyWriteData  end ==: " );
            }
        });
        return  true ;
    }



    /**
     * Returns false below STATE_DISCOVERED or for empty data. When the service or GATT is missing
     * it returns true without writing; otherwise it returns what BluetoothGatt.writeCharacteristic
     * reports, which only says the request was accepted.
     */
    protected boolean writeCharacteristic(byte[] data) {
        if (mBleState < STATE_DISCOVERED) {
            return false;
        }
        if (data == null||data.length == 0) {
            return false;
        }
        BLog.w(TAG, "writeCharacteristic  data size==: " + data.length);
        if (mBluetoothGattService != null && mBluetoothGatt != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothGattService.getCharacteristic(UUID_WRITE);
            characteristic.setValue(data);
            mWritingdata = data;
            BLog.w(TAG, "writeCharacteristic  mWritingdata==: " + mWritingdata);

            return mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return true;
    }

    /**
     * need override by inherit clss
     */
    public boolean readFwVersion(BluetoothGatt gatt) { return false ;}

    /**
     * need override by inherit cls
     */
    public boolean setConfigs() { return false ;}

    /**
     * Splits into full WRITE_SIZE chunks plus a tail. For example 401 bytes with size 200 give 2
     * full chunks and a remain of 1, queued as 200, 200 and 1. Data no longer than WRITE_SIZE is
     * queued as the same array, not copied.
     */
    private void parseRtcmData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        if (data.length > WRITE_SIZE) {
            int fullChunks = data.length / WRITE_SIZE;
            int remain = data.length % WRITE_SIZE;
            for (int i=0;i<fullChunks;i++) {
                byte[] chunk = new byte[WRITE_SIZE];
                System.arraycopy(data, i * WRITE_SIZE, chunk, 0, chunk.length);
                mSendQueue.offer(chunk);
            }
            if (remain > 0) {
                byte[] tail = new byte[remain];
                System.arraycopy(data, fullChunks * WRITE_SIZE, tail, 0, tail.length);
                mSendQueue.offer(tail);
            }
        } else {
            mSendQueue.offer(data);
        }
    }

    /**
     * An adapter that is off is asked to enable and the connect is marked pending, so
     * reallyConnect waits for the adapter-on broadcast to start it. The state becomes STATE_INITED
     * either way. With no adapter the state stays STATE_NULL and reallyConnect always returns
     * false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initBle() {
        BLog.w(TAG, "initBle mBleState == " + mBleState);

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                onStatusChangedToUser(STATUS_CODE, "bt enabling");
                mBluetoothAdapter.enable();
                mIsConnectPending = true;
            }else{
                mIsConnectPending = false;
            }
            mBleState = STATE_INITED;
        } else {
            //can not find system bt.
            mIsConnectPending = true;
            mBleState = STATE_NULL;
            onStatusChangedToUser(STATUS_CODE, "System bt Error");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startScanBleDevice() {
        BLog.w(TAG, "startScanBleDevice mTargetBleName: " + mTargetBleName );
        BLog.w(TAG, "startScanBleDevice  mTargetBleMac ==: " + mTargetBleMac);

        if (this.mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        if (mBluetoothLeScanner == null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mBluetoothLeScanner == null) {
                if (mBtCond != null) {
                    mBtCond.open();
                }
                onStatusChangedToUser(STATUS_CODE, "bt scanner is null");
                return;
            }
        }
        sendMessageDelayed(MSG_SCAN_TIMEOUT, null, SCAN_WAIT_TIME);
        mBleState = STATE_SCANING;
        // Cleared so that onScanResult takes the first match of this scan.
        this.mTargetDevice = null;
        ArrayList<ScanFilter> filters = new ArrayList<>();
        try {
            // A non-blank MAC wins over the name; ScanFilter.Builder.setDeviceAddress throws
            // IllegalArgumentException for an invalid address, which the catch below turns into a
            // status report and releases the waiting caller.
            if(StringUtil.isNotBlank(mTargetBleMac)){
                ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(mTargetBleMac).build();
                filters.add(filter);
            } else if (StringUtil.isNotBlank(mTargetBleName)){
                ScanFilter filter = new ScanFilter.Builder().setDeviceName(mTargetBleName).build();
                filters.add(filter);
            }
        } catch (Exception e) {
            // The state is STATE_SCANING here, so this call does act and removes the scan timeout
            // just posted.
            stopScanBleDevice();
            if (mBtCond != null) {
                mBtCond.open();
            }
            onStatusChangedToUser(STATUS_CODE, "invalid device address or name");
            return;
        }
        if(filters.size()>0) {
            onStatusChangedToUser(63011, "bt start scan...");
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            mBluetoothLeScanner.startScan(filters, settings, mScanCallback);
        }else{
            onStatusChangedToUser(63011, "bt name and mac both empty!");
        }
    }

    /**
     * stop scan ble device Safe
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopScanBleDevice() {
        BLog.w(TAG, "stopScanBleDevice mBleState ："+mBleState);
        if (mBleState == STATE_SCANING) {
            if (mBtHandler != null) {
                mBtHandler.removeMessages(MSG_REBOOT_SYSTEM_BT);
                mBtHandler.removeMessages(MSG_SCAN_TIMEOUT);
            }
            if (mBluetoothLeScanner != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothLeScanner.stopScan(mScanCallback);
                onStatusChangedToUser(STATUS_CODE, "bt stoped scan.");
            }
        }
    }

    /**
     * Runs on the handler thread and holds it for the 100 ms between disable and enable.
     */
    private void rebootSystemBT() {
        if (mBluetoothAdapter == null) {
            return;
        }
        stopScanBleDevice();
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
            BLog.w(TAG, "rebootSystemBT system bt disabled: ");

            sleep(100L);
            mBluetoothAdapter.enable();
            BLog.w(TAG, "rebootSystemBT system bt enabled: ");

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback mScanCallback = new ScanCallback() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BLog.w(TAG, "onScanResult mBleState : " + mBleState);
            // Results that arrive after the scan stage only stop the scan again.
            if (mBleState >= STATE_SCANED) {
                stopScanBleDevice();
                return;
            }
            if (result == null) {
                return;
            }
            if (result.getDevice() == null) {
                return;
            }
            if (mTargetDevice == null){
                BLog.w(TAG, "onScanResult device NAME : " + result.getDevice().getName() + "  MAC: " + result.getDevice().getAddress() + "  RSSI: " + result.getRssi());
                onStatusChangedToUser(STATUS_CODE, "find device: " + result.getDevice().getAddress() + "RSSI: " + result.getRssi());
                // Matches the exact address string first, then the name; the filter already
                // narrows results, and this check picks the device to connect.
                if (result.getDevice().getAddress().equals(mTargetBleMac)) {
                    mTargetDevice = result.getDevice();
                }else if(mTargetBleName.equals(result.getDevice().getName())){
                    mTargetDevice = result.getDevice();
                } else {
                    return;
                }
                if (mTargetDevice != null) {
                    stopScanBleDevice();
                    sendMessageDelayed(MSG_STOP_SCAN_AND_CONNECT, null, 0);

                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.w(TAG, "onBatchScanResults ");
        }

        @Override
        public void onScanFailed(int errorCode) {
            onStatusChangedToUser(STATUS_CODE, "bt scan failed.");
            Log.w(TAG, "onScanFailed  errorCode : " + errorCode);
        }
    };


    /**
     * Sets STATE_SCANED first so late scan results are ignored. The connect timeout is posted
     * before connectGatt so a call that never reports a state change still times out; autoConnect
     * false asks for a direct connection.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void finishScanAndConnect() {
        mBleState = STATE_SCANED;
        if (mTargetDevice != null) {
            onStatusChangedToUser(STATUS_CODE, "bt  find target bluetooth: " + mTargetBleName);
            stopScanBleDevice();
            onStatusChangedToUser(STATUS_CODE, "bt  start connect: " +mTargetDevice.getAddress());
            sendMessageDelayed(MSG_CONNECT_TIMEOUT,null, CONNECT_WAIT_TIME);
            BLog.w(TAG, "start connect device: " + mTargetDevice.getName() + "    mac: " + mTargetDevice.getAddress());
            mBluetoothGatt = mTargetDevice.connectGatt(mContext, false, mGattCallback);
            onReportDeviceId(mTargetDevice.getAddress());
        }

    }

    /**
     * Runs on the handler thread after the MTU exchange. The hooks return true when they started a
     * GATT operation, and the 100 ms pause keeps the next one from being issued on top of it. With
     * the default hooks both return false and notifications are enabled at once.
     */
    private void mainTask(){
        //read fw version first
        if (readFwVersion(mBluetoothGatt)) sleep(100L);
        //then write configs, then enable notification
        if (setConfigs()) sleep(100L);


        setNotify();
    }



    /**
     * All callbacks are ignored below STATE_INITED, so after closeBle or disconnect late events do
     * not move the state again.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (mBleState < STATE_INITED) {
                return;
            }
            BLog.w(TAG, "onConnectionStateChange  status: " + status + "  newState : " + newState);

            // Clears the connect timeout and posts the discover timeout before starting discovery,
            // so a discovery that never answers still releases the caller.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                BLog.w(TAG, "onConnectionStateChange  newState : 已经连接");
                mBleState = STATE_CONNECTED;
                onStatusChangedToUser(STATUS_CODE, "bt CONNECTED");
                if (mBtHandler != null) {
                    mBtHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                }
                sendMessageDelayed(MSG_DISCOVER_SERVICE_TIMEOUT, null, DISCOVER_WAIT_TIME);
                mBluetoothGatt.discoverServices();

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // The GATT is closed and the target forgotten. Only the four listed status values
                // trigger a rescan 100 ms later; any other disconnect waits for an explicit
                // connect.
                mBleState = STATE_DISCONNECTED;
                onStatusChangedToUser(STATUS_CODE, "bt DISCONNECTED, status: " + status);
                BLog.w(TAG,"onConnectionStateChange  newState : 断开连接  status : "+status);
                disconnectBle();
                if (status == 8 || status == 19 || status == 133 || status == 22) {
                    sendMessageDelayed(MSG_BLE_SCAN, null, 100);
                }

            } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                onStatusChangedToUser(STATUS_CODE, "bt CONNECTING");
                BLog.w(TAG,"onConnectionStateChange  newState : 正在连接");
            } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {

                onStatusChangedToUser(STATUS_CODE, "bt DISCONNECTING");
                BLog.w(TAG,"onConnectionStateChange  newState : 正在断开连接");
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (mBleState < STATE_INITED) {
                return;
            }
            if (gatt != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Re-posting replaces the discover timeout from the connect step, so it now
                    // covers the MTU exchange; onMtuChanged removes it.
                    mBleState = STATE_DISCOVERED;
                    sendMessageDelayed(MSG_DISCOVER_SERVICE_TIMEOUT, null, DISCOVER_WAIT_TIME);
                    onStatusChangedToUser(STATUS_CODE, "bt ServicesDiscovered");

                    // requestMtu is called inside the log text, so it always runs here, before the
                    // service is fetched.
                    BLog.w(TAG, "onServicesDiscovered requestMtu  result : " + requestMtu());
                    // Returning leaves mBluetoothGattService as it was, so writes and setNotify do
                    // nothing while it is null.
                    if(UUID_SERVICE == null){
                        BLog.w(TAG, "onServicesDiscovered  UUID_SERVICE is NULL!");
                        return;
                    }

                    mBluetoothGattService = gatt.getService(UUID_SERVICE);
                    if (mBluetoothGattService != null) {
                        BLog.w(TAG, "onServicesDiscovered 发现指定的服务");
                        List<BluetoothGattCharacteristic> characteristics = mBluetoothGattService.getCharacteristics();
                        for (BluetoothGattCharacteristic chara : characteristics) {
                            BLog.w(TAG, "onServicesDiscovered chara: " + chara.getUuid());
                        }
                    }
                } else {
                    // Only reported; the discover timeout posted at connect later releases
                    // reallyConnect, which then returns false because the state is still
                    // STATE_CONNECTED.
                    onStatusChangedToUser(STATUS_CODE, "bt ServicesDiscovered - status ：" + status);
                    BLog.w(TAG, "没有发现服务: " + status);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (characteristic != null && UUID_VERSION != null && UUID_VERSION.equals(characteristic.getUuid())) {
                // Reports the version characteristic as text made by HexDump.bytes2String; reads
                // of other characteristics are ignored.
                String fwinfo =  HexDump.bytes2String(characteristic.getValue(), 0, characteristic.getValue().length);
                onStatusChangedToUser(STATUS_CODE, "FW version: " + fwinfo);
                BLog.w(TAG, "onCharacteristicRead fw version  ==: " + fwinfo);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            long nowtime = SystemClock.uptimeMillis();
            long timegap;
            if (lastedupdate == 0) {
                lastedupdate = SystemClock.uptimeMillis();
                timegap = 0;
            } else {
                // Gap since the previous notification; for example 5000 then 6020 gives 1020,
                // which is not logged, while 6500 gives 1500, which is.
                timegap = nowtime - lastedupdate;
                lastedupdate = SystemClock.uptimeMillis();
            }

            BLog.w(TAG,"onCharacteristicChanged  getValue ==: " +HexDump.dumpHexString(characteristic.getValue()));

            //比较正常的数据以时间间隔1000ms持续输出差值比较大的，说明接收到的不是正常的定位电文和设置返回信息
            if (timegap >= 1100 || timegap <= 900) {
                BLog.w(TAG,"onCharacteristicChanged  timegap ==: " + timegap);
                BLog.w(TAG,"onCharacteristicChanged  getVal.length ==: " +characteristic.getValue().length);
            }
            // The first notification is taken as proof that enabling notifications worked, so it
            // clears the notify timeout; onDescriptorWrite does not.
            if (mBleState != STATE_TRANSFERING && mBtHandler != null) {
                mBtHandler.removeMessages(MSG_SET_NOTIFY_TIMEOUT);
            }

            mBleState = STATE_TRANSFERING;


            if (characteristic!= null) {
                // The value array is handed to the handler thread. Each notification is queued as
                // its own message, so one still waiting to be handled is not replaced.
                Handler handler = mBtHandler;
                if (handler != null) {
                    handler.obtainMessage(MSG_HANDLE_RAW_DATA, characteristic.getValue()).sendToTarget();
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            BLog.w(TAG,"onDescriptorRead  status ==: " + status);

        }

        /**
         * 打开通知回调
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only logs; the status of the CCCD write is not checked.
            super.onDescriptorWrite(gatt, descriptor, status);
            BLog.w(TAG,"onDescriptorWrite  status ==: " + status);

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            BLog.w(TAG,"onReliableWriteCompleted  status ==: " + status);

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            BLog.w(TAG,"onReadRemoteRssi  status ==: " + status);

        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (mBtHandler != null) {
                mBtHandler.removeMessages(MSG_DISCOVER_SERVICE_TIMEOUT);
            }
            if (mBtCond != null) {
                mBtCond.open();
            }
            if (mBleState < STATE_INITED) {
                return;
            }
            BLog.w(TAG,"onMtuChanged   mtu ==: " + mtu+ "  status: "+ status);
            sendMessageDelayed(MSG_START_MAIN_TASK,null, 0);
        }
    };

    /**
     * Runs on the handler thread. Each timeout reports through onStatusChanged, marks the connect
     * pending so reallyConnect refuses until the adapter-on broadcast, and releases the blocked
     * caller.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_TIMEOUT:
                    BLog.w(TAG, "handleMessage: MSG_SCAN_TIMEOUT: "+SCAN_WAIT_TIME);

                    stopScanBleDevice();
                    onStatusChanged(STATUS_CODE, "bt scan timeout("+SCAN_WAIT_TIME/1000+"s)");
                    mIsConnectPending = true;
                    if (mBtCond != null) {
                        mBtCond.open();
                    }
                    break;
                case MSG_CONNECT_TIMEOUT:
                    BLog.w(TAG, "handleMessage: MSG_CONNECT_TIMEOUT: "+CONNECT_WAIT_TIME);

                    onStatusChanged(STATUS_CODE, "bt connect timeout("+CONNECT_WAIT_TIME/1000+"s)");
                    mIsConnectPending = true;
                    if (mBtCond != null) {
                        mBtCond.open();
                    }
                    break;
                case MSG_DISCOVER_SERVICE_TIMEOUT:
                    BLog.w(TAG, "handleMessage: MSG_DISCOVER_SERVICE_TIMEOUT: "+DISCOVER_WAIT_TIME);
                    onStatusChanged(STATUS_CODE,"bt discover service timeout("+CONNECT_WAIT_TIME/1000+"s)");
                    mIsConnectPending = true;
                    if (mBtCond != null) {
                        mBtCond.open();
                    }
                    break;
                case MSG_SET_NOTIFY_TIMEOUT:
                    BLog.w(TAG, "handleMessage: MSG_SET_NOTIFY_TIMEOUT: "+SET_NOTIFY_WAIT_TIME);
                    onStatusChanged(STATUS_CODE,"bt set notify timeout("+SET_NOTIFY_WAIT_TIME/1000+"s)");
                    mIsConnectPending = true;
                    if (mBtCond != null) {
                        mBtCond.open();
                    }
                    break;

                case MSG_BLE_SCAN:
                    startScanBleDevice();
                    break;

                case MSG_STOP_SCAN_AND_CONNECT:
                    finishScanAndConnect();
                    break;

                case MSG_REBOOT_SYSTEM_BT:
                    rebootSystemBT();
                    break;

                case MSG_START_MAIN_TASK:
                    mainTask();
                    break;
                case MSG_HANDLE_RAW_DATA:

                    byte[] data = (byte[])msg.obj;
                    handleRawData(data);
                    break;

            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }

    };

    /**
     * Turns on local delivery with setCharacteristicNotification, then writes
     * ENABLE_NOTIFICATION_VALUE to the peripheral's CCCD. The notify timeout is posted before the
     * write and is cleared by the first notification. It returns false only for missing UUIDs;
     * with no service or GATT it returns true without doing anything.
     */
    public boolean setNotify() {
        BLog.w(TAG, "setNotify");

        if (UUID_NOTITY == null || UUID_DESC_CCCD == null) {
            return false;
        }
        if (mBluetoothGattService != null && mBluetoothGatt != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothGattService.getCharacteristic(UUID_NOTITY);
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_DESC_CCCD);
            //enable notification through the CCCD descriptor
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            sendMessageDelayed(MSG_SET_NOTIFY_TIMEOUT,null, SET_NOTIFY_WAIT_TIME);
            onStatusChanged(STATUS_CODE,"setNotify begin...");
            mBluetoothGatt.writeDescriptor(descriptor);
        }
        return true;
    }

    /**
     * mBtCond is opened first so a blocked reallyConnect returns. closeBle sets STATE_CLOSED so
     * late callbacks are ignored, closeHandler drops queued steps, and shutdownNow interrupts the
     * writer, whose sleep swallows the interrupt.
     */
    @Override
    public void destroy() {
        super.destroy();
        BLog.w(TAG, "destroy ");
        if (mBtCond != null) {
            mBtCond.open();
        }
        closeBle();
        closeHandler();
        if (mSendThread != null) {
            mSendThread.shutdownNow();
        }
        unregisterBluetoothReceiver();
    }

    /**
     * STATE_CLOSED (2) is below STATE_INITED, so GATT callbacks stop acting after this.
     */
    private void closeBle() {
        BLog.w(TAG, "closeBle ");
        if (mBluetoothGatt != null) {//to close
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        if (mBluetoothGattService != null) {
            mBluetoothGattService = null;
        }
        mBleState = STATE_CLOSED;
    }

    /**
     * Leaves mBleState alone; callers set it.
     */
    private void disconnectBle() {
        if (mBluetoothGatt != null) {//to close
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        if (mTargetDevice != null) {
            mTargetDevice = null;
        }
    }


    /**
     * BluetoothGatt.requestMtu exists from API 21. The true result only means the request was
     * sent; the outcome arrives in onMtuChanged.
     */
    private boolean requestMtu(){
        if(mBluetoothGatt != null){
            if (Build.VERSION.SDK_INT >= 21) {//android5.0以上
                BLog.w(TAG,"requestMtu MAX_MTU = " + MAX_MTU);
                onStatusChanged(STATUS_CODE,"requestMtu: " + MAX_MTU);

                return mBluetoothGatt.requestMtu(MAX_MTU);
            }
        }
        return false;
    }

    /**
     * Removing the same code first means re-posting restarts a timeout; the discover timeout
     * posted at connect is replaced by the one posted at discovery. Without a handler nothing is
     * sent.
     */
    private void sendMessageDelayed(int what,Object o, int timeDelay) {
        if (mBtHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = o;
        mBtHandler.removeMessages(what);
        mBtHandler.sendMessageDelayed(msg, timeDelay);
    }

    /**
     * Several actions are registered, but BtBroadcastReceiver acts only on ACTION_STATE_CHANGED.
     * Without a context nothing is registered.
     */
    private void registerBluetoothReceiver() {
        BLog.w(TAG, "registerBluetoothReceiver");

        if (mReceive == null) {
            mReceive = new BtBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        if (mContext != null) {
            mContext.registerReceiver(mReceive, filter);
        }
    }

    /**
     * Clearing mReceive keeps a second call from unregistering again, which registerReceiver's
     * counterpart rejects; registerBluetoothReceiver makes a new receiver if needed.
     */
    private void unregisterBluetoothReceiver() {
        BLog.w(TAG, "unregisterBluetoothReceiver");
        if (mReceive != null && mContext != null) {//to close
            mContext.unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    /**
     * On adapter on, a pending connect is cleared and restarted through connect(); on adapter off
     * the link is marked pending and disconnect() releases any waiting caller. Intermediate states
     * such as turning on or off are ignored.
     */
    private class BtBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (status) {
                        case BluetoothAdapter.STATE_ON:
                            if (mIsConnectPending) {
                                onStatusChangedToUser(STATUS_CODE, "Host bt on! pending : " + mIsConnectPending);
                                BLog.w(TAG, "host bt set on ,Ble restart from pending...");
                                mIsConnectPending = false;
                                connect();
                            }else{
                                BLog.w(TAG, "host bt set on ,no pending,so no need reconnect ble...");
                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            mIsConnectPending = true;
                            BLog.w(TAG, "host bt set off ,Ble connect pending...");
                            onStatusChangedToUser(STATUS_CODE, "Host bt set off!");
                            disconnect();
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * Writes to the config characteristic without checking mBleState. It returns false for null
     * input, a null UUID or no GATT, otherwise the result of BluetoothGatt.writeCharacteristic.
     */
    public boolean writeConfig(byte[] configMessage) {
        BLog.w(TAG, "writeConfig");
        if (configMessage == null || UUID_CONFIG == null) {
            return false;
        }
        if (mBluetoothGattService == null || mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = mBluetoothGattService.getCharacteristic(UUID_CONFIG);
        characteristic.setValue(configMessage);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private byte makeCheckSum(byte[] configMessage) {
        byte sum = 0;
        //跳过第一个头字节和最后一个校验位
        for (int index = 1; index < configMessage.length - 1; ++index) {
            sum = (byte) ((byte) (sum + configMessage[index]) % 255);
        }
        return sum;
    }

    /**
     * Made only once; running every step on this one thread keeps the Bluetooth steps from running
     * at the same time as each other.
     */
    private void initHandler() {
        BLog.w(TAG, "initHandler mBtHandler："+mBtHandler);
        if (mBtHandler == null) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mBtHandler = new Handler(handlerThread.getLooper(), mCallback);
        }
    }

    /**
     * Dropping queued messages before quitting keeps pending timeouts and steps from running; the
     * null handler then makes sendMessageDelayed a no-op.
     */
    private void closeHandler() {
        BLog.w(TAG, "closeHandler mBtHandler："+mBtHandler);
        if (mBtHandler == null) {
            return;
        }
        mBtHandler.removeCallbacksAndMessages(null);
        mBtHandler.getLooper().quit();
        mBtHandler = null;
    }

    /**
     * Disconnect
     */
    @Override
    public void disconnect() {
        if (mBtCond != null) {
            mBtCond.open();
        }
        super.disconnect();
        mBleState = STATE_DISCONNECTED;
     }


    @Override
    public void parseRawData(byte[] data, int dataFrom) {
        super.parseRawData(data, dataFrom);
    }


    @Override
    public void handleRawData(byte[] rawMessage) {
        BtDeviceOption btDeviceOption = mBtDeviceOption;
        // SOURCE_RAW_DATA passes the bytes to onDataChanged unparsed. Any other source, or no
        // option at all, goes through parseRawData as SOURCE_HIGH_ACCURACY.
        if (btDeviceOption != null && btDeviceOption.getDataSource() == DeviceConstant.SOURCE_RAW_DATA) {
            onDataChanged(rawMessage, DeviceConstant.SOURCE_RAW_DATA);
        } else {
            parseRawData(rawMessage, DeviceConstant.SOURCE_HIGH_ACCURACY);
        }
    }

    /**
     * Catching InterruptedException clears the interrupt flag, so a loop calling this, such as the
     * chunk writer after shutdownNow, keeps going.
     */
    protected void sleep(long time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each UUID setter writes a static field, so the last call from any instance applies to all;
     * set them before connecting, since discovery, writes and setNotify read them.
     */
    public void setUuidFwService( UUID UUID_FW_SERVICE){
        BaseBtDeviceAdapter.UUID_FW_SERVICE = UUID_FW_SERVICE;
    }

    public void setUuidService( UUID UUID_SERVICE){
        BaseBtDeviceAdapter.UUID_SERVICE = UUID_SERVICE;
    }
    public void setUuidDescCccd( UUID UUID_DESC_CCCD){
        BaseBtDeviceAdapter.UUID_DESC_CCCD =UUID_DESC_CCCD;
    }

    public void setUuidWrite( UUID UUID_WRITE){
        BaseBtDeviceAdapter.UUID_WRITE = UUID_WRITE;
    }

    public void setUuidNotity( UUID UUID_NOTITY){
        BaseBtDeviceAdapter.UUID_NOTITY = UUID_NOTITY;
    }

    public void setUuidConfig( UUID UUID_CONFIG){
        BaseBtDeviceAdapter.UUID_CONFIG = UUID_CONFIG;
    }

    public void setUuidVersion( UUID UUID_VERSION){
        BaseBtDeviceAdapter.UUID_VERSION = UUID_VERSION;
    }


    /**
     * Used for the scan filter and the match in onScanResult; a non-blank MAC takes precedence
     * over the name.
     */
    public void setTargetName(String NAME){
        this.mTargetBleName = NAME;
    }

    public void setTargetMac(String MAC){
        this.mTargetBleMac = MAC;
    }

    /**
     * Applies to data split after the call; it must be positive for parseRtcmData's division.
     */
    public void setWriteSize (int  WRITE_SIZE){
        this.WRITE_SIZE = WRITE_SIZE ;
    }

    /**
     * Code sent with status reports from this point on.
     */
    public void setStatusCode(int code){
        this.STATUS_CODE = code;
    }

    /**
     * Takes effect at the next requestMtu, after the next service discovery.
     */
    public void setMaxMtu (int  MAX_MTU){
        this.MAX_MTU = MAX_MTU ;
    }
}
