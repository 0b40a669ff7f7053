package com.meldara.communication;

/**
 * Receiver clock solution: bias, drift and drift rate.
 */
class ClockData implements Cloneable {
	public double bias;
	public double drift;
	public double driftRate;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new ClockData();
		}
	}
}
