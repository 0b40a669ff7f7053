/*
 * Reacts to GPS connection changes for ConnectSystemHelp. On connect, a device that supports the
 * diff UART starts an asynchronous radio ID query and reports nothing yet. Other devices report
 * the connection and mark the helper connected at once.
 */
package com.torbetra.uart;

import com.torbetra.bluetooth.OnGpsConnectedListener;
import com.torbetra.model.HpcTypeModel;
import com.torbetra.util.L;

class GpsConnectionRelay implements OnGpsConnectedListener {
    final ConnectSystemHelp help;
    final OnGpsConnectedListener gpsListener;
    GpsConnectionRelay(ConnectSystemHelp connectSystemHelp,OnGpsConnectedListener gpsListener){
        help=connectSystemHelp;
        this.gpsListener=gpsListener;
    }
    @Override
    public void OnGpsConnected(boolean isConnected) {
        L.e("ConnectSystemHelp OnGpsConnectedListener : " + isConnected);

        if (isConnected) {
            if(HpcTypeModel.isSupportedDiffUart(help.mContext))
                UartControl.getUartControl(help.mContext).getRadioId();
            else {
                // The connect report goes to the helper's own listener field; the disconnect
                // report below goes to the listener passed to the constructor.
                help.mGpsConnectedListener.OnGpsConnected(true);
                help.setIsConnected(true);
            }
        } else {
            // On disconnect the helper is marked disconnected before the listener is told.
            help.setIsConnected(isConnected);
            gpsListener.OnGpsConnected(isConnected);
        }
    }
}
