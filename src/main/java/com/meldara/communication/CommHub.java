/*
 * Holds the communication library's shared static state (current receiver, device and module type,
 * connection statuses, timing marks, link and solution settings) and the listener lists that other
 * classes fan events out to. Each dispatch method walks its list and calls every non-null listener
 * in order, and the two status setters notify only when the value changes. setGps stores the
 * receiver instance and copies its link and port settings into linkInfo and solutionInfo. reset
 * clears per-connection state and, for Bluetooth links, saves the last ZDA time so that init can
 * reload it. Serial-number helpers map machine numbers to device types by string ranges, and a few
 * lookups read Android system services or properties.
 */
package com.meldara.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldara.communication.listener.IBubbleDataListener;
import com.meldara.communication.listener.IConnectStatusListener;
import com.meldara.communication.listener.IDataListener;
import com.meldara.communication.listener.IDataTransSpeedListener;
import com.meldara.communication.listener.INmeaListener;
import com.meldara.communication.listener.IPositionListener;
import com.meldara.communication.listener.IReconnectListener;
import com.meldara.communication.listener.ISatelliteListener;
import com.meldara.communication.object.BubbleBias;
import com.meldara.communication.object.EnumConnectStatus;
import com.meldara.communication.object.EnumDataLinkMode;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumDiffServerType;
import com.meldara.communication.object.EnumModuleType;
import com.meldara.communication.object.EnumSatelliteType;
import com.meldara.communication.object.GNSSDevice;
import com.meldara.communication.object.GpsPoint;
import com.meldara.communication.object.Satellite;
import com.meldara.communication.object.StatusStaticCollection;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 公共静态变量池。
 */

class CommHub {
    /**
     * Paired receiver (ZDA) time and phone clock time in milliseconds, -1 until init loads them
     * from preferences; reset saves both together, so each is the counterpart of the other at the
     * moment of saving.
     */
    public static long zdaTime = -1;
    public static long systemTime = -1;

    /**
     * Application context used by init for default shared preferences and by getMachineNum for the
     * WiFi fallback; it has to be assigned before init runs, otherwise preferences cannot be
     * loaded.
     */
    public static Context context;

    /**
     * Starts as the default device rather than null, so getMachineNum reads its machine number and
     * uses the WiFi MAC only if this field is later set to null.
     */
    public static GNSSDevice device = GNSSDevice.getDefualtDevice();

    //当前连接的模块类型
    public static EnumModuleType moduleType = EnumModuleType.None;

    /**
     * Cleared by reset on every call, whatever the link type.
     */
    public static Handler handler = null;

    /**
     * 当前的GPS实例
     */
    private static ZhdGps gps = null;

    /**
     * 连接状态
     */
    public static EnumConnectStatus connectStatus = EnumConnectStatus.NO_CONNECT;

    /**
     * 最后一次收到的ZDA时间
     */
    public static Date zdaDate = new Date(0);

    /**
     * reset puts this and lastSyncTime back to epoch zero, but only when the current receiver uses
     * Bluetooth.
     */
    public static Date lastFixTime = new Date(0);

    public static Date lastSyncTime = new Date(0);

    /**
     * 设备状态数据包
     */
    public static StatusStaticCollection statusStatic = null;

    /**
     * Cleared together with statusStatic in reset, on the Bluetooth path only.
     */
    public static StatusStaticCollection statusStaticBackup = null;

    public static Handler reconnectHandler = null;

    /**
     * 设备连接状态
     */
    public static EnumConnectStatus deviceConnectStatus = EnumConnectStatus.NO_CONNECT;

    /**
     * Controlled through startWorker, stopWorker and isWorkerAlive, each of which treats null as
     * no worker and does nothing.
     */
    public static DiffTransmission worker = null;

    /**
     * 数据传输速率
     */
    public static long dataTransSpeed = 0;

    /**
     * Filled from the receiver's session settings by updateFromGps when setGps gets a receiver
     * whose session, protocol, settings, config and data are all present.
     */
    public static ConfigRecord linkInfo = new ConfigRecord();

    /**
     * Port settings copied from the receiver data by updateFromGps, which clears modified
     * afterwards; stopWorker reads its busy and pending flags.
     */
    public static CommSettings solutionInfo = new CommSettings();


