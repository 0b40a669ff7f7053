/*
 * Differential-correction link that runs in one of three modes chosen at construction: TCP (an
 * NTRIP-style HTTP GET with Basic auth over the inherited socket), UDP (a '$'-framed binary
 * protocol on DatagramSockets), or QIANXUN (handed to QianXunRtcmClient). Callers open() first and
 * then login(); reconnect() does both with retries. After login, send() pushes position sentences
 * upstream and receive() pulls correction bytes back. Each step moves the ConnectionState, and
 * listeners are told only when it changes. On the UDP path, handshake() learns dataPort, which
 * udpConnect() then uses.
 */
package com.meldara.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.meldara.communication.object.QianXunServerInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

class NetDifComm extends SocketConnection {

    /**
     * Lifecycle stages: close() sets NONE or NETWROK_ENABLED depending on network availability,
     * open() sets SERVER_CONN or PRE_SERVER_CONN, and a successful login() sets LOG_IN.
     */
    public enum ConnectionState {
        NONE,
        NETWROK_ENABLED,
        PRE_SERVER_CONN,
        SERVER_CONN,
        LOG_IN,
        DONE,
    };

    /**
     * Called by setState only when the stage actually changes, on the thread that changed it.
     */
    public interface StateListener
    {
        void onStateChanged(ConnectionState state);
    }

    /**
     * Held only after a UDP login over Wi-Fi; it is released at the start of the next login() or
     * as soon as a UDP login fails.
     */
    private WifiManager.MulticastLock multicastLock;
    private ConnectionType mode = ConnectionType.TCP;
    /**
     * In TCP mode this is the Basic-auth credential string; in UDP mode it is two integers joined
     * by ':' that fill the frame fields at offsets 3 and 7.
     */
    private String serverAddress = "";
    private DatagramSocket udpSocket;

    /**
     * UDP port for correction data: it starts at 9000, is overwritten from the handshake reply,
     * and is also sent as the order id of every GM frame.
     */
    private int dataPort = 9000;
    /**
     * In TCP mode this is the request path after 'GET /'; in UDP mode it is parsed as an integer
     * whose low byte fills frame offset 10.
     */
    private String mountPoint = "";
    private Context context;
    private ConnectionState state = ConnectionState.NONE;
    private List<StateListener> listeners = new ArrayList();
    /**
     * Becomes the single payload byte of the UDP GL login frame: 1 when true, 0 when false.
     */
    private boolean flagOn = true;
    private QianXunRtcmClient qianXunClient = null;

    /**
     * The base socket gets an empty host and port 0; the QIANXUN branches never call the
     * superclass open or close.
     */
    public NetDifComm(Context context, QianXunServerInfo server) {
        super("", 0);
        this.context = context;
        mode = ConnectionType.QIANXUN;
        flagOn = true;
        qianXunClient = new QianXunRtcmClient(context, server);
    }
    /**
     * localPos is stored in flagOn, so it decides the GL flag byte sent during the UDP handshake.
     */
    public NetDifComm(Context context, String host, int port, ConnectionType mode, boolean localPos) {
        super(host, port);
        this.context = context;
        this.mode = mode;
        flagOn = localPos;
    }

    /**
     * XOR of buf[startIndex] through buf[startIndex+length-1], or 0 for an empty range; for
     * example, bytes 0x24 and 0x47 give 0x63.
     */
    private byte xorChecksum(byte[] buf, int startIndex, int length) {
        byte sum = 0;
        for (int i = startIndex; i < startIndex + length; i++) {
            sum ^= buf[i];
        }
        return sum;
    }

