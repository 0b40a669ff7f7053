/*
 * Maps the numeric Wi-Fi mode code to a constant.
 */
package com.meldara.communication;

/**
 * The iRTK receiver's Wi-Fi mode as the "$$IK" reply gives it: its own access point or a client
 * of another network.
 */
enum IrtkMode {
	AccessPoint(0),
	Client(1);

	private final int code;

	IrtkMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** Codes not listed read as AccessPoint. */
	public static IrtkMode fromCode(int code) {
		// Linear scan: 1 gives Client, and 0 or any other code such as 7 gives AccessPoint.
		for (IrtkMode mode : values()) {
			if (mode.code == code) {
				return mode;
			}
		}
		return AccessPoint;
	}
}
