/*
 * Immutable value: the constructors set the fields once and the getters only read them back, with
 * no range checks on latitude or longitude.
 */
package com.milafen.android.common.util.nmea.util;

/**
 * A position in decimal degrees (north and east positive) with an altitude in metres.
 */
public class Position {

    private double latitude;
    private double longitude;
    private double altitude;

    /**
     * Delegates with altitude 0.0, so a position built this way reads the same as one given at 0
     * m.
     */
    public Position(double latitude, double longitude) {
        this(latitude, longitude, 0.0);
    }

    public Position(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
