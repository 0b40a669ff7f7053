/*
 * Runs an NTRIP client on its own background thread: the constructor starts the thread, start()
 * lets it connect, and stop() ends both the loop and any open socket. Each connection opens a TCP
 * socket to the configured host and port, sends a request and a GGA position line, checks the
 * caster's first reply, then hands the later bytes to the registered callback as NtripSnippet
 * objects. Status codes go through cloudLogRecord into a ConditionsTrueDo, whose listener getParam
 * passes them to onStatusBack. mRunningStatus is volatile because the worker reads it while other
 * threads write it.
 */
package com.qx.wz.ntrip;

import android.content.Context;
import android.util.Base64;

import com.milafen.android.common.eventbus.PopEventBus;
import com.milafen.android.common.util.ConditionsTrueDo;
import com.milafen.android.common.util.Ulog;
import com.milafen.android.common.util.network.NetworkManager;
import com.milafen.android.common.util.nmea.parser.GGAParser;
import com.milafen.android.common.util.nmea.util.Position;
import com.milafen.android.net.WzSdkSwitcher;
import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.exception.WzException;
import com.qx.wz.util.WzUtils;
import com.qx.wz.util.internal.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Uses a Ntrip TCP client and initializes a connection to ntrip.
 */
public class NtripAlgorithm implements Runnable, ConditionsTrueDo.ConditionsTrueListener<Integer> {

    // Caster response headers.
    private final static String NTRIP_ICY_200_OK = "ICY 200 OK";
    private final static String NTRIP_UNAUTHORIZED = "HTTP/1.0 401 Unauthorized";
    private final static String NTRIP_UNAUTHORIZED_2 = "HTTP 401 Unauthorized";
    private final static String NTRIP_SOURCETABLE_200_OK = "SOURCETABLE 200 OK";

    private static final String TAG = "NtripAlgorithm";
    /**
     * Static, so all instances share one template; each sendGga(double, double) call replaces its
     * position before turning it into text.
     */
    private static GGAParser parser = new GGAParser(
                    "$GPGGA,000001,3100.0000,N,12100.0000,E,1,8,1,0,M,-32,M,3,0*4B");
    private Context mApplicationContext;
    private WzNtripSetting mWzNtripSetting;
    private NtripChangedCallback mWzRtcmChangedCallback;
    /**
     * Operating status，value ==1 created
     */
    public static final int RUNNING_STATUS_CREATED = 1;

    /**
     * Operating status，value==2 running
     */
    public static final int RUNNING_STATUS_STARTED = 2;

    /**
     * Operating status，value==3 terminated
     */
    public static final int RUNNING_STATUS_STOPPED = 3;
    /**
     * Starts as CREATED, so the worker idles in one-second sleeps until start() sets STARTED; once
     * STOPPED, the run loop exits and a later start() does not bring it back.
     */
    private volatile  int mRunningStatus = RUNNING_STATUS_CREATED;

    //Network properties
    private Socket nsocket = null;
    private InputStream nis = null;
    private OutputStream nos = null;
    private String nProtocol = "ntripv1";
    /**
     * Set true only after a GGA write succeeds, and false after a failed write or a timeout close;
     * while true, the read loop applies its idle limits.
     */
    private volatile boolean isSendGGA = false;
    /**
     * Position sent in the first GGA of every connection; 0, 0 when the two-argument constructor
     * is used.
     */
    private double initLat = 0;
    private double initLon = 0;
    /**
     * Last status code forwarded by onStatusBack, used to drop an immediate repeat of the same
     * code.
     */
    private int mLastFlag = -1;
    NetworkManager mNetworkManager;


    /**
     * Delegates with an initial position of 0, 0.
     */
    public NtripAlgorithm(Context context, WzNtripSetting ntripSetting) {
        this(context, ntripSetting, 0, 0);
    }

