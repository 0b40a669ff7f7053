/*
 * Tears down a Bluetooth session on a background thread. It stops differential forwarding, waits a
 * second, and resets the connection flags on the shared GeneralBluetooth. It then stops
 * reconnecting, closes the performer and detaches the listeners held by the performer and the
 * command object. The exception callback logs the error after deferring to SimpleTask, and the
 * UI-thread callback only defers.
 */
package com.torbetra.bluetooth;

import com.torbetra.util.L;
import com.torbetra.util.SimpleTask;

class CloseTask extends SimpleTask {
    final GeneralBluetooth bluetooth;

    CloseTask(GeneralBluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    @Override
    public Object onBGThread(Object... args) {
        if (bluetooth.mHpcDiffHelp != null) {
            L.i("CloseTask==0");
            bluetooth.mHpcDiffHelp.stop();
        }
        try {
            // The one-second pause sits between stopping forwarding and closing the link. An
            // interrupt just cuts the wait short, and teardown carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        // The flags go back to their disconnected values before the performer is touched.
        bluetooth.cmdRespond = false;
        bluetooth.gpsConnected = false;
        bluetooth.mNeedReadParam = true;
        L.i("CloseTask==1");
        bluetooth.mConnectPerformer.stopReconnect();
        L.i("CloseTask==2");
        bluetooth.mConnectPerformer.close();
        L.i("CloseTask==3");
        // All receive listeners are cleared, but only GeneralBluetooth's own GPS and status
        // listeners are removed, so any others registered elsewhere stay attached.
        bluetooth.mConnectPerformer.clearOnReceiveListener();
        bluetooth.mConnectPerformer.removeOnGpsConnectedListener(bluetooth.mGpsConnectedListener);
        bluetooth.mConnectPerformer.removeOnConnectStatusListener(bluetooth.onConnectStatusListener);
        bluetooth.mCommand.clearGetGGAListener();
        bluetooth.mCommand.clearOnGGARawListener();
        bluetooth.mCommand.clearOnGetGSAListener();
        bluetooth.mCommand.clearOnGetGSTListener();
        return super.onBGThread(args);
    }

    @Override
    public void onException(Exception e, Object... args) {
        super.onException(e, args);
        L.i("CloseTask==exception::" + e);
    }

    @Override
    public void onUIThread(Object result, Object... args) {
        super.onUIThread(result, args);
    }
}
