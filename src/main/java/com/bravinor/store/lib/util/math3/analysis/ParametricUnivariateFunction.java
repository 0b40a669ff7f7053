package com.bravinor.store.lib.util.math3.analysis;

public abstract interface ParametricUnivariateFunction {

    public abstract double value(double paramDouble, double... paramVarArgs);

    public abstract double[] gradient(double paramDouble, double... paramVarArgs);
}