    /**
     * Frame layout: '$' and two id chars, longitude bytes reversed from offset 3, latitude/1000
     * reversed at 7-8, latitude%1000 at 9, antennaHeight at 10, dataLength+2 at 11, and the XOR of
     * bytes 0-11 at 12. With dataLength >= 0 the frame is 18+dataLength bytes: the content XOR at
     * 13, then order id plus payload from 14, then CR LF. Otherwise it is 15 bytes, with CR LF at
     * 13-14. A zero longitude or latitude leaves its bytes at 0; a zero latitude also leaves the
     * height byte at 0.
     */
    private byte[] buildPacket(String sendId, byte[] data, int dataLength, int longitude, int latitude, int antennaHeight, short orderId) {
        byte[] buffer = (dataLength >= 0) ? new byte[16 + dataLength + 2] : new byte[15];
        buffer[0] = '$';
        buffer[1] = (byte) sendId.charAt(0);
        buffer[2] = (byte) sendId.charAt(1);

        if (longitude != 0) {
            byte[] bytes = ByteReader.toBytes(longitude);
            ByteReader.reverseBytes(bytes);
            System.arraycopy(bytes, 0, buffer, 3, bytes.length);
        }

        // Worked case: latitude 23145 puts 23 at offsets 7-8 and the low 8 bits of 145 at offset
        // 9, so a remainder above 127 is stored as a negative byte.
        if (latitude != 0) {
            byte[] bytes = ByteReader.toBytes((short) (latitude / 1000));
            ByteReader.reverseBytes(bytes);
            System.arraycopy(bytes, 0, buffer, 7, bytes.length);
            buffer[9] = (byte) (latitude % 1000);
            buffer[10] = (byte) (antennaHeight);
        }

        // Counts the two order-id bytes plus the payload; for example, a GL frame with one flag
        // byte stores 3.
        buffer[11] = (byte) (dataLength + 2);
        buffer[12] = xorChecksum(buffer, 0, 12);

        if (dataLength >= 0) {
            byte[] content = new byte[dataLength + 2];
            // The order id bytes go first, in the order ByteReader.toBytes returns them, without
            // the reversal applied to the position fields.
            byte[] bytes = ByteReader.toBytes(orderId);
            content[0] = bytes[0];
            content[1] = bytes[1];
            // GL copies one payload byte, GH none, and GM all dataLength bytes; any other id
            // leaves the payload area zeroed.
            if (sendId == "GL") {
                content[2] = data[0];
            } else if (sendId == "GH") {
                // GH carries no payload besides the order id
            } else if (sendId == "GM") {
                for (int i = 0; i < dataLength; i++) {
                    content[i + 2] = data[i];
                }
            }
            // This second checksum covers only the content, so the header and the content can each
            // be checked on their own.
            buffer[13] = xorChecksum(content, 0, content.length);
            System.arraycopy(content, 0, buffer, 14, content.length);

            // With dataLength 1 the frame is 19 bytes: content at 14-16, CR at 17 and LF at 18.
            buffer[14 + dataLength + 2] = 0x0d;
            buffer[15 + dataLength + 2] = 0x0a;
        } else {
            buffer[13] = 0x0d;
            buffer[14] = 0x0a;
        }
        return buffer;
    }

    /**
     * The packet carries no address, so udpSocket must already be connected (udpConnect does
     * this); DatagramSocket rejects an unaddressed packet on an unconnected socket.
     */
    private void sendUdpData(byte[] buffer) throws IOException {
        String[] addressPair = serverAddress.split(":");
        // serverAddress must be "a:b" with both parts numeric; the mount point is read as a number
        // and dataPort is sent as the order id.
        byte[] data = buildPacket("GM", buffer, buffer.length, ArrayUtils.toInt(addressPair[0]), ArrayUtils.toInt(addressPair[1]), ArrayUtils.toInt(mountPoint), (short) dataPort);
        DatagramPacket packet = new DatagramPacket(data, data.length);
        udpSocket.send(packet);
        CommLogger.logInfo("send GM data ...");
    }

