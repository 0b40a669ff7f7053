/*
 * parseResponse returns null when the reply has no body and its whole text otherwise; subclasses
 * still supply onSuccess and onError.
 */
package com.qx.wz.biznet.callback;

import com.qx.wz.net.okhttp3.Response;

/**
 * Hands on the reply body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseResponse(Response response) throws Exception {
        return response.body() == null ? null : response.body().string();
    }
}
