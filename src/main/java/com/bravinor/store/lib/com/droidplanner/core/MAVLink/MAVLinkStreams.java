/*
 * Defines the two sides of a vehicle link. The output side sends packed messages and reports or
 * toggles the connection. The input side receives callbacks for connect, disconnect and each
 * decoded message.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink;

import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;

/**
 * The two directions of the MAVLink link.
 */
public class MAVLinkStreams {

    public interface MAVLinkOutputStream {
        void sendMavPacket(MAVLinkPacket packet);

        boolean isConnected();

        void toggleConnectionState();
    }

    public interface MavlinkInputStream {
        void notifyConnected();

        void notifyDisconnected();

        void notifyReceivedData(MAVLinkMessage m);
    }
}
