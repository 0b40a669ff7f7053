/*
 * Each run takes the shared GeneralBluetooth for the manager's context and installs a fresh
 * PowerRateUpdater as its mainframe listener. It then starts the read. The listener is set before
 * the read, so the reply reaches this task's updater.
 */
package com.torbetra.bluetooth;

import java.util.TimerTask;

/**
 * Periodic battery check: asks the receiver for its main settings; PowerRateUpdater then hands the
 * battery value to the manager's handler.
 */
class PowerCheckTask extends TimerTask {
    final PowerCheckManager receive;

    PowerCheckTask(PowerCheckManager manager) {
        this.receive = manager;
    }

    @Override
    public void run() {
        GeneralBluetooth bluetooth = GeneralBluetooth.getGeneralBluetooth(receive.mContext);
        bluetooth.setOnReadMainframeListener(new PowerRateUpdater(this));
        bluetooth.readMainframe();
    }
}
