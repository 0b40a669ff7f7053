/*
 * Callback that receives a HashMap of Satellite objects keyed by integer.
 */
package com.torbetra.listener;

import com.torbetra.model.Satellite;

import java.util.HashMap;

public interface OnSatelliteListener {
    void onGetNew(HashMap<Integer, Satellite> satellites);
}
