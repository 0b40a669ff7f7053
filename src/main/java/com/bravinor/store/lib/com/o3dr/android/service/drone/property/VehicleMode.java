/*
 * Lists the flight modes for planes and copters, pairing each custom-mode number with a vehicle
 * type code and a string resource for its display name. A mode is found from the reported number
 * plus the vehicle type, because the same number means different modes on the two types. State
 * parcels a mode by its ordinal, so the order of the constants is part of that parcel format.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import com.bravinor.store.R;

/**
 * Flight modes by vehicle type, with the ArduPilot custom-mode number and the name to show.
 */
public enum VehicleMode {

    /**
     * Plane numbers 9, 13 and 14 are absent, so looking them up with TYPE_PLANE yields null.
     */
    PLANE_MANUAL(0, Type.TYPE_PLANE, R.string.vehicle_mode_manual),
    PLANE_CIRCLE(1, Type.TYPE_PLANE, R.string.vehicle_mode_circle),
    PLANE_STABILIZE(2, Type.TYPE_PLANE, R.string.vehicle_mode_stabilize),
    PLANE_TRAINING(3, Type.TYPE_PLANE, R.string.vehicle_mode_training),
    PLANE_ACRO(4, Type.TYPE_PLANE, R.string.vehicle_mode_acro),
    PLANE_FLY_BY_WIRE_A(5, Type.TYPE_PLANE, R.string.vehicle_mode_fbwa),
    PLANE_FLY_BY_WIRE_B(6, Type.TYPE_PLANE, R.string.vehicle_mode_fbwb),
    PLANE_CRUISE(7, Type.TYPE_PLANE, R.string.vehicle_mode_cruise),
    PLANE_AUTOTUNE(8, Type.TYPE_PLANE, R.string.vehicle_mode_autotune),
    PLANE_AUTO(10, Type.TYPE_PLANE, R.string.vehicle_mode_auto),
    PLANE_RTL(11, Type.TYPE_PLANE, R.string.vehicle_mode_rtl),
    PLANE_LOITER(12, Type.TYPE_PLANE, R.string.vehicle_mode_loiter),
    PLANE_GUIDED(15, Type.TYPE_PLANE, R.string.vehicle_mode_guided),

    /**
     * Copter numbers restart at 0 and overlap the plane numbers, and label resources such as
     * stabilize, acro and auto are shared by both types.
     */
    COPTER_STABILIZE(0, Type.TYPE_COPTER, R.string.vehicle_mode_stabilize),
    COPTER_ACRO(1, Type.TYPE_COPTER, R.string.vehicle_mode_acro),
    COPTER_ALT_HOLD(2, Type.TYPE_COPTER, R.string.vehicle_mode_alt_hold),
    COPTER_AUTO(3, Type.TYPE_COPTER, R.string.vehicle_mode_auto),
    COPTER_GUIDED(4, Type.TYPE_COPTER, R.string.vehicle_mode_guided),
    COPTER_LOITER(5, Type.TYPE_COPTER, R.string.vehicle_mode_loiter),
    COPTER_RTL(6, Type.TYPE_COPTER, R.string.vehicle_mode_rtl),
    COPTER_CIRCLE(7, Type.TYPE_COPTER, R.string.vehicle_mode_circle),
    COPTER_LAND(9, Type.TYPE_COPTER, R.string.vehicle_mode_land),
    COPTER_DRIFT(11, Type.TYPE_COPTER, R.string.vehicle_mode_drift),
    COPTER_SPORT(13, Type.TYPE_COPTER, R.string.vehicle_mode_sport),
    COPTER_FLIP(14, Type.TYPE_COPTER, R.string.vehicle_mode_flip),
    COPTER_AUTOTUNE(15, Type.TYPE_COPTER, R.string.vehicle_mode_autotune),
    COPTER_POSHOLD(16, Type.TYPE_COPTER, R.string.vehicle_mode_poshold),
    COPTER_BRAKE(17, Type.TYPE_COPTER, R.string.vehicle_mode_brake);

    private final int mode;
    private final int droneType;
    /**
     * Holds an Android string resource id, not text, so it must be resolved through a Context
     * before it is shown.
     */
    private final int label;

    VehicleMode(int mode, int droneType, int label) {
        this.mode = mode;
        this.droneType = droneType;
        this.label = label;
    }

    public int getMode() {
        return mode;
    }

    public int getDroneType() {
        return droneType;
    }

    /**
     * The string resource of the mode's name.
     */
    public int getLabel() {
        return label;
    }

    /**
     * The mode with the given number for the given vehicle type, or null.
     */
    public static VehicleMode getVehicleMode(int mode, int droneType) {
        // A linear scan over values() in declaration order. For example, mode 0 with TYPE_PLANE
        // returns PLANE_MANUAL and with TYPE_COPTER returns COPTER_STABILIZE, while 8 with
        // TYPE_COPTER, or any mode with TYPE_UNKNOWN, returns null, which callers must handle.
        for (VehicleMode vehicleMode : values()) {
            if (vehicleMode.mode == mode && vehicleMode.droneType == droneType) {
                return vehicleMode;
            }
        }
        return null;
    }
}
