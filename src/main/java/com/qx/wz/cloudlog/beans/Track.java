/*
 * Carries the identity of one device usage session: customer key, device id, session id, creation
 * timestamp, SDK and OS details, device model, account and a free-form extras string. It is a
 * plain bean whose fields are set through the eleven-argument constructor or the setters and read
 * through the getters, and toString renders all of them. Nothing here validates or converts
 * values.
 */
package com.qx.wz.cloudlog.beans;

public class Track {

    // 客户 AK
    private String ak;
    // 设备 id
    private String did;
    // 唯一标识一台设备的一次使用过程
    private long tid;
    // 创建 track 的时间，使用时间戳
    private long ct;
    // sdk 类型，比如： 安卓 RTK
    private String st;
    // SDK 版本号，版本号: xx.xx.xx
    private String sv;
    // 操作系统，比如： android 8.0
    private String on;
    // 操作系统版本号，比如： 27
    private String ov;
    // 终端型号，比如： HUAWEI MHA-AL00
    private String model;
    // 应用账号
    private String au;
    // extra 字段
    private String extras;

    /**
     * Leaves every string null and tid and ct at 0, so callers fill the fields with setters.
     */
    public Track() {
    }

    /**
     * Assigns the arguments in the same order as the fields are declared; tid and ct are the only
     * numeric ones, so swapping two string arguments still compiles.
     */
    public Track(String ak,
                 String did,
                 long tid,
                 long ct,
                 String st,
                 String sv,
                 String on,
                 String ov,
                 String model,
                 String au,
                 String extras) {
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

    /**
     * String fields are wrapped in single quotes and numbers are not; a null string field still
     * appears quoted, for example ak='null', because string concatenation turns null into the text
     * null.
     */
    @Override
    public String toString() {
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
