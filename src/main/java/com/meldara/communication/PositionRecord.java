/*
 * Holds one position fix: quality, height, latitude and longitude, plus a satellite system and
 * three satellite status values.
 */
package com.meldara.communication;

import java.io.Serializable;

final class PositionRecord implements Serializable, Cloneable {
	public int quality;
	public double height;
	public double latitude;
	public double longitude;
	public SatelliteSystem mode;
	public SatelliteStatus lastFix;
	public SatelliteStatus dopValues;
	public SatelliteStatus timeStamp;

	PositionRecord() {
		mode = SatelliteSystem.of(0);
		lastFix = SatelliteStatus.fromCode(0);
		dopValues = SatelliteStatus.fromCode(0);
		timeStamp = SatelliteStatus.fromCode(0);
	}

	/**
	 * Builds the copy through the constructor and then overwrites each field; the SatelliteSystem
	 * and SatelliteStatus references are shared with this record, not copied.
	 */
	@Override
	public Object clone() {
		PositionRecord rec = new PositionRecord();
		rec.quality = this.quality;
		rec.height = this.height;
		rec.latitude = this.latitude;
		rec.longitude = this.longitude;
		rec.mode = this.mode;
		rec.lastFix = this.lastFix;
		rec.dopValues = this.dopValues;
		rec.timeStamp = this.timeStamp;
		return rec;
	}

	@Override
	public String toString() {
		// Leaves out height and the status fields, e.g. quality 4 at 31.5, 121.25 gives
		// "4,31.5,121.25".
		return quality + "," + latitude + "," + longitude;
	}
}
