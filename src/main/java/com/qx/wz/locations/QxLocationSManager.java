/*
 * Offers one process-wide entry object that forwards every call to a single ManagerService. Each
 * public method first writes a numbered log entry through CloudLogUtil and BLog, and only then
 * delegates. It delegates only when the static service exists, so calls never fail here for lack
 * of it. The shown code enforces no order between init, connect, disconnect and close. close()
 * drops the singleton, so the next getInstance() builds a new manager and a fresh service.
 */
package com.qx.wz.locations;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxRtcmAccount;
import com.qx.wz.deviceadapter.DeviceAdapter;
import com.qx.wz.locations.internal.ManagerService;

public final class QxLocationSManager {

    private volatile static QxLocationSManager sInstance;
    /**
     * Static and replaced every time a manager is constructed. An old manager reference kept after
     * close() therefore reaches whatever service the newest manager created.
     */
    private volatile static ManagerService mManagerService;

    public static QxLocationSManager getInstance() {

        // Double-checked locking; the volatile field makes sure other threads see a fully
        // constructed instance.
        if (sInstance == null) {
            synchronized (QxLocationSManager.class) {
                if (sInstance == null) {
                    sInstance = new QxLocationSManager();
                }
            }
        }

        return sInstance;
    }

    private QxLocationSManager() {
        mManagerService = new ManagerService();
    }

    public void init(Options options) {
        // Options.toString masks the secret, so these log lines show "***" instead of it.
        CloudLogUtil.saveAlways("10000","options: " + options);
        BLog.e("10000","options: " + options);
        if (mManagerService != null) {
            mManagerService.init(options);
        }
    }
    public void setDeviceAdapter(DeviceAdapter adapter) {
        CloudLogUtil.saveAlways("10001", "deviceAdapter: " + adapter);
        BLog.e("10001", "deviceAdapter: " + adapter);
        if (mManagerService != null) {
            mManagerService.setDeviceAdapter(adapter);
        }
    }
    public DeviceAdapter getDeviceAdapter() {
        // Returns null when there is no service.
        return mManagerService != null ? mManagerService.getDeviceAdapter() : null;
    }

    public QxRtcmAccount getRtcmAccount() {
        return mManagerService != null ? mManagerService.getRtcmAccount() : null;
    }

    public void setDeviceId(String deviceId) {
        CloudLogUtil.saveAlways("10005", "deviceId: " +  deviceId);
        BLog.e("10005", "deviceId: " +  deviceId);
        if (mManagerService != null) {
            mManagerService.setDeviceId(deviceId);
        }
    }

    public void sendGga(String gga) {
        CloudLogUtil.saveOnlyOne("10006", "gga: " + gga);
        BLog.e("10006", "gga: " + gga);
        if (mManagerService != null) {
            mManagerService.sendGga(gga);
        }
    }

    public void close() {
        CloudLogUtil.saveAlways("10004", null);
        BLog.e("10004", "close");
        if (mManagerService != null) {
            mManagerService.close();
        }
        // Only the singleton is cleared; mManagerService keeps pointing at the closed service
        // until a new manager replaces it.
        sInstance = null;
    }

    public void connect() {
        CloudLogUtil.saveAlways("10002", null);
        BLog.w("10002", "connect");
        if (mManagerService != null) {
            mManagerService.connect();
        }
    }

    public void disconnect() {
        CloudLogUtil.saveAlways("10003", null);
        BLog.w("10003", "disconnect");
        if (mManagerService != null) {
            mManagerService.disconnect();
        }
    }

    public void sendRawData(byte[] data, int length) {
        // Concatenating a byte array logs its type and identity hash, not its contents.
        CloudLogUtil.saveOnlyOne("10007", "data: " + data);
        BLog.w("10007", "data: " + data);
        if (mManagerService != null) {
            mManagerService.sendRawData(data, length);
        }
    }
}
