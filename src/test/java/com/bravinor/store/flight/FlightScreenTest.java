/*
 * Drives the flight screen end to end under Robolectric. setUp builds a DroidPlannerActivity, lays
 * three FrameLayout slots into it and commits the NavigationFragment, ControlFragment and
 * SystemFragment there. Tests that need a vehicle start a StandInVehicle on a UDP port written
 * into the app's preferences. Tests act through clicks, touches and drone calls, then poll with
 * waitFor, which idles the main looper between checks so work handed over by the link's threads
 * reaches the views. Messages the app posts on EventBus are collected into posted, and tearDown
 * resets the app-wide drone, ParamEntity, EntityState and sticky events so each test starts from
 * the same state.
 */
package com.bravinor.store.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.flight.paramutils.RadarSlidePopupWindow;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkMsgHandler;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.AndroidUdpConnection;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.VehicleMode;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.HomePoint;
import com.bravinor.store.lib.com.o3dr.android.service.util.MathUtils;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.common.msg_mission_request;
import com.bravinor.store.lib.mavlink.common.msg_vibration;
import com.bravinor.store.lib.ui.dialog.SlideUnlockDialog;
import com.bravinor.store.lib.ui.dialog.SmartBatteryDialog;
import com.bravinor.store.lib.ui.widgets.SlideUnlockView;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.AmountOfMuDialog;
import com.bravinor.store.set.AllParamFragment;
import com.bravinor.store.stubs.vehicle.StandInVehicle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The flight screen's three panels (status bar, control column, map tools) on the drone screen,
 * flying the stand-in vehicle over the H16 link.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightScreenTest {

    /**
     * Built once per test in setUp; tearDown walks it through pause, stop and destroy.
     */
    private ActivityController<DroidPlannerActivity> controller;
    private DroidPlannerActivity activity;
    /**
     * Stays null in tests that never start a vehicle, which is why tearDown checks it before
     * stopping.
     */
    private StandInVehicle vehicle;
    private ControlFragment control;
    private NavigationFragment navigation;
    private SystemFragment system;
    /**
     * Text of every MessageEventBus event delivered to onEvent, in arrival order; tests only check
     * membership, so duplicates do no harm.
     */
    private final List<String> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The drone screen keeps one drone for the app; a new app gets a new one.
        droneField().set(null, null);
        // Storage is reported as mounted before create, so the activity and the mission files
        // written in savedFieldLoadsOntoTheMap see it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        controller = Robolectric.buildActivity(DroidPlannerActivity.class);
        // The theme goes on before create() so the layouts inflated during creation resolve the
        // theme's attributes.
        controller.get().setTheme(R.style.CustomTheme);
        activity = controller.create().get();
        // The main screen's slots: status bar on top, control column at the start, map tools at the end.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Generated ids cannot clash with ids in the app's own layouts, so the replace calls below
        // land only in these three containers.
        int top = View.generateViewId(), start = View.generateViewId(), end = View.generateViewId();
        root.addView(slot(top));
        LinearLayout row = new LinearLayout(activity);
        row.addView(slot(start));
        row.addView(slot(end));
        root.addView(row);
        activity.setContentView(root);
        control = new ControlFragment();
        navigation = new NavigationFragment();
        system = new SystemFragment();
        // commitNow attaches the fragments synchronously, so their views exist before start and
        // resume run and tests can call getView() right away.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(top, navigation).replace(start, control).replace(end, system).commitNow();
        controller.start().resume().visible();
        // Registered last, so only events posted once the screen is up are recorded; the default
        // bus outlives the test, so tearDown must unregister this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps events fired while the screen shuts down out of posted.
        EventBus.getDefault().unregister(this);
        if (activity.getDrone().isConnected()) {
            activity.getDrone().disconnect();
        }
        if (vehicle != null) {
            vehicle.stop();
        }
        controller.pause().stop().destroy();
        // Leave the app-wide state as a new drone screen finds it: no drone or settings held from
        // this app, parameters to load, no field and no sticky messages.
        try {
            // set(null, null) works because these fields are static; clearing them keeps this
            // test's drone and ParamEntity values away from the next test.
            droneField().set(null, null);
            Field params = ParamEntity.class.getDeclaredField("instance");
            params.setAccessible(true);
            params.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // EntityState is a singleton kept between tests, so its flag and its parameter, workspace
        // and route collections are reset by hand.
        EntityState state = EntityState.getInstance();
        state.isFirstLoad = false;
        state.parametersNameSet.clear();
        state.list_parameter.clear();
        state.missionWorkSpace.clear();
        state.missionWorkSpaceToRouteList.clear();
        state.worklalngList.clear();
        // Sticky events would otherwise be delivered again to the next test's subscriber when it
        // registers.
        EventBus.getDefault().removeAllStickyEvents();
        MissionReader.newMissionReader();
    }

    /**
     * Reflection reaches the activity's private static drone field; setUp and tearDown both null
     * it, and the lookup throws NoSuchFieldException if DroidPlannerActivity declares no field of
     * that name.
     */
    private static Field droneField() throws NoSuchFieldException {
        Field drone = DroidPlannerActivity.class.getDeclaredField("drone");
        drone.setAccessible(true);
        return drone;
    }

    @Subscribe
    public void onEvent(MessageEventBus event) {
        // Only the message text is kept; tests read posted after waitFor or idle has let the
        // posting finish.
        posted.add(event.getMessage());
    }

    @Test
    public void connectFlyTheJobAndWriteParameters() throws Exception {
        // One session from connect to disconnect; each stage relies on the state the previous one
        // left, so the steps cannot be reordered or split without repeating the connection and the
        // arming.
        vehicle = vehicleOnFreePort(activity);
        vehicle.start();

        // Connect: the status bar's connect menu, link H16.
        assertEquals("Not connected", text(R.id.tv_navigation_connect));
        navigation.getView().findViewById(R.id.tv_navigation_connect).performClick();
        idle();
        // The connect menu is a PopupWindow, reached through the shadow application's latest
        // popup; layout() gives its RecyclerView a size so it builds rows, and the row at index 2
        // is the one labelled H16.
        PopupWindow menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView links = layout(menu.getContentView()).findViewById(R.id.rv_list_detail);
        assertEquals("H16", ((TextView) links.getChildAt(2).findViewById(R.id.tv_shebei)).getText().toString());
        links.getChildAt(2).performClick();
        // Clicking the row stores the connection type in ParamEntity at once, while the wait for
        // AUTO_TAKEOFF_ALT to read 3.0 holds until the vehicle's parameters have arrived and
        // reached ParamEntity.
        assertEquals("2", ParamEntity.getInstance(activity).get_CONNECTTYPE());
        waitFor("parameters", () -> "3.0".equals(ParamEntity.getInstance(activity).get_AUTO_TAKEOFF_ALT()));

        // Telemetry in the status bar: battery voltage, satellites, flight mode.
        waitFor("battery", () -> text(R.id.tv_navigation_battery).equals("50.4v"));
        waitFor("gps", () -> text(R.id.tv_navigation_gps).startsWith("24,"));
        // Once connected, the info row is shown and the connect label is gone.
        assertEquals(View.VISIBLE, navigation.getView().findViewById(R.id.linearLayout_navigation_info).getVisibility());
        assertEquals(View.GONE, navigation.getView().findViewById(R.id.tv_navigation_connect).getVisibility());

        // Each popup writes its parameters, and the vehicle keeps them.
        navigation.getView().findViewById(R.id.ll_sudu).performClick();
        // latestPopup idles first, so each popup returned is the one opened by the click just
        // above it.
        latestPopup().findViewById(R.id.add_image4).performClick();
        navigation.getView().findViewById(R.id.ll_mu).performClick();
        latestPopup().findViewById(R.id.add_image1).performClick();
        navigation.getView().findViewById(R.id.ll_radar_high).performClick();
        View radar = latestPopup();
        radar.findViewById(R.id.sbt_switch_end).performClick();
        radar.findViewById(R.id.add_image).performClick();
        system.getView().findViewById(R.id.imgBtn_radar).performClick();
        View obstacle = latestPopup();
        obstacle.findViewById(R.id.sbt_obstacle_radar).performClick();
        obstacle.findViewById(R.id.add_image_brake).performClick();
        // The writes go out asynchronously, so the values are awaited on the vehicle rather than
        // asserted; each compares Float objects, so the vehicle must hold exactly these floats.
        waitFor("speed", () -> Float.valueOf(560).equals(vehicle.getParameter("AB_LINE_SPEED")));
        waitFor("spray width", () -> Float.valueOf(0.1f).equals(vehicle.getParameter("AB_LINE_FD_DIST")));
        waitFor("terrain radar", () -> Float.valueOf(1).equals(vehicle.getParameter("RNGFND_TYPE"))
                && Float.valueOf(10).equals(vehicle.getParameter("AUTO_TERRAIN_ALT")));
        waitFor("obstacle radar", () -> Float.valueOf(1).equals(vehicle.getParameter("AVOI_TYPE"))
                && Float.valueOf(5.1f).equals(vehicle.getParameter("AVOI_STOP_DIS")));

        // Sensor lights: a vertical vibration up to 5 shows no light, above 5 yellow, above 10 red.
        ImageView shock = navigation.getView().findViewById(R.id.img_navigation_shock);
        // The shock light's GONE state is only checked once isConnect4G shows the status bar's
        // sensor poll has run.
        waitFor("sensor poll", () -> EntityState.getInstance().isConnect4G);
        assertEquals(View.GONE, shock.getVisibility());
        // vibrate() always returns true and comes first, so every polling round resends the
        // vibration before looking at the light: 7 lies above 5 and gives yellow, 12 lies above 10
        // and gives red.
        waitFor("yellow light", () -> vibrate(7) && shock.getVisibility() == View.VISIBLE
                && shadowOf(shock.getDrawable()).getCreatedFromResId() == R.drawable.ic_shock_navigation_yellow);
        waitFor("red light", () -> vibrate(12)
                && shadowOf(shock.getDrawable()).getCreatedFromResId() == R.drawable.ic_shock_navigation_red);

        // Emergency stop: three taps on the lock, then the slide, disarm the vehicle.
        activity.getDrone().arm(true);
        // The drone API arms directly; the vehicle's own armed flag confirms both the arm and,
        // after three lock taps and the slide, the disarm.
        waitFor("armed", vehicle::isArmed);
        for (int tap = 0; tap < 3; tap++) {
            navigation.getView().findViewById(R.id.ll_lock).performClick();
        }
        slideToUnlock(activity);
        waitFor("disarmed", () -> !vehicle.isArmed());

        // Take off in loiter: the pilot arms and switches to loiter on the remote.
        activity.getDrone().changeVehicleMode(VehicleMode.COPTER_LOITER);
        activity.getDrone().arm(true);
        waitFor("loiter", () -> text(R.id.img_navigation_mode).equals("Position hold") && vehicle.isArmed());
        // The take-off position is the reference for the 20 m flight check and for the home point
        // comparison later.
        LatLong takeOff = activity.getDrone().getGps().getPosition();
        control.getView().findViewById(R.id.imagbtn_Unfold_right).performClick();
        control.getView().findViewById(R.id.imagbtn_takeoff).performClick();
        slideToUnlock(activity);
        waitFor("take-off", () -> vehicle.getAltitude() >= 3);
        // Waits for the drone state to report flying before the obstacle warnings are driven; idle
        // lets the UI catch up with that state.
        waitFor("land button", () -> activity.getDrone().getState().isFlying());
        idle();

        // With the obstacle radar on, an obstacle below warns faster the nearer it is: fast beyond
        // 10 m, express from 5 to 10 m, ultrafast under 5 m.
        ShadowSoundPool sounds = shadowOf(control.mSoundPool);
        sounds.notifyResourceLoaded(R.raw.express, true);
        control.setObstacleUpAndDown(2, 2, 12f);
        assertTrue(sounds.wasResourcePlayed(R.raw.fast));
        control.setObstacleUpAndDown(2, 2, 5f);
        assertTrue(sounds.wasResourcePlayed(R.raw.express));
        assertEquals("5.0", text(control, R.id.tv_obstacle_down_flight));
        assertTrue(!sounds.wasResourcePlayed(R.raw.ultrafast));
        control.setObstacleUpAndDown(2, 2, 4.9f);
        assertTrue(sounds.wasResourcePlayed(R.raw.ultrafast));

        // Start the job (auto) and return home.
        control.getView().findViewById(R.id.imagbtn_enter).performClick();
        slideToUnlock(activity);
        // Starting the job posts CHANGE_JOB_STATUS; the wait pairs the vehicle's mode number 3
        // with the status bar's Auto label.
        waitFor("auto", () -> vehicle.getMode() == 3 && text(R.id.img_navigation_mode).equals("Auto"));
        assertTrue(posted.contains(MessageEventBusType.CHANGE_JOB_STATUS));
        waitFor("20 m flown", () -> MathUtils.getDistance(takeOff, activity.getDrone().getGps().getPosition()) > 20);
        // Counting seq 0 mission requests before pressing return lets the later wait tell a new
        // request from ones made earlier in the session.
        int homeAsked = homeRequests();
        control.getView().findViewById(R.id.imagbtn_return).performClick();
        slideToUnlock(activity);
        waitFor("return home", () -> vehicle.getMode() == 6 && text(R.id.img_navigation_mode).equals("Return home"));
        // the app asks for home again after the mode change: it is still where the vehicle armed
        waitFor("home asked again", () -> homeRequests() > homeAsked);
        waitFor("home answered", () -> activity.getDrone().getHomePoint().getLatitude() != 0);
        // The sleep and idle give a late home reply time to arrive before the home point is read;
        // the check then allows under 1 m between take-off and home.
        Thread.sleep(300);
        idle();
        HomePoint home = activity.getDrone().getHomePoint();
        assertTrue(MathUtils.getDistance(takeOff, new LatLong(home.getLatitude(), home.getLongitude())) < 1);

        // Land with the same button, which turned into "land" once the vehicle flew.
        control.getView().findViewById(R.id.imagbtn_takeoff).performClick();
        slideToUnlock(activity);
        // Landing is complete only when the vehicle is disarmed and reports altitude exactly 0.
        waitFor("landed", () -> !vehicle.isArmed() && vehicle.getAltitude() == 0);

        // Disconnect from the status bar.
        navigation.getView().findViewById(R.id.img_navigation_plane_type).performClick();
        // The label is awaited first, then isConnected is checked, so both the screen and the
        // drone object must agree.
        waitFor("disconnected", () -> text(R.id.tv_navigation_connect).equals("Not connected"));
        assertTrue(!activity.getDrone().isConnected());

    }

    /**
     * Needs no vehicle: the field is written to files before the switch is pressed, and the
     * restore dialog loads it from there.
     */
    @Test
    public void savedFieldLoadsOntoTheMap() throws Exception {
        // A field left unsaved when the app last closed: three corners.
        Mission field = new Mission();
        double[][] corners = {{30.10, 114.70}, {30.20, 114.70}, {30.20, 114.80}};
        for (double[] corner : corners) {
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(corner[0], corner[1], 1));
            field.addMissionItem(waypoint);
        }
        // Both files hold the same three corners; only the name and the integer passed to
        // writeDataToFile differ.
        MissionProxy proxy = new MissionProxy(activity);
        MissionWriter saved = new MissionWriter();
        proxy.writeSpaceToFile(saved, field, 0);
        saved.writeDataToFile("field1", activity, 0, false);
        MissionWriter temp = new MissionWriter();
        proxy.writeSpaceToFile(temp, field, 0);
        temp.writeDataToFile("temp", activity, 3, false);

        system.getView().findViewById(R.id.imagbtn_switch).performClick();
        // The switch button opens an AlertDialog asking whether to restore; its positive button
        // accepts.
        waitFor("restore question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // ZOOM_TO_FIT is the last signal awaited; by then the workspace holds the corners in
        // order, so item 1 is the second corner at latitude 30.20.
        waitFor("field on the map", () -> posted.contains(MessageEventBusType.ZOOM_TO_FIT));

        assertEquals(3, EntityState.getInstance().missionWorkSpace.size());
        assertTrue(posted.contains(MessageEventBusType.UPDATE_SPACE));
        Waypoint second = (Waypoint) EntityState.getInstance().missionWorkSpace.getMissionItems().get(1);
        assertEquals(30.20, second.getCoordinate().getLatitude(), 1e-7);
    }

    @Test
    public void muDialogBatteriesAndAllParametersShowTheVehiclesValues() throws Exception {
        // fitSmartBatteries is called before start(), so the vehicle has the packs from its first
        // messages.
        vehicle = vehicleOnFreePort(activity);
        vehicle.fitSmartBatteries();
        vehicle.start();
        navigation.getView().findViewById(R.id.tv_navigation_connect).performClick();
        idle();
        // Connects through the row at index 2 of the link menu, as the first test does, without
        // checking its label.
        PopupWindow menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RecyclerView) layout(menu.getContentView()).findViewById(R.id.rv_list_detail)).getChildAt(2).performClick();

        // The battery popup: the second pack until the pilot picks the first; 12 cells of 4.20 V each.
        waitFor("two packs in the status bar", () -> text(R.id.tv_navigation_battery).equals("100%")
                && text(R.id.tv_num).equals("1"));
        // With two packs the status bar shows 100% and tv_num 1; the popup opens on the second
        // pack, where 12 cells at 4.20 V sum to the 50.40 V shown.
        navigation.getView().findViewById(R.id.ll_battery).performClick();
        waitFor("the second pack's details", () -> "52".equals(batteryDetail(R.id.tv_time_dialog)));
        assertEquals("26.5", batteryDetail(R.id.tv_temperature_dialog));
        assertEquals("50.40", batteryDetail(R.id.tv_voltage_dialog));
        assertEquals("4.20", batteryDetail(R.id.tv_voltage12_value_dialog));
        // Picking ll_battery1 switches the details to the first pack's 37 and 24.0.
        batteryDialog().getDialog().findViewById(R.id.ll_battery1).performClick();
        waitFor("the first pack's details", () -> "37".equals(batteryDetail(R.id.tv_time_dialog))
                && "24.0".equals(batteryDetail(R.id.tv_temperature_dialog)));

        // Spacing 4.8 m, flow limits 0.8 to 2.0, 1.7 per mu and 3.40 m/s, as the Agriculture page writes them.
        activity.getDrone().writeParameters(new Parameters(Arrays.asList(new Parameter("AB_LINE_FD_DIST", 4.8, 9),
                new Parameter("FLOW_SPE_MIN", 0.8, 9), new Parameter("FLOW_SPE_MAX", 2, 9),
                new Parameter("SPRAY_FLOW_MU", 1.7, 9), new Parameter("AB_LINE_SPEED", 340, 9))));
        // The write is confirmed through the drone's own parameter list: AB_LINE_SPEED at 340
        // there plus FLOW_SPE_MAX 2.0 in ParamEntity means the reload finished. The list can
        // change under the loop, so a ConcurrentModificationException only means another poll.
        waitFor("all parameters loaded, with the new speed", () -> {
            try {
                for (com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter p
                        : EntityState.getInstance().myDrone.getParameters().getParametersList()) {
                    if (p.name.equals("AB_LINE_SPEED") && p.value == 340) {
                        return "2.0".equals(ParamEntity.getInstance(activity).get_FLOW_SPE_MAX());
                    }
                }
            } catch (ConcurrentModificationException e) {
                // the link's thread rebuilt the list meanwhile
            }
            return false;
        });
        // The all-parameters page, in the slot MainActivity gives it; "back" hides it.
        AllParamFragment params = new AllParamFragment();
        // Replacing android.R.id.content puts the page over the test's layout; hiding rather than
        // removing keeps the same fragment and its list for the later check.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, params).commitNow();
        // shownParameter returns the value column as text, so the value 340 reads as 340.0.
        assertEquals("340.0", shownParameter(params, "AB_LINE_SPEED"));
        activity.getSupportFragmentManager().beginTransaction().hide(params).commitNow();

        // The mu-amount dialog (the control column's setting button; MainActivity opens it on that event) holds
        // the speed within 2.0 / (0.09 x 4.8 x 1.7) = 2.72 m/s and writes it.
        control.getView().findViewById(R.id.imagbtn_setting).performClick();
        assertTrue(posted.contains(MessageEventBusType.BREAKPOINT_AND_PROJECTION_POINT));
        AmountOfMuDialog mu = AmountOfMuDialog.newInstance();
        mu.show(activity.getSupportFragmentManager(), "mu");
        idle();
        assertEquals("2.72", ((TextView) mu.getDialog().findViewById(R.id.et_speed)).getText().toString());
        mu.getDialog().findViewById(R.id.bt_sure).performClick();
        // The 0.01 tolerance absorbs float rounding on the vehicle, while ParamEntity must read
        // exactly 272.
        waitFor("speed 272 on the vehicle and back", () -> Math.abs(vehicle.getParameter("AB_LINE_SPEED") - 272) < 0.01
                && "272".equals(ParamEntity.getInstance(activity).get_AB_LINE_SPEED()));

        // Shown again, the page has the value written meanwhile.
        activity.getSupportFragmentManager().beginTransaction().show(params).commitNow();
        // 272.0 shows only if the page rebuilt its rows while hidden or on show; 340.0 here would
        // mean it kept the old rows.
        assertEquals("272.0", shownParameter(params, "AB_LINE_SPEED"));
    }

    @Test
    public void restoredWaypointSourceDialogStillTakesAChoice() {
        // As the system restores the dialog after the app was killed: newInstance never ran.
        PointSelectionFragment.missionProxy = null;
        PointSelectionFragment dialog = new PointSelectionFragment();
        dialog.setArguments(new Bundle());
        // Shown through the platform FragmentManager, not the support one the other dialogs use.
        dialog.show(activity.getFragmentManager(), "points");
        idle();
        // Phone points for a field (not free waypoints): the old route is dropped.
        activity.getMissionProxy().addWaypoint(new Waypoint());
        // isFreeWayPoint is static; the finally puts it back to true even if the click throws, so
        // later tests see the usual value.
        EntityState.isFreeWayPoint = false;
        try {
            dialog.getDialog().findViewById(R.id.iv_phone_point).performClick();
        } finally {
            EntityState.isFreeWayPoint = true;
        }
        idle();
        // The choice is stored as type phone in the DockingMode preferences, and the one waypoint
        // added above is gone.
        assertEquals("phone", activity.getSharedPreferences("DockingMode", Context.MODE_PRIVATE).getString("type", null));
        assertTrue(activity.getMissionProxy().getItems().isEmpty());
    }

    @Test
    public void recreatedControlColumnTakesAnObstacleWarning() throws Exception {
        // The first control column's sounds loaded; then the column is built anew.
        if (control.mSoundPool != null) {
            shadowOf(control.mSoundPool).notifyResourceLoaded(R.raw.normal, true);
        }
        // The first pool only gets its sound marked loaded if it exists; the replacement column
        // must not depend on that pool.
        ControlFragment again = new ControlFragment();
        // control.getId() is the start slot, so the new column takes the old one's place.
        activity.getSupportFragmentManager().beginTransaction().replace(control.getId(), again).commitNow();
        ParamEntity.getInstance(activity).set_AVOI_TYPE("1.0");
        // The core Drone inside the client Drone's private drone field carries the flying flag;
        // with AVOI_TYPE 1.0 and flying set, a 12 m reading takes the warning path.
        Field core = com.bravinor.store.lib.com.o3dr.android.client.Drone.class.getDeclaredField("drone");
        core.setAccessible(true);
        ((com.bravinor.store.lib.com.droidplanner.core.model.Drone) core.get(activity.getDrone())).getState().setIsFlying(true);
        again.setObstacleUpAndDown(2, 2, 12f);
        // the new column builds its own sounds for the next warning
        assertTrue(again.mSoundPool != null);
    }

    @Test
    public void terrainHeightDraggedOnTheRadarPopupIsShownAndSaved() {
        // The terrain radar popup on its own, radar on and 1.0 m saved; the pilot drags the height
        // bar to a quarter (2.5 m) and lets go there.
        ParamEntity.getInstance(activity).set_RNGFND_TYPE("1.0");
        // AUTO_TERRAIN_ALT is stored at a hundred times the metres shown: 100 is 1.0 m, and a
        // quarter of the bar gives 2.5 m, saved as 250.
        ParamEntity.getInstance(activity).set_AUTO_TERRAIN_ALT("100");
        View radar = layout(new RadarSlidePopupWindow(activity, 0f).getContentView());
        SeekBar height = radar.findViewById(R.id.sb_set_high);
        // x sits a quarter of the way along the track, measured from the left padding; the down
        // and up land at the same spot, 50 ms apart.
        float x = height.getPaddingLeft() + (height.getWidth() - height.getPaddingLeft() - height.getPaddingRight()) / 4f;
        long t = SystemClock.uptimeMillis();
        height.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        height.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("2.5", ((TextView) radar.findViewById(R.id.tv_high_progress)).getText().toString());
        assertEquals("250", ParamEntity.getInstance(activity).get_AUTO_TERRAIN_ALT());
    }

    /**
     * Finds the battery dialog by the tag SmartBatteryDialog's simple name; null until it has been
     * shown.
     */
    private SmartBatteryDialog batteryDialog() {
        return (SmartBatteryDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(SmartBatteryDialog.class.getSimpleName());
    }

    /**
     * Returns null while the dialog or its window is missing, so waitFor keeps polling instead of
     * failing on a null.
     */
    private String batteryDetail(int id) {
        SmartBatteryDialog dialog = batteryDialog();
        return dialog == null || dialog.getDialog() == null ? null
                : ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /**
     * A ListView builds only the rows that fit, so it is laid out 100000 px high to build them
     * all; returns null when no row carries that name.
     */
    private static String shownParameter(AllParamFragment page, String name) {
        ListView list = page.getView().findViewById(R.id.lv_all_params);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_param_name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.ed_param_value)).getText().toString();
            }
        }
        return null;
    }

    /**
     * The drone reports this vertical vibration until the vehicle's next report; the status bar
     * polls meanwhile.
     */
    private static boolean vibrate(float z) throws InterruptedException {
        // Feeds the message through a MavLinkMsgHandler as if it came from the link; the 600 ms
        // sleep and idle give the status bar's poll time to read it. It always returns true, so it
        // can head an && chain in waitFor.
        idle();
        msg_vibration vibration = new msg_vibration();
        vibration.vibration_z = z;
        new MavLinkMsgHandler(EntityState.getInstance().myDrone).receiveData(vibration);
        Thread.sleep(600);
        idle();
        return true;
    }

    /**
     * Empty container whose id a fragment transaction can target.
     */
    private FrameLayout slot(int id) {
        FrameLayout slot = new FrameLayout(activity);
        slot.setId(id);
        return slot;
    }

    private String text(int id) {
        return text(navigation, id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException before the
     * fragment has a view.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the popup opened by the preceding click is the latest one; throws
     * NullPointerException if no popup was shown.
     */
    private View latestPopup() {
        idle();
        return layout(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /**
     * Measures within 1200 by 1600 and lays out at the measured size, so children such as
     * RecyclerView rows are built and have bounds.
     */
    private static View layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /**
     * Slides the open slide-to-unlock dialog's thumb to the end (also used by the job-records test).
     */
    public static void slideToUnlock(DroidPlannerActivity activity) {
        // Idles so the dialog opened by the last click is added; the last added SlideUnlockDialog
        // in the fragment list wins, and if none is found the dialog lookup throws
        // NullPointerException.
        idle();
        SlideUnlockDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SlideUnlockDialog && fragment.isAdded()) {
                dialog = (SlideUnlockDialog) fragment;
            }
        }
        SlideUnlockView slider = dialog.getDialog().findViewById(R.id.slideUnlockView);
        // A fixed 400 by 40 size gives the touch path known bounds: down at x 10, then move and up
        // at 395 carry the thumb to within 5 px of the end.
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 40);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 395, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 395, 20, 0));
        // Idles so the action the slide confirms runs before the caller goes on.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, letting posted UI updates happen on the test
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int homeRequests() {
        // Counts seq 0 mission requests among everything the vehicle has received; the return-home
        // step compares this count before and after.
        int asked = 0;
        for (MAVLinkMessage m : vehicle.getReceived()) {
            asked += m instanceof msg_mission_request && ((msg_mission_request) m).seq == 0 ? 1 : 0;
        }
        return asked;
    }

    /** A stand-in vehicle on a free port, which the app's H16 link setting names. */
    public static StandInVehicle vehicleOnFreePort(Context context) throws IOException {
        // Binding port 0 lets the system pick a free UDP port; the probe socket closes before the
        // vehicle binds that number.
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // commit() writes synchronously, so the port is in preferences before any connection reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AndroidUdpConnection.PREF_UDP_SERVER_PORT, String.valueOf(port)).commit();
        return new StandInVehicle(port);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls for up to 20 s: the condition is checked first, and after each miss the main
        // looper is idled and the thread sleeps 20 ms; the assertion message names what timed out.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
