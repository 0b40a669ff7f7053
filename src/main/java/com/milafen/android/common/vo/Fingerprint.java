/*
 * Serializable bean for one fingerprint record: its ids, a Location with an int source code, the
 * list of FingerprintItem entries, an angle and a collection date stored as a long. Every field
 * has a plain getter and setter with no validation or defaults beyond Java's zero and null.
 */
package com.milafen.android.common.vo;

import java.util.List;

public class Fingerprint extends BaseVO{
	
	private long fingerprintId;
	private Location location;
	private int locationSource;
	private List<FingerprintItem> fingerprintItems;
	private long angle;
	private long collectDate;
	private int numId;
	
	public long getFingerprintId() {
		return fingerprintId;
	}
	public void setFingerprintId(long fingerprintId) {
		this.fingerprintId = fingerprintId;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public int getLocationSource() {
		return locationSource;
	}
	public void setLocationSource(int locationSource) {
		this.locationSource = locationSource;
	}
	/**
	 * Returns the stored list itself rather than a copy, so a caller's changes alter this record;
	 * it is null until set.
	 */
	public List<FingerprintItem> getFingerprintItems() {
		return fingerprintItems;
	}
	public void setFingerprintItems(List<FingerprintItem> fingerprintItems) {
		this.fingerprintItems = fingerprintItems;
	}
	public long getAngle() {
		return angle;
	}
	public void setAngle(long angle) {
		this.angle = angle;
	}
	public long getCollectDate() {
		return collectDate;
	}
	public void setCollectDate(long collectDate) {
		this.collectDate = collectDate;
	}
	public int getNumId() {
		return numId;
	}
	public void setNumId(int numId) {
		this.numId = numId;
	}
}
