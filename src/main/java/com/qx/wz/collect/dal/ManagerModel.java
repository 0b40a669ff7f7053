/*
 * Base of every collector. A constructor either looks a system service up by name on the
 * application context or takes one directly, and stores both through init. Subclasses supply
 * getData and may override the empty start and stop, which CollectProxyModel calls around polling.
 */
package com.qx.wz.collect.dal;

import android.content.Context;

/**
 * A collector over one system service M that yields data D.
 */
public abstract class ManagerModel<M, D> {

    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    protected M manager;

    @SuppressWarnings("unchecked")
    protected ManagerModel(Context context, String serviceName) {
        // The cast is unchecked, so a service of the wrong type only fails where a subclass uses
        // manager.
        this(context, (M) context.getApplicationContext().getSystemService(serviceName));
    }

    protected ManagerModel(Context context, M manager) {
        // Keeps the application context rather than the one passed in, so a collector never holds
        // a shorter-lived component.
        init(context.getApplicationContext(), manager);
    }

    public void init(Context context, M manager) {
        this.context = context;
        this.manager = manager;
    }

    public void start() {
    }

    public void stop() {
    }

    public abstract D getData();

    /** Signal strength in dBm; a positive value is an unsigned byte reading and is made negative. */
    protected int formatRssi(int rssi) {
        // A reading of 200 becomes -56; -70 and 0 pass unchanged.
        return rssi > 0 ? rssi - 256 : rssi;
    }
}
