// Stand-in for the MiveLin BDSView SDK's BLE manager (com.mivelin.bdsview.BleManager): a plain BLE client on Android's BluetoothGatt.
package com.mivelin.bdsview;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Scans for and connects to the BLE RTK receiver and reports the SDK's run states to
 * OnSdkRunStatusChange. One link is shared by every manager (the RTCM data manager writes
 * through the same service).
 */
public abstract class BleManager {

    public static final int STATE_BLUETOOTH_NOT_FOUND = 1;
    public static final int STATE_BLE_UNSUPPORTED = 2;
    public static final int STATE_BLUETOOTH_NOT_OPEN = 3;
    public static final int STATE_BLE_INIT_FINISHED = 4;
    public static final int STATE_BLE_SCAN_STOP = 16;
    public static final int STATE_BLE_SCAN_START = 17;
    public static final int STATE_GATT_DISCONNECTED = 32;
    public static final int STATE_GATT_CONNECTING = 33;
    public static final int STATE_GATT_CONNECTED = 34;
    public static final int STATE_GATT_ERROR = 35;
    public static final int STATE_BLE_DEVICE_ERR = 65;
    public static final int STATE_BLE_TIMEOUT = 66;

    protected static BleService bleService;
    private static Context context;
    private static BluetoothAdapter adapter;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private BleScanCallback scanCallback;
    private Runnable scanTimeout;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanCallback != null) {
                scanCallback.onBLeScanResult(device, rssi, scanRecord);
            }
        }
    };

    public abstract void OnSdkRunStatusChange(int iType, int iVal);

    public void InitSdk(Context ctx) {
        context = ctx.getApplicationContext();
        bleService = new BleService(context, this);
    }

    public void BleInit() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            OnSdkRunStatusChange(0, STATE_BLUETOOTH_NOT_FOUND);
        } else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            OnSdkRunStatusChange(0, STATE_BLE_UNSUPPORTED);
        } else if (!adapter.isEnabled()) {
            OnSdkRunStatusChange(0, STATE_BLUETOOTH_NOT_OPEN);
        } else {
            OnSdkRunStatusChange(0, STATE_BLE_INIT_FINISHED);
        }
    }

    public void BleScan(int timeoutMs, BleScanCallback callback) {
        if (adapter == null || !adapter.isEnabled()) {
            OnSdkRunStatusChange(0, STATE_BLE_DEVICE_ERR);
            return;
        }
        scanCallback = callback;
        if (!adapter.startLeScan(leScanCallback)) {
            OnSdkRunStatusChange(0, STATE_BLE_DEVICE_ERR);
            return;
        }
        callback.onStartScan();
        OnSdkRunStatusChange(0, STATE_BLE_SCAN_START);
        scanTimeout = this::BleStopScan;
        handler.postDelayed(scanTimeout, timeoutMs);
    }

    public void BleStopScan() {
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        adapter.stopLeScan(leScanCallback);
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        callback.onStopScan();
        OnSdkRunStatusChange(0, STATE_BLE_SCAN_STOP);
    }

    /**
     * Connects to the receiver; a link not up within timeoutMs is dropped with STATE_BLE_TIMEOUT.
     */
    public void BleConnect(BluetoothDevice device, int timeoutMs) {
        final BleService service = bleService;
        service.connect(device);
        handler.postDelayed(() -> {
            if (!service.connected) {
                service.disconnect();
                OnSdkRunStatusChange(0, STATE_BLE_TIMEOUT);
            }
        }, timeoutMs);
    }

    public void BleDisConnect() {
        if (bleService != null) {
            bleService.disconnect();
        }
    }

    /** Battery level (%) of the receiver, -1 when it reports none. */
    public int GetDevicePower() {
        return bleService == null ? -1 : bleService.power;
    }

    /** The link's last RSSI (dBm); each call asks for a fresh reading. */
    public int GetBleRssi() {
        if (bleService == null) {
            return 0;
        }
        bleService.readRssi();
        return bleService.rssi;
    }

    public double GetLongitude() {
        return bleService == null ? 0 : bleService.longitude;
    }

    public double GetLatitude() {
        return bleService == null ? 0 : bleService.latitude;
    }

    public double GetAltitude() {
        return bleService == null ? 0 : bleService.altitude;
    }

    /** GGA fix quality: 0 none, 1 single, 2 differential, 4 RTK fixed, 5 RTK float. */
    public int getMode() {
        return bleService == null ? 0 : bleService.fixQuality;
    }

    public String getUtcDateTime() {
        return bleService == null ? "" : bleService.utcDateTime;
    }

    /** Ground speed (m/s). */
    public double getSpeed() {
        return bleService == null ? 0 : bleService.speed;
    }

    /** Satellites in use. */
    public int getUStates() {
        return bleService == null ? 0 : bleService.satellites;
    }

    /** Horizontal dilution of precision. */
    public double getAccuracy() {
        return bleService == null ? 0 : bleService.hdop;
    }

    /** Course over ground (degrees). */
    public double getBearing() {
        return bleService == null ? 0 : bleService.bearing;
    }
}
