// Stands in for the SDK's shaded OkHttp: hands on to okhttp3 (com.squareup.okhttp3:okhttp).
package com.qx.wz.net.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    /**
     * Unlike okhttp3.Callback, onResponse here declares no IOException.
     */
    void onResponse(Call call, Response response);
}
