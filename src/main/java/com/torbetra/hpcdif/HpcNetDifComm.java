/*
 * Connects to a differential-correction server over TCP or UDP, logs in, exchanges correction and
 * GGA data, and polls the server with heartbeats. Over TCP, login is an HTTP-style GET (rover) or
 * POST (otherwise) with Basic credentials, and the code waits for an "ICY 200 OK" reply. Over UDP,
 * every message is a binary frame built by getHexCmd. A "GL" login reply sets mCommandVersion and
 * mUdpPort, and udpConnect then reopens the socket on that port. Callers run open then logIn, or
 * reconnect, which does both with retries. mState and mStatus go to the two listener kinds, and
 * while online a timer repeats the status notice every 30 s.
 */
package com.torbetra.hpcdif;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.torbetra.bluetooth.NetWorkComm;
import com.torbetra.bluetooth.NetWorkComm.ProtocolType;
import com.torbetra.util.BitConverter;
import com.torbetra.util.CommUtils;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.NetworkHelper;
import com.torbetra.util.U;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mHost, mPort and mIsOpen are inherited from NetWorkComm; the UDP path reads and sets them
 * directly instead of going through the TCP stream methods.
 */
public class HpcNetDifComm extends NetWorkComm {
    /**
     * Fixed GGA sentence that udpConnect sends as the first GM frame once the data socket is
     * connected.
     */
    public static final String GGA_MSG = "$GPGGA,031910.00,2308.3445,N,11320.1198,E,1,11,0.8,62.4,M,-6.5,M,,*4F\r\n";
    public static final int STATUS_ONLINE = 0;
    public static final int STATUS_EXCEPTION = 1;
    public static final int STATUS_OFFLINE = 2;
    /**
     * Starting value, so the first setRefServerStatus call with any real status counts as a change
     * and is reported.
     */
    public static final int STATUS_UNKNOWN = 255;

    private Context mContext;
    private ProtocolType mProtocolType = ProtocolType.TCP;
    private String mUserAndPassword = "";
    private String mCorsNode = "";
    /**
     * Only a default: the UDP login reply overwrites it, and udpConnect connects the data socket
     * to whatever value it then holds.
     */
    private int mUdpPort = 9000;
    public static final int UDP_TIMEOUT = 5000;
    private DatagramSocket mUdpSocket;
    private WifiManager.MulticastLock mLock;
    private ConnectServerState mState = ConnectServerState.NONE;
    private List<OnServerConnectingListener> mConnectingListeners = new ArrayList<>();
    private OnServerConnectionChangedListener mOnServerChangedListener;
    private Timer mNotifyTimer;
    private boolean mIsRover = true;
    private boolean mGroupByBaseSN = false;
    /**
     * Picks the frame layout in getHexCmd: above 310 uses 4-byte groups, a 2-byte length and an
     * extra checksum byte. The UDP login reply overwrites it.
     */
    protected int mCommandVersion = 310;
    private Date mChangeTime = new Date();

    // 当前服务器连接状态
    private int mStatus = STATUS_UNKNOWN;

    public HpcNetDifComm(Context context, String host, int port, ProtocolType protocolType, boolean isRover) {
        super(host, port);
        mContext = context;
        mProtocolType = protocolType;
        mIsRover = isRover;
    }

    /**
     * XOR of the len bytes starting at index b; len 0 gives 0. Used both for the frame header and
     * for the payload checksum.
     */
    private byte checkXOR(byte[] arr, int b, int len) {
        byte ret = 0x00;
        for (int i = b; i < (b + len); i++) {
            ret ^= arr[i];
        }
        return ret;
    }

