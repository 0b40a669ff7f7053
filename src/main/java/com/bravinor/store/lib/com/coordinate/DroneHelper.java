/*
 * Turns the drone library's LatLong into the Google Maps LatLng that map overlays draw, copying
 * only latitude and longitude.
 */
package com.bravinor.store.lib.com.coordinate;

import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.google.android.gms.maps.model.LatLng;

/**
 * Conversions between the drone's coordinates and the map's.
 */
public class DroneHelper {

    public static LatLng CoordToLatLang(LatLong coord) {
        return new LatLng(coord.getLatitude(), coord.getLongitude());
    }
}
