/*
 * Sends stored cloud logs to the server over HTTP and fetches the server configuration that sets
 * the upload interval and hourly cap. The constructor checks its arguments, builds signing options
 * and immediately issues a getSdkServerConfig request. On success it caches the result in
 * mServerConfig and forwards it to the manager's work thread as MSG_SERVER_CONFIG. upload reuses
 * the same SignOptions and switches its api and params to createCloudLogs. A successful upload
 * deletes the batch's rows through the provider.
 */
package com.qx.wz.cloudlog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qx.wz.biznet.Feed;
import com.qx.wz.biznet.QxHttp;
import com.qx.wz.biznet.builder.PostFormBuilder;
import com.qx.wz.biznet.callback.GsonCallBack;
import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.biznet.util.HttpUtil;
import com.qx.wz.cloudlog.api.ServerConfig;
import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.callback.ConfigCallback;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.utils.ResultUtil;
import com.qx.wz.cloudlog.utils.WzException;
import com.qx.wz.gson.Gson;
import com.qx.wz.logger.Logger;
import com.qx.wz.sign.SignOptions;
import com.qx.wz.utils.NetUtil;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CloudLogUploader {
    private final static String TAG = "$CLOUDLOG";

    private Handler mWorkHandler;
    private SignOptions options;

    /**
     * Signed URL of the latest upload; if signing throws, the previous value is used again.
     */
    private String url;
    private Context mContext;
    /**
     * Null until the config request succeeds.
     */
    private ServerConfig mServerConfig;




    CloudLogUploader(Handler workHandler,
                     Context context, String appKey,
                     String appSecret, String deviceId,
                     String sdkType) {
        // If any of these checks throws, doInit stops before updateState, so the manager stays in
        // state NONE.
        ObjectUtil.checkNonNull(workHandler, "mWorkHandler is null!");
        ObjectUtil.checkNonNull(context, "Context is null!");
        StringUtil.checkNotBlank(appKey, "appkey is null!");
        StringUtil.checkNotBlank(appSecret, "appSecret is null!");
        StringUtil.checkNotBlank(deviceId, "deviceId is null!");
        StringUtil.checkNotBlank(sdkType, "sdkType is null!");

        mContext = context;
        mWorkHandler = workHandler;

        options = new SignOptions.Builder().api("sdk.core.getSdkServerConfig")
                .appKey(appKey)
                .appSecret(appSecret)
                .deviceId(deviceId)
                .sdkType(sdkType)
                .build();
        try {
            Map<String,String> map = new HashMap<>();
            map.put("sdkType",sdkType);
            map.put("contextAppKey",appKey);
            map.put("contextDeviceId",deviceId);
            options.setmParams(map);
            // The config request is signed with the same map it then posts as its form body.
            String url = HttpUtil.getUrl(options);
            ((PostFormBuilder) QxHttp.SERVICE.post().url(url)).params(map).build().execute(new ConfigCallback<ServerConfig>() {

                @Override
                public void onSuccess(ServerConfig serverConfig) {
                    // Cached before posting, so getCurrentServerConfig returns it even before the
                    // work thread handles MSG_SERVER_CONFIG.
                    mServerConfig = serverConfig;
                    Message.obtain(mWorkHandler, CloudLogManager.MSG_SERVER_CONFIG, mServerConfig).sendToTarget();
                }

                @Override
                public void onError(QxException error) {
                    Log.e("ServerConfig errorMsg==", error.getMsg());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    ServerConfig getCurrentServerConfig() {
        return mServerConfig;
    }

    /**
     * Returns true once the request has been issued, not when it succeeds; the outcome arrives in
     * the callback. Returns false for an empty list, no network or a caught throwable.
     */
    boolean upload(final CloudLogProvider provider,
                   List<CloudLog> needUploadCloudLogs,
                   final List<CloudLogDO> needUploadCloudLogDOs) {
        if (needUploadCloudLogs == null || needUploadCloudLogs.size() <= 0) {
            return false;
        }

        try {
            if (!NetUtil.isNetConnected(mContext)) {
                return false;
            }
            Gson gson = new Gson();
            // All logs go as one JSON array in the cloudLogs field, and the same value is also put
            // into the params used for signing.
            String cloudLogsData = gson.toJson(needUploadCloudLogs);
            Map<String,String> params = new HashMap<>();
            params.put("cloudLogs",cloudLogsData);
            options.setmParams(params);

            options.setApi("sdk.cloudLog.createCloudLogs");
            try {
                url = HttpUtil.getUrl(options);
            } catch (Exception e) {
                e.printStackTrace();
            }

                    QxHttp.SERVICE.post().url(url).addParams("cloudLogs", cloudLogsData).build().execute(new GsonCallBack<Feed>() {
                        @Override
                        public void onSuccess(Feed response) {
                            Logger.d("-99996", "isSucceed: true");
                            // Deletes every row the manager selected for this round, not only the
                            // rows that were sent.
                            long deleteCount = provider.deleteCloudLogs(needUploadCloudLogDOs);
                            Logger.d("-99995", "deleteCount: " + deleteCount);
                        }

                        @Override
                        public void onError(QxException error) {
                            // On failure the rows stay stored and are selected again on a later
                            // round; any WzException from checkApiResult is only printed.
                            loge("uploadCloudLogs failed: ", error.getMsg());
                            try {
                                ResultUtil.checkApiResult(error.getCode(), error.getMsg());
                            } catch (WzException e) {
                                e.printStackTrace();
                            }
                        }
                    });

            return true;
        } catch (Throwable throwable) {
            loge("uploadCloudLogs failed: ", throwable.getMessage());
        }
        return false;
    }


    private String getLog(String code, String line) {
        return String.format(TAG + "," + System.currentTimeMillis() + ",%s,%s", code, line);
    }

    private void loge(String code, String line) {
        Logger.e(getLog(code, line));
    }

    /**
     * Releases nothing, and requests already issued are not cancelled here.
     */
    public void close() {

    }
}
