package com.qx.wz.cloudlog.callback;

import com.qx.wz.biznet.callback.GsonCallBack;

/**
 * Callback of the cloud log's server-config request; the reply is parsed into T.
 */
public abstract class ConfigCallback<T> extends GsonCallBack<T> {
}
