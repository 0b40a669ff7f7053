/*
 * Forwards location fixes to the NLP location manager on a background thread, and starts that
 * manager only when the first fix arrives. Callers pass each fix to handleAsyncData, which queues
 * it on the worker handler. On the worker, any fix still waiting in the queue is replaced, the
 * manager is set up on first use (build options, init, wait 500 ms, request updates), and then the
 * fix is sent in a Bundle. initNlp, doHandleAsyncDataByNlp and closeNlp share the object's monitor
 * and the isNlpInit flag, so after closeNlp the next fix sets the manager up again.
 */
package com.qx.wz.magic.datacenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.nlp.bll.FutureSwitch;
import com.qx.wz.nlp.location.NlpLocationListener;
import com.qx.wz.nlp.location.Options;
import com.qx.wz.nlp.location.QxNlpLocationManager;
import com.qx.wz.nlp.location.RequestOptions;

/**
 * @Description:异步数据处理
 */
public class AsyncData implements NlpLocationListener {
    private static final String TAG = "AsyncData";

    public static final String CHANNEL_NLP = "NLP";
    public static final String CHANNEL_SELF = "SELF";


    private Context mContext;
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    private final int MSG_NLP = 0;
    private final int MSG_SELF = 1;
    private String mAppKey = "YOUR_APP_KEY";
    private String mAppSecret = "YOUR_APP_SECRET";
    private String mDeviceType = "ak";
    private String mDeviceId;
    private String mDataChannel = CHANNEL_NLP;

    /**
     * Volatile because the worker thread reads these values and closeNlp runs on the caller's
     * thread.
     */
    private volatile QxNlpLocationManager qxNlpLocationManager;
    private volatile boolean isNlpInit;

    public AsyncData(Context context, String appKey, String appSecret
            , String deviceId, String deviceType) {
        this.mContext = context;
        this.mDeviceId = deviceId;
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
        this.mDeviceType = deviceType;
        qxNlpLocationManager = QxNlpLocationManager.getInstance();
        // All NLP work runs on this thread's looper, so setup and its 500 ms sleep never block the
        // caller of handleAsyncData.
        mHandlerThread = new HandlerThread("AsyncDataThread");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_NLP) {
                    QxLocation qxLocation = (QxLocation) msg.obj;
                    doHandleAsyncDataByNlp(qxLocation);
                }
            }
        };
    }

    /**
     * Any value other than exactly "NLP", null included, takes the self path.
     */
    public void handleAsyncData(String ownProvider, QxLocation qxLocation) {
        if (CHANNEL_NLP.equals(ownProvider)) {
            handleAsyncDataByNlp(qxLocation);
        } else {
            handleAsyncDataBySelf();
        }
    }

    //nlp
    private void handleAsyncDataByNlp(QxLocation qxLocation) {
        if (mWorkHandler != null) {
            // Drops a fix still waiting in the queue so only the newest one is delivered; for
            // example, three fixes that arrive while the worker sleeps in initNlp end in one
            // sendData call carrying the third fix.
            mWorkHandler.removeMessages(MSG_NLP);
            Message message = Message.obtain(mWorkHandler, MSG_NLP, qxLocation);
            message.sendToTarget();
        }
    }

    private synchronized void doHandleAsyncDataByNlp(QxLocation qxLocation) {
        try {
            if (!isNlpInit) {
                initNlp();
            }
            if (isNlpInit) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("location", qxLocation);
                qxNlpLocationManager.sendData(bundle);
                BLog.w(TAG, "qxNlpLocationManager sendData");
            }
        } catch (Exception e) {
            // Every failure, including one thrown by initNlp, is only logged; isNlpInit stays
            // false if init threw, so the next fix tries the setup again.
            BLog.e(TAG, "doHandleAsyncDataByNlp:" + e.toString());
        }
    }

    private synchronized void initNlp() {
        BLog.d(TAG, "initNlp");
        //init nlp
        if (null == options) {
            // Options are built once and kept in the field, so setting up again after closeNlp
            // reuses the same key, secret and device values.
            options = new Options.Builder().appKey(mAppKey)
                    .appSecret(mAppSecret)
                    .context(mContext)
                    .deviceId(mDeviceId)
                    .deviceType(mDeviceType)
                    .logPath(Environment.getDataDirectory().getPath())
                    .build();
        }

        qxNlpLocationManager.init(options);

        // The flag is set before updates are requested, so fixes are still sent through sendData
        // even if the request below fails.
        isNlpInit = true;

        try {
            // Sleeps 500 ms on the worker while holding the monitor, so a concurrent closeNlp
            // waits for it; an interrupt is only printed and setup carries on.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (qxNlpLocationManager != null) {
            try {
                //milliseconds
                RequestOptions requestOptions = new RequestOptions();
                // 60000 ms means at most one update a minute; a minimum distance of 0 m adds no
                // distance filter.
                requestOptions.setMinTime(60000L);
                //meters
                requestOptions.setMinDistance(0.0f);
                requestOptions.setListener(null);

                Bundle bundle = new Bundle();
                // The extras turn on Bluetooth, Wi-Fi and cell collection, with 60000 ms intervals
                // for Wi-Fi and Bluetooth.
                bundle.putInt(FutureSwitch.TYPE, FutureSwitch.TYPE_CL);
                bundle.putBoolean(FutureSwitch.CL_BT, true);
                bundle.putBoolean(FutureSwitch.CL_WIFI, true);
                bundle.putBoolean(FutureSwitch.CL_CELL, true);
                bundle.putLong(FutureSwitch.CL_TIME_WIFI,60000L);
                bundle.putLong(FutureSwitch.CL_TIME_BT,60000L);
                requestOptions.setExtra(bundle);
                qxNlpLocationManager.requestLocationUpdates(this, requestOptions);
            } catch (SecurityException se) {
                // Only these two exceptions are absorbed here; any other exception goes to the
                // catch in doHandleAsyncDataByNlp.
                BLog.e(TAG, "fail to request location update, ignore" + se.toString());
            } catch (IllegalArgumentException iae) {
                BLog.e(TAG, "provider does not exist " + iae.getMessage());
            }
            BLog.e(TAG, "startReceivingLocationUpdates");
        }
    }

    //other
    private void handleAsyncDataBySelf() {
        if (mWorkHandler != null) {
            Message message = Message.obtain();
            message.what = MSG_SELF;
            mWorkHandler.sendMessage(message);
        }
    }


    /**
     * Does nothing unless the manager is set up; if removeUpdates or close throws, the flag stays
     * true and the error is only logged.
     */
    public synchronized void closeNlp() {
        try {
            if (isNlpInit) {
                qxNlpLocationManager.removeUpdates(this);
                qxNlpLocationManager.close();
                isNlpInit = false;

                BLog.d(TAG, "closeNlp");
            }
        } catch (Exception e) {
            BLog.e(TAG, e.toString());
        }
    }

    private Options options;

    /**
     * 位置回调
     *
     * @param location 位置对象
     */
    @Override
    public void onLocationChanged(QxLocation location) {
    }

    /**
     * 状态变化
     *
     * @param status   状态
     * @param extras   额外信息
     */
    @Override
    public void onStatusChanged(int status, Bundle extras) {
    }
}
