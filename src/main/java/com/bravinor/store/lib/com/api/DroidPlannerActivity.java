/*
 * Static drone and missionProxy are made once by the first instance and survive the activity being
 * recreated, while activity always points at the newest instance. Events come in two ways: a local
 * broadcast reloads the route from the drone's mission, and the EventBus subscriber toggles the
 * link or passes text to the speech handler. RTK input depends on rtkFactory, going either through
 * two vendor singletons or through a thread that feeds bytes from the Bluetooth socket to a GGA
 * parser filling EntityState.rtkPoint. parseNoflyZoneData rebuilds EntityState's two zone tables
 * from text.
 */
package com.bravinor.store.lib.com.api;

import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.bluetooth.BluetoothDataControl;
import com.bravinor.store.lib.com.R;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.usb.GPGGAConnection;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.com.rtk.BSDRtkUtil;
import com.bravinor.store.lib.com.rtk.TorbetraRtkUtil;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the main screen: holds the drone and the route being edited for the whole app, opens
 * and closes the drone link, tells ApiListeners when they can use the drone, keeps the route in
 * step with missions read from the drone, and reads an RTK receiver on the Bluetooth link.
 */
public class DroidPlannerActivity extends AppCompatActivity {

    private static final String TAG = DroidPlannerActivity.class.getSimpleName();
    /**
     * The broadcast's sender must use exactly this action string, or the route is never reloaded.
     */
    private static final String EVENT_MISSION_RECEIVED = "com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older instance's late onDestroy does not clear a newer one.
     */
    public static DroidPlannerActivity activity;

    /**
     * Static, so every instance and every ApiListener shares one drone for the life of the
     * process.
     */
    private static Drone drone;
    private static MissionProxy missionProxy;

    /**
     * Kept per instance, so listeners registered with an older instance are not carried over to a
     * new one.
     */
    private final List<ApiListener> apiListeners = new ArrayList<>();
    private NotificationHandler notificationHandler;
    /**
     * Static, so a later connectRTK call, even from a new instance, sees a reader that is still
     * running and does not start a second one on the same socket.
     */
    private static Thread rtkReader;

