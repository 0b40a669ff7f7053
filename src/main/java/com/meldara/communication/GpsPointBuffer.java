/*
 * Sets the inherited active flag for the duration of the inherited getGpsPoint read unless paused,
 * then clears it before returning the result.
 */
package com.meldara.communication;

import com.meldara.communication.object.GpsPoint;

class GpsPointBuffer extends ReceiverData {
	public static AntennaSettings antennaSettings = new AntennaSettings();
	public boolean paused;

	public GpsPointBuffer() {
		this.paused = false;
		this.active = false;
	}

	@Override
	public RealTimeData<GpsPoint> getGpsPoint() {

		if (!this.paused)
			this.active = true;
		RealTimeData<GpsPoint> result = super.getGpsPoint();
		this.active = false;
		return result;
	}
}
