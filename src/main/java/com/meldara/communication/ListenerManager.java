/*
 * Gives static add, remove and clear calls for the listener collections held in CommHub. The code
 * there reads these collections when data arrives. Most add calls ignore null and listeners
 * already present, so each listener sits in a list once and hears each event once. Power and
 * signal listeners are handed to the PowerCheckManager and SignalCheckManager singletons instead.
 * Some add calls also report the current state at once, so a new listener does not wait for the
 * next change. Remove calls quietly ignore null and listeners that are not registered.
 */
package com.meldara.communication;

import com.meldara.communication.listener.IBubbleDataListener;
import com.meldara.communication.listener.IConnectStatusListener;
import com.meldara.communication.listener.IDataListener;
import com.meldara.communication.listener.IDataTransSpeedListener;
import com.meldara.communication.listener.INmeaListener;
import com.meldara.communication.listener.IPositionListener;
import com.meldara.communication.listener.IPowerListener;
import com.meldara.communication.listener.IReconnectListener;
import com.meldara.communication.listener.ISatelliteListener;
import com.meldara.communication.listener.ISignalListener;
import com.meldara.communication.object.GpsPoint;
import com.meldara.communication.object.Satellite;

import java.util.concurrent.ConcurrentHashMap;

public class ListenerManager {
    /**
     * Only static methods are used, so no instance can be created.
     */
    private ListenerManager() {}

    /**
     * 添加一个气泡监听器
     */
    public static void addBubbleListener(IBubbleDataListener listener) {
        // The contains check keeps duplicates out of bubbleListeners, so a listener added twice is
        // still notified only once.
        if (listener == null
                || CommHub.bubbleListeners.contains(listener)) {
            return;
        }

        CommHub.bubbleListeners.add(listener);
    }

    /**
     * 添加一个设备端数据监听器
     *
     * @param listener 设备端数据监听器
     */
    public static void addDataListener(IDataListener listener) {
        // Same rule for byteListeners. GGA listeners use the same interface but are kept in a
        // separate list.
        if (listener == null
                || CommHub.byteListeners.contains(listener)) {
            return;
        }

        CommHub.byteListeners.add(listener);
    }

    /**
     * 添加设备链接监听器，在设备链接状态变化时，会通知该监听器
     *
     * @param listener 设备链接监听器
     */
    public static void addDeviceConnectStatusListener(IConnectStatusListener listener) {
        if (listener == null
                || CommHub.connectStatusListeners.contains(listener)) {
            return;
        }

        CommHub.connectStatusListeners.add(listener);
    }

    /**
     * 添加一个电量监听器
     */
    public static void addDevicePowerListener(IPowerListener listener) {
        // Null and duplicate handling is left to PowerCheckManager.
        PowerCheckManager.getInstance().addListener(listener);
    }

    /**
     * 添加设备重连监听器
     */
    public static void addDeviceReconnectListener(IReconnectListener listener) {
        if (listener == null
                || CommHub.reconnectListeners.contains(listener)) {
            return;
        }

        CommHub.reconnectListeners.add(listener);
    }

    /**
     * 添加一个信号监听器
     */
    public static void addDeviceSignalListener(ISignalListener listener) {
        // Null and duplicate handling is left to SignalCheckManager.
        SignalCheckManager.getInstance().addListener(listener);
    }

    /**
     * 添加差分链接监听器，添加后立即以当前状态通知该监听器
     *
     * @param listener 监听器
     */
    public static void addDiffConnectStatusListener(IConnectStatusListener listener) {
        // Null is ignored, but a duplicate does not return early. The list still holds one copy,
        // yet the status below is reported again on every call.
        if (listener == null) {
            return;
        }

        if (!CommHub.deviceConnectListeners.contains(listener)) {
            CommHub.deviceConnectListeners.add(listener);
        }

        // The current status is reported at once, on the caller's thread, before any change
        // happens.
        listener.onChanged(CommHub.deviceConnectStatus);
    }

