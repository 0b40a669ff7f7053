/*
 * Keeps one listener's update settings and lets a caller build them from provider-style arguments,
 * copy them, and count down the updates left. fill clamps the inputs, setInterval keeps
 * fastestInterval at or below interval, and decrementNumUpdates stops at 0.
 */
package com.qx.wz.nlp.location;

/**
 * How often and for how long a listener wants locations: interval (ms), smallest displacement
 * (m), number of updates left, and when the request expires (elapsed realtime, ms).
 */
public class ServiceRequest {

    private String provider;
    /**
     * Defaults to one hour, 3,600,000 ms. The fastestInterval initializer below reads this value,
     * so these two initializers must stay in this order.
     */
    private long interval = 60 * 60 * 1000;
    /**
     * 3,600,000 / 6 = 600,000 ms, which is ten minutes.
     */
    private long fastestInterval = interval / 6;
    private float smallestDisplacement;
    /**
     * Integer.MAX_VALUE is treated as unlimited, and decrementNumUpdates never lowers it.
     */
    private int numUpdates = Integer.MAX_VALUE;
    private long expireAt = Long.MAX_VALUE;
    /** The caller's options, kept for the request's extras. */
    public RequestOptions requestOptions;

    public ServiceRequest() {
    }

    /**
     * Copies field by field; afterwards both requests share the same requestOptions object, so a
     * change to it shows in both.
     */
    public ServiceRequest(ServiceRequest src) {
        provider = src.provider;
        interval = src.interval;
        fastestInterval = src.fastestInterval;
        smallestDisplacement = src.smallestDisplacement;
        numUpdates = src.numUpdates;
        expireAt = src.expireAt;
        requestOptions = src.requestOptions;
    }

    /** A request for updates from provider every minTime ms and minDistance m; singleShot asks for one. */
    public static ServiceRequest createFromServiceProvider(String provider, long minTime, float minDistance,
                                                           Object extra, boolean singleShot) {
        ServiceRequest r = new ServiceRequest();
        r.fill(provider, minTime, minDistance, singleShot);
        return r;
    }

    /**
     * Negative minTime or minDistance become 0, fastestInterval is set equal to interval, and
     * expireAt keeps its value. For example, minTime -5 gives interval 0 and fastestInterval 0.
     */
    protected void fill(String provider, long minTime, float minDistance, boolean singleShot) {
        this.provider = provider;
        this.interval = Math.max(minTime, 0);
        this.fastestInterval = this.interval;
        this.smallestDisplacement = Math.max(minDistance, 0);
        this.numUpdates = singleShot ? 1 : Integer.MAX_VALUE;
    }

    public String getProvider() { return provider; }
    public long getInterval() { return interval; }
    /**
     * Only ever lowers fastestInterval: from 60000/60000, setInterval(30000) gives 30000/30000,
     * and a later setInterval(90000) gives 90000/30000.
     */
    public void setInterval(long interval) {
        this.interval = interval;
        if (fastestInterval > interval) {
            fastestInterval = interval;
        }
    }
    public long getFastestInterval() { return fastestInterval; }
    public float getSmallestDisplacement() { return smallestDisplacement; }
    public int getNumUpdates() { return numUpdates; }
    public void decrementNumUpdates() {
        if (numUpdates != Integer.MAX_VALUE) {
            numUpdates--;
        }
        if (numUpdates < 0) {
            numUpdates = 0;
        }
    }
    public long getExpireAt() { return expireAt; }

    @Override
    public String toString() {
        return "ServiceRequest{provider=" + provider + ", interval=" + interval + ", fastestInterval=" + fastestInterval
                + ", smallestDisplacement=" + smallestDisplacement + ", numUpdates=" + numUpdates + ", expireAt=" + expireAt + '}';
    }
}
