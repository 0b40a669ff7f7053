/*
 * A multivariate function that also supplies each partial derivative and a gradient function.
 */
package com.bravinor.store.lib.util.math3.analysis;

public interface DifferentiableMultivariateFunction
        extends MultivariateFunction {

    MultivariateFunction partialDerivative(int k);

    MultivariateVectorFunction gradient();
}