    /**
     * 添加差分数据监听器，添加后立即以当前传输速度通知该监听器
     *
     * @param listener 差分数据监听器
     */
    public static void addDiffDataStatusListener(IDataTransSpeedListener listener) {
        if (listener == null) {
            return;
        }

        // The same pattern as the differential status listener: no duplicate entry, but an
        // immediate callback on every call.
        if (!CommHub.speedListeners.contains(listener)) {
            CommHub.speedListeners.add(listener);
        }

        // The listener gets the current transfer speed right away. A repeat add reports it again.
        listener.onUpdated(CommHub.dataTransSpeed);
    }

    /**
     * 添加GGA监听器
     *
     * @param listener GGA监听器
     */
    public static void addGGAListener(IDataListener listener) {
        // The listener goes into rawDataListeners, not byteListeners. An object added both here
        // and through addDataListener has two separate registrations, and each one must be removed
        // through its own method.
        if (listener == null) {
            return;
        }

        if (!CommHub.rawDataListeners.contains(listener)) {
            CommHub.rawDataListeners.add(listener);
        }
    }

    /**
     * 添加nmea监听器
     *
     * @param listener nmea监听器
     */
    public static void addNmeaListener(INmeaListener listener) {
        if (listener == null
                || CommHub.nmeaListeners.contains(listener)) {
            return;
        }

        CommHub.nmeaListeners.add(listener);
    }

    /**
     * 添加位置信息监听器，若当前已定位，会立即以当前位置通知此监听器
     */
    public static void addPositionListener(IPositionListener listener) {
        if (listener == null
                || CommHub.positionListeners.contains(listener)) {
            return;
        }

        // The listener is registered before the current position is read. A position that arrives
        // between the two steps then reaches it through the normal path.
        CommHub.positionListeners.add(listener);

        GpsPoint gpsPoint = DeviceManager.getInstance().getPosition();
        // The listener is told only when a point exists and isPositioned() is true. Otherwise it
        // waits for the next update. A duplicate add has already returned above, so it is not told
        // again.
        if (gpsPoint != null && gpsPoint.isPositioned()) {
            listener.onReceived(gpsPoint);
        }
    }

    /**
     * 添加卫星信息监听器，若已有卫星信息，会立即通知此监听器
     */
    public static void addSatelliteListener(ISatelliteListener listener) {
        if (listener == null
                || CommHub.satelliteListeners.contains(listener)) {
            return;
        }

        CommHub.satelliteListeners.add(listener);

        ConcurrentHashMap<Integer, Satellite> satellites =
                DeviceManager.getInstance().getSatellites();
        // Any non-null map is passed as returned, even an empty one. Only null skips the immediate
        // callback.
        if (satellites != null) {
            listener.onReceived(satellites);
        }
    }

    /**
     * 清空气泡监听器
     */
    public static void clearBubbleListener() {
        // Clearing drops every registered listener, including those added by other callers.
        CommHub.bubbleListeners.clear();
    }

    /**
     * 清空设备端数据监听器
     */
    public static void clearDataListener() {
        CommHub.byteListeners.clear();
    }

    /**
     * 清空设备链接监听器
     */
    public static void clearDeviceConnectStatusListeners() {
        CommHub.connectStatusListeners.clear();
    }

    /**
     * 清空电量监听器
     */
    public static void clearDevicePowerListener() {
        // Clearing is delegated, as with adding.
        PowerCheckManager.getInstance().clearListeners();
    }

    /**
     * 清空设备重连监听器
     */
    public static void clearDeviceReconnectListener() {
        CommHub.reconnectListeners.clear();
    }

    /**
     * 清空信号监听器
     */
    public static void clearDeviceSignalListener() {
        SignalCheckManager.getInstance().clearListeners();
    }

    /**
     * 清空差分链接监听器
     */
    public static void clearDiffConnectStatusListener() {
        CommHub.deviceConnectListeners.clear();
    }

    /**
     * 清空差分数据监听器
     */
    public static void clearDiffDataStatusListener() {
        CommHub.speedListeners.clear();
    }

    /**
     * 清空GGA数据监听器
     */
    public static void clearGGAListener() {
        CommHub.rawDataListeners.clear();
    }