    private byte[] getHexCmd(String strCmd, byte[] param, int paramLeng,
                             int id, int baseId, int city, short nVersion) {
        // Frame size. With a payload at version 320 it is 19 + paramLeng, so GL with one byte
        // gives 20: "$GL" 0-2, id 3-6, group 7-10, length 11-12, header XOR 13, payload XOR 14,
        // version 15-16, param 17, CRLF 18-19. At 310 it is 18 + paramLeng, with a 1-byte length
        // at 11 and the header XOR at 12. A negative paramLeng means header plus CRLF only, which
        // is 16 or 15 bytes.
        byte[] resByte = new byte[paramLeng >= 0 ? (nVersion > 310 ? (16 + 1 + paramLeng + 2) : (16 + paramLeng + 2)) : nVersion > 310 ? 16 : 15];
        resByte[0] = (byte) 0x24; // $
        resByte[1] = (byte) strCmd.charAt(0);
        resByte[2] = (byte) strCmd.charAt(1);
        // ID
        if (id != 0) {
            byte[] idByte = BitConverter.intTobyteArray(id);
            BitConverter.swap(idByte);
            System.arraycopy(idByte, 0, resByte, 3, idByte.length);
        }
        // city
        if (mGroupByBaseSN) {
            // 根据基站SN组合
            if (nVersion > 310) {
                byte[] intByte = BitConverter.intTobyteArray(baseId);
                BitConverter.swap(intByte);
                System.arraycopy(intByte, 0, resByte, 7, intByte.length);
            } else {
                byte[] shortByte = BitConverter.shortTobyteArray((short) (baseId / 10000));
                BitConverter.swap(shortByte);
                System.arraycopy(shortByte, 0, resByte, 7, shortByte.length);

                resByte[9] = (byte) ((baseId / 100) % 100);
                resByte[10] = (byte) ((baseId % 100));

            }
        } else if (baseId != 0) {
            // 根据城市组合
            if (nVersion > 310) {
                byte[] intByte = BitConverter.intTobyteArray(U.toInt("" + baseId + String.format("%03d", city)));
                BitConverter.swap(intByte);
                System.arraycopy(intByte, 0, resByte, 7, intByte.length);
            } else {
                byte[] shortByte = BitConverter.shortTobyteArray((short) (baseId / 1000));
                BitConverter.swap(shortByte);
                System.arraycopy(shortByte, 0, resByte, 7, shortByte.length);

                resByte[9] = (byte) ((baseId % 1000));
                resByte[10] = (byte) city;
            }
        }
        // The length counts the two version bytes in front of the parameters, so a one-byte GL
        // payload gives 3.
        if (nVersion > 310) {
            byte[] lenBuf = BitConverter.shortTobyteArray((short) (paramLeng + 2));
            BitConverter.swap(lenBuf);
            System.arraycopy(lenBuf, 0, resByte, 11, lenBuf.length);
        } else {
            resByte[11] = (byte) (paramLeng + 2);
        }
        // The header checksum covers every byte before it, including the length field, so it must
        // be computed after all header fields are written.
        int index = -1;
        if (nVersion > 310) {
            resByte[13] = checkXOR(resByte, 0, 13);
            index = 13;
        } else {
            resByte[12] = checkXOR(resByte, 0, 12);
            index = 12;
        }

        if (paramLeng < 0) {
            resByte[index + 1] = 0x0d;
            resByte[index + 2] = 0x0a;
        } else {
            // The payload is the version followed by the parameters. GL copies only param[0], GM
            // copies paramLeng bytes, and GH copies nothing, so its parameter bytes stay zero and
            // its param array is never read.
            byte[] bytebuf = new byte[paramLeng + 2];
            byte[] verionByte = BitConverter.shortTobyteArray(nVersion);
            BitConverter.swap(verionByte);
            bytebuf[0] = verionByte[0];
            bytebuf[1] = verionByte[1];
            if ("GL".equals(strCmd)) {
                bytebuf[2] = param[0];
            } else if ("GH".equals(strCmd)) {

            } else if ("GM".equals(strCmd)) {
                for (int i = 0; i < paramLeng; i++) {
                    bytebuf[i + 2] = param[i];
                }
            }

            // The payload checksum sits just before the payload, and the CRLF follows it at index
            // + 2 + paramLeng + 2.
            resByte[index + 1] = checkXOR(bytebuf, 0, bytebuf.length);

            System.arraycopy(bytebuf, 0, resByte, index + 2, bytebuf.length);

            resByte[index + 2 + paramLeng + 2] = 0x0d;
            resByte[index + 3 + paramLeng + 2] = 0x0a;
        }

        return resByte;
    }

