/*
 * Callback interface that is told the new connection status through onChanged.
 */
package com.meldara.communication.listener;

import com.meldara.communication.object.EnumConnectStatus;

public interface IConnectStatusListener {
    void onChanged(EnumConnectStatus connectStatus);
}
