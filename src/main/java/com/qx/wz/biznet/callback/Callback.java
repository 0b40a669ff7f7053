/*
 * Subclasses supply all three methods. GsonCallBack and StringCallback implement parseResponse and
 * leave onSuccess and onError to the caller, who receives failures as QxException.
 */
package com.qx.wz.biznet.callback;

import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.net.okhttp3.Response;

/**
 * Result of one REST request: parseResponse turns the reply into T off the main thread, then
 * onSuccess or onError runs on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseResponse(Response response) throws Exception;

    public abstract void onSuccess(T response);

    public abstract void onError(QxException error);
}
