// Stands in for the SDK's shaded OkHttp: hands on to okhttp3 (com.squareup.okhttp3:okhttp).
package com.qx.wz.net.okhttp3;

public final class Response {

    private final okhttp3.Response real;

    Response(okhttp3.Response real) {
        this.real = real;
    }

    public int code() {
        return real.code();
    }

    public boolean isSuccessful() {
        return real.isSuccessful();
    }

    public okhttp3.ResponseBody body() {
        return real.body();
    }
}
