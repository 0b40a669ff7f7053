/*
 * Static entry point that builds a new WzRtcmManagerImpl from credentials, device identity and
 * NTRIP settings.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;

import com.qx.wz.exception.WzException;
import com.qx.wz.ntrip.WzNtripSetting;

/**
 * Factory for getting RTCM manager.
 */
public class WzRtcmFactory {
    /**
     * Each call creates a separate manager; no instance is cached or shared.
     */
    public static WzRtcmManager getWzRtcmManager(Context context, String appKey, String appSecret,
                                                String deviceType, String deviceId, WzNtripSetting ntripSetting) throws WzException {
        return new WzRtcmManagerImpl(context, appKey, appSecret, deviceType, deviceId, ntripSetting);
    }
}
