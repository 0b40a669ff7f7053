/*
 * Turns Retrofit's two failure kinds into one checked QxException and returns the parsed body on
 * success. NetBizCenter's adapter creates one of these per API call.
 */
package com.qx.wz.nettime.network.adapter;

import com.qx.wz.biznet.exception.QxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A Retrofit call run on the calling thread: the decoded body, or a QxException with the HTTP
 * status (or -1 when the request did not get through).
 */
public class QxCall<T> {

    private final Call<T> call;

    public QxCall(Call<T> call) {
        this.call = call;
    }

    /**
     * Blocks the calling thread until the reply arrives. A Retrofit Call can run only once, so a
     * second execute on the same QxCall throws from Retrofit.
     */
    public T execute() throws QxException {
        Response<T> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            // A network failure maps to code -1, and String.valueOf turns a null message into the
            // text null.
            throw new QxException(-1, String.valueOf(e.getMessage()));
        }
        if (!response.isSuccessful()) {
            // A non-2xx reply, such as 404, throws with that code and the status text, and its
            // body is not read.
            throw new QxException(response.code(), response.message());
        }
        // A 2xx reply can still yield null, as with a 204 that has no content.
        return response.body();
    }

    /**
     * Callable from another thread; a running execute is then aborted through the IOException path
     * with code -1.
     */
    public void cancel() {
        call.cancel();
    }
}
