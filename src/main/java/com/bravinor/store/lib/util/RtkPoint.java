/*
 * Holds one positioning fix in two forms: lat/lon as decimal degrees and lat_Degrees/lon_Degrees
 * as packed degrees-and-minutes values, plus height, satellite count, accuracy and a fix type
 * label. setCoord takes packed input and converts it forward, while both setLocal overloads take
 * decimal degrees and convert back, so the two pairs stay in step.
 */
package com.bravinor.store.lib.util;

import android.content.Context;

/**
 * 全局电台坐标信息
 */
public class RtkPoint {
	public double height, accuracy, satelliteCount, lat, lon;
	public double lat_Degrees, lon_Degrees;
	public String defType;
	public String gpsType;
	public int rtkFactory;

	public RtkPoint(Context context, int factory) {
		height = 0;
		accuracy = 0;
		satelliteCount = 0;
		lat = 0;
		lon = 0;
		lat_Degrees = 0;
		lon_Degrees = 0;
		defType = context.getString(R.string.not_positioned);
		gpsType = defType;
		rtkFactory = factory;
	}

	/**
	 * Exactly 0 in either coordinate counts as no fix, so a point on the equator or the prime
	 * meridian also reads as empty.
	 */
	public boolean isNull() {
		if (lat == 0 || lon == 0) {
			return true;
		}
		return false;
	}

	/**
	 * lat_Degrees and lon_Degrees keep their last values here.
	 */
	public void setNull() {
		lat = 0;
		lon = 0;
		height = 0;
		satelliteCount = 0;
		accuracy = 0;
		gpsType = defType;
	}




	public void setCoord(double latitude, double longitude, double height,
			String gpsType, double satelliteCount, double accuracy) {

		this.lat_Degrees = latitude;
		this.lon_Degrees = longitude;

		this.lat = transLocal(latitude);
		this.lon = transLocal(longitude);


		this.height = height;
		// A null type discards the passed satellite count and accuracy, stores zeros and sets the
		// label to N/A.
		if (gpsType == null) {
			this.gpsType = "N/A";
			this.satelliteCount = 0;
			this.accuracy = 0;
		}else {

			this.gpsType = gpsType;
			this.satelliteCount = satelliteCount;
			this.accuracy = accuracy;
		}
	}

	public void setLocal(double latitude, double longitude, double height) {
		this.lat_Degrees = reTransLocal(latitude);
		this.lon_Degrees = reTransLocal(longitude);
		this.lat = latitude;
		this.lon = longitude;
		this.height = height;
		this.gpsType = "N/A";
		this.satelliteCount = 0;
		this.accuracy = 0;
	}

	public void setLocal(double latitude, double longitude, double height,
			String gpsType, double satelliteCount, double accuracy) {
		this.lat_Degrees = reTransLocal(latitude);
		this.lon_Degrees = reTransLocal(longitude);
		this.lat = latitude;
		this.lon = longitude;
		this.height = height;
		this.gpsType = gpsType;
		this.satelliteCount = satelliteCount;
		this.accuracy = accuracy;
	}

	/**
	 * (int)x*40 + x*60 equals whole degrees times 100 plus the fraction times 60; e.g. 30.25 gives
	 * 1200 + 1815 = 3015.
	 */
	private double reTransLocal(double transData) {
		return (int) transData * 40 + transData * 60;
	}

	/**
	 * Splits the packed value into whole degrees and minutes; e.g. 3015.5 gives 30 + 15.5/60 =
	 * 30.2583.
	 */
	private double transLocal(double transData) {
		return (int) (transData / 100) + (transData - (int) (transData / 100) * 100) / 60;
	}
}
