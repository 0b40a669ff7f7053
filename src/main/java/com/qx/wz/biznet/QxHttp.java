/*
 * One enum constant is the process-wide instance. get and post return fresh builders, the
 * OkHttpClient is created on first use and then shared, and the delivery executor posts callbacks
 * to the main looper. The canceled flag and the timestamp are shared mutable state, volatile so
 * that writes from one thread are seen by others. OkHttpRequest reads the timestamp when each
 * request is constructed.
 */
package com.qx.wz.biznet;

import android.os.Handler;
import android.os.Looper;

import com.qx.wz.biznet.builder.GetBuilder;
import com.qx.wz.biznet.builder.OkHttpRequestBuilder;
import com.qx.wz.biznet.builder.PostFormBuilder;
import com.qx.wz.net.okhttp3.OkHttpClient;

import java.util.concurrent.Executor;

/**
 * Entry of the SDK's REST client: request builders, the shared OkHttp client, and the executor
 * that runs callbacks on the main thread.
 */
public enum QxHttp {
    SERVICE;

    private static final long TIMEOUT_SECONDS = 15;

    private volatile OkHttpClient okHttpClient;
    private volatile boolean canceled;
    private volatile String timestamp;
    /**
     * The Handler is bound to the main looper when SERVICE is initialized, so creating it works
     * from whichever thread first touches the enum.
     */
    private final Executor delivery = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpRequestBuilder post() {
        return new PostFormBuilder();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient(TIMEOUT_SECONDS);
        }
        return okHttpClient;
    }

    public Executor getDelivery() {
        return delivery;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /** The timestamp that the last signed URL was built with; sent as a header. */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
