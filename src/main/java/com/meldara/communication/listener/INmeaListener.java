/*
 * Callback interface that is handed one sentence string through onReceived.
 */
package com.meldara.communication.listener;

public interface INmeaListener {
    void onReceived(String sentence);
}
