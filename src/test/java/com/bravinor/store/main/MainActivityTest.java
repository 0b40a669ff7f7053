package com.bravinor.store.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Polygon;
import com.bravinor.store.R;
import com.bravinor.store.bluetooth.BluetoothDataControl;
import com.bravinor.store.bluetooth.BluetoothFragment;
import com.bravinor.store.edit.OptimizationFragment;
import com.bravinor.store.flight.FlightScreenTest;
import com.bravinor.store.lib.com.UrlConstants;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.VehicleMode;
import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.common.msg_heartbeat;
import com.bravinor.store.lib.ui.verticaltablayout.VerticalTabLayout;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.loginutils.CloudUtil;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.services.NetChangeService;
import com.bravinor.store.set.BSDRTKSettingFragment;
import com.bravinor.store.stubs.cloud.CloudServer;
import com.bravinor.store.stubs.vehicle.StandInVehicle;
import com.selrevio.imagetransmission.connection.ConnectionManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import jxl.Workbook;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The main screen as the login opens it: forced re-login, parameter sheet export and import, the Bluetooth device list, the RTK panel, the RTK account written from settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInVehicle vehicle;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        forgetDrone();
        Entity.updateCloudUrl(CloudServer.start(0));
        CrashReport.setServerUrl(Entity.url_regist.replace("account/register", "bugly"));
        Intent net = new Intent(context, NetChangeService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(net, net.getComponent(),
                Robolectric.buildService(NetChangeService.class, net).create().get().onBind(net));
    }

    @After
    public void tearDown() {
        if (activity != null && activity.getDrone().isConnected()) {
            activity.getDrone().disconnect();
        }
        if (vehicle != null) {
            vehicle.stop();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CloudServer.stop();
        forgetDrone();
    }

    /**
     * The drone is kept statically by DroidPlannerActivity, with the context of the test that made it, and activities
     * that other tests left running stay subscribed to the default EventBus (they would toggle the link too); the
     * parameter state is shared as well.
     */
    private static void forgetDrone() {
        ReflectionHelpers.setStaticField(DroidPlannerActivity.class, "drone", null);
        ReflectionHelpers.setStaticField(DroidPlannerActivity.class, "missionProxy", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EntityState.getInstance().isConnect = false;
        EntityState.getInstance().isFirstLoad = false;
        EntityState.getInstance().parametersNameSet.clear();
        EntityState.getInstance().list_parameter.clear();
        EntityState.getInstance().rtkFactory = 0;
        Entity.isParmetersReadly = false;
        EntityState.getInstance().list.clear();
    }

    @Test
    public void heartbeatAnsweredOneAsksToLogInAgain() throws Exception {
        FormBody form = new FormBody.Builder().add("username", "pilot").add("password", "secret")
                .add("type", "6").add("contacts", "Pilot").build();
        new OkHttpClient().newCall(new Request.Builder().url(Entity.url_regist).post(form).build()).execute().close();
        new CloudUtil().getToken(context, "pilot", "secret");
        String first = Entity.token;
        new CloudUtil().getToken(context, "pilot", "secret");   // the same account logs in on another device
        Entity.token = first;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();

        activity.task.run();
        waitFor("the re-login dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("tag") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        View root = dialog.getDialog().getWindow().getDecorView();
        assertTrue(find(root, "该账号已在其他设备登录,请重新登录") != null);
        find(root, "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0", Entity.token);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportedParameterSheetImportsBackToTheDrone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        ParamEntity.getInstance(context).set_SPEECH_BROAD("1.0");   // voice broadcast on
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        vehicle.start();
        // the pilot grants what the main screen asks for, so it starts its voice
        shadowOf((Application) context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_ADMIN);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the phone's speech engine is ready
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));
        waitFor("connection", () -> activity.getDrone().isConnected());
        // the sheet is exported once the vehicle's parameters are all in (the app's parameter load has ended)
        waitFor("parameters", () -> Entity.isParmetersReadly);
        float exported = vehicle.getParameter("SPRAY_FLOW_MU");

        File sheet = new File(Environment.getExternalStorageDirectory(), "BoyingGCS/Data/parameters.xls");
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EXPORT_DATA));
        // the export asks for its 90 names one every 100 ms before it writes them: 9 s, longer on a loaded machine
        waitFor("the sheet", 60000, () -> rows(sheet) == 91);
        activity.getDrone().writeParameters(new Parameters(Collections.singletonList(new Parameter("SPRAY_FLOW_MU", exported + 1, 9))));
        waitFor("the changed value", () -> vehicle.getParameter("SPRAY_FLOW_MU") == exported + 1);

        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IMPORT_DATA));
        waitFor("the value from the sheet", () -> vehicle.getParameter("SPRAY_FLOW_MU") == exported);
        // and says so
        waitFor("the import spoken", () -> shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                .getSpokenTextList().contains(context.getString(R.string.import_parameters)));
        ParamEntity.getInstance(context).set_SPEECH_BROAD("0");
    }

    /** With hectares shown, the area the drone reports as it sprays adds to the history area, which stays in mu. */
    @Test
    public void sprayedAreaAddsToTheHistoryAreaInMuWithHectaresShown() throws Exception {
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        ParamEntity.getInstance(context).set_DATA_UNIT(1);
        // 30 mu sprayed in earlier jobs
        ParamEntity.getInstance(context).set_HISTORY_FLOW_MU(30f);
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        vehicle.start();
        vehicle.fillTank(10);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));
        waitFor("connection", () -> activity.getDrone().isConnected());
        // a 10 m spray width, then take off in loiter and start the job (auto) from the control column
        activity.getDrone().writeParameters(new Parameters(Collections.singletonList(new Parameter("AB_LINE_FD_DIST", 10, 9))));
        waitFor("the spray width", () -> Float.valueOf(10).equals(vehicle.getParameter("AB_LINE_FD_DIST")));
        activity.getDrone().changeVehicleMode(VehicleMode.COPTER_LOITER);
        activity.getDrone().arm(true);
        waitFor("loiter", () -> vehicle.isArmed() && activity.getDrone().getState().getVehicleMode() == VehicleMode.COPTER_LOITER);
        activity.findViewById(R.id.imagbtn_Unfold_right).performClick();
        activity.findViewById(R.id.imagbtn_takeoff).performClick();
        FlightScreenTest.slideToUnlock(activity);
        waitFor("take-off", () -> activity.getDrone().getState().isFlying());
        activity.findViewById(R.id.imagbtn_enter).performClick();
        FlightScreenTest.slideToUnlock(activity);
        // about 0.08 mu a second: more than one report with sprayed area
        waitFor("the sprayed area", () -> EntityState.getInstance().lastMu > 0.1);
        assertEquals(30 + EntityState.getInstance().lastMu, ParamEntity.getInstance(context).get_HISTORY_FLOW_MU(), 0.001);
        ParamEntity.getInstance(context).set_DATA_UNIT(0);
    }

    @Test
    public void bluetoothLinkAsksForTheDeviceListAndTheEditScreenOpensTheRtkPanel() throws Exception {
        // The radio: Robolectric's adapter, on, with one paired device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(paired).setName("Drone link");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        BluetoothDataControl.device = null;
        ParamEntity.getInstance(context).setBluetoothDeviceAddress("");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();

        // Connect menu -> Bluetooth with no device known: the device list opens.
        activity.getSupportFragmentManager().findFragmentByTag("NAVIGATIONFLIGHTTAG").getView()
                .findViewById(R.id.tv_navigation_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf((Application) context).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        RecyclerView links = menu.findViewById(R.id.rv_list_detail);
        assertEquals("蓝牙", ((TextView) links.getChildAt(0).findViewById(R.id.tv_shebei)).getText().toString());
        links.getChildAt(0).performClick();
        waitFor("the device list", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_all) instanceof BluetoothFragment);
        ListView devices = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_all).getView().findViewById(R.id.paired_devices);
        assertEquals("Drone link  00:11:22:AA:BB:CC", devices.getAdapter().getItem(0));

        // Picking the device connects the drone link to it and keeps it for the next time. The list closes
        // before the link's socket is up, as on the radio, where the RFCOMM connect is slow (the list's onStop
        // closes a connected socket); the link reads the saved device under ParamEntity's lock before it connects.
        synchronized (ParamEntity.class) {
            devices.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_all) == null);
        }
        waitFor("the RFCOMM socket", () -> BluetoothDataControl.socket != null && BluetoothDataControl.socket.isConnected());
        assertEquals(paired, BluetoothDataControl.socket.getRemoteDevice());
        assertEquals("00:11:22:AA:BB:CC;Drone link", ParamEntity.getInstance(context).getBluetoothDeviceAddress());
        msg_heartbeat heartbeat = new msg_heartbeat();
        heartbeat.type = 2;
        heartbeat.autopilot = 3;
        MAVLinkPacket packet = heartbeat.pack();
        packet.sysid = StandInVehicle.SYSID;
        packet.compid = StandInVehicle.COMPID;
        shadowOf(BluetoothDataControl.socket).getInputStreamFeeder().write(packet.encodePacket());
        waitFor("the drone over Bluetooth", () -> activity.getDrone().isConnected());

        // The edit screen's RTK control opens the panel of the BeiDou (BSD) receiver.
        EntityState.getInstance().rtkFactory = 2;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_EDIT_FRAGMENT));
        shadowOf(Looper.getMainLooper()).idle();
        OptimizationFragment edit = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OptimizationFragment) {
                edit = (OptimizationFragment) fragment;
            }
        }
        edit.getView().findViewById(R.id.tv_rtk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_right_rtk);
        assertTrue(panel instanceof BSDRTKSettingFragment && panel.isVisible());
        assertEquals("BeiDou RTK not connected", ((TextView) panel.getView().findViewById(R.id.tv_bsd_status)).getText().toString());
    }

    @Test
    public void rtkAccountTypedOnTheSettingsWritePageReachesTheDrone() throws Exception {
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        vehicle.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));
        waitFor("the 4G module's version", () -> !ParamEntity.getInstance(context).getGPRS_VER().isEmpty());

        // Settings -> RTK: the write page opens on the SDK form; the NTRIP tab swaps in its own form.
        activity.getSupportFragmentManager().findFragmentByTag("NAVIGATIONFLIGHTTAG").getView()
                .findViewById(R.id.btn_navigation_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((VerticalTabLayout) activity.findViewById(R.id.tablayout_set)).getTabAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.et_qx_key).isShown() && !activity.findViewById(R.id.et_six_user).isShown());
        activity.findViewById(R.id.ll_six).performClick();
        assertTrue(!activity.findViewById(R.id.et_qx_key).isShown() && !activity.findViewById(R.id.tv_write_qx).isShown());
        String[] typed = {"pilot01", "secret", "RTCM32", "8002", "127.0.0.1"};
        int[] fields = {R.id.et_six_user, R.id.et_six_pwd, R.id.et_six_gzd, R.id.et_six_port, R.id.et_six_ip};
        for (int i = 0; i < fields.length; i++) {
            assertTrue(activity.findViewById(fields[i]).isShown());
            ((EditText) activity.findViewById(fields[i])).setText(typed[i]);
        }
        activity.findViewById(R.id.tv_write_six).performClick();

        waitFor("the app's confirmation", () -> ShadowToast.showedToast("账号写入成功"));
        assertEquals(Arrays.asList(typed), new ArrayList<>(vehicle.getRtkAccount().values()));
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp-land")
    public void frameTypesOnTheSettingsFramePageHaveTheWidthOfTheirWords() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the internal tabs (Frame fourth), as the System page's password shows them
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.INTERNAL_AND_USER).putExtra(MessageEventBusType.NUM, "1"));
        View navigation = activity.getSupportFragmentManager().findFragmentByTag("NAVIGATIONFLIGHTTAG").getView();
        navigation.findViewById(R.id.btn_navigation_set).performClick();
        ((VerticalTabLayout) activity.findViewById(R.id.tablayout_set)).getTabAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView coaxial = (TextView) find(activity.findViewById(R.id.ry_frame_type), "X4 coaxial");
        assertTrue(coaxial.getWidth() + " px", coaxial.getWidth() >= coaxial.getPaint().measureText("X4 coaxial"));
        // closed again: the app keeps whether settings are open for the next main screen
        navigation.findViewById(R.id.btn_navigation_set).performClick();
    }

    /** A new user's telemetry readings by taps where they show: the strip's row at the bottom centre opens its switches; two on
     * show in the row after Back, one off drops it, a seventh is refused; a new start shows the saved ones, and one of them
     * turned off leaves its slot at once. */
    @Test
    @Config(qualifiers = "w960dp-h600dp-land-mdpi")
    public void readingsSwitchedOnInTheStripShowInItsRow() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawn();
        View row = activity.findViewById(R.id.linearLayout_information_info);
        tap(R.id.linearLayout_information_info);   // its centre is the screen's bottom centre
        tap(R.id.sbtn_data_fusion);
        tap(R.id.sbtn_data_distance);
        activity.onBackPressed();
        drawn();
        assertEquals("[Height, 0.0, m, Flight path, 0.0, m]", texts(row, new ArrayList<>()).toString());
        tap(R.id.linearLayout_information_info);
        tap(R.id.sbtn_data_fusion);
        activity.onBackPressed();
        drawn();
        assertEquals("[Flight path, 0.0, m]", texts(row, new ArrayList<>()).toString());
        tap(R.id.linearLayout_information_info);
        for (int id : new int[]{R.id.sbtn_data_pump, R.id.sbtn_data_flowrate, R.id.sbtn_data_flow, R.id.sbtn_data_time, R.id.sbtn_data_accelerator, R.id.sbtn_data_pitch}) {
            tap(id);
        }
        assertEquals(context.getString(R.string.flight_info_toast_more), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        drawn();
        List<String> six = texts(row, new ArrayList<>());
        Collections.sort(six);
        assertEquals("[%, %, 0, 0, 0.0, 0.0, 0.0, 00:00, Flight path, Flight time, Flow, Flow rate 1, L, L/min, Pump, Sprayed, m]", six.toString());
        // a new start of the main screen
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawn();
        List<String> again = texts(activity.findViewById(R.id.linearLayout_information_info), new ArrayList<>());
        Collections.sort(again);
        assertEquals(six, again);
        // the pump, first in the row, turned off: its slot is empty while the switches are still open
        TextView first = activity.findViewById(R.id.tv_info4_unit);
        assertEquals("%", first.getText().toString());
        tap(R.id.linearLayout_information_info);
        tap(R.id.sbtn_data_pump);
        assertEquals("", first.getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_info4_data)).getText().toString());
    }

    /** The Siyi video in the corner (the System page's video option 2): the manager keeps its surface for the first
     * device only until the surface is destroyed. */
    @Test
    public void siyiVideoSurfaceIsNotKeptOnceDestroyed() {
        ParamEntity.getInstance(context).set_VideoViewValue(2);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        SurfaceView video = activity.getSupportFragmentManager().findFragmentByTag("SKYDROIDVIDEOTAG").getView()
                .findViewById(R.id.surface);
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        ConnectionManager manager = ConnectionManager.getInstance(activity);
        // made with no device attached: the manager keeps it for the first one
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(surface, ReflectionHelpers.getField(manager, "mSurfaceToDisplay"));
        // destroyed, as when the app goes to the background: no device may draw on it later
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertNull(ReflectionHelpers.getField(manager, "mSurfaceToDisplay"));
        ParamEntity.getInstance(context).set_VideoViewValue(0);
    }

    /** A finger's tap at the view's centre through the window, which is then drawn. */
    private void tap(int id) {
        tap(activity.findViewById(id));
        drawn();
    }

    /** The window drawn frame by frame for a second: the telemetry panel slides only as it is drawn. */
    private void drawn() {
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(new Canvas(frame));
        }
    }

    /** The texts the view shows. */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp-land-mdpi")
    public void h12VideoControlsTakeTapsInTheCornerBigAndInTheCornerAgain() throws Exception {
        File serial = File.createTempFile("ttyHS0", null);   // the H12 video's serial port
        serial.deleteOnExit();
        System.setProperty("galbedex.serial./dev/ttyHS0", serial.getPath());
        ParamEntity.getInstance(context).set_VideoViewValue(1);   // the System page's video option
        EntityState.isFullScreen = true;   // the map fills the screen
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the connect menu's H12 shows its video in the corner
        tap(activity.findViewById(R.id.tv_navigation_connect));
        View menu = shadowOf((Application) context).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        ((RecyclerView) menu.findViewById(R.id.rv_list_detail)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View video = activity.findViewById(R.id.fragment_left_bottom);
        CheckBox lock = activity.findViewById(R.id.cb);
        int[] viewSwitches = {0};   // the code gives change_view no listener: count the taps that reach it
        activity.findViewById(R.id.change_view).setOnClickListener(v -> viewSwitches[0]++);
        int[] widths = {240, 960, 200};
        for (int state = 0; state < 3; state++) {
            if (state > 0) {   // a tap on the video makes it big, the next one puts it back in the corner
                Thread.sleep(350);   // apart from the last one: two taps within 300 ms switch the camera
                tap(activity.findViewById(R.id.textureView));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            if (state < 2) {   // shrunk again, the code hides the lock
                tap(lock);
                assertEquals(state == 0, lock.isChecked());
            }
            tap(activity.findViewById(R.id.led_light));
            assertTrue(sent(serial).endsWith(state == 1 ? "AT+LED -e0\r\n" : "AT+LED -e1\r\n"));
            tap(activity.findViewById(R.id.change_view));
            assertEquals(state + 1, viewSwitches[0]);
            tap(activity.findViewById(R.id.iv_top));
            assertTrue(sent(serial).endsWith("AT+ANGLE -P180\r\n"));
            tap(activity.findViewById(R.id.iv_bottom));
            assertTrue(sent(serial).endsWith("AT+ANGLE -P0\r\n"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(widths[state], video.getWidth());   // and none of the taps fell through to the video
        }
        activity.getDrone().disconnect();   // the H12 link the menu opened has no vehicle behind it
    }

    private static String sent(File serial) throws Exception {
        return new String(Files.readAllBytes(serial.toPath()), "ISO-8859-1");
    }

    /** A finger's tap at the view's centre, given to the window once it is drawn. */
    private void tap(View view) {
        View window = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noFlyZonesFromTheCloudReachTheDroneAndTheMap() throws Exception {
        double[][] near = {{30.5740, 104.0680}, {30.5740, 104.0690}, {30.5750, 104.0690}};
        double[][] far = {{31.5000, 105.5000}, {31.5000, 105.5010}, {31.5010, 105.5010}};
        putNoFlyZone(1, 0, near);
        putNoFlyZone(1, 1, new double[][]{{30.5760, 104.0700}, {30.5760, 104.0710}, {30.5770, 104.0710}});  // inactive
        putNoFlyZone(1, 0, far);
        putNoFlyZone(2, 0, new double[][]{{30.5780, 104.0720}, {30.5780, 104.0730}, {30.5790, 104.0730}});  // another type
        ParamEntity.getInstance(context).set_CONNECTTYPE("2");
        vehicle = FlightScreenTest.vehicleOnFreePort(context);
        vehicle.start();
        // the pilot grants what the main screen asks for, so it shows the map
        shadowOf((Application) context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_ADMIN);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_TOGGLE_DRONE_CONNECTION)
                .putExtra(MessageEventBusType.EXTRA_ESTABLISH_CONNECTION, true));

        // the two active type-1 zones, acked one by one, then the app's toast
        waitFor("the upload's toast", () -> ShadowToast.showedToast("禁飞区上传完成"));
        Map<Integer, int[]> zones = vehicle.getNoflyZones();
        assertEquals(2, zones.size());
        assertEquals(scaled(near), Arrays.toString(Arrays.copyOf(zones.get(0), 6)));
        assertEquals(scaled(far), Arrays.toString(Arrays.copyOf(zones.get(1), 6)));

        // the map draws the zone near the drone, not the one some 150 km away, where the drone has it (GCJ-02 on the map)
        AMap map = ((TextureMapView) activity.findViewById(R.id.amap_map_view)).getMap();
        List<Polygon> drawn = new ArrayList<>();
        waitFor("the zone on the map", () -> {
            drawn.clear();
            for (Polygon polygon : ReflectionHelpers.<List<Polygon>>getField(map, "polygons")) {
                if (polygon.getStrokeColor() == 0xFFD50000) {
                    drawn.add(polygon);
                }
            }
            return !drawn.isEmpty();
        });
        assertEquals(1, drawn.size());
        assertEquals(near.length, drawn.get(0).getPoints().size());
        for (int i = 0; i < near.length; i++) {
            double[] shown = new CoordinateUtil().WGS84ToGcj02(zones.get(0)[2 * i] / 1E7, zones.get(0)[2 * i + 1] / 1E7);
            assertEquals(shown[0], drawn.get(0).getPoints().get(i).latitude, 1E-6);
            assertEquals(shown[1], drawn.get(0).getPoints().get(i).longitude, 1E-6);
        }
    }

    private static void putNoFlyZone(int type, int status, double[][] corners) throws Exception {
        StringBuilder coords = new StringBuilder("[");
        for (double[] c : corners) {
            coords.append(coords.length() > 1 ? "," : "").append("{\"lat\":").append(c[0]).append(",\"lng\":").append(c[1]).append('}');
        }
        FormBody form = new FormBody.Builder().add("type", String.valueOf(type)).add("status", String.valueOf(status))
                .add("coords", coords.append(']').toString()).build();
        new OkHttpClient().newCall(new Request.Builder().url(UrlConstants.upLoadForbiddenZoneUrl).post(form).build())
                .execute().close();
    }

    /** The first corners as the drone gets them: 1e-7 degrees, truncated. */
    private static String scaled(double[][] corners) {
        int[] data = new int[6];
        for (int i = 0; i < 3; i++) {
            data[2 * i] = (int) (1E7 * corners[i][0]);
            data[2 * i + 1] = (int) (1E7 * corners[i][1]);
        }
        return Arrays.toString(data);
    }

    /** The drone's serial number came back unreadable: the app asks again and waits 3 s for it without holding up the screen. */
    @Test
    public void serialNumberAskedAgainWithoutHoldingUpTheScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        long start = System.nanoTime();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.o3dr.services.android.lib.attribute.event.GET_SERI_NUM"));
        shadowOf(Looper.getMainLooper()).idle();
        long millis = (System.nanoTime() - start) / 1000000;
        assertTrue("the main thread was held " + millis + " ms", millis < 3000);
    }

    /** The parameter sheet's export replaces only the last sheet: the files in the app's data folder stay. */
    @Test
    public void parameterExportKeepsTheFilesInTheAppsDataFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        File kept = new File(Environment.getExternalStorageDirectory(), "AgriGCS/Data/field notes.txt");
        Files.write(kept.toPath(), "field 3".getBytes("UTF-8"));   // the screen made the folder

        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EXPORT_DATA));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BoyingGCS/Data/parameters.xls").exists());
        assertTrue("the file in the data folder was deleted", kept.exists());
    }

    /** A closed main screen checks the login token no more: its timer is cancelled and takes no task. */
    @Test
    public void closedMainScreenStopsItsTokenCheck() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        controller.pause().stop().destroy();
        controller = null;
        assertThrows(IllegalStateException.class, () -> activity.timerToken.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 10000));
    }

    /** A file that is not a picture, picked in the upload dialog's first slot: the slot has its path and no picture. */
    @Test
    public void pickedFileThatIsNoPictureLeavesItsUploadSlotWithoutPicture() throws Exception {
        File notes = File.createTempFile("notes", ".txt");
        notes.deleteOnExit();
        Files.write(notes.toPath(), "not a picture".getBytes("UTF-8"));
        Robolectric.buildContentProvider(PickedFiles.class).create("picked");
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a phone, what is no image decodes to nothing
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the upload dialog's picker for the first picture (request code 0), as it starts it on the activity
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(pick, 0);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked" + notes.getPath())));
        assertEquals(notes.getPath(), Entity.img1);
        assertNull(Entity.bitmap1);
    }

    /** A picker's provider: the file of content://picked/path is at /path (its _data column). */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 20000, condition);
    }

    private static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static int rows(File sheet) {
        try {
            return Workbook.getWorkbook(sheet).getSheet(0).getRows();
        } catch (Exception e) {
            return 0;
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
