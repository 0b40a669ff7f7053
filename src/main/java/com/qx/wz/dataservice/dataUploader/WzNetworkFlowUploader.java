/*
 * Periodically reports traffic totals for one track to a server from a dedicated background looper
 * thread. Flow rows are kept in the inherited database helper. Each run of the inner task sums
 * them per category for the current track id, uploads the list through the inherited service,
 * deletes the stored rows and reposts itself after the configured upload interval. startUpLoader
 * and cancelUpLoader add or remove the pending task. quit sets the exit flag and stops the looper,
 * after which no further run is scheduled.
 */
package com.qx.wz.dataservice.dataUploader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.milafen.android.common.beans.WzSdkType;
import com.milafen.android.common.eventbus.PopEventBus;
import com.milafen.android.common.util.Ulog;
import com.qx.wz.dataservice.common.NetworkFlowType;
import com.qx.wz.exception.WzException;
import com.qx.wz.pop.rpc.dto.NetworkFlow;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.pop.util.ApiResultUtil;
import com.qx.wz.util.internal.net.NetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 采集并上传网络流量到wz服务器
 * 
 */
public class WzNetworkFlowUploader extends BaseDataUploader {

	private static final String TAG = "WzNetworkFlowUploader";

	private WzNetworkFlowUploadTask mWzNetworkFlowUploadTask;

	private Handler mHandler;

	private String mDeviceId;

	/**
	 * Only this track's totals are uploaded. A value of 0 makes each run skip collection and just
	 * reschedule.
	 */
	private long mTrackId;
 
	private static NetworkFlow mNetworkFlow;
	
	private HandlerThread handlerThread;
	/**
	 * The task checks this both before collecting and before reposting, so once quit sets it the
	 * chain of delayed runs ends.
	 */
	private boolean isExit;

	public WzNetworkFlowUploader(Context context, String appKey, String appSecret, long trackId, String deviceId,
			WzSdkType sdkType) {
		super(context, appKey, appSecret, deviceId, sdkType.name());
		this.mTrackId = trackId;
		this.mDeviceId = deviceId;
		// Both constructors start their own looper thread so database reads and the network upload
		// run off the caller's thread. The first run is posted only when the network is available
		// at construction; otherwise a later startUpLoader call is needed.
		handlerThread = new HandlerThread("WzNetworkFlowUploader");
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper());
		mWzNetworkFlowUploadTask = new WzNetworkFlowUploadTask();
		if(NetworkManager.getIntance().isNetworkAvailable()) {
			startUpLoader();
		}
	}
	
	public WzNetworkFlowUploader(Context context, String appKey, String appSecret, long trackId, String deviceId,
			ServerConfig config) {
		super(context, appKey, appSecret, deviceId, config);
		this.mTrackId = trackId;
		this.mDeviceId = deviceId;
		handlerThread = new HandlerThread("WzNetworkFlowUploader");
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper());
		mWzNetworkFlowUploadTask = new WzNetworkFlowUploadTask();
		if(NetworkManager.getIntance().isNetworkAvailable()) {
			startUpLoader();
		}
	}

	/**
	 * Adds an entry only when the stored sum is positive, so categories with no recorded traffic
	 * are left out of the upload.
	 */
	private void addNetworkFlow(long trackId, String category, List<NetworkFlow> flows, long createTime) {
		long flowSize = mWzDBHelper.countFlowSize(trackId, category);
		if (flowSize > 0) {
			mNetworkFlow = new NetworkFlow(mAppKey, mDeviceId, trackId, createTime, category, flowSize, null);
			flows.add(mNetworkFlow);
		}
	}


	@Override
	protected void startUpLoader() {
		if (mWzNetworkFlowUploadTask != null) {
			// Removing before posting keeps at most one pending instance of the task. The delay is
			// the config value in seconds times 1000, e.g. 30 gives 30000 ms.
			mHandler.removeCallbacks(mWzNetworkFlowUploadTask);
			mHandler.postDelayed(mWzNetworkFlowUploadTask, mServerConfig.getUploadLogSecond() * 1000L);
		}
	}

	@Override
	protected void cancelUpLoader() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mWzNetworkFlowUploadTask);
		}
	}
	
	@Override
	public void quit() {
		isExit = true;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.getLooper().quit();
		}
	}

	public class WzNetworkFlowUploadTask implements Runnable {

		@Override
		public void run() {
			if (0 != mTrackId && !isExit) {
				try {
					List<Long> trackIdFlows = mWzDBHelper.getDistinctTracksForNetworkFlow();
					if (trackIdFlows != null && trackIdFlows.size() > 0) {
						List<NetworkFlow> flows = new ArrayList<>();
						// Only the entry equal to mTrackId produces flows. All four categories
						// share one createTime, so they report the same moment.
						for (long trackId : trackIdFlows) {
							if (trackId == mTrackId) {
								long createTime = System.currentTimeMillis();
								addNetworkFlow(trackId, NetworkFlowType.IN_NTRIP.name(), flows, createTime);
								addNetworkFlow(trackId, NetworkFlowType.OUT_NTRIP.name(), flows, createTime);
								addNetworkFlow(trackId, NetworkFlowType.IN.name(), flows, createTime);
								addNetworkFlow(trackId, NetworkFlowType.OUT.name(), flows, createTime);
							}
						}
						if (flows.size() > 0) {
							Result result = mShadowService.uploadNetworkFlows(flows);
							Ulog.d(TAG, result.getCode() + "_" + result.getMessage());
							// Deletion comes after this check, so an exception here or from the
							// upload skips it and the same rows are summed again on the next run.
							// Once the check passes, rows of every listed track id are deleted,
							// not only those of mTrackId.
							ApiResultUtil.checkApiResult(result);
							for (long trackId : trackIdFlows) {
								mWzDBHelper.deleteFlowsByTrackId(trackId);
							}
						}
					}
				} catch (WzException e) {
					PopEventBus.debug("report log to server failed. " + e.getCode() + "-" + e.getMessage());
				} catch (Exception e) {
					PopEventBus.debug("report device location to server failed.", e);
				}
			}
			// Reached after success, failure or a skipped run, so the task keeps repeating until
			// isExit is set.
			mHandler.removeCallbacks(mWzNetworkFlowUploadTask);
			if(!isExit) {
				mHandler.postDelayed(mWzNetworkFlowUploadTask, mServerConfig.getUploadLogSecond() * 1000L);
			}
		}

	}
}
