/*
 * A function of x and varargs parameters, plus a gradient array for the same inputs.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface ParametricUnivariateFunction {

    public abstract double value(double x, double... parameters);

    public abstract double[] gradient(double x, double... parameters);
}
