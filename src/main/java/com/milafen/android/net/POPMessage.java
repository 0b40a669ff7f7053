/*
 * Describes one API call: its name, optional policy, headers, body parameters, protocol and cache
 * settings, and sends itself through its client's asyncSend or blocking send.
 */
package com.milafen.android.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class POPMessage {

    public final POPClient client;
    public final String name;

    public POPClientPolicy policy;
    public Map<String, String> headers;
    public Map<String, Object> params;
    public String protocol;
    public int cacheType;
    public String cacheKey;

    public POPMessage(POPClient client, String api) {
        this.client = client;
        this.name = api;
    }

    public POPMessage policy(POPClientPolicy policy) {
        this.policy = policy;
        return this;
    }

    /**
     * Both maps are created on first use and keep insertion order; repeating a key replaces its
     * value in place.
     */
    public POPMessage header(String key, String value) {
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, value);
        return this;
    }

    public POPMessage bodyParam(String key, Object value) {
        if (params == null) {
            params = new LinkedHashMap<String, Object>();
        }
        params.put(key, value);
        return this;
    }

    public <T> Future<T> asyncSend(Class<T> clazz, FeedbackCallback<T> callback) {
        return this.client.asyncSend(this, clazz, callback);
    }

    public <T> T send(Class<T> clazz) throws InterruptedException,
            ExecutionException, TimeoutException {
        return this.client.send(this, clazz);
    }

    /**
     * policy is read directly, so it must be set, either through policy() or by a prior send,
     * which fills in the client's.
     */
    public String deviceId() {
        return policy.deviceId;
    }
}
