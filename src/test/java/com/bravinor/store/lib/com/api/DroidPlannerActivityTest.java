package com.bravinor.store.lib.com.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bravinor.store.flight.FlightScreenTest;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.stubs.vehicle.StandInVehicle;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The screens' way to the drone: the connect request opens the link to the stand-in vehicle, the
 * edited route is uploaded to it, and a route read back from it shows up in the route being edited.
 */
@RunWith(RobolectricTestRunner.class)
public class DroidPlannerActivityTest {

    private StandInVehicle vehicle;
    private DroidPlannerActivity activity;

    /**
     * Polls the condition, running the main looper and sleeping 10 ms between tries, and fails
     * after 15 s.
     */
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
        // Disconnects only when a link was made, because the test can fail before the activity
        // exists or before it connects.
        if (activity != null && activity.getDrone().isConnected()) {
            activity.getDrone().disconnect();
        }
        if (vehicle != null) {
            vehicle.stop();
        }
        // as MainPresenter.flushParameter does, so that a later link loads the parameters again
        EntityState.getInstance().isFirstLoad = false;
        EntityState.getInstance().parametersNameSet.clear();
        EntityState.getInstance().list_parameter.clear();
    }

    @Test
    public void routeGoesToTheVehicleAndComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        // Uses upload method 0, the same value DroneLinkTest's tearDown restores.
        Entity.UPDATE_MISSION_METHOD = 0;
        vehicle.start();

        activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));
        waitFor("connection", () -> activity.getDrone().isConnected());

        MissionProxy route = activity.getMissionProxy();
        route.clearRouteMission();
        for (int i = 0; i < 3; i++) {
            Waypoint waypoint = new Waypoint();
            // Waypoint latitudes are 30.500, 30.501 and 30.502, each at 2.5 m.
            waypoint.setCoordinate(new LatLongAlt(30.5 + i * 0.001, 104.0, 2.5));
            route.addWaypoint(waypoint);
        }
        route.sendMissionToAPM(activity.getDrone(), Arrays.asList("0", "1", "2"), 1, 2);
        waitFor("mission on the vehicle", () -> vehicle.getMission().size() == 3);
        List<msg_mission_item> onVehicle = vehicle.getMission();
        // Command 16 is the MAVLink navigation waypoint. Vehicle items 1 and 2 hold the route's
        // second and third latitudes.
        assertEquals(16, onVehicle.get(1).command);
        assertEquals(30.501, onVehicle.get(1).x, 1e-5);
        assertEquals(30.502, onVehicle.get(2).x, 1e-5);
        assertEquals(2.5, onVehicle.get(2).z, 1e-5);

        route.clearRouteMission();
        activity.getDrone().loadWaypoints();
        // The vehicle holds 3 items but the route reads back as 2. The route's item 1 matches
        // vehicle item 2, at latitude 30.502.
        waitFor("route read back", () -> route.getItemSize() == 2);
        LatLongAlt second = ((Waypoint) route.getItems().get(1).getMissionItem()).getCoordinate();
        assertEquals(30.502, second.getLatitude(), 1e-5);
        assertEquals(104.0, second.getLongitude(), 1e-5);
    }
}
