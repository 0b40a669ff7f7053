/*
 * Turns cloud log messages into CloudLog records, serializes them to JSON with fastjson and stores
 * them through the inherited database helper. The constructor also builds a WzCloudLogUploader for
 * the same app key, track and device. That uploader runs on its own thread and periodically
 * uploads stored cloud logs, and quit stops it.
 */
package com.qx.wz.dataservice.dataOperation;

import android.content.Context;

import com.milafen.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.dataUploader.WzCloudLogUploader;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.CloudLog;
import com.qx.wz.pop.rpc.dto.ServerConfig;

import java.util.Date;

public class WzCloudLogService extends BaseDataOperationService {

  private Context mContext;
  private long mTrackId;
  private String mDeviceId;
  private String mAppKey;
  private WzCloudLogUploader mWzCloudLogUploader;

  public WzCloudLogService(Context mContext, String mAppKey, String mAppSecret, long mTrackId,
      String mDeviceId, WzSdkType mSdkType) {
    super(mContext);
    this.mContext = mContext;
    this.mAppKey = mAppKey;
    this.mTrackId = mTrackId;
    this.mDeviceId = mDeviceId;
    if (mWzCloudLogUploader == null) {
      mWzCloudLogUploader = new WzCloudLogUploader(this.mContext, this.mAppKey, mAppSecret, mTrackId, mDeviceId,
          mSdkType);
    }
  }

  public WzCloudLogService(Context mContext, String mAppKey, String mAppSecret, long mTrackId,
      String mDeviceId, ServerConfig mServerConfig) {
    super(mContext);
    this.mContext = mContext;
    this.mAppKey = mAppKey;
    this.mTrackId = mTrackId;
    this.mDeviceId = mDeviceId;
    if (mWzCloudLogUploader == null) {
      mWzCloudLogUploader = new WzCloudLogUploader(this.mContext, this.mAppKey, mAppSecret, mTrackId, mDeviceId,
          mServerConfig);
    }
  }

  public void insertCloudLog(String content, String source, long timestamp) {
    // Stamps the record with the current wall-clock time in epoch milliseconds. It carries the app
    // key, device id and track id that were given to the constructor.
    CloudLog cloudLog = new CloudLog(mAppKey, mDeviceId, mTrackId, new Date().getTime(), content, 1, source,
        null);
    String json = JSON.toJSONString(cloudLog);
    mWzDBHelper.insertCloudLog(json);
  }

  public void insertCloudLogWithTime(String content, String source, long timestamp, Date date) {
    // Works like insertCloudLog, except that the record time comes from the given date, which must
    // not be null.
    CloudLog cloudLog = new CloudLog(mAppKey, mDeviceId, mTrackId, date.getTime(), content, 1,
        source, null);
    String json = JSON.toJSONString(cloudLog);
    mWzDBHelper.insertCloudLog(json);
  }

  /**
   * Only stops the uploader's thread and its pending uploads; records already stored are left as
   * they are.
   */
  @Override public void quit() {
    if (mWzCloudLogUploader != null) {
      mWzCloudLogUploader.quit();
    }
  }
}
