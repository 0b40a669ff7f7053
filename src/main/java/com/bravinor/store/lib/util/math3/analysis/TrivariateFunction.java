package com.bravinor.store.lib.util.math3.analysis;

public abstract interface TrivariateFunction {
    public abstract double value(double paramDouble1, double paramDouble2, double paramDouble3);
}
