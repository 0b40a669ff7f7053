/*
 * Holds upload settings for location reporting, log uploading and GGA send timing as plain mutable
 * fields with getters and setters. Values arrive through the eleven-argument constructor or one
 * setter at a time, and sendGGASendTime and cloudLogUploadLevel can only be set by setters. Field
 * initializers give uploadLogSecond 60, userSetGGATime 5000, cloudLogUploadLevel 2 and
 * cloudLogOneHourCount 500, and these values stay for any field a caller never sets. The nested
 * LogLevel enum types uploadLogLevel, while cloudLogUploadLevel is a plain int.
 */
package com.qx.wz.cloudlog.api;

public class ServerConfig extends BaseServerConfig {

    // 是否需要上传位置信息
    private boolean  needUploadLocation;
    // 高频上传位置的时间间隔，单位：秒
    private long     quickUploadLocationSecond;
    // 低频上传位置的时间间隔，单位：秒
    private long     slowUploadLocationSecond;
    // 上传位置的时间间隔，单位：秒
    private long     uploadLocationSecond;
    // 是否需要上传日志
    private boolean  needUploadLog;
    // 日志上传的时间间隔，单位：秒
    private long     uploadLogSecond  = 60;
    // 日志等级
    private LogLevel uploadLogLevel;
    // 高频上传 最小距离
    private float    quickUploadMinDistance;
    // 低频上传 最小距离
    private float    slowUploadMinDistance;
    // 用户设置的 GGA 发送频率
    private long     userSetGGATime = 5000;
    // 记录设置返回的GGA 发送频率
    private long     sendGGASendTime;
    // 云日志收集level
    private int      cloudLogUploadLevel = 2;
    // 云日志一小时收集数量
    private int      cloudLogOneHourCount = 500;

    /**
     * Leaves every field at its initializer value: numbers without an initializer are 0, booleans
     * are false and uploadLogLevel is null.
     */
    public ServerConfig() {
    }

    /**
     * Field initializers run before this body, so the arguments overwrite uploadLogSecond,
     * userSetGGATime and cloudLogOneHourCount, while cloudLogUploadLevel stays 2 and
     * sendGGASendTime stays 0. Arguments are stored as given with no range checks, so zero or
     * negative intervals and a null level are kept.
     */
    public ServerConfig(boolean needUploadLocation,
                        long quickUploadLocationSecond,
                        long slowUploadLocationSecond,
                        long uploadLocationSecond,
                        boolean needUploadLog,
                        long uploadLogSecond,
                        LogLevel uploadLogLevel,
                        float quickUploadMinDistance,
                        float slowUploadMinDistance,
                        long userSetGGATime,
                        int cloudLogOneHourCount) {
        this.needUploadLocation    = needUploadLocation;
        this.quickUploadLocationSecond = quickUploadLocationSecond;
        this.slowUploadLocationSecond  = slowUploadLocationSecond;
        this.uploadLocationSecond  = uploadLocationSecond;
        this.needUploadLog         = needUploadLog;
        this.uploadLogSecond       = uploadLogSecond;
        this.uploadLogLevel        = uploadLogLevel;
        this.quickUploadMinDistance = quickUploadMinDistance;
        this.slowUploadMinDistance  = slowUploadMinDistance;
        this.userSetGGATime        = userSetGGATime;
        this.cloudLogOneHourCount  = cloudLogOneHourCount;
    }

    public boolean isNeedUploadLocation() {
        return needUploadLocation;
    }

    public void setNeedUploadLocation(boolean needUploadLocation) {
        this.needUploadLocation = needUploadLocation;
    }

    public long getQuickUploadLocationSecond() {
        return quickUploadLocationSecond;
    }

    public void setQuickUploadLocationSecond(long quickUploadLocationSecond) {
        this.quickUploadLocationSecond = quickUploadLocationSecond;
    }

    public long getSlowUploadLocationSecond() {
        return slowUploadLocationSecond;
    }

