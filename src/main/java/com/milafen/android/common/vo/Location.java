/*
 * Mutable bean with a getter and setter per field and no validation. Accuracy is a float while the
 * coordinates and altitude are doubles. All stay 0 until set, so an unset location reads as 0,0.
 */
package com.milafen.android.common.vo;

/**
 * A reported position in decimal degrees with its accuracy in metres.
 */
public class Location extends BaseVO {

    private double latitude;
    private double longitude;
    private double altitude;
    private float accuracy;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public float getAccuracy() { return accuracy; }
    public void setAccuracy(float accuracy) { this.accuracy = accuracy; }
}
