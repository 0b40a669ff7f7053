/*
 * Adapts a single object into Volley's separate success and error listeners.
 */
package com.bravinor.store.lib.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The two outcomes of a Volley request in one object: the reply text goes to onMySuccess, a
 * failure to onMyError.
 */
public abstract class VolleyListenerInterface {

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    /**
     * Each call returns a new listener that forwards the reply string to onMySuccess; it is
     * passed, together with errorListener(), to the request.
     */
    public Response.Listener<String> responseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
    }

    /**
     * Forwards the VolleyError unchanged to onMyError.
     */
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
