/*
 * Wraps a GNSS receiver link behind one lazily created singleton, which connects over Bluetooth or
 * to the built-in system receiver. Connection state lives in static fields of CommHub rather than
 * in this object, so every query reads CommHub.getGps() and CommHub.connectStatus. A Bluetooth
 * connect creates the GPS object, requests data output, starts power and signal polling and
 * registers a reconnect listener. disconnect undoes these steps in a fixed order. Status queries
 * build on each other (isConnected, then isOnline, then position and satellite reads), and most
 * command methods return silently unless isOnline holds.
 */
package com.meldara.communication;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.meldara.communication.listener.IDataListener;
import com.meldara.communication.listener.IReconnectListener;
import com.meldara.communication.object.EnumCommResult;
import com.meldara.communication.object.EnumConnectStatus;
import com.meldara.communication.object.EnumDataLinkMode;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumGGAStatus;
import com.meldara.communication.object.EnumModuleType;
import com.meldara.communication.object.EnumWorkMode;
import com.meldara.communication.object.GpsPoint;
import com.meldara.communication.object.Satellite;
import com.meldara.communication.object.TrackManagerInfo;
import com.meldara.communication.object.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

     /**
      * Rate passed to setBestPosRate and onRateChanged when requesting data from QBOX8 and QBOX8_U
      * receivers; it is public and mutable, so a new value applies from the next requestData call.
      */
     public static float INTEVAL_REQUEST_GGA = 1;

    /**
     * Created on first getInstance call; the constructor is private, so this is the only instance
     * this class creates.
     */
    private static DeviceManager instance;

    /**
     * 获取DeviceManager实例
     *
     * @return
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }

        return instance;
    }

    /**
     * 获取MAC地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        return CommHub.getWifiMac(context);
    }

    /**
     * 获取安卓操作系统版本
     *
     * @return
     */
    public static String getAndroidVersion() {
        return CommHub.getOsVersion();
    }

    /**
     * 获取安卓设备型号
     *
     * @return
     */
    public static String getModel() {
        return CommHub.getModel();
    }

    /**
     * 获取安卓设备版本
     *
     * @return
     */
    public static String getSystemVersion() {
        return CommHub.getRomVersion();
    }

    public static String getDeviceID(Context context) {
        return CommHub.getDeviceId(context);
    }

    public static boolean isSupportDevice(String deviceName) {
        return CommHub.isValidSerial(deviceName);
    }


    public static EnumDeviceType getDeviceTypeByBluetoothDeviceName(String name) {
        return CommHub.parseDeviceType(name);
    }

    public static boolean isGisProduct() {
        return CommHub.isQpadOrQmini();
    }


    /**
     * Set by cancelConnect and cleared at the start of the Bluetooth connect; it is checked after
     * any previous link has been disconnected, so a cancel that arrives during that teardown stops
     * the new link from being created.
     */
    private boolean cancelled = false;

    /**
     * Forwards the cancel to the current GPS object first, if any, then raises the flag; the
     * system-receiver connect neither clears nor checks it.
     */
    public void cancelConnect() {
        if (CommHub.getGps() != null) {
            CommHub.getGps().cancelConnect();
        }
        this.cancelled = true;
    }

    public boolean isCancelConnect() {
        return cancelled;
    }

    private DeviceManager() {
    }

    /**
     * Only read in sendDataRequests, so changing it sends nothing by itself and takes effect at
     * the next requestData.
     */
    private boolean bubbleEnabled = true;

    /**
     * 开启 / 关闭 圆气泡数据请求
     *
     * @param enabled
     */
    public void setEnableBubble(boolean enabled) {
        this.bubbleEnabled = enabled;
    }

    /**
     * 圆气泡是否开启
     *
     * @return true开启 / false 关闭
     */
    public boolean isEnableBubble() {
        return this.bubbleEnabled;
    }


    /**
     * 连接蓝牙设备
     *
     * @param device 要连接的设备信息
     * @param h
     * @return
     */
    public boolean connect(@NonNull Context context, @NonNull BluetoothDevice device, Handler h) {
        // Parses the device type from the Bluetooth name and delegates; the four-argument overload
        // then rejects types CommHub does not support.
        if (device == null) return false;
        return connect(context, CommHub.parseDeviceType(device.getName()), device, h);
    }

    /**
     * 连接设备
     *
     * @param context
     * @return
     */
    public boolean connect(@NonNull Context context) {
        // Connects to the built-in system receiver: any existing link is torn down, and on success
        // the status is set to CONNECTED directly. Unlike the Bluetooth path, no data request,
        // power polling or reconnect listener is set up; on failure CommHub.reset clears the
        // partial state.
        if (context == null) return false;
        CommHub.context = context;
        CommHub.init();
        if (isConnected()) {
            disconnect();
        }

        CommHub.setGps(ZhdGps.createSystem(context));
        boolean connected = CommHub.getGps().connect(CommHub.getGps());
        if (connected) {
            CommHub.connectStatus = EnumConnectStatus.CONNECTED;

        } else {
            CommHub.reset();
        }
        return connected;

    }

    /**
     * 连接蓝牙设备
     *
     * @param targetType 要连接的设备类型
     * @param device     要连接的设备信息
     * @param h
     * @return
     */
    public boolean connect(@NonNull Context context, EnumDeviceType targetType, @NonNull BluetoothDevice device, Handler h) {

        if (context == null) return false;
        // The support check runs on the requested type before the aliasing below, so a QBOX6 or
        // A20 must itself be supported to get this far.
        if (!CommHub.isSupportedDevice(targetType)) return false;
        if (device == null) return false;

        // Maps related models to a base type before the GPS object is created: QBOX6 becomes
        // QBOX5, IRTK3 and A20 become V100, and V90_PLUS, IRTK2 and A12 become V90.
        // createBluetooth receives the mapped type.
        if (targetType == EnumDeviceType.QBOX6) {
            targetType = EnumDeviceType.QBOX5;
        } else if (targetType == EnumDeviceType.IRTK3 || targetType == EnumDeviceType.A20) {
            targetType = EnumDeviceType.V100;
        } else if (targetType == EnumDeviceType.V90_PLUS || targetType == EnumDeviceType.IRTK2 || targetType == EnumDeviceType.A12) {
            targetType = EnumDeviceType.V90;
        }

        CommHub.context = context;
        CommHub.init();
        // The flag is cleared before the old link is disconnected, so only a cancel issued from
        // here on aborts this attempt.
        this.cancelled = false;

        if (isConnected()) {
            disconnect();
        }

        if (cancelled) {
            return false;
        }

        CommHub.setGps(ZhdGps.createBluetooth(context, targetType, device));
        // The handler is stored on CommHub before connect is called on the new GPS object.
        CommHub.handler = h;
        boolean connected = CommHub.getGps().connect(CommHub.getGps());
        if (connected) {
            // QBOX5/6 and system receivers get no data request after connecting. Other types wait
            // 500 ms and then call requestData, except QBOX8_U, which skips the request here.
            if (CommHub.isQbox5Or6(CommHub.getGps().deviceType) || CommHub.getGps().deviceType == EnumDeviceType.SYSTEM) {

            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (CommHub.getGps().deviceType != EnumDeviceType.QBOX8_U)
                    requestData();
            }

            //开启查询电量功能
            PowerCheckManager.getInstance().start();
            // Signal polling runs only for QBOX8_U; disconnect stops it under the same deviceType
            // test. The reconnect listener is added last, only after a successful connect.
            if (CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U) {
                SignalCheckManager.getInstance().start();
            }
            CommHub.getGps().addReconnectListener(reconnectListener);
        } else {
            // A failed connect leaves no GPS state behind, so isConnected and getDeviceType report
            // no device.
            CommHub.reset();
        }
        return connected;

    }


    /**
     * Handles link recovery. QBOX5/6 refresh power on success or disconnect on failure, then
     * dispatch the result at the end of onResult. Other types verify a successful reconnect on a
     * background task and dispatch from its onSuccess instead.
     */
    private IReconnectListener reconnectListener = new IReconnectListener() {
        @Override
        public void onStart() {
            CommHub.dispatchReconnectStart();
        }

        @Override
        public void onResult(boolean success) {

            if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) {
                if (success) {
                    PowerCheckManager.getInstance().refresh();
                } else {
                    disconnect();
                }
            } else {
                if (success) {

                    TaskExecutor.getInstance().execute(new SimpleTask2() {

                        // Set by the listener below when any non-null packet arrives; execute
                        // returns it as the verdict.
                        private boolean received = false;

                        private IDataListener dataListener = new IDataListener() {
                            @Override
                            public void onReceived(byte[] data) {
                                if (data != null) {
                                    received = true;
                                }
                            }
                        };

                        @Override
                        public Object execute(Object... args) throws InterruptedException {
                            Thread.sleep(3000);
                            received = false;
                            boolean isready = CommHub.getGps().getSession().readVersionInfo(true);
                            int retries = 3;
                            while (!isready && retries-- > 0) {
                                Thread.sleep(1000);
                                isready = CommHub.getGps().getSession().readVersionInfo(true);
                            }

                            if (isready) {
                                CommHub.addDataListener(dataListener);
                                int i = 10;
                                while (!received && i-- > 0) {
                                    Thread.sleep(1000);
                                }

                                // The listener is removed whether or not data arrived, so it never
                                // outlives this check.
                                CommHub.removeDataListener(dataListener);
                            }
                            return received;
                        }

                        @Override
                        public void onError(Exception e, Object... args) {
                            super.onError(e, args);
                        }

                        @Override
                        public void onSuccess(Object o, Object... args) {
                            super.onSuccess(o, args);
                            boolean success = (boolean) o;
                            if (success) {
                                PowerCheckManager.getInstance().refresh();
                                requestData();
                            } else {
                                disconnect();
                            }
                            CommHub.dispatchReconnectResult(success);
                        }


                    });
                    // Returning here keeps the dispatch below from reporting success before the
                    // background check has finished.
                    return;
                } else {
                    disconnect();
                }
            }

            CommHub.dispatchReconnectResult(success);
        }
    };

    /**
     * 断开与设备的连接
     */
    public void disconnect() {
        // Plain disconnect uses logout = false, so the QBOX5/6 session is not marked cancelled.
        disconnect(false);
    }

    /**
     * The reconnect listener is removed before anything is stopped, so its onResult, which can
     * itself call disconnect, is no longer invoked for this link. A pending rover setup is
     * cancelled only while CommHub.deviceConnectStatus (not connectStatus) is CONNECTING. release
     * comes before close, and CommHub.reset runs last.
     */
    public void disconnect(boolean logout) {
        if (CommHub.getGps() == null) return;

        CommHub.getGps().removeReconnectListener(reconnectListener);
        //关闭查询电量功能
        PowerCheckManager.getInstance().stop();
        if (CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U) {
            SignalCheckManager.getInstance().stop();
        }
        if (CommHub.deviceConnectStatus == EnumConnectStatus.CONNECTING) {
            HpcDiffManager.getInstance().cancelSetRover();
        }
        HpcDiffManager.getInstance().stop();
        CommHub.getGps().release();

        // Only a QBOX5/6 with logout = true gets its session marked cancelled, between release and
        // close.
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType) && logout) {
            CommHub.getGps().getSession().setCancelled(true);
        }
        CommHub.getGps().close();
        CommHub.reset();
    }


    /**
     * 返回时间和设备授权到期时间
     *
     * @return 设备过期时间 / null 获取失败
     */
    public Date getExpiredDate() {
        // Returns CommHub.lastFixTime as stored; this class never assigns it.
        return CommHub.lastFixTime;
    }

    /**
     * 返回时间和设备授权到期时间状态<br>
     *
     * @return
     * <b>true</b> 表示设备授权过期<br>
     * <b>false</b> 表示设备授权可用<br>
     */
    public boolean isOverday() {
        // No GPS object counts as expired (true); otherwise the GPS object's isSilent decides.
        if (CommHub.getGps() == null) return true;

        return CommHub.getGps().isSilent();
    }

    /**
     * 使用指定的路径初始化日志记录组件
     *
     * @param rootDir 日志文件存放路径
     */
    public void initLog(Context ctx, File rootDir) {
        CommLogger.init(ctx, rootDir);
    }

    /**
     * 当前设备是否就绪状态
     *
     * @return <b>true</b> 已就绪<br>
     * <b>false</b> 未就绪<br>
     */
    public boolean isConnected() {

        // A system receiver counts as connected only in CONNECTED. Other types also count while
        // RECONNECTING, but only once device info with a non-null description exists, the value
        // getDeviceId returns.
        if (CommHub.getGps() == null) return false;
        if (CommHub.getGps().deviceType == EnumDeviceType.SYSTEM) {
            return getConnectStatus() == EnumConnectStatus.CONNECTED;
        }
        return (getConnectStatus() == EnumConnectStatus.CONNECTED || getConnectStatus() == EnumConnectStatus.RECONNECTING)
                && CommHub.getGpsInfo() != null
                && CommHub.getGpsInfo().getDescription() != null;

    }

    /**
     * 当前设备在线状态
     *
     * @return <b>true</b> 已连接并在线<br>
     * <b>false</b> 未连接或已离线<br>
     */
    public boolean isOnline() {
        // Narrows isConnected: system and QBOX5/6 receivers exclude RECONNECTING, and all other
        // types defer to the GPS object's isConnectedAndReady.
        if (!isConnected()) return false;

        if (CommHub.getGps().deviceType == EnumDeviceType.SYSTEM) {
            return getConnectStatus() == EnumConnectStatus.CONNECTED;
        } else if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) {
            return getConnectStatus() == EnumConnectStatus.CONNECTED;
        }

        return CommHub.getGps().isConnectedAndReady();
    }

    /**
     * 是否处于重连状态
     *
     * @return
     */
    public boolean isReconnecting() {
        // True only while a GPS object exists and the status is RECONNECTING.
        return CommHub.getGps() != null && getConnectStatus() == EnumConnectStatus.RECONNECTING;
    }

    /**
     * 是否有当前位置<br>
     *
     * @return <b>true</b> 有<br>
     * <b>false</b> 无<br>
     */
    public boolean isPosition() {
        if (!isOnline()) return false;

        // Reads the point held in the protocol's current message; false when offline or when that
        // point reports no fix.
        GpsPoint pt = CommHub.getGps().getProtocol().getMessage().getGpsPoint().value;
        if (!pt.isPositioned()) return false;

        return true;
    }

    /**
     * 当前位置信息
     *
     * @return 当前位置<p>
     * <b>null</b> 表示未在线
     */
    public GpsPoint getPosition() {
        if (!isOnline()) return null;

        GpsPoint pt = CommHub.getGps().getProtocol().getMessage().getGpsPoint().value;

        // Returns the result of clone() rather than the message's own point object; null when
        // offline.
        return (GpsPoint) pt.clone();
    }

    /**
     * 获取当前时间信息
     *
     * @return
     */
    public Date getGpsDate() {
        // CommHub.zdaDate; regist compares the device start time against this value.
        return CommHub.zdaDate;
    }


    /**
     * 获取设置的天线高度
     *
     * @return
     */
    public float getAntPhaseCenterHeight() {
        // Antenna height comes from CommHub.getDeviceOffset, and the instrument constant below
        // from getDeviceFactor.
        return CommHub.getDeviceOffset();
    }


    /**
     * 获取设置的天线仪器常数
     *
     * @return 天线仪器常数
     */
    public float getAntRadius() {
        return CommHub.getDeviceFactor();
    }

    /**
     * 返回当前卫星信息<br>
     *
     * @return 卫星列表<p>
     * <b>null</b> 未在线<br>
     */
    public ConcurrentHashMap<Integer, Satellite> getSatellites() {
        if (!isOnline()) return null;

        // Returns the message's own map, keyed by integer; ConcurrentHashMap lets callers iterate
        // it while other threads modify it.
        ConcurrentHashMap<Integer, Satellite> sats = CommHub.getGps().getProtocol().getMessage().getSatellites().value;

        return sats;
    }

    /**
     * 获取设备连接状态<br>
     *
     * @return <b>EnumConnectStatus</b><br>
     */
    public EnumConnectStatus getConnectStatus() {
        return CommHub.connectStatus;
    }

    /**
     * 获取电池电量信息<br>
     *
     * @return
     */
    public int getPowerRate() {
        // Returns 0 when offline or, for types other than QBOX5/6, when readVersionInfo(false)
        // fails; QBOX8_U and other types make the same call. Otherwise the Y coordinate of the
        // device info is truncated to int, e.g. 87.6 becomes 87.
        if (!isOnline() || (!CommHub.isQbox5Or6(CommHub.getGps().deviceType)
                && (CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U ? !CommHub.getGps().getSession()
                .readVersionInfo(false) : !CommHub.getGps().getSession().readVersionInfo(false))))
            return 0;
        return (int) CommHub.getGpsInfo().getCoordY();
    }

    /**
     * 返回设备序列号
     *
     * @return 设备ID / ""
     */
    public String getDeviceId() {
        // System receivers report CommHub's machine number; other types report the device-info
        // description. The result is "" when not connected.
        if (isConnected()) {
            if (getDeviceType() == EnumDeviceType.SYSTEM) {
                return CommHub.getMachineNum();
            } else {
                return CommHub.getGpsInfo().getDescription();
            }
        }
        return "";
    }

    /**
     * 固件版本
     *
     * @return 固件版本 / -1 未连接
     */
    public double getFirmwareVersion() {
        // -1 marks "not connected", since a real level comes from the device info.
        if (isConnected()) {
            return CommHub.getGpsInfo().getFirmwareLevel();
        }

        return -1;
    }

    /**
     * OEM 数据卡版本
     *
     * @return 未连接或设备不支持时返回空字符串 ""
     */
    public String getOemDataVersion() {
        // Only QBOX8, QBOX8_U, V100, IRTK3 and A20 report a value, taken from the host field of
        // the message's port configuration.
        if (isConnected() && (CommHub.getGps().deviceType == EnumDeviceType.QBOX8
                || CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U
                || CommHub.getGps().deviceType == EnumDeviceType.V100
                || CommHub.getGps().deviceType == EnumDeviceType.IRTK3
                || CommHub.getGps().deviceType == EnumDeviceType.A20)) {
            ReceiverData data = CommHub.getGps().getProtocol().getMessage();
            PortConfig config = data.getPortConfig().value;
            return config.host;
        }

        return "";
    }

    /**
     * 固件版本字符串
     *
     * @return string
     */
    public String getFirmwareVersionString() {
        if (isConnected()) {
            EnumDeviceType deviceType = getDeviceType();
            if (deviceType == EnumDeviceType.SYSTEM) {
                return "";
            } else if (deviceType == EnumDeviceType.QBOX5 ||
                    deviceType == EnumDeviceType.QBOX6) {
                // Formats the version with pattern "#.#", then adds two spaces and the type name.
                return String.format("%1$s  %2$s", ArrayUtils.formatNumber("#.#", getFirmwareVersion()),
                        deviceType.toString());
            } else if (deviceType == EnumDeviceType.QBOX8_U) {
                // The QBOX8_U version packs three bytes into one int; the double is truncated
                // first. E.g. 133637 = 0x020A05 gives 2, 10 and 5, so the result is "2.10.5
                // QBOX8_U" with a single space.
                int v = (int) getFirmwareVersion();
                StringBuilder sb = new StringBuilder();
                sb.append((v >> 16) & 0xFF);
                sb.append('.');
                sb.append((v >> 8) & 0xFF);
                sb.append('.');
                sb.append((v) & 0xFF);
                sb.append(' ');
                sb.append(deviceType.toString());
                return sb.toString();
            } else {
                // Plain double concatenation, e.g. 3.5 on a V90 gives "3.5  V90".
                return getFirmwareVersion() + "  " + deviceType.toString();
            }
        }

        return "";
    }

    /**
     * 硬件版本
     *
     * @return
     */
    public double getHardwareVersion() {
        if (isConnected()) {
            // Taken from the device info's protocol version; -1 when not connected.
            return CommHub.getGpsInfo().getProtocolVersion();
        }
        return -1;
    }

    public EnumWorkMode getWorkMode() {
        if (isConnected()) {
            return CommHub.getGpsInfo().getWorkMode();
        }
        // Defaults to RoverStation when not connected, so isSupportPPK does not fail on the
        // StaticStation test in that case.
        return EnumWorkMode.RoverStation;
    }

    /**
     * 请求输出圆气泡数据
     */
    public void requestBubbleData() {
        // Sends command 5 with argument 1 only when online and the feature check passes;
        // stopBubbleData sends the same command with 0.
        if (isOnline()) {
            if (!CommHub.getGpsInfo().supportsFeatureAt3Point5Variant()) return;
            CommHub.getGps().getAnalyzer().sendCommand(5, 1, false);
        }
    }

    /**
     * 停止输出圆气泡数据
     */
    public void stopBubbleData() {
        if (isOnline()) {
            if (!CommHub.getGpsInfo().supportsFeatureAt3Point5Variant()) return;
            CommHub.getGps().getAnalyzer().sendCommand(5, 0, false);
        }
    }

    /**
     * 校准圆气泡
     */
    public int bubbleCalibrate() {
        // r stays -1 when offline, when the feature is unsupported or when sendCommand throws.
        // Otherwise it is the result of the waiting send with arguments 1 and 20000. On 0, the
        // device time is read and stored as lastSyncTime; if that read fails, the previous time is
        // kept.
        int r = -1;
        if (isOnline()) {
            if (CommHub.getGpsInfo().supportsFeatureAt3Point5Variant()) {
                try {
                    r = CommHub.getGps().getAnalyzer().sendCommand(5, 2, true, 1, 20000);
                    if (r == 0) {
                        ValueHolder<Date> c = new ValueHolder<>(new Date());
                        if (CommHub.getGps().getSession().readDt(c)) {
                            CommHub.lastSyncTime = c.value;
                        }
                    }
                } catch (Exception e) {
                } finally {
                }
            }
        }
        return r;
    }

    /**
     * 上次同步时间
     *
     * @return Date
     */
    public Date getBubbleCalibrateDate() {
        return CommHub.lastSyncTime;
    }

    /**
     * 设置Rover 站 测量 GPGGA语句开关
     *
     * @param gga 数值格式eg: "01"
     * @return
     */
    public boolean setDeviceGGA(byte gga) {
        // Passes the byte straight to setRtcmFormat; there is no online check, so a GPS object
        // must exist.
        if (!CommHub.getGps().getSession().setRtcmFormat(gga)) {
            return false;
        }
        return true;
    }

    /*------------------指令操作----------------------*/

    /**
     * for BD
     */
    public void setBD(boolean checked) {

        // The constellation toggles below send "auto" or "idle" text commands directly. Unlike
        // writeLine, they do not check isOnline or pause the worker, and they need a GPS object to
        // exist.
        if (checked) {
            CommHub.getGps().getProtocol().writeLine("assignall beidou auto");
        } else {
            CommHub.getGps().getProtocol().writeLine("assignall beidou idle");
        }


    }

    /**
     * for GALILEO
     */
    public void setGALILEO(boolean checked) {
        if (checked) {
            CommHub.getGps().getProtocol().writeLine("assignall galileo auto");
        } else {
            CommHub.getGps().getProtocol().writeLine("assignall galileo idle");
        }
    }

    /**
     * for GLONASS
     */
    public void setGLONASS(boolean checked) {
        if (checked) {
            CommHub.getGps().getProtocol().writeLine("assignall glonass auto");
        } else {
            CommHub.getGps().getProtocol().writeLine("assignall glonass idle");
        }
    }

    /**
     * for GPS
     */
    public void setGps(boolean checked) {
        if (checked) {
            CommHub.getGps().getProtocol().writeLine("assignall gps auto");
        } else {
            CommHub.getGps().getProtocol().writeLine("assignall gps idle");
        }
    }

    /**
     * for SBAS
     */
    public void setSBAS(boolean checked) {

        if (checked) {
            CommHub.getGps().getProtocol().writeLine("assignall sbas auto");
        } else {
            CommHub.getGps().getProtocol().writeLine("assignall sbas idle");
        }
    }

    /**
     * cmd Set Angle Cutoff
     */
    public void setAngleCutoff(String value) {
        // The value is appended verbatim, e.g. "15" becomes "elevationcutoff all 15".
        String cmd = "elevationcutoff all " + value;
        CommHub.getGps().getProtocol().writeLine(cmd);
    }

    /**
     * 保存配置
     */
    public void saveConfig() {
        CommHub.getGps().getProtocol().writeLine("saveconfig");
    }

    /*------------------------NMEA 输出请求--------------------------*/

    public void requestUnlogAll() {
        // Each NMEA request below returns silently when offline or on QBOX5/6. It then casts the
        // protocol to SettingsListener and forwards its argument unchanged to one callback; a
        // protocol that does not implement it throws ClassCastException.
        if (!isOnline()) {
            return;
        }
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        ((SettingsListener) CommHub.getGps().getProtocol()).onReset();
    }


    /**
     * Forwards the rate to onRateChanged.
     */
    public void requestGGA(float rateGGA) {
        if (!isOnline()) {
            return;
        }
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        ((SettingsListener) CommHub.getGps().getProtocol()).onRateChanged(rateGGA);
    }

    /**
     * Forwards the argument to onFormatChanged.
     */
    public void requestGSA(int as) {
        if (!isOnline()) {
            return;
        }
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        ((SettingsListener) CommHub.getGps().getProtocol()).onFormatChanged(as);
    }

    /**
     * Forwards the interval to onIntervalChanged.
     */
    public void requestGST(int interval) {

        if (!isOnline()) {
            return;
        }
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        ((SettingsListener) CommHub.getGps().getProtocol()).onIntervalChanged(interval);
    }

    /**
     * Forwards the argument to onBaudChanged.
     */
    public void requestGSV(int baud) {
        if (!isOnline()) {
            return;
        }
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        ((SettingsListener) CommHub.getGps().getProtocol()).onBaudChanged(baud);
    }

    /**
     * Forwards the argument to onPortChanged.
     */
    public void requestRMC(int port) {
        if (!isOnline()) {
            return;
        }
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        ((SettingsListener) CommHub.getGps().getProtocol()).onPortChanged(port);
    }


    /**
     * Forwards the mode to onModeChanged.
     */
    public void requestVTG(int mode) {
        if (!isOnline()) {
            return;
        }
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        ((SettingsListener) CommHub.getGps().getProtocol()).onModeChanged(mode);
    }


    /**
     * 请求输出数据
     */
    public void requestData() {
        // Skips QBOX5/6 and system receivers. The background worker is stopped while requests are
        // sent in up to 10 rounds, and restarted in finally even if a round throws; exceptions are
        // discarded.
        if (!isOnline()) return;
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        if (CommHub.getGps().deviceType == EnumDeviceType.SYSTEM) return;

        try {
            CommHub.stopWorker();

            // 重发请求直到设备应答，最多10次
            for (int i = 0; i < 10; i++) {
                // The flag is cleared before each send, so only an acknowledgement arriving after
                // this round's requests ends the loop; each round waits just 10 ms for it.
                CommHub.getGps().getProtocol().ackReceived = false;

                sendDataRequests();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    CommLogger.logException(e);
                }

                if (CommHub.getGps().getProtocol().ackReceived) {
                    break;
                }
            }


        } catch (Exception ex) {
        } finally {
            CommHub.startWorker();
        }
    }

    /**
     * 请求输出数据
     */
    private void sendDataRequests() {
        if (!isOnline()) return;

        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;


        CommLogger.logOperator("request data");


        // QBOX8 and QBOX8_U protocols are cast to NovatelProtocol and configured through a fixed
        // series of rate calls, mostly with 1, with INTEVAL_REQUEST_GGA for the position rates,
        // ending with saveConfig.
        if (CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U || CommHub.getGps().deviceType == EnumDeviceType.QBOX8) {

            NovatelProtocol novatel = (NovatelProtocol) CommHub.getGps().getProtocol();
            if (novatel != null) {
                novatel.onReset();
                novatel.setBestPosRate(INTEVAL_REQUEST_GGA);
                novatel.onFormatChanged(1);
                novatel.setGpzdaRate(1);
                novatel.onModeChanged(1);
                novatel.onBaudChanged(1);
                novatel.setTrackStatRate(1);
                novatel.setRefStationRate(1);
                novatel.onRateChanged(INTEVAL_REQUEST_GGA);
                novatel.onPortChanged(1);
                novatel.onIntervalChanged(1);
                novatel.saveConfig();
            }

        } else {
            // Other types get six report requests: BaseLocation is reported on change, and the
            // rest at interval 1.
            DataRequest[] requests = new DataRequest[]{
                    new DataRequest(ReportType.Time, OutputMode.interval, 1, false),
                    new DataRequest(ReportType.Location, OutputMode.interval, 1, false),
                    new DataRequest(ReportType.Dop, OutputMode.interval, 1, false),
                    new DataRequest(ReportType.BaseLocation, OutputMode.onchanged, 1, false),
                    new DataRequest(ReportType.Ephemeris, OutputMode.interval, 1, false),
                    new DataRequest(ReportType.SpeedAzi, OutputMode.interval, 1, false),

            };
            CommHub.getGps().getProtocol().dispatchRecords(requests);

            // Bubble output is requested only if the device supports it and bubbleEnabled is set;
            // requestBubbleData repeats the online and feature checks.
            if (CommHub.getGpsInfo().supportsFeatureAt3Point5Variant() && this.bubbleEnabled) {
                requestBubbleData();
            }
        }

    }

    /**
     * 向设备写入一条命令（string）
     *
     * @param cmd
     */
    public void writeLine(String cmd) {

        // Null or empty commands, an offline device and QBOX5/6 are all ignored. The worker is
        // paused around the write and restarted in finally, and write failures are discarded.
        if (cmd == null || cmd.length() < 1) {
            return;
        }
        if (!DeviceManager.this.isOnline()) return;
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        try {
            CommHub.stopWorker();
            CommHub.getGps().getProtocol().writeLine(cmd);
        } catch (Exception ex) {
        } finally {
            CommHub.startWorker();
        }
    }

    /**
     * 向设备写入一条命令（byte[]）
     *
     * @param cmd
     */
    public void write(byte[] cmd) {

        // Same rules as writeLine, for raw bytes sent in full from offset 0.
        if (cmd == null || cmd.length < 1) {
            return;
        }
        if (!DeviceManager.this.isOnline()) return;
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) return;
        try {
            CommHub.stopWorker();
            CommHub.getGps().getProtocol().writeBytes(cmd, 0, cmd.length);
        } catch (Exception ex) {
        } finally {
            CommHub.startWorker();
        }
    }


    /*--------------------------操作设备的验证注册码----------------------------------*/

    /**
     * 向设备注册码
     *
     * @param code
     * @return
     */
    public EnumCommResult regist(String code) {
        // The order of checks picks the error: not connected gives DEVICE_NO_CONNECT, and
        // connected but not online (for example while reconnecting) gives DEVICE_RECONNECTING.
        if (!isConnected()) {
            return EnumCommResult.DEVICE_NO_CONNECT;
        } else if (!isOnline()) {
            return EnumCommResult.DEVICE_RECONNECTING;
        }
        if (!CommHub.isSupportedDevice(CommHub.getGps().deviceType) || CommHub.getGps().deviceType == EnumDeviceType.SYSTEM) {
            return EnumCommResult.DEVICE_NOT_SUPPORT;
        }

        // The code must be exactly 24 characters and parse as a double. For example, 24 digits
        // pass, while 24 characters containing a letter fail parsing and give REGIST_CODE_ERROR.
        if (code == null || code.length() != 24) {
            return EnumCommResult.REGIST_CODE_LENGTH_ERROR;
        }

        try {
            Double.parseDouble(code);
        } catch (Exception ex) {
            return EnumCommResult.REGIST_CODE_ERROR;
        }

        boolean res;

        // QBOX5/6 try verifyKey at most twice and return OK on the first success.
        if (CommHub.isQbox5Or6(CommHub.getGps().deviceType)) {
            int attempts = 2;
            res = false;
            while (!res && attempts > 0) {
                res = CommHub.getGps().getSession().verifyKey(code);
                attempts--;
                if (res) {
                    return EnumCommResult.OK;
                }
            }

            if (!res) {
                return EnumCommResult.REGIST_CODE_ERROR;
            }


        } else if (CommHub.getGps().deviceType == EnumDeviceType.QBOX8 || CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U
                || CommHub.getGps().deviceType == EnumDeviceType.V100
                || CommHub.getGps().deviceType == EnumDeviceType.V90
                || CommHub.getGps().deviceType == EnumDeviceType.V90_PLUS
                || CommHub.getGps().deviceType == EnumDeviceType.A12
                || CommHub.getGps().deviceType == EnumDeviceType.A20
                || CommHub.getGps().deviceType == EnumDeviceType.IRTK2
                || CommHub.getGps().deviceType == EnumDeviceType.IRTK3) {

            // On failure, verifyAuthCode leaves a status code in result, which the switch below
            // translates.
            ValueHolder<Integer> result = new ValueHolder<>(0);
            res = CommHub.getGps().getSession().verifyAuthCode(code, result);

            boolean qbox8U = CommHub.getGps().deviceType == EnumDeviceType.QBOX8_U;
            if (res) {
                // With c starting at 5, the expiry is read up to 6 times with 200 ms pauses (5
                // pauses, about 1 s). QBOX8_U reads the WSH end day; the other types read the
                // expiry.
                int c = 5;
                boolean success;
                while (true) {
                    if (qbox8U) {
                        success = CommHub.getGps().getSession().readWshEndDay();
                    } else {
                        success = CommHub.getGps().getSession().readExpiry();
                    }
                    if (success || c <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        CommLogger.logException(e);
                    }
                    c--;
                }

                if (!success) {
                    return EnumCommResult.DEVICE_NOT_ANSWER;
                } else {
                    // A device start time earlier than the GPS date selects updateSource(true);
                    // otherwise updateSource(false) is used.
                    if (CommHub.getGpsInfo().getStartTime().before(getGpsDate())) {
                        CommHub.getGps().updateSource(true);

                    } else {
                        CommHub.getGps().updateSource(false);
                    }

                    return EnumCommResult.OK;
                }
            } else {
                // Maps -1 to no answer, -2 to a length error, -3 and -5 to a mismatch and -4 to a
                // code error; any other value gives OTHER_ERROR.
                switch (result.value) {
                    case -1:
                        return EnumCommResult.DEVICE_NOT_ANSWER;
                    case -2:
                        return EnumCommResult.REGIST_CODE_LENGTH_ERROR;
                    case -3:
                    case -5:
                        return EnumCommResult.REGIST_CODE_NOT_MATCH_ERROR;
                    case -4:
                        return EnumCommResult.REGIST_CODE_ERROR;
                }
                return EnumCommResult.OTHER_ERROR;
            }
        } else {
            return EnumCommResult.OTHER_ERROR;
        }

        return EnumCommResult.OTHER_ERROR;
    }

    public boolean isSupportBubble() {
        // False when no GPS object exists; otherwise the GPS object decides.
        return CommHub.getGps() != null && CommHub.getGps().isSupportBubble();
    }

    public boolean isSupportDiff() {
        // Lists the Bluetooth types that support differential data; a system receiver qualifies
        // only when CommHub reports an integrated module.
        return getDeviceType() == EnumDeviceType.QBOX8
                || getDeviceType() == EnumDeviceType.QBOX8_U
                || getDeviceType() == EnumDeviceType.QBOX5
                || getDeviceType() == EnumDeviceType.QBOX6
                || getDeviceType() == EnumDeviceType.V100
                || getDeviceType() == EnumDeviceType.V90
                || getDeviceType() == EnumDeviceType.V90_PLUS
                || getDeviceType() == EnumDeviceType.A20
                || getDeviceType() == EnumDeviceType.A12
                || getDeviceType() == EnumDeviceType.IRTK2
                || getDeviceType() == EnumDeviceType.IRTK3
                || (getDeviceType() == EnumDeviceType.SYSTEM &&
                CommHub.moduleType != EnumModuleType.None                //系统设备需集成模块
        );
    }

    public boolean isSupportStaticCollection() {
        // Same list minus QBOX5/6; a system receiver needs the CM_With_Static module.
        return getDeviceType() == EnumDeviceType.QBOX8
                || getDeviceType() == EnumDeviceType.QBOX8_U
                || getDeviceType() == EnumDeviceType.V100
                || getDeviceType() == EnumDeviceType.V90
                || getDeviceType() == EnumDeviceType.V90_PLUS
                || getDeviceType() == EnumDeviceType.A12
                || getDeviceType() == EnumDeviceType.A20
                || getDeviceType() == EnumDeviceType.IRTK2
                || getDeviceType() == EnumDeviceType.IRTK3
                || (getDeviceType() == EnumDeviceType.SYSTEM &&
                CommHub.moduleType == EnumModuleType.CM_With_Static                                          //系统设备需集成带静态记录功能的模块
        );
    }

    public boolean isSupportPPK() {
        // Static-collection devices other than QBOX8 and QBOX8_U, and only when not working as a
        // static station.
        return isSupportStaticCollection() && getDeviceType() != EnumDeviceType.QBOX8_U && getDeviceType() != EnumDeviceType.QBOX8 && getWorkMode() != EnumWorkMode.StaticStation;
    }

    public boolean isSupportSlopeCorrect() {

        // Requires a connection, then asks the device info for its feature check.
        if (isConnected()) {
            return CommHub.getGpsInfo().supportsFeatureAt3Point7();
        }

        return false;
    }

    public EnumDeviceType getDeviceType() {
        // UNKNOWN when no GPS object exists, which keeps the support checks above false.
        if (CommHub.getGps() == null) return EnumDeviceType.UNKNOWN;
        return CommHub.getGps().deviceType;
    }

    /**
     * 获取所有用户列表
     *
     * @return
     */
    public ArrayList<UserInfo> getUserList() {
        // Returns null when the read fails, so null means failure, not "no users". Like the user
        // methods below, it calls the session without a connection check.
        ArrayList<UserInfo> list = new ArrayList<>();
        if (CommHub.getGps().getSession().readUserList(list)) {
            return list;
        }
        return null;

    }

    /**
     * 添加用户
     *
     * @param user
     * @return
     */
    public boolean addUser(UserInfo user) {
        // Returns the session's registerUser result; a GPS object must exist.
        if (!CommHub.getGps().getSession().registerUser(user)) {
            return false;
        }
        return true;
    }

    /**
     * 删除用户
     *
     * @param user
     * @return
     */
    public boolean deleteUser(String user) {
        // Deletes by user name through the session.
        if (!CommHub.getGps().getSession().deleteUser(user)) {
            return false;
        }
        return true;
    }

    /**
     * 用户登录
     *
     * @param user
     * @return
     */
    public boolean login(UserInfo user) {
        // Returns the session's login result.
        if (!CommHub.getGps().getSession().login(user)) {
            return false;
        }
        return true;
    }

    /**
     * 清除缓存
     *
     * @return
     */
    public boolean cleanCache() {
        // Returns the session's cleanCache result.
        if (!CommHub.getGps().getSession().cleanCache()) {
            return false;
        }
        return true;
    }

    /**
     * 获取追踪模式指令状态
     *
     * @return
     */
    public TrackManagerInfo getTrackManagerInfo() {
        // Reads the track info from the session with no connection check.
        return CommHub.getGps().getSession().readTrackManagerInfo();
    }

    /**
     * 追踪/上传文件
     *
     * @param index
     * @return
     */
    public boolean upLoadTrack(int index) {
        // Returns the session's upLoadTrack result for the given index.
        if (!CommHub.getGps().getSession().upLoadTrack(index)) {
            return false;
        }
        return true;
    }

    //获取设备GGA状态
    public EnumGGAStatus getDeviceGGAStatus() {
        // Returns the session's GGA status read with no connection check.
        return CommHub.getGps().getSession().readGgaStatus();
    }

    public EnumDataLinkMode getDataLinKMode() {
        // Reads the link mode from the device info, which must already exist.
        return CommHub.getGpsInfo().getLinkMode();
    }

    public int getSignalValue() {


        // -1 unless online with a QBOX8_U; otherwise returns the value of the session's
        // readSyncInterval.
        if (!isOnline() || CommHub.getGps().deviceType != EnumDeviceType.QBOX8_U) return -1;

        return CommHub.getGps().getSession().readSyncInterval();
    }

    public EnumModuleType getModuleType() {
        // CommHub.moduleType, which isSupportDiff and isSupportStaticCollection also test for
        // system receivers.
        return CommHub.moduleType;
    }
}
