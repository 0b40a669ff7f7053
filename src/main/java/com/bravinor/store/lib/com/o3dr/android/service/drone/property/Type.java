/*
 * Wraps a vehicle type code as an immutable Parcelable; VehicleMode uses the same codes to tell
 * plane modes from copter modes.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The vehicle type: TYPE_PLANE or TYPE_COPTER, from the heartbeat.
 */
public class Type implements Parcelable {

    /**
     * No VehicleMode constant carries -1, so VehicleMode.getVehicleMode returns null for it.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_PLANE = 1;
    public static final int TYPE_COPTER = 2;

    private final int droneType;

    public Type(int droneType) {
        this.droneType = droneType;
    }

    public int getDroneType() {
        return droneType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(droneType);
    }

    public static final Creator<Type> CREATOR = new Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel in) {
            // There is no private Parcel constructor, so the creator reads the one int and goes
            // through the public constructor.
            return new Type(in.readInt());
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
        }
    };
}
