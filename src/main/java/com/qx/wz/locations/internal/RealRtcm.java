/*
 * Wraps the SDK's RTCM manager. startRtcm builds a manager from the options' credentials and mount
 * point, subscribes a listener that forwards corrections and statuses, and reports failures to the
 * caller's listener instead of throwing. The manager field doubles as the started flag. Until a
 * start succeeds, or after stop, sendGga does nothing and getRtcmAccount returns null.
 */
package com.qx.wz.locations.internal;

import com.qx.wz.common.bean.QxRtcmAccount;
import com.qx.wz.exception.WzException;
import com.qx.wz.locations.Options;
import com.qx.wz.ntrip.WzNtripSetting;
import com.qx.wz.sdk.rtcm.RtcmSnippet;
import com.qx.wz.sdk.rtcm.WzRtcmAccount;
import com.qx.wz.sdk.rtcm.WzRtcmFactory;
import com.qx.wz.sdk.rtcm.WzRtcmListener;
import com.qx.wz.sdk.rtcm.WzRtcmManager;

/**
 * IRtcm over the SDK's own RTCM manager (WzRtcmFactory), with the mount point of the options.
 * Building the manager needs the native signer; without it the listener gets the manager's
 * refusal code.
 */
public class RealRtcm implements IRtcm {

    private volatile WzRtcmManager mManager;
    private volatile WzRtcmListener mWzListener;
    /**
     * Kept from the last start so getRtcmAccount can copy its app key, device id and device type
     * into the result.
     */
    private Options mOptions;

    @Override
    public void startRtcm(Options options, final RtcmListener listener) {
        mOptions = options;
        // Adapts the manager's callback names to RtcmListener. It is kept in a field so stop can
        // remove the same instance.
        mWzListener = new WzRtcmListener() {
            @Override
            public void onRtcmDatachanged(RtcmSnippet rtcmSnippet) {
                listener.onRtcmDataChanged(rtcmSnippet);
            }

            @Override
            public void onStatusChanaged(int status, String message) {
                listener.onStatusChanged(status, message);
            }
        };
        try {
            // The data format comes from the network switcher's default, not from the options.
            WzNtripSetting setting = new WzNtripSetting(options.getMountpoint(),
                    com.milafen.android.net.WzSdkSwitcher.getInstance().getDefault_format());
            mManager = WzRtcmFactory.getWzRtcmManager(options.getContext(), options.getAppKey(), options.getAppSecret(),
                    options.getDeviceId(), options.getDeviceType(), setting);
            mManager.requestRtcmUpdate(mWzListener, 0, 0, null);
        } catch (WzException e) {
            // A WzException clears the manager, so isStarted reports false, and its code and
            // message go to the listener.
            mManager = null;
            listener.onStatusChanged(e.getCode(), e.getMessage());
        } catch (Exception e) {
            // Any other failure reaches the listener with code -1 and the exception's message.
            listener.onStatusChanged(-1, e.getMessage());
        }
    }

    @Override
    public boolean isStarted() {
        return mManager != null;
    }

    @Override
    public void sendGga(String gga) {
        // Reads the volatile field once, so a concurrent stop cannot null it between the check and
        // the call.
        WzRtcmManager manager = mManager;
        if (manager != null) {
            try {
                manager.sendGGA(gga);
            } catch (Exception e) {
                // Send failures are only printed and never reach the listener.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        WzRtcmManager manager = mManager;
        // The field is cleared before closing, so sendGga and isStarted see the client as stopped
        // at once; a second stop finds null and does nothing.
        mManager = null;
        if (manager != null) {
            try {
                // A removal failure is ignored so that close still runs.
                manager.removeUpdate(mWzListener);
            } catch (Exception ignored) {
            }
            manager.close();
        }
    }

    @Override
    public QxRtcmAccount getRtcmAccount() {
        WzRtcmManager manager = mManager;
        // With no manager or no account yet, the result is null. Otherwise a new QxRtcmAccount
        // combines the options' identity with the account's NTRIP credentials, service type and
        // expiry.
        WzRtcmAccount account = manager == null ? null : manager.getRtcmAccount();
        if (account == null) {
            return null;
        }
        QxRtcmAccount result = new QxRtcmAccount();
        result.setAppkey(mOptions.getAppKey());
        result.setDeviceID(mOptions.getDeviceId());
        result.setDeviceType(mOptions.getDeviceType());
        result.setServiceType(account.getWzServiceType());
        result.setNtripUserName(account.getWzNtripUserName());
        result.setNtripPassword(account.getWzNtripPassword());
        result.setExpireTime(account.getExpireTime());
        return result;
    }
}
