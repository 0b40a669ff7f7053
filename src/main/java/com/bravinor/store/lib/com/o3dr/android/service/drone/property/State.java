/*
 * A snapshot of the drone's status flags, flight mode, autopilot error id and calibration message,
 * passed between processes as a Parcelable. Only the connection flag can change after
 * construction; every other field is set by the constructor or read back from a parcel. Booleans
 * travel as single bytes and the flight mode as its enum ordinal, so writeToParcel and the private
 * constructor must keep the same order.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Connection, arming, flight and calibration state of the drone, with its flight mode.
 */
public class State implements Parcelable {

    private boolean isConnected;
    private boolean armed;
    private boolean isFlying;
    private VehicleMode vehicleMode;
    private String autopilotErrorId;
    private String calibrationStatus;
    private boolean isCalibrating;

    public State() {
    }

    /**
     * The mode is the second constructor argument but the fourth value in the parcel; argument
     * order and parcel order are independent of each other.
     */
    public State(boolean isConnected, VehicleMode mode, boolean armed, boolean flying, String autopilotErrorId,
                 String calibrationStatus, boolean isCalibrating) {
        this.isConnected = isConnected;
        this.vehicleMode = mode;
        this.armed = armed;
        this.isFlying = flying;
        this.autopilotErrorId = autopilotErrorId;
        this.calibrationStatus = calibrationStatus;
        this.isCalibrating = isCalibrating;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * This is the only setter, so a kept State can be marked disconnected without rebuilding its
     * other fields.
     */
    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isArmed() {
        return armed;
    }

    public boolean isFlying() {
        return isFlying;
    }

    public VehicleMode getVehicleMode() {
        return vehicleMode;
    }

    public String getAutopilotErrorId() {
        return autopilotErrorId;
    }

    public boolean isCalibrating() {
        return isCalibrating;
    }

    /**
     * The last calibration message the drone sent.
     */
    public String getCalibrationStatus() {
        return calibrationStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(isConnected ? (byte) 1 : (byte) 0);
        dest.writeByte(armed ? (byte) 1 : (byte) 0);
        dest.writeByte(isFlying ? (byte) 1 : (byte) 0);
        // A null mode is written as -1, which no ordinal can be. The ordinal means something only
        // while both sides share the same VehicleMode constant order; for example, inserting a
        // constant before COPTER_LAND shifts COPTER_LAND's ordinal.
        dest.writeInt(vehicleMode == null ? -1 : vehicleMode.ordinal());
        // Either string may be null, since writeString and readString carry a null through.
        dest.writeString(autopilotErrorId);
        dest.writeString(calibrationStatus);
        dest.writeByte(isCalibrating ? (byte) 1 : (byte) 0);
    }

    private State(Parcel in) {
        isConnected = in.readByte() != 0;
        armed = in.readByte() != 0;
        isFlying = in.readByte() != 0;
        int mode = in.readInt();
        // -1 restores null; any other value indexes values(), so an ordinal past the enum's size
        // throws ArrayIndexOutOfBoundsException.
        vehicleMode = mode == -1 ? null : VehicleMode.values()[mode];
        autopilotErrorId = in.readString();
        calibrationStatus = in.readString();
        isCalibrating = in.readByte() != 0;
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
