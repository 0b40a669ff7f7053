/*
 * Extends LatLong with an altitude that takes part in equality, hashing, text and parcels. A
 * parcel carries latitude, longitude and then altitude: the parent writes and reads its two
 * doubles first and this class appends the third, so both orders must stay matched.
 */
package com.bravinor.store.lib.com.o3dr.android.service.coordinate;

import android.os.Parcel;

/**
 * A latitude/longitude pair in degrees with an altitude in meters.
 */
public class LatLongAlt extends LatLong {

    private double mAltitude;

    public LatLongAlt(double latitude, double longitude, double altitude) {
        super(latitude, longitude);
        mAltitude = altitude;
    }

    public LatLongAlt(LatLong location, double altitude) {
        // Latitude and longitude are copied from location through LatLong's copy constructor.
        super(location);
        mAltitude = altitude;
    }

    public LatLongAlt(LatLongAlt copy) {
        this(copy.getLatitude(), copy.getLongitude(), copy.getAltitude());
    }

    /**
     * This is an overload, not an override: a LatLongAlt passed as a plain LatLong reaches
     * LatLong.set and keeps the old altitude.
     */
    public void set(LatLongAlt source) {
        super.set(source);
        this.mAltitude = source.mAltitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(double altitude) {
        this.mAltitude = altitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A plain LatLong never equals a LatLongAlt here, even with the same latitude and
        // longitude.
        if (!(o instanceof LatLongAlt)) return false;
        if (!super.equals(o)) return false;
        return Double.compare(((LatLongAlt) o).mAltitude, mAltitude) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(mAltitude);
        // The altitude is folded in after the parent hash, so points that differ only in altitude
        // usually hash apart.
        return 31 * super.hashCode() + (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "LatLongAlt{" + super.toString() + ", mAltitude=" + mAltitude + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.mAltitude);
    }

    private LatLongAlt(Parcel in) {
        // The parent reads latitude and longitude first, and only then is the altitude read.
        super(in);
        this.mAltitude = in.readDouble();
    }

    public static final Creator<LatLongAlt> CREATOR = new Creator<LatLongAlt>() {
        public LatLongAlt createFromParcel(Parcel source) {
            return new LatLongAlt(source);
        }

        public LatLongAlt[] newArray(int size) {
            return new LatLongAlt[size];
        }
    };
}
