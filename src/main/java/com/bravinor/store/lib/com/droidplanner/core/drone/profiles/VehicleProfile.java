/*
 * Holds the defaults that vary by firmware: which parameter-metadata set applies and the altitude
 * new mission items start from; both are plain fields with no validation.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.profiles;

/**
 * Per-firmware defaults: the parameter-metadata type and the default mission altitude.
 */
public class VehicleProfile {
    /**
     * Stays null until setParameterMetadataType is called.
     */
    private String parameterMetadataType;
    /**
     * Starts at 20 until a profile overrides it.
     */
    private double defaultAltitude = 20;

    public String getParameterMetadataType() {
        return parameterMetadataType;
    }

    public void setParameterMetadataType(String parameterMetadataType) {
        this.parameterMetadataType = parameterMetadataType;
    }

    public double getDefaultAltitude() {
        return defaultAltitude;
    }

    public void setDefaultAltitude(double defaultAltitude) {
        this.defaultAltitude = defaultAltitude;
    }
}
