/*
 * Holds the per-sentence settings the server sends down: a name, a priority level, sample and
 * upload frequencies, flags for uploading and inserting, a network condition and a free-form map
 * of extra parameters. It adds these fields to those it inherits and only stores and returns
 * values, with no checks or defaults, so every primitive field starts at zero or false until a
 * setter or a deserializer fills it.
 */
package com.qx.wz.pop.rpc.dto;

import java.util.Map;

/**
 * @Description 从服务端获取的 sentence相关的参数
 */
public class SentenceServerConfig extends BaseServerConfig {

    private String name; // sentence名字
    private int level; //sentence优先级
    /**
     * No unit or range is enforced for either frequency; zero is what an unset value reads as.
     */
    private float sampleFrequency;
    private float uploadFrequency;
    private boolean needUpload; //是否上传数据
    private boolean needInsert; // 是否插入数据
    private int networkCondition; // 网络条件
    /**
     * Stored by reference: the setter keeps the caller's map, so later changes to that map show
     * through getExtra.
     */
    private Map<String, Object> extra; //额外需要设置的参数


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getSampleFrequency() {
        return sampleFrequency;
    }

    public void setSampleFrequency(float sampleFrequency) {
        this.sampleFrequency = sampleFrequency;
    }

    public float getUploadFrequency() {
        return uploadFrequency;
    }

    public void setUploadFrequency(float uploadFrequency) {
        this.uploadFrequency = uploadFrequency;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    /**
     * Writes the same needUpload field as setNeedUpload below; whichever of the two is called last
     * decides the value.
     */
    public void setIsUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public int getNetworkCondition() {
        return networkCondition;
    }

    public void setNetworkCondition(int networkCondition) {
        this.networkCondition = networkCondition;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    public boolean isNeedInsert() {
        return needInsert;
    }

    public void setNeedInsert(boolean needInsert) {
        this.needInsert = needInsert;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    @Override
    public String toString() {
        // Prints the extra map through its own toString, so the output grows with the map and
        // shows null when it was never set.
        return "SentenceServerConfig{" +
                "name='" + name + '\'' +
                ", level=" + level +
                ", sampleFrequency=" + sampleFrequency +
                ", uploadFrequency=" + uploadFrequency +
                ", needUpload=" + needUpload +
                ", needInsert=" + needInsert +
                ", networkCondition=" + networkCondition +
                ", extra=" + extra +
                '}';
    }
}
