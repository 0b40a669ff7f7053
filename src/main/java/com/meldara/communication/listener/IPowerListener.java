/*
 * Callback interface that is handed an integer value through onUpdated.
 */
package com.meldara.communication.listener;

public interface IPowerListener {
    void onUpdated(int value);
}
