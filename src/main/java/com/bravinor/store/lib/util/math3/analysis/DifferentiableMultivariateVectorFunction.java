/*
 * A vector function of several variables that also supplies its Jacobian matrix function.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface DifferentiableMultivariateVectorFunction extends MultivariateVectorFunction {

    public abstract MultivariateMatrixFunction jacobian();
}
