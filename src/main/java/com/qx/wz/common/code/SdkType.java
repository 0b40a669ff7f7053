/*
 * Two constants that carry no data of their own.
 */
package com.qx.wz.common.code;

/**
 * The SDK line that owns the shared cloud log and track state (Config.sCurrentSdkType).
 */
public enum SdkType {
    ANDROID_MAGIC_SDK,
    ANDROID_LOCATIONS_SDK
}
