/*
 * Holds a modem's reported version, baud rate, signal level, type, signal quality and state, with
 * enums that turn numeric codes into named values. Each enum keeps a static code-to-constant map
 * that its constructors fill as the constants are created. Readers use fromCode to map a raw code,
 * and reset returns every field to its starting value.
 */
package com.meldara.communication;

import java.util.HashMap;

class ModemStatus {
	public static enum ModemType {
		None(0),
		GPRS_GR64(1),
		GPRS_UC864_E(2),
		Radio_Shenzhen(3),
		Radio_Xian(4),
		Radio_ADL(5),
		GPRS_GC864(6),
		XDL_ADL(7),
		DDTR(8),
		Unknown(0xFF);

		/**
		 * Enum constructors cannot touch the static field directly, so they go through this
		 * method, which creates the map on the first constant's call; the field has no
		 * initializer, so the map is not replaced after the constants are built.
		 */
		private static synchronized HashMap<Integer, ModemType> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, ModemType>();
			return lookupMap;
		}

		private ModemType(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		/**
		 * Codes with no matching constant map to Unknown, e.g. code 9 gives Unknown, the same as
		 * 0xFF.
		 */
		public static ModemType fromCode(int code) {
			ModemType result = ModemType.lookupMap().get(code);
			if (result == null)
				result = ModemType.Unknown;
			return result;
		}

		private static HashMap<Integer, ModemType> lookupMap;
		private int code;
	}

	public static enum SignalLevel {
		Low(0x80),
		Middle(0x81),
		High(0x82),
		Unknown(0xFF);

		private static synchronized HashMap<Integer, SignalLevel> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, SignalLevel>();
			return lookupMap;
		}

		private SignalLevel(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		public static SignalLevel fromCode(int code) {
			SignalLevel result = SignalLevel.lookupMap().get(code);
			if (result == null)
				result = SignalLevel.Unknown;
			return result;
		}

		public int getCode() {
			return code;
		}

		private static HashMap<Integer, SignalLevel> lookupMap;
		private int code;
	}

	public static enum ModemState {
		Normal(0),
		Unknown(1),
		Baudrate_abnormal(2),
		None(0xFF);

		private static synchronized HashMap<Integer, ModemState> lookupMap() {
			if (lookupMap == null)
				lookupMap = new HashMap<Integer, ModemState>();
			return lookupMap;
		}

		private ModemState(int code) {
			this.code = code;
			lookupMap().put(code, this);
		}

		/**
		 * Unlike the other two enums, an unmatched code falls back to None, not Unknown: code 1
		 * gives Unknown but code 5 gives None.
		 */
		public static ModemState fromCode(int code) {
			ModemState result = ModemState.lookupMap().get(code);
			if (result == null)
				result = ModemState.None;
			return result;
		}

		private static HashMap<Integer, ModemState> lookupMap;
		private int code;
	}

	public String modemVersion;
	public double baudRate;
	public double signalLevel;

	public ModemType modemType;
	public SignalLevel signalQuality;
	public ModemState state;

	ModemStatus() {
		modemVersion = "";
		baudRate = -1;
		signalLevel = -1;
		modemType = ModemType.None;
		signalQuality = SignalLevel.Unknown;
		state = ModemState.None;
	}

	/**
	 * Sets the same values as the constructor, so a reset status matches a newly created one.
	 */
	public void reset() {
		modemVersion = "";
		baudRate = -1;
		signalLevel = -1;
		modemType = ModemType.None;
		signalQuality = SignalLevel.Unknown;
		state = ModemState.None;
	}

}
