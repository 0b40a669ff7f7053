/*
 * Polls the radio serial port on a background thread for ConnectSystemHelp. Each pass reads up to
 * 1024 bytes while help.isRead is true, then sleeps for help.time_interval. The data travels
 * through UartControl's listener, not through this loop, and the thread stops when interrupted.
 */
package com.torbetra.uart;

import com.torbetra.util.L;
import com.torbetra.util.Logger;

class UartReadThread extends Thread{
    final ConnectSystemHelp help;
    UartReadThread(ConnectSystemHelp connectSystemHelp) {
        this.help=connectSystemHelp;
    }

    @Override
    public void run() {
        super.run();
        while(!isInterrupted())
        {
            // This is the helper's flag; UartControl.read also applies its own isRead check.
            if(help.isRead) {
                byte[] buffer = new byte[1024];
                // The returned count is ignored. A fresh array on each pass means a listener that
                // keeps the reference never sees it overwritten.
                UartControl.getUartControl(help.mContext).read(buffer, 0, buffer.length);
                try {
                    Thread.sleep(help.time_interval);
                } catch (InterruptedException e) {
                    Logger.append(e,true);
                    // The sleep cleared the interrupt flag; setting it again ends the loop.
                    interrupt();
                    L.e("ConnectSystemHelp ReadThread is stop");
                }
            }

        }
    }


}
