package com.torbetra.uart;

import com.torbetra.bluetooth.OnConnectStatusListener;
import com.torbetra.bluetooth.OnDisConnectedListener;
import com.torbetra.model.BtConnectStatus;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.SimpleTask;

/**
 * Stops location updates and drops the receive listeners on a background thread, then reports the
 * disconnect on the UI thread and drops the connect-status listeners.
 */
class CloseLocationTask extends SimpleTask {
    final LocationHelp locationHelp;

    private CloseLocationTask(LocationHelp locationHelp) {
        this.locationHelp = locationHelp;
    }

    @Override
    public Object onBGThread(Object... param) {
        // Updates are removed before listeners are cleared so no data reaches a half-cleared
        // listener set. The connect-status listeners are cleared in onUIThread, once they have
        // been told of the disconnect.
        this.locationHelp.removeUpdateListener();
        this.locationHelp.clearOnReceiveListener();
        return super.onBGThread(param);
    }

    @Override
    public void onException(Exception e, Object... params) {
        super.onException(e, params);
        L.i("CloseTask==exception::" + e);
    }

    @Override
    public void onUIThread(Object result, Object... params) {
        super.onUIThread(result, params);
        {
            // Disconnect listeners are not cleared in the background step, so they still get
            // notified here.
            int lenTmp = this.locationHelp.mDisConnectedListeners.size();
            for (int i = 0; i < lenTmp; i++) {
                try {
                    OnDisConnectedListener listener = this.locationHelp.mDisConnectedListeners.get(i);
                    listener.onDisConnected();
                } catch (Exception e) {
                    Logger.append(e);
                    L.e(e);
                }
            }
        }
        // 连接状态
        if (this.locationHelp.mConnectStatusListeners != null) {
            boolean statusChanged = this.locationHelp.mBtConnectStatus != BtConnectStatus.Disconnected;
            // Walks backwards so a listener that removes itself does not shift unvisited entries.
            for (int i = this.locationHelp.mConnectStatusListeners.size() - 1; i >= 0; i--) {
                try {
                    OnConnectStatusListener listener = this.locationHelp.mConnectStatusListeners.get(i);
                    if (listener != null) {
                        // Every listener sees the Disconnected notice on a change of state; the
                        // status is set once all have been told.
                        if (statusChanged) {
                            listener.OnConnectStatus(BtConnectStatus.Disconnected);
                            L.e("LocationHelp==ConnectStatusListener==Disconnected");
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (statusChanged) {
                this.locationHelp.setBtConnectStatus(BtConnectStatus.Disconnected);
            }
        }
        this.locationHelp.clearOnConnectStatusListener();
    }
}
