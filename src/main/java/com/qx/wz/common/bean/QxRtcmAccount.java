/*
 * Holds the credentials and device details for an RTCM server account as seven String fields with
 * plain getters and setters; no value is checked or converted, so fields left unset read as null.
 */
package com.qx.wz.common.bean;

/**
 * Rtcm服务器账号
 */
public class QxRtcmAccount {

    private String mAppkey;

    private String mDeviceId;

    private String mDeviceType;

    private String mNtripUserName;

    private String mNtripPassword;

    private String mServiceType;

    /**
     * Kept as a String, unlike the long expireTime in NtripAccount; nothing here parses it.
     */
    private String mExpireTime;

    public String getAppkey() {
        return mAppkey;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public String getNtripUserName() {
        return mNtripUserName;
    }

    public String getNtripPassword() {
        return mNtripPassword;
    }

    public String getExpireTime() {
        return mExpireTime;
    }


    public void setAppkey(String appKey) {
        this.mAppkey = appKey;
    }

    /**
     * Spelled setDeviceID while its getter is getDeviceId, so code that pairs accessors by name
     * must use both spellings.
     */
    public void setDeviceID(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setServiceType(String serviceType) {
        this.mServiceType = serviceType;
    }

    public void setNtripUserName(String ntripUserName) {
        this.mNtripUserName = ntripUserName;
    }

    public void setNtripPassword(String ntripPassword) {
        this.mNtripPassword = ntripPassword;
    }

    public void setExpireTime(String expireTime) {
        this.mExpireTime = expireTime;
    }

}
