/*
 * Connects a GNSS receiver over internal serial, USB or Bluetooth through the shared
 * QxLocationSManager and relays its callbacks to the caller. It also drives the Asdk singleton
 * from that stream. Asdk is started when the device reports it has connected or has been sent a
 * command, and stopped on disconnect. Raw device bytes are fed into Asdk, and network state and
 * position mode changes are passed on to it. The order init, then requestLocationUpdate, then
 * removeLocationUpdate or close matches the manager's lifecycle; close also cleans up Asdk.
 */
package com.qx.wz.magic.datacenter.provider;

import android.os.Looper;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.DeviceConstant;
import com.qx.wz.deviceadapter.bluetooth.BaseBtDeviceAdapter;
import com.qx.wz.deviceadapter.bluetooth.BluetoothProber;
import com.qx.wz.deviceadapter.bluetooth.BtDeviceOption;
import com.qx.wz.deviceadapter.internalserial.InternalSerialAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;
import com.qx.wz.deviceadapter.util.BuildInfo;
import com.qx.wz.locations.QxLocationSListener;
import com.qx.wz.locations.QxLocationSManager;
import com.qx.wz.logger.Logger;
import com.qx.wz.magic.location.Options;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

public final class DeviceLocationProvider extends AbLocationProvider {

    /**
     * Volatile for the double-checked locking in getInstance below.
     */
    private static volatile DeviceLocationProvider instance;
    /**
     * Set on each forwarded location to mark where it came from.
     */
    private String providerName= "device";
    private DeviceLocationProvider() {

    }

    /**
     * Locks only while the instance is still null. The second check inside the lock stops
     * duplicate construction when threads race.
     */
    public static DeviceLocationProvider getInstance() {
        if (null == instance) {
            synchronized (DeviceLocationProvider.class) {
                if (null == instance) {
                    instance = new DeviceLocationProvider();
                }
            }
        }

        return instance;
    }

    @Override
    public void init(ProviderBuilder builder) {
        Options option=builder.options;
        // Baud rates and module are not read here, because the USB path below uses fixed values.
        if(option!=null){
            mContext= option.getContext();
            mAppKey= option.getAppKey();
            mAppSecret= option.getAppSecret();
            mDeviceId= option.getDeviceId();
            mDeviceType= option.getDeviceType();
            mSerialPath= option.getSerialPath();
            mLogPath= option.getLogPath();
            mType= option.getType();
            mScenario= option.getScenario();
            mDataSource= option.getDataSource();
            mExtra= option.getExtra();
            mConnect= option.getConnect();
        }
        // The callback must be set before setupAdapter, which may report adapter-not-found through
        // it.
        this.mLocationCallback=builder.callback;
        CloudLogUtil.saveAlways("11300",null);
        BLog.w("11300", "DeviceLocationProvider init");
        setupAdapter();
        // Asdk is given the same options and callback after the adapter exists. If option is null,
        // Asdk still receives null.
        Asdk.getInstance().initAsdk(option,mLocationCallback);
    }

    @Override
    public void updateNetState(int netType) {
        // Forwards the network type to Asdk before logging it.
        Asdk.getInstance().updateConnStatus_(netType);
        CloudLogUtil.saveAlways("11305", "netState: " + netType);
        BLog.e("11305", "netState: " + netType);
    }

    @Override
    public void setPostionMode(int position, int low_speed_reset) {
        Asdk.getInstance().setPositionMode_(position, low_speed_reset);
    }

    private void setupAdapter(){

        // The default branch differs from the common provider, because here anything other than 4
        // or 2 with a blank path picks USB. For example, mConnect 0 with path "" goes to USB,
        // while mConnect 2 goes to Bluetooth.
        if(StringUtil.isNotBlank(mSerialPath)||mConnect==4){
            initInternalSerial();
        }else if(mConnect==2){
            initBluetooth();
        } else {
            initUsbAdapter();
        }
    }

