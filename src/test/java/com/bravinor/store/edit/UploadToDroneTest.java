package com.bravinor.store.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravinor.store.R;
import com.bravinor.store.edit.operational.widgets.PlanLayoutView;
import com.bravinor.store.flight.FlightScreenTest;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.ardupilotmega.msg_rally_point;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_workspace;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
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
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Upload from the flight screen ("mainUpload" as MainActivity posts it): after the waypoint range is
 * confirmed, the planned route reaches the stand-in vehicle; a plot loaded with a breakpoint has the
 * breakpoint written to the vehicle after its upload. Then a plot's way on MainActivity's own
 * buttons: loaded, uploaded from the editor, and read back by the download offered after connecting.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadToDroneTest {
    private StandInVehicle vehicle;
    private DroidPlannerActivity activity;
    private ActivityController<MainActivity> main;

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the app's clock runs as the wait does
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
        if (main != null) {
            if (main.get().getDrone().isConnected()) {
                main.get().getDrone().disconnect();
            }
            main.pause().stop().destroy();
            CloudServer.stop();
            forgetDrone();
        }
        if (activity != null && activity.getDrone().isConnected()) {
            activity.getDrone().disconnect();
        }
        if (vehicle != null) {
            vehicle.stop();
        }
        EntityState.getInstance().isFirstLoad = false;
        EntityState.getInstance().parametersNameSet.clear();
        EntityState.getInstance().list_parameter.clear();
        EntityState.breakPointFile = new msg_mission_item_breakpoint();
    }

    @Test
    public void plannedRouteReachesTheVehicleAndResumesFromBreakpoint() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        Entity.UPDATE_MISSION_METHOD = 0;
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        vehicle.start();
        activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));
        waitFor("connection", () -> activity.getDrone().isConnected());

        // a planned route of three waypoints over a three-corner field
        MissionProxy route = activity.getMissionProxy();
        route.clearRouteMission();
        EntityState.getInstance().missionWorkSpace.clear();
        for (int i = 0; i < 3; i++) {
            Waypoint corner = new Waypoint();
            corner.setCoordinate(new LatLongAlt(30.5 + i * 0.001, 104.0 + (i == 2 ? 0.001 : 0), 0));
            EntityState.getInstance().missionWorkSpace.addMissionItem(corner);
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(30.5 + i * 0.001, 104.0, 2.5));
            route.addWaypoint(waypoint);
        }

        activity.getSupportFragmentManager().beginTransaction().add(new MainUploadFragment(), "upload").commitNow();
        uploadFromFlightScreen();

        waitFor("mission on the vehicle", () -> vehicle.getMission().size() == 3);
        List<msg_mission_item> onVehicle = vehicle.getMission();
        for (msg_mission_item item : onVehicle.subList(1, onVehicle.size())) {
            assertEquals(104.0, item.y, 1e-5);
            assertEquals(2.5, item.z, 1e-5);
        }

        // resume from the breakpoint: a plot saved as the editor saves it, with the breakpoint
        // the drone reported, is tapped in the local plot list and uploaded again
        msg_mission_item_breakpoint reported = new msg_mission_item_breakpoint();
        reported.x = 305012345;
        reported.y = 1040006789;
        reported.param1 = 4; // the waypoint index the drone broke off at
        MissionWriter writer = new MissionWriter();
        route.writeSpaceToFile(writer, EntityState.getInstance().missionWorkSpace, 0);
        route.writeBreakpointToFile(writer, reported);
        route.writeRoutePlainToFile(writer, route);
        route.writeDataToFile(FileStream.getTime() + "1.50#" + "east field", writer, false);
        route.clearRouteMission();
        AreaFileFragment panel = new AreaFileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = panel.getView().findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.linearLayout_main).performClick();
        waitFor("plot loaded", () -> EntityState.breakPointFile.x != 0 && route.getItemSize() > 0);

        uploadFromFlightScreen();
        waitFor("breakpoint on the vehicle", () -> vehicle.getReceived().stream()
                .anyMatch(m -> m instanceof msg_mission_item_breakpoint));
        msg_mission_item_breakpoint resumed = (msg_mission_item_breakpoint) vehicle.getReceived().stream()
                .filter(m -> m instanceof msg_mission_item_breakpoint).findFirst().get();
        assertEquals(16, resumed.command);
        assertEquals(4f, resumed.param1, 0);
        assertEquals(305012345, resumed.x);
        assertEquals(1040006789, resumed.y);
    }

    /**
     * A plot with a breakpoint and two landing points, picked twice from the plot list, is started
     * with its route kept and uploaded from the editor: the vehicle gets the route, the two landing
     * points and the breakpoint, and the route-upload button shows; its range dialog, cancelled, stays
     * closed when the app comes back. After the app starts again and connects, OK on the download
     * prompt reads the same route back and draws its landing points; uploaded again from the editor
     * after that, the field's corners and the landing points reach the vehicle once. So do they when
     * the prompt comes over the editor, whose download is reported once.
     */
    @Test
    @Config(qualifiers = "land")
    public void loadedPlotIsUploadedAndReadBackAfterConnecting() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        forgetDrone();
        Entity.updateCloudUrl(CloudServer.start(0));
        CrashReport.setServerUrl(Entity.url_regist.replace("account/register", "bugly"));
        Intent net = new Intent(context, NetChangeService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(net, net.getComponent(),
                Robolectric.buildService(NetChangeService.class, net).create().get().onBind(net));
        // with these granted the main screen shows its map
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET);
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        Entity.UPDATE_MISSION_METHOD = 0;
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        vehicle.start();

        // the plot as the editor saves it: field, breakpoint, landing points, route
        Mission field = new Mission();
        MissionProxy saved = new MissionProxy(context);
        for (int i = 0; i < 4; i++) {
            Waypoint corner = new Waypoint();
            corner.setCoordinate(new LatLongAlt(30.5 + (i / 2) * 0.001, 104.0 + ((i + 1) / 2 % 2) * 0.001, 0));
            field.addMissionItem(corner);
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(30.5002 + i * 0.0002, 104.0002 + (i % 2) * 0.0006, 2.5));
            saved.addWaypoint(waypoint);
        }
        msg_mission_item_breakpoint reported = new msg_mission_item_breakpoint();
        reported.x = 305005000;
        reported.y = 1040004000;
        reported.param1 = 2;
        MissionWriter writer = new MissionWriter();
        saved.writeSpaceToFile(writer, field, 0);
        saved.writeBreakpointToFile(writer, reported);
        saved.writeRallyPoint(writer, List.of(new RallyPoint(305001000, 1039990000, 0), new RallyPoint(305009000, 1039990000, 1)));
        saved.writeRoutePlainToFile(writer, saved);
        saved.writeDataToFile(FileStream.getTime() + "1.50#" + "west field", writer, false);

        MainActivity app = startMainAndConnect();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        uploadFromEditor(app);
        waitFor("breakpoint on the vehicle", () -> received(msg_mission_item_breakpoint.class) == 1);
        msg_mission_item_breakpoint resumed = (msg_mission_item_breakpoint) vehicle.getReceived().stream()
                .filter(m -> m instanceof msg_mission_item_breakpoint).findFirst().get();
        assertEquals(2f, resumed.param1, 0);
        assertEquals(305005000, resumed.x);
        List<msg_mission_item> onVehicle = vehicle.getMission();
        assertEquals(5, onVehicle.size()); // home, then the route
        assertEquals(2f, vehicle.getParameter("RALLY_TOTAL"), 0);
        assertEquals(2, vehicle.getReceived().stream().filter(m -> m instanceof msg_rally_point).count());
        waitFor("the route-upload button", () -> app.findViewById(R.id.ib_route_upload).getVisibility() == View.VISIBLE);
        // the flight screen's route upload, cancelled on the range dialog, is not asked again when the app comes back
        // (once the parameters are in, so that their progress dialog is closed)
        waitFor("the parameters", () -> Entity.isParmetersReadly);
        Dialog editorRange = ShadowDialog.getLatestDialog();
        app.findViewById(R.id.ib_route_upload).performClick();
        waitFor("the range dialog", () -> ShadowDialog.getLatestDialog() != editorRange && ShadowDialog.getLatestDialog().isShowing());
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.button_setup_cancel)).performClick();
        main.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the app starts again and connects: OK on "download the work area stored on the drone?"
        app.getDrone().disconnect();
        main.pause().stop().destroy();
        forgetDrone();
        MainActivity again = startMainAndConnect();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("route read back", () -> again.getMissionProxy().getItemSize() == 4);
        for (int i = 0; i < 4; i++) {
            LatLongAlt read = ((Waypoint) again.getMissionProxy().getItems().get(i).getMissionItem()).getCoordinate();
            LatLongAlt uploaded = ((Waypoint) saved.getItems().get(i).getMissionItem()).getCoordinate();
            assertEquals(uploaded.getLatitude(), read.getLatitude(), 1e-5);
            assertEquals(uploaded.getLongitude(), read.getLongitude(), 1e-5);
        }
        // the two landing points read back are drawn on the map
        com.amap.api.maps.AMap map = ((com.amap.api.maps.TextureMapView) again.findViewById(R.id.amap_map_view)).getMap();
        waitFor("the landing points on the map", () -> map.getMapScreenMarkers().stream()
                .filter(m -> m.getObject() instanceof int[] && ((int[]) m.getObject())[0] == MapUtil.RALLYPOINT).count() == 2);
        // the read-back route's figures are worked out before the screen is left
        waitFor("the route figures", () -> count(MessageEventBusType.CALCULATION_THREAD) > 0);

        // the plot uploaded again from the editor: the field's four corners and two landing points, once
        long areas = received(msg_mission_item_workspace.class), lands = received(msg_rally_point.class);
        uploadFromEditor(again);
        waitFor("breakpoint on the vehicle", () -> received(msg_mission_item_breakpoint.class) == 2);
        assertEquals(4, received(msg_mission_item_workspace.class) - areas);
        assertEquals(2, received(msg_rally_point.class) - lands);

        // the download prompt over the editor: the download is handled once, and so is the next upload
        again.getDrone().disconnect();
        main.pause().stop().destroy();
        forgetDrone();
        MainActivity third = startMainAndConnect();
        openEditor(third);
        EntityState.getInstance().list_xtoast.clear();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the route figures", () -> count(MessageEventBusType.CALCULATION_THREAD) > 0);
        String done = third.getString(R.string.ucs_download_waypoints_successfully);
        View screen = third.findViewById(android.R.id.content);
        Callable<Long> told = () -> EntityState.getInstance().list_xtoast.stream().filter(t -> t.getViewRoot() == screen
                && done.contentEquals(((TextView) t.getViewGroup().getChildAt(0)).getText())).count();
        waitFor("the download's toast", () -> told.call() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, (long) told.call());
        areas = received(msg_mission_item_workspace.class);
        lands = received(msg_rally_point.class);
        uploadAllFromOpenEditor(third);
        waitFor("breakpoint on the vehicle", () -> received(msg_mission_item_breakpoint.class) == 3);
        assertEquals(4, received(msg_mission_item_workspace.class) - areas);
        assertEquals(2, received(msg_rally_point.class) - lands);
    }

    private long received(Class<?> type) {
        return vehicle.getReceived().stream().filter(type::isInstance).count();
    }

    /** The plot list brings up the last plot; the pilot picks it again, keeps its route and uploads it all. */
    private void uploadFromEditor(MainActivity app) throws Exception {
        openEditor(app);
        uploadAllFromOpenEditor(app);
    }

    /** The editor's "start work": all four waypoints in the range dialog. */
    private void uploadAllFromOpenEditor(MainActivity app) {
        mapTools(app).getView().findViewById(R.id.tv_start_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog range = ShadowDialog.getLatestDialog();
        ((NumberPicker) range.findViewById(R.id.np_mission_least)).setValue(4);
        findByText(range.getWindow().getDecorView(), app.getString(R.string.button_setup_determine)).performClick();
    }

    /** The plot list brings up the last plot; the pilot picks it again and opens the editor with its route kept. */
    private void openEditor(MainActivity app) throws Exception {
        long zooms = count(MessageEventBusType.ZOOM_TO_FIT);
        app.findViewById(R.id.ib_local_files).performClick();
        waitFor("the plot brought up", () -> count(MessageEventBusType.ZOOM_TO_FIT) == zooms + 1);
        AreaFileFragment panel = (AreaFileFragment) app.getSupportFragmentManager().findFragmentById(R.id.fragment_start);
        ListView list = panel.getView().findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.linearLayout_main).performClick();
        waitFor("the plot picked", () -> count(MessageEventBusType.ZOOM_TO_FIT) == zooms + 2);
        assertEquals(4, app.getMissionProxy().getItemSize());
        // map tools' "start work", "re-plan?" answered no: the editor with the plot's route
        mapTools(app).getView().findViewById(R.id.tv_start_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.button_setup_cancel)).performClick();
        waitFor("the editor's planning strip", () -> app.getSupportFragmentManager().findFragmentById(R.id.fragment_top) instanceof OperationalFragment
                && ((ViewGroup) app.findViewById(R.id.ll_planning)).getChildAt(0) instanceof PlanLayoutView);
        assertEquals(4, app.getMissionProxy().getItemSize());
    }

    /** What the app posted on the default EventBus, as its screens receive it (on the main thread). */
    private final List<String> posted = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEventBus event) {
        posted.add(event.getMessage());
    }

    private long count(String message) {
        return posted.stream().filter(message::equals).count();
    }

    private static Fragment mapTools(MainActivity app) {
        return app.getSupportFragmentManager().findFragmentById(R.id.fragment_end);
    }

    private MainActivity startMainAndConnect() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Entity.isParmetersReadly = false;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));
        waitFor("the download prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        posted.clear();
        EventBus.getDefault().register(this);
        return main.get();
    }

    /** The drone, its route and the default EventBus are process-wide; a new app starts without them. */
    private static void forgetDrone() {
        ReflectionHelpers.setStaticField(DroidPlannerActivity.class, "drone", null);
        ReflectionHelpers.setStaticField(DroidPlannerActivity.class, "missionProxy", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EntityState.getInstance().isConnect = false;
        EntityState.getInstance().isFirstLoad = false;
        EntityState.getInstance().parametersNameSet.clear();
        EntityState.getInstance().list_parameter.clear();
    }

    /** The flight screen's upload: "mainUpload", then OK on the waypoint range dialog. */
    private void uploadFromFlightScreen() {
        EventBus.getDefault().postSticky(new MessageEventBus("mainUpload"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog range = ShadowDialog.getLatestDialog();
        findByText(range.getWindow().getDecorView(), activity.getString(R.string.button_setup_determine)).performClick();
    }

    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
