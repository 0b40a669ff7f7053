/*
 * Fans each posted message out to every registered IPowerCheck, passing msg.what and the voltage
 * read from the shared command structure at delivery time.
 */
package com.torbetra.bluetooth;

import android.os.Handler;
import android.os.Message;

class PowerCheckHandler extends Handler {

	final PowerCheckManager manager;

	PowerCheckHandler(PowerCheckManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		for (IPowerCheck iPowerCheck : manager.mIPowerCheckList) {
			iPowerCheck.onPowerUpdate(msg.what, GeneralBluetooth.getGeneralBluetooth(manager.mContext).getCommandStructure().getVoltageValue());
		}
	}
}
