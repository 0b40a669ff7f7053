/*
 * Robolectric tests that drive the plot screens against a local HTTP server run by CloudServer.
 * Each test points Entity's cloud URL at that server, registers a user and logs in through
 * HttpUtil and CloudUtil, and seeds plots with direct POSTs. It then opens fragments or dialogs
 * and checks views, map overlays, EntityState fields or the server's own list. Downloads, image
 * loads and uploads run on real background threads, so most tests poll: they idle the main looper
 * in slices and sleep in real time, capped by a round count, until the expected state appears. The
 * EntityState singleton and the server outlive a single test, so tearDown resets them.
 */
package com.bravinor.store.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.bravinor.store.R;
import com.bravinor.store.edit.dialogs.FullScreenSearchDialog;
import com.bravinor.store.edit.util.UpdateCloudArea;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.lib.util.loginutils.CloudUtil;
import com.bravinor.store.map.providers.amap.AMapFragment;
import com.bravinor.store.stubs.cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

/**
 * The cloud plot list on the stand-in server: the pilot's plot is listed, the cloud search shows
 * its preview, and deleting it from the list removes it from the server; the Near page's plots are drawn on the map;
 * a local plot uploaded from its row reaches the server under its name.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlotsTest {

    /**
     * Runs after every test. It stops the server and clears the user position and the near-plot
     * collection in the EntityState singleton, so one test's plots and position never reach the
     * next test's Near page.
     */
    @After
    public void tearDown() {
        CloudServer.stop();
        // An empty array, not the {30.1, 114.7} that the Near tests set, so the next test starts
        // with no position.
        EntityState.getInstance().myPosition = new double[]{};
        EntityState.getInstance().nearAreaMapToShow.clear();
    }

    @Test
    public void myCloudPlotIsListedAndDeleted() throws Exception {
        // Binding port 0 makes the OS pick a free port. The try-with-resources closes the socket
        // before the number is handed to CloudServer, so the server can bind that same port.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Entity.updateCloudUrl("http://127.0.0.1:" + port + "/");
        CloudServer.start(port);
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        HttpUtil http = new HttpUtil();
        // The registration reply is ignored. The getToken call that follows logs in and fills
        // Entity.token, which every later POST here sends.
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot7").add("password", "pw"));
        new CloudUtil().getToken(activity, "pilot7", "pw");
        // Plot body in the server's JSON form: a workspace of three corners, each with type 0 and
        // acc 0, no obstacles and no waypoints. The corners span 0.001 degree in each direction.
        String plot = "{\"workspace\":[{\"la\":30.1,\"lo\":114.7,\"type\":0,\"acc\":0},{\"la\":30.101,\"lo\":114.7,\"type\":0,\"acc\":0},"
                + "{\"la\":30.101,\"lo\":114.701,\"type\":0,\"acc\":0}],\"obstacle\":{},\"waypoint\":[]}";
        // The preview image is uploaded first. The reply's "value" field is passed as "photo" in
        // the create call, so the search result has a preview to load.
        String photo = new JSONObject(http.sendPost(Entity.urlSpaceImg, new FormBody.Builder().add("token", Entity.token).add("avatar",
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))).getString("value");
        // Type "2" matches the type that later list queries send, so this plot is the one they
        // count.
        http.sendPost(Entity.urlSpaceCreate, new FormBody.Builder().add("token", Entity.token).add("name", "east field")
                .add("address", "").add("remark", "").add("type", "2").add("photo", photo).add("data", plot));

        // commitNow attaches the fragment synchronously, so getView() and findViewById work on the
        // very next lines.
        SpaceCloudFragment list = new SpaceCloudFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        ListView listView = list.getView().findViewById(R.id.listview);
        // Up to 50 rounds of 100 ms looper idling plus a 100 ms sleep, about 10 s at most. The
        // loop ends early once the adapter has any row.
        for (int i = 0; i < 50 && listView.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100); // the list downloads on its own thread, in real time
        }
        // Exactly one row: the pilot's account is new, so the only plot is the one created above.
        assertEquals(1, listView.getAdapter().getCount());
        // Builds row 0 straight from the adapter with no recycled view, instead of reading a
        // laid-out child.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("east field", ((TextView) row.findViewById(R.id.tv_listview_name)).getText().toString());

        // the cloud search (as AreaFileFragment opens it on the cloud tab): Glide loads the preview
        FullScreenSearchDialog search = new FullScreenSearchDialog(activity, R.style.plot);
        search.isLocalArea = 1;
        search.show();
        EditText query = search.findViewById(R.id.et_search);
        query.setText("east");
        // Only the Enter key-down is dispatched, with no key-up, and it starts the search on the
        // typed text.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        GridView results = search.findViewById(R.id.rv_search);
        ImageView preview = null;
        // The grid may still have no children, so preview is looked up again each round. The loop
        // stops once the first cell's pre_img holds a drawable.
        for (int i = 0; i < 50 && (preview == null || preview.getDrawable() == null); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            preview = results.getChildCount() == 0 ? null : results.getChildAt(0).findViewById(R.id.pre_img);
            Thread.sleep(100); // Glide decodes on its own threads, in real time
        }
        assertNotNull(preview.getDrawable());
        search.dismiss();

        // the row's swipe action "delete", then the confirm dialog's OK
        list.deleteFile(0);
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The OK button is matched by its label, searching the dialog's whole decor tree, because
        // findByText returns the first TextView with that text.
        findByText(confirm.getWindow().getDecorView(), activity.getString(R.string.button_setup_determine)).performClick();
        // Starting at 1 makes the loop run at least once. Each round asks the server for its
        // type-2 list and counts it, until the count reaches zero or about 10 s pass.
        int left = 1;
        for (int i = 0; i < 50 && left > 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100); // the delete is sent on its own thread
            left = new JSONObject(http.sendPost(Entity.urlSpaceList, new FormBody.Builder().add("token", Entity.token)
                    .add("type", "2"))).getJSONArray("value").length();
        }
        assertEquals(0, left);
    }

    /** The Near page lists the plots within 5 km of the user, and the map draws each of them and shows them all. */
    @Test
    public void nearPlotsAreDrawnOnTheMap() throws Exception {
        // Here start(0) lets the server choose its own port, and its return value becomes the
        // cloud base URL.
        Entity.updateCloudUrl(CloudServer.start(0));
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot8").add("password", "pw"));
        new CloudUtil().getToken(activity, "pilot8", "pw");
        // Two plots, the second shifted 0.01 degree east. With i=0 the corners run from longitude
        // 114.7 to 114.701; with i=1 they run from 114.71 to 114.711. Both span latitude 30.1 to
        // 30.101.
        for (int i = 0; i < 2; i++) {
            String plot = "{\"workspace\":[{\"la\":30.1,\"lo\":" + (114.7 + i * 0.01) + ",\"type\":0,\"acc\":0},{\"la\":30.101,\"lo\":"
                    + (114.7 + i * 0.01) + ",\"type\":0,\"acc\":0},{\"la\":30.101,\"lo\":" + (114.701 + i * 0.01) + ",\"type\":0,\"acc\":0}],\"obstacle\":{},\"waypoint\":[]}";
            http.sendPost(Entity.urlSpaceCreate, new FormBody.Builder().add("token", Entity.token).add("name", "field " + i)
                    .add("address", "").add("remark", "").add("type", "2").add("photo", "").add("data", plot));
        }
        // Puts the user on the first plot's first corner. The second plot is about 0.96 km east,
        // since 0.01 degree × 111.32 km × cos 30.1° ≈ 0.96 km.
        EntityState.getInstance().myPosition = new double[]{30.1, 114.7};

        // the map and the Near page, side by side as the main screen shows them
        FrameLayout mapBox = new FrameLayout(activity), listBox = new FrameLayout(activity);
        // Generated ids are unique, so each fragment transaction can target its own container.
        mapBox.setId(View.generateViewId());
        listBox.setId(View.generateViewId());
        LinearLayout screen = new LinearLayout(activity);
        // Width 0 with weights 2 and 1 gives the map two thirds of the row. The height of -1 is
        // MATCH_PARENT.
        screen.addView(mapBox, new LinearLayout.LayoutParams(0, -1, 2));
        screen.addView(listBox, new LinearLayout.LayoutParams(0, -1, 1));
        activity.setContentView(screen);
        // The map fragment is added and idled for a second before the Near page is added, so its
        // map view already exists.
        activity.getSupportFragmentManager().beginTransaction().add(mapBox.getId(), new AMapFragment()).commitNow();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.getSupportFragmentManager().beginTransaction().add(listBox.getId(), new SpaceNearFragment()).commitNow();
        AMap map = ((TextureMapView) activity.findViewById(R.id.amap_map_view)).getMap();
        List<Polyline> near = new ArrayList<>();
        // Up to 100 rounds of 100 ms idling plus a 20 ms sleep. Each round rebuilds the list from
        // scratch from the map's private "polylines" field, read by reflection, keeping only lines
        // of colour 0xFFFF9100. Any other line on the map is left out of the count.
        for (int i = 0; i < 100 && near.size() < 2; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20); // the downloads and the drawing run on their own threads
            near.clear();
            for (Polyline line : ReflectionHelpers.<List<Polyline>>getField(map, "polylines")) {
                if (line.getColor() == 0xFFFF9100) {
                    near.add(line);
                }
            }
        }
        // Exactly two lines: one outline for each seeded plot.
        assertEquals(2, near.size());
        // each drawn closed round its three corners, where the map shows them (GCJ-02)
        double[] corner = new CoordinateUtil().WGS84ToGcj02(30.1, 114.7);
        // Four points for three corners: the first corner is repeated at the end to close the
        // outline.
        assertTrue(near.stream().allMatch(l -> l.getPoints().size() == 4));
        // anyMatch is used because either outline may be the first plot's. Its first point must
        // lie within 1 m of the converted corner.
        assertTrue(near.stream().anyMatch(l -> AMapUtils.calculateLineDistance(l.getPoints().get(0), new LatLng(corner[0], corner[1])) < 1));
        // 2 s later ("near_space_zoom") the map shows them, between the two fields
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Latitude midpoint 30.1005 is within 0.01 of 30.1. The longitude midpoint of 114.7 and
        // 114.711 is 114.7055, within 0.01 of 114.705.
        assertEquals(30.1, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(114.705, map.getCameraPosition().target.longitude, 0.01);
    }

    /** A local plot's upload (its row's swipe action): the dialog names its empty fields, and OK puts the plot on the cloud under its name, without the words. */
    @Test
    public void localPlotIsUploadedFromItsRow() throws Exception {
        // Marks external storage mounted before the local plot file is written below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Entity.updateCloudUrl(CloudServer.start(0));
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot9").add("password", "pw"));
        new CloudUtil().getToken(activity, "pilot9", "pw");
        Mission workArea = new Mission();
        // The same three corners as the cloud plots, each a waypoint at altitude 1.
        for (double[] c : new double[][]{{30.1, 114.7}, {30.101, 114.7}, {30.101, 114.701}}) {
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(c[0], c[1], 1));
            workArea.addMissionItem(waypoint);
        }
        MissionWriter writer = new MissionWriter();
        // writeSpaceToFile fills the writer with the work area. writeDataToFile then saves it
        // under a timestamp, then "1.50#", then "north field". The cloud name asserted below keeps
        // only the part after '#'.
        new MissionProxy(activity).writeSpaceToFile(writer, workArea, 0);
        new MissionProxy(activity).writeDataToFile(FileStream.getTime() + "1.50#north field", writer, false);
        AreaFileFragment panel = new AreaFileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // Idling lets the panel's list load the saved file as row 0.
        ShadowLooper.idleMainLooper();
        ListView list = panel.getView().findViewById(R.id.listview);
        // Row 0 is built from the adapter and its upload button is clicked directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.upload).performClick();
        Dialog upload = null;
        // Up to 100 rounds of 100 ms idling plus a 50 ms sleep. getLatestDialog returns null until
        // the upload dialog has been shown.
        for (int i = 0; i < 100 && upload == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50); // the plot's body is built on the presenter's thread, in real time
            upload = ShadowDialog.getLatestDialog();
        }
        // Neither field was filled in, so each should show its field name as its hint.
        EditText address = upload.findViewById(R.id.et_space_manage_address), remark = upload.findViewById(R.id.et_space_manage_remark);
        assertEquals(activity.getString(R.string.space_address), address.getHint().toString());
        assertEquals(activity.getString(R.string.space_remark), remark.getHint().toString());
        // The remark field spans the full width of its parent.
        assertEquals(((View) remark.getParent()).getWidth(), remark.getWidth());
        // OK is pressed with address and remark still empty.
        upload.findViewById(R.id.bt_spance_manage_edit_ok).performClick();
        JSONArray cloud = new JSONArray();
        for (int i = 0; i < 50 && cloud.length() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100); // the upload is sent on its own thread
            cloud = new JSONObject(http.sendPost(Entity.urlSpaceList, new FormBody.Builder().add("token", Entity.token)
                    .add("type", "2"))).getJSONArray("value");
        }
        // The uploaded name is the text after '#' with ".bywp" added.
        assertEquals("north field.bywp", cloud.getJSONObject(0).getString("name"));
        // Joining the two values lets one assertion require that the trimmed address and the
        // remark are both empty.
        assertEquals("", cloud.getJSONObject(0).getString("address").trim() + cloud.getJSONObject(0).getString("remark"));
    }

    /** A near plot with two obstacles, listed before another plot: the page keeps both obstacles for the map. */
    @Test
    public void nearPlotKeepsBothItsObstacles() throws Exception {
        // Field and obstacle triangles. The obstacle, at latitude 30.1006 to 30.1008 and longitude
        // 114.7002 to 114.7004, lies inside the field's 30.1 to 30.101 by 114.7 to 114.701.
        String field = "[{\"la\":30.1,\"lo\":114.7,\"type\":0,\"acc\":0},{\"la\":30.101,\"lo\":114.7,\"type\":0,\"acc\":0},"
                + "{\"la\":30.101,\"lo\":114.701,\"type\":0,\"acc\":0}]";
        String obstacle = "[{\"la\":30.1006,\"lo\":114.7002,\"type\":0,\"acc\":0},{\"la\":30.1008,\"lo\":114.7002,\"type\":0,\"acc\":0},"
                + "{\"la\":30.1008,\"lo\":114.7004,\"type\":0,\"acc\":0}]";
        // The first plot carries the same obstacle under keys "1" and "2"; the second plot has
        // none and is listed after it.
        nearPage("pilot10", "{\"workspace\":" + field + ",\"obstacle\":{\"1\":" + obstacle + ",\"2\":" + obstacle + "},\"waypoint\":[]}",
                "{\"workspace\":" + field + ",\"obstacle\":{},\"waypoint\":[]}");
        // Waits until both plots have reached nearAreaMapToShow.
        for (int i = 0; i < 100 && EntityState.getInstance().nearAreaMapToShow.size() < 2; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20); // the downloads run on their own threads
        }
        // An extra sleep and idle after the loop give obstacle work that follows the plots'
        // arrival time to run.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Two entries, both from the first plot. The second plot adds none.
        assertEquals(2, EntityState.getInstance().nearAreaObsMapToShow.size());
    }

    /** A Near page whose one plot has no area (its corners on a line) lists no plot, and the screen carries on. */
    @Test
    public void nearPageWithOnlyAPlotOfNoAreaListsNothing() throws Exception {
        // All three corners sit at longitude 114.7, with latitudes 30.1, 30.101 and 30.102. They
        // lie on one line, so the plot encloses zero area.
        SpaceNearFragment near = nearPage("pilot11", "{\"workspace\":[{\"la\":30.1,\"lo\":114.7,\"type\":0,\"acc\":0},"
                + "{\"la\":30.101,\"lo\":114.7,\"type\":0,\"acc\":0},{\"la\":30.102,\"lo\":114.7,\"type\":0,\"acc\":0}],\"obstacle\":{},\"waypoint\":[]}");
        // The private tvTotalPage view is read by reflection. It stays empty until the list reply
        // has been handled.
        TextView pages = ReflectionHelpers.getField(near, "tvTotalPage");
        for (int i = 0; i < 50 && pages.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100); // the list is asked for on its own thread
        }
        // One page is reported even though that page lists no plot.
        assertEquals("1/1", pages.getText().toString());
        assertEquals(0, SpaceNearFragment.beans.size());
    }

    /** The cloud tab's Near, then Cloud tapped quickly: the plots picked next are cloud plots (area type 1), not local ones. */
    @Test
    public void cloudPageTappedQuicklyAfterNearTakesCloudPlots() throws Exception {
        // No user is registered here: only the tab switching is checked.
        Entity.updateCloudUrl(CloudServer.start(0));
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        AreaFileFragment panel = new AreaFileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // Opens the cloud tab, then idles a second so its page is shown.
        panel.getView().findViewById(R.id.tab_two_search).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Near and then Cloud are clicked with no looper idling between them.
        activity.findViewById(R.id.rb_near).performClick();
        activity.findViewById(R.id.rb_cloud).performClick();
        // The fields are read right after the clicks with no idling, so they must already be set
        // synchronously.
        assertEquals(1, EntityState.isSelectAreaType);
        assertFalse(EntityState.isLocalArea);
        // and Near again, as quickly: near plots (area type 2)
        activity.findViewById(R.id.rb_near).performClick();
        assertEquals(2, EntityState.isSelectAreaType);
        assertFalse(EntityState.isLocalArea);
    }

    /** Near last used, the cloud tab opens on Near again; then the local tab: the page goes with its tab and does not live on beside the local list. */
    @Test
    public void cloudPageGoesWithItsTab() throws Exception {
        Entity.updateCloudUrl(CloudServer.start(0));
        // A static field, set before the activity and panel are built so the cloud tab reads it
        // when it opens.
        AllCloudSpaceFragment.cloudLocation = 1;
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        AreaFileFragment panel = new AreaFileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        panel.getView().findViewById(R.id.tab_two_search).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // findFragment on the first child of the cloud_fragment container returns the fragment
        // that hosts that view.
        Fragment cloudPage = FragmentManager.findFragment(((ViewGroup) activity.findViewById(R.id.cloud_fragment)).getChildAt(0));
        assertTrue(cloudPage instanceof SpaceNearFragment);
        panel.getView().findViewById(R.id.tab_one_search).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the local tab is chosen, the same page instance must no longer be attached.
        assertFalse(cloudPage.isAdded());
    }

    /** A cloud plot's stored data, asked for by its id, reaches the caller with the success code. */
    @Test
    public void cloudPlotDataIsHandedToTheCaller() throws Exception {
        Entity.updateCloudUrl(CloudServer.start(0));
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot12").add("password", "pw"));
        new CloudUtil().getToken(activity, "pilot12", "pw");
        String plot = "{\"workspace\":[{\"la\":30.1,\"lo\":114.7,\"type\":0,\"acc\":0},{\"la\":30.101,\"lo\":114.7,\"type\":0,\"acc\":0},"
                + "{\"la\":30.101,\"lo\":114.701,\"type\":0,\"acc\":0}],\"obstacle\":{},\"waypoint\":[]}";
        // The create reply's "value" is the new plot's id, which getInfo asks for.
        String id = new JSONObject(http.sendPost(Entity.urlSpaceCreate, new FormBody.Builder().add("token", Entity.token).add("name", "west field")
                .add("address", "").add("remark", "").add("type", "2").add("photo", "").add("data", plot))).getString("value");
        List<Message> replies = new ArrayList<>();
        // The handler is bound to the main looper, so replies arrive only while the test idles
        // that looper.
        UpdateCloudArea.getInfo(id, "2", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) takes a copy, because the looper recycles the original once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        });
        for (int i = 0; i < 50 && replies.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100); // the request is sent on its own thread
        }
        // The first reply must carry code 6.
        assertEquals(6, replies.get(0).what);
        // Parsing and re-serialising plot gives the same text layout the reply is expected to
        // have.
        assertEquals(new JSONObject(plot).toString(), replies.get(0).obj);
    }

    /** The pilot's plots on the stand-in server, the user beside them, and the Near page open. */
    private static SpaceNearFragment nearPage(String pilot, String... plots) throws Exception {
        // Shared setup for the Near tests. It starts the server, registers and logs in the pilot,
        // and seeds each plot as type "2" under the name "field". It then puts the user at {30.1,
        // 114.7} and commits the Near page. The page returns at once, so its downloads may still
        // be running and callers poll.
        Entity.updateCloudUrl(CloudServer.start(0));
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", pilot).add("password", "pw"));
        new CloudUtil().getToken(activity, pilot, "pw");
        for (String plot : plots) {
            http.sendPost(Entity.urlSpaceCreate, new FormBody.Builder().add("token", Entity.token).add("name", "field")
                    .add("address", "").add("remark", "").add("type", "2").add("photo", "").add("data", plot));
        }
        EntityState.getInstance().myPosition = new double[]{30.1, 114.7};
        SpaceNearFragment near = new SpaceNearFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, near).commitNow();
        return near;
    }

    /**
     * Depth-first, pre-order search of the view tree. It returns the first TextView whose text
     * equals the given string, or null. contentEquals compares characters only, so styled text
     * still matches.
     */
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
