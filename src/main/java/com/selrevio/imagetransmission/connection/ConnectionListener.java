/*
 * Receives connect and disconnect callbacks tagged TYPE_USB or TYPE_AOA.
 */
package com.selrevio.imagetransmission.connection;

public interface ConnectionListener {
    int TYPE_USB = 0;
    int TYPE_AOA = 1;

    void onConnected(int type);

    void onDisconnected(int type);
}
