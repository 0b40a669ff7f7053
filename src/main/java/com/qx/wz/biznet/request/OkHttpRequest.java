/*
 * The constructor does all shared setup on one Request.Builder: url, optional tag, each header and
 * the wz-acs-timestamp header. Subclasses add the body and method in buildRequest, which
 * generateRequest reaches. build only wraps the request in a RequestCall.
 */
package com.qx.wz.biznet.request;

import com.qx.wz.biznet.QxHttp;
import com.qx.wz.net.okhttp3.Request;
import com.qx.wz.net.okhttp3.RequestBody;

import java.util.Map;

/**
 * One request of the REST client: builds the OkHttp request from url, tag, headers and params.
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        // Checked first, so a builder that never got a url fails here with
        // IllegalArgumentException.
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        builder.url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                builder.addHeader(h.getKey(), h.getValue());
            }
        }
        // Read at construction, so the timestamp must be set on QxHttp before the request object
        // is made; a later change does not reach it.
        if (QxHttp.SERVICE.getTimestamp() != null) {
            builder.addHeader("wz-acs-timestamp", QxHttp.SERVICE.getTimestamp());
        }
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest() {
        return buildRequest(buildRequestBody());
    }
}
