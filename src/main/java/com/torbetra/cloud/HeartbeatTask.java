/*
 * Runs on the heartbeat daemon thread while heartbeatRunning is set: each 100 ms pass polls
 * TorbetraService for received data, and every 100 passes, about 10 s, it calls checkHeartbeat.
 */
package com.torbetra.cloud;

import com.torbetra.network.TorbetraService;
import com.torbetra.util.L;

class HeartbeatTask implements Runnable {

	final CloudClient client;

	HeartbeatTask(CloudClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		while (client.heartbeatRunning) {
			TorbetraService.updateReceive(TorbetraService.getTorbetraService().mDelegateYun, TorbetraService.getTorbetraService().mConnid, 0);
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
				L.e(ex.getMessage());
			}

			client.heartbeatTicks++;
			if (client.heartbeatTicks >= 100) {
				client.checkHeartbeat();
				client.heartbeatTicks = 0;
			}
		}
	}
}
