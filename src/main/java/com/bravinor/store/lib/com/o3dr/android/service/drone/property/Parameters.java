/*
 * Wraps a list of Parameter objects so it can be passed across processes, and looks entries up by
 * name.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parameters, as written to or read from the drone.
 */
public class Parameters implements Parcelable {

    private final List<Parameter> parameters;

    public Parameters() {
        this(new ArrayList<Parameter>());
    }

    public Parameters(List<Parameter> parameters) {
        // The list is stored as passed, with no copy, so changes made through it or through
        // getParameters show on both sides.
        this.parameters = parameters;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public Parameter getParameter(String name) {
        // A linear scan that returns the first entry whose name equals the argument exactly, case
        // included. Later duplicates are never reached, no match gives null, and an entry with a
        // null name throws here.
        for (Parameter parameter : parameters) {
            if (parameter.getName().equals(name)) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes each element through its own writeToParcel, and
        // createTypedArrayList rebuilds them with Parameter.CREATOR into a new ArrayList on the
        // reading side.
        dest.writeTypedList(parameters);
    }

    private Parameters(Parcel in) {
        parameters = in.createTypedArrayList(Parameter.CREATOR);
    }

    public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
        @Override
        public Parameters createFromParcel(Parcel in) {
            return new Parameters(in);
        }

        @Override
        public Parameters[] newArray(int size) {
            return new Parameters[size];
        }
    };
}
