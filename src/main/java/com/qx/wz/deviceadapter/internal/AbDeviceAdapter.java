/*
 * Runs device connections through one background HandlerThread: the public methods only queue
 * messages, and mCallback runs them in order on that thread, calling the subclass hooks
 * reallyConnect, reallyDisConnect and reallyWriteData. The same int codes serve as message types
 * and as values of mStatus. A failed connect follows the option's first-connect-fail action, which
 * may retry every 500 ms until a retry count or a CONNECTFAIL timer ends the cycle with a
 * disconnect. Status, data, NMEA, location and device-id events go to the listener when one is
 * set. After destroy the handler is gone and queued requests are dropped until resetDeviceOption
 * builds a new one.
 */
package com.qx.wz.deviceadapter.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.DeviceAdapter;
import com.qx.wz.deviceadapter.DeviceConstant;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.option.DeviceOption;
import com.qx.wz.utils.ObjectUtil;

import java.util.List;

public abstract class AbDeviceAdapter implements DeviceAdapter, QxDeviceListener {
    private static final String TAG = AbDeviceAdapter.class.getSimpleName();
    protected String DEVICENAME = TAG;
    /**
     * Each code is a message type for mCallback, and CONNECT, DISCONNECT and CONNECTING are also
     * values of mStatus. Subclass messages need codes outside 1 to 8 to reach recieverMessage.
     */
    protected final int CONNECT = 1;
    protected final int DISCONNECT = 2;// 开发者请求断开连接
    protected final int WRITEDATA = 3;
    protected final int CONNECTING = 4;
    protected final int LOSTANDRETRY = 5;
    protected final int CONNECTFAIL = 6;
    protected final int DESTROY = 7;
    protected final int MSG_HANDLE_RAW_DATA = 8;

    protected QxDeviceListener mListener;
    protected Handler mHandler;

    /**
     * Volatile because the handler thread writes it while caller threads read it through
     * isConnected and writeData.
     */
    protected volatile int mStatus = DISCONNECT;
    protected DeviceOption mDefaultOption;
    /**
     * Retry state used by tryConnect and connectWithCount; resetTryAttr and doDisConnect clear it.
     */
    protected volatile int mCurConnectCount = 0;
    protected volatile boolean mCurIsRetrying = false;

    protected final int REASON_NONE = 0; // 默认原因值
    protected final int REASON_NO_USB = 100; // 无usb设备
    protected final int REASON_NO_USB_PERMISSION = 101; // 无usb权限
    /**
     * Cleared at the start of each doConnect so reallyConnect can set it. After a failed attempt,
     * REASON_NO_USB_PERMISSION adds a no-permission status.
     */
    protected int mPendingReason = REASON_NONE; // 错误原因

    public AbDeviceAdapter(DeviceOption option) {
        // Field initializers, including mCallback, have already run, so the new Handler gets its
        // callback. The thread is named with DEVICENAME as it stands at this point.
        initHandler();
        mDefaultOption = ObjectUtil.requireNonNull(option, "deviceOption == null");
        CloudLogUtil.saveAlways("12000", "deviceOption: " + option + " adapter: " + getClass().getSimpleName());
        BLog.w("12000", "deviceOption: " + option + " adapter: " + getClass().getSimpleName());
    }

    /**
     * 重置配置
     */
    public void resetDeviceOption(DeviceOption option) {
        // A new thread is created only when closeHandler has set mHandler to null, so this revives
        // an adapter after destroy; otherwise the running thread is kept.
        initHandler();
        mDefaultOption = ObjectUtil.requireNonNull(option,
                "resetDeviceOption deviceOption == null");
        CloudLogUtil.saveAlways("12000", "resetDeviceOption deviceOption: " + option + " adapter: " + getClass().getSimpleName());
        BLog.w("12000", "resetDeviceOption deviceOption: " + option + " adapter: " + getClass().getSimpleName());
    }

    @Override
    public void connect() {
        connect(mDefaultOption);
    }

    @Override
    public void connect(DeviceOption deviceOption) {
        CloudLogUtil.saveAlways("12001", "deviceOption: " + deviceOption);
        BLog.e("12001", TAG + "  connect deviceOption: " + deviceOption);
        if (deviceOption != null) {
            // A null argument keeps the previous option instead of clearing it.
            mDefaultOption = deviceOption;
        }
        BLog.e("12001", TAG + "  connect  mHandler: " + mHandler);
        if (mHandler != null) {
            // Removing first folds pending CONNECT messages, including a 500 ms retry from
            // tryConnect, into a single attempt.
            mHandler.removeMessages(CONNECT);
            mHandler.sendEmptyMessage(CONNECT);
        }
    }

