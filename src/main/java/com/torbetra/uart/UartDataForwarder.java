/*
 * Forwards every chunk received from the radio serial port to the diff serial port. It copies
 * exactly len bytes into a new array first, and drops chunks that arrive while the diff port is
 * closed.
 */
package com.torbetra.uart;

class UartDataForwarder implements OnUartListener {
    final ConnectSystemHelp help;
    UartDataForwarder(ConnectSystemHelp connectSystemHelp){
        this.help=connectSystemHelp;
    }
    @Override
    public void onReceive(byte[] bytes, int len) {

            byte[] buffer = new byte[len];
        System.arraycopy(bytes,0,buffer,0,len);

            if(DiffUartControl.getDiffUartControl().isConnected())
            {
                DiffUartControl.getDiffUartControl().write(buffer,len);
            }

    }
}
