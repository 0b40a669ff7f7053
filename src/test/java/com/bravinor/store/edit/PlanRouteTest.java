package com.bravinor.store.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.AndroidUdpConnection;
import com.bravinor.store.stubs.vehicle.StandInVehicle;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.concurrent.Callable;

/**
 * Planning on the route-editing screen: a drawn 100 m x 60 m field with a 5 m spray width gives the
 * back-and-forth route in the route being edited, and the compiler panel shows its area.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRouteTest {

    private StandInVehicle vehicle;
    private DroidPlannerActivity activity;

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
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what + "; " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void drawnFieldIsPlannedAndItsAreaShown() throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AndroidUdpConnection.PREF_UDP_SERVER_PORT, String.valueOf(port)).commit();
        ParamEntity.getInstance(RuntimeEnvironment.getApplication()).set_CONNECTTYPE("2");
        vehicle = new StandInVehicle(port);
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
}
