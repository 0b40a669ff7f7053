/*
 * Holder of the version text.
 */
package com.meldara.communication;

/**
 * The receiver board's firmware version text, "major.minor".
 */
class FirmwareVersion {
	/**
	 * Empty until set.
	 */
	public String version = "";
}
