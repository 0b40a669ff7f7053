/*
 * Holds the board's identity text and its port settings as plain public fields with defaults, and
 * works out from the firmware version text whether the board is an older one.
 */
package com.meldara.communication;

/**
 * The NovAtel board's version and COM port settings.
 */
class BaselineData {
	/** Port interface modes in CorrectionFormat order. */
	public static final String[] typeNames = new String[]{"RTCA", "RTCM", "RTCMV3", "CMR"};

	public String model = "";
	public String serialNumber = "";
	public String hardwareVersion = "";
	public String firmwareVersion = "";
	public String buildDate = "";
	public String buildTime = "";
	public String buildInfo = "";
	public int baudRate = 19200;
	public double cutoffAngle = 5.0;
	public CorrectionFormat inputFormat = CorrectionFormat.RTCM32;
	public CorrectionFormat outputFormat = CorrectionFormat.RTCM32;

	/** Firmware before 3.0 (OEM4-era boards). */
	public boolean isLegacy() {
		// Compares the version text as a number: a version read as 2.5 counts as legacy, and one
		// read as 3.0 does not.
		return ArrayUtils.parseDouble(firmwareVersion) < 3.0;
	}

	public boolean supportsRtcm() {
		// Always the opposite of isLegacy.
		return !isLegacy();
	}
}
