/*
 * An immutable point whose constructor takes latitude first, the reverse of KML's text order that
 * KmlHelper swaps.
 */
package com.bravinor.store.main.kml;

/**
 * One vertex of a KML polygon, in degrees.
 */
public class PolygonCoord {
    private final double lat;
    private final double lon;

    public PolygonCoord(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
