/*
 * A plain mutable latitude and longitude pair; the constructor stores both values as given and
 * nothing checks their range.
 */
package com.bravinor.store.lib.util;

/** A point where the planned route is cut (the spray line breaks off), in degrees. */
public class CutPoint {
    public double latitude;
    public double longitude;

    public CutPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
