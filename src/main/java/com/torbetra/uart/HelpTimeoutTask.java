package com.torbetra.uart;

import java.util.TimerTask;

/**
 * Timer callback for ConnectSystemHelp: posts SET_TIMEOUTMSG to its handler, then cancels and
 * drops the timer so it fires at most once.
 */
class HelpTimeoutTask extends TimerTask {
    final ConnectSystemHelp connectHelp;

    HelpTimeoutTask(ConnectSystemHelp connectSystemHelp) {
         this.connectHelp = connectSystemHelp;
        
    }

	@Override
	public void run() {
		if ( this.connectHelp.mHandler != null ) {
			 this.connectHelp.mHandler.obtainMessage(ConnectSystemHelp.SET_TIMEOUTMSG) .sendToTarget();
		}
		// Clearing mSetTimer lets the owner tell that no timeout is pending and start a new one.
		if( this.connectHelp.mSetTimer != null ) {
			 this.connectHelp.mSetTimer.cancel();
			 this.connectHelp.mSetTimer = null;
		}
	}
	
}
