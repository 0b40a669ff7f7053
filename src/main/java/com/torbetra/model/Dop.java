/*
 * Immutable holder of three dilution-of-precision values. They are set once in the constructor and
 * read back through getters; no range is checked, so any double, NaN included, is kept as given.
 */
package com.torbetra.model;

/**
 * Dilutions of precision from a GSA sentence.
 */
public class Dop {
    private final double pdop;
    private final double hdop;
    private final double vdop;

    public Dop(double pdop, double hdop, double vdop) {
        this.pdop = pdop;
        this.hdop = hdop;
        this.vdop = vdop;
    }

    public double getPdop() {
        return pdop;
    }

    public double getHdop() {
        return hdop;
    }

    public double getVdop() {
        return vdop;
    }
}
