/*
 * Holds one named flight-controller parameter with a changeable value and a fixed type code, and
 * parcels them as name, value, type in that order.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A flight-controller parameter: its name, value and MAV_PARAM_TYPE (9 = float).
 */
public class Parameter implements Parcelable {

    /**
     * Name and type are final, so only the value can change after construction, through setValue.
     */
    private final String name;
    private double value;
    private final int type;

    public Parameter(String name, double value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public Parameter(String name, double value) {
        // This two-argument form fixes the type at 9, so a parameter built this way carries that
        // code through the parcel.
        this(name, value, 9);
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Gives name=value; for example, a parameter named X with value 2.0 prints X=2.0. The type
        // is left out.
        return name + "=" + value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(value);
        dest.writeInt(type);
    }

    private Parameter(Parcel in) {
        // The reads must follow writeToParcel's order exactly, or name, value and type would be
        // taken from the wrong bytes.
        name = in.readString();
        value = in.readDouble();
        type = in.readInt();
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
