/*
 * Holder of the account values for the correction service.
 */
package com.meldara.communication.object;

/**
 * The QianXun correction account: app key and secret, device id and device type.
 */
public class QianXunServerInfo {
    /**
     * Set only by the constructor and without setters, so the values never change after building.
     */
    private String appKey;
    private String appSecret;
    private String deviceId;
    private String deviceType;

    public QianXunServerInfo(String appKey, String appSecret, String deviceId, String deviceType) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Returned as given to the constructor, null included.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
