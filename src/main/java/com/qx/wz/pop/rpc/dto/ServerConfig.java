/*
 * Carries the configuration the server pushes to a terminal: GGA timing, a cloud log level, and
 * the rules for uploading location and logs. The no-argument constructor keeps the field defaults,
 * a 5000 ms user GGA time and a cloud log level of 2, while the full constructor sets location,
 * log and distance fields plus the user GGA time. Neither constructor touches sendGGASendTime or
 * cloudLogUploadLevel, so those keep their defaults unless their setters are called. The nested
 * LogLevel enum types the log upload level.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * @Description 服务端下发的配置
 */
public class ServerConfig extends BaseServerConfig {
    private long sendGGASendTime; //终端向服务器请求差分的时间
    /**
     * Default of 5 * 1000 = 5000; the full constructor replaces it with whatever value is passed,
     * including 0.
     */
    private long userSetGGATime = 5 * 1000;
    /**
     * A plain int kept apart from the LogLevel enum used by uploadLogLevel; nothing here converts
     * between the two.
     */
    private int cloudLogUploadLevel = 2;//log上传级别
    /**
     * 位置上传相关的
     */
    private boolean needUploadLocation; // 是否需要上传位置
    private long quickUploadLocationSecond; // 快速上传坐标间隔
    private long slowUploadLocationSecond; // 正常上传坐标间隔
    /**
     * A third interval beside the quick and slow ones; this class does not choose between them, it
     * only stores all three.
     */
    private long uploadLocationSecond;  // 上传坐标间隔
    private float quickUploadMinDistance; // 快速上传的距离间隔
    private float slowUploadMinDistance; //正常上传的距离间隔

    /**
     * log上传相关的
     */
    private boolean needUploadLog;
    private long uploadLogSecond;
    /**
     * Null until set, since neither a default nor the no-argument constructor fills it.
     */
    private LogLevel uploadLogLevel;


    public ServerConfig() {
    }

    /**
     * Parameter order differs from field order: the log fields come before the two float
     * distances, and userSetGGATime comes last. Several longs and floats sit next to each other,
     * so swapped arguments of the same type still compile.
     */
    public ServerConfig(boolean needUploadLocation, long quickUploadLocationSecond, long slowUploadLocationSecond, long uploadLocationSecond, boolean needUploadLog, long uploadLogSecond, LogLevel uploadLogLevel, float quickUploadMinDistance, float slowUploadMinDistance, long userSetGGATime) {
        this.needUploadLocation = needUploadLocation;
        this.quickUploadLocationSecond = quickUploadLocationSecond;
        this.slowUploadLocationSecond = slowUploadLocationSecond;
        this.uploadLocationSecond = uploadLocationSecond;
        this.needUploadLog = needUploadLog;
        this.uploadLogSecond = uploadLogSecond;
        this.uploadLogLevel = uploadLogLevel;
        this.quickUploadMinDistance = quickUploadMinDistance;
        this.slowUploadMinDistance = slowUploadMinDistance;
        this.userSetGGATime = userSetGGATime;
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

    @Override
    public String toString() {
        // Includes every field, the two that no constructor sets among them.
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
     * Declared from ERROR to DEBUG, so ordinal() runs 0 to 3 in that order if a caller compares
     * levels by position.
     */
    public enum LogLevel {
        ERROR, WARN, INFO, DEBUG;
    }

}
