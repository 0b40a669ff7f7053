/*
 * Supplies no body and rebuilds the URL with the params appended before issuing a GET on the
 * builder prepared by OkHttpRequest.
 */
package com.qx.wz.biznet.request;

import android.net.Uri;

import com.qx.wz.net.okhttp3.Request;
import com.qx.wz.net.okhttp3.RequestBody;

import java.util.Map;

/**
 * GET request; params go into the query string.
 */
public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        if (params != null && !params.isEmpty()) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                uriBuilder.appendQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(uriBuilder.build().toString());
        }
        return builder.get().build();
    }
}
