/*
 * Callback interface that is handed a concurrent map of Satellite objects keyed by integer.
 */
package com.meldara.communication.listener;

import com.meldara.communication.object.Satellite;

import java.util.concurrent.ConcurrentHashMap;

public interface ISatelliteListener {
    void onReceived(ConcurrentHashMap<Integer, Satellite> satellites);
}
