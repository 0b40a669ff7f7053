package com.torbetra.bluetooth;

import android.os.Message;

import com.torbetra.command.CommandStructure;

import java.util.TimerTask;

/**
 * One-shot task that posts TIMEOUTMSG only if the receiver supports data requests. It then
 * cancels and clears mTimer either way.
 */
class RequestDataTask extends TimerTask {

	final GeneralBluetooth bluetooth;

	RequestDataTask(GeneralBluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	@Override
	public void run() {

		if (bluetooth.mHandler != null) {
			if (CommandStructure.getCommandStructure().isSupportRequestData()) {
				Message msg = bluetooth.mHandler.obtainMessage(GeneralBluetooth.TIMEOUTMSG);
				msg.sendToTarget();
			}
        }
        if (bluetooth.mTimer != null) {
            bluetooth.mTimer.cancel();
            bluetooth.mTimer = null;
        }
	}
}
