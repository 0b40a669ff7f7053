/*
 * Handles SmoothHelp's request timeout: when the device supports data requests, it asks SmoothHelp
 * to request again, passing along how many timeouts have happened so far.
 */
package com.torbetra.bluetooth;

import com.torbetra.command.CommandStructure;
import com.torbetra.util.L;

class SmoothTimeoutListener implements SmoothHelp.OnTimeout
{

	final SmoothHelp smoothHelp;

	SmoothTimeoutListener(SmoothHelp pSmoothHelp)
	{
		smoothHelp = pSmoothHelp;
	}

    /**
     * 超时后再次请求数据
     *
     * @param countTimes countTimes
     */
	@Override
	public void notifyTimeOut(int countTimes)
	{
		// Without request support, nothing is re-requested and the timer is not restarted, so the
		// timeout chain ends here.
		if (CommandStructure.getCommandStructure().isSupportRequestData())
			smoothHelp.requestDataAgain(countTimes);

		L.i("SmoothHelp TIMEOUT notifyTimeOut");
	}
}