    private void initBluetooth() {
        // No serial path is passed for Bluetooth, unlike the common provider.
        BtDeviceOption btOption = new BtDeviceOption.Builder()
                .context(this.mContext).module("MC120M").ic("UBLOX")
                .disconnectTime(0L)
                .dataSource(this.mDataSource).extra(this.mExtra)
                .build();
        // Internal RTCM is turned off in every path of this provider.
        com.qx.wz.locations.Options qxOptions = new com.qx.wz.locations.Options.Builder()
                .context(this.mContext)
                .appKey(this.mAppKey)
                .appSecret(this.mAppSecret)
                .deviceId(this.mDeviceId)
                .deviceType(this.mDeviceType)
                .isUseInternalRtcm(false)
                .looper(Looper.myLooper())
                .qxLocationSListener(new DeviceLocationListener())
                .build();
        QxLocationSManager.getInstance().init(qxOptions);
        BaseBtDeviceAdapter adapter = BluetoothProber.findBleAdapter(btOption);
        // When no Bluetooth adapter is found, the caller hears a not-found status and no adapter
        // is attached.
        if (adapter != null) {
            QxLocationSManager.getInstance().setDeviceAdapter(adapter);
        } else {
            this.mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_DEVICE_ADAPTER_NOT_FOUND.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_DEVICE_ADAPTER_NOT_FOUND.getMessage());
        }
    }

    private void initInternalSerial() {
        CloudLogUtil.saveAlways("11301",null);
        // This is shared static state, so it overrides the gap set by any earlier init, including
        // the other provider's.
        BuildInfo.READ_SERIAL_TIME_GAP=20;
        UsbDeviceOption adapterOption = new UsbDeviceOption.Builder()
                .context(this.mContext)
                .module("MC120M")
                .ic("UBLOX")
                .serialPath(this.mSerialPath)
                .disconnectTime(0L)
                .dataSource(this.mDataSource)
                .build();
        // This builder sets no deviceId, unlike the Bluetooth path.
        com.qx.wz.locations.Options qxOptions = new com.qx.wz.locations.Options.Builder()
                .context(this.mContext)
                .appKey(this.mAppKey)
                .appSecret(this.mAppSecret)
                .deviceType(this.mDeviceType)
                .isUseInternalRtcm(false)
                .looper(Looper.myLooper())
                .qxLocationSListener(new DeviceLocationListener())
                .build();
        QxLocationSManager.getInstance().init(qxOptions);
        InternalSerialAdapter deviceAdapter = new InternalSerialAdapter(adapterOption);
        QxLocationSManager.getInstance().setDeviceAdapter(deviceAdapter);
    }

    private void initUsbAdapter() {
        CloudLogUtil.saveAlways("11301",null);
        // A USB init resets the shared read gap to 10.
        BuildInfo.READ_SERIAL_TIME_GAP=10;
        // Baud rates are fixed at 9600 default and 115200 real, and the module is fixed, whatever
        // the options held.
        UsbDeviceOption usbDeviceOption = new UsbDeviceOption.Builder()
                .context(this.mContext)
                .defaultBaudRate(9600)
                .realBaudRate(115200)
                .module("MC120M").ic("UBLOX")
                .disconnectTime(10L)
                .dataSource(this.mDataSource)
                .build();
        com.qx.wz.locations.Options qxOptions = new com.qx.wz.locations.Options.Builder()
                .context(this.mContext)
                .appKey(this.mAppKey)
                .appSecret(this.mAppSecret)
                .deviceType(this.mDeviceType)
                .isUseInternalRtcm(false)
                .looper(Looper.myLooper())
                .qxLocationSListener(new DeviceLocationListener())
                .build();
        QxLocationSManager.getInstance().init(qxOptions);
        UsbDeviceAdapter deviceAdapter = new UsbDeviceAdapter(usbDeviceOption);
        QxLocationSManager.getInstance().setDeviceAdapter(deviceAdapter);
    }

    @Override
    public void requestLocationUpdate() {
        CloudLogUtil.saveAlways("11303", null);
        BLog.e("11303", "DeviceLocationProvider requestLocationUpdate");
        // Connects the shared manager, and the connect-success status from the listener then
        // starts Asdk.
        QxLocationSManager.getInstance().connect();

    }

    @Override
    public void removeLocationUpdate() {
        CloudLogUtil.saveAlways("11311", null);
        BLog.e("11311", "removeLocationUpdate");
        Logger.e("DeviceLocationProvider removeLocationUpdate");
        // Asdk is not stopped here directly; it stops when the manager reports a disconnect
        // status.
        QxLocationSManager.getInstance().disconnect();
    }

    /**
     * Relays manager events to the caller and converts device status changes into Asdk start and
     * stop calls.
     */
    private final class DeviceLocationListener implements QxLocationSListener {

        @Override
        public void onStatusChanged(int status, String message) {
            // The caller sees every status before Asdk reacts to it.
            if (ObjectUtil.nonNull(DeviceLocationProvider.this.mLocationCallback)) {
                DeviceLocationProvider.this.mLocationCallback.onStatusUpdate(status, message);
            }
            // A sent command and a connect success both start Asdk, so start_ can be called more
            // than once per connection.
            if((status==  QxSdkStatus.QXWZ_STATUS_DEVICE_SENDED_COMMAND.getCode())){
                Asdk.getInstance().start_();
            }
            else if( status == QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getCode()){
                Asdk.getInstance().start_();
            }
            else if(status==QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getCode()){
                // Any status not matched above leaves Asdk as it is.
                Asdk.getInstance().stop_();
            }

        }

        @Override
        public void onLocationChanged(QxLocation location) {
            if (DeviceLocationProvider.this.mLocationCallback != null && location != null) {
                // Null locations are skipped; valid ones are tagged "device" and then forwarded.
                location.setProvider(DeviceLocationProvider.this.providerName);
                DeviceLocationProvider.this.mLocationCallback.onLocationUpdate(location);
            }
        }

        @Override
        public void onNmeaChanged(String nmea) {
            if (DeviceLocationProvider.this.mLocationCallback != null) {
                DeviceLocationProvider.this.mLocationCallback.onNmeaSentence(nmea);
            }
        }

        @Override
        public void onDeviceDataChanged(byte[] bytes, int msgType) {
            // only raw device data is passed on to Asdk
            if(msgType == DeviceConstant.SOURCE_RAW_DATA){
                // Passes the whole array; a null array of raw data would throw here.
                Asdk.getInstance().injectGnssData_(bytes,bytes.length);
            }
        }

    }

    @Override
    public void close() {
        CloudLogUtil.saveAlways("11312",null);
        BLog.e("11312", "DeviceLocationProvider  close");
        QxLocationSManager.getInstance().close();
        // Asdk is cleaned up only after the manager has closed, so no device data reaches it
        // during cleanup.
        Asdk.getInstance().cleanUp_();
    }

}
