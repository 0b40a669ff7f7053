/*
 * Two static factories: one for JSON text and one that hands a form map to RequestBody.form.
 */
package com.qx.wz.biznet.util;

import com.qx.wz.net.okhttp3.MediaType;
import com.qx.wz.net.okhttp3.RequestBody;

import java.util.Map;

/**
 * Request bodies of the REST client.
 */
public final class OkHttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    public static RequestBody createRequestBody(String json) {
        // A null json gives an empty body, still typed as application/json with UTF-8.
        return RequestBody.create(JSON, json == null ? "" : json);
    }

    public static RequestBody createRequestBody(Map<String, String> params) {
        return RequestBody.form(params);
    }
}
