/*
 * Process-wide holder of one Volley RequestQueue built on the application context; the nested
 * holder class delays construction until the first getInstance call.
 */
package com.bravinor.store.lib.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyObject{

    private static RequestQueue queue;
    private static Context appContext;

    private static class VolleyHolder{
        private static final VolleyObject sInstance = new VolleyObject();
    }

    private VolleyObject(){
        queue = Volley.newRequestQueue(appContext);
    }

    public static VolleyObject getInstance(Context context){
        // appContext must be set before VolleyHolder is first loaded, because its constructor
        // builds the queue from it; once the queue exists, later contexts are ignored.
        if(queue == null){
            appContext = context.getApplicationContext();
        }
        return VolleyHolder.sInstance;
    }

    public RequestQueue getRequestQueue(){
        return queue;
    }

    public void updateRequestQueue(){
        // Callers still holding the earlier getRequestQueue result keep the stopped queue.
        queue.stop();
        queue = Volley.newRequestQueue(appContext);
    }
}
