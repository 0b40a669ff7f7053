/*
 * Holds a mutable latitude and longitude pair that can be copied, shifted and passed through
 * Android parcels. equals and hashCode both work on the exact bits of the two doubles, so they
 * stay consistent with each other. LatLongAlt extends this class and appends its altitude to the
 * same parcel layout.
 */
package com.bravinor.store.lib.com.o3dr.android.service.coordinate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude/longitude pair in degrees.
 */
public class LatLong implements Parcelable {

    /**
     * Public and mutable, so anyone holding a reference can move the point; take a copy with the
     * copy constructor first.
     */
    public double latitude;
    public double longitude;

    public LatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLong(LatLong copy) {
        this(copy.getLatitude(), copy.getLongitude());
    }

    public void set(LatLong update) {
        // A null update throws NullPointerException here.
        this.latitude = update.latitude;
        this.longitude = update.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Shifts the point by the given offsets in degrees.
     */
    public void amendment(double dLatitude, double dLongitude) {
        this.latitude += dLatitude;
        this.longitude += dLongitude;
    }

    public boolean isNull() {
        // True only when both values are exactly 0.
        return latitude == 0 && longitude == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLong)) return false;
        LatLong latLong = (LatLong) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the raw bits that hashCode uses.
        return Double.compare(latLong.latitude, latitude) == 0 && Double.compare(latLong.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "LatLong{latitude=" + latitude + ", longitude=" + longitude + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; LatLongAlt writes its altitude after these
        // two values.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected LatLong(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Creator<LatLong> CREATOR = new Creator<LatLong>() {
        public LatLong createFromParcel(Parcel source) {
            return new LatLong(source);
        }

        public LatLong[] newArray(int size) {
            return new LatLong[size];
        }
    };
}
