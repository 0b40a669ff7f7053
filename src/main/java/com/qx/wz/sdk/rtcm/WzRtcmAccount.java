/*
 * Mutable holder for RTCM account settings: app key, device id and type, service type, NTRIP user
 * name and password, and an expiry time. Each field is set through its own setter, and only the
 * expiry is transformed when it is read back.
 */
package com.qx.wz.sdk.rtcm;

import com.qx.wz.util.internal.DateUtils;

/**
 * RTCM 账号信息
 */
public class WzRtcmAccount {
    private String wzAppkey;
    private String wzDeviceID;
    private String wzDeviceType;
    private String wzServiceType;
    private String wzNtripUserName;
    private String wzNtripPassword;
    /**
     * Held as a raw long: the getter formats it, while toString prints it unformatted.
     */
    private long expireTime;

    public String getWzAppkey() {
        return wzAppkey;
    }

    public void setWzAppkey(String wzAppkey) {
        this.wzAppkey = wzAppkey;
    }

    public String getWzDeviceID() {
        return wzDeviceID;
    }

    public void setWzDeviceID(String wzDeviceID) {
        this.wzDeviceID = wzDeviceID;
    }

    public String getWzDeviceType() {
        return wzDeviceType;
    }

    public void setWzDeviceType(String wzDeviceType) {
        this.wzDeviceType = wzDeviceType;
    }

    public String getWzServiceType() {
        return wzServiceType;
    }

    public void setWzServiceType(String wzServiceType) {
        this.wzServiceType = wzServiceType;
    }

    public String getWzNtripUserName() {
        return wzNtripUserName;
    }

    public void setWzNtripUserName(String wzNtripUserName) {
        this.wzNtripUserName = wzNtripUserName;
    }

    public String getWzNtripPassword() {
        return wzNtripPassword;
    }

    public void setWzNtripPassword(String wzNtripPassword) {
        this.wzNtripPassword = wzNtripPassword;
    }

    public String getExpireTime() {
        // The getter and setter use different types. A long goes in, and the string produced by
        // DateUtils.parseDateToYMD_HMS comes out, so a value read here cannot be passed straight
        // back to the setter.
        return DateUtils.parseDateToYMD_HMS(expireTime);
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        // Strings are printed in quotes, and a null field appears as 'null'. expireTime appears as
        // the raw number rather than the formatted form the getter returns.
        return "WzRtcmAccount{" +
                "wzAppkey='" + wzAppkey + '\'' +
                ", wzDeviceID='" + wzDeviceID + '\'' +
                ", wzDeviceType='" + wzDeviceType + '\'' +
                ", wzServiceType='" + wzServiceType + '\'' +
                ", wzNtripUserName='" + wzNtripUserName + '\'' +
                ", wzNtripPassword='" + wzNtripPassword + '\'' +
                ", expireTime=" + expireTime +
                '}';
    }
}
