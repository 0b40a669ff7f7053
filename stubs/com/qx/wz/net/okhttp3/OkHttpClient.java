// Stands in for the SDK's shaded OkHttp: hands on to okhttp3 (com.squareup.okhttp3:okhttp).
package com.qx.wz.net.okhttp3;

import java.util.concurrent.TimeUnit;

public class OkHttpClient {

    private final okhttp3.OkHttpClient real;

    /**
     * Unlike okhttp3, one argument here sets the connect, read and write timeouts.
     */
    public OkHttpClient(long timeoutSeconds) {
        real = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    public Call newCall(Request request) {
        return new Call(real.newCall(request.real));
    }
}
