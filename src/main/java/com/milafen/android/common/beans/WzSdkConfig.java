/*
 * Holds the credentials and options used to set up an SDK, and must be subclassed because it is
 * abstract. The fields are public and also have accessors, so both routes change the same state.
 * The constructor sets only the key, secret and user; the other fields keep their defaults until
 * they are set.
 */
package com.milafen.android.common.beans;

import java.util.Map;

/**
 * 需要导入的外部sdk配置文件
 * 
 */
public abstract class WzSdkConfig {
	/**
	 * There is no setter for this field, so it stays null unless it is assigned directly or by a
	 * subclass.
	 */
	public WzLocationTech mLocationTech;
	public String mAppKey;
	public String mAppSecret;
	public String mAppUser;
	public boolean mEnableMockLocation;
	/**
	 * Defaults are the phone category, the device name "Unknown" and uploading turned on.
	 */
	public WzDeviceCategory mWzDeviceCategory = WzDeviceCategory.PHONE;
	public String mDeviceName = "Unknown";
	public boolean mLocationUpload = true;
	public Map<String, String> mExtras;
	/**
	 * This is a Boolean, so it is null until set, and unboxing a null result from
	 * getEnableSdkClose into a boolean throws NullPointerException.
	 */
	public Boolean enableSdkClose;

	public WzSdkConfig(String appKey, String appSecret, String appUser) {
		mAppKey = appKey;
		mAppSecret = appSecret;
		mAppUser = appUser;
	}

	public WzLocationTech getLocationTech() {
		return mLocationTech;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getAppSecret() {
		return mAppSecret;
	}

	public String getAppUser() {
		return mAppUser;
	}

	public boolean isEnableMockLocation() {
		return mEnableMockLocation;
	}

	public void setEnableMockLocation(boolean enable) {
		mEnableMockLocation = enable;
	}

	public WzDeviceCategory getWzDeviceCategory() {
		return mWzDeviceCategory;
	}

	public void setWzDeviceCategory(WzDeviceCategory wzDeviceCategory) {
		mWzDeviceCategory = wzDeviceCategory;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public boolean isLocationUpload() {
		return mLocationUpload;
	}

	public void setLocationUpload(boolean locationUpload) {
		mLocationUpload = locationUpload;
	}

	public Map<String, String> getExtras() {
		return mExtras;
	}

	public void setExtras(Map<String, String> extras) {
		mExtras = extras;
	}

	public Boolean getEnableSdkClose() {
		return enableSdkClose;
	}

	public void setEnableSdkClose(Boolean enableSdkClose) {
		this.enableSdkClose = enableSdkClose;
	}
}