    /**
     * Called on each status change and from the timer thread every 30 s, so the listener can run
     * on that timer thread. It passes the last change time and the current time in the same
     * format.
     */
    final void notifyServerConnectionChange() {
        String changeTime = U.getTime("yyyy/MM/dd HH:mm:ss.SSS", mChangeTime);
        String now = U.getTime("yyyy/MM/dd HH:mm:ss.SSS", new Date());
        int carrier = NetworkHelper.getOperator(mContext);
        String networkType = NetworkHelper.GetType(mContext);
        // Maps the type string to the listener code: "WIFI" gives 3, and any string other than
        // 2G/3G/4G/WIFI gives 255.
        int networkStatus = networkType.equals("2G") ? 0 : networkType.equals("3G") ? 1 : networkType.equals("4G") ? 2 : networkType.equals("WIFI") ? 3 : 255;
        if (mOnServerChangedListener != null) {
            mOnServerChangedListener.onChange(mStatus, changeTime, now, carrier, networkStatus);
        }
    }

    /**
     * mUserAndPassword must hold "id:baseId"; without a colon, index [1] throws. The packet
     * carries no address, so mUdpSocket must already be connected, as udpConnect does.
     */
    private void sendGM(byte[] data) throws IOException {
        String strUserAndPwd = mUserAndPassword;
        String strID = strUserAndPwd.split(":")[0];
        String strBaseID = strUserAndPwd.split(":")[1];
        byte[] mCmdBuf = getHexCmd("GM", data, data.length, U.toInt(strID), U.toInt(strBaseID), U.toInt(mCorsNode), (short) mCommandVersion);
        DatagramPacket sendPacket = new DatagramPacket(mCmdBuf, mCmdBuf.length);
        mUdpSocket.send(sendPacket);
    }

