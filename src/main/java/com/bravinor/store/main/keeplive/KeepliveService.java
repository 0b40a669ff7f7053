/*
 * A started service that never binds and asks to be recreated after its process is killed.
 */
package com.bravinor.store.main.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service: asks the system to restart it when its process is killed.
 */
public class KeepliveService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after a kill and call this again,
        // with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