    /**
     * Rewrites only the first CRLF-separated line, and any later lines are dropped from the
     * result. Input that is null, empty, has fewer than 15 comma fields, or throws while being
     * rebuilt is returned unchanged.
     */
    private byte[] constructGga(byte[] data) {
        try {
            if (data == null || data.length <= 0) {
                return data;
            }

            String msg = new String(data, 0, data.length, "US-ASCII");
            String[] list = msg.split("\r\n");
            if (list != null && list.length > 0) {
                String[] temp = list[0].split(",");
                if (temp != null && temp.length >= 15) {
                    // NMEA GGA field 6 is the fix quality, forced to 1; fields 13 and 14
                    // (differential age and station id, the latter also holding the old '*'
                    // checksum) are blanked.
                    temp[6] = "1";
                    temp[13] = "";
                    temp[14] = "";
                    StringBuilder builder = new StringBuilder();
                    builder.append(temp[0]);
                    for (int i = 1; i < temp.length; i++) {
                        builder.append("," + temp[i]);
                    }
                    // The new checksum is computed over the rebuilt text, then '*' and the hex
                    // value are appended before CR LF.
                    builder.append(nmeaChecksum(builder.toString()));
                    builder.append("\r\n");
                    return builder.toString().getBytes("US-ASCII");
                }
            }
        }
        catch (Exception ex) {
            CommLogger.logToFile(ex, "HpcNetDifComm -> ConstructGGA");
            return data;
        }
        return data;
    }

