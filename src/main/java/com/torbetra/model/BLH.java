/*
 * Holds a geodetic position as three public doubles, B, L and H, and exposes them through
 * IObserveData as observations 1, 2 and 3. Equality compares all three values exactly, and the
 * hash is taken from the text form.
 */
package com.torbetra.model;

import com.torbetra.util.U;

import java.io.Serializable;

/**
 * Latitude,longitude and height(BLH).
 */
public class BLH implements IObserveData, Serializable, Cloneable {
    private static final long serialVersionUID = 1l;
    public double B;
    public double L;
    public double H;

    public BLH() {
        super();
    }

    public BLH(double blat, double blon, double bh) {
        this.B = blat;
        this.L = blon;
        this.H = bh;
    }

    @Override
    public Object clone() {
        return new BLH(this.B, this.L, this.H);
    }

    @Override
    public boolean equals(Object o) {
        if (U.isNull(o))
            return false;

        boolean result = false;

        if (o instanceof BLH) {
            BLH blh = (BLH) o;

            // Exact double comparison: a latitude of 30.0000001 does not equal 30.0.
            if (blh.B == this.B
                    && blh.L == this.L && blh.H == this.H)
                result = true;
        }

        return result;
    }

    @Override
    public double getObs1() {
        return B;
    }

    @Override
    public double getObs2() {
        return L;
    }

    @Override
    public double getObs3() {
        return H;
    }

    @Override
    public int hashCode() {
        // Derived from toString, so changing toString's format also changes every hash.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "(" + B + " ," + L + " ," + H + ")";
    }
}
