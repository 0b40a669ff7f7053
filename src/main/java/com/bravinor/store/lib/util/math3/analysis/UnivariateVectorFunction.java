/*
 * Maps one double x to a double array result.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface UnivariateVectorFunction {

    public abstract double[] value(double x);
}
