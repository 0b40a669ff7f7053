/*
 * Computes distances, bearings and projected points on a sphere of radius RADIUS_OF_EARTH. Each
 * public method takes either the app's LatLong or a Google Maps LatLng, unpacks it into plain
 * degrees and calls one shared package-private formula. All input and output angles are in degrees
 * and all distances in meters.
 */
package com.bravinor.store.lib.com.o3dr.android.service.util;

import com.bravinor.store.lib.com.api.Point2D;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.google.android.gms.maps.model.LatLng;

/**
 * Geodesy on a spherical earth: distances, headings and points at a bearing and distance.
 */
public class MathUtils {

    /**
     * Equatorial radius of the WGS84 ellipsoid, in meters.
     */
    public static final double RADIUS_OF_EARTH = 6378137.0;

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private MathUtils() {
    }

    /**
     * Great-circle distance between two points, in meters (haversine).
     */
    public static double getDistance(LatLong from, LatLong to) {
        return getDistance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    public static double getDistance(LatLng from, LatLng to) {
        return getDistance(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    /**
     * Distance to a planning point whose x is the longitude and y the latitude.
     */
    public static double getDistance(LatLng from, Point2D to) {
        return getDistance(from.latitude, from.longitude, to.getY(), to.getX());
    }

    static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians(lon2 - lon1);
        // h is the haversine of the central angle. For example, two points one degree of latitude
        // apart on the same meridian give dPhi ≈ 0.017453 rad, h ≈ 7.615e-5, and a distance of
        // about 111319 m.
        double h = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        // For near-antipodal points, rounding can push sqrt(h) just above 1, so Math.min clamps it
        // to keep asin from returning NaN.
        return 2 * RADIUS_OF_EARTH * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Initial bearing from one point to another, in degrees clockwise from north, in [0, 360).
     */
    public static double getHeadingFromCoordinates(LatLong fromLoc, LatLong toLoc) {
        return getHeading(fromLoc.getLatitude(), fromLoc.getLongitude(), toLoc.getLatitude(), toLoc.getLongitude());
    }

    static double getHeading(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLambda = Math.toRadians(lon2 - lon1);
        // y is the east component and x the north component of the direction, so atan2(y, x)
        // measures clockwise from north. Coincident points give atan2(0, 0) = 0.
        double y = Math.sin(dLambda) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLambda);
        double heading = Math.toDegrees(Math.atan2(y, x));
        // atan2 returns values from -180 to 180, and adding 360 then taking % 360 maps them into
        // [0, 360); for example, due west is -90 and becomes 270, while due north stays 0.
        return (heading + 360) % 360;
    }

    /**
     * The point reached from origin going the given distance (meters) along the given bearing
     * (degrees clockwise from north) on a great circle.
     */
    public static LatLong newCoordFromBearingAndDistance(LatLong origin, double bearing, double distance) {
        double[] p = destination(origin.getLatitude(), origin.getLongitude(), bearing, distance);
        return new LatLong(p[0], p[1]);
    }

    public static LatLng newCoordFromBearingAndDistance(LatLng origin, double bearing, double distance) {
        double[] p = destination(origin.latitude, origin.longitude, bearing, distance);
        return new LatLng(p[0], p[1]);
    }

    static double[] destination(double lat, double lon, double bearing, double distance) {
        double phi1 = Math.toRadians(lat);
        double lambda1 = Math.toRadians(lon);
        double theta = Math.toRadians(bearing);
        // delta is the angular distance in radians; for example, 111319 m gives about 0.017453,
        // which is one degree.
        double delta = distance / RADIUS_OF_EARTH;
        double phi2 = Math.asin(Math.sin(phi1) * Math.cos(delta) + Math.cos(phi1) * Math.sin(delta) * Math.cos(theta));
        double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(phi1),
                Math.cos(delta) - Math.sin(phi1) * Math.sin(phi2));
        // lambda2 is not wrapped, so a path that crosses the antimeridian can return a longitude
        // beyond ±180. For example, starting at (0, 0) with bearing 0 and 111319 m gives about (1,
        // 0).
        return new double[]{Math.toDegrees(phi2), Math.toDegrees(lambda2)};
    }
}
