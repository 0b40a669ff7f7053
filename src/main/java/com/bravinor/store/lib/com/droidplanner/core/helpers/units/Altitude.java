/*
 * Holds a mutable altitude in metres. toString formats it with one decimal using the US locale, so
 * 12.34 prints "12.3 m" on any device locale.
 */
package com.bravinor.store.lib.com.droidplanner.core.helpers.units;

/**
 * An altitude in metres.
 */
public class Altitude {
    private double altitude;

    public Altitude(double altitude) {
        this.altitude = altitude;
    }

    public double valueInMeters() {
        return altitude;
    }

    public void set(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%2.1f m", altitude);
    }
}
