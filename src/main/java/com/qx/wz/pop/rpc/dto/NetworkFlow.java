/*
 * Plain data holder for one traffic count: ids, a track id, creation time, category text, byte
 * size and extras, filled through setters or the full constructor.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * Bytes of one traffic category (NetworkFlowType) of a track, as uploaded by ShadowService.
 */
public class NetworkFlow {
    private String appKey;
    private String deviceId;
    private long tid;
    private long createTime;
    /**
     * category is a plain String, and nothing here checks it against a fixed set.
     */
    private String category;
    private long flowSize;
    private String extras;

    /**
     * Needed to build the object empty and fill it through setters.
     */
    public NetworkFlow() {
    }

    /**
     * tid, createTime and flowSize are all longs, so their argument order must match the fields;
     * swapping two compiles silently.
     */
    public NetworkFlow(String appKey, String deviceId, long tid, long createTime, String category, long flowSize, String extras) {
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.tid = tid;
        this.createTime = createTime;
        this.category = category;
        this.flowSize = flowSize;
        this.extras = extras;
    }

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public long getTid() { return tid; }
    public void setTid(long tid) { this.tid = tid; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public long getFlowSize() { return flowSize; }
    public void setFlowSize(long flowSize) { this.flowSize = flowSize; }
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
}
