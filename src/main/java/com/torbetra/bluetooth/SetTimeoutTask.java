package com.torbetra.bluetooth;

import android.os.Message;

import java.util.TimerTask;

/**
 * One-shot timeout for a set sequence. It posts SET_TIMEOUTMSG and then cancels and clears its
 * own timer.
 */
class SetTimeoutTask extends TimerTask {

	final GeneralBluetooth bluetooth;

	SetTimeoutTask(GeneralBluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	@Override
	public void run() {
		if (bluetooth.mHandler != null) {
			Message msg = bluetooth.mHandler.obtainMessage(GeneralBluetooth.SET_TIMEOUTMSG);
			msg.sendToTarget();
		}
		if (bluetooth.mSetTimer != null) {
			bluetooth.mSetTimer.cancel();
			bluetooth.mSetTimer = null;
		}
	}
}