    private final BroadcastReceiver missionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The route shows what was read from the drone before the screens handle the event.
            missionProxy.load(drone.getMission());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, so code that runs during the rest of onCreate already finds this
        // instance.
        activity = this;
        if (DroidPlannerApp.context == null) {
            DroidPlannerApp.context = getApplicationContext();
        }
        // Both objects are made together and only when drone is null, so the route always belongs
        // to the same drone.
        if (drone == null) {
            drone = new Drone(getApplicationContext());
            missionProxy = new MissionProxy(getApplicationContext());
        }
        EntityState state = EntityState.getInstance();
        // Each RTK point is created once with the factory set at that moment, and a later change
        // of rtkFactory does not replace it.
        if (state.rtkPoint == null) {
            state.rtkPoint = new RtkPoint(this, state.rtkFactory);
        }
        if (state.rtkBasePoint == null) {
            state.rtkBasePoint = new RtkPoint(this, state.rtkFactory);
        }
        // The receiver is registered on the application-context manager, the same one onDestroy
        // unregisters from.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(missionReceiver, new IntentFilter(EVENT_MISSION_RECEIVED));
        // The guard avoids the exception EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(missionReceiver);
        if (notificationHandler != null) {
            // Stops speech with the screen, and the null lets a later initTTS build a new handler.
            notificationHandler.terminate();
            notificationHandler = null;
        }
        if (activity == this) {
            activity = null;
        }
    }

    /**
     * Delivered on the main thread, so handlers may touch the views and the drone directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus eventBus) {
        if (MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION.equals(eventBus.getMessage())) {
            // With EXTRA_ESTABLISH_CONNECTION the link is only opened, never closed.
            boolean establish = eventBus.getBooleanExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, false);
            // Examples: with no extra, every event flips the link; with the extra on a closed link
            // it opens; with the extra on an open link nothing happens.
            if (!establish || !drone.isConnected()) {
                toggleDroneConnection();
            }
        } else if (notificationHandler == null) {
            return; // the rest is for the voice, which a screen starts with initTTS (MainActivity does)
        } else if (MessageEventBusType.ACTION_SPEAK_MESSAGE.equals(eventBus.getMessage())) {
            notificationHandler.speakMsg(eventBus.getStringExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK));
        } else if (MessageEventBusType.SPEECH_PLOT_SHARE.equals(eventBus.getMessage())) {
            notificationHandler.speakMsg(eventBus.getStringExtra(MessageEventBusType.SHARE_STATUS));
        } else if (MessageEventBusType.PARAMETER_WRITTEN_SUCCESSFULLY.equals(eventBus.getMessage())) {
            // the settings pages' write: 1 written, 0 failed
            notificationHandler.speakMsg(getString(eventBus.getIntExtra("num", 0) == 1
                    ? R.string.parameter_been_written : R.string.parameter_write_failed));
        } else if (MessageEventBusType.PARAMETER_EXPORT_SUCCESSFULLY.equals(eventBus.getMessage())) {
            // the parameter sheet: 0 exported, 2 imported to the drone, 3 its import failed
            int num = eventBus.getIntExtra("num", 0);
            notificationHandler.speakMsg(getString(num == 0 ? R.string.parameter_export_done
                    : num == 2 ? R.string.import_parameters : R.string.parameter_import_fail));
        } else if (MessageEventBusType.CHOOSE_SPEACH.equals(eventBus.getMessage())
                || MessageEventBusType.SPEACH_CHANGE.equals(eventBus.getMessage())) {
            // Speech switched on or off, or its status interval changed: the announcements follow the setting
            // from now on, the status (as a heartbeat starts it) at once while connected.
            if (MessageEventBusType.CHOOSE_SPEACH.equals(eventBus.getMessage())) {
                // The old handler must be stopped, watchdog included, before initTTS builds one
                // that reads the new speech setting; without the null, initTTS would keep the old
                // handler.
                notificationHandler.terminate();
                notificationHandler.finishWatchdog();
                notificationHandler = null;
                initTTS();
            }
            // Compares the preference text exactly, so "1" does not count as on.
            if (drone.isConnected() && "1.0".equals(ParamEntity.getInstance(this).get_SPEECH_BROAD())) {
                notificationHandler.scheduleWatchdog();
            }
        }
    }

    public Drone getDrone() {
        return drone;
    }

    public MissionProxy getMissionProxy() {
        return missionProxy;
    }

    /**
     * Opens the link that CONNECTTYPE selects, or closes the open one.
     */
    public void toggleDroneConnection() {
        drone.toggleConnection();
    }

    /**
     * The drone is always at hand here, so a listener is told it is connected as it is added.
     */
    public void addApiListener(ApiListener listener) {
        // Null and repeated listeners are ignored, so onApiConnected runs only once for each
        // listener added.
        if (listener != null && !apiListeners.contains(listener)) {
            apiListeners.add(listener);
            listener.onApiConnected();
        }
    }

    public void removeApiListener(ApiListener listener) {
        // onApiDisconnected runs only for a listener that was really in the list.
        if (listener != null && apiListeners.remove(listener)) {
            listener.onApiDisconnected();
        }
    }

    /**
     * Starts spoken announcements of drone events when the speech setting is on.
     */
    protected void initTTS() {
        if (notificationHandler == null) {
            // The speech setting is read only when the handler is created; a later change takes
            // effect through CHOOSE_SPEACH, which rebuilds the handler.
            boolean speak = "1.0".equals(ParamEntity.getInstance(this).get_SPEECH_BROAD());
            notificationHandler = new NotificationHandler(getApplicationContext(), drone, speak);
        }
    }

    // ---------------------------------------------------------------- RTK receivers

    /**
     * An RTK receiver on the Bluetooth socket the user opened in the device list.
     */
    public boolean isBtConnect() {
        BluetoothSocket socket = BluetoothDataControl.socket;
        return socket != null && socket.isConnected();
    }

    /**
     * USB receivers (SIYI and the handheld on OTG) need the vendor USB serial driver, which this
     * build does not have.
     */
    public boolean isSiyiUsbConnect() {
        // Always false, so callers never take a USB path.
        return false;
    }

    public boolean isMFUsbConnect() {
        return false;
    }

    public boolean isTorbetraConnect() {
        return TorbetraRtkUtil.getInstance().getIsConnected();
    }

    public boolean isBsdConnected() {
        return BSDRtkUtil.getInstance().isConnected();
    }

    /**
     * Starts the RTK receiver that EntityState.rtkFactory names on the device picked in the
     * Bluetooth list. The Torbetra receiver (factory 1) is connected through its SDK and, in
     * mode 1, set up as a base station. The BSD receiver (factory 2) is found by a BLE scan for that
     * address. For the others each NMEA GGA fix read from the Bluetooth
     * link goes into EntityState.rtkPoint.
     */
    public void connectRTK(int mode) {
        // The base setup runs only on a call that does not start a connection, meaning already
        // connected or no device picked; a call that connects ignores mode.
        if (EntityState.getInstance().rtkFactory == 1) {
            TorbetraRtkUtil torbetra = TorbetraRtkUtil.getInstance();
            torbetra.setContext(this);
            if (!torbetra.getIsConnected() && BluetoothDataControl.device != null) {
                torbetra.connect(BluetoothDataControl.device.getAddress());
            } else if (mode == 1) {
                torbetra.setBaseUHF();
            }
            return;
        }
        if (EntityState.getInstance().rtkFactory == 2) {
            BSDRtkUtil bsd = BSDRtkUtil.getInstance();
            // isInit guards the setup calls, so the SDK is set up once per singleton and only a
            // scan repeats.
            if (!bsd.isInit) {
                bsd.initRtk(this);
                bsd.initSdkBle();
                bsd.PowerAndRssi();
            }
            if (!bsd.isConnected() && BluetoothDataControl.device != null) {
                bsd.BleScan(BluetoothDataControl.device.getAddress());
            }
            return;
        }
        // Needs an open socket and no reader still running, so repeated calls do not start a
        // second reader on the same stream.
        if (!isBtConnect() || (rtkReader != null && rtkReader.isAlive())) {
            return;
        }
        final BluetoothSocket socket = BluetoothDataControl.socket;
        final GPGGAConnection gga = new GPGGAConnection(this);
        // The callback keeps the most recent fix quality, satellite count and HDOP and attaches
        // them to each position; before any fix quality arrives they are "N/A", 0 and 0.
        gga.setDataCallBack(new GPGGAConnection.DataCallBack() {
            private String solution = "N/A";
            private double satellites;
            private double hDop;

            // GGA fields 6 and 7: the fix quality and the satellites in use
            @Override
            public void solDataUpdate(String solstatus, double satellites) {
                solution = solstatus;
                this.satellites = satellites;
            }

            @Override
            public void posllhDataUpdate(double lat, double lon, double height) {
                EntityState.getInstance().rtkPoint.setLocal(lat, lon, height, solution, satellites, hDop);
            }

            @Override
            public void dopDataUpdate(double hDop) {
                this.hDop = hDop;
            }
        });
        rtkReader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = socket.getInputStream();
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = in.read(buffer)) > 0) {
                        // The buffer is reused on the next read, so the parser gets its own copy
                        // of exactly n bytes.
                        gga.handlerData(Arrays.copyOf(buffer, n));
                    }
                } catch (IOException e) {
                    // Closing the socket ends the thread here; rtkReader is then no longer alive,
                    // so connectRTK can start a new one.
                    Log.w(TAG, "RTK link closed", e);
                }
            }
        }, "rtk-reader");
        rtkReader.start();
    }

    /**
     * Takes the checked RTK position as the base station point.
     */
    public void setBasePoint(RtkPoint point) {
        // Copies the values into the existing base point instead of replacing the object, so
        // holders of that object see the change.
        EntityState.getInstance().rtkBasePoint.setLocal(point.lat, point.lon, point.height, point.gpsType,
                point.satelliteCount, point.accuracy);
        // Posted after the update, so subscribers read the new base point.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_RTK_POINT_BASE));
    }

    /**
     * Forgets the RTK points, so the map shows none until a new fix arrives.
     */
    public void clearMap() {
        // Only the rover point is cleared, and the base point stays.
        EntityState.getInstance().rtkPoint.setNull();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_RTK_POINT));
    }

    // ---------------------------------------------------------------- no-fly zones

    /**
     * Reads no-fly zones, one a line "lat,lng,...,lat,lng,index" in 1e-7 degrees, from lines or,
     * when lines is null, from file: noflyZoneMap gets each zone's points for the drone and
     * noflyZoneMapToShow the zone as a polygon for the map. With notify the handler is sent 200
     * when done.
     */
    public void parseNoflyZoneData(boolean notify, List<String> lines, File file, Handler handler) {
        // Given lines always win, and file is read only when lines is null.
        List<String> zones = lines;
        if (zones == null) {
            zones = new ArrayList<>();
            if (file != null && file.exists()) {
                // A read error keeps the lines already read, and parsing goes on with them.
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        zones.add(line);
                    }
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
        EntityState state = EntityState.getInstance();
        // Both tables are emptied first, so a missing file or an empty input leaves no zones at
        // all.
        state.noflyZoneMap.clear();
        state.noflyZoneMapToShow.clear();
        // Keys run 0, 1, 2 over the kept lines, so a line's own trailing index field is never
        // read.
        int index = 0;
        for (String zone : zones) {
            String[] fields = zone.trim().split(",");
            // The last field is the index: "a,b,c,d,e,f,7" has 7 fields, which gives 3 pairs.
            int pairs = (fields.length - 1) / 2;
            // A line with fewer than three fields has no complete pair and is skipped without
            // using up a key.
            if (pairs == 0) {
                continue;
            }
            // 32 ints hold 16 points; further points reach only the map polygon, and unused slots
            // stay 0.
            int[] data = new int[32];
            Mission polygon = new Mission();
            for (int i = 0; i < pairs; i++) {
                // A field that is not an integer throws NumberFormatException, which this method
                // does not catch.
                int lat = Integer.parseInt(fields[2 * i].trim());
                int lng = Integer.parseInt(fields[2 * i + 1].trim());
                if (2 * i + 1 < data.length) {
                    data[2 * i] = lat;
                    data[2 * i + 1] = lng;
                }
                Waypoint waypoint = new Waypoint();
                // Example: 312345678 becomes 31.2345678 degrees; the altitude is 0 because the
                // zones are flat outlines.
                waypoint.setCoordinate(new LatLongAlt(lat / 1E7, lng / 1E7, 0));
                polygon.addMissionItem(waypoint);
            }
            state.noflyZoneMap.put(index, data);
            state.noflyZoneMapToShow.put(index, polygon);
            index++;
        }
        if (notify && handler != null) {
            // 200 is the message code the handler waits for once parsing is done.
            handler.sendEmptyMessage(200);
        }
    }
}
