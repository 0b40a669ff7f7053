/*
 * Wraps the WzRtcm SDK as a source of RTCM correction data. connect creates the SDK manager, and
 * isConnected then registers the data listener and blocks until the SDK reports a connected
 * status. From then on each snippet the SDK delivers goes first to the RtcmDataListeners and then
 * into a small queue that readRtcm drains. sendGga forwards a position sentence, and disconnect
 * unregisters and closes. The status field is shared between the SDK status callback and the
 * waiting loop in isConnected.
 */
package com.meldara.communication;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.qx.wz.exception.WzException;
import com.qx.wz.sdk.rtcm.RtcmSnippet;
import com.qx.wz.sdk.rtcm.WzRtcmCode;
import com.qx.wz.sdk.rtcm.WzRtcmFactory;
import com.qx.wz.sdk.rtcm.WzRtcmListener;
import com.qx.wz.sdk.rtcm.WzRtcmManager;
import com.meldara.communication.object.QianXunServerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class QianXunRtcmClient {
    private Context context;
    private WzRtcmManager wzRtcmManager;
    private String appKey;
    private String appSecret;
    private String deviceId;
    private String deviceType;
    /**
     * Last status code reported by the SDK; connect and disconnect reset it to disconnected.
     */
    private int status;
    /**
     * Holds at most 10 snippets; when it is full the oldest is dropped, so readers always get the
     * most recent data.
     */
    private BlockingQueue<byte[]> rtcmQueue;
    private List<RtcmDataListener> listeners;
    private WzRtcmListener rtcmListener;
    public QianXunRtcmClient(Context context, QianXunServerInfo qianXunServerInfo) {
        this.context = null;
        this.status = WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getCode();
        this.rtcmQueue = new LinkedBlockingQueue<byte[]>(10);
        this.listeners = new ArrayList<RtcmDataListener>();
        // The listener handed to the SDK in isConnected. disconnect passes the same instance to
        // removeUpdate, so it must not be replaced while connected.
        this.rtcmListener = new WzRtcmListener() {
            public void onRtcmDatachanged(RtcmSnippet rtcmSnippet) {
                if (rtcmSnippet == null) {
                    return;
                }
                byte[] buffer = rtcmSnippet.getBuffer();
                if (buffer == null) {
                    return;
                }
                for (final RtcmDataListener l : listeners) {
                    l.onRtcmData(buffer);
                }
                // The queue is full: drop the head and retry, keeping the newest 10.
                if (!rtcmQueue.offer(buffer)) {
                    rtcmQueue.poll();
                    rtcmQueue.offer(buffer);
                }
            }

            @Override
            public void onStatusChanaged(int statusCode, String info) {
                status = statusCode;
                CommLogger.logOperator(statusCode + info);
            }
        };
        // Assigned before the fallback branch because getMacAddress reads context.
        this.context = context;
        // Without server info, fixed credentials are used and the device is identified by its
        // Wi-Fi MAC address and model.
        if (qianXunServerInfo == null) {
            appKey = "YOUR_APP_KEY";
            appSecret = "YOUR_APP_SECRET";

            deviceId = getMacAddress();
            deviceType = getDeviceModel();
        }
        else {
            appKey = qianXunServerInfo.getAppKey();
            appSecret = qianXunServerInfo.getAppSecret();
            deviceId = qianXunServerInfo.getDeviceId();
            deviceType = qianXunServerInfo.getDeviceType();
        }
    }
    /**
     * Same setup as the other constructor, but the fallback credentials and identity are always
     * used.
     */
    public QianXunRtcmClient(Context context) {
        this.context = null;
        this.status = WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getCode();
        this.rtcmQueue = new LinkedBlockingQueue<byte[]>(10);
        this.listeners = new ArrayList<RtcmDataListener>();
        this.rtcmListener = new WzRtcmListener() {
            public void onRtcmDatachanged(RtcmSnippet rtcmSnippet) {
                if (rtcmSnippet == null) {
                    return;
                }
                byte[] buffer = rtcmSnippet.getBuffer();
                if (buffer == null) {
                    return;
                }
                for (final RtcmDataListener l : listeners) {
                    l.onRtcmData(buffer);
                }
                if (!rtcmQueue.offer(buffer)) {
                    rtcmQueue.poll();
                    rtcmQueue.offer(buffer);
                }
            }

            @Override
            public void onStatusChanaged(int statusCode, String info) {
                status = statusCode;
                CommLogger.logOperator(statusCode + info);
            }
        };
        this.context = context;

        this.appKey = "YOUR_APP_KEY";
        this.appSecret = "YOUR_APP_SECRET";

        this.deviceId = this.getMacAddress();
        this.deviceType = this.getDeviceModel();

    }


    private String getMacAddress(){
       WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    private String getDeviceModel() {
        /** 设备型号 */
        return android.os.Build.MODEL;
    }

    /**
     * Waits up to 2 seconds for one snippet, copies it to the start of buffer and returns its
     * length. Returns 0 on timeout or interruption, or when the snippet is longer than buffer, in
     * which case it is logged and lost.
     */
    public int readRtcm(byte[] buffer) {
        int length = 0;
        try {
            byte[] data;
            if ((data = rtcmQueue.poll(2, TimeUnit.SECONDS)) != null) {
                length = data.length;
                if (length > buffer.length) {
                    CommLogger.logOperator("diff clear qianxun buffer : " + length);
                    length = 0;
                    return length;
                }
                for (int i = 0; i < length; i++) {
                    buffer[i] = data[i];
                }
            }
        } catch (InterruptedException ignored) {
        }
        return length;
    }
    /**
     * Does nothing before connect; SDK errors are printed, not thrown.
     */
    public void sendGga(String gga) {
        if (wzRtcmManager == null)
            return;
        try {
            wzRtcmManager.sendGGA(gga);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the manager only; no data flows until isConnected registers the listener. Returns
     * false if the factory throws or returns null.
     */
    public boolean connect() {
        status = WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getCode();
        boolean res = false;
        try {
            wzRtcmManager = WzRtcmFactory.getWzRtcmManager(context, appKey, appSecret, deviceId, deviceType, null);
            if (wzRtcmManager != null)
                res = true;
        } catch (WzException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * A failure to remove the listener is printed and close still runs; status ends up
     * disconnected either way.
     */
    public void disconnect() {
        if (wzRtcmManager != null) {
            try {
                wzRtcmManager.removeUpdate(rtcmListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wzRtcmManager.close();
            wzRtcmManager = null;
        }
        status = WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getCode();
    }

    public boolean isConnected() {
        boolean res = false;
        if (wzRtcmManager != null) {
            try {
                //数据回调监听、固定经纬度
                wzRtcmManager.requestRtcmUpdate(rtcmListener, 23.0, 113.0, null);
                // Polls the status once a second up to 60 times, so the call can block for about a
                // minute.
                int waitTime = 60;
                while (status != WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getCode()
                        &&status != WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getCode()
                        &&status != WzRtcmCode.QXWZ_STATUS_NTRIP_RECEIVING_DATA.getCode()
                        && waitTime > 0) {
                    waitTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return res;
            }
        }
        // Any of three statuses counts as connected; with no manager the loop is skipped and only
        // the last stored status decides.
        if (status == WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getCode()||status == WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getCode()||status == WzRtcmCode.QXWZ_STATUS_NTRIP_RECEIVING_DATA.getCode())
            res = true;
        return res;
    }

    /**
     * Receives each snippet's buffer on the thread running the SDK data callback, before the
     * snippet is queued; the same array later reaches readRtcm.
     */
    public interface RtcmDataListener {
        void onRtcmData(byte[] data);
    }
}
