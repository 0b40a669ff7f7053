/*
 * Carries an altitude and a target altitude as a value object with only getters, which can pass
 * through Android parcels. writeToParcel and the private Parcel constructor handle the two doubles
 * in the same order, altitude then target, and must stay matched or the two values swap.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Altitude above home and target altitude, in meters.
 */
public class Altitude implements Parcelable {

    private double altitude;
    private double targetAltitude;

    /**
     * Leaves both values at 0.
     */
    public Altitude() {
    }

    public Altitude(double altitude, double targetAltitude) {
        this.altitude = altitude;
        this.targetAltitude = targetAltitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getTargetAltitude() {
        return targetAltitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeDouble(altitude);
        dest.writeDouble(targetAltitude);
    }

    /**
     * Private, so a parcel becomes an Altitude only through CREATOR.
     */
    private Altitude(Parcel in) {
        altitude = in.readDouble();
        targetAltitude = in.readDouble();
    }

    public static final Creator<Altitude> CREATOR = new Creator<Altitude>() {
        @Override
        public Altitude createFromParcel(Parcel in) {
            return new Altitude(in);
        }

        @Override
        public Altitude[] newArray(int size) {
            return new Altitude[size];
        }
    };
}
