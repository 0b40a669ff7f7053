/*
 * Holds battery voltage, remaining charge and current together with three sensor sets, as a value
 * object with only getters. Unlike Altitude and Attitude it does not implement Parcelable.
 * Drone.getBattery builds a new one on each call from the model's battery values.
 */
package com.bravinor.store.lib.com.o3dr.android.service.drone.property;

import com.bravinor.store.lib.mavlink.MavlinkSensors;

/**
 * The flight battery (volts, percent remaining, amps) and, from the same SYS_STATUS message, the
 * onboard sensors that are present, enabled and healthy. The sensor sets are null until the first
 * SYS_STATUS arrives.
 */
public class Battery {

    private double batteryVoltage;
    private double batteryRemain;
    private double batteryCurrent;
    /**
     * These hold the MavlinkSensors objects that were passed in, not copies, so they share state
     * with whoever built this object.
     */
    private MavlinkSensors batteryPresent;
    private MavlinkSensors batteryEnabled;
    private MavlinkSensors batteryHealth;

    /**
     * Leaves the numbers at 0 and the sensor sets null.
     */
    public Battery() {
    }

    public Battery(double batteryVoltage, double batteryRemain, double batteryCurrent,
                   MavlinkSensors batteryPresent, MavlinkSensors batteryEnabled, MavlinkSensors batteryHealth) {
        this.batteryVoltage = batteryVoltage;
        this.batteryRemain = batteryRemain;
        this.batteryCurrent = batteryCurrent;
        this.batteryPresent = batteryPresent;
        this.batteryEnabled = batteryEnabled;
        this.batteryHealth = batteryHealth;
    }

    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    public double getBatteryRemain() {
        return batteryRemain;
    }

    public double getBatteryCurrent() {
        return batteryCurrent;
    }

    public MavlinkSensors getBatteryPresent() {
        return batteryPresent;
    }

    public MavlinkSensors getBatteryEnabled() {
        return batteryEnabled;
    }

    public MavlinkSensors getBatteryHealth() {
        return batteryHealth;
    }
}
