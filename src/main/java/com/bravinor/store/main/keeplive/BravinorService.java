/*
 * Runs the base keep-alive service's start handling unchanged and logs this process's id each time
 * a start command arrives.
 */
package com.bravinor.store.main.keeplive;

import android.content.Intent;
import android.util.Log;

public class BravinorService extends KeepliveService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int result=super.onStartCommand(intent, flags, startId);

        Log.d("keeplive", "DemoService process = " + android.os.Process.myPid());
        return result;
    }
}
