/*
 * Connects the G-MOUSE BLE receiver to the shared Bluetooth base class. In preInit it hands over
 * its own service, write and notify UUIDs, together with descriptor, config and version UUIDs,
 * sizes and a status code. It sends plain-text configuration commands, and it parses notified
 * bytes as NMEA text to broadcast sentences and build locations. Unlike the BeiJia adapter, it
 * passes non-high-accuracy data on to onDataChanged instead of dropping it. getInstance keeps one
 * process-wide object, while BluetoothProber creates new ones through the public constructor.
 */
package com.qx.wz.deviceadapter.bluetooth;

import android.os.Bundle;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.deviceadapter.DeviceConstant;
import com.qx.wz.deviceadapter.util.DeviceUtils;
import com.qx.wz.utils.StringUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * G-MOUSE蓝牙模块
 */


 public class GmouseBtDeviceAdapter extends BaseBtDeviceAdapter {

    private static final String MODULE = "GMOUSE";
    private static final String TAG = "GmouseBtDeviceAdapter";
    /**
     * These UUIDs are mutable statics and only take effect when preInit passes them to the base
     * class.
     */
    private static UUID UUID_FW_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static UUID UUID_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static UUID UUID_DESC_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static UUID UUID_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static UUID UUID_NOTITY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static UUID UUID_CONFIG = UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e0014");
    private static UUID UUID_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final int MAX_MTU_SIZE = 253;
    private static final int MAX_WRITE_SIZE = 200;
    /**
     * Public, unlike the other constants. It is the fallback BLE name and the only name listed by
     * getSupportedDevices.
     */
    public static final String DEFAULT_TARGET_NAME = "BLE_GLEAD";
    /**
     * Passed to the base class in preInit and attached to this adapter's BLog errors, which keeps
     * them apart from the BeiJia code.
     */
    private static final int STATUS_CODE = 6302;

    private List<String> mGgaRmcBuffer = new LinkedList<>();

    /**
     * Name and MAC are resolved as in the BeiJia adapter. A blank or missing name falls back to
     * DEFAULT_TARGET_NAME, and a blank MAC leaves mTargetBleMac untouched.
     */
    public GmouseBtDeviceAdapter(BtDeviceOption deviceOption){
        super(deviceOption);
        if (deviceOption != null) {
            Bundle bundle = deviceOption.getExtra();
            if (bundle != null) {
                String targetName = bundle.getString(BluetoothProber.KEY_TARGET_NAME);
                String targetMac = bundle.getString(BluetoothProber.KEY_TARGET_MAC);
                if (StringUtil.isNotBlank(targetName)) {
                    mTargetBleName = targetName;
                } else {
                    mTargetBleName = DEFAULT_TARGET_NAME;
                }
                if (StringUtil.isNotBlank(targetMac)) {
                    mTargetBleMac = targetMac;
                }
            }else{
                mTargetBleName = DEFAULT_TARGET_NAME;
            }
        }
    }
    private static volatile GmouseBtDeviceAdapter sInstance = null;
    /**
     * The first call builds the instance from its option. Later calls reuse it and only forward
     * the new option to resetDeviceOption.
     */
    public static GmouseBtDeviceAdapter getInstance(BtDeviceOption deviceOption) {
        if (sInstance == null) {
            synchronized (GmouseBtDeviceAdapter.class) {
                if (sInstance == null) {
                    GmouseBtDeviceAdapter instance = new GmouseBtDeviceAdapter(deviceOption);
                    sInstance = instance;
                    return sInstance;
                }
            }
        }
        sInstance.resetDeviceOption(deviceOption);
        return sInstance;
    }
    @Override
    protected void preInit() {
        super.preInit();
        setUuidService(UUID_SERVICE);
        setUuidConfig(UUID_CONFIG);
        setUuidDescCccd(UUID_DESC_CCCD);
        setUuidFwService(UUID_FW_SERVICE);
        setUuidNotity(UUID_NOTITY);
        setUuidVersion(UUID_VERSION);
        setUuidWrite(UUID_WRITE);
        setWriteSize(MAX_WRITE_SIZE);
        setStatusCode(STATUS_CODE);
        setMaxMtu(MAX_MTU_SIZE);
    }

    @Override
    public void parseRawData(byte[] rawData, int sourceType) {
        if (sourceType == DeviceConstant.SOURCE_HIGH_ACCURACY) {
            // The whole buffer is decoded with the platform default charset, with no header
            // skipped, and trimmed so surrounding whitespace does not reach the splitter.
            String nmeastr = new String(rawData, 0, rawData.length).trim();
            Log.w(TAG, "splitNmeasFromRawDataForGmouse  nmeastr :"+nmeastr);
            List<String> nmeas = DeviceUtils.splitNmeasFromString(nmeastr);
            if (nmeas != null) {
                // Sentences are broadcast before pairing, so listeners receive them even when no
                // GGA/RMC pair is complete.
                broadcastNmeas(nmeas, true);

                List<String> ggaAndRmcPair = DeviceUtils.syncGgaAndRmc(nmeas);
                // Conversion needs at least two paired sentences; the pair list is cleared
                // afterwards.
                if (ggaAndRmcPair != null && ggaAndRmcPair.size() >= 2) {
                    QxLocation qxLocation = DeviceUtils.transferLocationFromNmeas(ggaAndRmcPair);
                    if (qxLocation != null) {
                        onLocationChanged(qxLocation);
                    }else{
                        BLog.e(STATUS_CODE, TAG + "invalid qxLocation : " + qxLocation);
                    }
                    ggaAndRmcPair.clear();
                }
            }
        }else{
            onDataChanged(rawData,sourceType);
        }

    }

    @Override
    public boolean setConfigs() {
        BLog.w(TAG, "setConfigs writeCharacteristic  data size==: ");

        writeCharacteristic("$CFGMSG,0,3,0\r\n".getBytes());
        writeCharacteristic("$CFGMSG,0,4,0\r\n".getBytes());
        writeCharacteristic("$CFGMSG,0,1,0\r\n".getBytes());
        writeCharacteristic("$CFGMSG,0,5,0\r\n".getBytes());

        return true;
    }

    /**
     * Returns a one-entry map from the "GMOUSE" module key to its default device name.
     */
    public static Map<String , String[]> getSupportedDevices() {
        Map<String ,String[]> supoortedDevices = new LinkedHashMap<>();
        supoortedDevices.put(MODULE , new String[] {DEFAULT_TARGET_NAME});
        return supoortedDevices;
    }
}
