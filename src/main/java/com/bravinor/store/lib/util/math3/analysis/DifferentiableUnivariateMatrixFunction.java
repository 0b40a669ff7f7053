/*
 * A matrix-valued function of one variable that also supplies its derivative function.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface DifferentiableUnivariateMatrixFunction extends UnivariateMatrixFunction {

    public abstract UnivariateMatrixFunction derivative();
}
