/*
 * Subclasses only decide which request build() creates. The setters return this for chaining,
 * typed as the base class.
 */
package com.qx.wz.biznet.builder;

import com.qx.wz.biznet.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects url, tag, headers and params of one request; build() makes its RequestCall.
 */
public abstract class OkHttpRequestBuilder {
    protected String url;
    protected Object tag;
    /**
     * headers and params stay null until the first add, and the request classes treat null as
     * none.
     */
    protected Map<String, String> headers;
    protected Map<String, String> params;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public OkHttpRequestBuilder addHeader(String key, String value) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        // Insertion order is kept, and adding a key again replaces its value, e.g.
        // addHeader("a","1") then addHeader("a","2") sends only "2".
        headers.put(key, value);
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String value) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public abstract RequestCall build();
}
