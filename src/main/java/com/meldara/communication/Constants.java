/*
 * Timing and year constants of the links.
 */
package com.meldara.communication;

/**
 * Timing and date limits shared by the receiver links.
 */
final class Constants {
	/** Heartbeat period of the receiver link, ms. */
	public static final long HEARTBEAT_EVERY = 5000L;
	/** Heartbeat period of the BLE service, ms. */
	public static final long HEARTBEAT_INTERVAL = 5000L;
	/** A ZDA year before this is the receiver's unset clock. */
	public static final int MIN_VALID_YEAR = 2000;
	/**
	 * MIN_YEAR and minValidYear are aliases of MIN_VALID_YEAR, so all three are always equal.
	 */
	public static final int MIN_YEAR = MIN_VALID_YEAR;
	public static final int minValidYear = MIN_VALID_YEAR;
}
