/*
 * Calls relogin once per second, up to MAX_RECONNECT_ATTEMPTS times, and stops as soon as a login
 * reply sets loggedIn; if none does, it resets the client.
 */
package com.torbetra.cloud;

import com.torbetra.util.L;

class ReconnectTask implements Runnable {

	final CloudClient client;

	ReconnectTask(CloudClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		int count = 0;
		while (count < CloudClient.MAX_RECONNECT_ATTEMPTS) {
			if (client.loggedIn) {
				return;
			}
			client.relogin();
			count++;
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				L.i(ex.getMessage());
			}
		}
		if (!client.loggedIn) {
			client.resetState();
		}
	}
}
