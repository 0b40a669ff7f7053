/*
 * Three modes whose numeric value is the ordinal, so reordering the constants changes every mode's
 * number.
 */
package com.meldara.communication;

enum ReceiverMode {
    RTK,
    RTD,
    RT20;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Accepts only 0 to 2: forValue(2) gives RT20, and forValue(3) or forValue(-1) throws
     * IllegalArgumentException.
     */
    public static ReceiverMode forValue(int value) {
        if (value < 0 || value >= values().length)
            throw new IllegalArgumentException();
        return values()[value];
    }
}
