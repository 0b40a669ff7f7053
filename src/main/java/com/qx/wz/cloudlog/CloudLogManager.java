/*
 * Buffers tagged log lines in a local store and uploads them periodically. Every operation runs on
 * one dedicated HandlerThread, so this class's state is touched by a single thread. The public
 * methods only post messages. WorkHandlerCallback sends each message to a do* method, and mState
 * enforces the order init, then startUpload, then close. Once uploading starts, uploadNext
 * schedules MSG_UPLOAD_NEXT after a delay taken from the server config. Each doUpload reads a
 * batch, drops rows that fail to parse or belong to another track id, hands the rest to the
 * uploader and reschedules itself. The server config that the uploader fetches comes back as
 * MSG_SERVER_CONFIG and adjusts the provider's hourly insert cap.
 */
package com.qx.wz.cloudlog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qx.wz.cloudlog.api.ServerConfig;
import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.common.config.Config;
import com.qx.wz.gson.Gson;
import com.qx.wz.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class CloudLogManager {

    private final static String TAG = "$CLOUDLOG";
    /**
     * Batch size that doUpload uses when InitParams carries a limit of zero or less.
     */
    private static final int DEFAULT_LIMIT = 20;

    /**
     * 初始化
     */
    private static final int MSG_INIT = 10;
    /**
     * 开始上传
     */
    private static final int MSG_START_UPLOAD = 11;
    /**
     * 存入日志
     */
    private static final int MSG_INSERT_CLOUD_LOG = 12;
    /**
     * 上传下一条云日志
     */
    private static final int MSG_UPLOAD_NEXT = 13;

    /**
     * 退出
     */
    private static final int MSG_CLOSE = 14;

    /**
     * Lifecycle values kept in mState: NONE before init and after close, INITIALIZED after doInit
     * succeeds, and STARTED_UPLOAD once the polling loop runs.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_STARTED_UPLOAD = 2;
    /**
     * 服务器相关配置
     */
    public static final int MSG_SERVER_CONFIG = 15;

    /**
     * Public so other classes can post to the work handler; doClose clears pending ones together
     * with the upload and config messages.
     */
    public static final int MSG_UPLOAD_SUCESS = 16;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CloudLogManager sCloudLogManager;

    /**
     * Read and written only on the work thread, inside the do* methods.
     */
    private int mState = STATE_NONE;

    private InitParams mInitParams;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    private CloudLogProvider mCloudLogProvider;
    private CloudLogUploader mCloudLogUploader;
    private long mTrackId;
    private ServerConfig mServerConfig;

    /**
     * The worker thread starts here and doClose does not stop it, so a later init after close
     * reuses the same thread.
     */
    private CloudLogManager() {
        mWorkThread = new HandlerThread("cloud-log");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), new WorkHandlerCallback());
    }

    public static CloudLogManager getInstance() {
        if (sCloudLogManager == null) {
            synchronized (CloudLogManager.class) {
                if (sCloudLogManager == null) {
                    sCloudLogManager = new CloudLogManager();
                }
            }
        }
        return sCloudLogManager;
    }


    /**
     * removeMessages drops an init that is still queued, so only the latest params reach doInit.
     * doInit ignores them unless the state is NONE, so a second init without close keeps the first
     * params.
     */
    public void init(InitParams params) {
        if (mWorkHandler == null) {
            return;
        }
        mWorkHandler.removeMessages(MSG_INIT);
        Message.obtain(mWorkHandler, MSG_INIT, params).sendToTarget();
    }


    /**
     * Tag and line travel as a two-element list that handleMessage reads back by index. Unlike
     * init, repeated inserts are not collapsed: each call queues its own message.
     */
    public void insertCloudLog(String tag, String line) {
        if (mWorkHandler == null) {
            return;
        }
        List<String> params = new ArrayList<>(2);
        params.add(tag);
        params.add(line);
        Message.obtain(mWorkHandler, MSG_INSERT_CLOUD_LOG, params).sendToTarget();
    }


    /**
     * Messages run in FIFO order, so calling init and then startUpload works even before init has
     * been handled. A start request handled before any init is dropped.
     */
    public void startUpload() {
        if (mWorkHandler == null) {
            return;
        }
        mWorkHandler.removeMessages(MSG_START_UPLOAD);
        Message.obtain(mWorkHandler, MSG_START_UPLOAD).sendToTarget();
    }

    /**
     * Messages are handled in order, so inserts posted before close are first stored and then
     * wiped by deleteAllCloudLogs.
     */
    public void close() {
        if (mWorkHandler == null) {
            return;
        }
        mWorkHandler.removeMessages(MSG_CLOSE);
        Message.obtain(mWorkHandler, MSG_CLOSE).sendToTarget();

    }

    /**
     * Accepts params only in state NONE, only when they are non-null, and only when their SdkType
     * equals Config.sCurrentSdkType. Otherwise it returns silently and the state stays NONE, so
     * later inserts and startUpload are ignored.
     */
    private void doInit(InitParams params) {
        if (mState != STATE_NONE) {
            return;
        }
        if (params == null) {
            return;
        }
        SdkType sdkTypeByUser = params.getSdkType();
        if (Config.sCurrentSdkType != sdkTypeByUser) {
            return;
        }
        mInitParams = params;
        Context context = params.getContext();
        String appKey = params.getAppKey();
        String appSecret = params.getAppSecret();
        String deviceId = params.getDeviceId();
        mTrackId = params.getTrackId();

        mCloudLogUploader = new CloudLogUploader(mWorkHandler, context, appKey, appSecret, deviceId, sdkTypeByUser.name());
        // If the config request started by the uploader's constructor has not yet delivered a
        // result, the cap falls back to 500 inserts per hour. MSG_SERVER_CONFIG later updates it
        // through setServerConfig.
        int count = mCloudLogUploader.getCurrentServerConfig() == null ? 500 : mCloudLogUploader.getCurrentServerConfig().getCloudLogOneHourCount();
        mCloudLogProvider = new CloudLogProvider(context, appKey, deviceId, mTrackId, count);
        updateState(STATE_INITIALIZED);
    }

    /**
     * Inserts handled before a successful init are dropped, not buffered.
     */
    private void doInsertCloudLog(String tag, String line) {
        if (mState == STATE_NONE) {

            return;
        }
        mCloudLogProvider.insertCloudLog(tag, line);
    }

    /**
     * Only the first call after init starts the loop. Moving to STARTED_UPLOAD stops repeated
     * calls from starting a second chain of MSG_UPLOAD_NEXT messages. The first upload runs after
     * one full delay.
     */
    private void doStartUpload() {
        if (mState != STATE_INITIALIZED) {
            return;
        }
        updateState(STATE_STARTED_UPLOAD);
        uploadNext();
    }

    /**
     * Runs once per MSG_UPLOAD_NEXT. It reschedules itself unless the state has left
     * STARTED_UPLOAD or a throwable is caught; in both cases no further message is posted and
     * polling ends.
     */
    private void doUpload() {
        try {
            if (mState != STATE_STARTED_UPLOAD) {
                return;
            }
            // skip this round but keep polling
            if (Config.RESULTCODE != 0) {
                uploadNext();
                return;
            }
            int limit = mInitParams.getLimit();
            // Example: a limit of 0 or -5 becomes 20, and a limit of 50 stays 50.
            limit = limit <= 0 ? DEFAULT_LIMIT : limit;
            // Returns null when Config.RESULTCODE is nonzero or on error; the null check below
            // then skips straight to rescheduling.
            List<CloudLogDO> cloudLogDOs = mCloudLogProvider.selectCloudLogs(limit);
            Gson gson = new Gson();
            if (cloudLogDOs != null && !cloudLogDOs.isEmpty()) {
                List<CloudLog> needUploadCloudLogs = new ArrayList<>();
                List<CloudLogDO> needDeleteCloudLogDOs = new ArrayList<>();
                for (int i = 0; i < cloudLogDOs.size(); i++) {
                    CloudLogDO cloudLogDO = cloudLogDOs.get(i);
                    if (cloudLogDO == null) {
                        continue;
                    }
                    // Each row holds a CloudLog as JSON. Rows whose tid differs from this
                    // session's track id, and rows that parse to null, are queued for deletion
                    // instead of upload.
                    CloudLog cloudLog = gson.fromJson(cloudLogDO.getJsonValue(), CloudLog.class);
                    if (cloudLog != null) {
                        if (cloudLog.getTid() == mTrackId) {
                            needUploadCloudLogs.add(cloudLog);
                        } else {
                            needDeleteCloudLogDOs.add(cloudLogDO);
                        }
                    } else {
                        needDeleteCloudLogDOs.add(cloudLogDO); //删除异常日志
                    }
                }

                //删除上个task的日志
                if (!needDeleteCloudLogDOs.isEmpty()) {
                    mCloudLogProvider.deleteCloudLogs(needDeleteCloudLogDOs);
                }

                logd("-99997", "needUploadCloudLogs: " + needUploadCloudLogs);
                // The full selected batch, including rows just deleted, is passed as the rows to
                // delete after a successful upload. upload returns false without sending when the
                // list is empty or there is no network.
                mCloudLogUploader.upload(mCloudLogProvider, needUploadCloudLogs, cloudLogDOs);
            }
            // Scheduled even when nothing was selected, so polling continues at the configured
            // interval.
            uploadNext();
        } catch (Throwable throwable) {
            loge("-99999", throwable.getMessage());
        }
    }

    /**
     * Acts only when initialized and while the current SdkType still matches the one given to
     * init; otherwise close does nothing.
     */
    private void doClose() {
        if (mState == STATE_NONE) {
            new IllegalStateException("init should be called first").printStackTrace();
            return;
        }
        if (Config.sCurrentSdkType != mInitParams.getSdkType()) {
            return;
        }
        if (mWorkHandler != null) {
            // Clears the pending MSG_UPLOAD_NEXT, which stops the polling loop; inserts queued
            // after close stay for a following init.
            mWorkHandler.removeMessages(MSG_UPLOAD_NEXT);
            mWorkHandler.removeMessages(MSG_SERVER_CONFIG);
            mWorkHandler.removeMessages(MSG_UPLOAD_SUCESS);
        }
        if (mCloudLogProvider != null) {
            // Every stored log is discarded, uploaded or not, before the database helper is
            // closed.
            mCloudLogProvider.deleteAllCloudLogs();
            mCloudLogProvider.close();
        }
        if (mCloudLogUploader != null) {
            mCloudLogUploader.close();
        }
        // Returning to NONE lets a new init be accepted. Any MSG_UPLOAD_NEXT still queued exits
        // early in doUpload.
        updateState(STATE_NONE);
    }

    /**
     * Delay is uploadLogSecond from the server config, or 60 seconds before one is known. Example:
     * a value of 30 gives 1000 * 30 = 30000 ms. Requires mCloudLogUploader, so it is only reached
     * after init.
     */
    private void uploadNext() {
        Message message = mWorkHandler.obtainMessage();
        message.what = MSG_UPLOAD_NEXT;
        ServerConfig serverConfig = mCloudLogUploader.getCurrentServerConfig();
        long second = serverConfig == null ? 60L : serverConfig.getUploadLogSecond();
        mWorkHandler.sendMessageDelayed(message, 1000 * second);
    }

    private void updateState(int state) {
        mState = state;
    }

    /**
     * Produces TAG,epochMillis,code,line, the same layout the provider and uploader use.
     */
    private String getLog(String code, String line) {
        return String.format(TAG + "," + System.currentTimeMillis() + ",%s,%s", code, line);
    }

    private void loge(String code, String line) {
        Logger.e(getLog(code, line));
    }

    private void logd(String code, String line) {
        Logger.d(getLog(code, line));
    }

    /**
     * Runs on the work thread through MSG_SERVER_CONFIG. It uses the uploader and provider, so it
     * depends on doInit having created them; an exception here is caught and logged by
     * handleMessage.
     */
    public void setServerConfig(ServerConfig serverConfig) {
        mServerConfig = serverConfig;
        int count = mCloudLogUploader.getCurrentServerConfig() == null ? 500 : mServerConfig.getCloudLogOneHourCount();
        mCloudLogProvider.setCount(count);
    }

    /**
     * A throwable from any handler is logged instead of reaching the looper. Returning false also
     * lets the Handler's own handleMessage run.
     */
    private class WorkHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_INIT:
                        InitParams params = (InitParams) msg.obj;
                        doInit(params);
                        break;
                    case MSG_INSERT_CLOUD_LOG:
                        List<String> stringList = (List<String>) msg.obj;
                        doInsertCloudLog(stringList.get(0),
                                stringList.get(1));
                        break;
                    case MSG_START_UPLOAD:
                        doStartUpload();
                        break;
                    case MSG_UPLOAD_NEXT:
                        doUpload();
                        break;
                    case MSG_CLOSE:
                        doClose();
                        break;
                    case MSG_SERVER_CONFIG:
                        ServerConfig serverConfig = (ServerConfig) msg.obj;
                        setServerConfig(serverConfig);
                        break;
                }
            } catch (Throwable throwable) {
                loge("-99999", throwable.getMessage());
            }
            return false;
        }
    }
}
