package com.bravinor.store.lib.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.service.MAVLinkClient;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.sun.net.httpserver.HttpServer;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A finished job's report: queued in SQLite while the cloud is down, sent once it is up. */
@RunWith(RobolectricTestRunner.class)
public class FinishJobReportTest {
    private HttpServer cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop(0);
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
        new FinishJobRunnable(context, start, "tok", start + 600_000, new LatLong(30.5, 114.25)).run();
        assertEquals(1, queuedRows(context));
        assertTrue(ParamEntity.getInstance(context).getInsertSQLite());

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        cloud.createContext("/track/finish/gcs/v1", exchange -> {
            received.add(read(exchange.getRequestBody()));
            byte[] reply = "{\"errno\": 0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        cloud.start();

        Robolectric.buildService(CloudSQLiteServices.class).create().startCommand(0, 1);
        String form = received.poll(15, TimeUnit.SECONDS);
        String data = null;
        for (String pair : form.split("&")) {
            if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), "UTF-8");
        }
        JSONObject report = new JSONObject(new String(java.util.Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
        assertEquals("FC-0042", report.getString("fcn"));
        assertEquals(305000000, report.getInt("la"));
        assertEquals(10, report.getInt("duration"));
        for (int i = 0; i < 50 && queuedRows(context) > 0; i++) Thread.sleep(100);
        assertEquals(0, queuedRows(context));
    }

    private static int queuedRows(Context context) {
        try (android.database.Cursor c = new CloudDatabaseUtil(context, "BoyingCloudData.db", null)
                .getReadableDatabase().rawQuery("SELECT COUNT(*) FROM CloudOfflineInfo", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
