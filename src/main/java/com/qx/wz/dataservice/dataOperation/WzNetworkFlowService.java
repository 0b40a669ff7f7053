/*
 * Records network traffic amounts through the inherited database helper, both from direct
 * insertNetworkFlow calls and from network-flow events delivered on PopEventBus. Each constructor
 * registers the instance on the default bus and builds a WzNetworkFlowUploader for the same app
 * key, track and device. quit stops the uploader and unregisters from the bus, so a service stays
 * subscribed until it is quit.
 */
package com.qx.wz.dataservice.dataOperation;

import android.content.Context;

import com.milafen.android.common.beans.WzSdkType;
import com.milafen.android.common.eventbus.MessageEvent;
import com.milafen.android.common.eventbus.PopEventBus;
import com.qx.wz.dataservice.dataUploader.WzNetworkFlowUploader;
import com.qx.wz.external.eventbus.Subscribe;
import com.qx.wz.pop.rpc.dto.ServerConfig;

public class WzNetworkFlowService extends BaseDataOperationService {

  private static final String TAG = WzNetworkFlowService.class.getSimpleName();
  private long mTrackId;
  private String deviceId;
  private String mAppKey;
  private WzNetworkFlowUploader mWzNetworkFlowUploader;
  private Context mContext;

  public WzNetworkFlowService(Context mContext, String mAppKey, String mAppSecret, long mTrackId,
      String deviceId, WzSdkType mSdkType) {
    super(mContext);
    this.mContext = mContext;
    this.mAppKey = mAppKey;
    this.mTrackId = mTrackId;
    this.deviceId = deviceId;
    PopEventBus.getDefault().register(this);
    if (mWzNetworkFlowUploader == null) {
      mWzNetworkFlowUploader = new WzNetworkFlowUploader(this.mContext, this.mAppKey, mAppSecret, mTrackId, deviceId,
          mSdkType);
    }
  }

  public WzNetworkFlowService(Context mContext, String mAppKey, String mAppSecret, long mTrackId,
      String deviceId, ServerConfig serverConfig) {
    super(mContext);
    this.mContext = mContext;
    this.mAppKey = mAppKey;
    this.mTrackId = mTrackId;
    this.deviceId = deviceId;
    PopEventBus.getDefault().register(this);
    if (mWzNetworkFlowUploader == null) {
      mWzNetworkFlowUploader =
          new WzNetworkFlowUploader(this.mContext, this.mAppKey, mAppSecret, mTrackId, deviceId, serverConfig);
    }
  }

  /**
   * Stores the device id argument as given rather than the one held by the service. App key and
   * track id come from the constructor.
   */
  public void insertNetworkFlow(String deviceId, String category, long flowSize, String extra) {
    mWzDBHelper.insertNetworkFlow(mAppKey, deviceId, mTrackId, category, flowSize, extra);
  }

  @Override public void quit() {
    if (mWzNetworkFlowUploader != null) {
      mWzNetworkFlowUploader.quit();
      // Unregistering sits inside the null check, so it happens only when an uploader was built.
      PopEventBus.getDefault().unregister(this);
    }
  }

  /**
   * The event extra is turned into a string and parsed as a long, so a null or non-numeric extra
   * throws NumberFormatException. The event message is passed as the category.
   */
  @Subscribe public void onEvent(MessageEvent messageEvent) {
    // Events of any other type are ignored.
    if (messageEvent.getType() == MessageEvent.TYPE_NETWORK_FLOW) {
      insertNetworkFlow(deviceId, messageEvent.getMessage(), Long.valueOf(messageEvent.getExtra() + ""), "");
    }
  }
}
