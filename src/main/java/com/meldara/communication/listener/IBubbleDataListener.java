/*
 * Callback interface that is handed a BubbleBias value through onReceived.
 */
package com.meldara.communication.listener;

import com.meldara.communication.object.BubbleBias;

public interface IBubbleDataListener {
    void onReceived(BubbleBias bubbleBias);
}
