/*
 * Opens the UDP link with its local port read from shared preferences; the socket work itself is
 * done by the parent class.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.communication.connection;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection.SocektConnection;

/**
 * The H16 link: UDP on the local port of the setting "pref_udp_server_port" (14551 by default,
 * the port SocektConnection names); replies go to whoever sent the last datagram.
 */
public class AndroidUdpConnection extends SocektConnection {

    public static final String PREF_UDP_SERVER_PORT = "pref_udp_server_port";
    public static final String DEFAULT_UDP_SERVER_PORT = "14551";

    public AndroidUdpConnection(Context context) {
        super(context);
    }

    @Override
    protected int loadServerPort() {
        // The preference is stored as a string and parsed here, so a non-numeric value makes
        // Integer.parseInt throw NumberFormatException when the link opens.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_UDP_SERVER_PORT, DEFAULT_UDP_SERVER_PORT));
    }
}
