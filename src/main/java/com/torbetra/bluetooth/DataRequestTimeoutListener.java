package com.torbetra.bluetooth;

import com.torbetra.command.CommandStructure;

/**
 * On a timeout, data is requested again, but only when the command structure supports data
 * requests. The timeout count is passed through.
 */
class DataRequestTimeoutListener implements ConnectPerformer.OnTimeout {
    final ConnectPerformer performer;

    DataRequestTimeoutListener(ConnectPerformer performer) {
        this.performer = performer;
    }

    @Override
    public void notifyTimeOut(int count) {
        if (CommandStructure.getCommandStructure().isSupportRequestData()) {
            performer.requestDataAgain(count);
        }
    }
}
