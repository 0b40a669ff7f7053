/*
 * Callbacks a MAVLink connection uses to report received packets, with a separate MX450 packet
 * path, communication errors, connects and disconnects.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;

public interface MavLinkConnectionListener {
	public void onReceivePacket(MAVLinkPacket packet);

    public void onReceivePacketMX450(MAVLinkPacket packet);                                         //用于接收mx450数据
	
	public void onComError(String errMsg);
	
	public void onDisconnect();
	
	public void onConnect();
}
