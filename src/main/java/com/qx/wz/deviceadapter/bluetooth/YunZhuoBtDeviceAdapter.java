/*
 * Connects to one Bluetooth device over an RFCOMM socket and streams what it sends to
 * onDataChanged. The device is reached either directly by the configured MAC address or once
 * discovery reports a device with that address. A shared instance comes from getInstance; init
 * turns the adapter on and registers a broadcast receiver, and destroy unregisters it. A connect
 * runs connetBtDevice: cancel discovery, open the socket, write a fixed series of configuration
 * frames with pauses, then start a reader on a single-thread executor and open mBtCond. Disconnect
 * clears readRunning, shuts the executor down and closes the socket; a host adapter turned off or
 * a failed read is reported with STATUS_CODE.
 */
package com.qx.wz.deviceadapter.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.deviceadapter.DeviceConstant;
import com.qx.wz.deviceadapter.util.HexDump;
import com.qx.wz.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YunZhuoBtDeviceAdapter extends BaseBtDeviceAdapter{
    private static final String TAG = "YunZhuoBtDeviceAdapter";
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BtBroadcastReceiver mReceive = new BtBroadcastReceiver();
    /**
     * Stays empty when no option or no extras Bundle is given; otherwise it takes the "BTNAME"
     * extra.
     */
    private String mTargetBleName = "";
    /**
     * Compared with each discovered device's address and used by connetBtDevice when no device is
     * passed in; it comes from the "BTMAC" extra.
     */
    private String mTargetBleMac = "";
    private BluetoothSocket mClientSocket;
    /**
     * Single-thread executor, so at most one readThread runs at a time. stopIoManager calls
     * shutdownNow, and startIoManager creates a new one when it has been shut down.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each read fills the backing array directly, so one read delivers at most 4096 bytes.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(4096);
    private final ByteBuffer mWriteBuffer = ByteBuffer.allocate(64);
    private boolean readRunning = false;
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile YunZhuoBtDeviceAdapter sInstance;
    private final ConditionVariable mBtCond = new ConditionVariable();
    private static final String MODULE = "YUNZHUO";
    private Context mContext;
    private static final String DEFAULT_TARGET_NAME = "T12";

    /**
     * One code for both "Host bt set off!" and "bt read error".
     */
    private static final int STATUS_CODE = 6301;

    /**
     * Double-checked locking: at most one instance is built, and a later call with an instance
     * present passes its option to resetDeviceOption instead of building a new one.
     */
    public static YunZhuoBtDeviceAdapter getInstance(BtDeviceOption btDeviceOption) {
        if (sInstance == null) {
            synchronized (YunZhuoBtDeviceAdapter.class) {
                if (sInstance == null) {
                    sInstance = new YunZhuoBtDeviceAdapter(btDeviceOption);
                } else {
                    sInstance.resetDeviceOption(btDeviceOption);
                }
            }
        } else if (sInstance != null) {
            sInstance.resetDeviceOption(btDeviceOption);
        }
        return sInstance;
    }

    public YunZhuoBtDeviceAdapter(BtDeviceOption btDeviceOption){
        super(btDeviceOption);
        if(btDeviceOption != null) {
            if(btDeviceOption != null){
                mContext = btDeviceOption.getContext();
            }
            // Name and MAC are read only here, so they keep whatever the first construction set.
            Bundle extra = btDeviceOption.getExtra();
            if(extra != null){
                mTargetBleName = extra.getString("BTNAME");
                mTargetBleMac = extra.getString("BTMAC");
            }
        }
    }
    @Override
    public void init() {
        // When the adapter is off, enable() is requested before the receiver is registered, so its
        // ACTION_STATE_CHANGED broadcasts can reach the receiver.
        if(!mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.enable();
        }
        registerBluetoothReceiver();
    }

    /**
     * Reports success only when the socket ends up connected; connetBtDevice swallows IOException,
     * so the socket state is checked here.
     */
    @Override
    protected boolean reallyConnect() {
        connetBtDevice(null);
        return mClientSocket != null && mClientSocket.isConnected();
    }

    /**
     * The executor is shut down here; a later connect creates a new one to start the reader.
     */
    @Override
    protected boolean reallyDisConnect() {
        cancelScan();
        stopIoManager();
        if(mClientSocket != null && mClientSocket.isConnected()){
            try {
                mClientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    protected boolean reallyWriteData(byte[] bytes) {
        if (mClientSocket == null) {
            Log.e(TAG, "clientSocket is NULL");
        } else {
            try {
                OutputStream out = mClientSocket.getOutputStream();
                out.write(bytes);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Each array holds one frame as two-digit hex strings, which StringUtil.Strings2Bytes turns
     * into bytes before writing.
     */
    private String[] cmd10_str = {"B5","62","06","01","08","00","02","15","00","01","00","01","00","00","28","4E"};
    //CFG-PRT
    private String[] cmd13_str = {"B5","62","06","00","14","00","01","00","00","00","D0","08","00","00","00","C2","01","00","07","00","03","00","00","00","00","00","C0","7E"};
    private String[] cmd15_str = {"B5","62","06","3E","34","00","00","00","20","06","00","08","10","00","01","00","01","01","01","01","03","00","00","00","01","01","03","08","10","00","01","00","01","01","04","00","08","00","00","00","01","01","05","00","03","00","00","00","01","01","06","08","0E","00","00","00","01","01","14","E1"};
    private String[] cmd22_str = {"B5","62","06","01","03","00","01","06","01","12","4F"};
    private String[] cmd23_str = {"B5","62","06","31","20","00","00","01","00","00","32","00","00","00","40","42","0F","00","40","42","0F","00","00","00","00","00","A0","86","01","00","00","00","00","00","F7","00","00","00","CA","B6"};


    /**
     * Runs on the calling thread and blocks about 3000 ms in total (500+500+500+1000+500). Frames
     * go out in the order cmd10, cmd15, cmd22, cmd23, cmd13, not in array order. A failed write is
     * swallowed by reallyWriteData, so the later frames are still sent. An interrupt during a
     * pause ends the sequence there.
     */
    public void sendCommands(){
        try {
            reallyWriteData(StringUtil.Strings2Bytes(cmd10_str));
            Thread.sleep(500);

            reallyWriteData(StringUtil.Strings2Bytes(cmd15_str));
            Thread.sleep(500);

            reallyWriteData(StringUtil.Strings2Bytes(cmd22_str));
            Thread.sleep(500);

            reallyWriteData(StringUtil.Strings2Bytes(cmd23_str));
            Thread.sleep(1000);

            reallyWriteData(StringUtil.Strings2Bytes(cmd13_str));
            Thread.sleep(500);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * connet bluetoothdevice
     */
    private void connetBtDevice(BluetoothDevice mConnectedDevice) {
        Log.v(TAG,"connetBtDevice mTargetBleMac : " + mTargetBleMac);
        if(mConnectedDevice == null) {
            // A null device means a direct connect by the configured MAC, as reallyConnect does;
            // the receiver passes the device it found instead.
            mConnectedDevice = mBluetoothAdapter.getRemoteDevice(mTargetBleMac);
        }

        // Discovery is stopped before the socket connects, with a 200 ms pause after it.
        cancelScan();
        sleep(200);
        mClientSocket = getBluetoothSocket(mConnectedDevice);
        try {
            // Blocks until the link is up or throws. On failure the frames, the reader and mBtCond
            // are skipped, and reallyConnect then sees an unconnected socket.
            mClientSocket.connect();
            sleep(200);
            sendCommands();
            // The reader starts only after every frame has been written, so bytes that arrive
            // during the command pauses are read by the first read call.
            startIoManager();
            if(mBtCond != null){
                // ConditionVariable.open releases every thread blocked in block() and leaves the
                // condition open for later callers.
                mBtCond.open();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries an insecure RFCOMM socket first and falls back to a secure one only if creating the
     * insecure one throws. It returns null when both attempts fail.
     */
    private BluetoothSocket getBluetoothSocket(BluetoothDevice connectedDevice) {
        BluetoothSocket mmSocket = null;
        try {
            Log.v(TAG,"Create Insecure socket");
            mmSocket = connectedDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            Log.v(TAG,"Create Insecure socket failed");
            e.printStackTrace();
            try {
                Log.v(TAG,"Create Secure socket");
                mmSocket = connectedDevice.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (Exception e1) {
                Log.v(TAG,"Create Secure socket failed");
                e1.printStackTrace();
            }
        }
        return mmSocket;
    }

    private void registerBluetoothReceiver() {
        BLog.w(TAG, "registerBluetoothReceiver");
        if (mReceive == null)
            mReceive = new BtBroadcastReceiver();

        // Of these actions onReceive handles only the five listed in its first switch; the ACL and
        // the two string actions end with flag -1 and do nothing.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        // Without a Context nothing is registered, so discovery results never reach the receiver.
        if (mContext != null)
            mContext.registerReceiver(mReceive, filter);
    }

    private void unregisterBluetoothReceiver() {
        BLog.w(TAG, "unregisterBluetoothReceiver");
        if (mReceive != null) {
            mContext.unregisterReceiver(mReceive);
            // Cleared so a second destroy skips unregistering; registerBluetoothReceiver builds a
            // new receiver when this is null.
            mReceive = null;
        }
    }


    @Override
    public void destroy() {
        unregisterBluetoothReceiver();
    }

    private class BtBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            final String action = intent.getAction();
            int flag = -1;
            // The action is first mapped to a small flag, and the second switch acts on the flag;
            // any action not listed leaves -1 and matches no case.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    flag = 0;
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    flag = 1;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    flag = 2;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    flag = 3;
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    flag = 4;
                    break;
            }
            switch (flag) {
                case 0:
                    // A missing extra reads as 0, which is not STATE_OFF, so nothing happens.
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                        BLog.w(TAG, "host bt set off ,Ble connect pending...");
                        onStatusChangedToUser(STATUS_CODE,"Host bt set off!");
                        // The user is told first, then the same disconnect path as an explicit
                        // disconnect runs.
                        disconnect();
                    }
                    break;
                case 1:
                    BluetoothDevice newDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (newDevice != null) {
                        Log.w(TAG, "ACTION_FOUND device : " + newDevice.toString());
                        // Only a discovered device with the configured MAC triggers a connect.
                        // Connect and the command pauses run on a separate thread, off the main
                        // thread.
                        if (mTargetBleMac.equals(newDevice.getAddress())) {
                            final BluetoothDevice foundDevice = newDevice;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    connetBtDevice(foundDevice);
                                }
                            }).start();
                        }
                    }
                    break;
                case 2:
                    Log.w(TAG, "ACTION_DISCOVERY_STARTED : ");
                    break;
                case 3:
                    Log.w(TAG, "ACTION_DISCOVERY_FINISHED: ");
                    break;
                case 4:
                    // Connection state changes are only logged; they do not change the socket or
                    // the reader.
                    int bluetoothStateExtra = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    Log.w(TAG, "ACTION_CONNECTION_STATE_CHANGED: bluetoothState : " + bluetoothStateExtra);
                    switch (bluetoothStateExtra) {
                        case BluetoothProfile.STATE_DISCONNECTED:
                            Log.i(TAG, "STATE_DISCONNECTED");
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            Log.i(TAG, "STATE_CONNECTING");
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            Log.i(TAG, "STATE_CONNECTED");
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            Log.i(TAG, "STATE_DISCONNECTING");
                            break;
                        default:
                            Log.i(TAG, "DEFAULT");
                            break;
                    }
                    break;
            }
        }

    }


    /**
     * Only runs while the adapter is enabled. Any discovery in progress is cancelled and then
     * restarted. Results arrive as ACTION_FOUND in the receiver, which connects when a device
     * matches mTargetBleMac.
     */
    public void scan() {
        if (mBluetoothAdapter.isEnabled()) {
            cancelScan();
            Log.w(TAG, "scan startDiscovery: ");
            mBluetoothAdapter.startDiscovery();
        }
    }


    public void cancelScan() {
        if (mBluetoothAdapter.isDiscovering()) {
            Log.w(TAG, " cancelScan: ");
            mBluetoothAdapter.cancelDiscovery();
        }
    }
    /**
     * Stops the IO manager
     */
    private void stopIoManager() {
        Log.w(TAG, "stopIoManager readRunning: " + readRunning);
        // Cleared first so the read loop exits after its current read. shutdownNow also interrupts
        // the reader thread, and a read blocked on the socket ends when reallyDisConnect closes
        // it.
        readRunning = false;
        if (mExecutor != null) {
            mExecutor.shutdownNow();

        }
    }

    /**
     * Start the IO manager with bt socket input
     */
    private void startIoManager() {
        readRunning = true;
        // An executor shut down by stopIoManager cannot accept tasks, so a new one is made before
        // submitting.
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.submit(new readThread());
    }
    private class readThread implements Runnable{
        @Override
        public void run() {
            int len;
            long start_time = 0;
            try {
                // The socket is read from the field at start, so the reader serves whichever
                // socket connetBtDevice stored last.
                InputStream inputStream = mClientSocket.getInputStream();
                while (readRunning) {
                    start_time = System.currentTimeMillis();
                    Log.w(TAG, "readThread start_time: " +start_time);
                    // Blocks until the device sends data and writes into the array without moving
                    // the buffer's position. The get below therefore copies from index 0. For
                    // example, 37 bytes received gives len 37, and the first 37 array bytes are
                    // copied.
                    len = inputStream.read(mReadBuffer.array());
                    Log.w(TAG, "readThread read time gap : " + (System.currentTimeMillis()-start_time) + " read len : " + len);
                    byte[] dataRead = new byte[len];
                    mReadBuffer.get(dataRead, 0, len);
                    onDataChanged(dataRead, DeviceConstant.SOURCE_RAW_DATA);
                    // get advanced the position by len; clear resets it to 0 so the next copy
                    // again starts at the array's start.
                    mReadBuffer.clear();
                    Log.w(TAG, "readThread data: " + HexDump.dumpHexString(dataRead));
                }
            } catch (IOException e) {
                // Any IOException ends the loop for good; only another startIoManager starts a new
                // reader.
                onStatusChanged(STATUS_CODE,"bt read error");
                Log.w(TAG, "readThread IOException: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new insertion-ordered map on each call, with one entry: MODULE mapped to an array
     * holding DEFAULT_TARGET_NAME.
     */
    public static Map<String, String[]> getSupportedDevices() {
        Map<String,String[]> devices = new LinkedHashMap<>();
        devices.put(MODULE,new String[]{DEFAULT_TARGET_NAME});
        return devices;
    }
}
