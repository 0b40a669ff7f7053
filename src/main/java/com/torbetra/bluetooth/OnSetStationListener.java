/*
 * Callback with one method that receives a station string and a success flag.
 */
package com.torbetra.bluetooth;

public abstract interface OnSetStationListener {
    public abstract void OnSetStation(String station, boolean success);
}
