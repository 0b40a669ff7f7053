/*
 * Mutable: both public fields can change after construction, and no range check is applied.
 */
package com.bravinor.store.set.job;

/**
 * A latitude/longitude pair in degrees, as returned by JobTrackFragment.WGS84ToGcj02.
 */
public class Coord {
    public double lat;
    public double lon;

    public Coord(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