    public void setSlowUploadLocationSecond(long slowUploadLocationSecond) {
        this.slowUploadLocationSecond = slowUploadLocationSecond;
    }

    /**
     * Stored separately from the quick and slow intervals; nothing in this class derives it from
     * them or chooses between them.
     */
    public long getUploadLocationSecond() {
        return uploadLocationSecond;
    }

    public void setUploadLocationSecond(long uploadLocationSecond) {
        this.uploadLocationSecond = uploadLocationSecond;
    }

    public boolean isNeedUploadLog() {
        return needUploadLog;
    }

    public void setNeedUploadLog(boolean needUploadLog) {
        this.needUploadLog = needUploadLog;
    }

    public long getUploadLogSecond() {
        return uploadLogSecond;
    }

    public void setUploadLogSecond(long uploadLogSecond) {
        this.uploadLogSecond = uploadLogSecond;
    }

    public LogLevel getUploadLogLevel() {
        return uploadLogLevel;
    }

    /**
     * Accepts null, which is also the value the default constructor leaves in place.
     */
    public void setUploadLogLevel(LogLevel uploadLogLevel) {
        this.uploadLogLevel = uploadLogLevel;
    }

    public float getQuickUploadMinDistance() {
        return quickUploadMinDistance;
    }

    public void setQuickUploadMinDistance(float quickUploadMinDistance) {
        this.quickUploadMinDistance = quickUploadMinDistance;
    }

    public float getSlowUploadMinDistance() {
        return slowUploadMinDistance;
    }

    public void setSlowUploadMinDistance(float slowUploadMinDistance) {
        this.slowUploadMinDistance = slowUploadMinDistance;
    }

    public long getUserSetGGATime() {
        return userSetGGATime;
    }

    public void setUserSetGGATime(long userSetGGATime) {
        this.userSetGGATime = userSetGGATime;
    }

    /**
     * Stays 0 until this setter runs, since neither constructor assigns it.
     */
    public long getSendGGASendTime() {
        return sendGGASendTime;
    }

    public void setSendGGASendTime(long sendGGASendTime) {
        this.sendGGASendTime = sendGGASendTime;
    }

    public int getCloudLogUploadLevel() {
        return cloudLogUploadLevel;
    }

    public void setCloudLogUploadLevel(int cloudLogUploadLevel) {
        this.cloudLogUploadLevel = cloudLogUploadLevel;
    }

    public int getCloudLogOneHourCount() {
        return cloudLogOneHourCount;
    }

    public void setCloudLogOneHourCount(int cloudLogOneHourCount) {
        this.cloudLogOneHourCount = cloudLogOneHourCount;
    }

    /**
     * Builds a single-line dump in which uploadLogLevel prints as its enum name, or as null when
     * unset.
     */
    @Override
    public String toString() {
        return "ServerConfig{" +
                "needUploadLocation=" + needUploadLocation +
                ", quickUploadLocationSecond=" + quickUploadLocationSecond +
                ", slowUploadLocationSecond=" + slowUploadLocationSecond +
                ", uploadLocationSecond=" + uploadLocationSecond +
                ", needUploadLog=" + needUploadLog +
                ", uploadLogSecond=" + uploadLogSecond +
                ", uploadLogLevel=" + uploadLogLevel +
                ", quickUploadMinDistance=" + quickUploadMinDistance +
                ", slowUploadMinDistance=" + slowUploadMinDistance +
                ", userSetGGATime=" + userSetGGATime +
                ", sendGGASendTime=" + sendGGASendTime +
                ", cloudLogUploadLevel = " + cloudLogUploadLevel +
                '}';
    }

    /**
     * Declared from most to least severe, so ERROR has ordinal 0 and DEBUG has ordinal 3, the
     * reverse of the numeric values in CloudLogLevel.
     */
    public enum LogLevel {
        ERROR, WARN, INFO, DEBUG
    }
}
