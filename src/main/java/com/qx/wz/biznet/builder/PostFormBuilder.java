/*
 * build hands the collected fields to PostFormRequest.
 */
package com.qx.wz.biznet.builder;

import com.qx.wz.biznet.request.PostFormRequest;
import com.qx.wz.biznet.request.RequestCall;

import java.util.Map;

/**
 * POST with the params form-encoded.
 */
public class PostFormBuilder extends OkHttpRequestBuilder {

    public PostFormBuilder params(Map<String, String> params) {
        // Keeps the caller's map itself and replaces any params added before; later addParams
        // calls put into that map.
        this.params = params;
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers, null).build();
    }
}
