/*
 * Runs AsyncRouteMission2 synchronously, calling doInBackground and then onPostExecute on the test
 * thread, over fields given in metres around 30°N 114°E. The planned route is read from
 * EntityState.mapPoint and converted back to metres to check its geometry. Refusals are collected
 * from PLANNING_ERROR_TIPS events on the default EventBus.
 */
package com.bravinor.store.edit.util.newRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.api.NodePoint;
import com.bravinor.store.lib.com.api.RoundObstacleSpaceInfo;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The route planner's rules: sweep lines inside the field at the spray width, detours around a
 * concave corner and a circle obstacle, and the refusal codes it posts.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncRouteMission2Test {
    private static final double LAT = 30.0, LON = 114.0;
    /**
     * M_LAT uses 111320 m per degree of latitude. M_LON also divides by cos 30° ≈ 0.866, so one
     * metre east is about 1/96,405 of a degree.
     */
    private static final double M_LAT = 1 / 111320.0, M_LON = 1 / (111320.0 * Math.cos(Math.toRadians(LAT)));

    /**
     * Codes are kept in the order they were posted, and refusalCodes compares that order.
     */
    private final List<Integer> errors = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // EntityState outlives each test, so this flag is reset before every run.
        EntityState.getInstance().isSweep = 0;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps subscribers from earlier tests from piling up on the shared bus.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Default thread mode, so the code is recorded on the posting thread, here the test thread,
     * before plan returns. A missing "type" extra is recorded as -1.
     */
    @Subscribe
    public void onEvent(MessageEventBus event) {
        if (MessageEventBusType.PLANNING_ERROR_TIPS.equals(event.getMessage())) {
            errors.add(event.getIntExtra("type", -1));
        }
    }

    /** A field corner east/north of the origin in metres. */
    private static Waypoint at(double east, double north) {
        Waypoint w = new Waypoint();
        w.setCoordinate(new LatLongAlt(LAT + north * M_LAT, LON + east * M_LON, 0));
        return w;
    }

    private static double east(LatLng p) {
        return (p.longitude - LON) / M_LON;
    }

    private static double north(LatLng p) {
        return (p.latitude - LAT) / M_LAT;
    }

    /**
     * Every field corner gets the same inset, keyed by its index; the other maps are left empty.
     * The result is EntityState's shared mapPoint as the run left it.
     */
    private Map<Integer, LatLng> plan(List<MissionItem> field, List<Mission> obstacles,
                                      List<RoundObstacleSpaceInfo> circles, double inset, double width) {
        Map<Integer, Double> wsZoom = new HashMap<>();
        for (int i = 0; i < field.size(); i++) {
            wsZoom.put(i, inset);
        }
        AsyncRouteMission2 task = new AsyncRouteMission2(context, field, obstacles, 0, circles,
                wsZoom, new HashMap<>(), new HashMap<>(), width, false, 0);
        task.onPostExecute(task.doInBackground());
        return EntityState.getInstance().mapPoint;
    }

    private static List<MissionItem> field(double[]... corners) {
        List<MissionItem> list = new ArrayList<>();
        for (double[] c : corners) {
            list.add(at(c[0], c[1]));
        }
        return list;
    }

    /**
     * A single point with setRadius serves as the circle obstacle in refusalCodes.
     */
    private Mission obstacle(double[]... corners) {
        Mission m = new Mission();
        for (MissionItem i : field(corners)) {
            m.addMissionItem(i);
        }
        return m;
    }

    /** Inside the polygon (metres), or within 5 cm of its border. */
    private static boolean inside(double[][] poly, double x, double y) {
        boolean in = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            double[] a = poly[i], b = poly[j];
            if (segmentDistance(x, y, a[0], a[1], b[0], b[1]) < 0.05) {
                return true;
            }
            // The division is defined because the straddle test has already ensured a[1] != b[1].
            if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }

    private static double segmentDistance(double x, double y, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1, dy = y2 - y1;
        // t is the projection onto the segment, clamped to [0, 1]; a zero-length segment measures
        // to its endpoint. Example: point (50, 30) against (47.5, 0)–(47.5, 60) gives t = 0.5 and
        // distance 2.5.
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy)));
        return Math.hypot(x - x1 - t * dx, y - y1 - t * dy);
    }

    private static void assertRouteInside(double[][] poly, Map<Integer, LatLng> route) {
        // Consecutive keys 0..size-1 are sampled at 21 points each, so the turns between sweeps
        // must also stay inside.
        for (int i = 0; i + 1 < route.size(); i++) {
            LatLng a = route.get(i), b = route.get(i + 1);
            for (int k = 0; k <= 20; k++) {
                double x = east(a) + (east(b) - east(a)) * k / 20, y = north(a) + (north(b) - north(a)) * k / 20;
                assertTrue("segment " + i + " leaves the field at " + x + "," + y, inside(poly, x, y));
            }
        }
    }

    @Test
    public void rectangleGivesParallelLinesInsideAtTheSprayWidth() {
        Map<Integer, LatLng> route = plan(field(new double[]{0, 0}, new double[]{0, 60},
                new double[]{100, 60}, new double[]{100, 0}), new ArrayList<>(), new ArrayList<>(), 0, 5);
        assertTrue(errors.isEmpty());
        // 100 m wide at 5 m spacing gives 20 lines with two ends each, 40 points; line k sits at
        // 2.5 + 5k m, half a width in from each side edge.
        assertEquals(40, route.size());
        for (int i = 0; i < route.size(); i += 2) {
            LatLng a = route.get(i), b = route.get(i + 1);
            // each sweep runs north-south across the whole field, 5 m from the last
            assertEquals(2.5 + 5 * (i / 2), east(a), 0.01);
            assertEquals(east(a), east(b), 0.01);
            assertEquals(60, Math.abs(north(a) - north(b)), 0.01);
        }
        assertRouteInside(new double[][]{{0, 0}, {0, 60}, {100, 60}, {100, 0}}, route);
    }

    @Test
    public void concaveFieldIsRoutedAlongItsBorderNotAcrossTheNotch() {
        double[][] u = {{0, 0}, {0, 60}, {30, 60}, {30, 20}, {70, 20}, {70, 60}, {100, 60}, {100, 0}};
        List<MissionItem> field = field(u);
        Map<Integer, Double> wsZoom = new HashMap<>();
        for (int i = 0; i < u.length; i++) {
            wsZoom.put(i, 0.0);
        }
        AsyncRouteMission2 task = new AsyncRouteMission2(context, field, new ArrayList<>(), 0, new ArrayList<>(),
                wsZoom, new HashMap<>(), new HashMap<>(), 5, false, 90);
        task.onPostExecute(task.doInBackground());
        Map<Integer, LatLng> route = EntityState.getInstance().mapPoint;
        assertTrue(errors.isEmpty());
        assertRouteInside(u, route);
        // Points north of 50 m lie in the arms; reaching both shows the route goes around the
        // notch between x 30 and 70.
        int west = 0, east = 0;
        for (LatLng p : route.values()) {
            if (north(p) > 50 && east(p) < 31) west++;
            if (north(p) > 50 && east(p) > 69) east++;
        }
        assertTrue("both arms of the U are flown", west > 0 && east > 0);
    }

    @Test
    public void circleObstacleIsRoutedAround() {
        EntityState.getInstance().obCircleList.clear();
        // The same 10 m radius goes in obCircleList and in the obstacle below.
        EntityState.getInstance().obCircleList.add(10.0);
        List<RoundObstacleSpaceInfo> circles = new ArrayList<>();
        circles.add(new RoundObstacleSpaceInfo(new NodePoint(at(50, 30).getCoordinate()), 10));
        Map<Integer, LatLng> route = plan(field(new double[]{0, 0}, new double[]{0, 60},
                new double[]{100, 60}, new double[]{100, 0}), new ArrayList<>(), circles, 0, 5);
        assertTrue(errors.isEmpty());
        boolean northOfCircle = false;
        for (int i = 0; i + 1 < route.size(); i++) {
            LatLng a = route.get(i), b = route.get(i + 1);
            // 9.9 leaves 10 cm of slack around the 10 m radius.
            assertTrue("segment " + i + " crosses the circle",
                    segmentDistance(50, 30, east(a), north(a), east(b), north(b)) > 9.9);
            northOfCircle |= Math.abs(east(a) - 47.5) < 0.01 && north(a) > 40;
        }
        assertTrue("the line through the circle is flown on its far side too", northOfCircle);
    }

    @Test
    public void refusalCodes() {
        List<MissionItem> rect = field(new double[]{0, 0}, new double[]{0, 60}, new double[]{100, 60}, new double[]{100, 0});
        EntityState.getInstance().missionWorkSpaceToRouteList = new ArrayList<>(rect);
        ParamEntity params = ParamEntity.getInstance(context);

        plan(field(new double[]{0, 0}, new double[]{0, 60}), new ArrayList<>(), new ArrayList<>(), 0, 5);
        // 3 m × 2 m is 6 m², below the minimum area.
        plan(field(new double[]{0, 0}, new double[]{0, 2}, new double[]{3, 2}, new double[]{3, 0}),
                new ArrayList<>(), new ArrayList<>(), 0, 5);
        List<Mission> obstacles = new ArrayList<>();
        // The square reaches x 110, past the field's east edge at 100.
        obstacles.add(obstacle(new double[]{90, 20}, new double[]{90, 40}, new double[]{110, 40}, new double[]{110, 20}));
        plan(rect, obstacles, new ArrayList<>(), 0, 5);
        // a circle obstacle 5 m from the east edge, radius 10
        Mission circle = obstacle(new double[]{95, 30});
        circle.setRadius(10);
        obstacles.clear();
        obstacles.add(circle);
        plan(rect, obstacles, new ArrayList<>(), 0, 5);
        // Each zoom setting is set back to 0 right after its case, because ParamEntity persists
        // and would change later plans.
        params.setObstacleZoom(2);
        plan(rect, obstacles, new ArrayList<>(), 0, 5);
        params.setObstacleZoom(0);
        params.setWorkSpaceZoom(2);
        plan(rect, obstacles, new ArrayList<>(), 0, 5);
        params.setWorkSpaceZoom(0);

        // fewer than 3 points; area under 0.01 mu; obstacle point outside the work area; circle
        // obstacle outside the work area, its expansion too big, the work-area inset too big
        assertEquals(Arrays.asList(8, 3, 9, 2, 1, 10), errors);
    }

    @Test
    public void fieldWithNoInsetGivenIsPlanned() {
        List<MissionItem> rect = field(new double[]{0, 0}, new double[]{0, 60}, new double[]{100, 60}, new double[]{100, 0});
        // With no inset entries at all, the plan still gives the same 40 points as an inset of 0.
        AsyncRouteMission2 task = new AsyncRouteMission2(context, rect, new ArrayList<>(), 0, new ArrayList<>(),
                new HashMap<>(), new HashMap<>(), new HashMap<>(), 5, false, 0);
        task.onPostExecute(task.doInBackground());
        assertTrue(errors.isEmpty());
        assertEquals(40, EntityState.getInstance().mapPoint.size());
    }

    @Test
    public void fieldIsPlannedWhereTheDecimalMarkIsAComma() {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma; the finally block restores the default
        // even when an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            Map<Integer, LatLng> route = plan(field(new double[]{0, 0}, new double[]{0, 60},
                    new double[]{100, 60}, new double[]{100, 0}), new ArrayList<>(), new ArrayList<>(), 0, 5);
            assertTrue(errors.isEmpty());
            assertEquals(40, route.size());
        } finally {
            Locale.setDefault(before);
        }
    }
}
