/*
 * Serializable pair of a package id and its update date, both longs, with plain accessors.
 */
package com.milafen.android.common.vo;

public class FingerprintPackageId extends BaseVO {
	
	private long packageId;
	private long updateDate;
	
	public long getPackageId() {
		return packageId;
	}
	public void setPackageId(long packageId) {
		this.packageId = packageId;
	}
	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	
}
