// Stand-in for the MiveLin BDSView SDK's BLE manager (vendor BLE RTK receiver SDK, not served): no BLE receiver here.
package com.mivelin.bdsview;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

/**
 * Base of the SDK's receiver classes. The stand-in has no BLE device to talk to: it reports its
 * states through OnSdkRunStatusChange with the SDK's codes, finds no device when scanning and
 * holds no position.
 */
public abstract class BleManager {

    private static final int STATE_BLE_INIT_FINISHED = 4;
    private static final int STATE_BLE_SCAN_STOP = 16;
    private static final int STATE_BLE_SCAN_START = 17;
    private static final int STATE_GATT_DISCONNECTED = 32;
    private static final int STATE_BLE_TIMEOUT = 66;

    /** The SDK's bound BLE service; none without a receiver. */
    protected BleService bleService;

    public abstract void OnSdkRunStatusChange(int iType, int iVal);

    public void InitSdk(Activity activity) {
    }

    public void BleInit() {
        OnSdkRunStatusChange(0, STATE_BLE_INIT_FINISHED);
    }

    public void BleScan(int timeoutMs, BleScanCallback callback) {
        OnSdkRunStatusChange(0, STATE_BLE_SCAN_START);
        callback.onStartScan();
        callback.onStopScan();
        OnSdkRunStatusChange(0, STATE_BLE_SCAN_STOP);
    }

    public void BleStopScan() {
        OnSdkRunStatusChange(0, STATE_BLE_SCAN_STOP);
    }

    public void BleConnect(BluetoothDevice device, int timeoutMs) {
        OnSdkRunStatusChange(0, STATE_BLE_TIMEOUT);
    }

    public void BleDisConnect() {
        OnSdkRunStatusChange(0, STATE_GATT_DISCONNECTED);
    }

    public int GetDevicePower() {
        return 0;
    }

    public int GetBleRssi() {
        return 0;
    }

    public double GetLongitude() {
        return 0;
    }

    public double GetLatitude() {
        return 0;
    }

    public double GetAltitude() {
        return 0;
    }

    public int getMode() {
        return 0;
    }

    public String getUtcDateTime() {
        return "";
    }

    public double getSpeed() {
        return 0;
    }

    public int getUStates() {
        return 0;
    }

    public double getAccuracy() {
        return 0;
    }

    public double getBearing() {
        return 0;
    }
}
