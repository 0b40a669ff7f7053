/*
 * Uploads stored cloud logs on a dedicated HandlerThread. A single task is scheduled every
 * uploadLogSecond seconds from the shared server configuration. Each run drains the database in
 * batches of 20, sends the logs whose track id matches this uploader's, and then reschedules
 * itself. Network changes reported by the base class start or cancel the schedule, and quit ends
 * the thread.
 */
package com.qx.wz.dataservice.dataUploader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.milafen.android.common.beans.WzSdkType;
import com.milafen.android.common.eventbus.PopEventBus;
import com.milafen.android.common.util.Ulog;
import com.qx.wz.dbservice.dbObject.CloudLogDO;
import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.util.ApiResultUtil;
import com.qx.wz.util.internal.net.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class WzCloudLogUploader extends BaseDataUploader {

  private final static String TAG = WzCloudLogUploader.class.getSimpleName();
  private HandlerThread handlerThread;
  private Handler mHandler;
  private WzCloudLogUploaderTask mWzCloudLogUploaderTask;
  private long mTrackId;
  /**
   * Batch size passed to selectCloudLogs on each pass of the drain loop.
   */
  private int NUMBER_TO_UPLOADER = 20;
  /**
   * Set by quit and checked before each run and before rescheduling, so a run that is already
   * executing does not post another task.
   */
  private boolean isExit;

  public WzCloudLogUploader(Context context, String mAppKey, String mAppSecret, long mTrackId, String deviceId,
      WzSdkType mSdkType) {
    super(context, mAppKey, mAppSecret, deviceId, mSdkType.name());
    this.mTrackId = mTrackId;
    handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    mHandler = new Handler(handlerThread.getLooper());
    mWzCloudLogUploaderTask = new WzCloudLogUploaderTask();
    // Without a network at construction, nothing is scheduled until onNetworkChanged reports a
    // connection.
    if (NetworkManager.getIntance().isNetworkAvailable()) {
      startUpLoader();
    }
  }

  public WzCloudLogUploader(Context context, String mAppKey, String mAppSecret, long mTrackId, String deviceId,
      ServerConfig serverConfig) {
    super(context, mAppKey, mAppSecret, deviceId, serverConfig);
    this.mTrackId = mTrackId;
    handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    mHandler = new Handler(handlerThread.getLooper());
    mWzCloudLogUploaderTask = new WzCloudLogUploaderTask();
    if (NetworkManager.getIntance().isNetworkAvailable()) {
      startUpLoader();
    }
  }

  @Override protected void startUpLoader() {
    if (mWzCloudLogUploaderTask != null) {
      mHandler.removeCallbacks(mWzCloudLogUploaderTask);
      // Removing first keeps at most one pending task when this is called repeatedly. Seconds
      // become milliseconds in long arithmetic, so 60 gives a 60000 ms delay.
      mHandler.postDelayed(mWzCloudLogUploaderTask, mServerConfig.getUploadLogSecond() * 1000L);
    }
  }

  @Override protected void cancelUpLoader() {
    if (mHandler != null) {
      mHandler.removeCallbacks(mWzCloudLogUploaderTask);
    }
  }

  @Override public void quit() {
    isExit = true;
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
      // Ends the handler thread, so tasks posted to this handler afterwards never run.
      mHandler.getLooper().quit();
    }
  }

  private class WzCloudLogUploaderTask implements Runnable {

    @Override public void run() {
      // A track id of 0 skips the upload but still reschedules the task.
      if (0 != mTrackId && !isExit) {
        try {
          // 获取待提交日志
          List<CloudLogDO> cloudLogList = mWzDBHelper.selectCloudLogs(NUMBER_TO_UPLOADER);
          while (cloudLogList != null && cloudLogList.size() > 0) {
            List<CloudLog> list = new ArrayList<>();
            for (int i = 0; i < cloudLogList.size(); i++) {
              CloudLog cloudLog =
                  JSON.parseObject(cloudLogList.get(i).getJsonValue(), CloudLog.class);
              // Logs of other tracks are not sent, yet they are deleted along with the batch
              // below.
              if (mTrackId == cloudLog.getTid()) {
                list.add(cloudLog);
              }
            }
            if (list.size() > 0) {
              Result result = mShadowService.uploadCloudLogs(list);
              Ulog.d("##", result.getCode() + "_" + result.getMessage());
              ApiResultUtil.checkApiResult(result);
            }
            // Deletion follows the upload call and result check, so if either throws, the batch
            // stays stored and is selected again on the next run. For example, 20 rows whose
            // upload fails remain for the next interval.
            mWzDBHelper.deleteCloudLogs(cloudLogList);
            cloudLogList = mWzDBHelper.selectCloudLogs(NUMBER_TO_UPLOADER);
          }
        } catch (WzException e) {
          PopEventBus.debug("report log to server failed. " + e.getCode() + "-" + e.getMessage());
        } catch (Exception e) {
          PopEventBus.debug("report log to server failed.", e);
        }
      }
      // Removing before reposting avoids a second copy if startUpLoader queued the task while this
      // run was busy.
      mHandler.removeCallbacks(mWzCloudLogUploaderTask);
      if (!isExit) {
        mHandler.postDelayed(mWzCloudLogUploaderTask, mServerConfig.getUploadLogSecond() * 1000L);
      }
    }
  }
}
