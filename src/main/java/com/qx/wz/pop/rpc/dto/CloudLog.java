/*
 * Plain data holder for one log entry: app and device ids, a track id, time, content, an int
 * level, source and extras, set either one by one or through the full constructor.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * One cloud log line of a track, as uploaded by ShadowService.uploadCloudLogs.
 */
public class CloudLog {
    private String appKey;
    private String deviceId;
    /**
     * tid and time are longs and stay 0 until set.
     */
    private long tid;
    private long time;
    private String content;
    private int level;
    private String source;
    private String extras;

    /**
     * The no-argument constructor lets a JSON or RPC layer build the object before filling it
     * through setters.
     */
    public CloudLog() {
    }

    /**
     * Arguments are positional, and appKey, deviceId, content, source and extras are all Strings,
     * so swapped values compile without error.
     */
    public CloudLog(String appKey, String deviceId, long tid, long time, String content, int level, String source, String extras) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.tid = tid;
        this.time = time;
        this.content = content;
        this.level = level;
        this.source = source;
        this.extras = extras;
    }

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public long getTid() { return tid; }
    public void setTid(long tid) { this.tid = tid; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
}
