/*
 * Holds roll, pitch and yaw as a value object with only getters, which can pass through Android
 * parcels. The three doubles are written and read in the fixed order roll, pitch, yaw, and that
 * order must match in writeToParcel and the private Parcel constructor.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Roll, pitch and yaw in degrees.
 */
public class Attitude implements Parcelable {

    private double roll;
    private double pitch;
    private double yaw;

    /**
     * Leaves all three angles at 0.
     */
    public Attitude() {
    }

    public Attitude(double roll, double pitch, double yaw) {
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public double getRoll() {
        return roll;
    }

    public double getPitch() {
        return pitch;
    }

    public double getYaw() {
        return yaw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeDouble(roll);
        dest.writeDouble(pitch);
        dest.writeDouble(yaw);
    }

    /**
     * Private, so a parcel becomes an Attitude only through CREATOR.
     */
    private Attitude(Parcel in) {
        roll = in.readDouble();
        pitch = in.readDouble();
        yaw = in.readDouble();
    }

    public static final Creator<Attitude> CREATOR = new Creator<Attitude>() {
        @Override
        public Attitude createFromParcel(Parcel in) {
            return new Attitude(in);
        }

        @Override
        public Attitude[] newArray(int size) {
            return new Attitude[size];
        }
    };
}
