/*
 * Maps two doubles x and y to one double value.
 */
package com.bravinor.store.lib.util.math3.analysis;

public interface BivariateFunction {
    double value(double x, double y);
}
