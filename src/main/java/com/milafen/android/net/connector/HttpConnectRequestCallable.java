/*
 * call runs the whole exchange on the caller's thread. request turns the parameters into strings,
 * builds the path, optional signature and query, and opens an HttpURLConnection, writing the form
 * for POST. It then passes response headers to the callback, checks the status, caches the raw
 * text and converts it. Each outcome also reaches the optional callback: feedbackHeader for each
 * header, then feedbackBody on success or failed on any exception. That exception is rethrown, so
 * the Future sees it too.
 */
package com.milafen.android.net.connector;

import com.milafen.android.cache.Cache;
import com.milafen.android.common.util.Ulog;
import com.milafen.android.net.FeedbackCallback;
import com.milafen.android.net.POPClientPolicy;
import com.milafen.android.net.POPMessage;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Sends one POPMessage over HTTP: POST (or GET) to http://host:port/&lt;protocol&gt;/&lt;api&gt;/ak/&lt;appKey&gt;
 * with the body fields form-encoded (objects as JSON), signed with _sign when the policy asks for
 * it, and decodes the JSON reply into the return class.
 */
public class HttpConnectRequestCallable<T> implements Callable<T> {

    private static final String TAG = "HttpConnect";

    private final POPMessage message;
    private final Class<T> returnClass;
    private final FeedbackCallback<T> callback;
    private final String ua;

    public HttpConnectRequestCallable(POPMessage message, Class<T> returnClass, FeedbackCallback<T> callback, String ua) {
        this.message = message;
        this.returnClass = returnClass;
        this.callback = callback;
        this.ua = ua;
    }

    @Override
    public T call() throws Exception {
        try {
            T result = request();
            // An exception thrown by feedbackBody itself lands in the catch below, so failed then
            // also runs for the same call.
            if (callback != null) {
                callback.feedbackBody(result);
            }
            return result;
        } catch (Exception e) {
            Ulog.w(TAG, "API [" + message.name + "] failed: " + e);
            if (callback != null) {
                callback.failed(e);
            }
            throw e;
        }
    }

    private T request() throws Exception {
        POPClientPolicy policy = message.policy;
        // LinkedHashMap keeps the message's parameter order, which both the signer and the form
        // body receive.
        Map<String, String> params = new LinkedHashMap<>();
        if (message.params != null) {
            for (Map.Entry<String, Object> e : message.params.entrySet()) {
                Object v = e.getValue();
                // null becomes "", a String is used as is, and anything else is serialized with
                // fastjson, e.g. a List [1,2] is sent as the text "[1,2]".
                params.put(e.getKey(), v == null ? "" : v instanceof String ? (String) v : JSON.toJSONString(v));
            }
        }
        // e.g. protocol "2.0", name "user.get" and appKey "K" give "/2.0/user.get/ak/K". The same
        // path is both signed and requested.
        String path = "/" + message.protocol + "/" + message.name + "/ak/" + policy.appKey;
        // One timestamp feeds both the signature and the timestamp query parameter, so the two
        // always agree.
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringBuilder query = new StringBuilder();
        if (policy.useSignture) {
            String sign = WzNativeGlueUtil.buildSignature(path, params, timestamp, policy.appKey, policy.appSecret);
            // A null signature becomes an IOException, so the request is never sent unsigned when
            // signing is asked for.
            if (sign == null) {
                throw new IOException("request signer (native library) is not loaded");
            }
            query.append("_sign=").append(URLEncoder.encode(sign, "UTF-8"));
        }
        if (policy.requestSendTimestamp) {
            query.append(query.length() > 0 ? "&" : "").append("timestamp=").append(timestamp);
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), policy.contentCharset)).append('=')
                    .append(URLEncoder.encode(e.getValue(), policy.contentCharset));
        }
        boolean get = "GET".equalsIgnoreCase(policy.method);
        if (get && form.length() > 0) {
            // For GET, the form fields follow the signing fields, e.g.
            // "_sign=ab&timestamp=123&id=7".
            query.append(query.length() > 0 ? "&" : "").append(form);
        }
        // SSL picks sslPort, otherwise port. "?" is added only for a non-empty query, so a POST
        // without signing or timestamp has a bare path.
        URL url = new URL(policy.useSSL ? "https" : "http", policy.serverHost,
                policy.useSSL ? policy.sslPort : policy.port, path + (query.length() > 0 ? "?" + query : ""));

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(policy.connTimeout);
            conn.setReadTimeout(policy.readTimeout);
            conn.setRequestMethod(get ? "GET" : "POST");
            if (ua != null) {
                conn.setRequestProperty("User-Agent", ua);
            }
            if (policy.deviceId != null) {
                conn.setRequestProperty("deviceId", policy.deviceId);
            }
            // Message headers are set after User-Agent and deviceId, so a header of the same name
            // replaces them. The POST Content-Type set below wins over a message header.
            if (message.headers != null) {
                for (Map.Entry<String, String> h : message.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + policy.contentCharset);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(form.toString().getBytes(policy.contentCharset));
                }
            }
            int code = conn.getResponseCode();
            if (callback != null) {
                // Headers reach the callback before the status check, so they are reported for
                // error replies too. The null key of the status line is skipped, and only the
                // first value of each name is passed.
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty()) {
                        callback.feedbackHeader(h.getKey(), h.getValue().get(0));
                    }
                }
            }
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + message.name);
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                text = read(in, policy.contentCharset);
            }
            // The raw text is cached before conversion, so it is stored even if parsing into
            // returnClass fails below.
            if (message.cacheType > 0 && message.cacheKey != null) {
                Cache.put(message.cacheKey, text);
            }
            if (returnClass == null || void.class.equals(returnClass)) {
                return null;
            }
            if (String.class.equals(returnClass)) {
                return returnClass.cast(text);
            }
            return JSON.parseObject(text, returnClass);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads to the end of the stream in 4 KB chunks and decodes all bytes at once, so a multibyte
     * character split across chunks stays intact.
     */
    private static String read(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(charset);
    }
}
