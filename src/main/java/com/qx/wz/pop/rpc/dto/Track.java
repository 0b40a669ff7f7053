/*
 * Describes one recorded track: the app key and device that produced it, its start and end
 * timestamps, service and operating-system details, the device model, the full user curve and a
 * serialized extras string. It only stores values; the all-argument constructor copies each
 * argument into the field of the same name, and toString prints them all.
 */
package com.qx.wz.pop.rpc.dto;

public class Track {
    private String ak; // AppKey
    private String did; //设备id
    /**
     * Start and end are separate longs and nothing here checks that ct is at or after tid.
     */
    private long tid; // 轨迹开始时的时间戳 毫秒
    private long ct; // 该轨迹结束时的时间戳
    private String st;//服务类型
    private String sv;//服务版本
    private String on;//操作系统
    private String ov;//操作系统版本
    private String model;//设备名称
    /**
     * Held as one string, so any structure of the curve is up to whoever writes and reads it.
     */
    private String au; //轨迹完整的用户曲线
    private String extras; //定义序列化的数据存储

    public Track() {
    }

    /**
     * Arguments are taken in field order; nine of the eleven are Strings, so a swapped pair
     * compiles and goes unnoticed.
     */
    public Track(String ak, String did, long tid, long ct, String st, String sv, String on, String ov, String model, String au, String extras) {
        this.ak = ak;
        this.did = did;
        this.tid = tid;
        this.ct = ct;
        this.st = st;
        this.sv = sv;
        this.on = on;
        this.ov = ov;
        this.model = model;
        this.au = au;
        this.extras = extras;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public String getOv() {
        return ov;
    }

    public void setOv(String ov) {
        this.ov = ov;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAu() {
        return au;
    }

    public void setAu(String au) {
        this.au = au;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        // Prints the full au and extras strings, so the output can be as long as the stored curve.
        return "Track{" +
                "ak='" + ak + '\'' +
                ", did='" + did + '\'' +
                ", tid=" + tid +
                ", ct=" + ct +
                ", st='" + st + '\'' +
                ", sv='" + sv + '\'' +
                ", on='" + on + '\'' +
                ", ov='" + ov + '\'' +
                ", model='" + model + '\'' +
                ", au='" + au + '\'' +
                ", extras='" + extras + '\'' +
                '}';
    }
}
