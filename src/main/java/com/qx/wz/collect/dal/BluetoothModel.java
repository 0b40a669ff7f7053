/*
 * Collects nearby Bluetooth devices as MAC address and signal-strength pairs by running classic
 * discovery on a schedule. start registers a broadcast receiver and schedules run on a
 * single-thread executor. Each run starts discovery if the adapter is on, or clears the results if
 * it is off. The receiver gathers found devices into addList while a scan is in progress and, when
 * discovery finishes, puts a sorted copy into data, which getData returns. stop cancels the
 * schedule and any discovery in progress, then unregisters the receiver.
 */
package com.qx.wz.collect.dal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.collect.CollectConfig;
import com.qx.wz.collect.data.Bt;
import com.qx.wz.collect.thread.QxThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 获取蓝牙信息
 */
public class BluetoothModel extends ManagerModel<BluetoothManager,List<Bt>> implements Runnable{

    /**
     * Devices found in the current scan; cleared when a new discovery starts.
     */
    private List<Bt> addList;
    /**
     * Last completed scan, sorted by formatRssi with the largest first; null when that scan found
     * nothing.
     */
    private List<Bt> data;
    /**
     * Stops the receiver from being registered twice when start is called repeatedly.
     */
    private boolean isRegister;
    private BroadcastReceiver receiver;
    private BluetoothAdapter adapter;
    /**
     * A single worker thread, so scheduled scan starts never run at the same time as each other.
     */
    private ScheduledExecutorService singleExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the scheduled task; it is passed back to QxThreadPool on restart and cancelled in
     * dispose.
     */
    private Future future;

    protected BluetoothModel(Context context) {
        super(context, Context.BLUETOOTH_SERVICE);
    }

    protected BluetoothModel(Context context, BluetoothManager manager) {
        super(context, manager);
    }

    @Override
    public void init(Context context, BluetoothManager manager){
        super.init(context, manager);
        addList = new ArrayList<>();
        data = new ArrayList<>();
        adapter = manager.getAdapter();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null){
                    return;
                }
                String action = intent.getAction();

                if(BluetoothDevice.ACTION_FOUND.equals(action)){//发现设备，记录地址和信号强度
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Signal strength is read as a short, the type in which the discovery
                    // broadcast carries EXTRA_RSSI.
                    short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                    String deviceMAC = device.getAddress();
                    Bt bt = new Bt();
                    bt.rssi = rssi;
                    bt.MAC = deviceMAC;
                    addList.add(bt);

                }else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equalsIgnoreCase(action)){
                    addList.clear();
                    BLog.d(TAG,"bt scan start");
                }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action)){
                    // Replaces data with a new sorted copy; addList keeps its contents until the
                    // next discovery start clears it.
                    data = getDataFromAddList();
                    BLog.d(TAG,"bt scan end");
                }

            }
        };
    }

    @Override
    public void start() {
        registerReceiver();
        try{
            // The interval is read once here (30000 ms by default), so a config change takes
            // effect only on the next start.
            future = QxThreadPool.doInThreadPool(singleExecutorService,this,0L, CollectConfig.MODEL_BT_SCAN_INTERVAL_TIME.getValue(),QxThreadPool.MAX_QUQUE_COUNT,future);
        }catch (Exception e){
            BLog.e(TAG,e.toString());
        }
    }

    @Override
    public void stop() {
        // Cancels the schedule first, so no new discovery is started after the cancel below.
        dispose();
        if (adapter != null){
            try{
                adapter.cancelDiscovery();
            }catch (Exception e){
                BLog.e(TAG,e.toString());
            }
        }
        unRegisterReceiver();
    }

    @Override
    public List<Bt> getData() {
        try{
            // With no finished scan yet, falls back to the devices found so far in the current
            // scan; if there are none, this returns null.
            if (data == null || data.size() == 0){
                data = getDataFromAddList();
            }
        }catch (Exception e){
            BLog.e(TAG,"bt error:"+e.toString());
        }
        return data;
    }

    private List<Bt> getDataFromAddList(){
        if (addList == null || addList.size() == 0){
            return null;
        }
        ArrayList<Bt> bts = new ArrayList<>(addList);
        // Nulls sort last; otherwise a larger formatRssi comes first. If first maps to 5 and
        // second to 8, compare returns 3, which places second ahead.
        Collections.sort(bts, new Comparator<Bt>() {
            @Override
            public int compare(Bt first, Bt second) {
                if (first == null){
                    return 1;
                }
                if (second == null){
                    return -1;
                }
                return formatRssi(second.rssi)- formatRssi(first.rssi);
            }
        });
        return bts;
    }

    private void dispose(){
        QxThreadPool.cancel(future);
    }

    /**
     * 注册广播
     */
    private void registerReceiver(){
        try{
            if (isRegister){
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            // Bond, scan mode and adapter state actions are also registered, but onReceive ignores
            // them.
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);
            isRegister = true;
        }catch (Exception e){
            BLog.e(TAG,e.toString());
        }
    }

    private void unRegisterReceiver(){
        try{
            // Skips when not registered, so stop without a prior start, or a second stop, does
            // nothing here.
            if (context != null && receiver != null && isRegister){
                context.unregisterReceiver(receiver);
                isRegister = false;
            }
        }catch (Exception e){
            BLog.e(TAG,e.toString());
        }
    }

    @Override
    public void run() {
        try{
            boolean bt_enable = adapter.isEnabled();
            if (bt_enable){
                BLog.d(TAG,"bluetooth start scan");
                // Discovery results arrive later through the receiver, not in this method.
                adapter.startDiscovery();
            }else {
                BLog.d(TAG,"bt has close");
                // With Bluetooth off both lists are emptied, so getData then finds addList empty
                // and returns null.
                if (addList != null){
                    addList.clear();
                }
                if (data != null){
                    data.clear();
                }
            }
        }catch (Exception e){
            BLog.e(TAG,"bt start:"+e.toString());
        }
    }
}
