// Stands in for the SDK's shaded OkHttp: hands on to okhttp3 (com.squareup.okhttp3:okhttp).
package com.qx.wz.net.okhttp3;

import java.io.IOException;

public final class Call {

    private final okhttp3.Call real;

    Call(okhttp3.Call real) {
        this.real = real;
    }

    public Response execute() throws IOException {
        return new Response(real.execute());
    }

    public void enqueue(final Callback callback) {
        real.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response r) {
                callback.onResponse(Call.this, new Response(r));
            }
        });
    }

    public void cancel() {
        real.cancel();
    }

    public boolean isCanceled() {
        return real.isCanceled();
    }
}
