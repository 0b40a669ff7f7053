/*
 * Stores one track point, with position in degrees and a recorded time. All fields are set only by
 * the constructor, so a point never changes after it is created.
 */
package com.bravinor.store.lib.com.droidplanner.core.model;

/**
 * One point of a flown track: position in degrees and the time it was recorded.
 */
public class Track {
    private double latitude;
    private double longitude;
    private long time;

    public Track(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
