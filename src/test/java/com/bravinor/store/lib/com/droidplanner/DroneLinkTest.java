/*
 * Drives the app's MAVLink client against a StandInVehicle started on a free port. The link test
 * follows one drone through connection, sensor telemetry, the full parameter load, a parameter
 * write and a mission upload in which the vehicle drops two items once. It watches two kinds of
 * progress: local broadcasts, whose action suffixes go into actions, and EventBus messages, which
 * go into events. waitFor polls these lists, and the drone's own state, while running the main
 * looper. The GPS test skips the network and feeds two messages straight to a MavLinkMsgHandler.
 */
package com.bravinor.store.lib.com.droidplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.bravinor.store.flight.FlightScreenTest;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkMsgHandler;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.droidplanner.core.parameters.Parameter;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.service.MAVLinkClient;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.mavlink.common.msg_gps_raw_int;
import com.bravinor.store.lib.mavlink.common.msg_mission_item;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.stubs.vehicle.StandInVehicle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's H16 link (UDP) against the stand-in vehicle on loopback: the first heartbeat connects,
 * the parameters load by name, a written parameter comes back, and a mission upload recovers an
 * item the vehicle lost and
 * finishes (the work-area send starts).
 */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {

    /**
     * Each entry is the suffix of a received broadcast action. The receiver runs on the main
     * looper, so entries only appear while waitFor idles it.
     */
    private final List<String> actions = new ArrayList<>();
    /**
     * onEvent writes to this list and the START_SEND_WORKSPACE wait reads it, both under the
     * list's own lock.
     */
    private final List<String> events = new ArrayList<>();
    private StandInVehicle vehicle;
    private MAVLinkClient client;

    /**
     * Polls the condition about every 10 ms for up to 15 s and fails with the given label when
     * time runs out. A condition that is already true returns at once, without idling the looper.
     */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // LocalBroadcastManager delivers through a handler on the main looper. Robolectric's
            // paused looper runs that queued work only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Subscribe
    public void onEvent(MessageEventBus event) {
        synchronized (events) {
            events.add(event.getMessage());
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The field is static, so the value 1 set by the mission step would otherwise carry into
        // later tests.
        Entity.UPDATE_MISSION_METHOD = 0;
        // The GPS test never sets client or vehicle, so both may still be null here.
        if (client != null) {
            client.disconnect();
        }
        if (vehicle != null) {
            vehicle.stop();
        }
    }

    @Test
    public void linkToStandInVehicle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The receiver keeps only the text after the last dot. For example,
                // "com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED" is stored as
                // "STATE_CONNECTED".
                actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter("STATE_CONNECTED", "PARAMETERS_REFRESH_ENDED"));

        vehicle.start();
        final Drone drone = MAVLinkClient.createDrone(context);
        client = (MAVLinkClient) drone.getMavClient();
        // The vehicle is started before connect, so the first heartbeat has a listener to answer
        // it.
        client.connect();

        // connect -> heartbeat -> connected
        waitFor("STATE_CONNECTED", () -> actions.contains("STATE_CONNECTED"));
        assertTrue(drone.isConnected());
        assertEquals(StandInVehicle.SYSID, drone.getSysid());

        // the sensor lights' inputs: SYS_STATUS masks and VIBRATION reach the screens' Drone
        com.bravinor.store.lib.com.o3dr.android.client.Drone userDrone =
                new com.bravinor.store.lib.com.o3dr.android.client.Drone(drone);
        // getVibration_z() returns -1 until a vibration report arrives, and battery health stays
        // null until status arrives, so the wait ends only when both have come in.
        waitFor("sensor telemetry", () -> userDrone.getBattery().getBatteryHealth() != null
                && userDrone.getVibration().getVibration_z() != -1);
        assertTrue(userDrone.getBattery().getBatteryPresent().getGPRS());
        assertEquals(0.2f, userDrone.getVibration().getVibration_z(), 0f);

        // the GCS asks for each named parameter; all 103 arrive
        waitFor("PARAMETERS_REFRESH_ENDED", () -> actions.contains("PARAMETERS_REFRESH_ENDED"));
        assertEquals(103, EntityState.getInstance().list_parameter.size());
        assertEquals("5.0", ParamEntity.getInstance(context).get_FS_GCS_TIMEOUT());

        // a parameter write is read back from the vehicle's answer
        drone.getParameters().sendParameter(new Parameter("SPRAY_PERCENT", 65));
        // The integer 65 is stored back as the float string "65.0".
        waitFor("SPRAY_PERCENT echo", () -> "65.0".equals(ParamEntity.getInstance(context).get_SPRAY_PERCENT()));
        assertEquals(65f, vehicle.getParameter("SPRAY_PERCENT"), 0f);

        // mission upload with the reissue protocol; the vehicle loses items 2 and 3 once
        Entity.UPDATE_MISSION_METHOD = 1;
        List<msg_mission_item> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            msg_mission_item item = new msg_mission_item();
            item.command = 16;
            // Each item's x is 30.5 + 0.001·i, so the item with seq 3 carries 30.503. This lets
            // the order check match items by position and value.
            item.x = 30.5f + i * 0.001f;
            item.y = 104.0f;
            item.z = 3;
            items.add(item);
        }
        // The drop has to be armed before writeWaypoints, or items 2 and 3 would reach the vehicle
        // on the first try.
        vehicle.dropMissionItemsOnce(2, 3);
        // Registering before the upload starts ensures START_SEND_WORKSPACE, posted at the end of
        // the upload, is caught.
        EventBus.getDefault().register(this);
        drone.getWaypointManager().writeWaypoints(items);
        waitFor("mission on the vehicle", () -> vehicle.getMission().size() == 6);
        List<msg_mission_item> onVehicle = vehicle.getMission();
        for (int i = 0; i < 6; i++) {
            assertEquals(i, onVehicle.get(i).seq);
            assertEquals(items.get(i).x, onVehicle.get(i).x, 0f);
        }
        int sentItem2 = 0;
        for (MAVLinkMessage msg : vehicle.getReceived()) {
            if (msg instanceof msg_mission_item && ((msg_mission_item) msg).seq == 2) {
                sentItem2++;
            }
        }
        // The vehicle receives seq 2 twice: the dropped first send, then the reissue.
        assertEquals(2, sentItem2);
        // the vehicle answers the app's "upload complete" with nothing missing: the work-area send starts
        waitFor("START_SEND_WORKSPACE", () -> {
            synchronized (events) {
                return events.contains(MessageEventBusType.START_SEND_WORKSPACE);
            }
        });
    }

    /** Two GPS reports with the same satellites in view: the drone shows the accuracy of the later one. */
    @Test
    public void gpsAccuracyFollowsEachReport() {
        Drone drone = MAVLinkClient.createDrone(RuntimeEnvironment.getApplication());
        MavLinkMsgHandler handler = new MavLinkMsgHandler(drone);
        // Both reports show 12 satellites and differ only in eph. The expected 0.9 is the second
        // report's eph of 90 divided by 100, so the first report's 250 must not remain.
        handler.receiveData(gpsReport(12, 250));
        handler.receiveData(gpsReport(12, 90));
        assertEquals(0.9, new com.bravinor.store.lib.com.o3dr.android.client.Drone(drone).getGps().getGpsEph(), 1e-9);
    }

    /** A 3D fix with this many satellites and this horizontal accuracy (cm). */
    private static msg_gps_raw_int gpsReport(int satellites, int accuracy) {
        msg_gps_raw_int gps = new msg_gps_raw_int();
        gps.fix_type = 3;
        // The casts keep only the low bits: satellite counts above 127 and accuracies above 32767
        // would wrap.
        gps.satellites_visible = (byte) satellites;
        gps.eph = (short) accuracy;
        return gps;
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            // The full action names are built here. The receiver cuts this prefix off again, so
            // checks use the bare names.
            filter.addAction("com.o3dr.services.android.lib.attribute.event." + action);
        }
        return filter;
    }
}
