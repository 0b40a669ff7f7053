/*
 * Background service that listens on the app-local broadcast bus for flight events and turns them
 * into track uploads and job-finish calls. onCreate registers the receiver and onDestroy
 * unregisters it. A SEND_CLOUD_START event stamps EntityState.start_time from Entity.GPS_TIME, and
 * each GPS_POSITION event queues a track upload tagged with that start time. A SEND_CLOUD_FINISH
 * event hands the start time, token, GPS time and last position to FinishJobRunnable, then resets
 * start_time to 0. Start and finish are acted on only while EntityState.isConnectGPRS is false.
 */
package com.bravinor.store.main.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.lib.cloud.FinishJobRunnable;
import com.bravinor.store.lib.cloud.SendTracksUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;

public class GPSService extends Service {
    /**
     * Static and filled once in the static block; only the actions added there are delivered to
     * the receiver.
     */
    private static final IntentFilter eventFilter = new IntentFilter();
    private LocalBroadcastManager broadcastManager;

    static {
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.GPS_POSITION");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_ARMING");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.SEND_CLOUD_FINISH");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.SEND_CLOUD_START");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.PROMPT_STATES");
    }

    private BroadcastReceiver recerver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.o3dr.services.android.lib.attribute.event.GPS_POSITION".equals(intent.getAction())) {
                if (EntityState.getInstance().dronePosition != null) {
                    if (!EntityState.getInstance().dronePosition.isNull()) {
                        Log.e("ida", "接收到GPS_POSITION" + EntityState.getInstance().dronePosition.getLatitude() + "起飞时间" + EntityState.getInstance().start_time);
                    }
                }
                // Runs on every position event, even when the position is null, because the queued
                // upload task checks for null itself.
                addFlightPoint(EntityState.getInstance().start_time);
            } else if ("com.o3dr.services.android.lib.attribute.event.STATE_ARMING".equals(intent.getAction())) {
            } else if ("com.o3dr.services.android.lib.attribute.event.SEND_CLOUD_START".equals(intent.getAction())) {
                Log.e("ida", "SEND_CLOUD_START__ACTION" + EntityState.getInstance().isConnectGPRS);
                if (!EntityState.getInstance().isConnectGPRS) {
                    // start_time keys the current job; addFlightPoint builds a new uploader
                    // whenever this value changes.
                    EntityState.getInstance().start_time = Entity.GPS_TIME;
                    Log.i("ida", "GPS_Service_start_time" + Entity.GPS_TIME);
                }
            } else if ("com.o3dr.services.android.lib.attribute.event.SEND_CLOUD_FINISH".equals(intent.getAction())) {
                Log.e("ida", "SEND_CLOUD_FINISH__ACTION");
                if (!EntityState.getInstance().isConnectGPRS) {
                    finishJob();
                }
            } else if ("com.o3dr.services.android.lib.attribute.event.CONNECT_GPRS_START".equals(intent.getAction())) {
                Log.e("ida", "CONNECT_GPRS_START___ACTION");
            } else if ("com.o3dr.services.android.lib.attribute.event.CONNECT_GPRS_FINISH".equals(intent.getAction())) {
                Log.e("ida", "CONNECT_GPRS_FINISH__ACTION");
            } else if ("com.o3dr.services.android.lib.attribute.event.PROMPT_STATES".equals(intent.getAction())) {
            }
        }
    };

    private SendTracksUtil sendTracks;

    public GPSService() {
    }

    /**
     * The runnable is built with the current start_time before the field is cleared to 0, so the
     * reset does not change the value it sends.
     */
    public void finishJob() {
        Entity.executorService.execute(new FinishJobRunnable(GPSService.this, EntityState.getInstance().start_time, Entity.token, Entity.GPS_TIME, EntityState.getInstance().dronePosition));
        EntityState.getInstance().start_time = 0L;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.e("ida", "判断GPS_service是否开启----onCreate");
        // The application context is used so the manager is not tied to this service's own
        // context; delivery goes to the main thread.
        broadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        broadcastManager.registerReceiver(recerver, eventFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ida", "判断GPS_sevice是否被杀死----onDestroy");
        // Matches the registration in onCreate so the receiver does not outlive the service.
        broadcastManager.unregisterReceiver(recerver);
    }


    /**
     * Keeps one SendTracksUtil per start time. With an uploader built for start time 1000, a call
     * with 1000 reuses it, while a call with 2000 drops it and builds a new one. A new one is
     * built only if EntityState.myDrone is set; otherwise sendTracks stays null and this point is
     * not sent.
     */
    public void addFlightPoint(long startTime) {
        //起飞时间变化时丢弃旧的轨迹上传对象
        if (sendTracks != null) {
            if (sendTracks.startTime != startTime) {
                sendTracks = null;
            }
        }
        if (sendTracks == null && EntityState.getInstance().myDrone != null)
            sendTracks = new SendTracksUtil(GPSService.this, startTime, ParamEntity.getInstance(this).getSerialNumber(), Entity.token);
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The field is read once into a local so the null check and the send use the same
                // object even if another call replaces sendTracks in the meantime.
                SendTracksUtil tracks = sendTracks;
                if (EntityState.getInstance().dronePosition != null && tracks != null) {
                    tracks.sendTracks(EntityState.getInstance().dronePosition);
                }
            }
        });
    }
}
