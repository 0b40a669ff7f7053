/*
 * Connects one BLE receiver model to the shared Bluetooth base class. In preInit it hands over its
 * service, characteristic and descriptor UUIDs and its write, MTU and status values. It reads a
 * version characteristic, writes fixed configuration packets, and turns notified packets into NMEA
 * broadcasts and locations. Data flows from parseRawData through DeviceUtils splitting and GGA/RMC
 * pairing into onLocationChanged. getInstance keeps one process-wide object, while BluetoothProber
 * creates a new one through the public constructor each time it probes.
 */
package com.qx.wz.deviceadapter.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.deviceadapter.DeviceConstant;
import com.qx.wz.deviceadapter.util.DeviceUtils;
import com.qx.wz.utils.HexDump;
import com.qx.wz.utils.StringUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

 public class BeiJiaBtDeviceAdapter extends BaseBtDeviceAdapter {

    private static final String MODULE = "BEIJIA";
    private static final String TAG = "BeiJiaBtDeviceAdapter";

    /**
     * Used as the BLE name whenever the option's extra bundle is missing or has a blank target
     * name.
     */
    private static final String DEFAULT_TARGET_NAME = "Q.Noah";

    private static final UUID UUID_SERVICE = UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e1011");
    private static final UUID UUID_DESC_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE = UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e0011");
    private static final UUID UUID_NOTITY = UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e0012");
    private static final UUID UUID_CONFIG = UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e0014");

    private static final UUID UUID_FW_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * These four-byte packets are written verbatim by setConfigs. Only those listed in CONFIGS are
     * ever sent, so adding a packet to CONFIGS is what makes it take effect.
     */
    private static final byte[] CONFIG_DUMP = {0x01, 0x01, 0x01, 0x02};
    private static final byte[] CONFIG_DEFUALT = {0x00, 0x01, 0x00, 0x01};
    private static final byte[] CONFIG_GSA = {0x00, 0x01, 0x01, 0x02};
    private static final byte[] CONFIG_GLL = {0x00, 0x01, 0x02, 0x03};
    private static final byte[] CONFIG_GPGSV = {0x00, 0x01, 0x04, 0x05};
    private static final byte[] CONFIG_ALLGSV = {0x00, 0x01, 0x78, 0x79};
    private static final byte[][] CONFIGS = {
            CONFIG_DEFUALT
    };
    /**
     * These sizes and STATUS_CODE only reach the base class through preInit. STATUS_CODE is also
     * the code attached to this adapter's BLog error entries.
     */
    private static final int MAX_MTU_SIZE = 253;
    private static final int MAX_WRITE_SIZE = 200;
    private static final int STATUS_CODE = 6301;

    private int mConfigIndex = 0;
    private List<String> mGgaRmcBuffer = new LinkedList<>();

    /**
     * The target name comes from the extra bundle and falls back to DEFAULT_TARGET_NAME when it is
     * blank or there is no bundle. The MAC is only assigned when non-blank, so an empty value
     * never overwrites it. With a null option neither field is set here.
     */
    public BeiJiaBtDeviceAdapter(BtDeviceOption deviceOption){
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
    private static volatile BeiJiaBtDeviceAdapter sInstance = null;
    /**
     * Double-checked locking on the volatile field. The first caller's option builds the instance.
     * Later calls return the same object and pass the new option to resetDeviceOption, so the
     * constructor's name and MAC logic does not run again.
     */
    public static BeiJiaBtDeviceAdapter getInstance(BtDeviceOption deviceOption) {
        if (sInstance == null) {
            synchronized (BeiJiaBtDeviceAdapter.class) {
                if (sInstance == null) {
                    BeiJiaBtDeviceAdapter instance = new BeiJiaBtDeviceAdapter(deviceOption);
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
    public boolean readFwVersion(BluetoothGatt gatt) {
        if (UUID_VERSION == null || UUID_FW_SERVICE == null) {
            return false;
        }

        if (gatt != null) {
            BluetoothGattService service = gatt.getService(UUID_FW_SERVICE);
            if (service != null) {
                BluetoothGattCharacteristic readChar = service.getCharacteristic(UUID_VERSION);
                if (readChar != null) {
                    return gatt.readCharacteristic(readChar);
                }
            }
        }
        return super.readFwVersion(gatt);
    }

    @Override
    public void parseRawData(byte[] rawData, int sourceType) {
        Log.w(TAG, "handleRawDataIfNeed");
        if (sourceType == DeviceConstant.SOURCE_HIGH_ACCURACY) {
            // 跳过前4个字节的头部
            String targetStr = HexDump.bytes2String(rawData, 4, rawData.length - 4);
            List<String> nmeasString = DeviceUtils.splitNmeasFromString(targetStr);
            // Every split sentence is broadcast before pairing, so NMEA listeners get data even
            // when no location can be built.
            broadcastNmeas(nmeasString, true);

            // A location is produced only once pairing returns at least two sentences, GGA and
            // RMC. The returned list is then cleared after conversion.
            List<String> ggaAndRmcPair = DeviceUtils.syncGgaAndRmc(nmeasString);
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
    }

    @Override
    public boolean setConfigs() {
        BLog.e(STATUS_CODE, TAG + "   setConfigs??");
        if(CONFIGS == null){
            return false;
        }else{
            for (int i = 0; i < CONFIGS.length; i++) {
                writeConfig(CONFIGS[i]);
                sleep(100);
            }
        }
        return true;
    }

    /**
     * Maps this adapter's module key to the device names it accepts. LinkedHashMap keeps the
     * insertion order.
     */
    public static Map<String , String[]> getSupportedDevices() {
        Map<String ,String[]> supoortedDevices = new LinkedHashMap<>();
        supoortedDevices.put(MODULE , new String[] {DEFAULT_TARGET_NAME});
        return supoortedDevices;
    }
}
