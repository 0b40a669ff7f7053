/*
 * Receives each new GGA fix while a smoothing run is active and feeds it to SmoothHelp. Only
 * positioned fixes count. The first mWaitTimes fixes that pass the quality check only count down.
 * After that, each fix goes to smoothAveragePoint. When the device supports data requests, every
 * fix cancels the pending request timeout.
 */
package com.torbetra.bluetooth;

import com.torbetra.command.CommandStructure;
import com.torbetra.command.OnGetGGAListener;
import com.torbetra.model.GGAData;
import com.torbetra.util.L;

class SmoothGgaListener implements OnGetGGAListener
{

	final SmoothHelp smoothHelp;

	SmoothGgaListener(SmoothHelp smoothHelp)
	{
		this.smoothHelp = smoothHelp;
	}

    /**
     * 获得数据
     *
     * @param obj obj
     */
	@Override
	public void onGetNew(Object obj)
	{
		// The object must be a GGAData; any other type throws ClassCastException.
		smoothHelp.mSmoothGga = (GGAData) obj;
		smoothHelp.mSmoothGga.isPositioned();
		L.i((new StringBuilder()).append("==OnSmoothListener==mSmoothGga:").append(smoothHelp.mSmoothGga).toString());
		if (smoothHelp.mSmoothGga.isPositioned()) {
			// Once the countdown reaches zero, each positioned fix is passed on, and
			// smoothAveragePoint checks its quality itself.
			if (smoothHelp.mWaitTimes <= 0) {
				L.i((new StringBuilder()).append("==OnSmoothListener==mWaitTimes0:").append(smoothHelp.mWaitTimes).toString());
				smoothHelp.smoothAveragePoint(smoothHelp.mSmoothGga, smoothHelp.mSmoothQuality, smoothHelp.mSmoothTimes);
			} else {
				int ret = smoothHelp.isRightData(smoothHelp.mSmoothGga.getQualityFactor(), smoothHelp.mSmoothQuality);
				// Fixes below the required quality don't lower the countdown, so the wait lasts
				// until mWaitTimes good fixes have arrived.
				if (ret == 0) {
					L.i((new StringBuilder()).append("==OnSmoothListener==mWaitTimes1:").append(smoothHelp.mWaitTimes).toString());
					smoothHelp.mWaitTimes--;
					L.i((new StringBuilder()).append("==OnSmoothListener==mWaitTimes2:").append(smoothHelp.mWaitTimes).toString());
				}
			}
		}
		// Any fix counts as a reply, positioned or not, so the timer stops and no repeat request
		// is sent.
		if (CommandStructure.getCommandStructure().isSupportRequestData()) {
			L.i("SmoothHelp OnSmoothListener TIMEOUT reset timeOutCount ");
			smoothHelp.timeOut.cancelTimer();
		}
	}
}
