/*
 * A vector-valued function of one variable that also supplies its derivative function.
 */
package com.bravinor.store.lib.util.math3.analysis;

public abstract interface DifferentiableUnivariateVectorFunction extends UnivariateVectorFunction {

    public abstract UnivariateVectorFunction derivative();
}
