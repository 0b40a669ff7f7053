/*
 * Carries a MAVLink connection over UDP. loadPreferences takes the local port from the subclass,
 * and openConnection binds a datagram socket with broadcast enabled to that port. After that, each
 * readDataBlock receives one datagram into the caller's buffer and records the sender's address
 * and port, and sendBuffer replies to that recorded peer. No logger or temporary telemetry log
 * file is supplied.
 */
package com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection;

import android.content.Context;

import com.bravinor.store.lib.com.droidplanner.core.model.Logger;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public abstract class SocektConnection extends MavLinkConnection {

	protected abstract int loadServerPort(); // The local port the UDP socket binds to

    /**
     * Stays 0 until loadPreferences runs, and a DatagramSocket built on port 0 binds to any free
     * port, so loadPreferences must come before openConnection.
     */
    private int serverPort;
    private int hostPort;
    private InetAddress hostAdd;

    private DatagramSocket datagramSocket;
    private DatagramPacket packet;

    public SocektConnection(Context context) {
        super(context);
    }

    private void getUdpStream() throws IOException {
        datagramSocket = new DatagramSocket(serverPort);
        datagramSocket.setBroadcast (true);
        datagramSocket.setReuseAddress(true);
    }

    @Override
    public int getConnectionType(){
        return MavLinkConnectionTypes.MAVLINK_CONNECTION_UDP;
    }
    @Override
    protected void openConnection() throws IOException {
        getUdpStream();
    }

    @Override
    protected int readDataBlock(byte[] buffer) throws IOException {
        // A datagram longer than the buffer is truncated to buffer.length, so the returned count
        // never exceeds the buffer size.
        packet = new DatagramPacket(buffer, buffer.length);
        datagramSocket.receive(packet);
        // These fields are overwritten on every receive, so replies always go to whichever peer
        // sent most recently.
        hostAdd = packet.getAddress();
        hostPort = packet.getPort();
        return packet.getLength();
    }

    @Override
    protected void sendBuffer(byte[] buffer) throws IOException {
        // Reply to the peer the last datagram came from. Needs at least one received datagram
        // first, because the destination comes from the last receive. A packet of its own: the
        // reading thread uses the field at the same time.
        datagramSocket.send(new DatagramPacket(buffer, buffer.length, hostAdd, hostPort));
    }

    @Override
    protected void closeConnection() throws IOException {
        // The null check lets close run even when openConnection never succeeded.
        if(datagramSocket != null)
            datagramSocket.close();
    }

    @Override
    protected Logger initLogger() {
        return null;
    }
    @Override
    protected void loadPreferences() {
        serverPort = loadServerPort();
    }

    @Override
    protected File getTempTLogFile() {
        return null;
    }

    @Override
    protected void commitTempTLogFile(File tempLogFile) {}

    private void read14551() {
        try {
            datagramSocket = new DatagramSocket(14551);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private DatagramPacket read(byte[] bytes) {
        try{
            while(datagramSocket != null) {
                packet = new DatagramPacket(bytes, bytes.length);
                datagramSocket.receive(packet);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return packet;
    }

}
