/*
 * Runs an RTCM correction session on a private HandlerThread. The constructor checks the
 * credentials and the native signature library. requestRtcmUpdate then posts a startup job that
 * waits for the network, fetches the server config, gets an NTRIP account with retries, uploads a
 * track record and starts an NtripAlgorithm. Caller GGA sentences go through sendGGA: they are
 * throttled by the config interval, forwarded to the algorithm, and turned into locations queued
 * for cloud logging. Incoming correction snippets are dropped when no GGA arrived recently;
 * otherwise they are marshalled to the handler thread and passed to every registered listener.
 * close() jumps the queue, stops the algorithm and quits the looper, and mStatus (RTCMINIT →
 * RTCMREQUESTUPDATE → RTCMSEND → RTCMCLOSE) gates which public calls are accepted.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.milafen.android.common.beans.AppInfo;
import com.milafen.android.common.beans.WzOutLocation;
import com.milafen.android.common.beans.WzSdkType;
import com.milafen.android.common.util.ConditionsTrueDo;
import com.milafen.android.common.util.NmeaLocationConversion;
import com.milafen.android.common.util.ObjectPool;
import com.milafen.android.common.util.PublicLib;
import com.milafen.android.common.util.Ulog;
import com.milafen.android.common.util.network.NetworkChangedCallback;
import com.milafen.android.common.util.network.NetworkManager;
import com.milafen.android.common.util.nmea.parser.GGAParser;
import com.milafen.android.net.WzSdkSwitcher;
import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.dataservice.common.NetworkFlowType;
import com.qx.wz.dataservice.dataManager.ChipDiffDataManager;
import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.ntrip.NtripAlgorithm;
import com.qx.wz.ntrip.NtripChangedCallback;
import com.qx.wz.ntrip.NtripSnippet;
import com.qx.wz.ntrip.WzNtripSetting;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.NtripAccount;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.result.NtripAccountResult;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.util.WzUtils;
import com.qx.wz.util.internal.CommonUtils;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as the public manager and as the receiver of NTRIP algorithm callbacks, network changes and
 * ConditionsTrueDo triggers. Each of these hands its work to the same handler thread where
 * ordering matters.
 */
