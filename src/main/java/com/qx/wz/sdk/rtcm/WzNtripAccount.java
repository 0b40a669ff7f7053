/*
 * Mutable holder for an NTRIP account. It holds the NTRIP user id, name and credential, plus the
 * owning POP user, device, app id, user type and expiry. Each constructor fills a different subset
 * of the fields. Any field a constructor leaves out keeps its Java default (0, null or false)
 * until a setter assigns it, and no value is validated.
 */
package com.qx.wz.sdk.rtcm;

/**
 * NTRIP账号信息dao类
 */
public class WzNtripAccount {
    private long wzPOPUserId;
    private String deviceId;
    private long wzAppId;
    private long wzNtripUserId;
    private String wzNtripUserName;
    private String wzNtrippd;
    private long expireTime;
    /**
     * Stored exactly as given, and nothing in this class derives it from expireTime.
     */
    private boolean toExpire;
    /**
     * Kept as a plain int with no range check.
     */
    private int wzNtripUserType;

    /**
     * All fields start at their defaults and must be filled through setters.
     */
    public WzNtripAccount(){}

    /**
     * Sets only the NTRIP user id, name and credential; expireTime stays 0 and toExpire stays
     * false.
     */
    public WzNtripAccount(long wzNtripUserId,String wzNtripUserName,String wzNtrippd){
        this.wzNtripUserId=wzNtripUserId;
        this.wzNtripUserName=wzNtripUserName;
        this.wzNtrippd=wzNtrippd;
    }

    /**
     * Adds expiry to the three NTRIP fields, while POP user, device, app id and user type keep
     * their defaults.
     */
    public WzNtripAccount(long wzNtripUserId,String wzNtripUserName,String wzNtrippd,long expireTime,boolean toExpire){
        this.wzNtripUserId=wzNtripUserId;
        this.wzNtripUserName=wzNtripUserName;
        this.wzNtrippd=wzNtrippd;
        this.expireTime=expireTime;
        this.toExpire=toExpire;
    }

    /**
     * Fills every field except expireTime and toExpire, which stay 0 and false.
     */
    public WzNtripAccount(long wzPOPUserId,String deviceId,long wzAppId,long wzNtripUserId,String wzNtripUserName,String wzNtrippd,int wzNtripUserType){
        this.wzPOPUserId=wzPOPUserId;
        this.deviceId=deviceId;
        this.wzAppId=wzAppId;
        this.wzNtripUserId=wzNtripUserId;
        this.wzNtripUserName=wzNtripUserName;
        this.wzNtrippd=wzNtrippd;
        this.wzNtripUserType=wzNtripUserType;
    }

    /**
     * The only constructor that sets all nine fields.
     */
    public WzNtripAccount(long wzPOPUserId,String deviceId,long wzAppId,long wzNtripUserId,String wzNtripUserName,String wzNtrippd,int wzNtripUserType,long expireTime,boolean toExpire){
        this.wzPOPUserId=wzPOPUserId;
        this.deviceId=deviceId;
        this.wzAppId=wzAppId;
        this.wzNtripUserId=wzNtripUserId;
        this.wzNtripUserName=wzNtripUserName;
        this.wzNtrippd=wzNtrippd;
        this.wzNtripUserType=wzNtripUserType;
        this.expireTime=expireTime;
        this.toExpire=toExpire;
    }

    public long getWzPOPUserId() {
        return wzPOPUserId;
    }

    public void setWzPOPUserId(long wzPOPUserId) {
        this.wzPOPUserId = wzPOPUserId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getWzAppId() {
        return wzAppId;
    }

    public void setWzAppId(long wzAppId) {
        this.wzAppId = wzAppId;
    }

    public long getWzNtripUserId() {
        return wzNtripUserId;
    }

    public void setWzNtripUserId(long wzNtripUserId) {
        this.wzNtripUserId = wzNtripUserId;
    }

    public String getWzNtripUserName() {
        return wzNtripUserName;
    }

    public void setWzNtripUserName(String wzNtripUserName) {
        this.wzNtripUserName = wzNtripUserName;
    }

    public String getWzNtrippd() {
        return wzNtrippd;
    }

    public void setWzNtrippd(String wzNtrippd) {
        this.wzNtrippd = wzNtrippd;
    }

    public int getWzNtripUserType() {
        return wzNtripUserType;
    }

    public void setWzNtripUserType(int wzNtripUserType) {
        this.wzNtripUserType = wzNtripUserType;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isToExpire() {
        return toExpire;
    }

    public void setToExpire(boolean toExpire) {
        this.toExpire = toExpire;
    }
}
