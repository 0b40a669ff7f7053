/*
 * Integer codes that identify each link kind; a connection reports its own through
 * getConnectionType, and the UDP class returns 2.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection;

public class MavLinkConnectionTypes {

	public static final int MAVLINK_CONNECTION_BLUETOOTH = 0;
	
	public static final int MAVLINK_CONNECTION_USB = 1;

	public static final int MAVLINK_CONNECTION_UDP = 2;

	public static final int MAVLINK_CONNECTION_TCP = 3;

	private MavLinkConnectionTypes() {
		// No instantiation
	}

}
