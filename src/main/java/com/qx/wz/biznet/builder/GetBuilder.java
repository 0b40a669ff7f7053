/*
 * build hands the collected fields to GetRequest and wraps the request in a RequestCall; a missing
 * url makes the request constructor throw IllegalArgumentException.
 */
package com.qx.wz.biznet.builder;

import com.qx.wz.biznet.request.GetRequest;
import com.qx.wz.biznet.request.RequestCall;

/**
 * GET with the params in the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers).build();
    }
}