    /**
     * The worker thread starts here, before start() is called, and run() logs through
     * cloudLogRecord at once, so mConditions must be assigned before the thread starts.
     */
    public NtripAlgorithm(Context context,  WzNtripSetting ntripSetting, double initLat, double initLon) {
        this.mApplicationContext = context.getApplicationContext();
        mWzNtripSetting = ntripSetting;
        this.initLat = initLat;
        this.initLon = initLon;
        mConditions = new ConditionsTrueDo<>(this);
        NetworkManager.init(context);
        mNetworkManager = NetworkManager.getIntance();
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {

        cloudLogRecord(CloudLogCode.NTRIP_THREAD_START);

        // Outer retry loop: each processNtrip call is one whole connection, and when it returns or
        // throws, the loop pauses and tries again until stop() sets STOPPED.
        while (RUNNING_STATUS_STOPPED != mRunningStatus) {
            try {
                if (RUNNING_STATUS_STARTED == mRunningStatus) {
                    // For network limitation.
                    if (mNetworkManager.isNetworkAvailable()) {
                        processNtrip();
                    }

                    Thread.sleep(500);
                } else {
                    Thread.sleep(1000);
                }
            } catch (IOException e) {
                cloudLogRecord(CloudLogCode.NTRIP_IO_ERROR);
                WzUtils.sleepInMillis(500);
            } catch (Exception e) {
                cloudLogRecord(CloudLogCode.NTRIP_RUNTIME_ERROR);
                WzUtils.sleepInMillis(500);
            }
        }

        Ulog.i(TAG, "WzOutLocationChipDiffAlgorithm stopped!");
        cloudLogRecord(CloudLogCode.NTRIP_THREAD_FINISH);

    }

    /**
     * Only changes the status; the worker sees it after its current one-second idle sleep and
     * connects.
     */
    public void start() {
        cloudLogRecord(CloudLogCode.NTRIP_START);
        mRunningStatus = RUNNING_STATUS_STARTED;
    }

    /**
     * The status is set first because closing the socket makes a blocked read throw; the read loop
     * then finds the socket closed and returns, and both loops see STOPPED and exit.
     */
    public void stop() throws WzException {

        mRunningStatus = RUNNING_STATUS_STOPPED;
        cloudLogRecord(CloudLogCode.NTRIP_STOP);
        // Read into a local because the worker's finally block can set nsocket to null at the same
        // time.
        Socket socket = this.nsocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null callback is ignored and the previous one stays; setFlag(true) tells mConditions that
     * a receiver for status codes now exists.
     */
    public void setChangedCallback(final NtripChangedCallback callback) {
        if (callback != null) {
            mWzRtcmChangedCallback = callback;
            mConditions.setFlag(true);
        }
    }

    /**
     * Fills the shared GGA template with the given coordinates and sends it with a CRLF line end;
     * does nothing while no connection is open.
     */
    public void sendGga(double lat, double lng) {
        Position pos = new Position(lat, lng);
        parser.setPosition(pos);

        sendGga(parser.toString() + "\r\n");
    }
    /**
     * Expects a sentence without a line end; CRLF is added here before writing.
     */
    public void sendGGA(String gga){
        gga = gga + "\r\n";
        sendGga(gga);
    }

    /**
     * One connection lifetime: connect with a 10 s timeout, set a 20 s read timeout, send the
     * request and first GGA, then read until end of stream, a rejected header, a timeout limit or
     * stop(). The finally block always closes and nulls the streams and socket, which makes
     * sendGga return early between connections.
     */
    private void processNtrip() throws Exception {
        try {

            // Counts read timeouts in a row; reset to 0 after every read that returns.
            int timeoutCount = 0;
            // Host and port are read again on each attempt, so setWzNtripSetting takes effect on
            // the next connection.
            InetSocketAddress siAddr = new InetSocketAddress(mWzNtripSetting.getHost(), mWzNtripSetting.getPort());

            Ulog.d(TAG, "HOST : " + mWzNtripSetting.getHost() + "  Port : " + mWzNtripSetting.getPort() + "  " + mWzNtripSetting.getUser());


            nsocket = new Socket();
            nsocket.connect(siAddr, 10000);

            onStatusBack(CloudLogCode.NTRIP_ALREADY_CONNECT.getCode(),null);

            if (nsocket.isConnected()) {
                nsocket.setSoTimeout(20 * 1000);
                nis = nsocket.getInputStream();
                nos = nsocket.getOutputStream();

                // nProtocol is never reassigned in this class, so the request headers are always
                // sent.
                if (nProtocol.equals("ntripv1")) {
                    prepareReqPramas();
                } else {
                    Ulog.i(TAG, "This is a raw TCP/IP connection");
                }

                // Give the caster a GGA
                sendGga(initLat, initLon);

                // Reused for every read; each chunk passed on is copied out first, since the next
                // read overwrites it.
                byte[] respdata = new byte[4096];
                int len = 0;
                long lastRead = 0;
                long sinceLastRead;
                boolean havaRecvData = false;
                boolean isFirstRead = true;//Print only the first line


                while (RUNNING_STATUS_STOPPED != mRunningStatus) {
                    try {
                        sinceLastRead = System.currentTimeMillis() - lastRead;
                        if (lastRead != 0) {
                            if (isSendGGA) {

                                // Example: with the 20 s read timeout, once data has started,
                                // seven timeouts in a row (about 140 s without bytes) close the
                                // connection; 150 s since the last read also does, even before any
                                // data. Neither limit applies until one read has returned and a
                                // GGA has gone out.
                                if (sinceLastRead > 150000
                                        || (havaRecvData && timeoutCount > 6)) {//Be sure to insure that you start receiving data, then time out and close
                                    isSendGGA = false;

                                    cloudLogRecord(CloudLogCode.NTRIP_TIMEOUT_MANYTIMES);
                                    return;
                                }

                            }

                        }

                        len = nis.read(respdata, 0, 4096);
                        Ulog.d(TAG, "Rtmc read ================");
                        lastRead = System.currentTimeMillis();
                    } catch (Exception e) {
                        // A read on a socket closed by stop() throws and lands here; any other
                        // failure, such as the 20 s timeout, is counted and the read is retried.
                        if (nsocket.isClosed() || nsocket.isOutputShutdown()) {//Socket already closed, give up this connection.
                            cloudLogRecord(CloudLogCode.NTRIP_TIMEOUT_ALREADY_CLOSE);

                            return;
                        } else {
                            cloudLogRecord(CloudLogCode.NTRIP_TIMEOUT);

                            timeoutCount++;
                            continue;
                        }

                    }

                    // -1 means the caster ended the stream, which ends this connection and lets
                    // run() reconnect.
                    if (len < 0) {
                        return;
                    } else if (len > 0) {
                        // The first non-empty chunk may still hold the reply header, so its
                        // payload must be cut out; later chunks are passed on whole.
                        if (!havaRecvData) {
                            // Stays at len when the header end is not found, so nothing is delivered.
                            int startPos = len;
                            if (isFirstRead) {
                                isFirstRead = false;
                                String recvStr = new String(respdata, 0, len);
                                Ulog.i(TAG, "Ntrip received first line: " + recvStr);
                                PopEventBus.debug(recvStr);

                                // Only the first 25 bytes, or fewer if the chunk is shorter, are
                                // compared with the known reply lines; a 12-byte chunk gives a
                                // 12-byte header string.
                                int headerLength = 25;
                                if (headerLength > len) {
                                    headerLength = len;
                                }

                                //Before parsing the data, first determine whether the data is correct.
                                String headerrecv = new String(respdata, 0, headerLength);
                                // Each rejection returns, so run() connects again after its 500 ms
                                // pause.
                                if (headerrecv.startsWith(NTRIP_UNAUTHORIZED) || headerrecv.startsWith(NTRIP_UNAUTHORIZED_2)) {
                                    PopEventBus.debug("=============NTRIP_UNAUTHORIZED ===========");

                                    onStatusBack(CloudLogCode.NTRIP_UNAUTHORIZED.getCode(),null);

                                    return;
                                    
                                } else if (headerrecv.startsWith(NTRIP_SOURCETABLE_200_OK)) {
                                    cloudLogRecord(CloudLogCode.NTRIP_SOURCETABLE_200_OK);

                                    PopEventBus.debug("=============NTRIP_SOURCETABLE_200_OK ===========");
                                    return;
                                } else if (!headerrecv.startsWith(NTRIP_ICY_200_OK)) {
                                    cloudLogRecord(CloudLogCode.NTRIP_UNKNOWN_ERROR);
                                    PopEventBus.debug("=============NO NTRIP_ICY_200_OK ===========");
                                    return;
                                } else {
                                    onStatusBack(CloudLogCode.NTRIP_ICY_200_OK.getCode(),null);
                                    PopEventBus.debug("=============NTRIP_ICY_200_OK ===========");

                                }

                            }
                            // Looks for CR LF CR LF, the blank line ending the header; stopping at
                            // len - 3 keeps i + 3 inside the data. Example: "ICY 200 OK", CRLF
                            // CRLF, then 20 data bytes gives len 34, a match at i = 10, startPos
                            // 14, and 20 bytes delivered.
                            for (int i = 0; i < len - 3; i++) {
                                if ((respdata[i] == (byte) 0x0d)
                                        && (respdata[i + 1] == (byte) 0x0a)
                                        && (respdata[i + 2] == (byte) 0x0d)
                                        && (respdata[i + 3] == (byte) 0x0a)) {
                                    startPos = (i + 4);
                                    break;
                                }
                            }

                            if (startPos < len) {
                                try {
                                    byte[] buf = new byte[len - startPos];
                                    System.arraycopy(respdata, startPos, buf, 0, len
                                            - startPos);
                                    onCallBack(new NtripSnippet(buf, 0, len - startPos));
                                } catch (Exception e) {
                                }
                            }
                            // Set even when no payload followed the header, so every later chunk
                            // goes straight to the callback.
                            havaRecvData = true;

                        } else {
                            byte[] buf = new byte[len];
                            System.arraycopy(respdata, 0, buf, 0, len);
                            onCallBack(new NtripSnippet(buf, 0, len));
                        }
                    }
                    // Reached only after a read that did not throw, so the counter measures
                    // timeouts in a row.
                    timeoutCount = 0;
                }
            }
        } finally {

            try {

                if (nis != null) {
                    nis.close();
                    nis = null;
                }

                if (nos != null) {
                    nos.close();
                    nos = null;
                }

                if (nsocket != null) {
                    nsocket.close();
                    nsocket = null;
                }

                // Reported even when the connection never opened, for example when connect throws.
                onStatusBack(CloudLogCode.NTRIP_FINILLY_CLOSE.getCode(),null);
            } catch (Exception e) {

            }

        }

    }


    /**
     * Passes received RTCM data to the callback.
     */
    private void onCallBack(NtripSnippet buf) {

        // Callback failures are caught so a failing receiver cannot end the read loop.
        if (null != mWzRtcmChangedCallback) {
            try {
                mWzRtcmChangedCallback.onRtcmDatachanged(buf);
            } catch (Exception e) {
                PopEventBus.debug(e);
            }
        }

    }


    /**
     * Skips the call when no callback is set or when code equals the last one sent; mLastFlag
     * changes only when a callback exists.
     */
    private void onStatusBack(int code,String msg) {
        if (null != mWzRtcmChangedCallback&&mLastFlag!=code) {
            mLastFlag = code;

            try {
                mWzRtcmChangedCallback.onStatusChanged(code,msg);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Only NtripRunError reaches the callback, wrapped in a WzException with the same code,
     * message and cause; other codes are dropped.
     */
    void error(final NtripErrorCode ec, final String msg, final Throwable cause){
        if (null != mWzRtcmChangedCallback) {
            if(ec == NtripErrorCode.NtripRunError){
                WzException wex = new WzException(ec.getCode(), msg, cause);
                mWzRtcmChangedCallback.onErrorChanged(msg,wex);
            }
        }
    }

    /**
     * cloud logs
     */
    void cloudLogRecord(CloudLogCode code) {
        // Null codes are ignored; the rest go to mConditions, whose listener is this object's
        // getParam.
        if (code != null) {
            mConditions.add(code.getCode());
        }
    }

    /**
     * Assigned in the constructor before the worker thread starts.
     */
    private ConditionsTrueDo<Integer> mConditions;

    /**
     * Lets the callback see the exact line before it is written; a failed write clears isSendGGA,
     * which turns off the read loop's idle limits until a later write succeeds.
     */
    private void sendGga(String gga) {
        if (nos == null) {
            return;
        }

        try {
            if (mWzRtcmChangedCallback != null) {
                mWzRtcmChangedCallback.getGGA(gga);
            }

            nos.write(gga.getBytes());
            nos.flush();
            isSendGGA = true;
        } catch (IOException e) {
            isSendGGA = false;
            cloudLogRecord(CloudLogCode.NTRIP_WIRTE_IO_ERROR);
        }
    }

    // Base64 with CRLF line ends; the trailing CRLF also ends the header line.
    private String ToBase64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.CRLF);
    }

    public void setWzNtripSetting(WzNtripSetting setting) {
        if(setting!=null){
            this.mWzNtripSetting = setting;
        }
    }

    public boolean getSendGGAStatus(){
        return isSendGGA;
    }

    /**
     * Receives the codes given to mConditions and reports each one as a status change with no
     * message.
     */
    @Override
    public void getParam(Integer flag) {
        onStatusBack(flag,null);
    }

    /**
     * Chooses between the old-gateway request with Basic credentials and the newer one with
     * client, device, account, timestamp and signature headers. The request is written but not
     * flushed here; the flush in the first GGA write follows right after.
     */
    public void prepareReqPramas() {
        if (WzSdkSwitcher.isOldGatway) {
            prepareReqPramasOld();
        } else {
        StringBuilder sb = new StringBuilder();
        sb.append("GET " + "/" + mWzNtripSetting.getMountPoint() + " HTTP/1.0\r\n");
        sb.append("User-Agent: " + "NTRIP_QX " + "TRACK_" + CommonUtils.generateTrackId() + "\r\n");

        sb.append("Accept: */*\r\n");
        sb.append("Connection: close\r\n");

        sb.append("Sdk-Type: " + mWzNtripSetting.getSdkType() + "\r\n");
        sb.append("Sdk-Version: " + mWzNtripSetting.getSdkVersion() + "\r\n");


        sb.append("ClientId: " + mWzNtripSetting.getClientId() + "\r\n");
        sb.append("ServiceInfo: " + mWzNtripSetting.getServiceInfo() + "\r\n");
        sb.append("DeviceInfo: " + mWzNtripSetting.getDeviceInfo() + "\r\n");
        sb.append("ClientInfo: " + mWzNtripSetting.getClientInfo() + "\r\n");
        sb.append("AccountInfo: " + mWzNtripSetting.getAccountInfo() + "\r\n");
        sb.append("TimeStamp: " + mWzNtripSetting.getTimestamp() + "\r\n");
        sb.append("Signature: " + mWzNtripSetting.getSignature() + "\r\n");


        // The empty line ends the header block, as HTTP requires.
        sb.append("\r\n");//No more


        Ulog.i(TAG, "Ntrip pramas = " + sb.toString());

        try {
            nos.write(sb.toString().getBytes());
        } catch (IOException e) {
            e.getStackTrace();
        }
        }

    }

    public void prepareReqPramasOld() {
        StringBuilder sb = new StringBuilder();
        sb.append("GET " + "/" + mWzNtripSetting.getMountPoint() + " HTTP/1.0\r\n");
        sb.append("User-Agent: " + "NTRIP_QX " + "TRACK_" + CommonUtils.generateTrackId() + "\r\n");

        sb.append("Accept: */*\r\n");
        sb.append("Connection: close\r\n");

        sb.append("Sdk-Type: " + mWzNtripSetting.getSdkType() + "\r\n");
        sb.append("Sdk-Version: " + mWzNtripSetting.getSdkVersion() + "\r\n");

        // Authorization is added only for a non-empty user; user and password are joined with a
        // colon, as Basic auth requires.
        if (mWzNtripSetting.getUser() != null && mWzNtripSetting.getUser().length() > 0) {
            sb.append("Authorization: Basic " + ToBase64(mWzNtripSetting.getUser() + ":" + mWzNtripSetting.getPassword()));
        }

        sb.append("\r\n");//No more

        // Credentials are masked in the log.
        Ulog.i(TAG, "Ntrip pramas = " + sb.toString().replaceAll("(?s)Authorization: Basic .*", "Authorization: Basic ***"));

        try {
            nos.write(sb.toString().getBytes());
        } catch (IOException e) {
            e.getStackTrace();
        }
    }

}
