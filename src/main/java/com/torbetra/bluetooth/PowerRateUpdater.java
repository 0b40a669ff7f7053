/*
 * Runs after each mainframe read, whether or not it succeeded: it copies the battery percentage
 * from the shared command structure into the receiver and posts it to the receiver's handler.
 */
package com.torbetra.bluetooth;

/**
 * 每次读取主机都会执行这个监听器
 */
class PowerRateUpdater implements OnReadMainframeListener
{
	final PowerCheckTask owner;

	PowerRateUpdater(PowerCheckTask powerCheckTask)
	{
		owner = powerCheckTask;
	}

	@Override
	public void OnReadMainframe(boolean blSuccess)
	{
		// The cast to int drops any fraction of the battery value.
		owner.receive.mPowerRate = (int)GeneralBluetooth.getGeneralBluetooth(owner.receive.mContext).getCommandStructure().getBatteryPresent();
		// The percentage travels as the message's what code, so the handler must read msg.what to
		// get it.
		owner.receive.mHandler.sendEmptyMessage(owner.receive.mPowerRate);
	}
}
