/*
 * Maps numeric GPS fix-quality codes 0 to 9 onto named constants; toInt and valueOf(int) convert
 * in each direction.
 */
package com.milafen.android.common.beans;

public enum GpsFixQuality {
	INVALID(0),
	NORMAL(1),
	DGPS(2),
	PPS(3),
	RTK(4),
	FRTK(5),
	ESTIMATED(6),
	MANUAL(7),
	SIMULATED(8),
	INERTIAL(9); 

	private final int value;

	private GpsFixQuality(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static GpsFixQuality valueOf(int i) {
		for (GpsFixQuality r : GpsFixQuality.values()) {
			if (r.toInt() == i) {
				return r;
			}
		}
		
		// No constant has a numeric name, so this lookup by name throws IllegalArgumentException
		// for any unmatched code, such as 10.
		return GpsFixQuality.valueOf(String.valueOf(i));
	}
}
