/*
 * Starts location updates for a LocationHelp and tells its listeners whether GPS came up.
 * onBGThread only waits 2 s and returns true; onUIThread does the work. It calls initLocation when
 * there is no provider, then registers the location, GPS status and NMEA listeners with the
 * location manager. If any step fails, GPS listeners hear false and connect-status listeners hear
 * Disconnected; otherwise they hear true and Connected. The GPS-connected listeners are cleared
 * after being told in both cases.
 */
package com.torbetra.uart;

import com.torbetra.bluetooth.OnConnectStatusListener;
import com.torbetra.bluetooth.OnGpsConnectedListener;
import com.torbetra.model.BtConnectStatus;
import com.torbetra.util.L;
import com.torbetra.util.SimpleTask;

class ConnectLocationTask extends SimpleTask {
    final LocationHelp locationHelp;

    ConnectLocationTask(LocationHelp locationHelp) {
        this.locationHelp = locationHelp;
    }

    @Override
    public Object onBGThread(Object... param) {
        L.e("LocationHelp ConnectTask---0");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        L.e("LocationHelp ConnectTask---1");
        return true;
    }

    @Override
    public void onException(Exception e, Object... params) {
    }

    @Override
    public void onUIThread(Object result, Object... params) {
        // The provider is checked again after initLocation; if it is still null, flag stays false
        // and the failure path runs.
        if (this.locationHelp.provider == null) {
            L.e("LocationHelp ConnectTask--provider == null");
            this.locationHelp.initLocation();
        }
        boolean flag = false;
        if (this.locationHelp.provider != null) {
            // A minimum time and distance of 0 asks the location manager for every update it
            // produces.
            this.locationHelp.locationManager.requestLocationUpdates(this.locationHelp.provider, 0, 0, this.locationHelp.locationListener);
            L.e("LocationHelp ConnectTask---2");
            flag = this.locationHelp.locationManager.addGpsStatusListener(this.locationHelp.statusListener);
            L.e("LocationHelp ConnectTask---3");
            // The NMEA listener is added only if the status listener was added, so flag ends true
            // only when both registrations succeed.
            if (flag) {
                flag = this.locationHelp.locationManager.addNmeaListener(this.locationHelp.nmeaListener);
            }
            L.e("LocationHelp ConnectTask----4:" + flag);
        }
        L.e("LocationHelp ConnectTask----5:" + flag);
        if (!flag) {
            for (OnGpsConnectedListener listener : this.locationHelp.mListeners) {
                try {
                    listener.OnGpsConnected(false);
                } catch (Exception e) {
                    L.e("LocationHelp ConnectTask OnGpsConnected error");
                }
            }
            this.locationHelp.clearOnGpsConnectedListener();
            // Read once before the loop. Listeners are told Disconnected only when the status was
            // something else; if it was already Disconnected, no one is told and the status is
            // left alone.
            boolean statusChanged = this.locationHelp.mBtConnectStatus != BtConnectStatus.Disconnected;
            for (OnConnectStatusListener listener : this.locationHelp.mConnectStatusListeners) {
                try {
                    // Every status listener is told Disconnected on a change of state; the status
                    // is set once all have been told.
                    if (statusChanged) {
                        listener.OnConnectStatus(BtConnectStatus.Disconnected);
                        L.e("LocationHelp ConnectTask==ConnectStatusListener==Disconnected");
                    }
                } catch (Exception e) {
                    L.e("LocationHelp ConnectTask OnGpsConnected error");
                }
            }
            if (statusChanged) {
                this.locationHelp.setBtConnectStatus(BtConnectStatus.Disconnected);
            }
        } else {
            // 连接监听
            if (this.locationHelp.mListeners != null) {
                // Walks the list from the end. A null entry is skipped, and an exception from one
                // listener is swallowed so the rest are still told.
                for (int i = this.locationHelp.mListeners.size() - 1; i >= 0; i--) {
                    try {
                        OnGpsConnectedListener listener = this.locationHelp.mListeners.get(i);
                        if (listener != null) {
                            listener.OnGpsConnected(true);
                            L.e("LocationHelp ConnectTask OnGpsConnected(true)");
                        }
                    } catch (Exception e) {
                    }
                }
                this.locationHelp.clearOnGpsConnectedListener();
            }
            if (this.locationHelp.mConnectStatusListeners != null) {
                for (int i = this.locationHelp.mConnectStatusListeners.size() - 1; i >= 0; i--) {
                    try {
                        OnConnectStatusListener listener = this.locationHelp.mConnectStatusListeners.get(i);
                        if (listener != null) {
                            listener.OnConnectStatus(BtConnectStatus.Connected);
                            // The status is set to Connected inside the loop, once for each
                            // listener told, rather than once after the loop.
                            this.locationHelp.setBtConnectStatus(BtConnectStatus.Connected);
                            L.e("LocationHelp ConnectTask listener.OnConnectStatus( BtConnectStatus.Connected)");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
