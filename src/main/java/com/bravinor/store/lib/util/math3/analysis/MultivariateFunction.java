/*
 * Maps a point, given as a double array, to one double value.
 */
package com.bravinor.store.lib.util.math3.analysis;

public interface MultivariateFunction {

    double value(double[] point);
}
