package com.bravinor.store.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.bravinor.store.R;
import com.bravinor.store.edit.set.widgets.MovePointLayoutView;
import com.bravinor.store.edit.util.CalculationThread;
import com.bravinor.store.flight.FlightScreenTest;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.MainActivity;
import com.bravinor.store.main.services.NetChangeService;
import com.bravinor.store.map.providers.MapUtil;
import com.bravinor.store.stubs.cloud.CloudServer;
import com.bravinor.store.stubs.vehicle.StandInVehicle;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Planning on the route-editing screen: a drawn 100 m x 60 m field with a 5 m spray width gives the
 * back-and-forth route in the route being edited, and the compiler panel shows its area. From the
 * main screen's own buttons: a new plot is named, drawn on the map, saved, planned and saved with its route;
 * block editing shows its corners and saves it with an obstacle and the route; the next new plot starts clean
 * (no obstacle, route or landing point of the last) and is saved with only what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlanRouteTest {

    private StandInVehicle vehicle;
    private DroidPlannerActivity activity;

    /** The drone, route, settings and event bus the app keeps statically belong to one test's application. */
    @Before
    public void forgetAppStatics() {
        ReflectionHelpers.setStaticField(DroidPlannerActivity.class, "drone", null);
        ReflectionHelpers.setStaticField(DroidPlannerActivity.class, "missionProxy", null);
        ReflectionHelpers.setStaticField(ParamEntity.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EntityState.getInstance().missionWorkSpace.clear();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
        EventBus.getDefault().removeAllStickyEvents();
        if (activity != null && activity.getDrone().isConnected()) {
            activity.getDrone().disconnect();
        }
        if (vehicle != null) {
            vehicle.stop();
        }
        EntityState.getInstance().isFirstLoad = false;
        EntityState.getInstance().parametersNameSet.clear();
        EntityState.getInstance().list_parameter.clear();
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what + "; " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            // the main screen posts some of its steps 100 ms later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void drawnFieldIsPlannedAndItsAreaShown() throws Exception {
        vehicle = FlightScreenTest.vehicleOnFreePort(RuntimeEnvironment.getApplication());
        ParamEntity.getInstance(RuntimeEnvironment.getApplication()).set_CONNECTTYPE("2");
        vehicle.start();
        activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));
        waitFor("connection", () -> activity.getDrone().isConnected());
        ParamEntity.getInstance(activity).set_SPRAY_PAINTING(5f);
        ParamEntity.getInstance(activity).set_SPEED_PLANNING(5f);
        // route-planning mode, as the toolbar's plan action sets it
        EntityState.getInstance().selection_type = 2;
        EntityState.getInstance().isFreeWayPoint = false;
        // the edge-inset panel's "all edges" choice, no inset
        activity.getSharedPreferences("ns", 0).edit().putInt("num", 1).commit();
        double mLat = 1 / 111320.0, mLon = 1 / (111320.0 * Math.cos(Math.toRadians(30)));
        EntityState.getInstance().missionWorkSpace.clear();
        for (double[] c : new double[][]{{0, 0}, {0, 60}, {100, 60}, {100, 0}}) {
            Waypoint corner = new Waypoint();
            corner.setCoordinate(new LatLongAlt(30 + c[1] * mLat, 114 + c[0] * mLon, 0));
            EntityState.getInstance().missionWorkSpace.addMissionItem(corner);
        }
        EntityState.getInstance().updateWorkSpaceToRouteList();

        OperationalFragment editing = new OperationalFragment();
        CompilerFragment compiler = new CompilerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editing)
                .add(android.R.id.content, compiler).commitNow();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_PLAN_VIEW));

        waitFor("the planned route", () -> activity.getMissionProxy().getItems().size() >= 40);
        assertEquals(40, activity.getMissionProxy().getItems().size());
        TextView area = compiler.getView().findViewById(R.id.tv_number_mu);
        waitFor("the area", () -> area.getText().length() > 0);
        // 6000 m² = 9 mu, less the planner's shorter metre per degree (111194.93 m)
        assertTrue(area.getText().toString(), area.getText().toString().contains("8.98"));
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp-land-mdpi")
    public void newPlotIsNamedDrawnSavedPlannedAndSavedWithItsRoute() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        asOnADevice(app);
        // the spray width and speed the pilot set before
        ParamEntity.getInstance(app).set_SPRAY_PAINTING(5f);
        ParamEntity.getInstance(app).set_SPEED_PLANNING(5f);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // map tools' "new plot", points taken with the phone, the plot's name
        newPlot(main, "north field");

        // the phone's fix: "my location" centres the map on it, in the map's coordinates (GCJ-02)
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setAccuracy(3);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ib_local).performClick();
        TextureMapView mapView = main.findViewById(R.id.amap_map_view);
        AMap map = mapView.getMap();
        double[] shown = new CoordinateUtil().WGS84ToGcj02(30.5, 114.3);
        waitFor("the map on the phone", () -> AMapUtils.calculateLineDistance(map.getCameraPosition().target,
                new LatLng(shown[0], shown[1])) < 1);

        // four corners tapped on the map, a landing point where the phone is, then "Preservation"
        int w = mapView.getWidth(), h = mapView.getHeight();
        for (int[] p : new int[][]{{w / 3, h / 3}, {2 * w / 3, h / 3}, {2 * w / 3, 2 * h / 3}, {w / 3, 2 * h / 3}}) {
            long t = SystemClock.uptimeMillis();
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.tv_standby_landing_point).performClick();
        main.findViewById(R.id.tv_preservation).performClick();
        File plots = new File(DirectoryPath.getSavepointsPath());
        waitFor("the saved plot", () -> plot(plots) != null);
        assertEquals(4, lines(plot(plots), "PP"));
        assertEquals(1, lines(plot(plots), "RP"));
        // the landing point lies under the phone marker: the phone's own (WGS-84) position
        String[] landing = Files.readAllLines(plot(plots).toPath()).stream().filter(l -> l.endsWith("RP")).findFirst().get().split("\t");
        assertEquals(30.5, Double.parseDouble(landing[8]), 1E-6);
        assertEquals(114.3, Double.parseDouble(landing[9]), 1E-6);

        // back on the flight screen, "start work" plans the route and "save waypoint" keeps it in the plot
        waitFor("the flight screen", () -> main.findViewById(R.id.ll_homework) != null && main.findViewById(R.id.ll_homework).isShown());
        main.findViewById(R.id.tv_start_work).performClick();
        waitFor("the planned route", () -> main.getMissionProxy().getItems().size() > 0);
        int route = main.getMissionProxy().getItems().size();
        // the editor's route panel switches to the route's actions, each with room, and Back has room above it
        waitFor("the route's actions", () -> !shown(main, R.id.tv_regional_points) && withRoom(main, R.id.tv_pianyi)
                && withRoom(main, R.id.tv_save_waypoint) && withRoom(main, R.id.ll_left2));
        main.findViewById(R.id.tv_save_waypoint).performClick();
        // the home row, then the route
        waitFor("the route in the plot", () -> lines(plot(plots), "WP") == route + 1);
        assertEquals(4, lines(plot(plots), "PP"));

        // back on the flight screen (a finger's tap on Back: nothing drawn above the editor takes it), "block editing",
        // phone points: the plot's corners are marked on the map
        tapOnScreen(main, R.id.ll_left2);
        waitFor("the flight screen again", () -> shown(main, R.id.tv_block_editing));
        main.findViewById(R.id.tv_block_editing).performClick();
        waitFor("the point-taking choice", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_phone_point) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_phone_point).performClick();
        waitFor("the block editor", () -> shown(main, R.id.tv_preservation));
        assertFalse(shown(main, R.id.tv_save_waypoint));
        assertEquals(4, markers(map, MapUtil.WORKSPACE));

        // an obstacle ("obstacles", polygon, "Dot", three taps in the field), then "Preservation" with the route
        main.findViewById(R.id.tv_obstacles).performClick();
        waitFor("the obstacle kinds", () -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_polygonal_obstacles) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_polygonal_obstacles).performClick();
        main.findViewById(R.id.tv_dot).performClick();
        for (int[] p : new int[][]{{w / 2, 5 * h / 12}, {7 * w / 12, 7 * h / 12}, {5 * w / 12, 7 * h / 12}}) {
            tap(mapView, p[0], p[1]);
        }
        main.findViewById(R.id.tv_preservation).performClick();
        waitFor("the plot saved with its obstacle", () -> plot(plots) != null && lines(plot(plots), "OP") >= 3);
        assertEquals(route + 1, lines(plot(plots), "WP"));

        // back on the flight screen, "cancel", then a new plot: the last one's obstacle is gone, a tap marks a corner
        waitFor("the flight screen", () -> shown(main, R.id.tv_cancel) && !shown(main, R.id.imagbtn_switch));
        assertTrue(outlines(map, 0xFF00C853) == 1 && outlines(map, 0xFFFF1744) == 1 && markers(map, MapUtil.RALLYPOINT) == 1);
        main.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves none of the plot on the map: no route line or waypoint, landing point, field or obstacle outline
        assertEquals(0, markers(map, MapUtil.WAYPOINT) + markers(map, MapUtil.RALLYPOINT) + outlines(map, 0xFF00C853) + outlines(map, 0xFFFF1744));
        assertTrue(ReflectionHelpers.<List<Polyline>>getField(map, "polylines").stream().noneMatch(l -> l.getColor() == 0xFFFFEB3B));
        newPlot(main, "south field");
        assertTrue(ReflectionHelpers.<List<Polygon>>getField(map, "polygons").stream().noneMatch(p -> p.getStrokeColor() == 0xFFFF1744));
        // nor its route and landing point; a field beside the last one is saved with its four corners alone
        assertEquals(0, markers(map, MapUtil.WAYPOINT) + markers(map, MapUtil.RALLYPOINT));
        tap(mapView, w / 6, h / 6);
        assertEquals(1, markers(map, MapUtil.WORKSPACE));
        for (int[] p : new int[][]{{w / 4, h / 6}, {w / 4, h / 4}, {w / 6, h / 4}}) {
            tap(mapView, p[0], p[1]);
        }
        main.findViewById(R.id.tv_preservation).performClick();
        waitFor("the south field saved", () -> plots.listFiles((d, n) -> n.endsWith("#south field.bywp")).length == 1);
        File southPlot = plots.listFiles((d, n) -> n.endsWith("#south field.bywp"))[0];
        assertEquals(4, lines(southPlot, "PP"));
        assertEquals(0, lines(southPlot, "WP") + lines(southPlot, "RP"));
        // the corners' RTK types saved with it are its own, not the last plot's
        assertEquals(4, EntityState.getInstance().workDep.size());
    }

    /** A plot with an obstacle picked from the plot list, then one without: block editing of the second has none of the first's. */
    @Test
    public void plotPickedAfterOneWithAnObstacleHasNone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        asOnADevice(app);
        // "east field" with an obstacle, "west field" without, as the editor saves them
        Mission field = new Mission(), obstacle = new Mission();
        for (int i = 0; i < 4; i++) {
            Waypoint corner = new Waypoint(), point = new Waypoint();
            corner.setCoordinate(new LatLongAlt(30.5 + (i / 2) * 0.001, 104.0 + ((i + 1) / 2 % 2) * 0.001, 0));
            point.setCoordinate(new LatLongAlt(30.5004 + (i / 2) * 0.0002, 104.0004 + ((i + 1) / 2 % 2) * 0.0002, 0));
            field.addMissionItem(corner);
            obstacle.addMissionItem(point);
        }
        for (String name : new String[]{"east field", "west field"}) {
            MissionWriter writer = new MissionWriter();
            writer.writeSpace(field, 0);
            if (name.startsWith("east")) {
                writer.writeSpace(obstacle, 1);
            }
            writer.writeDataToFile(FileStream.getTime() + "1.50#" + name, app, 0, false);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib_local_files).performClick();
        waitFor("the plot list", () -> main.findViewById(R.id.listview) != null);
        ListView list = main.findViewById(R.id.listview);
        for (String name : new String[]{"east field", "west field"}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (((TextView) row.findViewById(R.id.tv_listview_name)).getText().toString().startsWith(name)) {
                    row.findViewById(R.id.linearLayout_main).performClick();
                }
            }
            // loaded, and the east field's obstacle drawn (its outline in obLalngList)
            int obstacles = name.startsWith("east") ? 1 : 0;
            waitFor(name + " loaded", () -> EntityState.getInstance().obSpaceList.size() == obstacles
                    && EntityState.getInstance().obLalngList.size() >= obstacles);
        }
        // the west field is drawn whole (the list's "deleteRouteAll" went before it), the east field's obstacle is not
        waitFor("the west field drawn", () -> outlines(map(main), 0xFF00C853) == 1);
        assertEquals(0, outlines(map(main), 0xFFFF1744));
        // "block editing", phone points: the editor opens on the west field, with no obstacle listed
        waitFor("the flight screen", () -> shown(main, R.id.tv_block_editing));
        main.findViewById(R.id.tv_block_editing).performClick();
        waitFor("the point-taking choice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_phone_point) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_phone_point).performClick();
        waitFor("the block editor", () -> shown(main, R.id.tv_preservation));
        assertEquals(0, EntityState.getInstance().obLalngList.size());
    }

    /** A plot with a round obstacle (10 m) picked from the plot list: its circle is drawn, and its area counts in the obstacle area. */
    @Test
    public void roundObstacleOfAPickedPlotIsDrawnAndCountsInTheObstacleArea() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        asOnADevice(app);
        Mission field = new Mission(), round = new Mission();
        for (int i = 0; i < 4; i++) {
            Waypoint corner = new Waypoint();
            corner.setCoordinate(new LatLongAlt(30.5 + (i / 2) * 0.001, 104.0 + ((i + 1) / 2 % 2) * 0.001, 0));
            field.addMissionItem(corner);
        }
        Waypoint centre = new Waypoint();
        centre.setCoordinate(new LatLongAlt(30.5005, 104.0005, 0));
        round.addMissionItem(centre);
        round.setIsCircle(1);
        round.setRadius(10f);
        MissionWriter writer = new MissionWriter();
        writer.writeSpace(field, 0);
        writer.writeSpace(round, 1);
        writer.writeDataToFile(FileStream.getTime() + "1.50#pond field", app, 0, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib_local_files).performClick();
        waitFor("the plot list", () -> main.findViewById(R.id.listview) != null);
        ListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_listview_name)).getText().toString().startsWith("pond field")) {
                row.findViewById(R.id.linearLayout_main).performClick();
            }
        }
        AMap map = ((TextureMapView) main.findViewById(R.id.amap_map_view)).getMap();
        // loaded: the obstacle outlines hold its centre alone
        waitFor("the plot loaded, its round obstacle drawn", () -> EntityState.getInstance().obLalngList.size() == 1
                && EntityState.getInstance().obLalngList.get(0).size() == 1 && ReflectionHelpers.<List<Circle>>getField(map, "circles").size() == 1);
        assertEquals(10, ReflectionHelpers.<List<Circle>>getField(map, "circles").get(0).getRadius(), 1E-6);
        // the obstacle area the plot's figures give, once it is read: 3.14 x 10 m x 10 m in mu
        waitFor("the obstacle area of the round obstacle", () -> Math.abs(obstacleArea(main) - 314 * 3 / 2000.0) < 1E-6);
    }

    /** A new plot with a round obstacle drawn in the editor (the 5 m it starts with): saved, its radius counts in the obstacle area. */
    @Test
    public void roundObstacleDrawnInTheEditorCountsInTheObstacleArea() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        asOnADevice(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "new plot", phone points, named, four corners tapped
        newPlot(main, "orchard field");
        TextureMapView mapView = main.findViewById(R.id.amap_map_view);
        int w = mapView.getWidth(), h = mapView.getHeight();
        for (int[] p : new int[][]{{w / 3, h / 3}, {2 * w / 3, h / 3}, {2 * w / 3, 2 * h / 3}, {w / 3, 2 * h / 3}}) {
            tap(mapView, p[0], p[1]);
        }
        // the bar's toggle: the obstacle button gives way to the obstacle bar, then comes back
        for (boolean bar : new boolean[]{true, false}) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 3));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(bar, shown(main, R.id.ll_obstacls));
            assertEquals(!bar, shown(main, R.id.tv_obstacles));
        }
        // "obstacles", round, "Dot", its centre tapped in the field, then "Preservation"
        main.findViewById(R.id.tv_obstacles).performClick();
        waitFor("the obstacle kinds", () -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_round_obstacles) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_round_obstacles).performClick();
        main.findViewById(R.id.tv_dot1).performClick();
        waitFor("the round obstacle's dot", () -> EntityState.getInstance().obstacle_area == 0);
        // beside the map's centre (a tap on the phone's own position is refused)
        tap(mapView, 11 * w / 20, 11 * h / 20);
        main.findViewById(R.id.tv_preservation).performClick();
        File plots = new File(DirectoryPath.getSavepointsPath());
        Callable<File> orchard = () -> {
            File[] files = plots.listFiles((d, n) -> n.endsWith("#orchard field.bywp"));
            return files == null || files.length != 1 ? null : files[0];
        };
        waitFor("the plot saved with its round obstacle", () -> orchard.call() != null && lines(orchard.call(), "OP") == 1);
        // its one row: the centre, isCircle 1 and the radius
        assertTrue(Files.readAllLines(orchard.call().toPath()).stream().anyMatch(l -> l.endsWith("OP") && l.contains("\t1\t5.0\tyuan\t")));
        assertEquals(List.of(5.0), EntityState.getInstance().obCircleList);
        waitFor("the obstacle area of the round obstacle", () -> Math.abs(obstacleArea(main) - 314 * 0.25 * 3 / 2000.0) < 1E-6);
    }

    /** Finger's taps on the map in the telemetry strip's room (the screen, its panel 460 dp wide at the bottom centre): above and beside its row. */
    @Test
    @Config(qualifiers = "w960dp-h600dp-land-mdpi")
    public void mapTapsInTheTelemetryStripsRoomTakeCorners() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        asOnADevice(RuntimeEnvironment.getApplication());
        ParamEntity.getInstance(RuntimeEnvironment.getApplication()).setValue(0, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // half a second after the screen the strip's panel with the height row slides up, frame by frame (the
        // scroll step each drawn frame takes)
        View strip = main.findViewById(R.id.sliding_layout);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            strip.computeScroll();
        }
        newPlot(main, "strip field");
        Rect room = new Rect(), panel = new Rect();
        strip.getGlobalVisibleRect(room);
        assertTrue(main.findViewById(R.id.dragView).getGlobalVisibleRect(panel) && panel.top > room.top);
        // above and beside its shown row; then, the row switched off, beside the empty row
        for (int y : new int[]{(room.top + panel.top) / 2, (panel.top + panel.bottom) / 2}) {
            long t = SystemClock.uptimeMillis();
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, room.left + room.width() / 4f, y, 0));
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, room.left + room.width() / 4f, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            main.switchButtonChangeState(0, false);
        }
        assertEquals(2, markers(map(main), MapUtil.WORKSPACE));
    }

    /** The obstacle area (mu) in the figures CalculationThread works out from the plot as the app holds it. */
    /** On a phone set to German (decimal comma), a round obstacle's radius stepped up with "+" is taken by OK. */
    @Test
    public void radiusSteppedUpIsTakenOnADecimalCommaPhone() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
            EntityState.getInstance().obSpaceTemp = new Mission();
            EntityState.getInstance().obSpaceTemp.setRadius(5f);
            MovePointLayoutView panel = new MovePointLayoutView(activity);
            float[] taken = {0};
            panel.setOnClickMoveSpace(new MovePointLayoutView.OnClickMoveSpace() {
                public void moveSpaceMarker(int orientation) { }
                public void centerSpaceMarker(float radius) { }
                public void showSetRadius(float radius) { taken[0] = radius; }
                public void backDialog() { taken[0] = -taken[0]; }
            });
            panel.findViewById(R.id.tv_add).performClick();
            panel.findViewById(R.id.btn_ok).performClick();
            // OK set 5.5 and closed the panel
            assertEquals(-5.5f, taken[0], 1e-6);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The move panel opened on a point with its 2.0 m step, as the plan settings open it: each step typed is taken. */
    @Test
    public void eachStepTypedInTheMovePanelIsTaken() {
        activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        MovePointLayoutView panel = new MovePointLayoutView(activity);
        panel.setText(2.0, 0, new TextView(activity));
        List<Float> taken = new ArrayList<>();
        panel.setOnClickMoveSpace(new MovePointLayoutView.OnClickMoveSpace() {
            public void moveSpaceMarker(int orientation) { }
            public void centerSpaceMarker(float step) { taken.add(step); }
            public void showSetRadius(float radius) { }
            public void backDialog() { }
        });
        EditText step = panel.findViewById(R.id.bt_workspace_close);
        step.setText("3");
        step.setText("4");
        // a minus sign pressed on the keyboard is not taken into the step
        step.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS));
        assertEquals("4", step.getText().toString());
        assertEquals(List.of(3f, 4f), taken);
    }

    private static double obstacleArea(MainActivity main) {
        ObstacleArea area = new ObstacleArea();
        EventBus.getDefault().register(area);
        new CalculationThread(main, main.getMissionProxy().getItems(), true).run();
        EventBus.getDefault().unregister(area);
        return area.mu;
    }

    /** The obstacle area (mu) of the figures CalculationThread posts. */
    public static class ObstacleArea {
        double mu = -1;

        @Subscribe
        public void onEvent(MessageEventBus event) {
            if (MessageEventBusType.CALCULATION_THREAD.equals(event.getMessage())) {
                mu = event.getDoubleExtra(MessageEventBusType.OBSTACLE_AREA, -1);
            }
        }
    }

    /** What the device gives MainActivity: its permissions granted and NetChangeService bound. */
    private static void asOnADevice(Application app) throws IOException {
        // the stand-in cloud, which Bugly's reports reach too
        Entity.updateCloudUrl(CloudServer.start(0));
        CrashReport.setServerUrl(Entity.url_regist.replace("account/register", "bugly"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET);
        Intent net = new Intent(app, NetChangeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(net, net.getComponent(),
                Robolectric.buildService(NetChangeService.class, net).create().get().onBind(net));
    }

    /** The map tools' "new plot", points taken with the phone, the plot named: the field editor shows. */
    private void newPlot(MainActivity main, String plotName) throws Exception {
        main.findViewById(R.id.imagbtn_switch).performClick();
        waitFor("the point-taking choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_phone_point) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_phone_point).performClick();
        waitFor("the name dialog", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_phone_point) == null);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(android.R.id.custom)).getChildAt(0)).setText(plotName);
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the field editor", () -> shown(main, R.id.tv_preservation));
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id) != null && main.findViewById(id).isShown();
    }

    /** Shown, and some of it on the screen: not squeezed to no height by what is above it. */
    private static boolean withRoom(MainActivity main, int id) {
        return shown(main, id) && main.findViewById(id).getGlobalVisibleRect(new Rect());
    }

    /** A tap where the view shows on the screen, given to the window as a finger's tap is. */
    private static void tapOnScreen(MainActivity main, int id) {
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(TextureMapView mapView, int x, int y) {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The numbered corner markers the map shows of one kind of space (MapUtil.WORKSPACE, OBSTACLESPACE). */
    private static long markers(AMap map, int space) {
        return map.getMapScreenMarkers().stream().filter(m -> m.getObject() instanceof int[] && ((int[]) m.getObject())[0] == space).count();
    }

    /** The field (0xFF00C853) or obstacle (0xFFFF1744) outlines drawn on the map. */
    private static long outlines(AMap map, int colour) {
        return ReflectionHelpers.<List<Polygon>>getField(map, "polygons").stream().filter(p -> p.getStrokeColor() == colour).count();
    }

    private static AMap map(MainActivity main) {
        return ((TextureMapView) main.findViewById(R.id.amap_map_view)).getMap();
    }

    /** The plot saved under the name given, as the plot list names it: time#area#name. */
    private static File plot(File dir) {
        File[] files = dir.listFiles((d, n) -> n.endsWith("#north field.bywp"));
        return files == null || files.length != 1 ? null : files[0];
    }

    /** The plot file's lines of one kind (PP work-area corner, WP route row, RP landing point, OP obstacle corner), the header left out. */
    private static long lines(File plot, String kind) throws Exception {
        return Files.readAllLines(plot.toPath()).stream().filter(l -> !l.startsWith("@") && l.endsWith(kind)).count();
    }
}