    @Override
    public boolean isConnected() {
        return mStatus == CONNECT;
    }

    @Override
    public void disconnect() {
        CloudLogUtil.saveAlways("12003", null);
        BLog.e("12003", TAG + "   disconnect  mHandler: " + mHandler);
        if (mHandler != null) {
            // Cancels pending connects, retries and the CONNECTFAIL timeout, so none of them runs
            // after the disconnect.
            mHandler.removeMessages(CONNECT);
            mHandler.removeMessages(CONNECTFAIL);
            mHandler.removeMessages(DISCONNECT);
            mHandler.sendEmptyMessage(DISCONNECT);
        }
    }

    @Override
    public void setListener(QxDeviceListener listener) {
        this.mListener = listener;
    }

    @Override
    public void writeData(byte[] srcData) {
        // The connected check uses the status at call time; the write itself runs later on the
        // handler thread.
        if (srcData == null || srcData.length == 0 || !isConnected()) {
            onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_WRITE_DEVICE_FAILURE.getCode(),
                    QxSdkStatus.QXWZ_STATUS_WRITE_DEVICE_FAILURE.getMessage());
            return;
        }
        Message msg = Message.obtain();
        msg.what = WRITEDATA;
        msg.obj = srcData;
        setHandlerMessage(msg);
    }

    private void initHandler() {
        BLog.e("12003", TAG + "   initHandler mHandler-old: " + mHandler);
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(DEVICENAME);
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper(), mCallback);
        }
        BLog.e("12003", TAG + "   initHandler mHandler-new: " + mHandler);
    }

    private synchronized void closeHandler() {
        BLog.e("12003", TAG + "   closeHandler mHandler: " + mHandler);
        if (mHandler != null) {
            // Dropping every queued and delayed message before quitting stops a pending retry or
            // timeout from running. With mHandler null, every later send is skipped.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    protected synchronized void setHandlerMessage(int messageWhat) {
        if (mHandler != null) {
            // Deduplicates, so at most one undelayed message of this type waits in the queue.
            mHandler.removeMessages(messageWhat);
            mHandler.sendEmptyMessage(messageWhat);
        }
    }

    protected synchronized void setHandlerMessage(Message msg) {
        if (mHandler != null) {
            // Not deduplicated, so each write is queued and run in order.
            mHandler.sendMessage(msg);
        }
    }

    protected boolean doConnect() {
        BLog.w("12002", TAG + "  doConnect mStatus: " + mStatus);
        // Returning early stops a duplicate CONNECT from starting a second attempt.
        if (mStatus == CONNECT
                || mStatus == CONNECTING) {
            // 设备正在连接或已经连接
            return false;
        }
        mStatus = CONNECTING;
        mPendingReason = REASON_NONE;
        onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING.getCode(),
                QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING.getMessage());
        CloudLogUtil.saveAlways("12100", QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING.getCode());
        BLog.e("12100", QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING);
        if (reallyConnect()) {
            // 连接成功
            mStatus = CONNECT;
            // Clears the retry flag, the retry count and any CONNECTFAIL timeout started by
            // tryConnect or lostDevice.
            resetTryAttr();
            onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getCode(),
                    QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getMessage());
            CloudLogUtil.saveAlways("12101", QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getCode());
            BLog.e("12101", QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_SUCESS);
            return true;
        } else {
            // 连接失败
            mStatus = DISCONNECT;
            onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL.getCode(),
                    QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL.getMessage());
            CloudLogUtil.saveAlways("12103", "connectFailAction: " + mDefaultOption.getFirstConnectFailAction());
            BLog.e("12103", "connectFailAction: " + mDefaultOption.getFirstConnectFailAction());
            // Listeners see CONNECT_FAIL first, then the action's own status, then the permission
            // status if reallyConnect flagged it.
            connectFailAction();
            if (mPendingReason == REASON_NO_USB_PERMISSION) {
                onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_NO_USB_PERMISS.getCode(),
                        QxSdkStatus.QXWZ_STATUS_DEVICE_NO_USB_PERMISS.getMessage());
            }
        }
        return false;
    }

    /**
     * 连接失败的后续操作
     */
    private void connectFailAction() {
        // DO_NOTHING only reports, TRY_CONNECT retries, WAITING_DEVICE_ATTACH waits for the device
        // to attach (onDeviceAttach), CONNECT_FAIL_DISCONNECT reports and requests disconnect; any
        // other value does nothing.
        switch (mDefaultOption.getFirstConnectFailAction()) {
            case DeviceOption.DO_NOTHING:
                onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING.getCode(),
                        QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING.getMessage());
                break;
            case DeviceOption.TRY_CONNECT:
                tryConnect();
                break;
            case DeviceOption.WAITING_DEVICE_ATTACH:
                onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH.getCode(),
                        QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH.getMessage());
                break;
            case DeviceOption.CONNECT_FAIL_DISCONNECT:
                onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT.getCode(),
                        QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT.getMessage());
                // disconnect only queues DISCONNECT, so it runs after the current message
                // finishes.
                disconnect();
                break;
            default:
                break;
        }
    }

    protected abstract boolean reallyConnect();

    /**
     * Runs on the handler thread for LOSTANDRETRY, after deviceLoseConnect has already set the
     * status to DISCONNECT.
     */
    protected void lostDevice() {
        connectFailAction();
        // With WAITING_DEVICE_ATTACH nothing retries by itself, so a delayed CONNECTFAIL bounds how
        // long to wait for reattach; a negative time waits indefinitely.
        if (mDefaultOption.getFirstConnectFailAction() == DeviceOption.WAITING_DEVICE_ATTACH) {
            if (mHandler != null && mDefaultOption.getDisconnectTime() >= 0) {
                mHandler.sendEmptyMessageDelayed(CONNECTFAIL, mDefaultOption.getDisconnectTime());
            }
        }
    }

    protected void doDisConnect(Message msg) {
        BLog.w("12004", TAG + "  doDisConnect");
        // Resetting the counters means a later connect starts a fresh retry cycle.
        mStatus = DISCONNECT;
        mCurConnectCount = 0;
        mCurIsRetrying = false;
        onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getCode(),
                QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getMessage());
        boolean isSuccess = reallyDisConnect();
        // The pending CONNECTFAIL timer is not removed here; disconnect() and resetTryAttr do that.
        CloudLogUtil.saveAlways("12102", QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.getCode() + " result: " + isSuccess);
        BLog.e("12102", QxSdkStatus.QXWZ_STATUS_DEVICE_DISCONNECT.toString() + " result: " + isSuccess);
    }

    protected abstract boolean reallyDisConnect();

    protected void doDestroy() {
        CloudLogUtil.saveAlways("12004", null);
        BLog.w("12004", TAG + "  doDestroy");
        // Runs on the handler thread itself, so quitting its looper ends the thread once this
        // message returns.
        closeHandler();
    }

    protected void doWrite(byte[] srcData) {
        reallyWriteData(srcData);
    }

    protected abstract boolean reallyWriteData(byte[] srcData);

    /**
     * Empty hook that mCallback calls on the handler thread when the option's data source is
     * SOURCE_HIGH_ACCURACY.
     */
    public void parseRawData(byte[] rawData, int msgType) {

    }

    /**
     * Receives every message whose code the callback does not handle.
     */
    protected void recieverMessage(Message msg) {

    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT:
                    doConnect();
                    break;
                case DISCONNECT:
                    doDisConnect(msg);
                    break;
                case WRITEDATA:
                    doWrite((byte[]) msg.obj);
                    break;
                case LOSTANDRETRY:
                    lostDevice();
                    break;
                case CONNECTFAIL:
                    connectFailDisConnect();
                    break;
                case DESTROY:
                    doDestroy();
                    break;
                case MSG_HANDLE_RAW_DATA:
                    byte[] rawData = (byte[]) msg.obj;
                    // SOURCE_HIGH_ACCURACY is passed to the subclass parser; any other source, or
                    // no option, goes straight to the listener as SOURCE_RAW_DATA.
                    if (mDefaultOption != null && mDefaultOption.getDataSource()
                            == DeviceConstant.SOURCE_HIGH_ACCURACY) {
                        parseRawData(rawData, mDefaultOption.getDataSource());
                    } else{
                        onDataChanged(rawData,DeviceConstant.SOURCE_RAW_DATA);
                    }
                    break;
                default:
                    recieverMessage(msg);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing unless
            // Handler is subclassed.
            return false;
        }
    };

    @Override
    public void onStatusChanged(int status, String message) {
        onStatusChangedToUser(status, message);
    }

    @Override
    public void onDataChanged(byte[] rawData, int msgType) {
        // With no listener set, the event is dropped; forwarding happens on the calling thread.
        if (mListener != null) {
            mListener.onDataChanged(rawData, msgType);
        }
    }

    @Override
    public void onNmeaChanged(String nmeaData, boolean isGpgga) {
        if (mListener != null) {
            mListener.onNmeaChanged(nmeaData, isGpgga);
        }
    }

    @Override
    public void onLocationChanged(QxLocation location) {
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    @Override
    public void onReportDeviceId(String deviceId) {
        if (mListener != null) {
            mListener.onReportDeviceId(deviceId);
        }
    }

    protected void onStatusChangedToUser(int status, String message) {
        if (mListener != null) {
            mListener.onStatusChanged(status, message);
        }
    }

    protected void onDeviceAttach() {
        // Uses the deduplicating send, so repeated attach events queue only one connect.
        setHandlerMessage(CONNECT);
    }

    protected void deviceLoseConnect() {
        // Set at once, before the queued loss handling, so isConnected is false and writes are
        // refused from this moment.
        mStatus = DISCONNECT;
        setHandlerMessage(LOSTANDRETRY);
    }

    /**
     * Example with disconnectTime -1 and tryConnectCount 3. The first failure only sets
     * mCurIsRetrying and schedules CONNECT. Later failures raise the count to 1, 2 and then 3, and
     * the third of these disconnects, so four attempts are made in all. With disconnectTime 0 or
     * more, the first call starts the CONNECTFAIL timer instead, and retries every 500 ms until it
     * fires or a connect succeeds.
     */
    protected void tryConnect() {
        onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_RECONNECTING.getCode(),
                QxSdkStatus.QXWZ_STATUS_DEVICE_RECONNECTING.getMessage());
        if (mCurIsRetrying) {
            if (mDefaultOption.getDisconnectTime() >= 0) {
                connectWithTime();
            } else {
                connectWithCount();
            }
        } else {
            mCurIsRetrying = true;
            if (mDefaultOption.getDisconnectTime() >= 0) {
                // 发送超时机制
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(CONNECTFAIL, mDefaultOption.getDisconnectTime());
                }
            }
        }
        // Checked again because connectWithCount may have ended the retries through
        // connectFailDisConnect, which clears the flag, so no further CONNECT is scheduled.
        if (mCurIsRetrying) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(CONNECT, 500L);
            }
        }
    }

    protected void connectWithCount() {
        mCurConnectCount = mCurConnectCount + 1;
        // The limit is reached when the count equals tryConnectCount; a count of 0 or less ends
        // retrying on the first repeat failure.
        if (mCurConnectCount >= mDefaultOption.getTryConnectCount()) {
            connectFailDisConnect();
        }
    }

    /**
     * Empty hook for time-bounded retries; the CONNECTFAIL timer started on the first retry is
     * what ends them.
     */
    protected void connectWithTime() {

    }

    protected void connectFailDisConnect() {
        // Reached when the CONNECTFAIL timer fires or the retry count runs out. Resetting first
        // clears mCurIsRetrying, so tryConnect schedules no further attempt.
        resetTryAttr();
        onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT.getCode(),
                QxSdkStatus.QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT.getMessage());
        disconnect();
    }

    protected void resetTryAttr() {
        mCurIsRetrying = false;
        mCurConnectCount = 0;
        if (mHandler != null) {
            mHandler.removeMessages(CONNECTFAIL);
        }
    }

    @Override
    public void destroy() {
        BLog.w("12004", TAG + "  destroy");
        if (mHandler != null) {
            // Queued behind messages already posted, so those run first; closeHandler then
            // discards any delayed ones.
            mHandler.removeMessages(DESTROY);
            mHandler.sendEmptyMessage(DESTROY);
        }
    }

    public void broadcastNmeas(List<String> nmeaNrts, boolean isGpgga) {
        // A null list is ignored; each entry is forwarded in order on the calling thread.
        if (nmeaNrts != null) {
            for (int i = 0; i < nmeaNrts.size(); i++) {
                onNmeaChanged(nmeaNrts.get(i), isGpgga);
            }
        }
    }

    public void handleRawData(byte[] rawData) {
        // Parsing and dispatch happen on the handler thread; after destroy the data is dropped.
        if (mHandler != null) {
            // Each raw buffer is queued as its own message, so an unhandled earlier one is kept.
            Message.obtain(mHandler, MSG_HANDLE_RAW_DATA, rawData).sendToTarget();
        }
    }
}
