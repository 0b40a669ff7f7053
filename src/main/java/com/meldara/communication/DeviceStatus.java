/*
 * Holds one firmware holder per status.
 */
package com.meldara.communication;

/**
 * What a link has learnt about the device at its end: the firmware version.
 */
class DeviceStatus {
	/**
	 * Created once with an empty version; getFirmware returns this same holder, so all callers
	 * share its updates.
	 */
	private final ValueHolder<FirmwareVersion> firmware = new ValueHolder<FirmwareVersion>(new FirmwareVersion());

	public ValueHolder<FirmwareVersion> getFirmware() {
		return firmware;
	}
}
