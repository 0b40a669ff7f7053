/*
 * Converts location fixes into Waypoint records and stores them as JSON through the inherited
 * database helper, for the WzLocationUploader built in the constructor to upload in batches.
 * insertLocation passes each fix to transformWaypointJson. That method copies position, altitude,
 * speed and bearing from the fix and reads quality and diagnostic values from the fix's extra map.
 * Fixes without an extra map are dropped, and quit stops the uploader's thread.
 */
package com.qx.wz.dataservice.dataOperation;

import android.content.Context;
import android.text.TextUtils;

import com.milafen.android.common.beans.GpsFixQuality;
import com.milafen.android.common.beans.WzOutLocation;
import com.milafen.android.common.beans.WzSdkType;
import com.qx.wz.dataservice.dataUploader.WzLocationUploader;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Waypoint;
import com.qx.wz.util.internal.DataUtils;
import com.qx.wz.util.internal.StringUtils;

import java.util.Date;

public class WzLocationService extends BaseDataOperationService {

  private String mDeviceId;
  private long mTrackId;
  private Context mContext;
  private String mAppKey;
  private WzLocationUploader mWzLocationUploader;

  public WzLocationService(Context mContext, String mAppKey, String mAppSecret, long mTrackId,
      String deviceId, WzSdkType mSdkType) {
    super(mContext);
    this.mContext = mContext;
    this.mAppKey = mAppKey;
    this.mTrackId = mTrackId;
    this.mDeviceId = deviceId;
    if (mWzLocationUploader == null) {
      mWzLocationUploader = new WzLocationUploader(this.mContext, this.mAppKey, mAppSecret, mTrackId, this.mDeviceId,
          mSdkType);
    }
  }

  public WzLocationService(Context mContext, String mAppKey, String mAppSecret, long mTrackId,
      String deviceId, ServerConfig mServerConfig) {
    super(mContext);
    this.mContext = mContext;
    this.mAppKey = mAppKey;
    this.mTrackId = mTrackId;
    this.mDeviceId = deviceId;
    if (mWzLocationUploader == null) {
      mWzLocationUploader = new WzLocationUploader(this.mContext, this.mAppKey, mAppSecret, mTrackId, this.mDeviceId,
          mServerConfig);
    }
  }

  /**
   * transformWaypointJson returns null when the fix has no extra map. TextUtils.isEmpty treats
   * null as empty, so such a fix is skipped without storing anything.
   */
  public void insertLocation(WzOutLocation location) {
    String json = transformWaypointJson(location);
    if (!TextUtils.isEmpty(json)) {
      mWzDBHelper.insertWaypoint(json);
    }
  }

  @Override public void quit() {
    if (mWzLocationUploader != null) {
      mWzLocationUploader.quit();
    }
  }

  /**
   * Builds the JSON for one waypoint, or returns null when the extra map is absent. Extra values
   * are strings keyed by WzOutLocation constants and are converted one at a time. A non-blank fix
   * quality that is not an integer makes Integer.valueOf throw NumberFormatException, which leaves
   * insertLocation uncaught.
   */
  private String transformWaypointJson(WzOutLocation outLocation) {
    if (outLocation.getExtraMap() != null) {
      // Fix quality starts as the integer code of GpsFixQuality.INVALID and is replaced only by a
      // non-blank map entry. For example, an entry of "4" yields 4, while an absent or blank entry
      // keeps the INVALID code.
      GpsFixQuality defalutFixQuality = GpsFixQuality.INVALID;
      int fixQuality = defalutFixQuality.toInt();
      String fix = outLocation.getExtraMap().get(WzOutLocation.FIX_QUALITY);
      if (StringUtils.isNotBlank(fix)) {
        fixQuality = Integer.valueOf(fix);
      }
      int satellitesInUse =
          DataUtils.toInt(outLocation.getExtraMap().get(WzOutLocation.SATELLITES_IN_USE));
      int beidouSatellitesInUse =
          DataUtils.toInt(outLocation.getExtraMap().get(WzOutLocation.BEIDOU_IN_USE));
      int cn0GreatThan40 = DataUtils.toInt(outLocation.getExtraMap().get(WzOutLocation.CN0_GREAT_THAN_40));
      double horizontalDilution = DataUtils.toDouble(
          outLocation.getExtraMap().get(WzOutLocation.HORIZONTAL_DILUTION));
      int dgpsAge = DataUtils.toInt(outLocation.getExtraMap().get(WzOutLocation.DGPS_AGE));
      String qualityFlag = outLocation.getExtraMap().get(WzOutLocation.QUALITY_FLAG);
      String errorFlag = outLocation.getExtraMap().get(WzOutLocation.ERROR_FLAG);
      int gnssCpu = DataUtils.toInt(outLocation.getExtraMap().get(WzOutLocation.GNSS_CPU));
      int insCpu = DataUtils.toInt(outLocation.getExtraMap().get(WzOutLocation.INS_CPU));
      int liveCount = DataUtils.toInt(outLocation.getExtraMap().get(WzOutLocation.LIVE_COUNT));
      // The reference user id is always sent as an empty string.
      String refUserId = "";
      String accuracyRange = outLocation.getExtraMap().get(WzOutLocation.ACCURACY_RANGE);
      // Passes the fix's own time and, separately, the current wall-clock time in milliseconds.
      // The other values follow the Waypoint constructor's parameter order, and the last argument
      // is null.
      Waypoint waypoint =
          new Waypoint(mAppKey, mDeviceId, mTrackId, outLocation.getTime(), outLocation.getLatitude(),
              outLocation.getLongitude(), outLocation.getAltitude(), outLocation.getSpeed(),
              outLocation.getBearing(), new Date().getTime(), fixQuality, satellitesInUse,
              beidouSatellitesInUse, cn0GreatThan40, horizontalDilution, dgpsAge, qualityFlag, errorFlag,
              gnssCpu, insCpu, liveCount, refUserId,accuracyRange,null);
      return JSON.toJSONString(waypoint);
    }
    return null;
  }
}
