/*
 * Plain data record that TrackThread fills through the eleven-argument constructor and serialises
 * with Gson. Gson names JSON keys after the fields, so renaming a field changes the key sent to
 * the server. In TrackThread, ak gets the app key and did the device id. tid gets the track id and
 * ct gets System.currentTimeMillis(). st gets the SdkType name and sv the SDK version name. on
 * gets "Android", ov the OS release and model the device model. au is passed null and extras gets
 * the app-info JSON string. The getters and setters only read and write these fields.
 */
package com.qx.wz.track;

public class Track {

    private String ak;
    private String did;
    private long tid;
    private long ct;
    private String st;
    private String sv;
    private String on;
    private String ov;
    private String model;
    private String au;
    private String extras;

    /**
     * A no-argument constructor lets reflective code such as Gson create an instance and fill
     * fields afterwards.
     */
    public Track(){}

    /**
     * Arguments are positional; tid and ct are both long, so swapping them still compiles but
     * records the wrong values.
     */
    public Track(String ak, String did, long tid, long ct, String st, String sv, String on, String ov, String model, String au, String extras) {
        this.ak = ak;
        this.did =did;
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
