/*
 * Implements the performer's reconnect callback with an empty body, so any reconnect result passed
 * to it is ignored.
 */
package com.torbetra.bluetooth;

class NoOpReconnectListener implements ConnectPerformer.IReconnect {
    final ConnectPerformer performer;

    private NoOpReconnectListener(ConnectPerformer performer) {
        this.performer = performer;
    }

    @Override
    public void reconnect(boolean z) {

    }
}
