/*
 * Mutable holder for per-request settings passed to QxNlpLocationManager.requestLocationUpdates
 * together with a listener. The manager reads the looper, minTime, minDistance and singleShot
 * values and hands the whole object to ServiceRequest, so the remaining fields reach the service
 * only through that object. Those reads happen when the posted message is handled on the manager's
 * thread, not at the time of the call.
 */
package com.qx.wz.nlp.location;

import android.os.Bundle;
import android.os.Looper;

public final class RequestOptions {

    /**
     * 1 * 1000 gives 1000 milliseconds, the same value the manager falls back to.
     */
    private long minTime = 1 * 1000;
    private float minDistance = 0;
    private NlpLocationListener listener = null;
    /**
     * Left null, this makes the manager deliver callbacks on the main looper.
     */
    private Looper looper = null;
    private boolean singleShot = false;
    private boolean enableAddress = false;
    /**
     * Both default to 0, and no range is checked here.
     */
    private int locationProvider;
    private int locationMode;
    /**
     * Stored by reference, so a caller's later changes to the Bundle are visible to anything that
     * reads it.
     */
    private Bundle extra;

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public NlpLocationListener getListener() {
        return listener;
    }

    public void setListener(NlpLocationListener listener) {
        this.listener = listener;
    }

    public Looper getLooper() {
        return looper;
    }

    public void setLooper(Looper looper) {
        this.looper = looper;
    }

    public boolean isSingleShot() {
        return singleShot;
    }

    public void setSingleShot(boolean singleShot) {
        this.singleShot = singleShot;
    }

    public boolean isEnableAddress() {
        return enableAddress;
    }

    public void setEnableAddress(boolean enableAddress) {
        this.enableAddress = enableAddress;
    }

    public int getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    public int getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(int locationProvider) {
        this.locationProvider = locationProvider;
    }

    public Bundle getExtra() {
        return extra;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }


    /**
     * Leaves out extra, so Bundle contents never appear in this string.
     */
    @Override
    public String toString() {
        return "RequestOptions{" +
                "minTime=" + minTime +
                ", minDistance=" + minDistance +
                ", listener=" + listener +
                ", looper=" + looper +
                ", singleShot=" + singleShot +
                ", enableAddress=" + enableAddress +
                ", locationProvider=" + locationProvider +
                ", locationMode=" + locationMode +
                '}';
    }
}