public class WzRtcmManagerImpl implements
    WzRtcmManager,
    NtripChangedCallback,
    NetworkChangedCallback,
    ConditionsTrueDo.ConditionsTrueListener<CloudLogDao> {
    //network
    private Context                         mApplicationContext;
    private String                          mAppKey;
    private String                          mAppSecret;
    private String                          mDeviceId;
    private String                          mDeviceType;
    /**
     * Generated once in the constructor and passed both to ChipDiffDataManager and to the uploaded
     * Track, so logs and the track share one identifier.
     */
    private long                            mTrackId;

    /**
     * Initial coordinates stored by requestRtcmUpdate. They are passed to the NtripAlgorithm
     * constructor and replayed when the network returns.
     */
    private double                          mInitLat;
    private double                          mInitLng;
    /**
     * True when getServerConfig fell back to the embedded JSON defaults, which makes the next
     * getServerConfig call try the remote fetch again.
     */
    boolean isDefaultConfig;

    /**
     * Replaced by the server config's userSetGGATime once an account is acquired.
     * onRtcmDatachanged multiplies it by 1000 and compares it with the milliseconds since the last
     * valid GGA.
     */
    private long                            mUserSetGgaTime                   = 25 * 1000;

    /**
     * Once true, saveTrack does nothing, so the track is uploaded until one upload succeeds; after
     * a failure, later network-available events try again.
     */
    boolean isSaveTrackSuccess;
    /**
     * May be set by the caller through setServerConfig; getServerConfig only replaces it when it
     * is null or a fallback default.
     */
    ServerConfig mServerConfig;
    /**
     * Volatile because sendGGAAndStoreLocation writes it on the caller's thread while
     * onRtcmDatachanged, invoked by the NTRIP algorithm, reads it to decide whether to forward
     * corrections.
     */
    volatile long                           mLastRtcmUpdate                   = 0;
    /**
     * Time of the last GGA actually forwarded, used with sendGGASendTime to throttle forwarding.
     */
    private long                            mLastGGASend                      = 0;

    /**
     * Kept only so onNetworkChanged can replay requestRtcmUpdate with the same arguments.
     */
    private Map<String, String>             extras;
    /**
     * Built by initWzNtripSetting; resetNtripSetting fills in the account credentials before the
     * NtripAlgorithm is constructed from it.
     */
    private WzNtripSetting                  mWzNtripSetting;
    /**
     * Null until an account is acquired and null again after close. onNetworkChanged uses its null
     * state to choose between a full restart and a refresh.
     */
    NtripAlgorithm                          mNtripAlgorithm;
    /**
     * A HashSet, so registering the same listener twice keeps one entry. close sets it to null,
     * which is why readers check for null.
     */
    Set<WzRtcmListener>                     mRtcmListeners                    = new HashSet<>();
    /**
     * Remembered so that a network-recovery restart reuses the most recent listener.
     */
    WzRtcmListener                          mLatestRtcmLister;

    public WzRtcmManagerImpl(Context context, String appKey, String appSecret, String deviceID, String deviceType,
                             WzNtripSetting setting) throws WzException {
        // notifyUserAndStop throws, so construction stops at the first missing value. No listener
        // is registered yet, so the thrown WzException is the only report.
        if (TextUtils.isEmpty(appKey)) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY.getCode(),
                WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY.getMessage());
        }
        if (TextUtils.isEmpty(appSecret)) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET.getCode(),
                WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET.getMessage());
        }
        if (TextUtils.isEmpty(deviceID)) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID.getCode(),
                WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID.getMessage());
        }
        if (TextUtils.isEmpty(deviceType)) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE.getCode(),
                WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE.getMessage());
        }

        // Both helpers catch Throwable from the native glue and return null/false. A missing
        // version or a failed load ends construction with QXWZ_STATUS_SO_LOADED_FAILURE.
        if (TextUtils.isEmpty(getSignatureSoVersion()) || !isSignatureSoLoaded()) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(),
                WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }

        if (WzSdkSwitcher.getInstance().getConfigType() == 1) {
            WzSdkSwitcher.getInstance().setDefault_host(URL);
        }

        mCloudLogsPool = new ObjectPool<>();
        mSendError = new SendErrorToService(0L, appKey, appSecret, deviceID, context);
        // requestRtcmUpdate rejects status values below RTCMINIT and also rejects a set isClosed,
        // so both are reset here.
        mStatus = RTCMINIT;
        isClosed = false;

        // The trigger helper calls back into getParam with CloudLogDao entries. Its flag is
        // switched from mConnected once an account is acquired, and switched back in close.
        mCloudLogs = new ConditionsTrueDo<>(this);
        // Keeps the application context rather than the caller's, so a passed Activity is not
        // retained by this long-lived object.
        mApplicationContext = context.getApplicationContext();
        mAppKey = appKey;
        mAppSecret = appSecret;
        // Device ID and type are trimmed before being stored; they feed the NTRIP device info,
        // account lookup and track upload, while the app key is kept as given.
        mDeviceId = deviceID.trim();
        mDeviceType = deviceType.trim();
        mTrackId = CommonUtils.generateTrackId();

        // Must follow the assignments above, because initWzNtripSetting builds deviceInfo from
        // mDeviceId and mDeviceType.
        initWzNtripSetting(setting);

        // Every queued message, the delayed startup job and close run serially on this one thread,
        // which is what lets them share fields without locking.
        handlerThread = new HandlerThread(context.getPackageName());
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleResult(msg);
            }
        };

        // init must run before getIntance. Registering here routes connectivity changes to
        // onNetworkChanged.
        NetworkManager.init(context);
        mNetworkManager = NetworkManager.getIntance();
        mNetworkManager.registerCallback(this);
        mService = PopApiServiceFactory.getInstance(Protocol.REST, appKey, appSecret, mDeviceId, context);
        mShadowService = mService.getShadowService();
        // Provisional instance; the startup job replaces it with one configured with the track ID
        // and server config.
        mCloudLog = ChipDiffDataManager.getInstance();
    }

    /**
     * 接入方设置{@link ServerConfig}配置服务
     * 
     * @param serverConfig
     *            来自开放平台配置的相关服务
     */
    @Override
    public void setServerConfig(ServerConfig serverConfig) {
        // A config set before requestRtcmUpdate stops getServerConfig from fetching, since it
        // fetches only when the field is null or a fallback.
        mServerConfig = serverConfig;
    }

    @Override
    public void requestRtcmUpdate(WzRtcmListener listener, double lat, double lng, Map<String, String> extras)
        throws Exception {
        if (listener == null) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER.getCode(),
                WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER.getMessage());
        }
        // The listener is recorded and added before the state checks below. A caller that then
        // gets an exception is still registered.
        mLatestRtcmLister = listener;
        // The set is nulled by close, so it is recreated here.
        if (mRtcmListeners == null) {
            mRtcmListeners = new HashSet<>();
        }
        mRtcmListeners.add(mLatestRtcmLister);
        if (mStatus < RTCMINIT) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getCode(),
                WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getMessage());
        }

        // After close has run, every new request is refused with QXWZ_STATUS_RTCM_ALREADY_CLOSE.
        if (mStatus == RTCMCLOSE || isClosed) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getCode(),
                WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getMessage());
        }
        try {
            mStatus = RTCMREQUESTUPDATE;
            this.extras = extras;
            this.mInitLat = lat;
            this.mInitLng = lng;

            // Startup runs one second later on the handler thread. Without a network it reposts
            // itself every second. With no network throughout, checks run at about 1 s, 2 s … 6 s
            // (counter 0→5), and the sixth reports QXWZ_STATUS_NETWORK_UNAVAILABLE and stops
            // reposting.
            mHandler.postDelayed(new Runnable() {
                
                int  networkNoCounter = 0;

                void noNetwork() {
                    if (networkNoCounter == 5) {
                        onStatusToUser(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
                    } else {
                        networkNoCounter++;
                        mHandler.postDelayed(this, 1000);
                    }
                }

                @Override
                public void run() {
                    try {
                        if (mNetworkManager.isNetworkAvailable()) {
                            // Config comes first because the data manager below takes
                            // mServerConfig and the account branch reads getUserSetGGATime from
                            // it.
                            getServerConfig();
                            mCloudLog = ChipDiffDataManager.getChipDiffDataManager(mApplicationContext, mAppKey,
                                mAppSecret, mDeviceId, Long.valueOf(mTrackId),
                                WzSdkType.ANDROID_RTCM_SDK, mServerConfig);
                            // A successful lookup also calls resetNtripSetting, which writes the
                            // credentials into mWzNtripSetting that startRtcmFetchAlgorithm then
                            // uses.
                            WzNtripAccount account = getNtripUser(mDeviceId, mDeviceType);
                            saveTrack();
                            // A null account (a terminal account error or exhausted retries)
                            // leaves mNtripAlgorithm null, which makes a later network-available
                            // event replay this request.
                            if (account != null) {
                                // The NTRIP user ID comes from the setting that resetNtripSetting
                                // just filled in.
                                mSendError.setNtripId(mWzNtripSetting.getNtripUserId());
                                mConnected = true;
                                mCloudLogs.setFlag(mConnected);
                                mUserSetGgaTime = mServerConfig.getUserSetGGATime();
                                startRtcmFetchAlgorithm();

                                // From here the algorithm reports data, status, errors and sent
                                // GGA to this object.
                                mNtripAlgorithm.setChangedCallback(WzRtcmManagerImpl.this);
                            }
                        } else {
                            noNetwork();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Set even on failure or with no network, so onNetworkChanged knows a
                        // request was made and can retry it.
                        isStartedRtcmSdk = true;
                    }
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendGGA(String gga) throws Exception {
        // GGA is accepted only after requestRtcmUpdate has moved the status past RTCMINIT.
        if (mStatus < RTCMREQUESTUPDATE) {
            notifyUserAndStop(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getCode(),
                WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getMessage());
        }
        // An empty sentence is only reported; execution still reaches sendGGAAndStoreLocation.
        if (TextUtils.isEmpty(gga)) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getMessage());
        }
        sendGGAAndStoreLocation(gga);
    }

    /**
     * False until the algorithm confirms a send. While false, every valid GGA is forwarded without
     * waiting for the throttle interval.
     */
    private boolean doesSendGGASuccessfully;
    /**
     * 发送GGA数据，并保存对应的位置信息；
     * 差分数据通过{@link WzRtcmListener#onRtcmDatachanged(RtcmSnippet)}返回给用户
     * 
     * @param gga
     * @throws Exception
     */
    void sendGGAAndStoreLocation(String gga) throws Exception {
        GGAParser parser;
        try {
            // Construction plus getPosition act as the validity check. An invalid sentence returns
            // before any timestamp changes, so it does not keep corrections flowing.
            parser = new GGAParser(gga);
            // used to check for valid gga.
            parser.getPosition();
        } catch (Exception e) {
            Log.e("RtcmManager", "gga is invalid:" + e.getMessage());
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Refreshed for every valid GGA, even throttled ones, because onRtcmDatachanged gates
        // delivery on it.
        mLastRtcmUpdate = currentTime;

        // Depends on the config fetched by the startup job. With the default sendGGASendTime of
        // 60, a GGA arriving 45000 ms after a successful send is skipped, while one at 60000 ms or
        // later is forwarded.
        if (!doesSendGGASuccessfully || currentTime - mLastGGASend >= mServerConfig.getSendGGASendTime() * 1000L) {
            mStatus = RTCMSEND;
            onStatusChanged(CloudLogCode.RTCM_SENDGGA.getCode(), null);
            mLastGGASend = currentTime;

            // Before an account exists there is no algorithm. The sentence is still stored as a
            // location, and the success flag stays false, so the next GGA is tried at once.
            if (mNtripAlgorithm != null) {
                mNtripAlgorithm.sendGGA(gga.trim());
                doesSendGGASuccessfully = mNtripAlgorithm.getSendGGAStatus();
            }

            // In an NMEA GGA sentence, comma field 2 is latitude and field 4 is longitude, both in
            // degrees-and-minutes form, which nmeaToDot converts to decimal degrees.
            String[] ggas = gga.split(",");
            Location location = new Location("GGA");
            location.setLatitude(NmeaLocationConversion.nmeaToDot(ggas[2]));
            location.setLongitude(NmeaLocationConversion.nmeaToDot(ggas[4]));
            location.setTime(currentTime);
            // Location storing is best effort; a failure here does not affect forwarding.
            try {
                storeLocation(parser, location);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void removeUpdate(WzRtcmListener listener) {
        try {
            // After close the set is null, and removing a listener that was never added changes
            // nothing.
            if (mRtcmListeners != null && !mRtcmListeners.isEmpty()) {
                mRtcmListeners.remove(listener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取当前RTCM账号相关信息
     *
     * @return 当前RTCM账号相关信息
     */
    @Override
    public WzRtcmAccount getRtcmAccount() {
        // One shared instance is returned on every call. The identifiers are refreshed each time,
        // and the NTRIP credentials are filled in by setRtmcAccount once an account is acquired.
        if (mRtcmAccount == null) {
            mRtcmAccount = new WzRtcmAccount();
        }
        mRtcmAccount.setWzAppkey(mAppKey);
        mRtcmAccount.setWzDeviceID(mDeviceId);
        mRtcmAccount.setWzDeviceType(mDeviceType);
        return mRtcmAccount;
    }

    /**
     * 关闭RTCM服务
     */
    @Override
    public void close() {
        // Posted at the front of the queue so it runs before pending messages.
        // removeCallbacksAndMessages then drops the rest, including startup retries. After the
        // looper quits, later sends to mHandler are not delivered.
        mHandler.postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                try {
                    mConnected = false;
                    mCloudLogs.setFlag(mConnected);
                    mStatus = RTCMCLOSE;
                    if (mNtripAlgorithm != null) {
                        mNtripAlgorithm.stop();
                    }
                    // Clearing the algorithm and the started flag means a later network-available
                    // event does not restart the session.
                    mNtripAlgorithm = null;
                    isStartedRtcmSdk = false;
                    mRtcmListeners = null;
                    mHandler.removeCallbacksAndMessages(null);

                    mNetworkManager.unregisterCallback(WzRtcmManagerImpl.this);
                    if (mCloudLog != null) {
                        mCloudLog.closeDataManager();
                    }
                    mHandler.getLooper().quit();
                    // Set last, on the handler thread; requestRtcmUpdate refuses further requests
                    // once it or RTCMCLOSE is seen.
                    isClosed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startRtcmFetchAlgorithm() throws Exception {
        // The null guard stops a startup replayed after network recovery from creating a second
        // algorithm while one is running.
        if (mNtripAlgorithm == null){
            mNtripAlgorithm = new NtripAlgorithm(mApplicationContext, mWzNtripSetting, mInitLat, mInitLng);
            mNtripAlgorithm.start();
        }
    }

    private WzNtripAccount getNtripUser(String did, String deviceType) {
        return getNtripUserByStrategy(did, deviceType);
    }

    /**
     * Attempts repeat immediately, with no delay. Success, or a result with null data, ends the
     * loop, and five account-state error codes end it after notifying the user. A non-WzException
     * escapes to the caller's catch.
     */
    private WzNtripAccount getNtripUserByStrategy(String did, String deviceType) {
        WzNtripAccount account = null;
        NtripAccountResult result;
        // i counts the failed attempts
        for (int i = 0; i <= 5; ) {
            try {
                result = mService.getSdkService().acquireDsk(did, deviceType);
                ResultUtil.checkApiResult(result);
                NtripAccount ntripAccount = result.getData();
                if (ntripAccount != null) {
                    // A soon-to-expire account is only a warning; the account is still used.
                    if (ntripAccount.isToExpire()) {
                        onStatusToUser(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getMessage());
                    }
                    account = new WzNtripAccount(ntripAccount.getId(), ntripAccount.getName(),
                        ntripAccount.getPassword(),
                        ntripAccount.getExpireTime(),
                        ntripAccount.isToExpire());
                    // Credentials go into the NTRIP setting before the public account copy is
                    // updated.
                    resetNtripSetting(ntripAccount);
                    Ulog.d("NtripAccount", "NAME = " + ntripAccount.getName() + " ID = " + ntripAccount.getId());
                    setRtmcAccount(account);
                }
                break;
            } catch (WzException e) {
                i++;
                if (e.getCode() == WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_MAX_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(),
                        WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
                    break;
                } else if (e.getCode() == WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(),
                        WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());
                    break;
                } else if (e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(),
                        WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMessage());
                    break;
                } else if (e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(),
                        WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());
                    break;
                } else if (e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    onStatusToUser(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(),
                        WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
                    break;
                } else {
                    if (i == 5) {
                        onStatusChanged(CloudLogCode.RTCM_REQUESTMANYTIME.getCode(), null);
                        onStatusToUser(WzRtcmCode.QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE.getCode(),
                            e.getMessage());
                    }
                }
            }
        }
        return account;
    }

    /**
     * A null account leaves mRtcmAccount untouched.
     */
    private void setRtmcAccount(WzNtripAccount account) {
        if (account != null) {
            if (mRtcmAccount == null) {
                mRtcmAccount = new WzRtcmAccount();
            }
            mRtcmAccount.setWzNtripUserName(account.getWzNtripUserName());
            mRtcmAccount.setWzNtripPassword(account.getWzNtrippd());
            mRtcmAccount.setExpireTime(account.getExpireTime());
        }
    }

    @Override
    public void onRtcmDatachanged(NtripSnippet snippet) {
        long currentTime = System.currentTimeMillis();

        // Inbound traffic is counted before the GGA gate, so data dropped below is still recorded
        // as received bytes.
        saveNetworkFlow(mDeviceId, NetworkFlowType.IN_NTRIP.name(), snippet.getCount(), null);
        // 如果一段时间内用户没有发送GGA数据，就不再把RTCM数据发送给用户

        if (currentTime - mLastRtcmUpdate > mUserSetGgaTime * 1000) {
            return;
        }

        if (snippet != null && mHandler != null) {
            // The buffer, offset and count are wrapped and queued so that listeners are called on
            // the handler thread, via the RTCMSEND case of handleResult.
            RtcmSnippet rtcmSnippet = new RtcmSnippet(snippet.getBuffer(), snippet.getOffset(), snippet.getCount());
            Message message = Message.obtain();
            message.what = RTCMSEND;
            message.obj = rtcmSnippet;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onStatusChanged(int status, String msg) {
        if (CloudLogCode.NTRIP_ALREADY_CONNECT.getCode() == status) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getCode(),
                WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getMessage());
        } else if (CloudLogCode.NTRIP_FINILLY_CLOSE.getCode() == status) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getCode(),
                WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getMessage());
        } else if (CloudLogCode.NTRIP_UNAUTHORIZED.getCode() == status) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED.getCode(),
                WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED.getMessage());
        } else if (CloudLogCode.NTRIP_ICY_200_OK.getCode() == status) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getCode(),
                WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getMessage());
        }
        saveCloudLog(String.valueOf(status), msg, 0);
    }
    

    /**
     * 将RTCM反馈到用户
     * 
     * @param status
     *            {@link WzRtcmCode#getCode()}来判断RTCM的状态代码
     * @param msg
     *            根据code返回的异常信息
     */
    public void onStatusToUser(int status, String msg) {
        // Called from several threads and runs listeners synchronously on the calling thread. An
        // empty message is replaced with the app key and device ID so listeners always get some
        // text.
        if (mRtcmListeners != null && !mRtcmListeners.isEmpty()) {
            String message = msg;
            if (TextUtils.isEmpty(message)) {
                message = "appKey:" + mAppKey + ",deviceId:" + mDeviceId;
            }
            for (WzRtcmListener e : mRtcmListeners) {
                e.onStatusChanaged(status, message);
            }
        }
    }

    /**
     * Listeners hear the code first. The thrown exception's message is "code:message", for example
     * "12:…" for code 12.
     */
    public void notifyUserAndStop(int code, String message) throws WzException {
        onStatusToUser(code, message);
        throw new WzException(code, code + ":" + message);
    }

    @Override
    public void onErrorChanged(String tag, WzException e) {
        try {
            if (mHandler != null && e != null) {
                Message message = Message.obtain();
                message.what = ACTIONERROR;
                message.obj = e;
                mHandler.sendMessage(message);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void getGGA(String gga) {
        // Outbound traffic is recorded as the sentence length in characters.
        saveNetworkFlow(mDeviceId, NetworkFlowType.OUT_NTRIP.name(), gga.length(), null);
    }

    @Override
    public void onNetworkChanged(boolean isAvailable) {
        if (isAvailable) {
            if (isStartedRtcmSdk) {
                if (mNtripAlgorithm == null) {
                    try {
                        requestRtcmUpdate(mLatestRtcmLister, mInitLat, mInitLng, extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    saveTrack();
                    getServerConfig();
                }
            }
        } else {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode(),
                WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
        }
    }

    /**
     * Synchronized because both the startup job on the handler thread and onNetworkChanged call
     * it. A fetch happens only when there is no config or the current one is a fallback.
     */
    synchronized void getServerConfig() {
        if (mServerConfig == null || isDefaultConfig) {
            try {
                mServerConfig = (ServerConfig) mService.getServerConfigService().getConfigByAllConditions(mDeviceId, mAppKey,
                    WzSdkType.ANDROID_RTCM_SDK.name(), ServerConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed or empty fetch installs the embedded defaults (for example sendGGASendTime
            // 60 and userSetGGATime 120) and marks them as defaults, so the next call fetches
            // again.
            if (mServerConfig == null) {
                isDefaultConfig = true;
                mServerConfig = JSON.parseObject("{\"needUploadLocation\":true,\"needUploadLog\":true,\"quickUploadLocationSecond\":10,\"slowUploadLocationSecond\":30,\"uploadLocationSecond\":60,\"uploadLogLevel\":\"DEBUG\",\"uploadLogSecond\":60,\"quickUploadMinDistance\":50,\"slowUploadMinDistance\":100,\"waypointSendTime\":300,\"cloudLogSendTime\":300,\"networkFlowSendTime\":300,\"sendGGASendTime\":60,\"isUploadWaypoint\":true,\"locationUploadMinTime\":10,\"locationUploadMinDistance\":50,\"isUploadCloudLog\":true,\"isUploadNetworkFlow\":true,\"isUploadWarning\":true,\"userSetGGATime\":120}",
                    ServerConfig.class);
            } else {
                isDefaultConfig = false;
            }
        }
    }

    private void saveTrack() {
        try {
            // Builds app and device details, serializes them as JSON into the Track's last field,
            // and uploads once. A code of 0 counts as success.
            if (!isSaveTrackSuccess) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppVersionCode(PublicLib.getVersionCode(mApplicationContext));
                appInfo.setAppVersionName(PublicLib.getVersionName(mApplicationContext));
                appInfo.setAppPackageName(PublicLib.getAppPackageName(mApplicationContext));
                appInfo.setPhoneNumber(PublicLib.getPhoneNum(mApplicationContext));
                appInfo.setImei(PublicLib.getIMEI(mApplicationContext));
                appInfo.setOperator(WzUtils.getOperator(mApplicationContext));
                appInfo.setPhoneType(WzUtils.getPhoneType(mApplicationContext));
                appInfo.setCellIdList(WzUtils.getCellIdList(mApplicationContext));
                appInfo.setExtras("signature_so_version:"
                    + (TextUtils.isEmpty(this.getSignatureSoVersion()) ? "" : this.getSignatureSoVersion()));
                String jstring = JSON.toJSONString(appInfo);
                Track track = new Track(mAppKey, mDeviceId, mTrackId, System.currentTimeMillis(),
                    WzSdkType.ANDROID_RTCM_SDK.name(), VERSION, "Android", Build.VERSION.RELEASE,
                    Build.MODEL, null, jstring);
                Result result = mShadowService.uploadTrack(track);
                // A null result or a non-zero code is logged as SAVE_TRACK_FAILURE and leaves the
                // flag false, so a later network-available event retries.
                if (result == null || result.getCode() != 0) {
                    onStatusChanged(CloudLogCode.SAVE_TRACK_FAILURE.getCode(),
                        CloudLogCode.SAVE_TRACK_FAILURE.getMsg());
                    isSaveTrackSuccess = false;
                    return;
                }
                isSaveTrackSuccess = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    @Override
    public void getParam(CloudLogDao logDao) {
        try {
            if (mHandler != null && logDao != null) {
                Message message = Message.obtain();
                message.what = ACTIONCLOUDLOG;
                message.obj = logDao;
                mHandler.sendMessage(message);
            }

        } catch (Exception ignored) {
        }
    }
    

    NetworkManager                          mNetworkManager;
    private HandlerThread                   handlerThread;
    private Handler                         mHandler;

    // status
    final int                               RTCMNOFLAG                        = 0;
    final int                               RTCMINIT                          = 1;
    final int                               RTCMREQUESTUPDATE                 = 2;
    final int                               RTCMSEND                          = 3;
    final int                               RTCMREMOVEUPDATE                  = 4;
    final int                               RTCMCLOSE                         = 5;
    /**
     * Volatile because caller threads read it while close writes it on the handler thread.
     */
    volatile int                            mStatus                           = 0;

    // type
    final int                               ACTIONCLOUDLOG                    = 1;
    final int                               ACTIONERROR                       = 2;
    final int                               ACTIONUSERLOCATION                = 3;
    final int                               ACTIONUSERSTATUS                  = 4;
    final int                               ACTIONWAYPOINT                    = 5;

    /**
     * handleResult releases each CloudLogDao back here after saving it.
     */
    ObjectPool<CloudLogDao>                 mCloudLogsPool;
    SendErrorToService                      mSendError;
    /**
     * Copied into the ConditionsTrueDo flag when an account is acquired and on close.
     */
    boolean mConnected;
    ConditionsTrueDo<CloudLogDao>           mCloudLogs;

    private WzRtcmAccount                   mRtcmAccount;
    private boolean                         isClosed                          = true;
    private boolean                         isStartedRtcmSdk;// 是否开始了RTCM SDK，用于网络改变监听用

    // openapi
    PopApiServiceFactory                    mService;
    ShadowService                           mShadowService;
    // clouod log
    ChipDiffDataManager                     mCloudLog;

    private final String                    VERSION                           = "2.1.7";
    private final String                    URL                               = "rtd.ntrip.example";
    private final String                    MOUNT_POINT                       = "RTCM32_RTD_15";
    private final String                    FORMAT                            = "RTCM3";

    public void resetNtripSetting(NtripAccount ntripAccount) {
        // Each call makes a new client ID and timestamp. The same timestamp string is both signed
        // and stored, so the setting carries the values the signature covers.
        long timestamp = System.currentTimeMillis();
        String tampstampStr = timestamp + "";
        String signature = null;
        HashMap<String, String> parmsMap = new HashMap<>();
        parmsMap.put("AccountInfo", ntripAccount.getDsk());
        String clientId = UUID.randomUUID() + "";
        try {
            // The native glue signs "/" plus the client ID, with AccountInfo set to the dsk, keyed
            // by dsk and dss. If signing throws, the signature stays null while the other fields
            // are still written.
            signature =
                WzNativeGlueUtil.buildSignature("/" + clientId, parmsMap, tampstampStr, ntripAccount.getDsk(),
                    ntripAccount.getDss());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWzNtripSetting.setSignature(signature);
        mWzNtripSetting.setClientId(clientId);
        mWzNtripSetting.setAccountInfo(ntripAccount.getDsk());
        mWzNtripSetting.setTimestamp(tampstampStr);
        mWzNtripSetting.setUser(ntripAccount.getName());
        mWzNtripSetting.setPassword(ntripAccount.getPassword());
        mWzNtripSetting.setNtripUserId(ntripAccount.getId());
    }

    public void initWzNtripSetting(WzNtripSetting settings) {
        // The port comes from the switcher. For port 8002, serviceInfo becomes
        // "gnss|1.0.0|8002|RTCM32_RTD_15".
        int mPort = WzSdkSwitcher.getInstance().getDefault_port();
        if (settings != null) {
            // A caller-supplied setting is changed in place. Its mountpoint and format are kept,
            // and the SDK, service, device and client info are overwritten.
            this.mWzNtripSetting = settings;
            mWzNtripSetting.setSdkType(WzSdkType.ANDROID_RTCM_SDK.name());
            mWzNtripSetting.setSdkVersion(VERSION);
            mWzNtripSetting.setServiceInfo("gnss|1.0.0|" + mPort + "|" + MOUNT_POINT);
            mWzNtripSetting.setDeviceInfo(mDeviceId + "|" + mDeviceType);
            mWzNtripSetting.setClientInfo("Android_rtcm_Client|" + VERSION);
        } else {
            // Without a caller setting, the default mount point and RTCM3 format are used.
            mWzNtripSetting = new WzNtripSetting.Builder()
                .sdkType(WzSdkType.ANDROID_RTCM_SDK.name())
                .sdkVersion(VERSION)
                .serviceInfo("gnss|1.0.0|" + mPort + "|" + MOUNT_POINT)
                .deviceInfo(mDeviceId + "|" + mDeviceType)
                .clientInfo("Android_rtcm_Client|" + VERSION).mountpoint(MOUNT_POINT)
                .format(FORMAT)
                .build();
        }
    }

    void storeLocation(GGAParser parser, Location location) throws Exception {
        WzOutLocation wzLocation = new WzOutLocation(location);
        if (parser != null) {
            if (wzLocation.getExtraMap() == null) {
                wzLocation.setExtraMap(new HashMap<String, String>());
            }
            // Each parser field is read in its own try, so one unreadable field does not drop the
            // others. FIX_QUALITY and QUALITY_FLAG both come from the fix quality.
            try {
                wzLocation.getExtraMap().put(WzOutLocation.FIX_QUALITY,
                    String.valueOf(String.valueOf(parser.getFixQuality().toInt())));
            } catch (Exception e) {
            }
            try {
                wzLocation.getExtraMap().put(WzOutLocation.SATELLITES_IN_USE, parser.getSatelliteCount() + "");
            } catch (Exception e) {
            }
            try {
                wzLocation.getExtraMap().put(WzOutLocation.HORIZONTAL_DILUTION, parser.getHorizontalDOP() + "");
            } catch (Exception e) {
            }
            try {
                wzLocation.getExtraMap().put(WzOutLocation.DGPS_AGE, parser.getDgpsAge() + "");
            } catch (Exception e) {
            }
            try {
                wzLocation.getExtraMap().put(WzOutLocation.QUALITY_FLAG, parser.getFixQuality().toInt() + "");
            } catch (Exception e) {
            }

            // Fields this manager cannot derive from GGA are filled with empty placeholders, and
            // ERROR_FLAG with "00".
            wzLocation.getExtraMap().put(WzOutLocation.BEIDOU_IN_USE,  "");

            wzLocation.getExtraMap().put(WzOutLocation.CN0_GREAT_THAN_40,  "");

            wzLocation.getExtraMap().put(WzOutLocation.ERROR_FLAG, "00");
            wzLocation.getExtraMap().put(WzOutLocation.GNSS_CPU, "");
            wzLocation.getExtraMap().put(WzOutLocation.INS_CPU, "");
            wzLocation.getExtraMap().put(WzOutLocation.LIVE_COUNT, "");
            wzLocation.getExtraMap().put(WzOutLocation.ACCURACY_RANGE,  "");
            wzLocation.setTech(5);
        }

        // Queued as ACTIONWAYPOINT so that mCloudLog.saveLocation runs on the handler thread.
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = ACTIONWAYPOINT;
            message.obj = wzLocation;
            mHandler.sendMessage(message);
        }

    }

    void handleResult(Message msg) {
        // Runs on the handler thread. Exceptions are swallowed so they do not escape the looper
        // and end the thread.
        try {
            switch (msg.what) {
                case ACTIONCLOUDLOG: {
                    if (mCloudLog != null && msg.obj instanceof CloudLogDao) {
                        CloudLogDao value = (CloudLogDao) msg.obj;
                        // Saved with the entry's own date, and the object is returned to the pool
                        // afterwards for reuse.
                        saveCloudLog(String.valueOf(value.id), null, 0L, value.date);
                        mCloudLogsPool.release(value);
                    }
                    break;

                }
                case RTCMSEND: {
                    if (msg.obj instanceof RtcmSnippet) {
                        if (mRtcmListeners != null && !mRtcmListeners.isEmpty()) {
                            // Every registered listener receives the same RtcmSnippet instance.
                            for (WzRtcmListener e : mRtcmListeners) {
                                e.onRtcmDatachanged((RtcmSnippet) msg.obj);
                            }
                        }
                    }
                    break;
                }
                case ACTIONERROR: {
                    if (msg.obj instanceof WzException) {
                        mSendError.sendError(mDeviceId, "android_warning", PublicLib.getThrowableMsg((WzException) msg.obj), null,
                            WzSdkType.ANDROID_RTCM_SDK.name());
                    }
                    break;
                }
                case ACTIONWAYPOINT: {
                    if (mCloudLog != null && msg.obj instanceof WzOutLocation) {
                        mCloudLog.saveLocation((WzOutLocation) msg.obj);
                    }
                    break;
                }
                case ACTIONUSERSTATUS: {
                    break;
                }
                default:

            }
        } catch (Exception ignored) {
        }
    }

    private String getSignatureSoVersion() {
        String version = null;
        try {
            // Throwable is caught because a native library that failed to load raises an Error,
            // not an Exception. On failure, null is returned.
            version = WzNativeGlueUtil.getVersion();
        } catch (Throwable throwable) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(),
                WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        return version;
    }

    private boolean isSignatureSoLoaded() {
        boolean isSuccess = false;
        try {
            // Same Throwable handling as getSignatureSoVersion; false is returned when the check
            // fails or throws.
            isSuccess = WzNativeGlueUtil.isLibLoadedSuccess();
        } catch (Throwable throwable) {
            onStatusToUser(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(),
                WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        return isSuccess;
    }

    /**
     * 保存流量使用信息
     *
     * @param did         当前设备ID
     * @param netFlowType 流量类型 ,使用{@link NetworkFlowType}>
     * @param netFlow     流量数据内容，单位字节
     * @param remark      扩展信息
     */
    public void saveNetworkFlow(String did, String netFlowType, long netFlow, String remark) {
        // Does nothing while there is no data manager, and failures are only printed, so flow
        // accounting never interrupts the caller.
        if (mCloudLog == null) {
            return;
        }
        try {
            mCloudLog.saveNetworkFlow(did, netFlowType, netFlow, remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存CloudLog
     *
     * @param code:   状态码
     * @param remark: 辅助信息
     * @param value: 附加数值
     */
    public void saveCloudLog(String code, String remark, long value) {
        saveCloudLog(code, remark, value, null);
    }

    public void saveCloudLog(String code, String remark, long value, Date date) {
        if (mCloudLog == null) {
            return;
        }
        try {
            // A non-null date selects the overload that records that date (used for queued
            // CloudLogDao entries); otherwise the three-argument form is used.
            if (date != null) {
                mCloudLog.saveCloudLog(code, remark, value, date);
            } else {
                mCloudLog.saveCloudLog(code, remark, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
