/*
 * Runs once when the process starts and fills the static hooks the rest of the code reads: the
 * application context, the local broadcast manager kept in Entity, and whatever
 * Entity.loadCloudRoot loads from that context.
 */
package com.bravinor.store.lib.com.api;

import android.app.Application;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.lib.util.api.Entity;

/**
 * The application: keeps the application context where the code reaches it statically.
 */
public class DroidPlannerApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because the next two calls need it; until onCreate runs, anything reading
        // context, such as MavLinkMsgHandler passing it to ParamEntity, gets null.
        context = getApplicationContext();
        Entity.broadcast = LocalBroadcastManager.getInstance(context);
        Entity.loadCloudRoot(context);
    }
}
