/*
 * Owns one MAVLink link at a time and bridges it to the drone model. createDrone wires a DroneImpl
 * to a new client and to an event broadcaster. connect picks the link type from the stored connect
 * setting. Received packets are unpacked on the connection's side and reposted to the shared
 * "MAVLink" HandlerThread, where the message handler parses them. Outgoing packets go straight to
 * the current connection. The connection field is the shared state: connect sets it and only
 * onDisconnect clears it, so a disconnect request takes effect once the link reports back.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.communication.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MAVLinkStreams;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkMsgHandler;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection.MavLinkConnection;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection.MavLinkConnectionListener;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneImpl;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.AndroidUdpConnection;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.bluetooth.BluetoothConnection;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.usb.H12Connection;
import com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.usb.UsbConnection;
import com.bravinor.store.lib.com.droidplanner.services.android.drone.DroneEventBroadcaster;
import com.bravinor.store.lib.mavlink.MAVLinkPacket;
import com.bravinor.store.lib.mavlink.Messages.MAVLinkMessage;
import com.bravinor.store.lib.util.loginutils.DroidPlannerPrefs;
import com.bravinor.store.lib.util.prefs.ParamEntity;

/**
 * The drone's side of the link: builds the connection the connect menu chose (CONNECTTYPE 0
 * Bluetooth, 1 USB OTG, 2 H16 over UDP, 4 H12 serial), sends packets through it and hands the
 * received messages, on the link's own thread, to the MavLinkMsgHandler (a screen that waits on the main thread
 * for a reply, as MainPresenter's serial check does, still gets it).
 */
public class MAVLinkClient implements MAVLinkStreams.MAVLinkOutputStream, MavLinkConnectionListener {

    private static final String TAG = MAVLinkClient.class.getSimpleName();
    private static final int DEFAULT_USB_BAUD_RATE = 57600;

    private final Context context;
    /**
     * One HandlerThread for the whole process, created lazily by linkLooper. Every client's
     * handler and every drone's timer handler run on it, so message parsing and drone timeouts are
     * serialized on one thread.
     */
    private static HandlerThread linkThread;
    /**
     * The field initializer calls linkLooper, so constructing a client starts the thread if it is
     * not yet running.
     */
    private final Handler handler = new Handler(linkLooper());
    /**
     * Null while no link is open; connect refuses to build a second connection while this is set.
     */
    private MavLinkConnection connection;
    private Drone drone;
    private MavLinkMsgHandler msgHandler;

