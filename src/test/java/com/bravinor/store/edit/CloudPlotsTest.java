package com.bravinor.store.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.edit.dialogs.FullScreenSearchDialog;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.loginutils.CloudUtil;
import com.bravinor.store.stubs.cloud.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

/**
 * The cloud plot list on the stand-in server: the pilot's plot is listed, the cloud search shows
 * its preview, and deleting it from the list removes it from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlotsTest {

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void myCloudPlotIsListedAndDeleted() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Entity.updateCloudUrl("http://127.0.0.1:" + port + "/");
        CloudServer.start(port);
        DroidPlannerActivity activity = Robolectric.buildActivity(DroidPlannerActivity.class).setup().get();
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot7").add("password", "pw"));
        new CloudUtil().getToken(activity, "pilot7", "pw");
        String plot = "{\"workspace\":[{\"la\":30.1,\"lo\":114.7,\"type\":0,\"acc\":0},{\"la\":30.101,\"lo\":114.7,\"type\":0,\"acc\":0},"
                + "{\"la\":30.101,\"lo\":114.701,\"type\":0,\"acc\":0}],\"obstacle\":{},\"waypoint\":[]}";
        String photo = new JSONObject(http.sendPost(Entity.urlSpaceImg, new FormBody.Builder().add("token", Entity.token).add("avatar",
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))).getString("value");
        http.sendPost(Entity.urlSpaceCreate, new FormBody.Builder().add("token", Entity.token).add("name", "east field")
                .add("address", "").add("remark", "").add("type", "2").add("photo", photo).add("data", plot));

        SpaceCloudFragment list = new SpaceCloudFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        ListView listView = list.getView().findViewById(R.id.listview);
        for (int i = 0; i < 50 && listView.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("east field", ((TextView) row.findViewById(R.id.tv_listview_name)).getText().toString());

        // the cloud search (as AreaFileFragment opens it on the cloud tab): Glide loads the preview
        FullScreenSearchDialog search = new FullScreenSearchDialog(activity, R.style.plot);
        search.isLocalArea = 1;
        search.show();
        EditText query = search.findViewById(R.id.et_search);
        query.setText("east");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        GridView results = search.findViewById(R.id.rv_search);
        ImageView preview = null;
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
        findByText(confirm.getWindow().getDecorView(), activity.getString(R.string.button_setup_determine)).performClick();
        int left = 1;
        for (int i = 0; i < 50 && left > 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            left = new JSONObject(http.sendPost(Entity.urlSpaceList, new FormBody.Builder().add("token", Entity.token)
                    .add("type", "2"))).getJSONArray("value").length();
        }
        assertEquals(0, left);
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
