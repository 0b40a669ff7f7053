/*
 * Pairs an AMap LatLng with an integer isPump code; the fields are package-private, so classes in
 * this package can read them without the getters.
 */
package com.bravinor.store.map.providers.amap;

import com.amap.api.maps.model.LatLng;

public class TrackPoint {
    int isPump;
    LatLng latLng;

    public TrackPoint(int isPump, LatLng latLng) {
        this.isPump = isPump;
        this.latLng = latLng;
    }

    public int getIsPump() {
        return isPump;
    }

    public void setIsPump(int isPump) {
        this.isPump = isPump;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