    public MAVLinkClient(Context context) {
        // Prefers the application context, since the drone built on this client is kept in the
        // EntityState singleton and should hold no screen; falls back to the given context when
        // that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Builds the drone on a new client, with the bridge of its events to the app's broadcasts,
     * and keeps it in EntityState.myDrone.
     */
    public static Drone createDrone(Context context) {
        // The drone's DroneInterfaces.Handler posts to the same link looper, so its posted and
        // delayed tasks run on the thread that also delivers received messages.
        final Handler linkHandler = new Handler(linkLooper());
        MAVLinkClient client = new MAVLinkClient(context);
        DroneImpl drone = new DroneImpl(client, new DroneInterfaces.Clock() {
            @Override
            public long elapsedRealtime() {
                return SystemClock.elapsedRealtime();
            }
        }, new DroneInterfaces.Handler() {
            @Override
            public void removeCallbacks(Runnable thread) {
                linkHandler.removeCallbacks(thread);
            }

            @Override
            public void post(Runnable thread) {
                linkHandler.post(thread);
            }

            @Override
            public void postDelayed(Runnable thread, long timeout) {
                linkHandler.postDelayed(thread, timeout);
            }
        }, client.context);
        // Must happen before connect, because onReceivePacket drops every packet while msgHandler
        // is still null.
        client.setDrone(drone);
        DroneEventBroadcaster broadcaster = new DroneEventBroadcaster(client.context);
        // One broadcaster serves as both the drone-event listener and the parameter listener.
        drone.addDroneListener(broadcaster);
        drone.getParameters().setParameterListener(broadcaster);
        EntityState.getInstance().myDrone = drone;
        return drone;
    }

    /**
     * Synchronized so two threads creating clients at once cannot start two HandlerThreads;
     * getLooper blocks until the started thread has its looper ready.
     */
    private static synchronized Looper linkLooper() {
        if (linkThread == null) {
            linkThread = new HandlerThread("MAVLink");
            linkThread.start();
        }
        return linkThread.getLooper();
    }

    public void setDrone(Drone drone) {
        this.drone = drone;
        // A new message handler per drone, replacing any earlier one.
        this.msgHandler = new MavLinkMsgHandler(drone);
    }

    protected MavLinkConnection createConnection() {
        String type = ParamEntity.getInstance(context).get_CONNECTTYPE();
        // A null setting becomes "" and, like any value not listed, falls to the default UDP
        // connection.
        switch (type == null ? "" : type) {
            case "0":
                return new BluetoothConnection(context);
            case "1":
                // The baud rate comes from pref_baud_type. For example, a stored "115200" gives
                // 115200, while "abc" is logged and 57600 is kept.
                int baud = DEFAULT_USB_BAUD_RATE;
                try {
                    baud = Integer.parseInt(new DroidPlannerPrefs(context).prefs
                            .getString("pref_baud_type", String.valueOf(DEFAULT_USB_BAUD_RATE)));
                } catch (NumberFormatException e) {
                    Log.w(TAG, e);
                }
                return new UsbConnection(context, baud);
            case "4":
                return new H12Connection(context);
            case "2":
            default:
                return new AndroidUdpConnection(context);
        }
    }

    public void connect() {
        if (connection != null) {
            return;
        }
        MavLinkMsgHandler.isFirst = true;
        connection = createConnection();
        // Registered under TAG, the same key onDisconnect uses to remove it.
        connection.addMavLinkConnectionListener(TAG, this);
        connection.connect();
    }

    public void disconnect() {
        // Read once into a local, so the call still has a target if onDisconnect clears the field
        // between the check and the call.
        MavLinkConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    @Override
    public void toggleConnectionState() {
        if (connection != null) {
            disconnect();
        } else {
            connect();
        }
    }

    @Override
    public boolean isConnected() {
        // True only once the connection reports MAVLINK_CONNECTED; a link still opening counts as
        // not connected.
        return connection != null && connection.getConnectionStatus() == MavLinkConnection.MAVLINK_CONNECTED;
    }

    @Override
    public void sendMavPacket(MAVLinkPacket packet) {
        MavLinkConnection current = connection;
        if (current != null) {
            current.sendMavPacket(packet);
        }
    }

    @Override
    public void onReceivePacket(final MAVLinkPacket packet) {
        final MAVLinkMessage msg = packet.unpack();
        // Packets that unpack to no message, or that arrive before setDrone, are dropped.
        if (msg == null || msgHandler == null) {
            return;
        }
        // Handed to the link thread so receiveData always runs on one thread, in arrival order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                msgHandler.receiveData(msg);
            }
        });
    }

    @Override
    public void onReceivePacketMX450(MAVLinkPacket packet) {
        // MX450 packets take exactly the same path as the others.
        onReceivePacket(packet);
    }

    @Override
    public void onComError(String errMsg) {
        Log.e(TAG, "MAVLink link error: " + errMsg);
    }

    @Override
    public void onDisconnect() {
        // The field is cleared first so connect can build a new link at once, and this client is
        // unregistered from the closed one.
        MavLinkConnection closed = connection;
        connection = null;
        if (closed != null) {
            closed.removeMavLinkConnectionListener(TAG);
        }
        // Posted behind any messages already queued on the link thread, so listeners see
        // DISCONNECTED after the last received data.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (drone != null) {
                    drone.notifyDroneEvent(DroneInterfaces.DroneEventsType.DISCONNECTED);
                }
            }
        });
    }

    @Override
    public void onConnect() {
        // Nothing is broadcast here; STATE_CONNECTED goes out from DroneEventBroadcaster on the
        // HEARTBEAT_FIRST or CONNECTED drone events.
        Log.i(TAG, "MAVLink link open, waiting for the vehicle's heartbeat");
    }
}
