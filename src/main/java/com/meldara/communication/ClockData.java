/*
 * Copyable holder of the clock solution and antenna point values.
 */
package com.meldara.communication;

/**
 * Receiver clock solution (bias, drift, drift rate) and the antenna reference point (arpX/Y/Z).
 */
class ClockData implements Cloneable {
	public double bias;
	public double drift;
	public double driftRate;
	public double arpX;
	public double arpY;
	public double arpZ;

	@Override
	public Object clone() {
		try {
			// A field-by-field copy is complete because every field is a primitive.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Can't happen, since the class is Cloneable.
			return new ClockData();
		}
	}
}
