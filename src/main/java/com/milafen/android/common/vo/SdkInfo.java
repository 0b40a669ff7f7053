/*
 * Holds an SDK name and status as strings with plain accessors. toString quotes both values, so
 * name "core" with no status gives SdkInfo{sdkName='core', sdkStatus='null'}.
 */
package com.milafen.android.common.vo;

public class SdkInfo {
	
	private String sdkName;
	private String sdkStatus;
	
	public String getSdkName() {
		return sdkName;
	}
	public void setSdkName(String sdkName) {
		this.sdkName = sdkName;
	}
	public String getSdkStatus() {
		return sdkStatus;
	}
	public void setSdkStatus(String sdkStatus) {
		this.sdkStatus = sdkStatus;
	}

	@Override
	public String toString() {
		return "SdkInfo{" +
				"sdkName='" + sdkName + '\'' +
				", sdkStatus='" + sdkStatus + '\'' +
				'}';
	}
}
