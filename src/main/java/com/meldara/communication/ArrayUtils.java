/*
 * Static helpers in three groups: moving bytes between arrays and List<Byte> buffers, lenient
 * parsing of text into numbers and degrees, and fixed-format text output. Several methods are
 * plain aliases that delegate to one implementation, so changing that implementation changes every
 * alias. parseDouble and parseInt never throw, and both give 0 for text they can't read.
 */
package com.meldara.communication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for the byte lists the receivers' readers buffer into, and for the number and
 * coordinate text of their sentences.
 */
final class ArrayUtils {

	public static void removeRange(List<Byte> list, int start, int count) {
		// The end is clamped to the list size, and nothing happens when start is at or past the
		// end or count is 0 or less: on a list of 5, removeRange(list, 3, 10) removes indexes 3
		// and 4.
		int end = Math.min(list.size(), start + count);
		if (start < end) {
			list.subList(start, end).clear();
		}
	}

	public static void addAll(List<Byte> list, byte[] bytes) {
		for (byte b : bytes) {
			list.add(b);
		}
	}

	public static void addBytes(List<Byte> list, byte[] bytes) {
		addAll(list, bytes);
	}

	public static void append(List<Byte> list, byte[] bytes) {
		addAll(list, bytes);
	}

	public static void appendBytes(List<Byte> list, byte[] bytes) {
		addAll(list, bytes);
	}

	/**
	 * offset + count must not exceed bytes.length, or the array access throws after the earlier
	 * bytes were already added.
	 */
	public static void appendBytes(List<Byte> list, byte[] bytes, int offset, int count) {
		for (int i = offset; i < offset + count; i++) {
			list.add(bytes[i]);
		}
	}

	/**
	 * Copies index by index through List.get, so srcIndex + length must stay within the list and
	 * destIndex + length within dest.
	 */
	public static void copyToArray(List<Byte> list, int srcIndex, byte[] dest, int destIndex, int length) {
		for (int i = 0; i < length; i++) {
			dest[destIndex + i] = list.get(srcIndex + i);
		}
	}

	public static void copyRange(List<Byte> list, int srcIndex, byte[] dest, int destIndex, int length) {
		copyToArray(list, srcIndex, dest, destIndex, length);
	}

	public static void copyTo(List<Byte> list, int srcIndex, byte[] dest, int destIndex, int length) {
		copyToArray(list, srcIndex, dest, destIndex, length);
	}

	public static byte[] toByteArray(List<Byte> list) {
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = list.get(i);
		}
		return bytes;
	}

	public static ArrayList<Byte> toByteList(byte[] bytes) {
		ArrayList<Byte> list = new ArrayList<Byte>(bytes.length);
		addAll(list, bytes);
		return list;
	}

	public static List<Short> toList(short[] values) {
		List<Short> list = new ArrayList<Short>(values.length);
		for (short v : values) {
			list.add(v);
		}
		return list;
	}

	public static void reverseBytes(byte[] bytes, int start, int length) {
		// Swaps from both ends toward the middle in place; a length of 0 or 1 leaves the array
		// unchanged.
		for (int i = start, j = start + length - 1; i < j; i++, j--) {
			byte t = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = t;
		}
	}

	public static double parseDouble(String text) {
		try {
			// Surrounding spaces are trimmed, and null, empty or non-numeric text gives 0.0, so a
			// real zero and an unreadable field look the same.
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0.0;
		}
	}

	public static double toDouble(String text) {
		return parseDouble(text);
	}

	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			// Falls back to parsing a double and truncating toward zero: "12.7" gives 12, "-3.9"
			// gives -3, and unreadable text gives 0. Values beyond int range clamp to
			// Integer.MAX_VALUE or MIN_VALUE under Java's narrowing rules.
			return (int) parseDouble(text);
		}
	}

	public static int toInt(String text) {
		return parseInt(text);
	}

	/** Degrees from a source-table field written in decimal degrees. */
	public static double parseDegrees(String text) {
		return parseDouble(text);
	}

	/** Degrees from an NMEA field: ddmm.mmmm for latitude, dddmm.mmmm for longitude. */
	public static double parseDegrees(String text, boolean isLatitude) {
		int degDigits = isLatitude ? 2 : 3;
		int dot = text.indexOf('.');
		// Minutes are the two digits before the point and everything after: latitude "3015.5000"
		// splits at 2 into 30 + 15.5/60 = 30.258333, and longitude "12030.0000" splits at 3 into
		// 120.5. Null text throws here, unlike parseDouble.
		int split = (dot < 0 ? text.length() : dot) - 2;
		// With too few or too many digits before the point, the split falls back to the fixed
		// degree width: latitude "5.0" splits at 2 into "5." and "0", giving 5.0.
		if (split < 0 || split > degDigits + 1) {
			split = Math.min(degDigits, text.length());
		}
		double degrees = parseDouble(text.substring(0, split));
		double minutes = parseDouble(text.substring(split));
		return degrees + minutes / 60.0;
	}

	public static double parseCoordinate(String text, boolean isLatitude) {
		return parseDegrees(text, isLatitude);
	}

	/** Ellipsoidal height from the sentence's altitude above the geoid and the undulation. */
	public static double adjustHeight(double height, double undulation) {
		return height + undulation;
	}

	public static double round(int digits, double value) {
		// new BigDecimal(double) takes the exact binary value, so a half that isn't exact in
		// binary can round down: round(2, 2.675) gives 2.67. NaN or infinity makes the BigDecimal
		// constructor throw.
		return new java.math.BigDecimal(value).setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	public static double roundTo(int digits, double value) {
		return round(digits, value);
	}

	public static String formatDecimal(int digits, double value) {
		// Locale.ENGLISH keeps '.' as the decimal point whatever the device language:
		// formatDecimal(3, 1.5) gives "1.500".
		return String.format(Locale.ENGLISH, "%." + digits + "f", value);
	}

	public static String formatNumber(String pattern, double value) {
		// Unlike formatDecimal, this DecimalFormat uses the default locale's symbols, so the
		// separator can be a comma on some devices.
		return new DecimalFormat(pattern).format(value);
	}

	public static String getNumberText(int width, int value) {
		// Zero-padded to width: getNumberText(3, 7) gives "007", and a longer number is not cut.
		return String.format(Locale.ENGLISH, "%0" + width + "d", value);
	}

	public static String currentTime(String pattern) {
		// Uses the device clock and default time zone, with a new formatter on every call, so
		// concurrent callers share no formatter state.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
	}

	public static String formatNow(String pattern) {
		return currentTime(pattern);
	}

	public static String trimChars(String text, char[] chars) {
		// Strips the given chars from both ends only, while inner ones stay: trimChars("$$GPGGA*",
		// {'$','*'}) gives "GPGGA".
		String set = new String(chars);
		int start = 0, end = text.length();
		while (start < end && set.indexOf(text.charAt(start)) >= 0) start++;
		while (end > start && set.indexOf(text.charAt(end - 1)) >= 0) end--;
		return text.substring(start, end);
	}

	/** The digits of a device number or description as one number; 0 when it has none. */
	public static Long encodeDeviceId(String id) {
		return toTimestamp(id);
	}

	public static Long toTimestamp(String text) {
		// Keeps only ASCII digits, then the last 18 of them so the value always fits a long:
		// "AB-0012x345" becomes "0012345" and then 12345, while null or digit-free text gives 0.
		String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
		if (digits.length() > 18) {
			digits = digits.substring(digits.length() - 18);
		}
		return digits.length() == 0 ? 0L : Long.parseLong(digits);
	}
}
