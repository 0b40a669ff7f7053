// Stands in for the SDK's shaded OkHttp: hands on to okhttp3 (com.squareup.okhttp3:okhttp).
package com.qx.wz.net.okhttp3;

public final class MediaType {

    final okhttp3.MediaType real;

    private MediaType(okhttp3.MediaType real) {
        this.real = real;
    }

    public static MediaType parse(String string) {
        okhttp3.MediaType m = okhttp3.MediaType.parse(string);
        return m == null ? null : new MediaType(m);
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