    /**
     * 清空nmea监听器
     */
    public static void clearNmeaListeners() {
        CommHub.nmeaListeners.clear();
    }

    /**
     * 清空位置数据监听器
     */
    public static void clearPositionListener() {
        CommHub.positionListeners.clear();
    }

    /**
     * 清空卫星信息监听器
     */
    public static void clearSatelliteListener() {
        CommHub.satelliteListeners.clear();
    }

    /**
     * 移除一个气泡监听器
     */
    public static void removeBubbleListener(IBubbleDataListener listener) {
        // The contains check makes removing an absent or null listener a silent no-op.
        if (listener == null
                || !CommHub.bubbleListeners.contains(listener)) {
            return;
        }

        CommHub.bubbleListeners.remove(listener);
    }

    /**
     * 移除一个设备端数据监听器
     *
     * @param listener 设备端数据监听器
     */
    public static void removeDataListener(IDataListener listener) {
        if (listener == null
                || !CommHub.byteListeners.contains(listener)) {
            return;
        }

        CommHub.byteListeners.remove(listener);
    }

    /**
     * 移除设备链接监听器
     *
     * @param listener 设备链接监听器
     */
    public static void removeDeviceConnectStatusListener(IConnectStatusListener listener) {
        if (listener == null
                || !CommHub.connectStatusListeners.contains(listener)) {
            return;
        }

        CommHub.connectStatusListeners.remove(listener);
    }

    /**
     * 移除电量监听器
     */
    public static void removeDevicePowerListener(IPowerListener listener) {
        // Removal of power listeners is delegated to PowerCheckManager, like adding.
        PowerCheckManager.getInstance().removeListener(listener);
    }

    /**
     * 移除设备重连监听器
     */
    public static void removeDeviceReconnectListener(IReconnectListener listener) {
        if (listener == null
                || !CommHub.reconnectListeners.contains(listener)) {
            return;
        }

        CommHub.reconnectListeners.remove(listener);
    }

    /**
     * 移除信号监听器
     */
    public static void removeDeviceSignalListener(ISignalListener listener) {
        // Removal of signal listeners is delegated to SignalCheckManager.
        SignalCheckManager.getInstance().removeListener(listener);
    }

    /**
     * 移除差分链接监听器
     *
     * @param listener 差分链接监听器
     */
    public static void removeDiffConnectStatusListener(IConnectStatusListener listener) {
        if (listener == null
                || !CommHub.deviceConnectListeners.contains(listener)) {
            return;
        }

        CommHub.deviceConnectListeners.remove(listener);
    }

    /**
     * 移除差分数据监听器
     *
     * @param listener 监听器
     */
    public static void removeDiffDataStatusListener(IDataTransSpeedListener listener) {
        if (listener == null
                || !CommHub.speedListeners.contains(listener)) {
            return;
        }
        CommHub.speedListeners.remove(listener);
    }

    /**
     * 移除GGA监听器
     *
     * @param listener 监听器
     */
    public static void removeGGAListener(IDataListener listener) {
        // This removes the object only from rawDataListeners. A registration made through
        // addDataListener stays.
        if (listener == null
                || !CommHub.rawDataListeners.contains(listener)) {
            return;
        }

        CommHub.rawDataListeners.remove(listener);
    }

    /**
     * 移除一个nmea监听器
     *
     * @param listener nmea监听器
     */
    public static void removeNmeaListener(INmeaListener listener) {
        if (listener == null
                || !CommHub.nmeaListeners.contains(listener)) {
            return;
        }

        CommHub.nmeaListeners.remove(listener);
    }

    /**
     * 移除位置数据监听器
     */
    public static void removePositionListener(IPositionListener listener) {
        if (listener == null
                || !CommHub.positionListeners.contains(listener)) {
            return;
        }

        CommHub.positionListeners.remove(listener);
    }

    /**
     * 移除卫星信息监听器
     */
    public static void removeSatelliteListener(ISatelliteListener listener) {
        if (listener == null
                || !CommHub.satelliteListeners.contains(listener)) {
            return;
        }

        CommHub.satelliteListeners.remove(listener);
    }
}
