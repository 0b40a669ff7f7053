/*
 * Connects to an RTCM correction service through the WzRtcm SDK, sends it the receiver's GGA
 * sentences and hands the returned correction data to one WzRtcmListener. connect builds a new
 * manager and subscribes this object, and the SDK then calls onStatusChanaged and
 * onRtcmDatachanged. Status codes update the connected, responded and invalid-response flags that
 * callers poll. GGA and corrections pass only between start and stop, and pause holds back
 * incoming corrections without disconnecting. stop notifies the disconnect listeners, empties both
 * listener lists, closes the manager and releases the multicast lock if one is held.
 */
package com.torbetra.hpcdif.qx;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.torbetra.hpcdif.OnServerConnectedListener;
import com.torbetra.hpcdif.OnServerDisConnectedListener;
import com.torbetra.util.L;
import com.qx.wz.sdk.rtcm.RtcmSnippet;
import com.qx.wz.sdk.rtcm.WzRtcmAccount;
import com.qx.wz.sdk.rtcm.WzRtcmFactory;
import com.qx.wz.sdk.rtcm.WzRtcmListener;
import com.qx.wz.sdk.rtcm.WzRtcmManager;

import java.util.ArrayList;
import java.util.List;

public class QxRtcmDiffTransmission implements WzRtcmListener {

    private static final int MSG_FLAG_ACCOUNT_DUPLICATE = 268417798;    //账号重复
    private static final int MSG_FLAG_ACCOUNT_NOT_ACTIVATED = 268417800; //该账号未激活
    private static final int MSG_FLAG_ACCOUNT_NOT_AVAIABLE = 268417801; //账户暂不可用
    private static final int MSG_FLAG_ACCOUNT_NOT_EXIST = 268417797;  //账号不存在
    private static final int MSG_FLAG_ACCOUNT_EXPIRE = 268417802;  //账户到期
    private static final int MSG_FLAG_ACCOUNT_WILL_EXPIRE = 268417803;//账户即将到期

    private static final int MSG_FLAG_PASSWORD_INCORRECT = 268417799; //密码不正确
    private static final int MSG_FLAG_NETWORK_DISABLED = 268417794;   //无网络
    private static final int MSG_FLAG_USER_MAX = 268417795;           //当前在线用户数达到上限
    private static final int MSG_FLAG_SERVER_DISCONNECT = 268417792;  //与服务器连接断开
    private static final int MSG_FLAG_SERVER_SUCCESS = 268417793;     //连接请求成功响应
    private static final int MSG_FLAG_USER_NOT_EXIST = 268417796;//用户不存在
    private WzRtcmListener mWzRtcmListener;

    public static final String mAppKey = "YOUR_APP_KEY";
    public static final String mAppSecret = "YOUR_APP_SECRET";

    public WzRtcmManager mRtcmManager;
    private Context mContext;
    private WifiManager.MulticastLock mLock;

    /**
     * Both lists ignore a listener that is already present and are emptied by stop, so listeners
     * must be added again after each stop.
     */
    private final List<OnServerConnectedListener> mConnectedListeners = new ArrayList<OnServerConnectedListener>();
    private final List<OnServerDisConnectedListener> mDisconnectedListeners = new ArrayList<OnServerDisConnectedListener>();

    /**
     * Set by status 1000 and cleared by status 1001 and by each connect; connected listeners fire
     * only when this changes from false to true.
     */
    private boolean mIsConnected;
    /**
     * Becomes true when any status arrives after the latest connect, whatever its code.
     */
    private boolean mIsGetRes;
    private boolean mIsGetInvalidRes;
    private boolean mPauseTransmit;        //是否暂停传输差分
    private boolean mRun = false;//正常运行期间为true，不运行时为false

    private int mState;    //账号的状态

    /**
     * Holds the text of the last exception thrown by connect; a later successful connect leaves it
     * unchanged.
     */
    private String mQxServerMsg = "";

    public QxRtcmDiffTransmission(Context c) {
        this.mContext = c;
    }

    public void addConnectedListener(OnServerConnectedListener l) {
        if (!mConnectedListeners.contains(l)) {
            mConnectedListeners.add(l);
        }
    }

    public void addDisconnectedListener(OnServerDisConnectedListener l) {
        if (!mDisconnectedListeners.contains(l)) {
            mDisconnectedListeners.add(l);
        }
    }

    /**
     * Returns true once the request is made; whether the link is up arrives later through
     * onStatusChanaged. On an SDK exception it stores the text and returns false.
     */
    public boolean connect(String deviceId, String deviceType) {
        // The flags are reset before the attempt so pollers cannot read results from the previous
        // manager.
        mIsConnected = false;
        mIsGetRes = false;
        mIsGetInvalidRes = false;
        try {
            //清理之前的连接
            if (mRtcmManager != null)
                cutConnect();
            mRtcmManager = WzRtcmFactory.getWzRtcmManager(mContext, mAppKey, mAppSecret, deviceId, deviceType, null);

            // Subscribes this object with zero latitude and longitude; positions reach the service
            // afterwards through sendGGA.
            mRtcmManager.requestRtcmUpdate(this, 0d, 0d, null);
        } catch (Exception e) {
            mQxServerMsg = e.toString();
            L.e("connect QX ==e:" + e);
            return false;
        }
        return true;
    }

