/*
 * Mutable point holding a double latitude and longitude and an integer index, reachable both as
 * public fields and through getters and setters.
 */
package com.bravinor.store.lib.util;

public class RallyPoint {
	public double lat;
	public double lng;
	public int idx;

	public RallyPoint(){};
	public RallyPoint(double lat, double lng, int idx) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.idx = idx;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getIdx() {
		return idx;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	/**
	 * Adds each argument times 10,000,000 to lat and lng; e.g. altitude 0.000002 raises lat by 20.
	 */
	public void amendment(double altitude, double curSpeed){
		lat += altitude * 10000000;
		lng += curSpeed * 10000000;
	}
	
	
	
}
