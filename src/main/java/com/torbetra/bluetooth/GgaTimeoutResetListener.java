/*
 * Each new GGA fix cancels the performer's data-request timeout timer when request-data is
 * supported, so a retry fires only when no GGA arrived in time.
 */
package com.torbetra.bluetooth;

import com.torbetra.command.CommandStructure;
import com.torbetra.command.OnGetGGAListener;

class GgaTimeoutResetListener implements OnGetGGAListener {
    final ConnectPerformer performer;

    GgaTimeoutResetListener(ConnectPerformer performer) {
        this.performer = performer;
    }

    @Override
    public void onGetNew(Object obj) {
        if (CommandStructure.getCommandStructure().isSupportRequestData()) {
            performer.timeOut.cancelTimer();
        }
    }
}
