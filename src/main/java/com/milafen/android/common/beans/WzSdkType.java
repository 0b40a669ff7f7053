/*
 * Lists the Android SDK kinds by name only; unlike the other enums here, its constants carry no
 * numeric id.
 */
package com.milafen.android.common.beans;

public enum WzSdkType {
	ANDROID_LOCATION_SDK, 
	ANDROID_RTCM_SDK, 
	ANDROID_DEFORMATION_SDK, 
	ANDROID_GLOCATION_SDK, 
	ANDROID_VDR_SDK, 
	ANDROID_FINDFOOD_SDK, 
	ANDROID_PDR_SDK, 
	ANDROID_LOCATIONS_SDK
}
