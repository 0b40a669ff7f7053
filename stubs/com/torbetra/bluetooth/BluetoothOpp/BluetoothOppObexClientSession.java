// Stand-in for AOSP's BluetoothOppObexClientSession (OBEX object push; javax.obex is not served): it pushes nothing and reports failure.
package com.torbetra.bluetooth.BluetoothOpp;

import android.content.Context;
import android.os.Handler;

public class BluetoothOppObexClientSession {
    private Handler mHandler;

    /**
     * Both arguments are dropped, so no link is opened, unlike AOSP's session.
     */
    public BluetoothOppObexClientSession(Context context, BluetoothOppRfcommTransport transport) {
    }

    public void start(Handler handler) {
        mHandler = handler;
    }

    /** No OBEX stack here: the share fails at once (message 2, as BluetoothComm.sendFile sends on failure). */
    public void addShare(BluetoothOppShareInfo share) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Empty here; AOSP's session closes its OBEX connection on stop.
     */
    public void stop() {
    }
}
