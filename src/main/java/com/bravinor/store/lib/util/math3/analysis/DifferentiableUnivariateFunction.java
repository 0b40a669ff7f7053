/*
 * A function of one variable that also supplies its derivative function.
 */
package com.bravinor.store.lib.util.math3.analysis;

public interface DifferentiableUnivariateFunction
        extends UnivariateFunction {

    UnivariateFunction derivative();
}
