// Stands in for the SDK's shaded OkHttp: hands on to okhttp3 (com.squareup.okhttp3:okhttp).
package com.qx.wz.net.okhttp3;

public final class Request {

    final okhttp3.Request real;

    Request(okhttp3.Request real) {
        this.real = real;
    }

    public static class Builder {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();

        public Builder url(String url) {
            real.url(url);
            return this;
        }

        public Builder tag(Object tag) {
            real.tag(tag);
            return this;
        }

        public Builder addHeader(String name, String value) {
            real.addHeader(name, value);
            return this;
        }

        public Builder get() {
            real.get();
            return this;
        }

        public Builder post(RequestBody body) {
            real.post(body.real);
            return this;
        }

        public Request build() {
            return new Request(real.build());
        }
    }
}
