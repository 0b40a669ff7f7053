/*
 * Mutable holder for seven integer readings, each with a plain getter and setter. The setters do
 * no validation, so any int, including zero or negative, is stored as given. Every field reads 0
 * until it is set. Nothing is synchronized, so concurrent setters and readers can see a mix of old
 * and new values.
 */
package com.selrevio.imagetransmission.contract.protocol;

public class Param24G {
	private int mFrequency;
	private int mLossRate;
	private int mValidPkg;
	private int mValidPkgRate;
	private int mUpload;
	private int mDownload;
	private int mVideoDownload;

	public int getFrequency() {
		return mFrequency;
	}

	public void setFrequency(int frequency) {
		this.mFrequency = frequency;
	}

	public int getLossRate() {
		return mLossRate;
	}

	public void setLossRate(int lossRate) {
		this.mLossRate = lossRate;
	}

	public int getValidPkg() {
		return mValidPkg;
	}

	public void setValidPkg(int validPkg) {
		this.mValidPkg = validPkg;
	}

	public int getValidPkgRate() {
		return mValidPkgRate;
	}

	public void setValidPkgRate(int validPkgRate) {
		this.mValidPkgRate = validPkgRate;
	}

	public int getUpload() {
		return mUpload;
	}

	public void setUpload(int upload) {
		this.mUpload = upload;
	}

	public int getDownload() {
		return mDownload;
	}

	public void setDownload(int download) {
		this.mDownload = download;
	}

	public int getVideoDownload() {
		return mVideoDownload;
	}

	public void setVideoDownload(int videoDownload) {
		this.mVideoDownload = videoDownload;
	}

	/**
	 * Lists every field under its member name in one line, reading the current values without
	 * locking.
	 */
	@Override
	public String toString() {
		return "Param24G{" +
				"mFrequency=" + mFrequency +
				", mLossRate=" + mLossRate +
				", mValidPkg=" + mValidPkg +
				", mValidPkgRate=" + mValidPkgRate +
				", mUpload=" + mUpload +
				", mDownload=" + mDownload +
				", mVideoDownload=" + mVideoDownload +
				'}';
	}
}
