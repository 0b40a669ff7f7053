/*
 * Mutable holder for six integer readings, each with a plain getter and setter. The setters do no
 * validation, so any int, including zero or negative, is kept as given. Unset fields read 0.
 * Access is unsynchronized, so values written from one thread may be seen partly updated from
 * another.
 */
package com.selrevio.imagetransmission.contract.protocol;

public class Param58G {

	private int mSignal;
	private int mDelayTime;
	private int mUpstreamAmount;
	private int mDownStreamAmount;
	private int mUpstreamBandWidth;
	private int mDownstreamBandWidth;

	public int getSignal() {
		return mSignal;
	}

	public void setSignal(int signal) {
		this.mSignal = signal;
	}

	public int getDelayTime() {
		return mDelayTime;
	}

	public void setDelayTime(int delayTime) {
		this.mDelayTime = delayTime;
	}

	public int getUpstreamAmount() {
		return mUpstreamAmount;
	}

	public void setUpstreamAmount(int upstreamAmount) {
		this.mUpstreamAmount = upstreamAmount;
	}

	public int getDownStreamAmount() {
		return mDownStreamAmount;
	}

	public void setDownStreamAmount(int downStreamAmount) {
		this.mDownStreamAmount = downStreamAmount;
	}

	public int getUpstreamBandWidth() {
		return mUpstreamBandWidth;
	}

	public void setUpstreamBandWidth(int upstreamBandWidth) {
		this.mUpstreamBandWidth = upstreamBandWidth;
	}

	public int getDownstreamBandWidth() {
		return mDownstreamBandWidth;
	}

	public void setDownstreamBandWidth(int downstreamBandWidth) {
		this.mDownstreamBandWidth = downstreamBandWidth;
	}

	/**
	 * Prints all six fields by their member names, in declaration order, in a single line.
	 */
	@Override
	public String toString() {
		return "Param58G{" +
				"mSignal=" + mSignal +
				", mDelayTime=" + mDelayTime +
				", mUpstreamAmount=" + mUpstreamAmount +
				", mDownStreamAmount=" + mDownStreamAmount +
				", mUpstreamBandWidth=" + mUpstreamBandWidth +
				", mDownstreamBandWidth=" + mDownstreamBandWidth +
				'}';
	}
}
