/*
 * Reads the global drone's state from EntityState and packs it into one JSON point of scaled
 * integer fields. It wraps the point with the job key into a form and posts it through HttpUtil on
 * the calling thread. When the reply is empty, queue stores the whole form as JSON in the offline
 * table and sets the prefs flag that marks pending rows. Nothing is retried here.
 */
package com.bravinor.store.lib.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.DroidMessage;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.Flow;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.GPS;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.State;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.mavlink.MavlinkSensors;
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
    /**
     * An empty or null token is sent as "0".
     */
    private final String token;

    public SendTracksUtil(Context context, long startTime, String serialNumber, String token) {
        this.context = context;
        this.startTime = startTime;
        this.serialNumber = serialNumber;
        this.token = token;
    }

    /**
     * Posts the point with the drone's state in the fields and scales the job page's TrackInfo reads; blocking, so it
     * is called from a worker thread. The job key (token, fcn, ft) goes in the form, the point as JSON in "data" (its
     * own "ft" is the flight time).
     */
    public void sendTracks(LatLong position) {
        // A null position returns without posting or queuing anything.
        if (position == null) return;
        Drone drone = EntityState.getInstance().myDrone;
        JSONObject form = new JSONObject();
        try {
            State state = drone.getState();
            GPS gps = drone.getGps();
            Flow flow = drone.getFlow();
            DroidMessage message = drone.getDroidMessage();
            MavlinkSensors health = drone.getBattery().getSensorsHealth();
            // Missing sensor health is replaced by MavlinkSensors(0), so the health fields below
            // still get values.
            if (health == null) health = new MavlinkSensors(0);
            double altitude = drone.getAltitude().getAltitude();
            long mode = state.getMode().getNumber();
            JSONObject point = new JSONObject();
            point.put("gt", Entity.GPS_TIME);
            // Pitch and roll in tenths of a degree offset by 1800, yaw in tenths of a degree.
            point.put("p", (int) Math.round(drone.getOrientation().getPitch() * 10) + 1800);
            // Example: a pitch of -2.35 degrees gives Math.round(-23.5) = -23, plus 1800 gives
            // 1777.
            point.put("r", (int) Math.round(drone.getOrientation().getRoll() * 10) + 1800);
            point.put("y", (int) Math.round(drone.getOrientation().getYaw() * 10));
            // Speed, heights, throttle, pump, flow and spray width × 10.
            point.put("s", (int) Math.round(drone.getSpeed().getGroundSpeed() * 10));
            point.put("rh", (int) Math.round(altitude * 10));
            // rh and bh both carry the same altitude.
            point.put("bh", (int) Math.round(altitude * 10));
            point.put("ft", state.getFlightTime());
            // Unlike its neighbours, the throttle is neither rounded nor cast.
            point.put("a", drone.getThrottle().getThrottle() * 10);
            // Battery voltage in mV, as SYS_STATUS reports it.
            point.put("v", (int) Math.round(drone.getBattery().getBattVolt() * 1000));
            // The job page's modes: 0 attitude (STABILIZE), 2 position hold (LOITER), 3 autonomous (AUTO), 4 altitude
            // hold (ALT_HOLD), other numbers hover/wait.
            point.put("m", mode == 0 ? 0 : mode == 5 ? 2 : mode == 3 ? 3 : mode == 2 ? 4 : 5);
            point.put("st", state.isFlying() ? 1 : 0);
            // Degrees × 1e7 as whole numbers, as the track records hold them.
            point.put("la", (int) (position.getLatitude() * 10000000));
            point.put("lo", (int) (position.getLongitude() * 10000000));
            // Whole metres, rounded.
            point.put("h", (int) Math.round(altitude));
            point.put("pu", message.getPump() * 10);
            point.put("ps", message.getLevel());
            // Sensors: 1 healthy, 0 not, from SYS_STATUS.
            point.put("g", health.getGyro() ? 1 : 0);
            point.put("re", health.getRc_receiver() ? 1 : 0);
            point.put("ac", health.getAccelerometer() ? 1 : 0);
            point.put("c", health.getCompass() ? 1 : 0);
            point.put("gv", health.getRadar() ? 1 : 0);
            // The Z vibration, rounded to a whole number.
            point.put("sh", Math.round(drone.getVibration().getZ()));
            point.put("sc", gps.getSatCount());
            point.put("gm", gps.getFixTypeNumeric());
            // Example: an EPH of 1.25 is sent as 125.
            point.put("gp", (int) Math.round(gps.getGpsEPH() * 100));
            point.put("f", Math.round(flow.getFlowrate() * 10));
            // The parameter is text: "1.5" gives 15, while a non-number throws
            // NumberFormatException, which the JSONException catch does not catch.
            point.put("pd", (int) (Double.parseDouble(ParamEntity.getInstance(context).get_AB_LINE_FD_DIST()) * 10));
            // pv, area (mu) and distances in the finish report's scales (FinishJobRunnable).
            point.put("pv", flow.getYunwangData() / 100f);
            point.put("wa", Math.round(flow.getAcresValue() * 100));
            // Truncating division: 1234 gives 123.
            point.put("wd", (int) (EntityState.getInstance().work_dis / 10f));
            point.put("fd", (int) (EntityState.getInstance().fly_dis / 10f));
            // Example: a startTime of 1234567890123 gives 12345678, the same value as the form's
            // ft.
            point.put("his", startTime / 100000);
            form.put("token", TextUtils.isEmpty(token) ? "0" : token);
            form.put("fcn", serialNumber);
            // Same job key as the finish report: serial number and start time / 100000.
            form.put("ft", startTime / 100000);
            // The point travels as one string field, so the form has exactly four keys.
            form.put("data", point.toString());
        } catch (JSONException e) {
            // A JSON failure, such as a NaN or infinite number, drops the point without queuing
            // it.
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        Iterator<String> keys = form.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into its text for the form.
            body.add(key, form.optString(key));
        }
        // Blocking network call, which is why the method must stay off the main thread.
        String response = new HttpUtil().sendPost(Entity.urlFlight, body);
        // Only an empty or null reply queues the point; any non-empty reply counts as delivered.
        if (TextUtils.isEmpty(response)) {
            // The full form is queued, key and point together, so the later send has the same
            // fields.
            queue(form.toString());
        }
    }

    private void queue(String json) {
        ContentValues values = new ContentValues();
        values.put("TYPE", "UPLOAD");
        values.put("PARAM", json);
        CloudDatabaseUtil dbUtil = new CloudDatabaseUtil(context, "BoyingCloudData.db", null);
        // Each queue call opens and closes its own helper and database.
        SQLiteDatabase db = dbUtil.getWritableDatabase();
        db.insert("CloudOfflineInfo", null, values);
        db.close();
        // The flag is raised only after the insert, so a reader that sees it finds the row.
        ParamEntity.getInstance(context).setInsertSQLite(true);
    }
}
