/*
 * Runs the locations SDK's core logic on one private HandlerThread and delivers results on a
 * Looper taken from Options, or the main Looper if none is given. Each public call logs, checks
 * that the work handler still exists and posts a WH_ message. WorkHandlerCallback then runs the
 * matching do- method, which checks mCurrentState, so init must be processed before the other
 * requests take effect. Device callbacks (DeviceListener) and RTCM callbacks (QxRtcmListener) post
 * LH_ messages to the listener handler, whose callback turns them into QxLocationSListener calls.
 * RTCM correction data goes the other way, from the RTCM session straight into the device adapter,
 * and close tears down both handlers and the shared state.
 */
package com.qx.wz.locations.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.cloudlog.InitParams;
import com.qx.wz.cloudlog.utils.CommonUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.bean.QxRtcmAccount;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.deviceadapter.DeviceAdapter;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.locations.Options;
import com.qx.wz.locations.QxLocationSListener;
import com.qx.wz.logger.Logger;
import com.qx.wz.sdk.rtcm.RtcmSnippet;
import com.qx.wz.track.TrackThread;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.SharedUtil;
import com.qx.wz.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import static com.qx.wz.common.code.QxSdkStatus.*;

/**
 * <p/>
 * 在工作线程中执行核心的逻辑, 并在listener线程中回调结果
 */
public final class ManagerService {

    private static final String TAG = "ManagerService";

    private static final String WORK_THREAD_NAME = "work-thread"; // work handler 绑定的线程的名字

    // work handler 消息
    private static final int WH_MSG_INIT = 100; // 初始化
    private static final int WH_MSG_SET_DEVICE_ADAPTER = 101; // 设置新的deviceAdapter
    private static final int WH_MSG_SET_DEVICE_ID = 102; // 设置新的deviceId
    private static final int WH_MSG_SEND_GGA = 103; // 发送 GGA 命令
    private static final int WH_MSG_CLOSE = 104; // 彻底去掉此service的使用
    private static final int WH_MSG_SEND_RAW_DATA = 108; // 发送原始数据
    // sdk请求断开设备后, 停止使用内部Rtcm并通知
    private static final int WH_MSG_STOP_RTCM_AND_NOTIFY = 105;
    private static final int WH_MSG_CONNECT = 106; // 连接设备
    private static final int WH_MSG_DISCONNECT = 107; // 断开设备
    /**
     * Handled by doTrackResult, which casts msg.obj to Boolean; the value only has to differ from
     * every other WH_ code, because one switch dispatches them all.
     */
    private static final int WH_MSG_TRACK_RESULT = 24; // 返回是否创建track结果

    // listener handler 消息
    private static final int LH_MSG_INITIALIZED = 200; // 已经初始化
    private static final int LH_MSG_SET_NULL_DEVICE_ADAPTER = 201; // 设置了null的deviceAdapter
    private static final int LH_MSG_SET_NULL_DEVICE_ID = 202; // 设置了空的deviceId
    private static final int LH_MSG_NULL_RTCM_SNIPPET = 203; // 获取到了null的RtcmSnippet
    private static final int LH_MSG_EMPTY_RTCM_DATA = 204; // RtcmSnippet里面的buffer是null或为空
    private static final int LH_MSG_RTCM_ON_STATUS_CHANGED = 205; // rtcm 状态变化
    private static final int LH_MSG_DEVICE_ON_STATUS_CHANGED = 206; // device 状态变化
    private static final int LH_MSG_DEVICE_ON_DATA_CHANGED = 207; // device 发来数据
    private static final int LH_MSG_NOT_USE_INTERNAL_RTCM = 208; // 没有使用内置rtcm
    private static final int LH_MSG_INVALID_GGA_FORMAT = 209; // invalid GGA format
    private static final int LH_MSG_SET_DEVICE_ID_SUCCESS = 210; // set deviceId
    private static final int LH_MSG_DEVICE_ON_LOCATION_CHANGED = 211; // device 发来Location
    private static final int LH_MSG_DEVICE_ON_NMEA_CHANGED = 212; // device 发来NMEA数据

    // 表明当前处于的状态
    private static final int STATE_NONE = 300;
    /**
     * The do- methods only ever test for STATE_NONE, so INITIALIZED, CONNECTED and DISCONNECTED
     * all let work proceed; the distinction among them is only recorded.
     */
    private static final int STATE_INITIALIZED = 301;
    private static final int STATE_CONNECTED = 302;
    private static final int STATE_DISCONNECTED = 303;


    /**
     * Keeps doSaveTrack from starting a second TrackThread in one session; doClose resets it to
     * false.
     */
    private boolean mIsTracking;
    /**
     * Starts empty rather than null, and doInit sets it from Options. doSetDeviceId compares new
     * ids against it to drop repeats, and the stop-RTCM path and doClose reset it to empty so the
     * same id can be set again.
     */
    private String mCurrentDeviceId = "";
    /**
     * Written only through updateState by the do- methods, all of which run on the work thread.
     */
    private int mCurrentState = STATE_NONE;
    private Options mOptions;
    /**
     * These three are volatile because the work thread writes them while caller threads
     * (getRtcmAccount, getDeviceAdapter), device callbacks and the listener thread read them.
     */
    private volatile IRtcm mRtcm;
    private volatile DeviceAdapter mDeviceAdapter;
    private volatile QxLocationSListener mLocationSListener;

