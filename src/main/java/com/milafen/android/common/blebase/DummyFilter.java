/*
 * Returns every value unchanged; the constructor ignores its three tuning arguments.
 */
package com.milafen.android.common.blebase;

public class DummyFilter implements Filter {
    public DummyFilter(double voltage, double measurementNoise, double processNoise) {
    }

    @Override
    public double doFilter(double value) {
        return value;
    }
}