    /**
     * Performs the protocol-specific login on an already opened connection. It returns true only
     * on a positive server reply, and false on rejection, timeout or any exception.
     */
    private boolean sendNamePassword() {
        if (!isOpen()) {
            return false;
        }
        try {
            if (mProtocolType == ProtocolType.TCP) { // socket tcp
                // The whole "user:password" string becomes the Basic credentials; NO_WRAP in
                // toBase64 keeps it on one header line.
                String authorization = toBase64(mUserAndPassword);
                // NMEA stays empty, so appending it only adds nothing, and the request ends with
                // the blank line that closes the headers.
                String NMEA = "";
                String strUserAgent = "User-Agent: NTRIP ZHDGPS\r\n";
                // A rover reads corrections with GET from the mount point mCorsNode; otherwise
                // POST is used to send to it.
                if (mIsRover) {//for rover
                    NMEA = "GET /" + mCorsNode + " HTTP/1.1\r\n" +
                            strUserAgent +
                            "Accept: */*\r\nConnection: close\r\n" +
                            "Authorization: Basic " + authorization + "\r\n" + NMEA + "\r\n";
                } else {
                    NMEA = "POST /" + mCorsNode + " HTTP/1.1\r\n" +
                            strUserAgent +
                            "Accept: */*\r\nConnection: close\r\n" +
                            "Authorization: Basic " + authorization + "\r\n" + NMEA + "\r\n";
                }

                byte[] temp;
                InputStream inputStream = getInputStream();

                inputStream.available();
                write(NMEA);
                long base = System.currentTimeMillis();

                int sendCount = 1;
                int canRead;
                ArrayList<Byte> bytes = new ArrayList<Byte>(1024);
                // Busy-polls available() with no sleep. After 15 s with no verdict it clears the
                // buffer and resends once; after a second 15 s it breaks and returns false at the
                // end of the method. The whole accumulated reply is re-checked on each read, so
                // "ICY 200 OK" wins over "401" when both arrive in the same read.
                while (true) {
                    if (System.currentTimeMillis() - base > 15000) {// 二次15s超时机制
                        if (sendCount < 2) {
                            bytes.clear();
                            base = System.currentTimeMillis();
                            write(NMEA);
                            sendCount++;
                        } else {
                            break;
                        }
                    }

                    if ((canRead = inputStream.available()) > 0) {
                        temp = new byte[canRead];
                        read(temp);
                        CommUtils.appendList(bytes, temp);
                        String str = new String(CommUtils.toByteArray(bytes), "US-ASCII");
                        if (str.indexOf("ICY 200 OK") >= 0) {
                            return true;
                        } else if (str.indexOf("401") >= 0) {
                            return false;
                        }
                    }
                }
            } else if (mProtocolType == ProtocolType.UDP) { // udp
                try {
                    String strUserAndPwd = mUserAndPassword;
                    String strID = strUserAndPwd.split(":")[0];
                    String strBaseID = strUserAndPwd.split(":")[1];

                    // The single GL parameter tells the server the role: 1 for rover, 0 otherwise.
                    byte[] param = new byte[1];
                    if (mIsRover) {
                        param[0] = 0x01;
                    } else {
                        param[0] = 0x00;
                    }
                    // The first login is always built in the version 320 layout; the reply then
                    // tells which version the server speaks.
                    byte[] loginCmd = getHexCmd("GL", param, 1, U.toInt(strID), U.toInt(strBaseID), U.toInt(mCorsNode), (short) 320);
                    InetAddress serverAddr = InetAddress.getByName(mHost);
                    DatagramPacket sendPacket = new DatagramPacket(loginCmd, loginCmd.length, serverAddr, mPort);

                    byte[] recvBuffer = new byte[1024];
                    DatagramPacket recvPacket = new DatagramPacket(recvBuffer, recvBuffer.length, serverAddr, mPort);

                    boolean gotData = false;
                    int failCount = 0;
                    // Each try sends, waits 300 ms, then blocks up to UDP_TIMEOUT. Only a failed
                    // receive counts toward the three tries, so a reply without "$GL" makes the
                    // loop send again without using one up.
                    while (failCount < 3 && gotData == false) {
                        mUdpSocket.send(sendPacket);
                        Thread.sleep(300);
                        try {
                            mUdpSocket.receive(recvPacket);
                            for (int dataIndex = 0; dataIndex < recvPacket.getLength(); dataIndex++) {
                                // Stopping when 18 or fewer bytes remain keeps index dataIndex +
                                // 18 in range for the short-reply branch.
                                if (recvPacket.getLength() - dataIndex <= 18) {
                                    break;
                                }
                                if (recvPacket.getData()[dataIndex] == '$' && recvPacket.getData()[dataIndex + 1] == 'G' && recvPacket.getData()[dataIndex + 2] == 'L') {// $GLtttIDIDCityCity......
                                    // A reply of 20 or more bytes from "$" is read as the 320
                                    // layout: version from bytes 15-16 and port from 18-19, high
                                    // byte first, so 0x01 0x40 gives 320. A shorter reply is
                                    // treated as version 310 with the port at 17-18.
                                    if (recvPacket.getLength() - dataIndex >= 20) {
                                        mCommandVersion = (recvPacket.getData()[dataIndex + 16] & 0xff) + (recvPacket.getData()[dataIndex + 15] & 0xff) * 256;
                                        mUdpPort = (recvPacket.getData()[dataIndex + 19] & 0xff) + (recvPacket.getData()[dataIndex + 18] & 0xff) * 256;
                                    } else {
                                        mCommandVersion = 310;
                                        mUdpPort = (recvPacket.getData()[dataIndex + 18] & 0xff) + (recvPacket.getData()[dataIndex + 17] & 0xff) * 256;
                                    }
                                    gotData = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            failCount++;
                            e.printStackTrace();
                        }
                    }
                    if (!gotData) {
                        return gotData;
                    }
                    // A server below 320 needs the login repeated in its own layout. Its reply
                    // gives the port at bytes 17-18, and the first "$GL" found returns true.
                    if (mCommandVersion < 320) {
                        loginCmd = getHexCmd("GL", param, 1, U.toInt(strID), U.toInt(strBaseID), U.toInt(mCorsNode), (short) mCommandVersion);
                        serverAddr = InetAddress.getByName(mHost);
                        sendPacket = new DatagramPacket(loginCmd, loginCmd.length, serverAddr, mPort);

                        recvBuffer = new byte[1024];
                        recvPacket = new DatagramPacket(recvBuffer, recvBuffer.length, serverAddr, mPort);

                        failCount = 0;
                        // Unlike the first loop, only receive failures end this one; three
                        // failures return false.
                        while (failCount < 3) {
                            mUdpSocket.send(sendPacket);
                            Thread.sleep(300);
                            try {
                                mUdpSocket.receive(recvPacket);
                                for (int dataIndex = 0; dataIndex < recvPacket.getLength(); dataIndex++) {
                                    if (recvPacket.getLength() - dataIndex <= 18) {
                                        break;
                                    }
                                    if (recvPacket.getData()[dataIndex] == '$' && recvPacket.getData()[dataIndex + 1] == 'G' && recvPacket.getData()[dataIndex + 2] == 'L') {// $GLtttIDIDCityCity......
                                        mUdpPort = (recvPacket.getData()[dataIndex + 18] & 0xff) + (recvPacket.getData()[dataIndex + 17] & 0xff) * 256;
                                        return true;
                                    }
                                }
                            } catch (Exception e) {
                                failCount++;
                                e.printStackTrace();
                            }
                        }
                        return false;
                    } else {
                        return gotData;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Acts only on a real change. It stamps the change time and notifies at once. Going online
     * starts a repeating notice, first after 30 s, unless one is already running. Exception or
     * offline cancels it, and STATUS_UNKNOWN leaves it as is.
     */
    private void setRefServerStatus(int nStatus) {
        if (mStatus != nStatus) {
            mStatus = nStatus;
            mChangeTime = new Date();
            notifyServerConnectionChange();
            switch (mStatus) {
                case STATUS_ONLINE:
                    if (mNotifyTimer == null) {
                        mNotifyTimer = new Timer();
                        // 在线时每30秒重新通知一次连接状态
                        mNotifyTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                notifyServerConnectionChange();
                            }
                        }, 30000, 30000);
                    }
                    break;
                case STATUS_EXCEPTION:
                case STATUS_OFFLINE:
                    if (mNotifyTimer != null) {
                        mNotifyTimer.cancel();
                        mNotifyTimer = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns "" only if UTF-8 encoding is unsupported.
     */
    private String toBase64(String value) {
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Replaces the login socket with a new one connected to the negotiated mUdpPort, so later GM,
     * GH and receive calls need no address. Any failure, including a bad "id:baseId", sets mIsOpen
     * false.
     */
    private boolean udpConnect() {
        try {
            mUdpSocket = new DatagramSocket();
            mUdpSocket.setSoTimeout(UDP_TIMEOUT);
            InetAddress serverAddr = InetAddress.getByName(mHost);
            mUdpSocket.connect(serverAddr, mUdpPort);
            sendGM(GGA_MSG.getBytes("US-ASCII"));
            mIsOpen = mUdpSocket.isConnected();
            return mIsOpen;
        } catch (Exception e) {
            return mIsOpen = false;
        }
    }

    public void addOnConnectingListener(OnServerConnectingListener listener) {
        // A listener already in the list is not added again, so each is told once per change.
        if (!mConnectingListeners.contains(listener)) {
            mConnectingListeners.add(listener);
        }
    }

    /**
     * 关闭
     */
    @Override
    public void close() {
        // Closes first, then reports NETWROK_ENABLED if the network is still up or NONE otherwise,
        // and marks the server offline, which stops the 30 s timer.
        cutConnect();
        setStatus(NetworkHelper.isAvailable(mContext) ? ConnectServerState.NETWROK_ENABLED : ConnectServerState.NONE);
        setRefServerStatus(STATUS_OFFLINE);
    }

    /**
     * Returns true when the connection ends up closed. For UDP, a missing or already closed socket
     * returns at once. logIn relies on the true result to go on to udpConnect.
     */
    protected boolean cutConnect() {
        if (mProtocolType == ProtocolType.TCP) {// socket tcp
            super.close();
        } else if (mProtocolType == ProtocolType.UDP) {// udp
            if (mUdpSocket == null || !mIsOpen) {
                return !mIsOpen;
            }

            try {
                mUdpSocket.disconnect();
                mUdpSocket.close();
                mUdpSocket = null;
                mIsOpen = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return !mIsOpen;
    }

    public ProtocolType getProtocolType() {
        return mProtocolType;
    }

    public ConnectServerState getState() {
        return mState;
    }

    /**
     * Any multicast lock from an earlier login is released first; a release that throws is only
     * logged. On success the state becomes LOG_IN and the status ONLINE. A failed login changes
     * neither.
     */
    public boolean logIn() {
        if (mLock != null) {
            try {
                mLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean result = false;
        if (mProtocolType == ProtocolType.TCP) {// socket tcp
            // A node of "#007" counts as logged in without sending credentials.
            result = mCorsNode.equals("#007") || sendNamePassword();
        } else if (mProtocolType == ProtocolType.UDP) {// udp
            // 1: WIFI
            if (NetworkHelper.getNetworkType(mContext) == 1) {
                // 创建lock.
                if (mLock == null) {
                    WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    mLock = manager.createMulticastLock("test wifi");
                }
                mLock.acquire();
            }

            // Login runs on the socket made by open, which is then closed, and udpConnect opens
            // the data socket on the port the reply gave.
            result = sendNamePassword();
            if (result) {
                result = cutConnect();
            }

            result = result && udpConnect();
            // The lock is kept only while the UDP session is up; any failed step releases it.
            if (!result && mLock != null) {
                // 释放锁.
                try {
                    mLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (result) {
            setStatus(ConnectServerState.LOG_IN);
            setRefServerStatus(STATUS_ONLINE);
        }

        return result;
    }

    @Override
    public boolean open() {
        // For TCP, mIsOpen is left as super.open() set it. For UDP, the socket stays unconnected
        // with a 5 s receive timeout, and mIsOpen only reflects whether a network is available,
        // not whether the server answers.
        if (mProtocolType == ProtocolType.TCP) {// socket tcp
            super.open();
        } else if (mProtocolType == ProtocolType.UDP) {// udp
            try {
                mUdpSocket = new DatagramSocket();
                mUdpSocket.setSoTimeout(UDP_TIMEOUT);

                mIsOpen = NetworkHelper.isAvailable(mContext);
            } catch (Exception e) {
                mIsOpen = false;
                e.printStackTrace();
            }
        }
        setStatus(mIsOpen ? ConnectServerState.SERVER_CONN : ConnectServerState.PRE_SERVER_CONN);
        return mIsOpen;
    }

    /**
     * 接收gprs发来的数据
     */
    public int receiveGprsData(byte[] recvBuffer) {
        // Returns -2 when closed or on an I/O error, 0 on a UDP timeout, and otherwise the byte
        // count; for TCP it returns whatever read gives.
        if (!isOpen()) {
            return -2;
        }
        if (mProtocolType == ProtocolType.TCP) {// socket tcp
            return read(recvBuffer);
        } else {// udp
            DatagramPacket recvPacket = new DatagramPacket(recvBuffer, recvBuffer.length);
            try {
                mUdpSocket.receive(recvPacket);
                return recvPacket.getLength();
            } catch (SocketTimeoutException e) {//Socket Time Out Exception
                e.printStackTrace();
                return 0;
            } catch (IOException e) {//others Exception
                e.printStackTrace();
                return -2;
            }
        }
    }

    @Override
    public boolean reconnect() {
        // Marking the exception first stops the online timer before the retries.
        setRefServerStatus(STATUS_EXCEPTION);

        int count = 0;
        boolean result = false;
        // Up to three open attempts, 200 ms apart, since count reaches 3 before the condition
        // fails. An exception from open returns false at once without logging.
        do {
            try {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                result = open();
                count++;
            } catch (Exception e) {
                return false;
            }
        } while (count <= 2 && !result);

        String message = null;
        if (!result) {
            message = "Fail to connect the server.";
        } else {
            Logger.append("Succeed to connect the server.", false);
            if (logIn()) {
                L.i("-_- .... " + mCorsNode);
                message = "Succeed to log in.";
                Logger.append(message, false);
                return true;
            } else {
                message = "Fail to log in.";
                if (isOpen()) {
                    cutConnect();
                }
            }
        }
        Logger.append(message, false);
        return false;
    }

    public void removeOnConnectingListener(OnServerConnectingListener listener) {
        mConnectingListeners.remove(listener);
    }

    /**
     * Returns false when closed or on any exception. Over TCP the data goes out with CRLF
     * appended.
     */
    public boolean sendDiffData(byte[] data) {
        if (!isOpen()) {
            return false;
        }
        try {
            if (mProtocolType == ProtocolType.TCP) {// socket tcp
                byte[] crlf = "\r\n".getBytes("US-ASCII");// 将差分数据以\r\n结尾。
                byte[] gprsData = Arrays.copyOf(data, data.length + crlf.length);
                System.arraycopy(crlf, 0, gprsData, gprsData.length - crlf.length, crlf.length);
                write(gprsData, 0, gprsData.length);
            } else {// udp
                String strUserAndPwd = mUserAndPassword;
                String strID = strUserAndPwd.split(":")[0];
                String strBaseID = strUserAndPwd.split(":")[1];

                // Integer division already floors, so m is the number of full 239-byte chunks and
                // k == m carries the remainder. 500 bytes send 239, 239 and 22; 478 bytes skip the
                // empty last pass; 0 bytes send nothing and still return true.
                int block = 239;
                int m = (int) Math.ceil(data.length / block);
                for (int k = 0; k <= m; k++) {
                    byte[] prieBuffer;
                    int nsize = block;
                    if (k == m)//最后一包大小
                    {
                        if (data.length % block == 0) {
                            continue;
                        } else {
                            nsize = data.length % block;
                        }
                    }
                    prieBuffer = new byte[nsize];
                    System.arraycopy(data, k * block, prieBuffer, 0, prieBuffer.length);
                    // Each chunk gets its own GM frame, so the receiver gets at most 239 data
                    // bytes per packet.
                    byte[] mCmdBuf = getHexCmd("GM", prieBuffer, prieBuffer.length, U.toInt(strID), U.toInt(strBaseID), U.toInt(mCorsNode), (short) mCommandVersion);
                    DatagramPacket sendPacket = new DatagramPacket(mCmdBuf, mCmdBuf.length);
                    mUdpSocket.send(sendPacket);
                }
            }
            return true;
        } catch (Exception e) {
            return false;

        }
    }

    /**
     * 发送GGA数据
     */
    public boolean sendGGA(byte[] data) {
        try {
            if (mProtocolType == ProtocolType.TCP) {// socket tcp
                byte[] crlf = "\r\n".getBytes("US-ASCII");// 将GGA数据以\r\n结尾。
                byte[] gpggaData = Arrays.copyOf(data, data.length + crlf.length);
                System.arraycopy(crlf, 0, gpggaData, gpggaData.length - crlf.length, crlf.length);
                return write(gpggaData, 0, gpggaData.length);
            } else {
                sendGM(data);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 when closed, on failure, or with no reply. It returns the value parsed from the
     * "$GH" reply, or 1 if a "$GH" came back but could not be parsed. paramLeng 1 with an empty
     * array gives a payload of the version plus one zero byte, since the GH branch never reads
     * param.
     */
    public int sendHeartBeat() {
        if (!isOpen()) {
            return 0;
        }
        try {
            String strUserAndPwd = mUserAndPassword;
            String strID = strUserAndPwd.split(":")[0];
            String strBaseID = strUserAndPwd.split(":")[1];

            boolean gotData = false;
            byte[] loginCmd = getHexCmd("GH", new byte[0], 1, U.toInt(strID), U.toInt(strBaseID), U.toInt(mCorsNode), (short) mCommandVersion);
            InetAddress.getByName(mHost);
            DatagramPacket sendPacket = new DatagramPacket(loginCmd, loginCmd.length);

            byte[] recvBuffer = new byte[1024];
            DatagramPacket recvPacket = new DatagramPacket(recvBuffer, recvBuffer.length);

            int failCount = 0;
            // Same retry rule as login: only failed receives count, so a reply without "$GH"
            // resends.
            while (failCount < 3 && gotData == false) {
                mUdpSocket.send(sendPacket);
                Thread.sleep(300);
                try {
                    mUdpSocket.receive(recvPacket);
                    for (int dataIndex = 0; dataIndex < recvPacket.getLength(); dataIndex++) {
                        if (recvPacket.getData()[dataIndex] == '$' && recvPacket.getData()[dataIndex + 1] == 'G' && recvPacket.getData()[dataIndex + 2] == 'H') {
                            gotData = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    failCount++;
                }
            }

            // Versions above 310 need more than 19 bytes from "$" and read bytes 18-19, high byte
            // first. Version 310 needs more than 18 bytes, a length byte at 11 of at least 5, and
            // reads bytes 17-18.
            if (mCommandVersion > 310) {
                for (int dataIndex = 0; dataIndex < recvPacket.getLength(); dataIndex++) {
                    if (recvPacket.getLength() - dataIndex <= 19) {
                        break;
                    }
                    if (recvPacket.getData()[dataIndex] == '$' && recvPacket.getData()[dataIndex + 1] == 'G' && recvPacket.getData()[dataIndex + 2] == 'H') {// $GHtttnnnnm
                        return (recvPacket.getData()[dataIndex + 19] & 0xff) + (recvPacket.getData()[dataIndex + 18] & 0xff) * 256;
                    }
                }
            } else {
                for (int dataIndex = 0; dataIndex < recvPacket.getLength(); dataIndex++) {
                    if (recvPacket.getLength() - dataIndex <= 18) {
                        break;
                    }
                    if (recvPacket.getData()[dataIndex] == '$' && recvPacket.getData()[dataIndex + 1] == 'G' && recvPacket.getData()[dataIndex + 2] == 'H') {// $GHtttiiM
                        if ((recvPacket.getData()[dataIndex + 11] & 0xff) >= 5) {
                            return (recvPacket.getData()[dataIndex + 18] & 0xff) + (recvPacket.getData()[dataIndex + 17] & 0xff) * 256;
                        }
                    }
                }
            }
            // 收到心跳应答但无法解析时返回1
            return gotData ? 1 : 0;

        } catch (Exception e) {

        }
        return 0;
    }

    public void setCorsNode(String corsnode) {
        mCorsNode = corsnode;
    }

    public void setGroupType(int nType) {
        // Type 1 groups by base SN in getHexCmd; any other value falls back to city grouping.
        mGroupByBaseSN = (nType == 1);
    }

    /**
     * This, setIDAndCityNumber and setUserAndPassword all write the same field. UDP code needs the
     * "id:second" form, while TCP sends it as Basic credentials.
     */
    public void setIDAndBaseID(String ids) {// ids为code:basesn 组合方式下使用
        mUserAndPassword = ids;
    }

    public void setIDAndCityNumber(String ids) {// ids为code:number 组合方式下使用

        mUserAndPassword = ids;
    }

    public void setOnServerChangedListener(OnServerConnectionChangedListener listener) {
        mOnServerChangedListener = listener;
    }

    /**
     * Listeners are called on the calling thread, and only when the state actually changes.
     */
    protected void setStatus(ConnectServerState state) {
        if (mState != state) {
            mState = state;
            for (OnServerConnectingListener listener : mConnectingListeners) {
                listener.OnServerConnecting(mState);
            }
        }
    }

    public void setUserAndPassword(String userAndPassword) {
        mUserAndPassword = userAndPassword;
    }

    /**
     * 设置工作组
     */
    public void setWorkGroup(String workGroup) {
        // Shares mCorsNode with setCorsNode. TCP uses it as the request path, and UDP parses it as
        // the city number for getHexCmd.
        mCorsNode = workGroup;
    }

    /**
     * Steps of a connection to the differential server.
     */
    public enum ConnectServerState {
        NONE, NETWROK_ENABLED, PRE_SERVER_CONN, SERVER_CONN, LOG_IN, DONE
    }

    /**
     * Told each change of the connection step.
     */
    public interface OnServerConnectingListener {
        void OnServerConnecting(ConnectServerState state);
    }

    /**
     * Told the server status (STATUS_*) on each change and every 30 s while online, with the time
     * of the change, the time now, the carrier and the network type (0 2G, 1 3G, 2 4G, 3 WIFI).
     */
    public interface OnServerConnectionChangedListener {
        void onChange(int status, String changeTime, String now, int carrier, int networkStatus);
    }
}
