/*
 * Checks on a background thread that a newly linked receiver answers commands. After 2 s it
 * re-sends readMainframe while cmdRespond, which the read-reply chain sets, stays false. Then, on
 * the UI thread, a receiver that is still silent is reported as not connected and the link is
 * dropped.
 */
package com.torbetra.bluetooth;

import com.torbetra.util.L;
import com.torbetra.util.SimpleTask;

class ConnectCheckTask extends SimpleTask {
	final GeneralBluetooth bluetooth;

	ConnectCheckTask(GeneralBluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	@Override
	public Object onBGThread(Object... args) {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		if (!bluetooth.cmdRespond) {
			// Poll the mainframe up to 5 times; give up without marking connected
			for (int i = 0; ; i++) {
				// Up to 5 sends 2 s apart, so with the first sleep the wait tops out near 12 s. A
				// false gpsConnected ends the wait at once.
				if (i < 5 && bluetooth.gpsConnected) {
					if (!bluetooth.cmdRespond) {
						if (bluetooth.mCommand != null) {
							bluetooth.sendCommand(bluetooth.mCommand.readMainframe());
						}
					} else {
						break;
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				} else {
					return super.onBGThread(args);
				}
			}
		}
		bluetooth.gpsConnected = true;
		return super.onBGThread(args);
	}

	@Override
	public void onException(Exception e, Object... args) {
		super.onException(e, args);
	}

	@Override
	public void onUIThread(Object data, Object... args) {
		super.onUIThread(data, args);

		if (!bluetooth.cmdRespond) {
			bluetooth.gpsConnected = false;
			if (bluetooth.mGpsConnectedListener != null) {
				bluetooth.mGpsConnectedListener.OnGpsConnected(bluetooth.gpsConnected);
			}
			L.i("连接成功,读取参数失败!");
			bluetooth.disconnectBT();
		}
	}
}
