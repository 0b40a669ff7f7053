/*
 * Maps numeric satellite status codes to constants; fromCode returns UNKNOWN for any unmapped
 * code, such as 14, as well as for -1.
 */
package com.meldara.communication;

import java.util.HashMap;

enum SatelliteStatus {
	UNKNOWN(-1),
	GOOD(0),
	BADHEALTH(1),
	OLDEPHEMERIS(2),
	ECCENTRICANOMALY(3),
	TRUEANOMALY(4),
	SATCOORDINATEERROR(5),
	ELEVATIONERROR(6),
	MISCLOSURE(7),
	NODIFFCORR(8),
	NOEPHEMERIS(9),
	INVALIDIODE(10),
	LOCKEDOUT(11),
	LOWPOWER(12),
	OBSL2(13),
	NOIONOCORR(16),
	NOTUSED(17),
	NA(99),
	BAD_INTEGRITY(100);

	private int code;



	public static SatelliteStatus fromCode(int code) {
		SatelliteStatus value = getCodeMap().get(code);
		if (value == null) {
			return UNKNOWN;//default
		} else {
			return value;
		}
	}

	private static HashMap<Integer, SatelliteStatus> codeMap;


	/**
	 * The map is created lazily because enum constants are constructed before static field
	 * initializers run; an initializer on codeMap would run afterwards and replace the filled map.
	 */
	private static synchronized HashMap<Integer, SatelliteStatus> getCodeMap() {
		if (codeMap == null) {
			codeMap = new HashMap<>();
		}
		return codeMap;
	}
	private SatelliteStatus(int code) {
		this.code = code;
		getCodeMap().put(code, this);
	}



}
