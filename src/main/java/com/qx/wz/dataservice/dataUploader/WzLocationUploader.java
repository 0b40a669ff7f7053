/*
 * Uploads stored waypoints on a dedicated HandlerThread. One task repeats every
 * uploadLocationSecond seconds taken from the shared server configuration. Each run pulls up to 20
 * stored waypoints at a time, uploads those belonging to this uploader's track, deletes the batch
 * and repeats until nothing is left, then schedules the next run. The base class starts or cancels
 * the schedule on network changes, and quit stops it permanently.
 */
package com.qx.wz.dataservice.dataUploader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.milafen.android.common.beans.WzSdkType;
import com.milafen.android.common.eventbus.PopEventBus;
import com.milafen.android.common.util.Ulog;
import com.qx.wz.dbservice.dbObject.WaypointDO;
import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.util.ApiResultUtil;
import com.qx.wz.util.internal.net.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class WzLocationUploader extends BaseDataUploader {

  private final static String TAG = "WzLocationUploader";
  private HandlerThread handlerThread;
  private Handler mHandler;
  private WzLocationUploadTask mWzLocationUploadTask;
  private long mTrackId;
  /**
   * Number of rows requested from selectWaypoints per loop pass.
   */
  private int NUMBER_TO_UPLOADER = 20;
  /**
   * Set by quit; run checks it both before uploading and before posting itself again.
   */
  private boolean isExit;

  public WzLocationUploader(Context context, String mAppKey, String mAppSecret, long mTrackId,
      String deviceId, WzSdkType mSdkType) {
    super(context, mAppKey, mAppSecret, deviceId, mSdkType.name());
    this.mTrackId = mTrackId;
    handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    mHandler = new Handler(handlerThread.getLooper());
    mWzLocationUploadTask = new WzLocationUploadTask();
    // With no network at construction, the first run waits for onNetworkChanged to report a
    // connection.
    if (NetworkManager.getIntance().isNetworkAvailable()) {
      startUpLoader();
    }
  }

  public WzLocationUploader(Context context, String mAppKey, String mAppSecret, long mTrackId,
      String deviceId, ServerConfig serverConfig) {
    super(context, mAppKey, mAppSecret, deviceId, serverConfig);
    this.mTrackId = mTrackId;
    handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    mHandler = new Handler(handlerThread.getLooper());
    mWzLocationUploadTask = new WzLocationUploadTask();
    if (NetworkManager.getIntance().isNetworkAvailable()) {
      startUpLoader();
    }
  }

  @Override protected void startUpLoader() {
    if (mWzLocationUploadTask != null) {
      mHandler.removeCallbacks(mWzLocationUploadTask);
      // Any pending task is removed before posting, so repeated calls never stack up. The delay is
      // seconds times 1000L, computed as a long, so a 60-second setting waits 60000 ms.
      mHandler.postDelayed(mWzLocationUploadTask, mServerConfig.getUploadLocationSecond() * 1000L);
    }
  }

  @Override protected void cancelUpLoader() {
    if (mHandler != null) {
      mHandler.removeCallbacks(mWzLocationUploadTask);
    }
  }

  @Override public void quit() {
    isExit = true;
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
      // Stops the looper, so the thread finishes and later posts are never executed.
      mHandler.getLooper().quit();
    }
  }

  public class WzLocationUploadTask implements Runnable {

    @Override public void run() {
      // When the track id is 0, no waypoints are read, but the task is still rescheduled.
      if (0 != mTrackId && !isExit) {
        try {
          // 获取待提交上报数据
          List<WaypointDO> waypointsList = mWzDBHelper.selectWaypoints(NUMBER_TO_UPLOADER);
          while (waypointsList != null && waypointsList.size() > 0) {
            List<Waypoint> list = new ArrayList<>();
            for (int i = 0; i < waypointsList.size(); i++) {
              Waypoint waypoint =
                  JSON.parseObject(waypointsList.get(i).getJsonValue(), Waypoint.class);
              // Rows that parse to null or belong to another track are left out of the upload but
              // are still deleted with the batch.
              if (waypoint != null && waypoint.getTid() == mTrackId) {
                list.add(waypoint);
              }
            }
            if (list.size() > 0) {
              Result result = mShadowService.uploadWaypoints(list);
              Ulog.d(TAG,result.getCode() + "_" + result.getMessage());
              ApiResultUtil.checkApiResult(result);
            }
            // Runs only after the upload and result check return, so a batch whose upload throws
            // is kept and retried on the next scheduled run.
            mWzDBHelper.deleteWaypoints(waypointsList);
            waypointsList = mWzDBHelper.selectWaypoints(NUMBER_TO_UPLOADER);
          }
        } catch (WzException e) {
          PopEventBus.debug("report log to server failed. " + e.getCode() + "-" + e.getMessage());
        } catch (Exception e) {
          PopEventBus.debug("report device location to server failed.", e);
        }
      }
      // Clearing any queued copy first keeps exactly one task pending after this run reposts.
      mHandler.removeCallbacks(mWzLocationUploadTask);
      if (!isExit) {
        mHandler.postDelayed(mWzLocationUploadTask, mServerConfig.getUploadLocationSecond() * 1000L);
      }
    }
  }
}
