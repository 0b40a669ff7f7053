package com.bravinor.store.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.AndroidUdpConnection;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.stubs.vehicle.StandInVehicle;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Upload from the flight screen ("mainUpload" as MainActivity posts it): after the waypoint range is
 * confirmed, the planned route reaches the stand-in vehicle, and a download brings it back; a plot
 * loaded with a breakpoint has the breakpoint written to the vehicle after its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadToDroneTest {
    private StandInVehicle vehicle;
    private DroidPlannerActivity activity;

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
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
        EntityState.breakPointFile = new msg_mission_item_breakpoint();
    }

    @Test
    public void plannedRouteReachesTheVehicleAndResumesFromBreakpoint() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AndroidUdpConnection.PREF_UDP_SERVER_PORT, String.valueOf(port)).commit();
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        Entity.UPDATE_MISSION_METHOD = 0;
        vehicle = new StandInVehicle(port);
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

        // "download from the drone" brings the route back into the route being edited
        route.clearRouteMission();
        EntityState.getInstance().is_download = 1;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DOWNLOAD_AREA));
        waitFor("route read back", () -> route.getItemSize() == onVehicle.size());
        // item 0 is the vehicle's home
        for (int i = 1; i < onVehicle.size(); i++) {
            LatLongAlt read = ((Waypoint) route.getItems().get(i).getMissionItem()).getCoordinate();
            assertEquals(onVehicle.get(i).x, read.getLatitude(), 1e-5);
            assertEquals(104.0, read.getLongitude(), 1e-5);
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
