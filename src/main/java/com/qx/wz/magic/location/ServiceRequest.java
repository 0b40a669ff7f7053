/*
 * Subclass that only renames its parent. The factory makes a new request and fills provider,
 * minimum time, minimum distance and the single-shot flag through the parent's fill.
 */
package com.qx.wz.magic.location;

/**
 * The location SDK's name for a listener's request (interval, displacement, updates, expiry).
 */
public class ServiceRequest extends com.qx.wz.nlp.location.ServiceRequest {

    public ServiceRequest() {
    }

    public static ServiceRequest createFromServiceProvider(String provider, long minTime, float minDistance,
                                                           Object extra, boolean singleShot) {
        ServiceRequest r = new ServiceRequest();
        r.fill(provider, minTime, minDistance, singleShot);
        return r;
    }
}
