/*
 * Place codes for locations.
 */
package com.milafen.android.common.util;

/**
 * Where a POP location was taken: outdoors or indoors (with a floor).
 */
public enum LocationEnum {
    LOCATION_OUTDOOR(0),
    LOCATION_INDOOR(1);

    /**
     * Code sent for the place: 0 outdoor, 1 indoor, read through getValue.
     */
    private final int value;

    LocationEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
