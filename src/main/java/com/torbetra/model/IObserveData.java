/*
 * Three numeric observation values; BLH returns B, L and H.
 */
package com.torbetra.model;

public interface IObserveData {

    public double getObs1();

    public double getObs2();

    public double getObs3();
}
