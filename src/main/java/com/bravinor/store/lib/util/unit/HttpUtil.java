/*
 * Sends a form POST of the username and password to CloudEntity.urlToken and folds the reply into
 * one string, so a caller can tell a 400 answer, a body and every other outcome (null) apart.
 * execute() blocks the calling thread, so this must run off Android's main thread.
 */
package com.bravinor.store.lib.util.unit;

import com.bravinor.store.lib.cloud.CloudEntity;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The cloud login call. */
public class HttpUtil {
    /**
     * One client per HttpUtil; OkHttp clients keep their own connection pool, so reusing this
     * instance lets calls share connections.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the account to the cloud's token endpoint. Returns the reply body, "400" when the
     * server answers 400, or null when the server can't be reached or answers otherwise.
     */
    public String getToken(String username, String password) {
        FormBody body = new FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .build();
        Request request = new Request.Builder().url(CloudEntity.urlToken).post(body).build();
        // try-with-resources closes the response on every return path, including the early "400"
        // and null returns.
        try (Response response = client.newCall(request).execute()) {
            // Tested before isSuccessful: a 400 is not successful, so without this check it would
            // come back as null like any other failure.
            if (response.code() == 400) {
                return "400";
            }
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }
}
