/*
 * Robolectric tests that run the finished-job report path end to end against CloudServer, a local
 * HTTP cloud, and the offline queue table in SQLite. Most tests point Entity's cloud URL at that
 * server, register a pilot and take a token, then check what the cloud or the queue holds. The UI
 * tests drive MainActivity on the main looper while background work finishes on other threads, so
 * they poll through waitFor, which drains the looper between checks. Static singletons such as
 * EntityState, ParamEntity, the EventBus default and the drone carry over between tests, so each
 * test sets the fields it relies on first.
 */
package com.bravinor.store.lib.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.bravinor.store.R;
import com.bravinor.store.flight.ControlFragment;
import com.bravinor.store.flight.FlightScreenTest;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.TrackInfo;
import com.bravinor.store.lib.com.UrlConstants;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.service.MAVLinkClient;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.VehicleMode;
import com.bravinor.store.lib.http.VolleyListenerInterface;
import com.bravinor.store.lib.http.VolleyRequestUtil;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.loginutils.CloudUtil;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.MainActivity;
import com.bravinor.store.main.pageradapter.SettingPagerAdapter;
import com.bravinor.store.main.services.GPSService;
import com.bravinor.store.main.services.NetChangeService;
import com.bravinor.store.set.JobDataFragment;
import com.bravinor.store.stubs.cloud.CloudServer;
import com.bravinor.store.stubs.vehicle.StandInVehicle;
import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.FormBody;

/**
 * A finished job's report: queued in SQLite while the cloud is down, sent once it is up; a job flown from the main
 * screen, on the cloud and replayed on the job-records page.
 */
@RunWith(RobolectricTestRunner.class)
public class FinishJobReportTest {

    @After
    public void tearDown() {
        // Runs after every test, including those that never start CloudServer, so no server or
        // port carries into the next test.
        CloudServer.stop();
    }

    @Test
    public void reportWaitsInTheQueueWhileTheCloudIsDownAndIsSentWhenItIsUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Binding port 0 and closing the socket yields a free port with nothing listening, so the
        // report below cannot reach the cloud until CloudServer.start(port) opens that same port.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Entity.updateCloudUrl("http://127.0.0.1:" + port + "/");
        ParamEntity.getInstance(context).setSerialNumber("FC-0042");
        MAVLinkClient.createDrone(context);
        // The app is told the network is up, so the row must come from the send to the closed port
        // failing, not from an offline flag.
        EntityState.getInstance().NetWorkStatues = true;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so getTypeName() returns WIFI for any code that checks the active
        // network's type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);

        // The job spans 600 000 ms, which is ten minutes, so the cloud later reports a duration of
        // "10".
        long start = System.currentTimeMillis() - 600_000;
        new FinishJobRunnable(context, start, "0", start + 600_000, new LatLong(30.5, 114.25)).run();
        assertEquals(1, queuedRows(context));
        // Besides the row count, the preference flag must also say that data sits in SQLite for
        // CloudSQLiteServices to pick up.
        assertTrue(ParamEntity.getInstance(context).getInsertSQLite());

        // The cloud comes up; the pilot who owns the aircraft logs in through the app.
        CloudServer.start(port);
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot42").add("password", "pw"));
        new CloudUtil().getToken(context, "pilot42", "pw");
        // Binds serial FC-0042 to this pilot, so the job list fetched with the pilot's token
        // includes the queued report.
        http.sendPost(Entity.URLRegisterDevice, new FormBody.Builder().add("token", Entity.token).add("FC_SN", "FC-0042"));

        // Runs the upload service once with flags 0 and start id 1; the loop then polls up to 150
        // times at 100 ms, about 15 s, for the queue to empty.
        Robolectric.buildService(CloudSQLiteServices.class).create().startCommand(0, 1);
        for (int i = 0; i < 150 && queuedRows(context) > 0; i++) Thread.sleep(100);
        assertEquals(0, queuedRows(context));

