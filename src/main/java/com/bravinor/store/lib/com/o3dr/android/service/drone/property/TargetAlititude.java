/*
 * Holds one target altitude value and parcels it as a single double; the no-argument constructor
 * gives 0.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The altitude the drone holds, in meters.
 */
public class TargetAlititude implements Parcelable {

    /**
     * The field and its getter keep this spelling, so callers must use getAlititude.
     */
    private double alititude;

    public TargetAlititude() {
    }

    public TargetAlititude(double alititude) {
        this.alititude = alititude;
    }

    public double getAlititude() {
        return alititude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field, so the private constructor reads exactly one double back.
        dest.writeDouble(alititude);
    }

    private TargetAlititude(Parcel in) {
        alititude = in.readDouble();
    }

    public static final Creator<TargetAlititude> CREATOR = new Creator<TargetAlititude>() {
        @Override
        public TargetAlititude createFromParcel(Parcel in) {
            return new TargetAlititude(in);
        }

        @Override
        public TargetAlititude[] newArray(int size) {
            return new TargetAlititude[size];
        }
    };
}
