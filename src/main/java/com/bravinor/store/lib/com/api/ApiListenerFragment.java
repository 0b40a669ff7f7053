/*
 * Registers with the hosting activity from onStart to onStop; the activity calls onApiConnected on
 * add and onApiDisconnected on remove. getDrone and getMissionProxy read through to the activity's
 * shared objects, so they work only after onAttach.
 */
package com.bravinor.store.lib.com.api;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.ApiListener;

/**
 * A fragment of the main screen that works with the drone: it is told onApiConnected while it is
 * started and onApiDisconnected when it stops.
 */
public abstract class ApiListenerFragment extends Fragment implements ApiListener {

    protected DroidPlannerActivity dpApp;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting throws ClassCastException when the host is not a DroidPlannerActivity, and
        // onStart and onStop depend on this field.
        dpApp = (DroidPlannerActivity) context;
        // Uses the application context, so the manager does not hold the activity.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // addApiListener ignores an instance that is already registered, so onApiConnected runs
        // once per start.
        dpApp.addApiListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        dpApp.removeApiListener(this);
    }

    public Drone getDrone() {
        return dpApp.getDrone();
    }

    public MissionProxy getMissionProxy() {
        return dpApp.getMissionProxy();
    }

    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }
}
