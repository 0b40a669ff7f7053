/*
 * Callback interface that is handed a long speed value through onUpdated.
 */
package com.meldara.communication.listener;

public interface IDataTransSpeedListener {
    void onUpdated(long speed);
}
