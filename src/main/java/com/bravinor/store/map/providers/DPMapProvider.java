/*
 * A single constant, AMAP, which AMapFragment.getProvider returns.
 */
package com.bravinor.store.map.providers;

/**
 * The map providers the map screen can run on; MapContract.View.getProvider tells which one draws.
 */
public enum DPMapProvider {
    AMAP
}