    //region find the checksum of the String.
    /**
     * Checksum of GPGGA .<br />
     * 为了确保NMEA语句传输的正确性，校验还是需要的。
     *
     * @param text the sentence to check.
     */
    private String nmeaChecksum(String text) {
        // XORs every character except '$', CR, LF and '*'; for example, '$Aa' gives 0x41^0x61 =
        // 0x20 and returns '*20'.
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '$' && c != '\r' && c != '\n' && c != '*') {
                sum ^= c;
            }
        }
        return '*' + Integer.toHexString(sum).toUpperCase();
    }
    //endregion

    private boolean handshake() {
        // Any exception in either mode falls through to false, and a link that is not open fails
        // at once.
        if (!isOpen()) {
            return false;
        }
        try {
            if (mode == ConnectionType.TCP) {
                String authString = serverAddress;
                // Android Base64.DEFAULT ends its output with a newline, which the next line trims
                // before the value goes into the header.
                String basicAuth = toBase64(authString);
                basicAuth = basicAuth.substring(0, basicAuth.length() - 1);

                String login = "GET /" + mountPoint + " HTTP/1.1\r\n";
                login += "User-Agent: NTRIP SampleGNSS\r\n";
                login += "Accept: */*\r\n";
                login += "Connection: close\r\n";
                login += "Authorization: Basic " + basicAuth + "\r\n";
                login += "\r\n";


                // Each attempt waits 15 s, and maxRetry 2 means the request is sent at most twice,
                // so a silent server costs about 30 s before false.
                long timeout = 15000;
                int retry = 0;
                int maxRetry = 2;

                getInputStream().available();
                write(login);

                long start = System.currentTimeMillis();
                ArrayList<Byte> byteList = new ArrayList<Byte>(1024);


                // Polls without sleeping. The whole accumulated reply is decoded again after each
                // chunk, so a status line split across reads still matches.
                while (true) {
                    if (System.currentTimeMillis() - start > timeout) {
                        if (++retry >= maxRetry) {
                            return false;
                        }
                        byteList.clear();
                        start = System.currentTimeMillis();
                        write(login);
                    }

                    int count = getInputStream().available();
                    if (count > 0) {
                        byte[] buffer = new byte[count];
                        read(buffer);
                        ArrayUtils.appendBytes(byteList, buffer);
                        String text = new String(ArrayUtils.toByteArray(byteList), "US-ASCII");
                        // Any '401' in the reply counts as rejection, but 'ICY 200 OK' is checked
                        // first.
                        if (text.indexOf("ICY 200 OK") >= 0) {
                            return true;
                        } else if (text.indexOf("401") >= 0) {
                            return false;
                        }
                    }
                }
            } else if (mode == ConnectionType.UDP) {
                String[] addressPair = serverAddress.split(":");
                byte[] temp = new byte[1];
                if (flagOn) {
                    temp[0] = (byte) 1;
                } else {
                    temp[0] = (byte) 0;
                }

                // GL login frame: the flag byte from flagOn, the two serverAddress integers, the
                // mount point as the height byte, and order id 0.
                byte[] buffer = buildPacket("GL", temp, 1, ArrayUtils.toInt(addressPair[0]), ArrayUtils.toInt(addressPair[1]), ArrayUtils.toInt(mountPoint), (short) 0);

                // The destination comes from the base connection's host and port, not from
                // serverAddress.
                InetAddress serverIP = InetAddress.getByName(host);
                DatagramPacket p = new DatagramPacket(buffer, buffer.length, serverIP, port);
                udpSocket.send(p);

                byte b[] = new byte[1024];
                DatagramPacket rp = new DatagramPacket(b, b.length, serverIP, port);
                // Three rounds of: sleep 300 ms, a receive bounded by the 5 s timeout set in
                // open(), then a resend. A failed receive is ignored, so rp keeps the last
                // datagram that did arrive.
                for (int i = 0; i < 3; i++) {
                    Thread.sleep(300);
                    try {
                        udpSocket.receive(rp);
                    } catch (Exception ex) {
                    }
                    udpSocket.send(p);
                }

                // If nothing arrived, rp still spans the zero-filled 1024-byte buffer, so no '$'
                // is found and the method returns false.
                for (int i = 0; i < rp.getLength(); i++) {
                    // A reply frame needs at least 18 bytes from "$GL". Its bytes 14-15
                    // (big-endian) become dataPort, the data port used by udpConnect.
                    if (rp.getLength() - i < 18 || rp.getData()[i] != '$' || rp.getData()[i + 1] != 'G' || rp.getData()[i + 2] != 'L') {
                        continue;
                    }
                    // For example, bytes 0x23 and 0x28 give 35*256+40 = 9000.
                    dataPort = (rp.getData()[i + 15] & 0xFF) + (rp.getData()[i + 14] & 0xFF) * 256;
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Encodes the UTF-8 bytes, and returns an empty string only if UTF-8 is reported unsupported.
     */
    private String toBase64(String strBasic) {
        try {
            return Base64.encodeToString(strBasic.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            CommLogger.logToFile(e, "HpcNetDifComm -> toBase64");
            return "";
        }
    }

    /**
     * Second UDP socket, connected to host:dataPort with a 5 s read timeout, which receive()
     * relies on to return 0 instead of blocking forever. A fixed GGA sentence is sent at once as
     * the first GM frame.
     */
    private boolean udpConnect() {
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(5000);
            udpSocket.connect(InetAddress.getByName(host), dataPort);
            String ggaString = "$GPGGA,031910.00,2308.3445,N,11320.1198,E,1,11,0.8,62.4,M,-6.5,M,,*4F\r\n";
            byte[] bytes = ggaString.getBytes("US-ASCII");
            sendUdpData(bytes);

            // mIsOpen is the flag that isOpen(), receive() and disconnect() check later.
            mIsOpen = udpSocket.isConnected();

        } catch (Exception e) {
            CommLogger.logToFile(e, "HpcNetDifComm -> udpConnect");
            mIsOpen = false;
        }
        return mIsOpen;
    }

    /**
     * 接收差分数据
     * 大于0成功
     * 等于0无数据
     * 小于0出错
     *
     * @param value_byteArray buffer that receives the data.
     * @return the number of bytes received, 0 if none, negative on error.
     */
    public int receive(ValueHolder<byte[]> value_byteArray) {
        if (!isOpen()) {
            // -2 matches the error value returned by the base class read and available.
            return -2;
        }

        if (mode == ConnectionType.TCP) {
            // available() already returns -2 when there is no stream, and that value passes
            // straight through.
            int size = available();
            // If some data are in the stream, just read them.
            return (size > 0) ? read(value_byteArray.value) : size;
        } else if (mode == ConnectionType.UDP) {
            // Blocks up to the 5 s socket timeout; a timeout is reported as 0 (no data), and other
            // I/O errors as -2.
            DatagramPacket rp = new DatagramPacket(value_byteArray.value, value_byteArray.value.length);
            try {
                udpSocket.receive(rp);
                return rp.getLength();
            } catch (SocketTimeoutException ex) {
                return 0;
            } catch (IOException ex) {
                return -2;
            }
        } else if (mode == ConnectionType.QIANXUN) {
            if (qianXunClient != null) {
                return qianXunClient.readRtcm(value_byteArray.value);
            }
            return 0;

        }
        return 0;
    }

    public ConnectionType getMode() {
        return mode;
    }

    /**
     * Listeners run synchronously on the calling thread; setting the same state twice notifies
     * nobody.
     */
    protected void setState(ConnectionState state) {
        if (this.state != state) {
            this.state = state;
            for (StateListener sl : listeners) {
                sl.onStateChanged(state);
            }
        }
    }

    /**
     * Writes the same field as setHost.
     */
    public void setServerAddress(String address) {
        this.serverAddress = address;
    }

    public void send(byte[] data) {
        try {
            if (mode == ConnectionType.TCP) {
                byte[] newData = constructGga(data);
                write(newData, 0, newData.length);
            } else if (mode == ConnectionType.UDP) {
                sendUdpData(data);
            } else if (mode == ConnectionType.QIANXUN) {
                if (qianXunClient != null && data != null) {
                    String msg = new String(data, 0, data.length, "US-ASCII");
                    qianXunClient.sendGga(msg);
                }
            }
        }
        catch (Exception ex){

        }
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Writes the same field as setServerAddress.
     */
    public void setHost(String host)
    {
        this.serverAddress = host;
    }

    /**
     * setUserName writes this same field.
     */
    public void setMountPoint(String mountPoint)
    {
        this.mountPoint = mountPoint;
    }

    /**
     * Returns true once the link is closed. In UDP or QIANXUN mode nothing happens when the link
     * is already closed, and that still counts as success; a UDP close that throws leaves mIsOpen
     * true and returns false.
     */
    protected boolean disconnect() {
        if (mode == ConnectionType.TCP) {
            super.close();
        } else if (mode == ConnectionType.UDP) {
            if(udpSocket != null && mIsOpen)
            {
                try {
                    udpSocket.disconnect();
                    udpSocket.close();
                    udpSocket = null;
                    mIsOpen = false;
                }
                catch (Exception ex)
                {

                }
            }
        } else if (mode == ConnectionType.QIANXUN) {
            if(qianXunClient != null && mIsOpen)
            {
                qianXunClient.disconnect();
                // With the client dropped, a later open() builds a new one from the context alone,
                // without the server info given to the first constructor.
                qianXunClient = null;
                mIsOpen = false;
            }
        }
        return !mIsOpen;
    }

    @Override
    public void close()
    {
        disconnect();
        // The state becomes NETWROK_ENABLED rather than NONE when the device still has a network,
        // so listeners can tell the two apart.
        setState(NetworkUtil.isNetworkEnabled(context) == true ? ConnectionState.NETWROK_ENABLED : ConnectionState.NONE);
    }

    public void setUserName(String username)
    {
        this.mountPoint = username;
    }

    public boolean login()
    {
        // Releases any lock held from an earlier UDP login before the new attempt.
        WifiManager.MulticastLock tempLock = multicastLock;
        if(tempLock != null)
        {
            try{
                tempLock.release();
            }
            catch (Exception ex)
            {
                CommLogger.logToFile(ex, "HpcNetDifComm -> logIn");
            }
        }

        boolean isSuccess = false;
        if(mode == ConnectionType.TCP) {

            // A mount point of exactly '#007' counts as logged in without a handshake.
            if ((isSuccess = mountPoint.equals("#007")) == false) {
                isSuccess = handshake();
            }
        } else if(mode == ConnectionType.UDP){

            try {
                // The multicast lock is taken only on Wi-Fi; it is created once and reused on
                // later logins.
                if (NetworkUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
                    if (multicastLock == null) {
                        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        multicastLock = wifi.createMulticastLock("test wifi");
                    }
                    multicastLock.acquire();
                }
            }
            catch (Exception ex){
                CommLogger.logThrowable(ex);
            }

            // Order matters: handshake learns dataPort on the socket made by open(); disconnect
            // closes that socket; udpConnect then reconnects to the new port.
            isSuccess = handshake()
                    && disconnect()
                    && udpConnect();
            // On success the lock stays held until the next login().
            if (!isSuccess && multicastLock != null){
                try{
                    multicastLock.release();
                }
                catch (Exception ex)
                {
                    CommLogger.logToFile(ex, "HpcNetDifComm -> logIn");
                }
            }
        }
        else if(mode == ConnectionType.QIANXUN)
        {
            if(qianXunClient != null)
            {
                // QIANXUN has no separate login step; success just means the client is connected.
                isSuccess = qianXunClient.isConnected();
            }
        }
        if (isSuccess) {
            // The state moves only on success; a failure leaves it at whatever open() set.
            setState(ConnectionState.LOG_IN);
        }
        return isSuccess;
    }

    @Override
    public boolean open() {
        if (mode == ConnectionType.TCP) {
            // In TCP mode the result is mIsOpen as it stands after super.open().
            super.open();
        } else if (mode == ConnectionType.UDP) {
            try {
                // This UDP socket is unconnected and serves only the GL handshake; login()
                // replaces it through disconnect() and udpConnect().
                udpSocket = new DatagramSocket();
                udpSocket.setSoTimeout(5000);
                // No traffic is sent yet: open counts as success whenever the device has a
                // network.
                mIsOpen = NetworkUtil.isNetworkEnabled(context);
            }
            catch (Exception ex) {
                mIsOpen = false;
                CommLogger.logToFile(ex, "HpcNetDifComm -> open");
            }
        }
        else if(mode == ConnectionType.QIANXUN)
        {
            if(qianXunClient == null)
            {
                qianXunClient = new QianXunRtcmClient(context);
            }
            mIsOpen = qianXunClient.connect();
        }

        // SERVER_CONN when open succeeded, PRE_SERVER_CONN otherwise, whatever the mode.
        ConnectionState newstate = mIsOpen ? ConnectionState.SERVER_CONN : ConnectionState.PRE_SERVER_CONN;
        setState(newstate);
        return mIsOpen;
    }

    @Override
    public boolean reconnect() {
        // Up to three open() attempts, each after a 200 ms pause; an exception from open() ends
        // the method with false.
        int maxRetry = 2;
        int retry = 0;
        boolean success = false;

        while (retry <= maxRetry && success == false) {
            try {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    CommLogger.logThrowable(e);
                }
                ++retry;
                success = open();
            }
            catch (Exception ex)
            {
                CommLogger.logToFile(ex, "HpcNetDifComm -> reconnect");
                return false;
            }
        }

        if (!success) {
            CommLogger.logInfo("Fail to connect the server.");
            return false;
        } else {
            CommLogger.logInfo("Succeed to connect the server.");
            // After a successful open, log in; if login fails, the link is closed again so
            // isOpen() reports false.
            success = login();
            if (success) {
                CommLogger.logInfo("-_- .... " + this.mountPoint);
                CommLogger.logInfo("Succeed to log in.");
                return true;
            } else {
                if (isOpen()) {
                    disconnect();
                }
                CommLogger.logInfo("Fail to log in.");
                return false;
            }
        }
    }
}
