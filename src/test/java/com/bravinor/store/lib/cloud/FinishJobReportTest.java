package com.bravinor.store.lib.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.UrlConstants;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.service.MAVLinkClient;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.loginutils.CloudUtil;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.stubs.cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import okhttp3.FormBody;

/** A finished job's report: queued in SQLite while the cloud is down, sent once it is up. */
@RunWith(RobolectricTestRunner.class)
public class FinishJobReportTest {

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void reportWaitsInTheQueueWhileTheCloudIsDownAndIsSentWhenItIsUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Entity.updateCloudUrl("http://127.0.0.1:" + port + "/");
        ParamEntity.getInstance(context).setSerialNumber("FC-0042");
        MAVLinkClient.createDrone(context);
        EntityState.getInstance().NetWorkStatues = true;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);

        long start = System.currentTimeMillis() - 600_000;
        new FinishJobRunnable(context, start, "0", start + 600_000, new LatLong(30.5, 114.25)).run();
        assertEquals(1, queuedRows(context));
        assertTrue(ParamEntity.getInstance(context).getInsertSQLite());

        // The cloud comes up; the pilot who owns the aircraft logs in through the app.
        CloudServer.start(port);
        HttpUtil http = new HttpUtil();
        http.sendPost(Entity.url_regist, new FormBody.Builder().add("username", "pilot42").add("password", "pw"));
        new CloudUtil().getToken(context, "pilot42", "pw");
        http.sendPost(Entity.URLRegisterDevice, new FormBody.Builder().add("token", Entity.token).add("FC_SN", "FC-0042"));

        Robolectric.buildService(CloudSQLiteServices.class).create().startCommand(0, 1);
        for (int i = 0; i < 150 && queuedRows(context) > 0; i++) Thread.sleep(100);
        assertEquals(0, queuedRows(context));

        JSONArray jobs = new JSONObject(http.sendPost(UrlConstants.URL_JOB_LIST,
                new FormBody.Builder().add("token", Entity.token))).getJSONArray("value");
        assertEquals(1, jobs.length());
        JSONObject job = jobs.getJSONObject(0);
        assertEquals("FC-0042", job.getString("nameplate"));
        assertEquals(1, job.getInt("jobState"));
        assertEquals(305000000, job.getInt("la"));
        assertEquals("10", job.getString("duration"));
    }

    private static int queuedRows(Context context) {
        try (android.database.Cursor c = new CloudDatabaseUtil(context, "BoyingCloudData.db", null)
                .getReadableDatabase().rawQuery("SELECT COUNT(*) FROM CloudOfflineInfo", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
