/*
 * Methods a listener implements to hear when a BLE scan starts, finds a device, or stops.
 */
package com.mivelin.bdsview;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
    //搜索到BLE终端
    public void onBLeScanResult(BluetoothDevice dev, int rssi, byte[] scanRecord);
    //开始搜索
    public void onStartScan();
    //结束搜索
    public void onStopScan();
}
