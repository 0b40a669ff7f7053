// Stand-in for the AMap 3D map SDK's AMapUtils (com.amap.api.maps, not served by any registry): great-circle distance and spherical polygon area.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class AMapUtils {
    private static final double EARTH_RADIUS = 6371000.0;
    private static final double EQUATOR_RADIUS = 6378137.0;

    private AMapUtils() {
    }

    /** Haversine distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h))));
    }

    /** Area in square metres of the polygon through the points, on the sphere. */
    public static float calculateArea(List<LatLng> points) {
        if (points == null || points.size() < 3) {
            return 0f;
        }
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            LatLng p1 = points.get(i);
            LatLng p2 = points.get((i + 1) % points.size());
            sum += Math.toRadians(p2.longitude - p1.longitude)
                    * (2 + Math.sin(Math.toRadians(p1.latitude)) + Math.sin(Math.toRadians(p2.latitude)));
        }
        return (float) Math.abs(sum * EQUATOR_RADIUS * EQUATOR_RADIUS / 2.0);
    }
}
