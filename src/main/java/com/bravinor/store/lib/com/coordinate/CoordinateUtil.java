/*
 * Moves a latitude and longitude between the two systems. The forward direction computes a
 * longitude and latitude offset from polynomial and sine terms and converts it into degrees using
 * the ellipsoid radii at that latitude. The reverse direction has no closed form, so it repeatedly
 * applies the forward direction and subtracts the error. Both conversions are instance methods on
 * a class that holds no state.
 */
package com.bravinor.store.lib.com.coordinate;

/**
 * Converts between WGS84 (GPS) and GCJ-02 (the offset coordinates of maps in China) with the
 * published GCJ-02 formulas. Points outside China are returned unchanged. The reverse conversion
 * iterates the forward one until it matches to about a millimetre.
 */
public class CoordinateUtil {

    /**
     * Semi-major axis of the Krasovsky 1940 ellipsoid.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * @return {latitude, longitude} in GCJ-02
     */
    public double[] WGS84ToGcj02(double lat, double lon) {
        // Example: latitude 48.85, longitude 2.35 has a longitude below 72.004, so it is returned
        // as it is.
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        // The helpers work on offsets from longitude 105 and latitude 35: for latitude 39.9,
        // longitude 116.4 they get x = 11.4 and y = 4.9.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius of curvature, A(1 - EE) / magic^1.5, times π/180 turns
        // the latitude offset into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // The longitude offset uses the radius of the parallel, A / sqrt(magic) times
        // cos(latitude), so the same offset covers more degrees nearer the pole.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    /**
     * @return {latitude, longitude} in WGS84
     */
    public double[] Gcj02ToWGS84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double wgsLat = lat;
        double wgsLon = lon;
        // Fixed-point step: move the guess by however far its forward image misses the input. The
        // correction is applied before the test, so even the final pass improves the result. If 10
        // passes do not reach the tolerance, the last guess is returned.
        for (int i = 0; i < 10; i++) {
            double[] gcj = WGS84ToGcj02(wgsLat, wgsLon);
            double dLat = gcj[0] - lat;
            double dLon = gcj[1] - lon;
            wgsLat -= dLat;
            wgsLon -= dLon;
            if (Math.abs(dLat) < 1e-8 && Math.abs(dLon) < 1e-8) {
                break;
            }
        }
        return new double[]{wgsLat, wgsLon};
    }

    public static boolean outOfChina(double lat, double lon) {
        // A plain bounding rectangle, not the country's outline, so some points outside China
        // still fall inside it and are shifted.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        // Returns the latitude offset for offsets x (longitude) and y (latitude); WGS84ToGcj02
        // scales it into degrees.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        // Same structure as transformLat, with different coefficients and sine terms driven by x,
        // giving the longitude offset.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
