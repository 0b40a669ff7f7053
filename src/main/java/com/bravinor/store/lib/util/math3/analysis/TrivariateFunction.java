/*
 * Maps three doubles x, y and z to one double value.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface TrivariateFunction {
    public abstract double value(double x, double y, double z);
}
