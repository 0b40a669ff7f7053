/*
 * Holds a single throttle reading as an int and parcels it as one int; the no-argument constructor
 * gives 0.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Throttle in percent.
 */
public class Throttle implements Parcelable {

    /**
     * Stores whole percent only. Nothing here checks the range, so a value outside 0 to 100 passes
     * through unchanged.
     */
    private int throttle;

    public Throttle() {
    }

    public Throttle(int throttle) {
        this.throttle = throttle;
    }

    public int getThrottle() {
        return throttle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Matches the single readInt in the private constructor.
        dest.writeInt(throttle);
    }

    private Throttle(Parcel in) {
        throttle = in.readInt();
    }

    public static final Creator<Throttle> CREATOR = new Creator<Throttle>() {
        @Override
        public Throttle createFromParcel(Parcel in) {
            return new Throttle(in);
        }

        @Override
        public Throttle[] newArray(int size) {
            return new Throttle[size];
        }
    };
}
