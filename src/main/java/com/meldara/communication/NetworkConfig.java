package com.meldara.communication;

/**
 * Connection settings held as strings; all start empty rather than null.
 */
class NetworkConfig {
	public String apn;
	public String host;

	public String port;

	public NetworkConfig() {
		host = "";
		port = "";
		apn = "";
	}
}
