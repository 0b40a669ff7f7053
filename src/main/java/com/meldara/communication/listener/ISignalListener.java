/*
 * Callback interface that is handed an integer value through onUpdated.
 */
package com.meldara.communication.listener;

public interface ISignalListener {
    void onUpdated(int value);
}
