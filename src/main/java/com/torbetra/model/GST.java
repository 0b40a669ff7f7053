/*
 * Immutable holder of three position standard deviations, fixed at construction and read back
 * through getters. No value is validated, so negative or NaN inputs are kept unchanged.
 */
package com.torbetra.model;

/**
 * Standard deviations of latitude, longitude and altitude from a GST sentence, in metres.
 */
public class GST {
    private final double latStd;
    private final double lonStd;
    private final double altStd;

    public GST(double latStd, double lonStd, double altStd) {
        this.latStd = latStd;
        this.lonStd = lonStd;
        this.altStd = altStd;
    }

    public double getLatStd() {
        return latStd;
    }

    public double getLonStd() {
        return lonStd;
    }

    public double getAltStd() {
        return altStd;
    }
}
