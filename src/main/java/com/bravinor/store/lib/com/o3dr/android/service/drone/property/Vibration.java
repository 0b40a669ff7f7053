/*
 * Carries vibration readings for the x, y and z axes as floats and parcels them in that order; the
 * no-argument constructor leaves all three at 0.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Vibration levels on the three axes.
 */
public class Vibration implements Parcelable {

    /**
     * These are floats, so the parcel uses writeFloat and readFloat and each value keeps single
     * precision across processes.
     */
    private float vibration_x;
    private float vibration_y;
    private float vibration_z;

    public Vibration() {
    }

    /**
     * The argument order is x, y, z. All three are floats, so a swapped call still compiles.
     */
    public Vibration(float vibration_x, float vibration_y, float vibration_z) {
        this.vibration_x = vibration_x;
        this.vibration_y = vibration_y;
        this.vibration_z = vibration_z;
    }

    public float getVibration_x() {
        return vibration_x;
    }

    public float getVibration_y() {
        return vibration_y;
    }

    public float getVibration_z() {
        return vibration_z;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order x, y, z must match the reads below, because a Parcel stores only the values
        // and a mismatch would silently swap axes.
        dest.writeFloat(vibration_x);
        dest.writeFloat(vibration_y);
        dest.writeFloat(vibration_z);
    }

    private Vibration(Parcel in) {
        vibration_x = in.readFloat();
        vibration_y = in.readFloat();
        vibration_z = in.readFloat();
    }

    public static final Creator<Vibration> CREATOR = new Creator<Vibration>() {
        @Override
        public Vibration createFromParcel(Parcel in) {
            return new Vibration(in);
        }

        @Override
        public Vibration[] newArray(int size) {
            return new Vibration[size];
        }
    };
}
