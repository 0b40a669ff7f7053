/*
 * Runs the map fragment inside a real DroidPlannerActivity under Robolectric and checks what ends
 * up on its AMap. The inputs are drone position messages passed through MavLinkMsgHandler, taps
 * made while EntityState.doPointMode is set, waypoints added to the activity's mission proxy,
 * work-area corners reloaded over EventBus, and an RTK point confirmed through a dialog. setUp
 * clears the activity's static drone and mission proxy and the ParamEntity instance by reflection
 * before it builds the activity. tearDown resets the EntityState fields the tests write, so one
 * test's statics never reach the next. After each action the main looper is idled, so posted
 * drawing runs before the map is read.
 */
package com.bravinor.store.map.providers.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkMsgHandler;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.common.msg_global_position_int;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The map as MainActivity adds it (the fragment MainPresenter.createMap makes, in a container of a
 * DroidPlannerActivity): the drone follows the positions it reports, a tap while taking points by
 * hand adds a work-area corner, and a planned route gets its numbered waypoint markers.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapFragmentTest {

    /**
     * Kept so that tearDown and the lifecycle tests can drive pause, resume and destroy on the
     * same activity.
     */
    private ActivityController<DroidPlannerActivity> controller;
    private DroidPlannerActivity activity;
    /**
     * The AMap of the fragment's TextureMapView. It is read in setUp and must be read again
     * whenever the fragment's view is rebuilt.
     */
    private AMap map;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity creates its own drone and route
        // instead of finding ones left by an earlier test's application.
        forgetAppStatics();
        controller = Robolectric.buildActivity(DroidPlannerActivity.class).setup();
        activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        // The fragment transaction below needs a real id to target this container.
        container.setId(android.view.View.generateViewId());
        activity.setContentView(container);
        // commitNow adds the fragment synchronously, so its view exists when findViewById runs
        // below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), new AMapFragment()).commitNow();
        // Advances the looper a simulated second, so main-thread work the fragment scheduled
        // during creation runs before the map is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        map = ((TextureMapView) activity.findViewById(R.id.amap_map_view)).getMap();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed first, and then every EntityState field the tests change is
        // put back: point mode -1, connect mode 0, an empty RTK status and an empty workspace.
        controller.pause().stop().destroy();
        EntityState.getInstance().doPointMode = -1;
        EntityState.getInstance().connect_Mode = 0;
        EntityState.rtkFixStatus = "";
        EntityState.getInstance().missionWorkSpace.clear();
        // Cleared again, so statics created during this test do not leak into the next.
        forgetAppStatics();
    }

    /** The drone, route and settings the app keeps statically belong to one test's application. */
    private static void forgetAppStatics() throws Exception {
        // These fields are private statics, so setAccessible is needed, and passing null as the
        // target object works only because they are static.
        for (String name : new String[]{"drone", "missionProxy"}) {
            Field field = DroidPlannerActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The settings singleton is dropped as well, because one test changes the coordinate type
        // stored in it.
        Field prefs = ParamEntity.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /**
     * Returns the first visible screen marker lying within the given straight-line distance of p,
     * or null. The tolerance lets callers match points that the map drew after converting
     * coordinates, for example 5 m for taps and 1000 m for route points.
     */
    private Marker markerAt(LatLng p, double metres) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.isVisible() && AMapUtils.calculateLineDistance(m.getPosition(), p) < metres) {
                return m;
            }
        }
        return null;
    }

    /**
     * Builds a position message with latitude and longitude as degrees times 1E7, rounded to int:
     * 30.5728 gives 305728000 and 104.0668 gives 1040668000, both inside int range. It hands the
     * message to a handler for the shared drone, then idles the looper so the marker update is
     * drawn.
     */
    private void report(double lat, double lon) {
        msg_global_position_int position = new msg_global_position_int();
        position.lat = (int) Math.round(lat * 1E7);
        position.lon = (int) Math.round(lon * 1E7);
        new MavLinkMsgHandler(EntityState.getInstance().myDrone).receiveData(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void droneMarkerFollowsReportedPositions() {
        report(30.5728, 104.0668);
        // After the first report, the drone marker is the only marker on the map.
        assertEquals(1, map.getMapScreenMarkers().size());
        LatLng first = map.getMapScreenMarkers().get(0).getPosition();

        // A latitude 0.001 degree further north, about 111 m away.
        report(30.5738, 104.0668);
        List<Marker> markers = map.getMapScreenMarkers();
        // The count is still one, so the drone marker moved and no second marker was added.
        assertEquals(1, markers.size());
        // about 111 m north, drawn in the map's own coordinates (GCJ-02 near the report)
        LatLng second = markers.get(0).getPosition();
        assertEquals(111, AMapUtils.calculateLineDistance(first, second), 2);
        assertTrue(second.latitude > first.latitude);
        // Only a loose 1000 m bound is checked against the raw report, because the drawn point is
        // shifted by the coordinate conversion.
        assertTrue(AMapUtils.calculateLineDistance(second, new LatLng(30.5738, 104.0668)) < 1000);
    }

    @Test
    public void tapsWhileTakingPointsByHandOutlineTheWorkArea() {
        // Point mode 1 is the mode in which this test expects map taps to add corners.
        EntityState.getInstance().doPointMode = 1;
        TextureMapView view = activity.findViewById(R.id.amap_map_view);
        // The taps form a triangle at fractions of the view size. For a 900×600 view they land at
        // (300,200), (600,200) and (450,400).
        int w = view.getWidth(), h = view.getHeight();
        Point[] taps = {new Point(w / 3, h / 3), new Point(2 * w / 3, h / 3), new Point(w / 2, 2 * h / 3)};
        for (Point tap : taps) {
            // A down and an up at the same spot 50 ms apart make a single tap, not a drag.
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tap.x, tap.y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, tap.x, tap.y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Three taps must give exactly three workspace items.
        assertEquals(3, EntityState.getInstance().missionWorkSpace.getMissionItems().size());
        for (int i = 0; i < taps.length; i++) {
            // The map's projection turns each screen tap back into map coordinates, so each marker
            // is looked for within 5 m of where it was tapped.
            LatLng tapped = map.getProjection().fromScreenLocation(taps[i]);
            Marker corner = markerAt(tapped, 5);
            assertNotNull("corner " + (i + 1) + " drawn where tapped", corner);
            // Corner markers carry an int[] whose element 1 is the corner's index in tap order.
            assertEquals(i, ((int[]) corner.getObject())[1]);
        }
    }

    @Test
    public void plannedRouteShowsNumberedWaypoints() {
        // Four points about 0.0002 degree apart, zigzagging north.
        double[][] route = {{30.5728, 104.0668}, {30.5730, 104.0670}, {30.5732, 104.0668}, {30.5734, 104.0670}};
        for (double[] p : route) {
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(p[0], p[1], 2));
            // Added through the activity's mission proxy, the same path the route planner takes.
            activity.getMissionProxy().addWaypoint(waypoint);
        }
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < route.length; i++) {
            // A 1000 m tolerance, because the markers are drawn in the map's converted
            // coordinates, not at the raw route points.
            Marker m = markerAt(new LatLng(route[i][0], route[i][1]), 1000);
            assertNotNull(m);
        }
        // Counts markers whose int[] tag has 2 as its first element, which this test treats as the
        // waypoint tag. The count must equal the number of route points exactly.
        int waypointMarkers = 0;
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getObject() instanceof int[] && ((int[]) m.getObject())[0] == 2) {
                waypointMarkers++;
            }
        }
        assertEquals(route.length, waypointMarkers);
    }

    /** The map's view made again for the kept fragment (as back from the back stack) shows the drone again. */
    @Test
    public void droneIsDrawnOnTheMapOfAViewMadeAgain() {
        // Puts the drone marker on the first map view before that view is torn down.
        report(30.5728, 104.0668);
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        // Detach destroys the fragment's view but keeps the fragment, and attach builds a new
        // view. That is why the map is read again from the new TextureMapView.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        map = ((TextureMapView) activity.findViewById(R.id.amap_map_view)).getMap();

        report(30.5738, 104.0668);
        // The report sent after reattaching must show up on the new map as one drone marker.
        assertEquals(1, map.getMapScreenMarkers().size());
    }

    /** With location allowed, the shown map listens to the phone's fixes, and once the screen is paused it no longer does. */
    @Test
    public void pausedMapNoLongerListensToThePhonesLocation() {
        // Location permission and enabled GPS and network providers let the fragment register for
        // location updates when it resumes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);   // the phone has a recent fix
        fix.setLatitude(30.5728);
        fix.setLongitude(104.0668);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // setUp resumed the fragment before permission was granted, so a pause and resume cycle is
        // needed for registration to happen.
        controller.pause().resume();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Pausing must remove every location listener the resume added.
        controller.pause();
        assertEquals(Collections.emptyList(), shadowOf(locationManager).getLocationUpdateListeners());
    }

    /** Settings' coordinate type, changed while the map is away, redraws the work area when it comes back. */
    @Test
    public void workAreaFollowsTheCoordinateTypeChosenInSettings() {
        // Three corners forming a right triangle. The sides are 0.001 degree, which is about 111 m
        // north–south and about 96 m east–west at this latitude.
        double[][] corners = {{30.5728, 104.0668}, {30.5738, 104.0668}, {30.5738, 104.0678}};
        for (double[] c : corners) {
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(c[0], c[1], 2));
            EntityState.getInstance().missionWorkSpace.addMissionItem(waypoint);
        }
        // The reload event makes the map redraw the work area. Under the default coordinate type
        // the first corner is expected at its GCJ-02 conversion.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RELOAD_WORK_AREA));
        shadowOf(Looper.getMainLooper()).idle();
        double[] gcj = new CoordinateUtil().WGS84ToGcj02(corners[0][0], corners[0][1]);
        assertEquals(0, AMapUtils.calculateLineDistance(workAreaCorner(), new LatLng(gcj[0], gcj[1])), 0.5);

        ParamEntity.getInstance(activity).setCoordType(1);   // as given
        // The pause and resume cycle is how the map picks up the coordinate type changed in
        // settings.
        controller.pause().resume();
        assertEquals(0, AMapUtils.calculateLineDistance(workAreaCorner(), new LatLng(corners[0][0], corners[0][1])), 0.5);
        ParamEntity.getInstance(activity).setCoordType(0);
        // The drone is reported while the type is 0 again, and after the next resume the corner
        // must be back at the converted position.
        report(30.5728, 104.0668);   // the drone, drawn meanwhile in the new type
        controller.pause().resume();
        assertEquals(0, AMapUtils.calculateLineDistance(workAreaCorner(), new LatLng(gcj[0], gcj[1])), 0.5);
    }

    /**
     * Idles first so pending redraws finish. It then reads the map's private polygons list, takes
     * the polygon whose stroke colour equals the given constant and returns its first point, or
     * null if none matches.
     */
    private LatLng workAreaCorner() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Polygon polygon : ReflectionHelpers.<List<Polygon>>getField(map, "polygons")) {
            if (polygon.getStrokeColor() == 0xFF00C853) {
                return polygon.getPoints().get(0);
            }
        }
        return null;
    }

    /** A point taken from an RTK receiver without a fix, once the pilot confirms it, is where the receiver had it. */
    @Test
    public void rtkPointConfirmedWithoutAFixIsAddedWhereTheReceiverHadIt() {
        // Point mode 2, connect mode 2 and a FLOAT RTK status together set up the case in which
        // adding a point first asks for confirmation.
        EntityState.getInstance().doPointMode = 2;
        EntityState.getInstance().connect_Mode = 2;
        EntityState.rtkFixStatus = "FLOAT";
        EntityState.getInstance().rtkPoint.setLocal(30.5728, 104.0668, 10);
        // An ADD_POINT event with type 0 asks for the point. The confirmation dialog is found by
        // its tag and confirmed with its bottom-right button.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_POINT).putExtra(MessageEventBusType.ADD_POINT_TYPE, 0));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment ask = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("TextMessageNormalDialog");
        ask.getDialog().findViewById(R.id.btn_ui_bottom_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored coordinate must match the receiver's position to 1E-9, so no coordinate
        // conversion was applied to it.
        LatLongAlt added = ((Waypoint) EntityState.getInstance().missionWorkSpace.getMissionItems().get(0)).getCoordinate();
        assertEquals(30.5728, added.getLatitude(), 1E-9);
        assertEquals(104.0668, added.getLongitude(), 1E-9);
    }
}
