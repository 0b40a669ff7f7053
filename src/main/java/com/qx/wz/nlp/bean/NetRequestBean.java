/*
 * Carries everything one network location request sends: device ids, a flag, lists of cells, Wi-Fi
 * access points and Bluetooth devices, an optional GNSS fix and phone details. Callers fill it
 * through setters, and toString serializes the whole object with fastjson, which reads the
 * getters, so a field without a getter would not reach the JSON. Primitive fields are always
 * written, as 0 when not set, while null lists and objects are left out under fastjson's default
 * settings.
 */
package com.qx.wz.nlp.bean;

import java.util.List;

/**
 * Body of a network location request (sent as JSON in the "params" form field): the cells,
 * Wi-Fi and Bluetooth the phone sees, an optional GNSS fix and phone facts.
 */
public class NetRequestBean {
    private String version;
    private String deviceid;
    private String devicetype;
    /**
     * An int, not a boolean, so it goes out as a number; it is 0 when never set.
     */
    private int address;
    /**
     * The three lists may be null or empty; a null list is left out of the JSON, while an empty
     * one is written as [].
     */
    private List<CellsBean> cells;
    private List<WifiBean> wifi;
    private List<BtBean> bt;
    /**
     * Null when no fix is given, and then no gnss key is written.
     */
    private GnssBean gnss;
    private AssistBean assist;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public List<CellsBean> getCells() {
        return cells;
    }

    public void setCells(List<CellsBean> cells) {
        this.cells = cells;
    }

    public List<WifiBean> getWifi() {
        return wifi;
    }

    public void setWifi(List<WifiBean> wifi) {
        this.wifi = wifi;
    }

    public List<BtBean> getBt() {
        return bt;
    }

    public void setBt(List<BtBean> bt) {
        this.bt = bt;
    }

    public GnssBean getGnss() {
        return gnss;
    }

    public void setGnss(GnssBean gnss) {
        this.gnss = gnss;
    }

    public AssistBean getAssist() {
        return assist;
    }

    public void setAssist(AssistBean assist) {
        this.assist = assist;
    }

    /**
     * The nested classes are static, so each can be created and filled without a NetRequestBean
     * instance.
     */
    public static class CellsBean {
        /**
         * radio is free text, and nothing here limits its value; the numeric ids that follow are
         * written as set, with no range check.
         */
        private String radio;
        private int mcc;
        private int mnc;
        private int lac;
        /**
         * cid is a long, unlike the other ids, so ids above Integer.MAX_VALUE (2147483647) fit
         * without overflow.
         */
        private long cid;
        private int rssi;
        private int ta;
        /**
         * age is a long and, like every primitive here, defaults to 0, which is written when it is
         * never set.
         */
        private long age;

        public String getRadio() {
            return radio;
        }

        public void setRadio(String radio) {
            this.radio = radio;
        }

        public int getMcc() {
            return mcc;
        }

        public void setMcc(int mcc) {
            this.mcc = mcc;
        }

        public int getMnc() {
            return mnc;
        }

        public void setMnc(int mnc) {
            this.mnc = mnc;
        }

        public int getLac() {
            return lac;
        }

        public void setLac(int lac) {
            this.lac = lac;
        }

        public long getCid() {
            return cid;
        }

        public void setCid(long cid) {
            this.cid = cid;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public int getTa() {
            return ta;
        }

        public void setTa(int ta) {
            this.ta = ta;
        }

        public long getAge() {
            return age;
        }

        public void setAge(long age) {
            this.age = age;
        }
    }

    /**
     * One Wi-Fi access point; mac and ssid are Strings and may be null, and their keys are then
     * left out.
     */
    public static class WifiBean {
        private String mac;
        /**
         * frequency and rssi are ints written exactly as given; nothing here converts units.
         */
        private int frequency;
        private int rssi;
        private float snr;
        private String ssid;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public float getSnr() {
            return snr;
        }

        public void setSnr(float snr) {
            this.snr = snr;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }

    /**
     * One Bluetooth device: its mac as text and an int rssi.
     */
    public static class BtBean {
        private String mac;
        private int rssi;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }
    }

    /**
     * A GNSS fix; acc, alt, speed and heading are floats, while lat and lon are doubles.
     */
    public static class GnssBean {
        private float acc;
        private float alt;
        /**
         * With fastjson the key follows the getter getAvg_cn0, which gives avg_cn0, so renaming
         * the getter changes the key.
         */
        private float avg_cn0;
        private int fixtype;
        private float speed;
        private float heading;
        /**
         * lat and lon are doubles because a float's 24-bit mantissa would round coordinates: near
         * 120 degrees its step is 2^-17, about 7.6e-6 degrees, close to a metre along the equator.
         */
        private double lat;
        private double lon;
        private int nsat;
        private long timestamp;
        /**
         * valid and fixtype are plain ints, and no value is checked here.
         */
        private int valid;

        public float getAcc() {
            return acc;
        }

        public void setAcc(float acc) {
            this.acc = acc;
        }

        public float getAlt() {
            return alt;
        }

        public void setAlt(float alt) {
            this.alt = alt;
        }

        public float getAvg_cn0() {
            return avg_cn0;
        }

        public void setAvg_cn0(float avg_cn0) {
            this.avg_cn0 = avg_cn0;
        }

        public int getFixtype() {
            return fixtype;
        }

        public void setFixtype(int fixtype) {
            this.fixtype = fixtype;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getHeading() {
            return heading;
        }

        public void setHeading(float heading) {
            this.heading = heading;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public int getNsat() {
            return nsat;
        }

        public void setNsat(int nsat) {
            this.nsat = nsat;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getValid() {
            return valid;
        }

        public void setValid(int valid) {
            this.valid = valid;
        }
    }

    /**
     * Phone facts, all held as Strings; this acc is a String, unlike GnssBean's float acc, and
     * each goes under its own parent key.
     */
    public static class AssistBean {
        private String acc;
        private String cpu;
        private String gyro;
        private String imei;
        private String model;
        private String os;
        private String tel;
        private String vendor;

        public String getAcc() {
            return acc;
        }

        public void setAcc(String acc) {
            this.acc = acc;
        }

        public String getCpu() {
            return cpu;
        }

        public void setCpu(String cpu) {
            this.cpu = cpu;
        }

        public String getGyro() {
            return gyro;
        }

        public void setGyro(String gyro) {
            this.gyro = gyro;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getVendor() {
            return vendor;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }
    }

    /**
     * Produces the JSON body; fastjson walks getters recursively, so nested beans become nested
     * objects and lists become arrays.
     */
    @Override
    public String toString() {
        return com.qx.wz.external.fastjson.JSON.toJSONString(this);
    }
}
