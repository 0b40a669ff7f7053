/*
 * Carries two millisecond settings that CollectProxyModel reads, each 10000 by default. The
 * setters return the same object so calls chain, and no range check is made here.
 */
package com.qx.wz.collect.dal;

/**
 * How often a collector delivers (ms) and how long a delivery stays valid (ms).
 */
public class CollectOptions {
    /**
     * Read when the poll is scheduled, where any value under 1000 is raised to 1000.
     */
    private long timeInterval = 10 * 1000L;
    private long timeOut = 10 * 1000L;

    public CollectOptions setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
        return this;
    }

    public CollectOptions setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public long getTimeOut() {
        return timeOut;
    }
}
