/*
 * TCP client connection identified by host and port. open resolves the host, connects with a 10 s
 * timeout, turns on TCP_NODELAY and keeps the socket's streams; mIsOpen decides whether open and
 * close do any work. The setting string has the form "host::port" and is read back by
 * setDeviceSetting. reconnect simply calls open.
 */
package com.meldara.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class SocketConnection extends AbstractCommunication {
    protected int port;
    protected Socket socket;
    protected String host;
    private InputStream inputStream;
    private OutputStream outputStream;

    public SocketConnection(String host, int port) {
        super();
        this.port = port;
        this.host = host;
    }

    @Override
    public void close() {
        // Closing a connection that was never opened, or is already closed, does nothing.
        if (this.socket == null || !mIsOpen) {
            return;
        }

        try {
            // If close throws, the streams, socket and mIsOpen flag are left as they were.
            this.socket.close();
            this.inputStream = null;
            this.outputStream = null;
            this.socket = null;

            mIsOpen = false;
        } catch (IOException e) {
            CommLogger.logToFile(e, "NetWorkComm -> close");
        }
    }

    @Override
    public String getDeviceSetting() {
        StringBuffer setting = new StringBuffer();
        setting.append(this.host);
        setting.append("::");
        setting.append(this.port);

        return setting.toString();
    }

    @Override
    public InputStream getInputStream() {
        return this.inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    @Override
    public boolean open() {

        // An open connection returns true right away. A host or port changed by setDeviceSetting
        // takes effect only after close.
        if (mIsOpen)
            return true;

        try {
            InetAddress addr = InetAddress.getByName(this.host);
            InetSocketAddress inetSocketAddress = new InetSocketAddress(addr, this.port);


            //create socket and connect to server
            socket = new Socket();
            // Blocks for up to 10000 ms waiting for the server.
            socket.connect(inetSocketAddress, 10000);
            // Small command writes are sent at once instead of being held back for coalescing.
            socket.setTcpNoDelay(true);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // Errors from resolving or connecting are swallowed, so open returns the earlier
            // mIsOpen value, which is false here.
            mIsOpen = socket.isConnected();
        } catch (Exception e) {

        }

        return mIsOpen;
    }

    @Override
    public boolean reconnect() {
        // There is no close first, so while mIsOpen is true this returns true without making a new
        // connection.
        return open();
    }

    @Override
    public boolean setDeviceSetting(String setting) {

        boolean result = false;

        try {
            if (setting != null) {
                String[] textList = setting.split("::");
                // Exactly two parts are required. "host" alone or "a::b::c" return false and leave
                // the fields unchanged.
                if (textList != null && textList.length == 2) {
                    this.host = textList[0];
                    this.port = ArrayUtils.parseInt(textList[1]);
                    result = true;
                }
            }
        } catch (Exception e) {
            CommLogger.logToFile(e, "NetWorkComm -> setDeviceSetting");
        }

        return result;
    }

    public enum ConnectionType {
        TCP,
        UDP,
        QIANXUN,
    }

}
