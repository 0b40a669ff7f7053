/*
 * Plain holder for one log report: log time, device and app ids, app and system versions, model,
 * log type, content and extras, all set through setters.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * One warning log of the app, as sent by AppService.addAppLogInfo.
 */
public class SdkLogInfo {
    /**
     * logTime is the only number here; it is a long and 0 until set. Only the implicit no-argument
     * constructor exists, so every value must be set one by one.
     */
    private long logTime;
    private String deviceId;
    private String appKey;
    /**
     * appPackName, appVersion and deviceSysVersion are separate Strings, and none is derived here.
     */
    private String appPackName;
    private String appVersion;
    private String deviceSysVersion;
    private String model;
    /**
     * logType is free text, and nothing here limits it to fixed values.
     */
    private String logType;
    private String logContent;
    /**
     * extras is a free-form String and stays null unless set.
     */
    private String extras;

    public long getLogTime() { return logTime; }
    public void setLogTime(long logTime) { this.logTime = logTime; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getAppPackName() { return appPackName; }
    public void setAppPackName(String appPackName) { this.appPackName = appPackName; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public String getDeviceSysVersion() { return deviceSysVersion; }
    public void setDeviceSysVersion(String deviceSysVersion) { this.deviceSysVersion = deviceSysVersion; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getLogType() { return logType; }
    public void setLogType(String logType) { this.logType = logType; }
    public String getLogContent() { return logContent; }
    public void setLogContent(String logContent) { this.logContent = logContent; }
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
}
