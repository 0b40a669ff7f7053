/*
 * Checks the geodesy in MathUtils against known values: distance along the equator, compass
 * headings, and a point projected at a bearing and distance that measures back the same. It also
 * checks that CoordinateUtil leaves a point outside China unchanged, shifts a point in China by a
 * plausible amount, and converts the shifted point back.
 */
package com.bravinor.store.lib.com.o3dr.android.service.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;

import org.junit.Test;

/**
 * The geodesy that route planning rests on, and the WGS84/GCJ-02 conversion the map uses.
 */
public class GeodesyTest {

    @Test
    public void oneDegreeOfLongitudeOnTheEquatorAndHeadings() {
        LatLong origin = new LatLong(0, 0);
        // 111319.49 m is one degree of arc on a sphere of radius 6378137 m, that is
        // 2π·6378137/360, so getDistance must use that radius to within 0.01 m.
        assertEquals(111319.49, MathUtils.getDistance(origin, new LatLong(0, 1)), 0.01);
        // Headings are degrees clockwise from north: north is 0, east 90 and west 270 rather than
        // -90, so results fall in the range 0 to 360.
        assertEquals(0, MathUtils.getHeadingFromCoordinates(origin, new LatLong(1, 0)), 1e-9);
        assertEquals(90, MathUtils.getHeadingFromCoordinates(origin, new LatLong(0, 1)), 1e-9);
        assertEquals(270, MathUtils.getHeadingFromCoordinates(origin, new LatLong(0, -1)), 1e-9);
    }

    @Test
    public void pointAtBearingAndDistanceLiesThere() {
        LatLong field = new LatLong(30.5, 114.3);
        // Projecting 250 m at bearing 45 and then measuring back must give 250 m to 1e-6 and 45
        // degrees to 1e-3, so the projection and the two measures must agree with each other.
        LatLong moved = MathUtils.newCoordFromBearingAndDistance(field, 45, 250);
        assertEquals(250, MathUtils.getDistance(field, moved), 1e-6);
        assertEquals(45, MathUtils.getHeadingFromCoordinates(field, moved), 1e-3);
    }

    @Test
    public void gcj02ShiftsPointsInChinaOnlyAndConvertsBack() {
        CoordinateUtil util = new CoordinateUtil();
        // A point in Paris lies outside the shifted area, so it must come back unchanged, compared
        // with zero tolerance.
        assertArrayEquals(new double[]{48.85, 2.35}, util.WGS84ToGcj02(48.85, 2.35), 0);

        double[] gcj = util.WGS84ToGcj02(39.9, 116.4);
        double shift = MathUtils.getDistance(new LatLong(39.9, 116.4), new LatLong(gcj[0], gcj[1]));
        // In Beijing the shift must be between 100 and 1000 m, and the inverse must return to the
        // WGS84 point within 1e-7 degrees.
        assertTrue("shift " + shift, shift > 100 && shift < 1000);
        assertArrayEquals(new double[]{39.9, 116.4}, util.Gcj02ToWGS84(gcj[0], gcj[1]), 1e-7);
    }
}
