/*
 * Passes a cancelled progress dialog on to the owning NetworkConnect, whose cancel() stops the
 * connection attempt.
 */
package com.meldara.communication;

import android.content.DialogInterface;

/**
 * 在链接进行过程中取消进度条时，会调用该监听
 */
class ConnectCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The connection whose cancel() runs when the dialog is cancelled; it is set once in the
     * constructor.
     */
    final NetworkConnect owner;

    ConnectCancelListener(NetworkConnect connect) {
        owner = connect;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel();
    }
}