    /**
     * Started in the constructor. doClose quits its looper and drops the reference, and from then
     * on every public request is refused.
     */
    HandlerThread mWorkThread = new HandlerThread(WORK_THREAD_NAME);

    /**
     * Null means the service has been closed. Each public method copies it to a local first, so a
     * concurrent close cannot null it between the check and the post.
     */
    private volatile Handler mWorkHandler;
    /**
     * Created by doInit, so every QxLocationSListener callback runs on the Looper from Options, or
     * on the main thread when Options gives none.
     */
    private volatile Handler mListenerHandler;

    /**
     * The thread must be started before getLooper, which waits until the looper exists, so the
     * work handler can be built immediately.
     */
    public ManagerService() {
        // 初始化线程
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), new WorkHandlerCallback());
    }

    /**
     * Only queues the options. checkOptions, listener-handler setup and state change all happen
     * later in doInit on the work thread, not on this caller's thread.
     */
    public void init(Options options) {
        CloudLogUtil.saveAlways("10200",
                "options: " + options);
        BLog.e("10200",
                "options: " + options);
        Handler workHandler = mWorkHandler;
        // 防止此service已经被完全释放
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }
        Message.obtain(workHandler, WH_MSG_INIT, options).sendToTarget();
    }

    /**
     * A null adapter is queued too; doSetDeviceAdapter answers it with a null-adapter status to
     * the listener and keeps the current adapter.
     */
    public void setDeviceAdapter(DeviceAdapter deviceAdapter) {
        CloudLogUtil.saveAlways("10202",
                null);
        BLog.e("10202",
                "deviceAdapter: " + deviceAdapter);
        Handler workHandler = mWorkHandler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }
        Message.obtain(workHandler, WH_MSG_SET_DEVICE_ADAPTER, deviceAdapter).sendToTarget();
    }


    /**
     * Reads the volatile field on the caller's thread. It returns null until a queued
     * doSetDeviceAdapter has actually run, and null after close because the handler check fails
     * first.
     */
    public DeviceAdapter getDeviceAdapter() {
        if (ObjectUtil.isNull(mWorkHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return null;
        }
        return mDeviceAdapter;
    }

    /**
     * Also reached from DeviceListener.onReportDeviceId. Blank and repeated ids are filtered
     * later, in doSetDeviceId.
     */
    public void setDeviceId(String deviceId) {
        CloudLogUtil.saveAlways("10216",
                "deviceId: " + deviceId);
        BLog.e("10216",
                "deviceId: " + deviceId);
        Handler workHandler = mWorkHandler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }
        Message.obtain(workHandler, WH_MSG_SET_DEVICE_ID, deviceId).sendToTarget();
    }

    /**
     * Fed both by callers and by DeviceListener.onNmeaChanged; the internal-RTCM check and GGA
     * format check happen in doSendGga.
     */
    public void sendGga(String gga) {
        CloudLogUtil.saveOnlyOne("10218",
                "gga: " + gga);

        BLog.e("10218",
                "gga: " + gga);

        Handler workHandler = mWorkHandler;
        // 防止此service已经被完全释放
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }
        Message.obtain(workHandler, WH_MSG_SEND_GGA, gga).sendToTarget();
    }


    /**
     * Packs array and length into a Bundle because a Message carries a single obj; the work
     * callback reads the same "data" and "len" keys, so the names must match there.
     */
    public void sendRawData(byte[] data, int len) {
        CloudLogUtil.saveOnlyOne("10220",
                "data: " + data);
        BLog.e("10220",
                "data: " + data);
        Handler workHandler = mWorkHandler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        bundle.putInt("len", len);
        Message.obtain(workHandler, WH_MSG_SEND_RAW_DATA, bundle).sendToTarget();
    }

    /**
     * Runs on the caller's thread and reads mRtcm once into a local. mRtcm stays null until
     * startRtcm runs, either from a new non-blank device id or from a device-connect status with
     * internal RTCM on, which is why the error names three possible causes.
     */
    public QxRtcmAccount getRtcmAccount() {
        Handler workHandler = mWorkHandler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return null;
        }

        IRtcm rtcm = mRtcm;
        if (ObjectUtil.isNull(rtcm)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString() + " or "
                    + QXWZ_STATUS_NOT_USE_INTERNAL_RTCM.toString() + " or "
                    + QXWZ_STATUS_NULL_DEVICE_ID.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString() + " or "
                    + QXWZ_STATUS_NOT_USE_INTERNAL_RTCM.toString() + " or "
                    + QXWZ_STATUS_NULL_DEVICE_ID.toString());
            return null;
        }
        return rtcm.getRtcmAccount();
    }

    /**
     * removeMessages drops any close still queued, so repeated calls leave one WH_MSG_CLOSE
     * pending; messages queued ahead of it still run first.
     */
    public void close() {
        CloudLogUtil.saveAlways("10212",
                null);
        BLog.e("10212",
                "ManagerService close");
        Handler workHandler = mWorkHandler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }

        workHandler.removeMessages(WH_MSG_CLOSE);
        Message.obtain(workHandler, WH_MSG_CLOSE).sendToTarget();
    }

    /**
     * Removing a pending WH_MSG_CONNECT collapses repeats but can reorder requests. For example,
     * connect, disconnect, connect posted before the work thread runs leaves only disconnect then
     * connect in the queue.
     */
    public void connect() {
        CloudLogUtil.saveAlways("10204",
                null);
        BLog.e("10204",
                "connect");
        Handler workHandler = mWorkHandler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString());
            return;
        }
        workHandler.removeMessages(WH_MSG_CONNECT);
        Message.obtain(workHandler, WH_MSG_CONNECT).sendToTarget();
    }


    /**
     * Same collapsing as connect: only the latest queued disconnect is kept.
     */
    public void disconnect() {
        CloudLogUtil.saveAlways("10210",
                null);
        BLog.e("10210",
                "ManagerService disconnect");
        Handler workHandler = mWorkHandler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString()).printStackTrace();
            Log.e(TAG, QXWZ_STATUS_LOCATIONS_SDK_CLOSED + "");
            return;
        }
        workHandler.removeMessages(WH_MSG_DISCONNECT);
        Message.obtain(workHandler, WH_MSG_DISCONNECT).sendToTarget();
    }

    /**
     * A second init while already initialised does not reapply options; it only reports
     * LH_MSG_INITIALIZED, which can be posted because the first init created mListenerHandler.
     */
    private void doInit(Options options) {
        if (mCurrentState != STATE_NONE) {
            Message.obtain(mListenerHandler, LH_MSG_INITIALIZED).sendToTarget();
            return;
        }

        // Reached once per session because of the state check above; it wraps whatever default
        // handler is current at that moment.
        setupDefaultUncaughtExceptionHandler();
        Logger.e("doInit: " + options);

        // 检查options的完整性
        checkOptions(options);

        // 设置listener中handleMessage所在的线程
        Looper looper = options.getLooper();
        // Must exist before any LH_ message is posted, since every status path below goes through
        // this handler.
        mListenerHandler = new Handler(looper == null ? Looper.getMainLooper() : looper, new ListenerHandlerCallback());
        mLocationSListener = options.getQxLocationSListener();

        // mCurrentDeviceId starts as the id in Options, so a later setDeviceId with that same id
        // is dropped as a repeat and does not start RTCM.
        mOptions = options;
        if (null != mOptions) {
            mCurrentDeviceId = mOptions.getDeviceId();
        }


        // Only after this do the other do- methods stop rejecting work as not initialised.
        updateState(STATE_INITIALIZED);

        CloudLogUtil.saveAlways("10206",
                QXWZ_STATUS_LOCATIONS_INITIAL_SUCCESS.getCode());

        BLog.e("10206", QXWZ_STATUS_LOCATIONS_INITIAL_SUCCESS);

    }

    /**
     * Before init the request is only logged. A null adapter is reported to the listener and the
     * current adapter is kept. Otherwise the adapter gets a new DeviceListener and then init(),
     * and its class name is logged.
     */
    private void doSetDeviceAdapter(DeviceAdapter deviceAdapter) {
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString());

            return;
        }

        if (ObjectUtil.isNull(deviceAdapter)) {
            Message.obtain(mListenerHandler, LH_MSG_SET_NULL_DEVICE_ADAPTER).sendToTarget();
            return;
        }

        mDeviceAdapter = deviceAdapter;
        mDeviceAdapter.setListener(new DeviceListener());
        // 初始化其中的变量
        mDeviceAdapter.init();

        BLog.e("10207", QxSdkStatus.QXWZ_STATUS_DEVICEADAPTER_TYPE.toString() + " " + mDeviceAdapter.getClass().getSimpleName());
        CloudLogUtil.saveAlways("10207",
                QXWZ_STATUS_DEVICEADAPTER_TYPE.getCode() + " " + mDeviceAdapter.getClass().getSimpleName());
    }

    /**
     * Example: with "A" from Options, setDeviceId("A") is dropped with only a log line, and
     * setDeviceId("B") stores "B", reports success and calls startRtcm when internal RTCM is on. A
     * blank id reports a null-device-id status and changes nothing.
     */
    private void doSetDeviceId(String deviceId) {
        BLog.w("10217",
                "deviceId: " + deviceId);
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString());
            return;
        }

        if (StringUtil.isBlank(deviceId)) {
            Message.obtain(mListenerHandler, LH_MSG_SET_NULL_DEVICE_ID).sendToTarget();
            Logger.e(QXWZ_STATUS_SET_DEVICEID_FAILURE.toString() + "deviceId:" + deviceId + " mPrevDeviceId:" + mCurrentDeviceId);
            return;
        }

        // 当前的deviceId与之前的deviceId相同
        if (deviceId.equals(mCurrentDeviceId)) {
            // A repeat is only logged; no status reaches the listener.
            Logger.e(QXWZ_STATUS_SET_DEVICEID_FAILURE.toString() + "deviceId:" + deviceId + " mPrevDeviceId:" + mCurrentDeviceId);
            return;
        }

        mCurrentDeviceId = deviceId;

        // 反馈deviceId
        Message.obtain(mListenerHandler, LH_MSG_SET_DEVICE_ID_SUCCESS).sendToTarget();

        // 启动内部rtcm
        if (mOptions.isUseInternalRtcm()) {
            startRtcm();
        }
    }


    /**
     * Runs only with internal RTCM chosen. A null mRtcm means no session has been started yet;
     * that is reported as a null-device-id status, because setting a device id is what creates the
     * session.
     */
    private void doSendGga(String gga) {
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString());
            return;
        }
        // 用户没有选择使用内部rtcm
        if (!mOptions.isUseInternalRtcm()) {
            Message.obtain(mListenerHandler, LH_MSG_NOT_USE_INTERNAL_RTCM).sendToTarget();
            return;
        }

        if (ObjectUtil.isNull(mRtcm)) {
            Message.obtain(mListenerHandler, LH_MSG_SET_NULL_DEVICE_ID).sendToTarget();
            return;
        }

        // 检查GGA
        if (GgaUtil.isGgaSentence(gga)) {
            mRtcm.sendGga(gga);
        } else {
            Message.obtain(mListenerHandler, LH_MSG_INVALID_GGA_FORMAT).sendToTarget();
        }
    }

    /**
     * Calls connect() on every write, ahead of writeData, and does nothing when no adapter is set.
     */
    private void doSendRawData(byte[] data, int len) {
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString() + "or " + QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()).printStackTrace();
            Log.e(TAG, QXWZ_STATUS_LOCATIONS_NOT_INITIAL + "");
            return;
        }

        if (ObjectUtil.nonNull(mDeviceAdapter)) {
            mDeviceAdapter.connect();
            mDeviceAdapter.writeData(data);
        }
    }


    /**
     * Quits the work looper and clears mWorkHandler before the state check, so even an
     * uninitialised service releases its thread and all later public calls are refused. This
     * method is itself running on that looper; quit lets it finish, but any message still queued
     * behind it is dropped.
     */
    private void doClose() {
        BLog.e("10213", "ManagerService  doClose");
        if (mWorkThread != null) {
            mWorkThread.getLooper().quit();
            mWorkThread = null;
        }
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }
        // Before init there is no device, RTCM session or listener handler to release, so it stops
        // here.
        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString() + "or " + QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()).printStackTrace();
            Logger.e(QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString());
            return;
        }

        // 关闭device
        closeDevice();
        stopRtcm();

        CloudLogUtil.close();

        // Pending callbacks to the user are discarded, so nothing queued reaches the listener
        // after close.
        mListenerHandler.removeCallbacksAndMessages(null);
        mWorkHandler = null;
        mListenerHandler = null;
        mLocationSListener = null;

        mOptions = null;
        mDeviceAdapter = null;
        mRtcm = null;
        mCurrentDeviceId = "";

        mIsTracking = false;
        // Back in STATE_NONE, any do- method that still ran would reject its work.
        updateState(STATE_NONE);
    }

    /**
     * The state becomes CONNECTED even when no adapter is set; the real device outcome arrives
     * later as a status through DeviceListener.
     */
    private void doConnect() {
        BLog.w("10205", "doConnect mDeviceAdapter: " + mDeviceAdapter);
        BLog.w("10205", "doConnect mCurrentState: " + mCurrentState);

        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString() + "or " + QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()).printStackTrace();
            Log.e(TAG, QXWZ_STATUS_LOCATIONS_NOT_INITIAL + "");
            return;
        }

        if (ObjectUtil.nonNull(mDeviceAdapter)) {
            mDeviceAdapter.connect();
        }
        updateState(STATE_CONNECTED);
    }


    /**
     * RTCM is stopped here whatever the internal-RTCM option is; stopRtcm does nothing when there
     * is no session or it is idle.
     */
    private void doDisconnect() {
        BLog.e("10211",
                "ManagerService  doDisconnect mDeviceAdapter: " + mDeviceAdapter + " mCurrentState: " + mCurrentState);

        if (mCurrentState == STATE_NONE) {
            new IllegalStateException(QXWZ_STATUS_LOCATIONS_SDK_CLOSED.toString() + "or " + QXWZ_STATUS_LOCATIONS_NOT_INITIAL.toString()).printStackTrace();
            Log.e(TAG, QXWZ_STATUS_LOCATIONS_NOT_INITIAL + "");
            return;
        }

        if (ObjectUtil.nonNull(mDeviceAdapter)) {
            BLog.e("10211", "ManagerService  real disconnectDevice mDeviceAdapter == " + mDeviceAdapter.toString());
            mDeviceAdapter.disconnect();
        }

        // 关闭rtcm
        stopRtcm();
        updateState(STATE_DISCONNECTED);
    }


    private void doSaveTrack() {
        Logger.e("doSaveTrack: " + mIsTracking);
        if (!mIsTracking) {
            mIsTracking = true;
            new TrackThread(mOptions.getContext(), mOptions.getAppKey(), mOptions.getAppSecret(), //
                    mCurrentDeviceId, mOptions.getDeviceType(), "3.0.2",//
                    SdkType.ANDROID_LOCATIONS_SDK, CommonUtil.getGlobalTrackId(), 0, mWorkHandler).start();
        }
    }

    /**
     * Only a true result starts CloudLogUtil with buildInitParams and logs the stored
     * "resultMessage". Any Throwable from that setup is caught and logged, so it never escapes
     * into the work thread's looper.
     */
    private void doTrackResult(boolean hasTracked) {
        Logger.e("doTrackResult: " + hasTracked);
        try {
            // init CloudLog
            if (hasTracked) {
                CloudLogUtil.init(buildInitParams());

                Logger.e(QXWZ_STATUS_CREATE_TRACK_SUCESS.toString() + SharedUtil.getPreferStr(mOptions.getContext(), "resultMessage"));
                CloudLogUtil.saveAlways(QXWZ_STATUS_CREATE_TRACK_SUCESS.getCode() + "",
                        QXWZ_STATUS_CREATE_TRACK_SUCESS.getMessage() + SharedUtil.getPreferStr(mOptions.getContext(), "resultMessage"));
            } else {
                Logger.e(QXWZ_STATUS_CREATE_TRACK_FAILURE.toString());
            }
        } catch (Throwable e) {
            Logger.e("doTrackResult failed: " + e);
        }
    }

    /**
     * Delegates the null check to ObjectUtil, using the null-options status text as its message.
     */
    private void checkOptions(Options options) {
        ObjectUtil.checkNonNull(options, QXWZ_STATUS_NULL_OPTIONS.toString());
    }

    /**
     * Takes the device id from Options rather than mCurrentDeviceId, so a later setDeviceId does
     * not change it; the limit is fixed at 20.
     */
    private InitParams buildInitParams() {
        return new InitParams.Builder()
                .setContext(mOptions.getContext())
                .setAppKey(mOptions.getAppKey())
                .setDeviceId(mOptions.getDeviceId())
                .setAppSecret(mOptions.getAppSecret())
                .setTrackId(CommonUtil.getGlobalTrackId())
                .setSdkType(SdkType.ANDROID_LOCATIONS_SDK)
                .setLimit(20)
                .bulid();
    }

    /**
     * 关闭设备
     */
    private void closeDevice() {
        BLog.w("11111",
                "ManagerService closeDevice  mDeviceAdapter: " + mDeviceAdapter);
        // Disconnects only when the adapter reports connected, then destroys it in both cases.
        if (ObjectUtil.nonNull(mDeviceAdapter)) {
            if (mDeviceAdapter.isConnected()) {
                mDeviceAdapter.disconnect();
            }
            mDeviceAdapter.destroy();
        }
    }


    /**
     * Creates RealRtcm on first use and reuses it afterwards. A running session is stopped first,
     * so each call restarts with the current mOptions and a fresh QxRtcmListener. It is called on
     * the work thread by doSetDeviceId and on the device callback's thread by DeviceListener on
     * connect success.
     */
    private void startRtcm() {
        Logger.w("startRtcm");
        if (ObjectUtil.isNull(mRtcm)) {
            mRtcm = new RealRtcm();
            Logger.w("startRtcm firstly");
        } else {
            if (mRtcm.isStarted()) {
                stopRtcm();
            }
        }
        mRtcm.startRtcm(mOptions, new QxRtcmListener());
    }


    /**
     * Does nothing when there is no session or it is not started, so callers need no checks; mRtcm
     * is kept so startRtcm can reuse it.
     */
    private void stopRtcm() {
        Logger.w("stopRtcm: " + mRtcm);
        if (ObjectUtil.nonNull(mRtcm)) {
            if (mRtcm.isStarted()) {
                mRtcm.stop();
                Logger.w("real stopRtcm");
            }
        }
    }

    /**
     * Copies the volatile adapter to a local so a concurrent close cannot null it between the
     * check and the write; data is dropped when no adapter is set. The only caller passes a
     * non-null, non-empty array, which the length log relies on.
     */
    private void writeRtcmDataToDevice(byte[] rtcmData) {
        Logger.w("writeRtcmDataToDevice rtcmData: " + rtcmData.length);
        DeviceAdapter deviceAdapter = mDeviceAdapter;
        if (ObjectUtil.nonNull(deviceAdapter)) {
            Logger.w("real writeRtcmDataToDevice");
            deviceAdapter.writeData(rtcmData);
        }
    }

    private void updateState(int state) {
        mCurrentState = state;
    }


    /**
     * A null status is ignored. The listener is copied to a local because doClose may clear the
     * field from the work thread while this runs on the listener thread.
     */
    private void broadcastStatus(QxSdkStatus status) {
        if (ObjectUtil.isNull(status)) {
            return;
        }
        QxLocationSListener locationListener = mLocationSListener;
        if (ObjectUtil.nonNull(locationListener)) {
            locationListener.onStatusChanged(status.getCode(), status.getMessage());
        }
    }

    /**
     * Used for codes that device and RTCM callbacks deliver as plain numbers in msg.arg1, with the
     * message in msg.obj.
     */
    private void broadcastStatus(int statusCode, String statusMessage) {
        QxLocationSListener locationListener = mLocationSListener;
        if (ObjectUtil.nonNull(locationListener)) {
            locationListener.onStatusChanged(statusCode, statusMessage);
        }
    }

    /**
     * Like the other forwarders, it runs on the listener looper and does nothing once doClose has
     * cleared the listener.
     */
    private void broadcastDeviceData(byte[] data, int msgType) {
        QxLocationSListener locationListener = mLocationSListener;
        if (ObjectUtil.nonNull(locationListener)) {
            locationListener.onDeviceDataChanged(data, msgType);
        }
    }

    private void broadcastDeviceLocation(QxLocation location) {
        QxLocationSListener locationListener = mLocationSListener;
        if (ObjectUtil.nonNull(locationListener)) {
            locationListener.onLocationChanged(location);
        }
    }

    private void broadcastDeviceNmea(String nmea) {
        QxLocationSListener locationListener = mLocationSListener;
        if (ObjectUtil.nonNull(locationListener)) {
            locationListener.onNmeaChanged(nmea);
        }
    }



    /****************************************** 真正的执行 handler 逻辑的内部类 start **********************************************/
    private final class WorkHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Every case runs on the single work thread, so the do- methods never overlap one
            // another. Returning false lets Handler fall back to its own handleMessage, which does
            // nothing for a plain Handler.
            switch (msg.what) {
                case WH_MSG_INIT:
                    doInit((Options) msg.obj);
                    break;
                case WH_MSG_SET_DEVICE_ADAPTER:
                    doSetDeviceAdapter((DeviceAdapter) msg.obj);
                    break;
                case WH_MSG_SET_DEVICE_ID:
                    doSetDeviceId((String) msg.obj);
                    break;
                case WH_MSG_SEND_GGA:
                    doSendGga((String) msg.obj);
                    break;
                case WH_MSG_CLOSE:
                    doClose();
                    break;
                case WH_MSG_CONNECT:
                    doConnect();
                    break;
                case WH_MSG_DISCONNECT:
                    doDisconnect();
                    break;
                case WH_MSG_TRACK_RESULT:
                    doTrackResult((Boolean) msg.obj);
                    break;
                case WH_MSG_SEND_RAW_DATA:
                    // Unpacks the keys written by sendRawData; a mismatch there would give null
                    // data and zero length.
                    Bundle bundle = (Bundle) msg.obj;
                    byte[] data = bundle.getByteArray("data");
                    int len = bundle.getInt("len");
                    doSendRawData(data, len);
                    break;

                // Posted by DeviceListener on an SDK-requested disconnect. Clearing
                // mCurrentDeviceId means a later setDeviceId with the same id is accepted again
                // and restarts RTCM; the listener receives the timeout stop status with its code
                // in arg1.
                case WH_MSG_STOP_RTCM_AND_NOTIFY:
                    stopRtcm();
                    mCurrentDeviceId = "";

                    Message.obtain(mListenerHandler, LH_MSG_RTCM_ON_STATUS_CHANGED,
                            QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT.getCode(), 0,
                            QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT.getMessage()).sendToTarget();
                    CloudLogUtil.saveAlways("10213",
                            QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT.getCode());
                    BLog.e("10213",
                            QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT);
                    break;
                default:
                    break;
            }
            return false;
        }
    }
    /****************************************** 真正的执行 handler 逻辑的内部类 end **********************************************/

    private class ListenerHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the listener Looper. Each case turns one LH_ message into a
            // QxLocationSListener call, and some also write a log entry.
            switch (msg.what) {
                case LH_MSG_SET_DEVICE_ID_SUCCESS:
                    broadcastStatus(QXWZ_STATUS_SET_DEVICEID_SUCCESS);
                    BLog.e("10215",
                            QXWZ_STATUS_SET_DEVICEID_SUCCESS);
                    CloudLogUtil.saveOnlyOne("10215",
                            null);
                    break;
                case LH_MSG_INITIALIZED:
                    broadcastStatus(QXWZ_STATUS_LOCATIONS_INITIALIZED);
                    break;
                case LH_MSG_SET_NULL_DEVICE_ADAPTER:
                    broadcastStatus(QXWZ_STATUS_LOCATIONS_NULL_DEVICE_ADAPTER);
                    break;
                case LH_MSG_SET_NULL_DEVICE_ID:
                    broadcastStatus(QXWZ_STATUS_NULL_DEVICE_ID);
                    CloudLogUtil.saveOnlyOne("70102",
                            null);
                    BLog.e("70102",
                            "NULL_DEVICE_ID");
                    break;
                case LH_MSG_DEVICE_ON_DATA_CHANGED:
                    // The list built in onDataChanged is read as [data, msgType]; its order must match
                    // that code.
                    List<Object> list = (List<Object>) msg.obj;
                    byte[] data = (byte[]) list.get(0);
                    int msgType = (int) list.get(1);
                    broadcastDeviceData(data, msgType);
                    break;
                case LH_MSG_DEVICE_ON_LOCATION_CHANGED:
                    broadcastDeviceLocation((QxLocation) msg.obj);
                    break;
                case LH_MSG_DEVICE_ON_NMEA_CHANGED:
                    broadcastDeviceNmea((String) msg.obj);
                    break;
                case LH_MSG_DEVICE_ON_STATUS_CHANGED:
                    // arg1 holds the status code and obj the message text, as
                    // DeviceListener.onStatusChanged packs them.
                    broadcastStatus(msg.arg1, (String) msg.obj);
                    BLog.e("10208",
                            String.format("%s %s", msg.arg1, msg.obj));
                    CloudLogUtil.saveOnlyOne("10208",
                            String.format("%s %s", msg.arg1, msg.obj));
                    break;
                case LH_MSG_EMPTY_RTCM_DATA:
                    broadcastStatus(QXWZ_STATUS_EMPTY_RTCM_DATA);
                    CloudLogUtil.saveOnlyOne("70103",
                            null);
                    BLog.e("70103",
                            "EMPTY_RTCM_DATA");
                    break;
                case LH_MSG_NULL_RTCM_SNIPPET:
                    broadcastStatus(QXWZ_STATUS_NULL_RTCM_SNIPPET);
                    CloudLogUtil.saveOnlyOne("70100",
                            null);
                    BLog.e("70100",
                            "NULL_RTCM_SNIPPET");
                    break;
                case LH_MSG_RTCM_ON_STATUS_CHANGED:
                    broadcastStatus(msg.arg1, (String) msg.obj);
                    break;
                case LH_MSG_NOT_USE_INTERNAL_RTCM:
                    broadcastStatus(QXWZ_STATUS_NOT_USE_INTERNAL_RTCM);
                    break;
                case LH_MSG_INVALID_GGA_FORMAT:
                    broadcastStatus(QXWZ_STATUS_INVALID_GGA_FORMAT);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Callbacks may arrive on whatever thread the adapter uses. Data and status are passed on by
     * posting to the listener handler, while RTCM start and stop on status changes run directly on
     * that calling thread.
     */
    private class DeviceListener implements QxDeviceListener {

        @Override
        public void onStatusChanged(int statusCode, String statusMessage) {
            Handler listenerHandler = mListenerHandler;
            if (ObjectUtil.nonNull(listenerHandler)) {
                Message msg = Message.obtain();
                msg.what = LH_MSG_DEVICE_ON_STATUS_CHANGED;
                msg.arg1 = statusCode;
                msg.obj = statusMessage;
                listenerHandler.sendMessage(msg);
            }

            // 根据设备连接状态选择是否开始内部rtcm
            Handler workHandler = mWorkHandler;
            // mWorkHandler is null once doClose has run, and doClose clears it before mOptions, so
            // the RTCM steps below, which read mOptions, are skipped after close.
            if (ObjectUtil.isNull(workHandler)) {
                return;
            }
            //If the user has selected the internal rtcm mode and the device has connected
            if (statusCode == QXWZ_STATUS_DEVICE_CONNECT_SUCESS.getCode()) {
                if (mOptions.isUseInternalRtcm() && StringUtil.isNotBlank(mCurrentDeviceId)) {
                    startRtcm();
                }
            }

            // 设备断开, 断开rtcm
            if (statusCode == QXWZ_STATUS_DEVICE_DISCONNECT.getCode()) {
                if (mOptions.isUseInternalRtcm()) {
                    stopRtcm();
                }
            }

            // sdk本身断开设备
            if (statusCode == QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT.getCode()) {
                if (mOptions.isUseInternalRtcm()) {
                    // Unlike a plain device disconnect, this path is handed to the work thread,
                    // which also clears the device id and notifies the listener.
                    Message.obtain(workHandler, WH_MSG_STOP_RTCM_AND_NOTIFY).sendToTarget();
                }
            }
        }

        @Override
        public void onDataChanged(byte[] data, int msgType) {
            Handler listenerHandler = mListenerHandler;
            if (ObjectUtil.nonNull(listenerHandler)) {
                // The order [data, msgType] must match the reader in ListenerHandlerCallback;
                // msgType is boxed to Integer here and unboxed there.
                List<Object> msgData = new ArrayList<>(2);
                msgData.add(data);
                msgData.add(msgType);
                Message.obtain(listenerHandler, LH_MSG_DEVICE_ON_DATA_CHANGED, msgData).sendToTarget();
            }
        }

        @Override
        public void onNmeaChanged(String nmea, boolean needRtcm) {
            Handler listenerHandler = mListenerHandler;
            if (ObjectUtil.nonNull(listenerHandler)) {
                Message.obtain(listenerHandler, LH_MSG_DEVICE_ON_NMEA_CHANGED, nmea).sendToTarget();
            }

            // Only sentences flagged as needing RTCM and containing "GGA", for example one
            // starting "$GNGGA", are passed on. sendGga queues them, so GgaUtil validates them on
            // the work thread.
            if (!needRtcm) {
                return;
            }
            if (mOptions == null || !mOptions.isUseInternalRtcm() || nmea == null || !nmea.contains("GGA")) {
                return;
            }
            sendGga(nmea);
        }

        @Override
        public void onLocationChanged(QxLocation location) {
            Handler listenerHandler = mListenerHandler;
            if (ObjectUtil.nonNull(listenerHandler)) {
                Message.obtain(listenerHandler, LH_MSG_DEVICE_ON_LOCATION_CHANGED, location).sendToTarget();
            }
        }

        @Override
        public void onReportDeviceId(String deviceId) {
            // Only when the current id is the literal "QXSDKAUTO" is a non-blank reported id
            // adopted, through the normal queued setDeviceId path; any other current id is never
            // overwritten here.
            if ("QXSDKAUTO".equals(mCurrentDeviceId) && StringUtil.isNotBlank(deviceId)) {
                setDeviceId(deviceId);
            }
        }
    }

    /**
     * Receives output from the IRtcm session started in startRtcm. Correction bytes are written
     * straight to the device adapter on the calling thread, while problems and status go to the
     * listener handler.
     */
    private class QxRtcmListener implements RtcmListener {

        @Override
        public void onRtcmDataChanged(RtcmSnippet rtcmSnippet) {
            Logger.w("onRtcmDataChanged: " + (ObjectUtil.isNull(rtcmSnippet) || ObjectUtil.isNull(rtcmSnippet.getBuffer())
                    ? "null" : rtcmSnippet.getBuffer().length));
            // A null snippet and an empty buffer are reported as separate statuses, and nothing is
            // written to the device in either case.
            if (ObjectUtil.isNull(rtcmSnippet)) {
                Handler listenerHandler = mListenerHandler;
                if (ObjectUtil.nonNull(listenerHandler)) {
                    Message.obtain(listenerHandler, LH_MSG_NULL_RTCM_SNIPPET).sendToTarget();
                }
                return;
            }
            byte[] realData = rtcmSnippet.getBuffer();
            // 为空的情况需要被识别出来, 然后告诉用户返回数据有问题
            if (ObjectUtil.isNull(realData) || realData.length == 0) {
                Handler listenerHandler = mListenerHandler;
                if (ObjectUtil.nonNull(listenerHandler)) {
                    Message.obtain(listenerHandler, LH_MSG_EMPTY_RTCM_DATA).sendToTarget();
                }
                return;
            }
            // 写数据到设备
            writeRtcmDataToDevice(realData);

            BLog.e("10214",
                    QXWZ_STATUS_REQUEST_RTCM_DATA_SUCCESS);
            CloudLogUtil.saveOnlyOne("10214",
                    QXWZ_STATUS_REQUEST_RTCM_DATA_SUCCESS.toString());
        }

        @Override
        public void onStatusChanged(int statusCode, String statusMessage) {
            // The status is forwarded unchanged, with the code in arg1; ListenerHandlerCallback
            // passes it to broadcastStatus(int, String).
            Logger.e("onStatusChanged code: " + statusCode + " message: " + statusMessage);
            Handler listenerHandler = mListenerHandler;
            if (ObjectUtil.nonNull(listenerHandler)) {
                Message msg = Message.obtain();
                msg.what = LH_MSG_RTCM_ON_STATUS_CHANGED;
                msg.arg1 = statusCode;
                msg.obj = statusMessage;
                listenerHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Wraps the current default handler, so an uncaught exception on any thread is logged to the
     * cloud log and BLog before the previous handler runs.
     */
    private void setupDefaultUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new WrapperExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }


    private static class WrapperExceptionHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler mDefaultHandler;

        public WrapperExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            mDefaultHandler = defaultHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Logs first, then delegates to the wrapped handler, so the earlier crash handling
            // still takes place.
            CloudLogUtil.saveOnlyOneException("70101",
                    e);
            BLog.e("70101",
                    "Thread : " + t.getName() + " " + e);
            mDefaultHandler.uncaughtException(t, e);
        }

    }
}
