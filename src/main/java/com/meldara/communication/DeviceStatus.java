package com.meldara.communication;

/**
 * What a link has learnt about the device at its end: the firmware version.
 */
class DeviceStatus {
	private final RealTimeData<FirmwareVersion> firmware = new RealTimeData<FirmwareVersion>(new FirmwareVersion());

	public RealTimeData<FirmwareVersion> getFirmware() {
		return firmware;
	}
}