    /**
     * Final, so every user synchronises on the same instance.
     */
    public static final CommLock lock = new CommLock();


    /**
     * Starts empty with zero initial capacity and grows as bytes are added.
     */
    public static ArrayList<Byte> byteBuffer = new ArrayList<Byte>(0);

    //region 监听列表

    public static List<IConnectStatusListener> connectStatusListeners = new ArrayList<IConnectStatusListener>();

    public static List<IReconnectListener> reconnectListeners = new ArrayList<IReconnectListener>();

    /**
     * Fed only by dispatchBytes, a separate channel from rawDataListeners and dataListeners.
     */
    public static List<IDataListener> byteListeners = new ArrayList<IDataListener>();

    public static List<INmeaListener> nmeaListeners = new ArrayList<INmeaListener>();

    /**
     * dispatchRawBytes calls these before dataListeners, so raw listeners see each chunk first.
     */
    public static List<IDataListener> rawDataListeners = new ArrayList<>();

    /**
     * Managed by addDataListener and removeDataListener, and also fed by dispatchRawBytes.
     */
    public static List<IDataListener> dataListeners = new ArrayList<IDataListener>();

    public static List<IPositionListener> positionListeners = new ArrayList<IPositionListener>();

    public static List<ISatelliteListener> satelliteListeners = new ArrayList<ISatelliteListener>();

    public static List<IBubbleDataListener> bubbleListeners = new ArrayList<IBubbleDataListener>();

    /**
     * Notified by setDeviceConnectStatus, apart from connectStatusListeners, which
     * setConnectStatus notifies.
     */
    public static List<IConnectStatusListener> deviceConnectListeners = new ArrayList<IConnectStatusListener>();

    public static List<IDataTransSpeedListener> speedListeners = new ArrayList<IDataTransSpeedListener>();
    //endregion

    private static SharedPreferences prefs = null;

    /**
     *  是否是当前支持的设备类型
     */
    public static boolean isSupportedDevice(EnumDeviceType type) {
        // QBOX5 and QBOX6 count as supported only from Android API level 18; every other listed
        // type is supported on any level, and any unlisted type, UNKNOWN included, is not.
        return (Build.VERSION.SDK_INT >= 18 && isQbox5Or6(type)) ||
                type == EnumDeviceType.QBOX8 ||
                type == EnumDeviceType.QBOX8_U ||
                type == EnumDeviceType.V100 ||
                type == EnumDeviceType.V90 ||
                type == EnumDeviceType.V90_PLUS ||
                type == EnumDeviceType.A12 ||
                type == EnumDeviceType.A20 ||
                type == EnumDeviceType.IRTK2 ||
                type == EnumDeviceType.IRTK3 ||
                type == EnumDeviceType.SYSTEM;
    }

    /**
     * 解析出的设备型号是否是Qbox5或Qbox6
     */
    public static boolean isQbox5Or6(EnumDeviceType type) {
        return type == EnumDeviceType.QBOX5 || type == EnumDeviceType.QBOX6;
    }

    public static String getMachineNum() {
        // Because device starts non-null, the WiFi MAC from the static context is used only after
        // device has been set to null.
        return device != null ? device.getMachineNum() : getWifiMac(context);
    }

    public static boolean isQpadOrQmini() {
        // A missing device or type gives an empty label, which matches neither prefix and returns
        // false; matching is a case-sensitive prefix test.
        String label = (device != null && device.getDeviceType() != null) ? device.getDeviceType().getLabel() : "";
        return label.startsWith("Qpad") || label.startsWith("Qmini");
    }