    /**
     * Same sequence as the other connect, but with a key and secret supplied by the caller instead
     * of the class constants.
     */
    public boolean connect(String appKey, String appSecret, String deviceId, String deviceType) {

        mIsConnected = false;
        mIsGetRes = false;
        mIsGetInvalidRes = false;
        try {
            //清理之前的连接
            if (mRtcmManager != null)
                cutConnect();
            L.e("connect QX22:appKey:" + appKey + "==deviceId:" + deviceId + "==deviceType:" + deviceType);
            mRtcmManager = WzRtcmFactory.getWzRtcmManager(mContext, appKey, appSecret, deviceId, deviceType, null);

            mRtcmManager.requestRtcmUpdate(this, 0d, 0d, null);
            L.e("connect QX22 ==mRtcmManager:" + mRtcmManager);

        } catch (Exception e) {
            mQxServerMsg = e.toString();
            L.e("connect QX22 ==e:" + e);
            return false;
        }
        return true;
    }

    //断开链接
    public void cutConnect() {
        try {
            // The subscription is removed before the manager is closed, and the field is set to
            // null so a repeated call or a later connect skips this block; exceptions are printed
            // and swallowed.
            if (mRtcmManager != null) {
                mRtcmManager.removeUpdate(this);
                mRtcmManager.close();
                mRtcmManager = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getQxServerMsg() {
        return mQxServerMsg;
    }

    /**
     * Returns a new empty WzRtcmAccount instead of null when no manager exists.
     */
    public WzRtcmAccount getRtcmAccount() {
        WzRtcmAccount acount = new WzRtcmAccount();
        if (mRtcmManager != null) {
            acount = mRtcmManager.getRtcmAccount();
        }
        return acount;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public boolean isInvalidResponded() {
        return mIsGetInvalidRes;
    }

    public boolean isResponded() {
        return mIsGetRes;
    }

    public void onGGAGetNew(byte[] ggaData) {

        // GGA is dropped unless start has been called without a later stop, even when a manager is
        // connected.
        if (mRun == false)
            return;

        String ggaStr = null;
        // A null array throws inside this try and is dropped silently, the same as a decoding
        // failure.
        try {
            ggaStr = new String(ggaData, 0, ggaData.length, "US-ASCII");

        } catch (Exception e) {
            return;
        }
        try {
            // The bytes are sent as US-ASCII text only when a manager exists; send failures are
            // logged and ignored.
            if (mRtcmManager != null) {
                L.e("QxRtcmDiffTransmission==onGGAGetNew==send GGA to QX:" + ggaStr);
                mRtcmManager.sendGGA(ggaStr);
            }


        } catch (Exception e) {
            L.e("onGGAGetNew-==222==Exception:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Corrections reach the registered listener only while running and not paused; with no
     * listener set they are discarded.
     */
    @Override
    public void onRtcmDatachanged(RtcmSnippet rtcmSnippet) {
        if (mRun == false)                //不在上下文，直接返回
            return;
        if (mPauseTransmit)        //暂停传输，直接返回
            return;
        // Pass the RTCM data on to the registered listener.
        if (mWzRtcmListener != null)
            mWzRtcmListener.onRtcmDatachanged(rtcmSnippet);
    }

    @Override
    public void onStatusChanaged(int status, String message) {
        // Every status is forwarded first, even when not running or paused, and only then updates
        // the flags below.
        if (mWzRtcmListener != null)
            mWzRtcmListener.onStatusChanaged(status, message);

        switch (status) {
            case 1000:
                // Example: statuses 1000, 1000, 1001, 1000 notify the connected listeners twice,
                // on the first and the last.
                if (!mIsConnected) {
                    mIsConnected = true;
                    for (OnServerConnectedListener l : mConnectedListeners) {
                        l.OnServerConnected();
                    }
                }
                break;

            case 1001:
                // Disconnect listeners are not notified here; only stop notifies them.
                mIsConnected = false;
                break;

            // 无效的响应
            case 1004:
            case 1005:
            case 1006:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2010:
                // This flag is cleared by connect, so an invalid response is seen only by the
                // session that got it.
                mIsGetInvalidRes = true;
                break;

            default:
                break;
        }
        // Set for every code, including those that fall to default.
        mIsGetRes = true;
    }

    /**
     * Only stops corrections being passed on; GGA is still sent and the connection stays open.
     */
    public void pause() {
        this.mPauseTransmit = true;
    }

    public void removeConnectedListener(OnServerConnectedListener l) {
        mConnectedListeners.remove(l);
    }

    public void removeDisconnectedListener(OnServerDisConnectedListener l) {
        mDisconnectedListeners.remove(l);
    }

    public void resume() {
        this.mPauseTransmit = false;
    }

    public void setWzRtcmListener(WzRtcmListener lb) {
        this.mWzRtcmListener = lb;
    }

    //开始运行移动站
    public void start() {
        // connect does not set this flag, so nothing is sent or forwarded until start is called.
        this.mRun = true;
    }

    //结束运行移动站
    public void stop() {
        // Pause is cleared so the next start forwards corrections right away.
        this.mPauseTransmit = false;
        this.mRun = false;

        // Disconnect listeners are told before the lists are emptied and before the manager is
        // closed.
        for (OnServerDisConnectedListener l : mDisconnectedListeners) {
            l.onServerDisConnected();
        }
        mConnectedListeners.clear();
        mDisconnectedListeners.clear();
        //断开链接
        cutConnect();

        // The lock is released and the field set to null, so a second stop skips it; a release
        // failure is printed and ignored.
        if (mLock != null) {
            try {
                mLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLock = null;
        }
    }
}
