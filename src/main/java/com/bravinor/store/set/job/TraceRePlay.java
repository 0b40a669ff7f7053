/*
 * Stepping, pausing and the end signal all happen inside run, so every listener call arrives on
 * the thread running it, not the UI thread. The listener must be non-null.
 */
package com.bravinor.store.set.job;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Replays a track: walks the points in order, handing each one to the listener, one step every
 * intervalMs milliseconds. Runs on a worker thread; stop() or an interrupt ends it early.
 */
public class TraceRePlay implements Runnable {

    public interface TraceRePlayListener {
        void onTraceUpdating(LatLng latLng);

        void onTraceUpdateFinish();
    }

    private final List<LatLng> mTraceList;
    private final int mIntervalMs;
    private final TraceRePlayListener mListener;
    /**
     * Volatile, so a stop() from another thread is seen by the loop at the next point.
     */
    private volatile boolean mStop = false;

    public TraceRePlay(List<LatLng> list, int intervalMs, TraceRePlayListener listener) {
        mTraceList = list;
        mIntervalMs = intervalMs;
        mListener = listener;
    }

    public void stop() {
        mStop = true;
    }

    @Override
    public void run() {
        // A null list returns with no callback at all, while an empty list gets only the finish
        // call.
        if (mTraceList == null) {
            return;
        }
        for (LatLng latLng : mTraceList) {
            // Checked before each point, so after stop() at most the point in progress and its
            // pause complete, and onTraceUpdateFinish is never called.
            if (mStop) {
                return;
            }
            mListener.onTraceUpdating(latLng);
            try {
                // The pause also follows the last point: with 3 points and 500 ms, updates come at
                // about 0, 500 and 1000 ms and the finish at about 1500 ms.
                Thread.sleep(mIntervalMs);
            } catch (InterruptedException e) {
                // An interrupt ends the replay at once, with no finish call.
                return;
            }
        }
        mListener.onTraceUpdateFinish();
    }
}
