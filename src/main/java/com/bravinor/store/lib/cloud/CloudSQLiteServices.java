/*
 * Background service that drains the CloudOfflineInfo queue. onStartCommand schedules a timer task
 * that first runs 6 s after start and then every 60 s; each run checks connectivity, copies every
 * queued row into memory and hands the rows to sendDataToCloud. That method posts each row and
 * deletes it once a response comes back. An empty queue or any exception ends the service through
 * stopService, which also clears the insert flag that FinishJobRunnable sets when it queues a row.
 */
package com.bravinor.store.lib.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSQLiteServices extends Service {

    private String jobID = null;
    private Timer timer;
    private TimerTask task;
    private String token;
    private String userName;
    private String userId = null;
    private Context context;
    private ParamEntity entity;
    private static final String OFFLINE_TAG = "&offline=0";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start builds its own helper, timer and task, and the task keeps a reference to the
     * helper.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        entity = ParamEntity.getInstance(context);
        CloudDatabaseUtil dbUtil = new CloudDatabaseUtil(context, "BoyingCloudData.db", null);
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The tick is skipped when the network type is 0 or the shared network flag is
                // false; the timer keeps running, so the rows wait for a later tick.
                if (Utils.getNetWorkType(context) != 0 && EntityState.getInstance().NetWorkStatues) {
                    try {
                        SQLiteDatabase database = dbUtil.getWritableDatabase();
                        Cursor cursor = database.query("CloudOfflineInfo", new String[]{"TYPE", "PARAM", "ID"}, null, null, null, null, null);
                        // All rows are read and the cursor is closed before any send, so deleting
                        // rows during the sends does not disturb the query.
                        List<String[]> rows = new ArrayList<String[]>();
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                                String param = cursor.getString(cursor.getColumnIndex("PARAM"));
                                String rowId = cursor.getString(cursor.getColumnIndex("ID"));
                                rows.add(new String[]{type, param, rowId});
                            }
                            cursor.close();
                        }

                        if (rows.isEmpty()) {
                            database.close();
                            stopService();
                        } else sendDataToCloud(database, rows);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopService();
                    }
                }
            }
        };
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if
        // its process is killed.
        timer.schedule(task, 6000, 60000);
        return START_REDELIVER_INTENT;
    }

    private void stopService() {
        entity.setInsertSQLite(false);
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopSelf();
    }

    /**
     * Sends the rows in order and pauses 1 s after each. UPLOAD rows are posted as form fields to
     * Entity.urlFlight, and FINISH rows as token "0" plus data to Entity.urlFinish. Any other TYPE
     * sleeps 1 s and returns, leaving that row and every later one for the next tick.
     */
    private void sendDataToCloud(final SQLiteDatabase database, List<String[]> list) throws InterruptedException {
        HttpUtil httpUtil = new HttpUtil();
        for (String[] msg : list) {
            String response = "0";
            switch (msg[0]) {
                case "UPLOAD":
                    try {
                        response = httpUtil.sendPost(Entity.urlFlight, strToFormBody(msg[1]));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "FINISH":
                    response = httpUtil.sendPost(Entity.urlFinish, new FormBody.Builder()
                            .add("token", "0")
                            .add("data", msg[1]));
                    break;
                default:
                    Thread.sleep(1000);
                    return;
            }
            // A row is deleted whenever the response is non-empty, whatever its content. When an
            // UPLOAD row's PARAM is not valid JSON, response keeps its initial "0", so that row is
            // deleted too.
            if (!TextUtils.isEmpty(response))
                database.delete("CloudOfflineInfo", "ID=?", new String[]{msg[2]});
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a flat JSON object into form fields, one per top-level key; getString turns numbers
     * and nested values into text, so {"a":1,"b":"x"} gives a=1 and b=x. It throws JSONException
     * when the text is not an object.
     */
    private FormBody.Builder strToFormBody(String msg) throws JSONException {
        JSONObject jsonObject = new JSONObject(msg);
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.add(key, jsonObject.getString(key));
        }
        return builder;
    }
}
