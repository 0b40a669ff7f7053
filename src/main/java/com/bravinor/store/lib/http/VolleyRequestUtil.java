/*
 * Builds Volley GET, form POST and multipart log-upload requests and adds them to the shared
 * VolleyObject queue, with results sent to the listeners supplied by a VolleyListenerInterface.
 * Each method first cancels queued requests that carry the same non-null tag, so a newer request
 * with that tag replaces an older one that is still pending.
 */
package com.bravinor.store.lib.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bravinor.store.lib.http.basis.MultipartRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 封装网络请求get,post及日志文件上传
 *
 */
public class VolleyRequestUtil {

    /**
     * 网络请求GET
     */
    public static void RequestGet(Context context, String url, String tag, final Map<String, String> headers, VolleyListenerInterface vli) {
        VolleyObject volleyObject = VolleyObject.getInstance(context);
        // A null tag skips cancellation, and setTag(null) below leaves the request without a tag,
        // so it cannot be cancelled by tag later.
        if (tag != null) {
            volleyObject.getRequestQueue().cancelAll(tag);
        }
        StringRequest request;
        // With null headers, StringRequest's default headers apply.
        if (headers != null)
            request = new StringRequest(Request.Method.GET, url, vli.responseListener(),
                    vli.errorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }
            };
        else
            request = new StringRequest(Request.Method.GET, url, vli.responseListener(),
                    vli.errorListener());
        request.setTag(tag);
        volleyObject.getRequestQueue().add(request);
    }

    /**
     * 网络请求POST
     */
    public static void RequestPost(Context context, String url, String tag, final Map<String, String> params, final Map<String, String> headers, VolleyListenerInterface vli) {
        VolleyObject volleyObject = VolleyObject.getInstance(context);
        if (tag != null) {
            volleyObject.getRequestQueue().cancelAll(tag);
        }
        StringRequest request;
        // Both retry policies are set on the same request, and the later setRetryPolicy call
        // replaces this one.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        if (headers != null)
            request = new StringRequest(Request.Method.POST, url, vli.responseListener(),
                    vli.errorListener()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }
            };
        else
            request = new StringRequest(Request.Method.POST, url, vli.responseListener(),
                    vli.errorListener()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
        request.setRetryPolicy(retryPolicy);
        request.setTag(tag);
        // The policy in effect is the last one set: a 4000 ms timeout with one retry, and with the
        // default backoff multiplier of 1 the retry waits up to 4000 + 4000 × 1 = 8000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(4000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        volleyObject.getRequestQueue().add(request);
    }

    /**
     * 上传日志文件
     */
    public static void RequestLogFile(Context context, String url, String tag, List<File> fileList, VolleyListenerInterface vli) {
        VolleyObject volleyObject = VolleyObject.getInstance(context);
        if (tag != null) {
            volleyObject.getRequestQueue().cancelAll(tag);
        }
        // MultipartRequest takes the error listener before the response listener, the reverse of
        // StringRequest's order.
        MultipartRequest multipartRequest = new MultipartRequest(url, fileList, vli.errorListener(), vli.responseListener());
        multipartRequest.setTag(tag);
        volleyObject.getRequestQueue().add(multipartRequest);
    }

}
