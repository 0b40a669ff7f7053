/*
 * Flat holder for one recorded position, with its fix time, recording time, coordinates, motion,
 * fix quality, satellite counts and device load figures, tagged with ids and a track id. It is
 * filled either field by field through setters or all at once through the 24-argument constructor,
 * and every field has a getter.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * One position of a track (gt: fix time, ct: when it was recorded), as uploaded by
 * ShadowService.uploadWaypoints.
 */
public class Waypoint {
    private String ak;
    private String did;
    /**
     * tid, gt and ct are longs and stay 0 until set.
     */
    private long tid;
    private long gt;
    /**
     * Coordinates and altitude are doubles. The longitude key here is lng, while the network
     * location beans use lon.
     */
    private double lat;
    private double lng;
    private double alt;
    /**
     * speed and bearing are floats, unlike the double coordinates.
     */
    private float speed;
    private float bearing;
    private long ct;
    /**
     * The quality and satellite counts are ints, with no range check here.
     */
    private int fixQuality;
    private int satellitesInUse;
    private int beidouSatellitesInUse;
    private int cn0GreatThan40;
    /**
     * horizontalDilution is a double and dgpsAge an int.
     */
    private double horizontalDilution;
    private int dgpsAge;
    /**
     * qualityFlag, errorFlag and accuracyRange are free-text Strings and stay null unless set.
     */
    private String qualityFlag;
    private String errorFlag;
    /**
     * gnssCpu, insCpu and liveCount are ints and stay 0 unless set.
     */
    private int gnssCpu;
    private int insCpu;
    private int liveCount;
    private String refUserId;
    private String accuracyRange;
    private String extras;

    /**
     * Needed to build an empty Waypoint and fill it through setters.
     */
    public Waypoint() {
    }

    /**
     * Arguments are positional and many share a type: lat, lng and alt are three doubles in a row,
     * and fixQuality through cn0GreatThan40 are four ints, so swapping two compiles silently and
     * stores wrong values. When adding a field, keep the parameter order in step with the fields.
     */
    public Waypoint(String ak, String did, long tid, long gt, double lat, double lng, double alt, float speed, float bearing, long ct, int fixQuality, int satellitesInUse, int beidouSatellitesInUse, int cn0GreatThan40, double horizontalDilution, int dgpsAge, String qualityFlag, String errorFlag, int gnssCpu, int insCpu, int liveCount, String refUserId, String accuracyRange, String extras) {
        this.ak = ak;
        this.did = did;
        this.tid = tid;
        this.gt = gt;
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.speed = speed;
        this.bearing = bearing;
        this.ct = ct;
        this.fixQuality = fixQuality;
        this.satellitesInUse = satellitesInUse;
        this.beidouSatellitesInUse = beidouSatellitesInUse;
        this.cn0GreatThan40 = cn0GreatThan40;
        this.horizontalDilution = horizontalDilution;
        this.dgpsAge = dgpsAge;
        this.qualityFlag = qualityFlag;
        this.errorFlag = errorFlag;
        this.gnssCpu = gnssCpu;
        this.insCpu = insCpu;
        this.liveCount = liveCount;
        this.refUserId = refUserId;
        this.accuracyRange = accuracyRange;
        this.extras = extras;
    }

    /**
     * The accessors that follow store and return values as given; none validates or converts them.
     */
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

    public long getGt() {
        return gt;
    }

    /**
     * gt and ct are separate fields, and setting one never changes the other.
     */
    public void setGt(long gt) {
        this.gt = gt;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public int getFixQuality() {
        return fixQuality;
    }

    public void setFixQuality(int fixQuality) {
        this.fixQuality = fixQuality;
    }

    public int getSatellitesInUse() {
        return satellitesInUse;
    }

    public void setSatellitesInUse(int satellitesInUse) {
        this.satellitesInUse = satellitesInUse;
    }

    public int getBeidouSatellitesInUse() {
        return beidouSatellitesInUse;
    }

    public void setBeidouSatellitesInUse(int beidouSatellitesInUse) {
        this.beidouSatellitesInUse = beidouSatellitesInUse;
    }

    public int getCn0GreatThan40() {
        return cn0GreatThan40;
    }

    public void setCn0GreatThan40(int cn0GreatThan40) {
        this.cn0GreatThan40 = cn0GreatThan40;
    }

    public double getHorizontalDilution() {
        return horizontalDilution;
    }

    public void setHorizontalDilution(double horizontalDilution) {
        this.horizontalDilution = horizontalDilution;
    }

    public int getDgpsAge() {
        return dgpsAge;
    }

    public void setDgpsAge(int dgpsAge) {
        this.dgpsAge = dgpsAge;
    }

    public String getQualityFlag() {
        return qualityFlag;
    }

    public void setQualityFlag(String qualityFlag) {
        this.qualityFlag = qualityFlag;
    }

    public String getErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(String errorFlag) {
        this.errorFlag = errorFlag;
    }

    public int getGnssCpu() {
        return gnssCpu;
    }

    public void setGnssCpu(int gnssCpu) {
        this.gnssCpu = gnssCpu;
    }

    public int getInsCpu() {
        return insCpu;
    }

    public void setInsCpu(int insCpu) {
        this.insCpu = insCpu;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }

    public String getRefUserId() {
        return refUserId;
    }

    public void setRefUserId(String refUserId) {
        this.refUserId = refUserId;
    }

    public String getAccuracyRange() {
        return accuracyRange;
    }

    /**
     * accuracyRange is stored as text, not as a number.
     */
    public void setAccuracyRange(String accuracyRange) {
        this.accuracyRange = accuracyRange;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
