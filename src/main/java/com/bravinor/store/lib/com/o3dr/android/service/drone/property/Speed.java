/*
 * Carries three speed readings of the drone (vertical, ground and air) as a Parcelable with no
 * setters; the no-argument constructor leaves all three at 0.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Speeds in m/s.
 */
public class Speed implements Parcelable {

    /**
     * There are no setters, so the values are fixed once the object is constructed.
     */
    private double verticalSpeed;
    private double groundSpeed;
    private double airSpeed;

    public Speed() {
    }

    /**
     * The argument order is vertical, ground, air. All three are doubles, so a swapped call still
     * compiles and callers must keep the order.
     */
    public Speed(double verticalSpeed, double groundSpeed, double airSpeed) {
        this.verticalSpeed = verticalSpeed;
        this.groundSpeed = groundSpeed;
        this.airSpeed = airSpeed;
    }

    public double getVerticalSpeed() {
        return verticalSpeed;
    }

    public double getGroundSpeed() {
        return groundSpeed;
    }

    public double getAirSpeed() {
        return airSpeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order vertical, ground, air must match the reads in the private constructor,
        // because a Parcel stores no field names.
        dest.writeDouble(verticalSpeed);
        dest.writeDouble(groundSpeed);
        dest.writeDouble(airSpeed);
    }

    private Speed(Parcel in) {
        verticalSpeed = in.readDouble();
        groundSpeed = in.readDouble();
        airSpeed = in.readDouble();
    }

    public static final Creator<Speed> CREATOR = new Creator<Speed>() {
        @Override
        public Speed createFromParcel(Parcel in) {
            return new Speed(in);
        }

        @Override
        public Speed[] newArray(int size) {
            return new Speed[size];
        }
    };
}
