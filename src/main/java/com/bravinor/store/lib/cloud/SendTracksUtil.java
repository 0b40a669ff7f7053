package com.bravinor.store.lib.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.FormBody;

/**
 * Sends the points of one flight's track to the cloud (Entity.urlFlight) as it is flown. A point
 * the cloud does not take is queued as an UPLOAD row in the offline database, which
 * CloudSQLiteServices sends later.
 */
public class SendTracksUtil {
    /** The flight's take-off time, ms; a new take-off time means a new flight. */
    public final long startTime;
    private final Context context;
    private final String serialNumber;
    private final String token;

    public SendTracksUtil(Context context, long startTime, String serialNumber, String token) {
        this.context = context;
        this.startTime = startTime;
        this.serialNumber = serialNumber;
        this.token = token;
    }

    /** Posts the point; blocking, so it is called from a worker thread. */
    public void sendTracks(LatLong position) {
        if (position == null) return;
        JSONObject point = new JSONObject();
        try {
            point.put("token", TextUtils.isEmpty(token) ? "0" : token);
            point.put("fcn", serialNumber);
            // Same job key as the finish report: serial number and start time / 100000.
            point.put("ft", startTime / 100000);
            point.put("gt", Entity.GPS_TIME);
            // Degrees × 1e7 as whole numbers, as the track records hold them.
            point.put("la", (int) (position.getLatitude() * 10000000));
            point.put("lo", (int) (position.getLongitude() * 10000000));
        } catch (JSONException e) {
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        Iterator<String> keys = point.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            body.add(key, point.optString(key));
        }
        String response = new HttpUtil().sendPost(Entity.urlFlight, body);
        if (TextUtils.isEmpty(response)) {
            queue(point.toString());
        }
    }

    private void queue(String json) {
        ContentValues values = new ContentValues();
        values.put("TYPE", "UPLOAD");
        values.put("PARAM", json);
        CloudDatabaseUtil dbUtil = new CloudDatabaseUtil(context, "BoyingCloudData.db", null);
        SQLiteDatabase db = dbUtil.getWritableDatabase();
        db.insert("CloudOfflineInfo", null, values);
        db.close();
        ParamEntity.getInstance(context).setInsertSQLite(true);
    }
}
