/*
 * Stamps a value with SystemClock.elapsedRealtime when it is wrapped, so readers can discard it
 * once it is older than the time-out. That clock keeps counting through deep sleep and ignores
 * wall-clock changes.
 */
package com.qx.wz.collect.dal.bean;

import android.os.SystemClock;

/**
 * Collected data with the time it was taken; it is valid for timeOut milliseconds.
 */
public class TimeOutDataBean<T> {
    private final T data;
    private final long timeOut;
    private final long createdAt;

    public TimeOutDataBean(T data, long timeOut) {
        this.data = data;
        this.timeOut = timeOut;
        this.createdAt = SystemClock.elapsedRealtime();
    }

    public T getData() {
        return data;
    }

    /** The data while it is younger than the time-out, else null. */
    public T getValidData() {
        // The check is inclusive: with a 10000 ms time-out, data read 10000 ms after creation is
        // returned, and at 10001 ms the result is null.
        return SystemClock.elapsedRealtime() - createdAt <= timeOut ? data : null;
    }
}