        JSONArray jobs = new JSONObject(http.sendPost(UrlConstants.URL_JOB_LIST,
                new FormBody.Builder().add("token", Entity.token))).getJSONArray("value");
        assertEquals(1, jobs.length());
        JSONObject job = jobs.getJSONObject(0);
        assertEquals("FC-0042", job.getString("nameplate"));
        assertEquals(1, job.getInt("jobState"));
        // The cloud stores latitude times 10^7: 30.5 becomes 305000000.
        assertEquals(305000000, job.getInt("la"));
        assertEquals("10", job.getString("duration"));
    }

    @Test
    public void reportOfAJobFinishedUnderACommaDecimalLocaleIsQueued() {
        Context context = RuntimeEnvironment.getApplication();
        MAVLinkClient.createDrone(context);
        EntityState.getInstance().NetWorkStatues = false;
        // The default locale is swapped for the run and restored in finally, so later tests do not
        // format numbers with comma decimals.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // start time 0: no track file is left behind for the other tests
            new FinishJobRunnable(context, 0, "0", 600_000, new LatLong(30.5, 114.25)).run();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(1, queuedRows(context));
    }

    /** With earlier job records on the card, the file of a job queued while offline is marked queued (&2). */
    @Test
    public void jobFileOfAReportQueuedOfflineIsMarkedQueued() {
        Context context = RuntimeEnvironment.getApplication();
        // Job files go to external storage, so it must read as mounted for the file to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParamEntity.getInstance(context).setSerialNumber("FC-0042");
        MAVLinkClient.createDrone(context);
        EntityState.getInstance().NetWorkStatues = false;
        EntityState.getInstance().isConnectGPRS = false;
        // an earlier day's records on the card
        new File(DirectoryPath.getSaveJobData(), "2020-01-01").mkdirs();

        long start = System.currentTimeMillis() - 600_000;
        new FinishJobRunnable(context, start, "0", start + 600_000, new LatLong(30.5, 114.25)).run();
        // The folder name must use this same pattern and locale as the app, or the lookup finds no
        // folder and list() returns null.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        String[] files = new File(DirectoryPath.getSaveJobData(), today).list();
        // Exactly one file in today's folder: the earlier day's folder holds none of this job's
        // data.
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].endsWith("&2.txt"));
    }

    /**
     * Log files uploaded while one of them is gone, to a log server that takes whatever it is sent: the upload fails to
     * the error listener instead of being sent cut short as a success. (The stand-in cloud answers a cut body with 500
     * itself, so it cannot tell the two apart.)
     */
    @Test
    public void logUploadWithAFileGoneFailsToTheErrorListener() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back below for the URL.
        HttpServer logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/", exchange -> {
            // The body is read fully before replying, so the client sees a complete exchange and a
            // 200 answer for whatever it sent.
            exchange.getRequestBody().readAllBytes();
            byte[] reply = "{\"code\":0,\"value\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        logServer.start();
        File log = File.createTempFile("logcat", ".txt");
        log.deleteOnExit();
        Files.write(log.toPath(), "takeoff\n".getBytes(StandardCharsets.UTF_8));
        // Named beside the temp file but never created, so one of the two listed files does not
        // exist when the upload reads them.
        File gone = new File(log.getParent(), "gone-" + log.getName());
        List<String> outcome = new ArrayList<>();
        try {
            VolleyRequestUtil.RequestLogFile(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + logServer.getAddress().getPort() + "/gcs/uploadlogs", null,
                    Arrays.asList(log, gone), new VolleyListenerInterface() {
                        @Override
                        public void onMySuccess(String result) {
                            outcome.add("success");
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            outcome.add("error");
                        }
                    });
            // Either listener adds one entry; the list must hold only "error", never "success".
            waitFor("the upload's outcome", () -> !outcome.isEmpty());
        } finally {
            logServer.stop(0);
        }
        assertEquals(Collections.singletonList("error"), outcome);
    }

    /**
     * Counts rows in CloudOfflineInfo through the app's own database helper and file name; the
     * cursor is closed by try-with-resources.
     */
    private static int queuedRows(Context context) {
        try (android.database.Cursor c = new CloudDatabaseUtil(context, "BoyingCloudData.db", null)
                .getReadableDatabase().rawQuery("SELECT COUNT(*) FROM CloudOfflineInfo", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * A job flown from the control column of the main screen on the stand-in vehicle (arming starts the track
     * uploader; take-off, spraying in AUTO with the speed and sprayed mu in the status bar, landing) reaches the cloud
     * with its start time, position, area and distances and a track in TrackInfo's fields, and the job-records page
     * lists it and replays it to the end.
     */
    @Test
    @Config(qualifiers = "land")
    public void jobFlownFromTheControlColumnIsListedAndReplayedOnTheJobRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the static drone and EventBus default left by earlier tests, so this activity
        // builds fresh ones and old subscribers get no events.
        ReflectionHelpers.setStaticField(DroidPlannerActivity.class, "drone", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EntityState.getInstance().parametersNameSet.clear();
        Entity.updateCloudUrl(CloudServer.start(0));
        // Crash reports go to CloudServer too, so none leave the machine.
        CrashReport.setServerUrl(Entity.url_regist.replace("account/register", "bugly"));
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot7").add("password", "pw"));
        new CloudUtil().getToken(app, "pilot7", "pw");
        // Must be bound before the activity is built, since the main screen binds this service
        // while it starts.
        bindNetChangeService(app);
        StandInVehicle vehicle = FlightScreenTest.vehicleOnFreePort(app);
        ParamEntity.getInstance(app).set_CONNECTTYPE("2");
        vehicle.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            // The broadcast makes the bound network service re-check connectivity and set
            // NetWorkStatues, which the next wait needs.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("the network", () -> EntityState.getInstance().NetWorkStatues);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                    .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));
            // This parameter's name showing up means the vehicle's parameter list has loaded after
            // connecting.
            waitFor("parameters", () -> EntityState.getInstance().parametersNameSet.contains("WP_YAW_BEHAVIOR"));
            // The pilot sets a 4 m spray width, fills the tank, and arms in loiter on the remote; the host starts
            // the service that arming asks for.
            activity.getDrone().writeParameters(new Parameters(Collections.singletonList(new Parameter("AB_LINE_FD_DIST", 4, 9))));
            // The written parameter comes back through the drone and is stored in ParamEntity as
            // "4.0", which confirms the vehicle took the width.
            waitFor("the spray width", () -> "4.0".equals(ParamEntity.getInstance(app).get_AB_LINE_FD_DIST()));
            vehicle.fillTank(2);
            activity.getDrone().changeVehicleMode(VehicleMode.COPTER_LOITER);
            activity.getDrone().arm(true);
            // Robolectric only records startService calls, so the test checks that arming asked
            // for GPSService and then creates it itself.
            waitFor("the track uploader", () -> {
                Intent started = Shadows.shadowOf(app).getNextStartedService();
                return started != null && GPSService.class.getName().equals(started.getComponent().getClassName());
            });
            Robolectric.buildService(GPSService.class).create();

            // Control column: take off, start the job (AUTO, spraying), land once the tank is empty.
            View control = null;
            // The last ControlFragment found supplies the view whose buttons are clicked below.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ControlFragment) {
                    control = fragment.getView();
                }
            }
            control.findViewById(R.id.imagbtn_Unfold_right).performClick();
            control.findViewById(R.id.imagbtn_takeoff).performClick();
            // Each command on the control column waits for a slide-to-unlock confirm before it is
            // sent.
            FlightScreenTest.slideToUnlock(activity);
            waitFor("flying", () -> activity.getDrone().getState().isFlying());
            control.findViewById(R.id.imagbtn_enter).performClick();
            FlightScreenTest.slideToUnlock(activity);
            TextView speed = activity.findViewById(R.id.tv_speed);
            // The status bar shows speed with two decimals; 5.50 means the vehicle flies the job
            // at 5.5 m/s.
            waitFor("the status bar's speed", () -> "5.50".contentEquals(speed.getText()));
            // The tank filled with 2 runs out after at least 44 m sprayed, which sets the area and
            // distances checked below.
            waitFor("the tank sprayed out", () -> EntityState.getInstance().work_dis >= 44);
            TextView mu = activity.findViewById(R.id.tv_area);
            waitFor("the status bar's mu", () -> "0.26".contentEquals(mu.getText()));
            // The same button now lands, since the vehicle is in the air.
            control.findViewById(R.id.imagbtn_takeoff).performClick();
            FlightScreenTest.slideToUnlock(activity);
            waitFor("landed", () -> !vehicle.isArmed());

            // jobState 1 marks the finished report, as in the first test; earlier reports of the
            // running job may appear first.
            waitFor("the finished job on the cloud", () -> jobs(http).length() == 1 && jobs(http).getJSONObject(0).getInt("jobState") == 1);
            JSONObject job = jobs(http).getJSONObject(0);
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            assertTrue(job.getString("start_time"), job.getString("start_time").startsWith("[" + today));
            // landed north of where it took off (30.5728, 104.0668), after the 44 m sprayed
            assertTrue(job.toString(), job.getInt("la") >= 305728000 + 44 * 89 && job.getInt("la") < 305738000);
            // Longitude equals take-off exactly, since the flight runs due north.
            assertEquals(1040668000, job.getInt("lo"));
            // 44 m sprayed over 4 m: 0.26 mu; 0.04 km
            assertEquals(26, job.getInt("wa"));
            assertEquals(4, job.getInt("wd"));
            assertTrue(job.toString(), job.getInt("fd") >= 4);
            JSONArray track = new JSONObject(http.sendPost(UrlConstants.URL_JOB_TRACK, new FormBody.Builder()
                    .add("token", Entity.token).add("jobID", job.getString("jobID")))).getJSONArray("value");
            // At least eight points show the uploader sent a track over the flight, not just a
            // single point.
            assertTrue(track.toString(), track.length() >= 8);
            TrackInfo last = new TrackInfo(track.getJSONObject(track.length() - 1));
            assertEquals(3, last.vehicleMode);
            assertEquals(5.5, last.speed, 0.01);
            assertEquals(3.0, last.radarHeight, 0.01);
            assertEquals(4.0, last.sprayWidth, 0.01);
            assertTrue(last.gpsTime > 0 && last.workDis > 0);

            // Settings → job records: the day's job is listed on opening and found by search, and tapping it replays the track to the end.
            View records = openJobRecords(activity);
            TextView count = records.findViewById(R.id.tv_total_fly_data);
            RecyclerView rows = records.findViewById(R.id.rv_jobInfo);
            // Robolectric does not lay out the dialog by itself; layout() lays it out and returns
            // true, so the RecyclerView's child count can be read in the same check.
            waitFor("the day's job listed on opening", () -> "1".contentEquals(count.getText()) && layout(records) && rows.getChildCount() == 1);
            EditText search = records.findViewById(R.id.tv_search);
            search.setText("no-such-job");
            // The Enter key runs the search on the field's text; a name matching no job must bring
            // the count to 0.
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            waitFor("no job found", () -> "0".contentEquals(count.getText()));
            search.setText(job.getString("nameplate"));
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            waitFor("the job listed", () -> "1".contentEquals(count.getText()) && layout(records) && rows.getChildCount() == 1);
            // Export: Cancel and OK show only in export mode, in place of Export.
            assertFalse(records.findViewById(R.id.tv_sure).isShown());
            records.findViewById(R.id.tv_export).performClick();
            assertTrue(records.findViewById(R.id.tv_sure).isShown() && records.findViewById(R.id.tv_cancel).isShown());
            assertFalse(records.findViewById(R.id.tv_export).isShown());
            records.findViewById(R.id.tv_cancel).performClick();
            assertTrue(records.findViewById(R.id.tv_export).isShown() && !records.findViewById(R.id.tv_sure).isShown());
            rows.getChildAt(0).performClick();
            // Waits for the toast the page shows once the replay has played to its end.
            waitFor("the replay played to the end", () -> "航迹播放完成".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Teardown disconnects first, then stops the vehicle and the activity, then clears the
            // static drone again for later tests.
            activity.getDrone().disconnect();
            vehicle.stop();
            controller.pause().stop().destroy();
            ReflectionHelpers.setStaticField(DroidPlannerActivity.class, "drone", null);
        }
    }

    /** The job records open on the first page of the day's twelve jobs; dragging the list to its end loads the rest. */
    @Test
    @Config(qualifiers = "land")
    public void draggingTheJobRecordsToTheEndLoadsTheNextPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Entity.updateCloudUrl(CloudServer.start(0));
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot8").add("password", "pw"));
        new CloudUtil().getToken(app, "pilot8", "pw");
        // twelve jobs since midnight, 100 s apart (the report's start time is in 100 s)
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Formatting and re-parsing the date gives today's local midnight; dividing by 100000
        // counts in units of 100 s, so job i runs from i to i + 1 such units after midnight.
        long day = date.parse(date.format(new Date())).getTime() / 100000;
        for (int i = 0; i < 12; i++) {
            http.sendPost(Entity.urlFinish, new FormBody.Builder().add("token", Entity.token).add("data", new JSONObject()
                    .put("fcn", "FC-0808").put("ft", day + i).put("tcu", day + i + 1).put("duration", "1").toString()));
        }
        bindNetChangeService(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View records = openJobRecords(controller.get());
            RecyclerView rows = records.findViewById(R.id.rv_jobInfo);
            // The page size is ten, so the first load shows 10 of the 12 jobs.
            waitFor("the first page", () -> layout(records) && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
            // the pilot drags the list up to its last row and lets go
            long t = SystemClock.uptimeMillis();
            // The drag starts 10 px above the list's bottom edge and moves up 40 px per step.
            int x = rows.getWidth() / 2, y = rows.getHeight() - 10;
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 50; i++) {
                rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
            }
            // After 50 moves the finger is 2000 px higher; lifting there ends the drag at the
            // list's end, which asks for the next page of two.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 2000, 0));
            waitFor("all twelve rows", () -> rows.getAdapter().getItemCount() == 12);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The network service that the main screen binds. */
    private static void bindNetChangeService(Application app) {
        Intent net = new Intent(app, NetChangeService.class);
        // Makes bindService for this intent hand back the binder of a service that Robolectric
        // builds and creates.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(net, net.getComponent(),
                Robolectric.buildService(NetChangeService.class, net).create().get().onBind(net));
    }

    /** Settings -> job records. The app keeps settings taken as open for the next main screen: a second tap opens them then. */
    private static View openJobRecords(MainActivity activity) {
        // Taps at most twice and stops once the settings panel is visible.
        for (int i = 0; i < 2 && activity.findViewById(R.id.linearLayout_set).getVisibility() != View.VISIBLE; i++) {
            activity.findViewById(R.id.btn_navigation_set).performClick();
            idle();
        }
        ViewPager pager = activity.findViewById(R.id.viewpager_set);
        // Finds the settings page holding JobDataFragment and jumps to it without animation; with
        // no break, a later match would win.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((SettingPagerAdapter) pager.getAdapter()).getItem(i) instanceof JobDataFragment) {
                pager.setCurrentItem(i, false);
            }
        }
        idle();
        activity.findViewById(R.id.bt_job_records).performClick();
        idle();
        // The records open as a dialog tagged "jobInfo"; its view holds the list, search, count
        // and export controls.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("jobInfo")).getView();
    }

    private static JSONArray jobs(HttpUtil http) throws Exception {
        return new JSONObject(http.sendPost(UrlConstants.URL_JOB_LIST, new FormBody.Builder().add("token", Entity.token)))
                .getJSONArray("value");
    }

    private static boolean layout(View view) {
        // Lays out the view at 1600 × 900 pixels, a landscape size to match the "land" qualifier.
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1600, 900);
        return true;
    }

    private static void idle() {
        // Runs every task posted to the main looper, including callbacks that background threads
        // queued for the UI.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 30 s and fails the test with the given label once time runs
        // out.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Draining the looper on each round lets posted UI updates land before the condition
            // is checked again.
            idle();
            Thread.sleep(20);
        }
    }
}
