/*
 * Lists the two firmware families; toString gives the display name, so ARDU_COPTER prints
 * ArduCopter.
 */
package com.bravinor.store.lib.com.droidplanner.core.firmware;

/**
 * Autopilot firmware families.
 */
public enum FirmwareType {
    ARDU_PLANE("ArduPlane"), ARDU_COPTER("ArduCopter");

    private final String type;

    FirmwareType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
