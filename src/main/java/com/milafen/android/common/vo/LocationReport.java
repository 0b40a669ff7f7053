/*
 * Extends the package's Location value object with a report id, a location date, a location
 * technology code and a list of FingerprintItem entries. Every field has a plain getter and
 * setter.
 */
package com.milafen.android.common.vo;

import java.util.List;

public class LocationReport extends Location{

	private long reportId;
	private long locationDate;
	private long locationTech;
	private List<FingerprintItem> fingerprintItems;
	
	public long getReportId() {
		return reportId;
	}
	public void setReportId(long reportId) {
		this.reportId = reportId;
	}
	public long getLocationDate() {
		return locationDate;
	}
	public void setLocationDate(long locationDate) {
		this.locationDate = locationDate;
	}
	public long getLocationTech() {
		return locationTech;
	}
	public void setLocationTech(long locationTech) {
		this.locationTech = locationTech;
	}
	/**
	 * The list is stored and returned by reference and stays null until setFingerprintItems is
	 * called.
	 */
	public List<FingerprintItem> getFingerprintItems() {
		return fingerprintItems;
	}
	public void setFingerprintItems(List<FingerprintItem> fingerprintItems) {
		this.fingerprintItems = fingerprintItems;
	}
	
	
	
}
