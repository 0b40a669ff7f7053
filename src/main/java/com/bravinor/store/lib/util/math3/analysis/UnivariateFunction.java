/*
 * Maps one double x to one double value.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface UnivariateFunction {

    public abstract double value(double x);
}
