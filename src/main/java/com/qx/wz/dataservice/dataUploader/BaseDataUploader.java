/*
 * Shared base for the background uploaders. It creates the REST API factory and the shadow service
 * used for uploads, takes the WzDBHelper singleton, and registers itself for network changes.
 * Subclasses therefore start uploading when connectivity returns and stop when it drops. The
 * server configuration lives in a static field common to every uploader: the first constructor
 * fills it once, from the server or from a built-in default, and the second overwrites it with the
 * caller's value.
 */
package com.qx.wz.dataservice.dataUploader;

import android.content.Context;

import com.qx.wz.dbservice.dbHelper.WzDBHelper;
import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.util.internal.net.NetworkChangedCallback;
import com.qx.wz.util.internal.net.NetworkManager;

public abstract class BaseDataUploader implements NetworkChangedCallback {

  public WzDBHelper mWzDBHelper;
  public Context mContext;
  public String mAppKey;
  private PopApiServiceFactory mApiFactory;
  public ShadowService mShadowService;
  /**
   * Static, so every uploader instance sees the last value set, including the upload intervals it
   * schedules with.
   */
  public static ServerConfig mServerConfig;

  public BaseDataUploader(Context context, String mAppKey, String mAppSecret, String deviceId,
      String sdkType) {
    mApiFactory =
        PopApiServiceFactory.getInstance(Protocol.REST, mAppKey, mAppSecret, deviceId, context);
    mShadowService = mApiFactory.getShadowService();
    this.mAppKey = mAppKey;
    this.mContext = context;
    this.mWzDBHelper = WzDBHelper.getInstance(context);
    // NetworkManager is initialized before getIntance is used to register this callback.
    NetworkManager.init(context);
    NetworkManager.getIntance().registerCallback(this);
    // Fetched only while no configuration exists yet. Any exception is printed and leaves the
    // field null, so the default below applies.
    if (mServerConfig == null) {
      try {
        mServerConfig = (ServerConfig) mApiFactory.getServerConfigService().getConfigByAllConditions(deviceId,
            mAppKey,sdkType,ServerConfig.class);
      } catch (WzException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (mServerConfig == null) {
        // Default used when the server returns nothing, for example uploading logs and locations
        // every 60 seconds.
        String jsonStr =
            "{\"needUploadLocation\":true,\"needUploadLog\":true,\"quickUploadLocationSecond\":10,\"slowUploadLocationSecond\":30,"
                + "\"uploadLocationSecond\":60,\"uploadLogLevel\":\"DEBUG\",\"uploadLogSecond\":60,\"quickUploadMinDistance\":50,"
                + "\"slowUploadMinDistance\":100,\"waypointSendTime\":300,\"cloudLogSendTime\":300,\"networkFlowSendTime\":300,"
                + "\"sendGGASendTime\":5,\"isUploadWaypoint\":true,\"locationUploadMinTime\":10,\"locationUploadMinDistance\":50,"
                + "\"isUploadCloudLog\":true,\"isUploadNetworkFlow\":true,\"isUploadWarning\":true}";
        mServerConfig = JSON.parseObject(jsonStr, ServerConfig.class);
      }
    }
  }

  public BaseDataUploader(Context context, String mAppKey, String mAppSecret, String deviceId,
      ServerConfig serverConfig) {
    mApiFactory =
        PopApiServiceFactory.getInstance(Protocol.REST, mAppKey, mAppSecret, deviceId, context);
    mShadowService = mApiFactory.getShadowService();
    this.mAppKey = mAppKey;
    this.mContext = context;
    this.mWzDBHelper = WzDBHelper.getInstance(context);
    NetworkManager.init(context);
    NetworkManager.getIntance().registerCallback(this);
    // Replaces the shared configuration even if one was already loaded, affecting all existing
    // uploaders.
    mServerConfig = serverConfig;
  }

  @Override public void onNetworkChanged(boolean isConnected) {
    if (isConnected) {
      startUpLoader();
    } else {
      cancelUpLoader();
    }
  }

  protected abstract void startUpLoader();

  protected abstract void cancelUpLoader();

  public abstract void quit();
}
