/*
 * One-shot background thread that gathers app and device details into a Track, builds a URL for
 * "sdk.track.createTrack" from signing options and posts the track JSON through QxHttp. The result
 * goes back to the caller's Handler as message MSG_TRACK_RESULT, with a Boolean success flag as
 * obj. The constructor validates and stores its inputs only when the given SDK type equals
 * Config.sCurrentSdkType. saveTrack repeats that check at run time and also needs a positive track
 * id. On success the HTTP callback also writes Config.RESULTCODE and Config.RESULT_MESSAGE, which
 * are shared static state.
 */
package com.qx.wz.track;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qx.wz.biznet.Feed;
import com.qx.wz.biznet.QxHttp;
import com.qx.wz.biznet.callback.GsonCallBack;
import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.biznet.util.HttpUtil;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.common.config.Config;
import com.qx.wz.gson.Gson;
import com.qx.wz.sign.SignOptions;
import com.qx.wz.sign.SignUtil;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class TrackThread extends Thread{

    /**
     * The receiving Handler must match this what value to pick up the result.
     */
    private static final int MSG_TRACK_RESULT = 0x18;
    private Handler mHandler;
    private TrackService mTrackService;
    private String mAppKey;
    private String mAppSecret;
    private String mDeviceId;
    private String mDeviceType;
    private long mTrackId;
    Context mApplicationContext;
    private String mSdkVersionName;
    private SdkType mSdkType;
    /**
     * Copied into high_accuracy_flag of the extras JSON; stays 0 when the constructor returns
     * early.
     */
    private int mFlag = 0;
    private Gson gson;
    /**
     * Written by the HTTP callbacks; saveTrack sends nothing while it is already true.
     */
    boolean isSaveTrackSuccess;

    public TrackThread(Context context, String appKey, String appSecret, String deviceId, String deviceType, String sdkVersionName,
                       SdkType sdkType, long trackId, int flag, Handler handler) {
        ObjectUtil.checkNonNull(context, "Context is null!");
        StringUtil.checkNotBlank(appKey, "appkey is null!");
        StringUtil.checkNotBlank(appSecret, "appSecret is null!");
        StringUtil.checkNotBlank(deviceId, "deviceId is null!");
        StringUtil.checkNotBlank(deviceType, "devicetype is null!");
        // Returning here leaves every field at its default, including mTrackId 0, so saveTrack's
        // mTrackId > 0 test stops any request.
        if(Config.sCurrentSdkType != sdkType)
            return;
        mSdkVersionName = sdkVersionName;
        // Reached only after the equality check above, so a null sdkType gets here only when
        // Config.sCurrentSdkType is also null.
        mSdkType = ObjectUtil.requireNonNull(sdkType, "sdkType == null");
        mApplicationContext = context.getApplicationContext();
        mAppKey = appKey;
        mAppSecret = appSecret;
        // Device id and type are trimmed before use; app key and secret are kept as given.
        mDeviceId = deviceId.trim();
        mDeviceType = deviceType.trim();
        mTrackId =trackId;
        mFlag = flag;
        mHandler = handler;
        gson = new Gson();
    }

    @Override
    public void run() {
        // No Runnable target is passed to Thread by this class, so this call does nothing and
        // saveTrack does the work.
        super.run();
        saveTrack();
    }

    /**
     * Any Throwable from SignUtil.getSoVersion becomes null, and the caller turns null into an
     * empty string.
     */
    private String getSignatureSoVersion(){
        String signatureSoVersion;
        try {
            signatureSoVersion = SignUtil.getSoVersion();
        } catch (Throwable ignore){
            signatureSoVersion = null;
        }
        return signatureSoVersion;
    }

    private void saveTrack() {
        // Config.sCurrentSdkType is static and can change between construction and run, so it is
        // checked again here.
        if(Config.sCurrentSdkType != mSdkType)
            return;
        try {
            // Track id 0 or negative means no request is made and no Handler message is sent.
            if (!isSaveTrackSuccess && mTrackId > 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppVersionCode(TrackUtils.getVersionCode(mApplicationContext));
                appInfo.setAppVersionName(TrackUtils.getVersionName(mApplicationContext));
                appInfo.setAppPackageName(TrackUtils.getAppPackageName(mApplicationContext));
                // The phone number is always sent as an empty string.
                appInfo.setPhoneNumber("");
                appInfo.setImei(TrackUtils.getIMEI(mApplicationContext));
                appInfo.setOperator(TrackUtils.getOperator(mApplicationContext));
                appInfo.setPhoneType(TrackUtils.getPhoneType(mApplicationContext));
                appInfo.setCellIdList(TrackUtils.getCellIdList(mApplicationContext));

                ExtrasInfo extrasInfo = new ExtrasInfo();
                // Calls the version getter twice; a null or empty version is sent as "".
                extrasInfo.setSignature_so_version(!TextUtils.isEmpty(getSignatureSoVersion()) ? getSignatureSoVersion() : "");
                extrasInfo.setHigh_accuracy_flag(mFlag);
                extrasInfo.setSdk_version(Build.VERSION.SDK_INT);
                extrasInfo.setHw_info(Build.HARDWARE);
                // extrasInfo becomes a JSON string inside appInfo, and appInfo's JSON becomes
                // Track.extras, so the extras reach the server as JSON nested in string fields
                // twice.
                appInfo.setExtras(gson.toJson(extrasInfo));
                String info = gson.toJson(appInfo);
                Track track = new Track(mAppKey, mDeviceId, mTrackId, System.currentTimeMillis(), mSdkType.name(),
                        mSdkVersionName, "Android", Build.VERSION.RELEASE, Build.MODEL, null, info);

                final String trackJson = new Gson().toJson(track);

                // The same trackJson goes into the signing params and the POST body, so the signed
                // value and the sent value stay identical.
                Map<String, String> params = new HashMap<>();
                params.put("track", trackJson);
                // Only api, app key, secret, device id and params are set here; sign path and
                // timestamp are left unset in these options.
                final String url = HttpUtil.getUrl(new SignOptions.Builder().api("sdk.track.createTrack")
                        .appKey(mAppKey)
                        .appSecret(mAppSecret)
                        .deviceId(mDeviceId)
                        .params(params)
                        .build());
                QxHttp.SERVICE.post()
                        .url(url)
                        .addParams("track", trackJson)
                        .build()
                        .execute(new GsonCallBack<Feed>() {
                            @Override
                            public void onSuccess(Feed response) {
                                // Success records result code 0 and the appInfo JSON in the shared
                                // Config fields before notifying the Handler with true.
                                isSaveTrackSuccess =true;
                                Config.RESULTCODE = 0L;
                                Config.RESULT_MESSAGE = info;
                                Message.obtain(mHandler, MSG_TRACK_RESULT, true).sendToTarget();
                            }

                            @Override
                            public void onError(QxException e) {
                                // Failure leaves the Config fields untouched and notifies the
                                // Handler with false.
                                isSaveTrackSuccess =false;
                                Message.obtain(mHandler, MSG_TRACK_RESULT, false).sendToTarget();
                            }
                        });
            }
        }catch (Exception e){
            // An exception thrown while building or sending the request is only printed, so in
            // that case the Handler receives no message.
            e.printStackTrace();
        }
    }

    /**
     * Serialised by Gson from its fields, so the JSON keys are signature_so_version,
     * high_accuracy_flag, sdk_version and hw_info whatever the getters are called.
     */
    private class ExtrasInfo {
        private String signature_so_version = "";
        private int high_accuracy_flag = 0;
        private int sdk_version = 0;
        private String hw_info = "";

        public String getHw_version() {
            return hw_info;
        }

        public void setHw_info(String hw_info) {
            this.hw_info = hw_info;
        }

        public String getSignature_so_version() {
            return signature_so_version;
        }

        public void setSignature_so_version(String signature_so_version) {
            this.signature_so_version = signature_so_version;
        }

        public int getHigh_accuracy_flag() {
            return high_accuracy_flag;
        }

        public void setHigh_accuracy_flag(int high_accuracy_flag) {
            this.high_accuracy_flag = high_accuracy_flag;
        }

        public int getSdk_version() {
            return sdk_version;
        }

        public void setSdk_version(int sdk_version) {
            this.sdk_version = sdk_version;
        }
    }
}
