/*
 * Maps a point array to a matrix and may throw IllegalArgumentException.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface MultivariateMatrixFunction {

    public abstract double[][] value(double[] point)
            throws IllegalArgumentException;
}
