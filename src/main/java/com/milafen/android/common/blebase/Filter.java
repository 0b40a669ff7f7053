/*
 * Single-method contract that maps one input sample to one filtered output.
 */
package com.milafen.android.common.blebase;

public interface Filter {
    public double doFilter(double value);
}
