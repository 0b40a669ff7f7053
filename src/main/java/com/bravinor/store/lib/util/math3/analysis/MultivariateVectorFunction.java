/*
 * Maps a point array to a vector and may throw IllegalArgumentException.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface MultivariateVectorFunction {

    public abstract double[] value(double[] point)
            throws IllegalArgumentException;
}
