/*
 * Named wrappers over ArrayUtils for NMEA fields.
 */
package com.meldara.communication;

/**
 * Field parsing of the NMEA text relayed over BLE.
 */
final class ParseUtil {

	public static double toDouble(String text) {
		return ArrayUtils.parseDouble(text);
	}

	public static float toFloat(String text) {
		// Narrows the parsed double, so digits beyond float precision are lost.
		return (float) ArrayUtils.parseDouble(text);
	}

	public static double toDegree(String text, boolean isLatitude) {
		// isLatitude is passed on as is.
		return ArrayUtils.parseDegrees(text, isLatitude);
	}

	public static double correctHeight(double height, double undulation) {
		// Adds nothing; it hands both values to ArrayUtils.adjustHeight.
		return ArrayUtils.adjustHeight(height, undulation);
	}

	public static String trimChars(String text, char[] chars) {
		return ArrayUtils.trimChars(text, chars);
	}
}
