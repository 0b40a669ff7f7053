/*
 * Runs one prepared request at most once, through the shared client of QxHttp.SERVICE. The raw
 * call is built lazily on the first execute. A build failure is remembered so that it is reported
 * instead of retried. Results reach the callback through the service's delivery executor rather
 * than on the network thread.
 */
package com.qx.wz.biznet.request;

import com.qx.wz.biznet.QxHttp;
import com.qx.wz.biznet.callback.Callback;
import com.qx.wz.biznet.exception.HttpException;
import com.qx.wz.biznet.internal.ErrorHandler;
import com.qx.wz.net.okhttp3.Call;
import com.qx.wz.net.okhttp3.Request;
import com.qx.wz.net.okhttp3.Response;
import com.qx.wz.utils.ObjectUtil;

import java.io.IOException;

public class RequestCall {

    private OkHttpRequest okHttpRequest;

    private Request request;

    private Call rawCall;

    /**
     * executed, rawCall and creationFailure are only read or written under this object's lock, so
     * two threads cannot both start the call.
     */
    private boolean executed;
    private Throwable creationFailure;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    private Call buildCall() throws IOException {
        request = okHttpRequest.generateRequest();

        rawCall = QxHttp.SERVICE.getOkHttpClient().newCall(request);

        if (rawCall == null) {
            throw new NullPointerException("Call returned null.");
        }
        return rawCall;
    }

    public void execute(final Callback finalCallback) {
        ObjectUtil.checkNonNull(finalCallback, "callback == null !");
        Call call;
        Throwable failure;
        // The lock only claims the single run and builds the call. Failure reporting and enqueue
        // happen after it is released.
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
            call = rawCall;
            failure = creationFailure;
            if (call == null && failure == null) {
                try {
                    call = rawCall = buildCall();
                } catch (Throwable t) {
                    failure = creationFailure = t;
                }
            }
        }

        if (failure != null) {
            // A Throwable that is not an Exception, such as an Error from the build, is wrapped so
            // that the callback always receives an Exception.
            sendFailResultCallback(failure instanceof Exception ? (Exception) failure : new Exception(failure), finalCallback);
            return;
        }

        // cancel sets this service-wide flag and nothing here clears it, so once any RequestCall
        // is cancelled, every later one is cancelled right after it is built.
        if (QxHttp.SERVICE.isCanceled()) {
            cancel();
        }

        call.enqueue(new com.qx.wz.net.okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(e, finalCallback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    int code = response != null ? response.code() : 200;
                    // A status outside 200–299 is reported as an HttpException carrying the code
                    // with an empty message, and the body is not parsed.
                    if (!response.isSuccessful()) {
                        sendFailResultCallback(new HttpException(code, ""), finalCallback);
                        return;
                    }

                    Object o = finalCallback.parseResponse(response);
                    sendSuccessResultCallback(o, finalCallback);
                } catch (Exception e) {
                    sendFailResultCallback(e, finalCallback);
                } finally {
                    // The body is closed on every path, including after a parse error, so the
                    // response is always released.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Blocking counterpart of the callback version. It rethrows a remembered build failure as is,
     * casting anything that is not an IOException to RuntimeException.
     */
    private Response execute() throws IOException {
        Call call;
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;

            if (creationFailure != null) {
                if (creationFailure instanceof IOException) {
                    throw (IOException) creationFailure;
                } else {
                    throw (RuntimeException) creationFailure;
                }
            }

            call = rawCall;
            if (call == null) {
                try {
                    call = rawCall = buildCall();
                } catch (IOException | RuntimeException e) {
                    creationFailure = e;
                    throw e;
                }
            }

        }

        if (QxHttp.SERVICE.isCanceled()) {
            cancel();
        }

        return call.execute();
    }

    private void sendFailResultCallback(final Exception e, final Callback callback) {
        if (callback == null) return;

        QxHttp.SERVICE.getDelivery().execute(new Runnable() {
            @Override
            public void run() {
                // The callback sees the cause converted by ErrorHandler into a QxException, not
                // the raw exception.
                callback.onError(ErrorHandler.createQxException(e));
            }
        });
    }

    private void sendSuccessResultCallback(final Object object, final Callback callback) {
        if (callback == null) return;
        QxHttp.SERVICE.getDelivery().execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(object);
            }
        });
    }

    /**
     * The call is read under the lock and cancelled outside it. If it has not been built yet, only
     * the service flag is set, and execute cancels the call as soon as it is built.
     */
    public void cancel() {
        QxHttp.SERVICE.setCanceled(true);
        Call call;
        synchronized (this) {
            call = rawCall;
        }
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
}
