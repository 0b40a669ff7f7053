package com.meldara.communication;

/**
 * Connection settings held as strings; all start empty rather than null.
 */
class NetworkConfig {
	public String apn;
	public String host;

	public String port;

	/** Texts an iRTK receiver keeps for the app; '*' stands for a line break. */
	public String customData = "", extraData = "", auxData = "";

	public NetworkConfig() {
		host = "";
		port = "";
		apn = "";
	}
}
