/*
 * Extends the platform Location with an address string and typed readers for values stored in the
 * location's extras Bundle under the keys declared below.
 */
package com.qx.wz.common.bean;

import android.location.Location;

/**
 * 封装Location，主要是增强支持高精度
 */
public class QxLocation extends Location {
    /**
     * Keys the getters read from the extras Bundle; whatever fills the extras must use these exact
     * strings.
     */
    public static final String EXTRA_FLAG = "flag";
    public static final String CONFIDENCE_FLAG = "confidence_flag";
    public static final String CONFIDENCE_68 = "confidence_68";
    public static final String CONFIDENCE_95 = "confidence_95";
    public static final String CONFIDENCE_99 = "confidence_99";

    private String address = "";

    public QxLocation(Location l) {
        super(l);
    }

    public QxLocation(String provider) {
        super(provider);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Needs extras to be set, since getExtras() returns null otherwise; Bundle.getInt yields 0 for
     * a missing key.
     */
    public int getLocationFlag() {
        return getExtras().getInt(EXTRA_FLAG);
    }

    public int getConfidenceFlag() {
        return getExtras().getInt(CONFIDENCE_FLAG);
    }

    public float[] getConfidence68() {
        return getExtras().getFloatArray(CONFIDENCE_68);
    }

    public float[] getConfidence95() {
        return getExtras().getFloatArray(CONFIDENCE_95);
    }

    public float[] getConfidence99() {
        return getExtras().getFloatArray(CONFIDENCE_99);
    }

}
