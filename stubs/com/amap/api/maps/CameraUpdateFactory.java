// Stand-in for the AMap 3D map SDK's CameraUpdateFactory (com.amap.api.maps, not served by any registry): builds camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((c, w, h) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, Projection.clampZoom(zoom), c.tilt, c.bearing));
    }

    /** Centres the box and takes the largest zoom at which it fits inside the view less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h) -> {
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
            double spanLon = bounds.northeast.longitude - bounds.southwest.longitude;
            double availW = Math.max(1, w - 2 * padding), availH = Math.max(1, h - 2 * padding);
            // pixels per degree at zoom z: 256 * 2^z / 360
            double zoomW = spanLon > 0 ? log2(availW * 360.0 / (256.0 * spanLon)) : Projection.MAX_ZOOM;
            double zoomH = spanLat > 0 ? log2(availH * 360.0 / (256.0 * spanLat)) : Projection.MAX_ZOOM;
            return new CameraPosition(center, Projection.clampZoom((float) Math.min(zoomW, zoomH)), 0, 0);
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
