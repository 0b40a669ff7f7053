/*
 * Picks one GNSS receiver connection (internal serial, USB or Bluetooth) from the caller's options
 * and wires it into the shared QxLocationSManager singleton. It then relays that manager's status,
 * location and NMEA callbacks to the caller's callback. Callers must call init before
 * requestLocationUpdate, removeLocationUpdate or close, because those only drive the manager that
 * init configured. Options are copied into inherited fields first, and the adapter setup reads
 * them from there. The static BuildInfo.READ_SERIAL_TIME_GAP and the manager singleton are
 * process-wide, so they are shared with any other provider that uses them.
 */
package com.qx.wz.magic.datacenter.provider;

import android.os.Looper;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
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

public final class CommonLocationProvider extends AbLocationProvider {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object to another thread.
     */
    private static volatile CommonLocationProvider instance;
    /**
     * Stamped onto every location this provider forwards, so receivers can tell its fixes apart.
     */
    private String providerName = "common";

    private CommonLocationProvider() {

    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static CommonLocationProvider getInstance() {
        if (null == instance) {
            synchronized (CommonLocationProvider.class) {
                if (null == instance) {
                    instance = new CommonLocationProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(ProviderBuilder builder) {
        Options option = builder.options;
        // With null options the fields keep whatever an earlier init on this singleton stored, and
        // setupAdapter then acts on those old values.
        if (option != null) {
            this.mContext = option.getContext();
            this.mAppKey = option.getAppKey();
            this.mAppSecret = option.getAppSecret();
            this.mDeviceId = option.getDeviceId();
            this.mDeviceType = option.getDeviceType();
            this.mSerialPath = option.getSerialPath();
            this.mLogPath = option.getLogPath();
            this.mType = option.getType();
            this.mScenario = option.getScenario();
            this.mDataSource = option.getDataSource();
            this.mExtra = option.getExtra();
            this.mConnect = option.getConnect();
            this.mDefaultBaudRate = option.getdefaultBaudRate();
            this.mRealBaudRate = option.getRealBaudRate();
            this.mModule=option.getModule();

        }
        // Stored before setupAdapter because initBluetooth reports a missing adapter through this
        // callback straight away.
        this.mLocationCallback = builder.callback;
        CloudLogUtil.saveAlways("11300",null);
        BLog.w("11300", "DeviceLocationProvider init");
        // Runs last, since every adapter builder reads the fields assigned above.
        setupAdapter();
    }

    /**
     * Nothing to do for this provider; the network state is ignored.
     */
    @Override
    public void updateNetState(int netType) {
    }

    /**
     * Ignored here; position mode has no effect on this provider.
     */
    @Override
    public void setPostionMode(int position, int low_speed_reset) {

    }

    private void setupAdapter() {
        // A non-blank serial path wins over mConnect. For example, path "" with mConnect 1 goes to
        // USB, path "" with mConnect 2 falls through to Bluetooth, and any non-blank path goes to
        // internal serial even if mConnect is 1.
        if (StringUtil.isNotBlank(mSerialPath) || mConnect == 4) {
            initInternalSerial();
        } else if (mConnect == 1) {
            initUsbAdapter();
        } else {
            initBluetooth();
        }
    }

    private void initBluetooth() {
        BtDeviceOption btOption = new BtDeviceOption.Builder()
                .context(this.mContext).module("MC120M").ic("UBLOX")
                .serialPath(this.mSerialPath).disconnectTime(0L)
                .dataSource(this.mDataSource).extra(this.mExtra)
                .build();
        // Looper.myLooper() is the looper of the thread calling init, or null if that thread has
        // none. Each init builds a fresh listener.
        com.qx.wz.locations.Options qxOptions = new com.qx.wz.locations.Options.Builder()
                .context(this.mContext)
                .appKey(this.mAppKey)
                .appSecret(this.mAppSecret)
                .deviceId(this.mDeviceId)
                .deviceType(this.mDeviceType)
                .isUseInternalRtcm(true)
                .looper(Looper.myLooper())
                .qxLocationSListener(new CommonLocationListener())
                .build();
        // The manager is initialised before any adapter is attached, and the same order is used in
        // every init path.
        QxLocationSManager.getInstance().init(qxOptions);
        BaseBtDeviceAdapter adapter = BluetoothProber.findBleAdapter(btOption);
        // If probing finds no Bluetooth adapter, none is attached. The caller gets a
        // device-adapter-not-found status instead, and a later connect has no device.
        if (adapter != null) {
            QxLocationSManager.getInstance().setDeviceAdapter(adapter);
        } else {
            this.mLocationCallback.onStatusUpdate(QxSdkStatus.QXWZ_SDK_STATUS_DEVICE_ADAPTER_NOT_FOUND.getCode(), QxSdkStatus.QXWZ_SDK_STATUS_DEVICE_ADAPTER_NOT_FOUND.getMessage());
        }
    }

    private void initInternalSerial() {
        CloudLogUtil.saveAlways("11301",null);
        // This is a static field shared process-wide, so the value from the most recently
        // initialised path applies to all serial reads.
        BuildInfo.READ_SERIAL_TIME_GAP = 20;
        UsbDeviceOption adapterOption = new UsbDeviceOption.Builder()
                .context(this.mContext).module("MC120M").ic("UBLOX")
                .serialPath(this.mSerialPath).defaultBaudRate(this.mDefaultBaudRate)
                .realBaudRate(this.mRealBaudRate)
                .disconnectTime(0L).dataSource(this.mDataSource)
                .build();
        com.qx.wz.locations.Options qxOptions = new com.qx.wz.locations.Options.Builder()
                .context(this.mContext)
                .appKey(this.mAppKey)
                .appSecret(this.mAppSecret)
                .deviceId(this.mDeviceId)
                .deviceType(this.mDeviceType)
                .isUseInternalRtcm(true)
                .looper(Looper.myLooper())
                .qxLocationSListener(new CommonLocationListener())
                .build();
        QxLocationSManager.getInstance().init(qxOptions);
        // Reuses the USB option type for the internal serial adapter, passing both the configured
        // serial path and the baud rates.
        InternalSerialAdapter deviceAdapter = new InternalSerialAdapter(adapterOption);
        QxLocationSManager.getInstance().setDeviceAdapter(deviceAdapter);
    }

    private void initUsbAdapter() {
        // Half the internal serial value of 20; it overwrites whatever an earlier init stored.
        BuildInfo.READ_SERIAL_TIME_GAP = 10;
        // Unlike the other paths, the module comes from the options, and disconnectTime is 10
        // rather than 0.
        UsbDeviceOption usbDeviceOption = new UsbDeviceOption.Builder()
                .context(this.mContext)
                .defaultBaudRate(this.mDefaultBaudRate)
                .realBaudRate(this.mRealBaudRate)
                .module(this.mModule).ic("UBLOX")
                .disconnectTime(10L)
                .dataSource(this.mDataSource)
                .build();
        com.qx.wz.locations.Options qxOptions = new com.qx.wz.locations.Options.Builder()
                .context(this.mContext)
                .appKey(this.mAppKey)
                .appSecret(this.mAppSecret)
                .deviceType(this.mDeviceType)
                .deviceId(this.mDeviceId)
                .isUseInternalRtcm(true)
                .looper(Looper.myLooper())
                .qxLocationSListener(new CommonLocationListener())
                .build();
        QxLocationSManager.getInstance().init(qxOptions);
        UsbDeviceAdapter deviceAdapter = new UsbDeviceAdapter(usbDeviceOption);
        QxLocationSManager.getInstance().setDeviceAdapter(deviceAdapter);
    }

    /**
     * Only asks the shared manager to connect; nothing happens before init has run.
     */
    @Override
    public void requestLocationUpdate() {
        CloudLogUtil.saveAlways("11303", null);
        BLog.e("11303", "DeviceLocationProvider requestLocationUpdate");
        QxLocationSManager.getInstance().connect();

    }

    /**
     * Disconnects but keeps the manager's configuration, so requestLocationUpdate can reconnect
     * without another init.
     */
    @Override
    public void removeLocationUpdate() {
        CloudLogUtil.saveAlways("11311", null);
        BLog.e("11311", "removeLocationUpdate");
        Logger.e("DeviceLocationProvider removeLocationUpdate");
        QxLocationSManager.getInstance().disconnect();
    }

    /**
     * An inner class, so the callbacks always read the provider's current mLocationCallback rather
     * than a copy.
     */
    private final class CommonLocationListener implements QxLocationSListener {

        @Override
        public void onStatusChanged(int status, String message) {
            if (ObjectUtil.nonNull(CommonLocationProvider.this.mLocationCallback)) {
                CommonLocationProvider.this.mLocationCallback.onStatusUpdate(status, message);
            }
        }

        @Override
        public void onLocationChanged(QxLocation location) {
            // Null locations are dropped rather than forwarded.
            if (CommonLocationProvider.this.mLocationCallback != null && location != null) {
                location.setProvider(CommonLocationProvider.this.providerName);
                CommonLocationProvider.this.mLocationCallback.onLocationUpdate(location);
            }
        }

        @Override
        public void onNmeaChanged(String nmea) {
            // Unlike locations, the NMEA string is forwarded even if null.
            if (CommonLocationProvider.this.mLocationCallback != null) {
                CommonLocationProvider.this.mLocationCallback.onNmeaSentence(nmea);
            }
        }

        /**
         * Raw device data is not used by this provider.
         */
        @Override
        public void onDeviceDataChanged(byte[] bytes, int msgType) {

        }
    }

    /**
     * Closes the shared manager, which also affects any other user of QxLocationSManager.
     */
    @Override
    public void close() {
        CloudLogUtil.saveAlways("11312",null);
        BLog.e("11312", "CommonLocationProvider  close");
        QxLocationSManager.getInstance().close();
    }
}
