/*
 * Provides a TCP client link built on a Socket. The host and port come from the constructor or
 * from setDeviceSetting in "host::port" form. open resolves the host, connects with a 10 second
 * timeout, turns off Nagle's algorithm and caches the socket's streams, so the inherited read and
 * write helpers work through them. close releases the socket and clears the cached streams and the
 * open flag. A failed open logs the exception and keeps its text for getServerExceptionMsg.
 */
package com.torbetra.bluetooth;

import com.torbetra.util.L;
import com.torbetra.util.U;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * NET通讯类.
 * 用于提供基于Socket的客户端NET通讯
 */
public class NetWorkComm extends ICommunication
{

    /**
     * Transport of a network link.
     */
    public enum ProtocolType
    {
        TCP, UDP
    }

    /**
     * 内部TCP端口号
     */
    public static final int IRTK2_TCP_PORT = 4545;

    /**
     * TCP链接等待时间
     */
    public static final int CONNECT_TIMEOUT = 10000; // 10 seconds

    /**
     * TCP套接字.
     */
    protected Socket mTcpSocket;

    /**
     * Holds the text of the last exception thrown in open(), and is empty until one occurs.
     * close() does not clear it.
     */
    private String mServerExceptionMsg = "";

    /**
     * This stream and the output stream are null until open() succeeds and again after close().
     * The base class read and write then return -2 or false.
     */
    private InputStream mInputStream;

    private OutputStream mOutputStream;

    protected String mHost;
    protected int mPort;

    /**
     * 构造NetWorkComm对象.
     */
    public NetWorkComm(String ip, int port)
    {
         this.mPort = port;
         this.mHost = ip;
    }


    @Override
    public void close()
    {
        // The socket is closed only while the link is marked open. The references and the flag are
        // still reset in every case, so close() may be called more than once.
        if (mTcpSocket != null && mIsOpen)
        {
            try
            {
                mTcpSocket.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        this.mInputStream = null;
        this.mOutputStream = null;
        this.mTcpSocket = null;
        mIsOpen = false;

    }

    @Override
    public String getDeviceSetting()
    {
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(mHost).append("::").append(mPort);
        return sbBuffer.toString();
    }

    @Override
    public InputStream getInputStream()
    {
        return mInputStream;
    }

    @Override
    public OutputStream getOutputStream()
    {
        return mOutputStream;
    }

    public String getServerExceptionMsg()
    {
        return mServerExceptionMsg;
    }

    @Override
    public boolean open()
    {

        // When the link is already open, nothing is reconnected and true is returned, so
        // reconnect() has no effect on a live link.
        if (!mIsOpen)
        {
            try
            {
                InetAddress inetAddress = InetAddress.getByName(mHost);
                InetSocketAddress socketAddress = new InetSocketAddress(
                        inetAddress, mPort);
                mTcpSocket = new Socket();
                // If the connection does not complete within CONNECT_TIMEOUT milliseconds, a
                // SocketTimeoutException is thrown. It is an IOException and is handled below.
                mTcpSocket.connect(socketAddress, CONNECT_TIMEOUT);
                // Turning off Nagle's algorithm lets small command packets go out at once instead
                // of being held back to merge with later data.
                mTcpSocket.setTcpNoDelay(true);

                mInputStream = mTcpSocket.getInputStream();
                mOutputStream = mTcpSocket.getOutputStream();

                // isConnected() is true after connect() returns normally.
                mIsOpen = mTcpSocket.isConnected();
            } catch (UnknownHostException e)
            {
                e.printStackTrace();
                L.e("TCP Connect error...UnknownHostException:"
                                + e.toString());
                mServerExceptionMsg = e.toString();
                return false;
            } catch (IOException e)
            {
                L.e("TCP Connect error...IOException:" + e.toString());
                mServerExceptionMsg = e.toString();
                return false;
            }
        }
        return mIsOpen;

    }

    @Override
    public boolean reconnect()
    {
        return open();
    }

    /**
     * 设置通讯参数，格式为 host::port
     */
    @Override
    public boolean setDeviceSetting(String strGprsParam)
    {
        try
        {
            if (strGprsParam != null)
            {
                String hostAndPort[] = strGprsParam.split("::");
                if (hostAndPort != null && hostAndPort.length == 2)
                {
                    // The host is stored before the port is converted, so an exception from the
                    // conversion returns false with the new host already in place. New values are
                    // used only by the next open(), not by a socket that is already connected.
                    this.mHost = hostAndPort[0];
                    this.mPort = U.toInt(hostAndPort[1]);

                    return true;
                }
            }
        } catch (Exception e)
        {
            return false;
        }
        return false;
    }
}
