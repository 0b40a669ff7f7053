/*
 * GaussToBLToGauss takes the zone from the longitude and applies series in the angle from the
 * zone's central meridian, then adds the zone prefix to the easting. GaussToBL reads the zone back
 * from the easting, finds the footpoint latitude from the meridian arc and inverts the series.
 * Both methods share meridianArc and the ellipsoid constants, so they must be changed together.
 */
package com.bravinor.store.edit.util.topology;

/**
 * Gauss-Krueger projection on the WGS84 ellipsoid, 3-degree zones. The easting carries the zone
 * number in front of the 500 km false easting (zone * 1e6 + 500000 + y), so that a plane point
 * can be turned back to longitude/latitude without knowing its zone.
 */
public class GaussXYDeal {
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    /**
     * E2 is the first eccentricity squared, and EP2 below is the second.
     */
    private static final double E2 = 2 * F - F * F;
    private static final double EP2 = E2 / (1 - E2);

    /**
     * Longitude/latitude (degrees) to plane {easting, northing} in metres.
     */
    public static double[] GaussToBLToGauss(double longitude, double latitude) {
        // Rounds to the nearest multiple of 3 degrees: longitude 116.4 gives 38.8, which rounds to
        // zone 39 with a central meridian of 117, so l is -0.6 degrees.
        int zone = (int) Math.round(longitude / 3.0);
        double l0 = zone * 3.0;
        double b = Math.toRadians(latitude);
        double l = Math.toRadians(longitude - l0);
        double sinB = Math.sin(b), cosB = Math.cos(b), t = Math.tan(b);
        double n = A / Math.sqrt(1 - E2 * sinB * sinB);
        double eta2 = EP2 * cosB * cosB;
        double m = meridianArc(b);
        double lc = l * cosB;
        double x = m + n * t * (lc * lc / 2
                + (5 - t * t + 9 * eta2 + 4 * eta2 * eta2) * Math.pow(lc, 4) / 24
                + (61 - 58 * t * t + Math.pow(t, 4)) * Math.pow(lc, 6) / 720);
        double y = n * (lc + (1 - t * t + eta2) * Math.pow(lc, 3) / 6
                + (5 - 18 * t * t + Math.pow(t, 4) + 14 * eta2 - 58 * eta2 * t * t) * Math.pow(lc, 5) / 120);
        // Example: zone 39 with y = -50000 m gives an easting of 39450000.
        return new double[]{zone * 1000000.0 + 500000.0 + y, x};
    }

    /**
     * Plane {easting, northing} (metres, easting with its zone number) to {longitude, latitude}.
     */
    public static double[] GaussToBL(double easting, double northing) {
        // Example: floor(39450000 / 1e6) = 39, and y = 39450000 - 39000000 - 500000 = -50000.
        int zone = (int) Math.floor(easting / 1000000.0);
        double y = easting - zone * 1000000.0 - 500000.0;
        double l0 = zone * 3.0;
        // footpoint latitude by iteration on the meridian arc
        double bf = northing / A;
        for (int i = 0; i < 10; i++) {
            // Each pass adds the arc still missing, divided by A, as an angle correction; it
            // always runs ten passes with no convergence test.
            bf += (northing - meridianArc(bf)) / A;
        }
        double sinB = Math.sin(bf), cosB = Math.cos(bf), t = Math.tan(bf);
        double n = A / Math.sqrt(1 - E2 * sinB * sinB);
        // mr is the meridian radius of curvature and n the prime-vertical radius; their ratio
        // scales the latitude correction.
        double mr = A * (1 - E2) / Math.pow(1 - E2 * sinB * sinB, 1.5);
        double eta2 = EP2 * cosB * cosB;
        double d = y / n;
        double b = bf - t * n / mr * (d * d / 2
                - (5 + 3 * t * t + eta2 - 9 * eta2 * t * t) * Math.pow(d, 4) / 24
                + (61 + 90 * t * t + 45 * Math.pow(t, 4)) * Math.pow(d, 6) / 720);
        double l = (d - (1 + 2 * t * t + eta2) * Math.pow(d, 3) / 6
                + (5 + 28 * t * t + 24 * Math.pow(t, 4) + 6 * eta2 + 8 * eta2 * t * t) * Math.pow(d, 5) / 120) / cosB;
        // Adds the central meridian back to the longitude offset.
        return new double[]{l0 + Math.toDegrees(l), Math.toDegrees(b)};
    }

    private static double meridianArc(double b) {
        double e4 = E2 * E2, e6 = e4 * E2;
        // Arc length from the equator to latitude b (in radians) as a series in e² up to e⁶.
        return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * b
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * b)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * b)
                - (35 * e6 / 3072) * Math.sin(6 * b));
    }
}
