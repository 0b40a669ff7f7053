/*
 * Plain holder of three doubles, with no behaviour.
 */
package com.meldara.communication;

/**
 * One entry of the RTCM 1023 residual grid.
 */
class CorrectionEntry {
	public double bias;
	public double drift;
	public double rate;
}
