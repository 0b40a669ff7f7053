package com.milafen.android.common.util;

/**
 * Pool of reusable objects; the same as the cloud log's ObjectPool.
 */
public class ObjectPool<T> extends com.qx.wz.cloudlog.common.ObjectPool<T> {
}