    public static float getDeviceFactor() {
        // Keyed on DeviceManager's live connection and type rather than on the device field; all
        // listed types share one factor, and any other type, or no connection, gives 0.
        if (DeviceManager.getInstance().isConnected()) {
            switch (DeviceManager.getInstance().getDeviceType()) {
                case QBOX8:
                case QBOX8_U:
                case IRTK2:
                case IRTK3:
                case A12:
                case A20:
                case V100:
                case V90:
                case V90_PLUS:
                case SYSTEM:
                    return 0.13f;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Per-type constant for a connected device; types without a case, QBOX8_U and IRTK2 among
     * them, and a disconnected state return 0.
     */
    public static float getDeviceOffset() {
        if (DeviceManager.getInstance().isConnected()) {
            switch (DeviceManager.getInstance().getDeviceType()) {
                case QBOX8:
                    return 0.05576f;
                case V100:
                    return 0.0772f;
                case V90:
                    return 0.08925f;
                case V90_PLUS:
                    return 0.1018f;
                case SYSTEM:
                    return 0.06633f;
                default:
                    break;
            }
        }
        return 0;
    }

    public static boolean isValidSerial(String machineNum) {
        // Strings shorter than eight characters are rejected before any range test.
        if (TextUtils.isEmpty(machineNum) || machineNum.length() < 8) {
            return false;
        }

        // compareTo is lexicographic, which matches numeric order for eight-digit strings; a
        // longer string falls in a range when its leading characters do, e.g. "132050001" sorts
        // after "13205000" and before "13249999", so it passes the first test. The hi-wear, Qbox5
        // and Qbox6 prefixes pass without a range check.
        return (machineNum.compareTo("13205000") >= 0 && machineNum.compareTo("13249999") <= 0) // Qbox8 U
                || (machineNum.compareTo("13200000") >= 0 && machineNum.compareTo("13204999") <= 0) // Qbox8
                || (machineNum.compareTo("11800000") >= 0 && machineNum.compareTo("11899999") <= 0) // V100
                || (machineNum.compareTo("11900000") >= 0 && machineNum.compareTo("11999999") <= 0) // IRTK3
                || (machineNum.compareTo("13000000") >= 0 && machineNum.compareTo("13099999") <= 0) // A20
                || (machineNum.compareTo("11600000") >= 0 && machineNum.compareTo("11699999") <= 0) // V90
                || (machineNum.compareTo("10000000") >= 0 && machineNum.compareTo("10099999") <= 0) // IRTK2
                || (machineNum.compareTo("11700000") >= 0 && machineNum.compareTo("11799999") <= 0) // A12
                || (machineNum.compareTo("13150000") >= 0 && machineNum.compareTo("13179999") <= 0) // Qbox5
                || machineNum.startsWith("hi-wear")
                || machineNum.startsWith("Qbox5")
                || machineNum.startsWith("Qbox6")
                || (machineNum.compareTo("13400000") >= 0 && machineNum.compareTo("13499999") <= 0)
                ;
    }

    /**
     * No length check here; ranges are tested in order and the first match wins, and a serial in
     * 13400000–13499999 passes isValidSerial but comes back UNKNOWN from this method.
     */
    public static EnumDeviceType parseDeviceType(String machineNum) {
        if (TextUtils.isEmpty(machineNum)) {
            return EnumDeviceType.UNKNOWN;
        }

        if (machineNum.compareTo("13205000") >= 0 && machineNum.compareTo("13249999") <= 0) {
            return EnumDeviceType.QBOX8_U;
        }
        if (machineNum.compareTo("13200000") >= 0 && machineNum.compareTo("13204999") <= 0) {
            return EnumDeviceType.QBOX8;
        }

        if (machineNum.compareTo("11800000") >= 0 && machineNum.compareTo("11899999") <= 0) {
            return EnumDeviceType.V100;
        }

        if (machineNum.compareTo("11900000") >= 0 && machineNum.compareTo("11999999") <= 0) {
            return EnumDeviceType.IRTK3;
        }

        if (machineNum.compareTo("13000000") >= 0 && machineNum.compareTo("13099999") <= 0) {
            return EnumDeviceType.A20;
        }

        if (machineNum.compareTo("11600000") >= 0 && machineNum.compareTo("11699999") <= 0) {
            return EnumDeviceType.V90;
        }

        if (machineNum.compareTo("10000000") >= 0 && machineNum.compareTo("10099999") <= 0) {
            return EnumDeviceType.IRTK2;
        }

        if (machineNum.compareTo("11700000") >= 0 && machineNum.compareTo("11799999") <= 0) {
            return EnumDeviceType.A12;
        }

        // The Qbox5 range and the hi-wear, Qbox5 and Qbox6 prefixes all map to QBOX5, so this
        // method never returns QBOX6.
        if ((machineNum.compareTo("13150000") >= 0 && machineNum.compareTo("13179999") <= 0)
                || machineNum.startsWith("hi-wear")
                || machineNum.startsWith("Qbox5")
                || machineNum.startsWith("Qbox6")) {
            return EnumDeviceType.QBOX5;
        }

        return EnumDeviceType.UNKNOWN;
    }

    /**
     * 服务器类型转换到服务器代码。
     */
    public static int toServerCode(EnumDiffServerType type) {
        // QIANXUN and CORS share code 0, ZHD is 1, and any other type gives -1.
        switch (type) {
            case QIANXUN:
            case CORS:
                return 0;
            case ZHD:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * 服务器代码转换到服务器类型。
     */
    public static EnumDiffServerType codeToServerType(int code) {
        // Every code except 1 maps to CORS, so passing QIANXUN (0) or -1 from toServerCode back
        // through here yields CORS; only ZHD and CORS round-trip unchanged.
        switch (code) {
            case 0:
                return EnumDiffServerType.CORS;
            case 1:
                return EnumDiffServerType.ZHD;
            default:
                return EnumDiffServerType.CORS;
        }
    }

    /**
     * 获取WiFi的mac地址
     */
    public static String getWifiMac(Context context) {
        // Returns "unknown" when context is null, the WiFi service or connection info is missing,
        // or an exception is thrown; otherwise it returns whatever getMacAddress reports.
        if (context != null) {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    if (info != null) {
                        return info.getMacAddress();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "unknown";
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取Android版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRomVersion() {
        try {
            // SystemProperties is reached by reflection and its static get(key, default) is called
            // with "unknown" as the default; any reflection failure also ends in "unknown".
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class[]{String.class, String.class});
            // Qmini A5 and A7 devices are read under ro.custom.version.num, all others under
            // ro.build.display.id; the class object is passed as the receiver, which invoke
            // ignores for a static method.
            if (device != null && (device.isQminiA5() || device.isQminiA7())) {
                return (String) get.invoke(systemProperties, new Object[]{"ro.custom.version.num", "unknown"});
            } else {
                return (String) get.invoke(systemProperties, new Object[]{"ro.build.display.id", "unknown"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    public static boolean isWorkerAlive() {
        return worker != null && worker.isConnected();
    }

    public static void startWorker() {
        if (worker != null) {
            worker.resume();
        }
    }

    /**
     * Pauses the worker, then blocks the calling thread for 10000 ms if solutionInfo is busy or
     * pending; an interrupt is logged and ends the wait early.
     */
    public static void stopWorker() {
        if (worker != null) {
            worker.pause();
            if (solutionInfo != null && (solutionInfo.busy || solutionInfo.pending)) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    CommLogger.logThrowable(e);
                }
            }
        }
    }

    /**
     * Copies the receiver's link and port settings into linkInfo and solutionInfo. If the session,
     * protocol, settings, config or receiver data is missing, it returns before touching either,
     * so both keep their previous values.
     */
    private static void updateFromGps(ZhdGps gps) {
        if (gps == null) {
            return;
        }

        if (gps.getSession() == null || gps.getProtocol() == null) {
            return;
        }

        ReceiverState state = gps.getSession().getSettings();
        if (state == null) {
            return;
        }

        ReceiverConfig config = gps.getSession().getConfigInfo();
        if (config == null) {
            return;
        }

        ReceiverData data = gps.getProtocol().getReceiverData();
        if (data == null) {
            return;
        }

        // 连接信息
        linkInfo.slotIndex = state.getChannelCount();
        linkInfo.linkMode = state.getLinkMode();
        // HpcNetwork is kept only over Bluetooth and becomes OuterDataLink on any other link type;
        // InnerUHF likewise becomes OuterDataLink when innerUhfSupported is false.
        if (gps.getCommType() != LinkType.BlueTooth && linkInfo.linkMode == EnumDataLinkMode.HpcNetwork) {
            linkInfo.linkMode = EnumDataLinkMode.OuterDataLink;
        }
        if (!state.getModeFlags().innerUhfSupported && linkInfo.linkMode == EnumDataLinkMode.InnerUHF) {
            linkInfo.linkMode = EnumDataLinkMode.OuterDataLink;
        }
        linkInfo.priorityLevel = state.getPrecision();
        // Stores a clone of the session config rather than the session's own object.
        linkInfo.config = (ReceiverConfig) config.clone();
        linkInfo.timestamp = ArrayUtils.toTimestamp(state.getDescription());

        // 解算信息
        solutionInfo.baudRate = data.getPortConfig().value.baudRate;
        solutionInfo.protocolType = data.getPortConfig().value.inputFormat;
        solutionInfo.retryCount = data.getPortConfig().value.portIndex;
        solutionInfo.dgpsEnabled = data.getPortConfig().value.dgpsEnabled;
        solutionInfo.keepAlive = data.getPortConfig().value.keepAlive;
        solutionInfo.checksumCheck = data.getPortConfig().value.checksumCheck;
        solutionInfo.echoInput = data.getPortConfig().value.echoInput;
        solutionInfo.flowControl = data.getPortConfig().value.flowControl;
        // All solution fields now mirror the receiver, so modified is cleared.
        solutionInfo.modified = false;
    }

    public static void addDataListener(IDataListener listener) {
        // Null and already-registered listeners are ignored, so each listener appears at most
        // once.
        if (listener != null && !dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public static void removeDataListener(IDataListener listener) {
        // Removing a null or unregistered listener does nothing.
        if (listener != null && dataListeners.contains(listener)) {
            dataListeners.remove(listener);
        }
    }

    public static void setDeviceConnectStatus(EnumConnectStatus value) {
        // Listeners hear only real changes; setting the current value again notifies no one.
        if (deviceConnectStatus != value) {
            deviceConnectStatus = value;
            for (IConnectStatusListener listener : deviceConnectListeners) {
                listener.onChanged(deviceConnectStatus);
            }
        }
    }

    /**
     * The same array goes first to every raw-data listener and then to every general data
     * listener; byteListeners are not called here.
     */
    public static void dispatchRawBytes(byte[] data) {
        for (IDataListener listener : rawDataListeners) {
            if (listener != null) {
                listener.onReceived(data);
            }
        }

        for (IDataListener listener : dataListeners) {
            if (listener != null) {
                listener.onReceived(data);
            }
        }
    }

    public static void dispatchBytes(byte[] data) {
        for (IDataListener listener : byteListeners) {
            if (listener != null) {
                listener.onReceived(data);
            }
        }
    }

    public static void dispatchNmea(String sentence) {
        for (INmeaListener listener : nmeaListeners) {
            if (listener != null) {
                listener.onReceived(sentence);
            }
        }
    }

    public static void dispatchPosition(GpsPoint position) {
        for (IPositionListener listener : positionListeners) {
            if (listener != null) {
                listener.onReceived(position);
            }
        }
    }

    public static void dispatchSatellites(ConcurrentHashMap<Integer, Satellite> satellites) {
        for (ISatelliteListener listener : satelliteListeners) {
            if (listener != null) {
                listener.onReceived(satellites);
            }
        }
    }

    public static void dispatchBubbleBias(BubbleBias bias) {
        for (IBubbleDataListener listener : bubbleListeners) {
            if (listener != null) {
                listener.onReceived(bias);
            }
        }
    }

    public static void setConnectStatus(EnumConnectStatus value) {
        // Notifies connectStatusListeners only when the status actually changes, skipping null
        // entries.
        if (connectStatus != value) {
            connectStatus = value;
            for (IConnectStatusListener listener : connectStatusListeners) {
                if (listener != null) {
                    listener.onChanged(value);
                }
            }
        }
    }

    /**
     * Unlike the status setters, this stores the value and notifies listeners on every call, even
     * when the speed is unchanged.
     */
    public static void setDataTransSpeed(long value) {
        dataTransSpeed = value;
        for (IDataTransSpeedListener listener : speedListeners) {
            listener.onUpdated(dataTransSpeed);
        }
    }

    public static void dispatchReconnectStart() {
        for (IReconnectListener listener : reconnectListeners) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    public static void dispatchReconnectResult(boolean success) {
        for (IReconnectListener listener : reconnectListeners) {
            if (listener != null) {
                listener.onResult(success);
            }
        }
    }

    /**
     * Loads the saved ZDA/system time pair only while prefs is still null, so normally only on the
     * first successful call, while moduleType is reset every time. Any exception is swallowed and
     * the time fields keep their current values.
     */
    public static void init() {
        try {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                zdaTime = prefs.getLong("comm_last_zda_time", zdaTime);
                systemTime = prefs.getLong("comm_last_system_time", systemTime);
            }

            moduleType = EnumModuleType.None;
        } catch (Exception e) {
        }
    }

    public static void reset() {
        // Only a Bluetooth receiver has its time saved and its state cleared; for other link types
        // gps, the fix and sync times and the status packets survive, and only the common fields
        // below are reset.
        if (gps != null && gps.getCommType() == LinkType.BlueTooth) {
            try {
                // getYear counts from 1900, so adding 1900 gives the calendar year; a ZDA date
                // before Constants.minValidYear is not saved, and when one is saved the phone time
                // is written alongside it as a pair.
                if (prefs != null && zdaDate.getYear() + 1900 >= Constants.minValidYear) {
                    zdaTime = zdaDate.getTime();
                    systemTime = new Date().getTime();
                    prefs.edit().putLong("comm_last_zda_time", zdaTime).apply();
                    prefs.edit().putLong("comm_last_system_time", systemTime).apply();
                }
            } catch (Exception e) {
            }

            gps = null;
            lastFixTime = new Date(0);
            lastSyncTime = new Date(0);
            statusStatic = null;
            statusStaticBackup = null;
        }

        // Reset for every link type; deviceConnectStatus is assigned directly, so
        // deviceConnectListeners are not notified.
        handler = null;
        zdaDate = new Date(0);
        deviceConnectStatus = EnumConnectStatus.NO_CONNECT;
        moduleType = EnumModuleType.None;
    }

    public static ZhdGps getGps() {
        return gps;
    }

    public static void setGps(ZhdGps value) {
        // Refreshes linkInfo and solutionInfo from the new receiver; passing null just clears the
        // reference and leaves both unchanged.
        gps = value;
        updateFromGps(gps);
    }

    public static ReceiverState getGpsInfo() {
        // Null when there is no receiver or it has no session.
        return getGps()     != null &&
                getGps().getSession() != null ? getGps().getSession().getSettings() : null;
    }

    public static final EnumSatelliteType getSatelliteType(int id) {
        // Ranges are inclusive and disjoint, e.g. id 70 is GLONASS, 130 is SBAS and 165 is BDS;
        // gaps such as 33–64 and 97–119, and anything above 197, give UNKNOWN.
        if (id >= 1 && id <= 32) {
            return EnumSatelliteType.GPS;
        }

        if (id >= 120 && id <= 151) {
            return EnumSatelliteType.SBAS;
        }

        if (id >= 65 && id <= 96) {
            return EnumSatelliteType.GLONASS;
        }

        if (id >= 161 && id <= 197) {
            return EnumSatelliteType.BDS;
        }

        return EnumSatelliteType.UNKNOWN;
    }

    public static String getDeviceId(Context context) {
        try {
            // Tries three sources in turn, moving on while the id is still empty: the telephony
            // device id (a SecurityException is logged and skipped), the WiFi MAC, and the
            // hardware address of an interface named wlan0.
            String id = "";

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    id = tm.getDeviceId();
                } catch (SecurityException e) {
                    CommLogger.logThrowable(e);
                }
            }

            if (TextUtils.isEmpty(id)) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    if (info != null) {
                        id = info.getMacAddress();
                        // That fixed value is treated as no address, so the search falls through
                        // to the network interfaces.
                        if (id != null && id.equals("02:00:00:00:00:00")) {
                            id = "";
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(id) == true) {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    // Only interfaces named wlan0, in any letter case, are used; if several match,
                    // the last one read wins.
                    if (nif == null || TextUtils.isEmpty(nif.getName()) || !nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length <= 0) {
                        continue;
                    }

                    StringBuilder sb = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a Byte as two upper-case hex digits and treats negatives as
                        // unsigned, e.g. -1 becomes FF, so bytes {0x1A, -1} build "1A:FF:" before
                        // the trailing colon is removed.
                        sb.append(String.format("%02X:", b));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    id = sb.toString();
                }
            }

            // An empty result or any exception, including one caused by a null context, gives
            // "unknown".
            return TextUtils.isEmpty(id) ? "unknown" : id;
        } catch (Exception e) {
            CommLogger.logThrowable(e);
            return "unknown";
        }
    }
}
