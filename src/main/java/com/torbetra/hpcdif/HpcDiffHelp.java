/*
 * Runs one shared network differential link for a GNSS receiver, connecting either to a QX RTCM
 * service or to a CORS/ZHD-style caster and passing the correction bytes to the receiver over
 * Bluetooth and, when it is connected, a UART. A startConnectHPC call stores the server settings
 * and runs ConnectHPCTask in the background. That task checks the network, opens and logs in the
 * matching transmission, stores it in a field, and then attaches the data listeners that split
 * corrections into 790-byte frames. Progress is posted to HpcDifHandler as FLAG_CONNSERVER_STATE
 * messages, which it turns into numeric status codes and text for the
 * OnServerConnectedStatusListener; it also relays fix status to the static
 * IDifStatusUpdateListener list. The receiver's GGA sentences flow the other way, throttled to one
 * a second for QX, and a separate task fetches and parses an NTRIP source table into CorsNode
 * entries.
 */
package com.torbetra.hpcdif;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torbetra.bluetooth.GeneralBluetooth;
import com.torbetra.bluetooth.TorbetraCommand;
import com.torbetra.bluetooth.NetWorkComm;
import com.torbetra.bluetooth.NetWorkComm.ProtocolType;
import com.torbetra.command.OnGGARawListener;
import com.torbetra.hpcdif.HpcNetDifComm.ConnectServerState;
import com.torbetra.hpcdif.qx.QxRtcmDiffTransmission;
import com.torbetra.model.CorsNode;
import com.torbetra.model.ServerType;
import com.torbetra.model.WirelessSetting;
import com.torbetra.uart.DiffUartControl;
import com.torbetra.util.CommUtils;
import com.torbetra.util.L;
import com.torbetra.util.NetworkHelper;
import com.torbetra.util.SimpleTask;
import com.torbetra.util.TaskManager;
import com.torbetra.util.U;
import com.qx.wz.sdk.rtcm.RtcmSnippet;
import com.qx.wz.sdk.rtcm.WzRtcmAccount;
import com.qx.wz.sdk.rtcm.WzRtcmListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton obtained through getHpcDiffHelp, holding one CORS/ZHD, one QX and one base
 * transmission in separate fields. setQxRtcmDiffTrans stops the previous QX transmission, while
 * the other two setters stop the old one only when passed null.
 */
public class HpcDiffHelp {

    /**
     * Message code for connection progress: arg1 carries a ConnectServerState ordinal and arg2 is
     * 1 for success or 0 for failure. HpcDifHandler records arg1 as mState.
     */
    private final static int FLAG_CONNSERVER_STATE = 0xFFF2;
    /**
     * Message code whose obj is a Boolean fix flag, relayed to every registered
     * IDifStatusUpdateListener by updateDifStatus.
     */
    public final static int FLAG_UPDATE_DIF_STATE = 0x10002;
    public final static int FLAG_STATIC_STATE = 0x10003;
    /**
     * Posted with no arguments when the CORS/ZHD transmission reports that its base station
     * disconnected.
     */
    public final static int FLAG_BASESTATION_DISCONNECT = 0x10006;//基站断开
    /**
     * Created lazily; keeps the Context given on the first call.
     */
    private static HpcDiffHelp mHpcDiffHelp;
    Context mContext;
    HpcDifHandler mHpcDifHandler;
    /**
     * Connection settings copied in by the startConnectHPC overloads. Each overload sets only its
     * own group, so values from an earlier call remain in the others. The QX key fields start as
     * empty strings.
     */
    private String sn, user, pwd, node, baseSN, qxAppKey = "", qxAppSecret = "", qxDeviceId = "", qxDeviceType = "";
    /**
     * isNetFinished becomes true once connectHPC finds the network available. mIsCanceled is reset
     * by every startConnectHPC and is only read by ConnectHPCTask.
     */
    boolean isNetFinished, mIsCanceled = false;
    private int port;
    private String ip;
    /**
     * Set true only by the five-argument QX overload; otherwise connectQX logs in with the
     * receiver's serial number and device type.
     */
    private boolean isUseAppkey;//是否使用appkey和appsecret方式连接千寻服务器
    /**
     * GGA callback for the QX path, built by SendGGATask and registered with GeneralBluetooth when
     * the QX connect listener receives status 1000.
     */
    OnGGARawListener<byte[]> getNewListener = null;
    /**
     * Time of the last GGA passed to the QX transmission, used to throttle forwarding to one
     * sentence per 1000 ms.
     */
    long lastReadTime;
    /**
     * Static, so registered listeners are independent of the singleton's state; updateDifStatus
     * calls them in list order.
     */
    private static List<IDifStatusUpdateListener> mDifStatusUpdateListeners = new ArrayList<>();
    private HpcDiffTransmission mHpcDiffTransmission;
    private QxRtcmDiffTransmission mQxHpcDiffTransmission;
    private HpcBaseDiffTransmission mHpcBaseDiffTransmission;
    ServerType mServerType;
    /**
     * Failure text appended to the 105 "Fail to connect the server" status. It is set both by QX
     * status codes and by CORS/ZHD connect errors.
     */
    String mQxServerMsg = "";
    private SendGGATask mSendGGATask;
    /**
     * Set true when a CORS/ZHD or base transmission reports LOGGED_IN, and false when one reports
     * ERROR.
     */
    private boolean mIsNetAvailable;


    /**
     * Private, so the only route to an instance is getHpcDiffHelp.
     */
    private HpcDiffHelp(Context context) {
        super();
        mContext = context;
    }

    /**
     * A listener already in the list is ignored, so adding it twice does not produce duplicate
     * callbacks.
     */
    public static void addDifStatusUpdateListeners(IDifStatusUpdateListener listener) {
        if (mDifStatusUpdateListeners != null && !mDifStatusUpdateListeners.contains(listener)) {
            mDifStatusUpdateListeners.add(listener);
        }
    }

    /**
     * Runs on the ConnectHPCTask background thread and blocks until the attempt ends. Any current
     * QX or CORS/ZHD transmission is stopped and cleared first, so a reconnect does not leave two
     * links open. When NetworkHelper reports no network, it posts a NETWROK_ENABLED failure
     * (status 102) and returns false without contacting a server.
     */
    final boolean connectHPC() {
        if (getQxRtcmDiffTrans() != null) {
            getQxRtcmDiffTrans().stop();
            setQxRtcmDiffTrans(null);
        }
        if (getHpcDiffTrans() != null) {
            getHpcDiffTrans().stop();
            setHpcNetDifTrans(null);
        }
        if (!NetworkHelper.isAvailable(mContext)) {
            mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.NETWROK_ENABLED.ordinal(), 0).sendToTarget();
            isNetFinished = false;
            return false;
        } else {
            mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.NETWROK_ENABLED.ordinal(), 1).sendToTarget();
        }
        isNetFinished = true;
        L.i("connectHPC mServerType :" + mServerType);
        // QX uses its SDK-based transmission; every other server type goes through the
        // socket-based connectServer.
        if (mServerType == ServerType.QX) {
            return connectQX();
        } else {//zhd cors
            return connectServer();
        }
    }

    /**
     * Connects to QX and then polls until the SDK reports a connection or an invalid response, or
     * about 7.9 s pass. The return value comes from the transmission's isConnected flag. The
     * status listener below posts progress and error text and, on code 1000, installs the
     * transmission as the current QX link. That temporary listener is cleared before returning, so
     * later codes reach only the one set by sendQxDiffTrans.
     */
    private boolean connectQX() {
        final QxRtcmDiffTransmission qxTrans = new QxRtcmDiffTransmission(mContext);
        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.PRE_SERVER_CONN.ordinal(), 1).sendToTarget();
        // The GGA task is created once and then reused; each run replaces getNewListener with a
        // fresh throttled callback.
        if (mSendGGATask == null) {
            mSendGGATask = new SendGGATask();
            L.i("connectQX-==qx01==mSendGGATask = new SendGGATask()" + mSendGGATask);
        }
        // Resetting the throttle time means the first GGA is forwarded at least one second after
        // this point.
        lastReadTime = System.currentTimeMillis();
        TaskManager.getInstance().async(mSendGGATask);
        // On disconnect, reports status 201 and removes the GGA listener, so receiver sentences
        // stop reaching the QX transmission.
        qxTrans.addDisconnectedListener(new OnServerDisConnectedListener() {

            @Override
            public void onServerDisConnected() {
                L.e("onServerDisConnected:连接断开");
                if (onServerStatusListener != null) {
                    onServerStatusListener.onStatusChanaged(201, "disconnect the server");
                }
                GeneralBluetooth.getGeneralBluetooth(mContext).removeOnGGAListener(getNewListener);
            }
        });
        qxTrans.setWzRtcmListener(new WzRtcmListener() {

            @Override
            public void onStatusChanaged(int status, String extras) {
                L.e("connectQX-==qx05==连接千寻状态status:" + status + "==extras==" + extras);
                Message message;
                switch (status) {
                    // Treated as success. If another QX transmission was stored in the meantime,
                    // this one is stopped so only one stays. Otherwise it becomes the current link
                    // and GGA forwarding starts.
                    case 1000:
                        qxTrans.setWzRtcmListener(null);
                        if (getQxRtcmDiffTrans() != null) {
                            qxTrans.stop();
                        } else {
                            setQxRtcmDiffTrans(qxTrans);
                            GeneralBluetooth.getGeneralBluetooth(mContext).setOnGGARawListener(getNewListener);
                        }
                        if (mHpcDifHandler != null) {
                            mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 1).sendToTarget();
                            // The 100 ms pause gives the handler time to process the SERVER_CONN
                            // message, so mState can be checked before LOG_IN is posted. If the
                            // handler has not run yet, LOG_IN is skipped.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                            if (mHpcDifHandler.mState == ConnectServerState.SERVER_CONN.ordinal()) {
                                message = mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.LOG_IN.ordinal(), 1);
                                message.sendToTarget();
                            }
                        }
                        // Reads the account through a separate transmission, which logs its expire
                        // time.
                        getRtcmAccount();
                        break;
                    // These codes are ignored here: no message is set and no status is posted.
                    case 1001:
                    case 1003:
                    case 1007:
                        break;
                    case 1006:
                        mQxServerMsg = "User not exist";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 1005:
                        mQxServerMsg = "User is full";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 1013:
                        break;
                    case 1014:
                        break;
                    case 1004:
                        mQxServerMsg = "The network of device is disabled";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.NETWROK_ENABLED.ordinal(), 0).sendToTarget();
                        break;
                    // An expired account is reported as a connect failure, and the account is then
                    // read so its expiry is logged.
                    case 2010:
                        mQxServerMsg = "Account Expire";
                        message = mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0);
                        message.sendToTarget();
                        getRtcmAccount();
                        break;
                    case 1019:
                    case 2006:
                        mQxServerMsg = "There is no avaiable account, please goto www.qxwz.com to bind you deviceID";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2002:
                        mQxServerMsg = "Account Not Exist";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2003:
                        mQxServerMsg = "Duplicate Account";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2005:
                        mQxServerMsg = "The account is not activated, please goto www.qxwz.com to enable your subscription";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2004:
                        mQxServerMsg = "Incorrect Password";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    // Only sets warning text and reads the account; no failure is posted.
                    case 2011: // account will expire

                        mQxServerMsg = "Account Will Expire";
                        getRtcmAccount();
                        break;
                    case 1021:
                        break;
                    // Any code not listed is reported as a connect failure, with the SDK's extras
                    // string as the message.
                    default:
                        mQxServerMsg = extras;
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                }
            }

            @Override
            public void onRtcmDatachanged(RtcmSnippet rtcmSnippet) {
            }
        });
        // On a false return from connect, the transmission's own message becomes the failure text
        // and the wait loop below is skipped.
        if (isUseAppkey) {
            if (!qxTrans.connect(qxAppKey, qxAppSecret, qxDeviceId, qxDeviceType)) {
                mQxServerMsg = qxTrans.getQxServerMsg();
                mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                L.e("connectQX00-==qx03==千寻连接失败:" + mServerType);
                return false;
            }
        } else {
            // Without app keys, the receiver's serial number and device type from TorbetraCommand
            // are used as the login identity.
            if (!qxTrans.connect(TorbetraCommand.getTorbetraCommand().getCommandStructure().getSn(), TorbetraCommand.getTorbetraCommand().getCommandStructure().getDeviceType())) {
                mQxServerMsg = qxTrans.getQxServerMsg();
                mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                L.e("connectQX11-==qx03==千寻连接失败:" + mServerType);
                return false;
            }
        }
        // Polls every 100 ms while num runs from 1 to 79, so there are at most 79 waits, about 7.9
        // s.
        int num = 1;
        while (!qxTrans.isConnected() && !qxTrans.isInvalidResponded() && num < 80) {
            num++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        // Detaching the listener here keeps a late status code from this attempt from posting
        // messages after the result is decided.
        qxTrans.setWzRtcmListener(null);
        if (qxTrans.isConnected()) {
            return true;
        } else {
            // On a timeout or invalid response, a SERVER_CONN failure is posted and this
            // transmission is stopped.
            mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
            qxTrans.stop();
            return false;
        }
    }

    /**
     * Opens a connection to ip:port, logs in with credentials that depend on the server type, and
     * stores the transmission. Each failure posts its state message and then sleeps 1.5 s on the
     * background thread before returning false.
     */
    private boolean connectServer() {
        HpcDiffTransmission transmission;
        boolean isConnected = false;
        int num = 0;
        // CORS uses TCP; ZHD and any other non-QX type use UDP.
        ProtocolType pt = mServerType == ServerType.CORS ? ProtocolType.TCP : ProtocolType.UDP;
        transmission = new HpcDiffTransmission(mContext, ip, port, pt);
        // num starts at 0 and is incremented inside the body, so the body runs exactly once: one
        // 200 ms pause and one openNetDifComm attempt.
        while (num <= 0 && !isConnected) {
            try {
                Thread.sleep(200);
                num++;
                L.e("connectServerByHPC-==07==example或cors==isConnected:" + isConnected + "==num:" + num);
                isConnected = transmission.openNetDifComm();
                // Posted on the first pass whether or not the open succeeded, so listeners see 101
                // before the server result.
                if (num == 1) {
                    L.e("connectServerByHPC-==077==example或cors==isConnected:" + isConnected);
                    mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.NETWROK_ENABLED.ordinal(), 1).sendToTarget();
                }
            } catch (Exception e) {
                // An exception while opening is reported as the network being unavailable (102),
                // not as a server failure.
                L.e("connectServerByHPC-==08==example或cors==isConnected:" + isConnected);
                mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.NETWROK_ENABLED.ordinal(), 0).sendToTarget();
                L.e("connectServerByHPC-==09==example或cors==mHpcDifHandler:" + mHpcDifHandler);
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e1) {
                }
                return false;
            }
        }
        // If the open failed, the transmission's exception text becomes the 105 failure message.
        if (!isConnected) {
            mQxServerMsg = transmission.getServerExceptionMsg();
            mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
            L.e("connectServerByHPC-==099==example或cors=网络连接失败=isConnected:" + isConnected);
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e1) {
            }
            return false;
        } else {
            mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 1).sendToTarget();
        }
        // CORS logs in with "user:pwd" plus a mount node, both also kept in WirelessSetting; for
        // example, user "a" and pwd "b" give "a:b". ZHD logs in with "sn:baseSN". Other types set
        // no credentials.
        if (mServerType == ServerType.CORS) {
            WirelessSetting.setUserAndPassword(user + ":" + pwd);
            WirelessSetting.setCorsNodeString(node);
            transmission.setUserAndPassword(WirelessSetting.getUserAndPassword());
            transmission.setCorsNode(WirelessSetting.getCorsNodeString());
        } else if (mServerType == ServerType.ZHD) {
            transmission.setIDAndBaseID(sn + ":" + baseSN);
        }
        // If another connect already stored a transmission, this new one is stopped and false is
        // returned, so only one link stays active.
        if (getHpcDiffTrans() != null) {
            transmission.stop();
            return false;
        } else {
            setHpcNetDifTrans(transmission);
        }
        // The login result decides the return value. On failure, the socket is closed if it is
        // still open and a LOG_IN failure (107) is posted.
        if (transmission.logIn()) {
            mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.LOG_IN.ordinal(), 1).sendToTarget();
            return true;
        } else {
            if (transmission.isConnected()) transmission.stop();
            mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.LOG_IN.ordinal(), 0).sendToTarget();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e1) {
            }
            return false;
        }
    }

    /**
     * Lazy singleton: the context from the first call is kept and later arguments are ignored.
     */
    public static HpcDiffHelp getHpcDiffHelp(Context context) {
        if (mHpcDiffHelp == null) {
            mHpcDiffHelp = new HpcDiffHelp(context);
        }
        return mHpcDiffHelp;
    }

    /**
     * Removing a listener that is not in the list has no effect.
     */
    public static void removeDifStatusUpdateListeners(IDifStatusUpdateListener listener) {
        if (mDifStatusUpdateListeners != null) {
            mDifStatusUpdateListeners.remove(listener);
        }
    }

    /**
     * Called after a successful connectHPC to attach the listeners that move corrections from the
     * server to the receiver. It expects the transmission field matching mServerType to be set.
     */
    final void sendDiffTrans() {
        if (mServerType == ServerType.QX) {
            sendQxDiffTrans();
        } else {
            sendServerDiffTrans();
        }
    }

    /**
     * Replaces the QX transmission's listener with one that keeps reporting status codes after
     * connecting and forwards each RTCM snippet to the receiver. Unlike the connect-time listener,
     * code 1000 here reports 104 and 106 directly to onServerStatusListener and does not touch the
     * stored transmission.
     */
    private void sendQxDiffTrans() {
        getQxRtcmDiffTrans().setWzRtcmListener(new WzRtcmListener() {

            @Override
            public void onStatusChanaged(int status, String extras) {
                L.i("sendQxDiffTrans-==连接千寻状态status:" + status + "==extras==" + extras);
                switch (status) {
                    // Reports 104 directly, then posts LOG_IN after a 100 ms pause only if the
                    // handler's last state is SERVER_CONN.
                    case 1000:
                        if (mHpcDifHandler != null) {
                            if (onServerStatusListener != null) {
                                onServerStatusListener.onStatusChanaged(104, "Succeed to connect server, Logging in...");
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                            if (mHpcDifHandler.mState == ConnectServerState.SERVER_CONN.ordinal()) {
                                mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.LOG_IN.ordinal(), 1).sendToTarget();
                                if (onServerStatusListener != null) {
                                    onServerStatusListener.onStatusChanaged(106, "The login params are passed to log in, setting the receiver...");
                                }
                            }
                        }
                        break;
                    // Warning only: the text changes but no failure state is posted.
                    case 2011: // account will expire
                        mQxServerMsg = "Account Will Expire";
                        break;
                    case 2010:
                        mQxServerMsg = "Account Expire";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2006:
                        mQxServerMsg = "There is no avaiable account, please goto www.qxwz.com to bind you deviceID";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2002:
                        mQxServerMsg = "Account Not Exist";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2003:
                        mQxServerMsg = "Duplicate Account";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2005:
                        mQxServerMsg = "The account is not activated, please goto www.qxwz.com to enable your subscription";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 2004:
                        mQxServerMsg = "Incorrect Password";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 1001:
                    case 1003:
                    case 1007:
                        break;
                    case 1004:
                        mQxServerMsg = "The network of device is disabled";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.NETWROK_ENABLED.ordinal(), 0).sendToTarget();
                        L.i("sendQxDiffTrans-==qx:1004==mQxServerMsg:" + mQxServerMsg);
                        break;
                    case 1005:
                        mQxServerMsg = "User is full";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 1006:
                        mQxServerMsg = "User not exist";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 1013:
                        break;
                    case 1014:
                        break;
                    case 1019:
                        mQxServerMsg = "There is no avaiable account, please goto www.qxwz.com to bind you deviceID";
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                    case 1021:
                        break;
                    default:
                        mQxServerMsg = extras;
                        mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.SERVER_CONN.ordinal(), 0).sendToTarget();
                        break;
                }
            }

            // Snippets that U.isNull rejects are dropped. Each remaining snippet is sent in
            // 790-byte frames, and then a fix flag of false is posted, so status listeners get
            // false from this path for every snippet.
            @Override
            public void onRtcmDatachanged(RtcmSnippet rtcmSnippet) {//实时写入差分数据
                byte[] data = rtcmSnippet.getBuffer();
                if (U.isNull(data)) {
                        return;
                }
                // Frame i covers bytes 790*i up to 790*(i+1), and the last frame takes the
                // remainder. For 2000 bytes this gives frames of 790, 790 and 420, and the loop
                // stops at i=3 because 2000-2370 is not positive. An exact multiple such as 1580
                // gives two full frames.
                for (int i = 0; data.length - 790 * (i) > 0; i++) {
                    int length;
                    if (data.length - 790 * (i + 1) > 0) {
                        length = 790;
                    } else {
                        length = data.length - 790 * i;
                    }
                    byte[] packet = new byte[length];
                    System.arraycopy(data, i * 790, packet, 0, length);
                    // For Bluetooth each frame is wrapped by TorbetraCommand; the UART, if
                    // connected, gets the raw frame.
                    byte[] send = TorbetraCommand.getTorbetraCommand().sendDiffData(packet);
                    GeneralBluetooth.getGeneralBluetooth(mContext).sendCommand(send);
                    if (DiffUartControl.getDiffUartControl().isConnected()) {
                        DiffUartControl.getDiffUartControl().write(packet, packet.length);
                    }
                }
                if (mHpcDifHandler != null) {
                    mHpcDifHandler.obtainMessage(FLAG_UPDATE_DIF_STATE, false).sendToTarget();
                }
            }
        });
    }

    /**
     * Hooks the CORS/ZHD transmission. It clears the buffered-data filter and relays correction
     * bytes and the fix flag for each received block. It also registers GGA forwarding when the
     * server connects and removes it when the server disconnects.
     */
    private void sendServerDiffTrans() {
        getHpcDiffTrans().clearDifMsgBufferDataFilter();
        getHpcDiffTrans().addDataTransmitListener(new OnDataTransmitListener() {

            @Override
            public void onRTKReceive(byte[] data, boolean isFIX) {
                if (mHpcDifHandler != null) {
                    mHpcDifHandler.obtainMessage(FLAG_UPDATE_DIF_STATE, isFIX).sendToTarget();
                }
                // Same 790-byte framing as the QX path: for example, 1000 bytes go out as frames
                // of 790 and 210.
                if (!U.isNull(data)) {
                    // split into 790-byte packets for the receiver
                    for (int i = 0; data.length - 790 * (i) > 0; i++) {
                        int length;
                        if (data.length - 790 * (i + 1) > 0) {
                            length = 790;
                        } else {
                            length = data.length - 790 * i;
                        }
                        byte[] packet = new byte[length];
                        System.arraycopy(data, i * 790, packet, 0, length);
                        byte[] send = TorbetraCommand.getTorbetraCommand().sendDiffData(packet);
                        GeneralBluetooth.getGeneralBluetooth(mContext).sendCommand(send);
                        if (DiffUartControl.getDiffUartControl().isConnected()) {
                            DiffUartControl.getDiffUartControl().write(packet, packet.length);
                        }
                    }
                }
                // Pauses 5 ms after every block before returning to the transmission.
                try {
                    Thread.sleep(5);
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onHPCReceive(byte[] data, boolean isFIX) {
            }

            @Override
            public void onBaseStationDisconnect() {
                if (mHpcDifHandler != null) {
                    mHpcDifHandler.obtainMessage(FLAG_BASESTATION_DISCONNECT).sendToTarget();
                }
            }
        });
        // On connect, the transmission's own GGA listener is registered with GeneralBluetooth, and
        // the disconnect listener below removes that same listener.
        getHpcDiffTrans().addConnectedListener(new OnServerConnectedListener() {

            @Override
            public void OnServerConnected() {
                L.i("sendServerDiffTrans OnServerConnected setOnGGARawListener:");
                GeneralBluetooth.getGeneralBluetooth(mContext).setOnGGARawListener(getHpcDiffTrans().getNewListener);
            }
        });
        getHpcDiffTrans().addDisconnectedListener(new OnServerDisConnectedListener() {

            @Override
            public void onServerDisConnected() {
                GeneralBluetooth.getGeneralBluetooth(mContext).removeOnGGAListener(getHpcDiffTrans().getNewListener);
            }
        });
    }

    /**
     * Runs on the handler's thread when FLAG_UPDATE_DIF_STATE arrives, calling each listener in
     * registration order.
     */
    public static void updateDifStatus(boolean isFIX) {
        for (int i = 0; i < mDifStatusUpdateListeners.size(); i++) {
            mDifStatusUpdateListeners.get(i).onDifStatusUpdate(isFIX);
        }
    }

    public HpcBaseDiffTransmission getHpcBaseDiffTrans() {
        return mHpcBaseDiffTransmission;
    }

    public HpcDiffTransmission getHpcDiffTrans() {
        return mHpcDiffTransmission;
    }

    public QxRtcmDiffTransmission getQxRtcmDiffTrans() {
        return mQxHpcDiffTransmission;
    }

    /**
     * Builds a separate QX transmission just to read the account. It returns whatever that reports
     * and logs the expire time when the result is not null.
     */
    public WzRtcmAccount getRtcmAccount() {
        QxRtcmDiffTransmission qxTrans = new QxRtcmDiffTransmission(mContext);
        WzRtcmAccount wzRtcmAccount = qxTrans.getRtcmAccount();
        if (wzRtcmAccount != null) {
            L.e("=====qx过期时间===:" + wzRtcmAccount.getExpireTime());
        }
        return wzRtcmAccount;
    }

    /**
     * Receives numeric progress codes (101, 102, 104–107, 200 and 201) with text. It may be null,
     * in which case the handler drops progress messages.
     */
    OnServerConnectedStatusListener onServerStatusListener;

    /**
     * Fetches an NTRIP source table from serverIP:serverPort into mCorsNodes, blocking for up to
     * 20 s. It returns true only when a response containing both "SOURCETABLE 200 OK" and
     * "ENDSOURCETABLE" was read and parsed. A failed open, a timeout or an exception returns
     * false.
     */
    public boolean getSourceNode(String serverIP, int serverPort) {
        try {
            mCorsNodes.clear();
            NetWorkComm nc = new NetWorkComm(serverIP, serverPort);
            if (!nc.open()) return false;
            String request = "GET / HTTP/1.1\r\n" + "User-Agent: NTRIP ExampleGPS\r\n" + "Accept: */*\r\n" + "Connection: close\r\n" + "\r\n";
            nc.write(request);
            // Received bytes build up across reads, and the whole buffer is decoded again as
            // GB2312 after each read, because the table can span many reads.
            ArrayList<Byte> buffer = new ArrayList<Byte>(4096);
            double time = System.currentTimeMillis();
            boolean isFailTime = false;
            while (System.currentTimeMillis() - time < 20000) {
                byte[] b = new byte[1024];
                int n = nc.read(b, 0, b.length);
                // Reads of zero or fewer bytes simply try again until the 20 s deadline.
                if (n <= 0) continue;
                buffer.addAll(CommUtils.toList(Arrays.copyOfRange(b, 0, n)));
                request = new String(CommUtils.toByteArray(buffer), "GB2312");
                if ((request.indexOf("SOURCETABLE 200 OK") == -1) || (request.indexOf("ENDSOURCETABLE") == -1))
                    continue;
                String[] requests = request.split("\r\n");
                for (int i = 0; i < requests.length; i++) {
                    String[] infoSTR = requests[i].split(";");
                    try {
                        // Only STR records with at least 16 fields become nodes; a record that
                        // throws while parsing is skipped. Fields 9 and 10 are latitude and
                        // longitude in degrees, converted to radians; for example, 30.0 becomes
                        // about 0.5236.
                        if ((infoSTR.length >= 16) && (infoSTR[0].equals("STR"))) {
                            CorsNode cn = new CorsNode();
                            cn.Name = infoSTR[1];
                            cn.Description = infoSTR[2];
                            cn.RefType = infoSTR[3];
                            cn.B = U.toDouble(infoSTR[9]) * Math.PI / 180.0D;
                            cn.L = U.toDouble(infoSTR[10]) * Math.PI / 180.0D;
                            mCorsNodes.add(cn);
                        }
                    } catch (Exception e) {
                    }
                }
                // isFailTime is set true only after a full table was parsed, so it serves as the
                // success result.
                isFailTime = true;
                break;
            }
            nc.close();
            return isFailTime;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Server used by GetSourceNodeTask; both values are replaced by each getSourceNodes call.
     */
    int mPort = 8000;
    String mIP = "203.0.113.10";
    /**
     * Filled by getSourceNode and passed as-is to OnSourceNodeListener. The same list object is
     * cleared and refilled on each fetch.
     */
    List<CorsNode> mCorsNodes = new ArrayList<>();
    private GetSourceNodeTask mGetSourceNodeTask;

    /**
     * Stores the server and runs the fetch in the background. One GetSourceNodeTask instance is
     * reused, and the result arrives through sourceNodeListener.
     */
    public void getSourceNodes(String ip, int port) {
        mIP = ip;
        mPort = port;
        if (mGetSourceNodeTask == null) mGetSourceNodeTask = new GetSourceNodeTask();
        TaskManager.getInstance().async(mGetSourceNodeTask);
    }

    public boolean isNeedWaitWhenHpcDif() {
        return false;
    }

    /**
     * Passing a transmission hooks its status: LOGGED_IN marks the network available, and ERROR
     * marks it unavailable and reports 201 with the base transmission's error text. Passing null
     * unhooks and stops the current one. The field is overwritten in both cases, and a previous
     * transmission is not stopped when a non-null one replaces it.
     */
    public synchronized void setHpcBaseNetDifTrans(HpcBaseDiffTransmission transmission) {
        if (transmission != null) {
            transmission.setOnServerChangedListener(new OnServerChangedListener() {
                @Override
                public void onServerStatusChanged(boolean isConnecting,
                                                  ServerStatus status) {
                    if (status == ServerStatus.LOGGED_IN) {
                        mIsNetAvailable = true;
                    }
                    if (status == ServerStatus.ERROR) {
                        mIsNetAvailable = false;
                        if (onServerStatusListener != null) {
                            onServerStatusListener.onStatusChanaged(201, getHpcBaseDiffTrans().getServerExceptionMsg());
                        }
                    }
                }
            });
        } else if (mHpcBaseDiffTransmission != null) {
            mHpcBaseDiffTransmission.setOnServerChangedListener(null);
            mHpcBaseDiffTransmission.stop();
        }
        mHpcBaseDiffTransmission = transmission;
    }

    /**
     * Same pattern as the base setter, but an ERROR here also reports 201 and then stops and
     * clears both the CORS/ZHD and the base transmission.
     */
    public synchronized void setHpcNetDifTrans(HpcDiffTransmission transmission) {
        if (transmission != null) {
            transmission.setOnServerChangedListener(new OnServerChangedListener() {
                @Override
                public void onServerStatusChanged(boolean isConnecting,
                                                  ServerStatus status) {
                    if (status == ServerStatus.LOGGED_IN) {
                        mIsNetAvailable = true;
                    }
                    if (status == ServerStatus.ERROR) {
                        mIsNetAvailable = false;
                        if (onServerStatusListener != null) {
                            onServerStatusListener.onStatusChanaged(201, mHpcDiffTransmission.getServerExceptionMsg());
                        }
                        if (mHpcDiffTransmission != null) {
                            mHpcDiffTransmission.stop();
                            setHpcNetDifTrans(null);
                        }
                        if (mHpcBaseDiffTransmission != null) {
                            mHpcBaseDiffTransmission.stop();
                            setHpcBaseNetDifTrans(null);
                        }
                    }
                }
            });
        } else if (mHpcDiffTransmission != null) {
            mHpcDiffTransmission.setOnServerChangedListener(null);
            mHpcDiffTransmission.stop();
        }
        mHpcDiffTransmission = transmission;
    }

    public void setOnServerConnectedStatusListener(OnServerConnectedStatusListener listener) {
        onServerStatusListener = listener;
    }

    /**
     * Any previous QX transmission is stopped before the field is replaced, even when the new
     * value is null or the same object.
     */
    public synchronized void setQxRtcmDiffTrans(QxRtcmDiffTransmission transmission) {
        if (mQxHpcDiffTransmission != null) {
            mQxHpcDiffTransmission.stop();
        }
        mQxHpcDiffTransmission = transmission;
    }

    OnSourceNodeListener sourceNodeListener;

    /**
     * A null argument is ignored, so the current listener cannot be cleared through this method.
     */
    public void setSourceNodeListener(OnSourceNodeListener l) {
        if (l != null) sourceNodeListener = l;
    }

    /**
     * Starts the transmission that matches mServerType, and does nothing if none is stored.
     */
    public void start() {
        if (mServerType == ServerType.QX) {
            if (getQxRtcmDiffTrans() != null) {
                getQxRtcmDiffTrans().start();
            }
        } else {
            if (getHpcDiffTrans() != null) {
                getHpcDiffTrans().start();
            }
        }
    }

    /**
     * Overload for CORS-style login: stores ip, port, user, pwd and mount node, then runs
     * ConnectHPCTask. The handler is created on the first call, so it is bound to the Looper of
     * that caller's thread.
     */
    public void startConnectHPC(ServerType serverType, String ip, int port, String user, String pwd, String node) {
        if (mHpcDifHandler == null) {
            mHpcDifHandler = new HpcDifHandler();
        }
        mIsCanceled = false;
        isUseAppkey = false;
        mServerType = serverType;
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.pwd = pwd;
        this.node = node;
        L.i("startConnectHPC-==mServerType:" + mServerType + ";;=IP:" + ip + ";;PORT:" + port);
        ConnectHPCTask connectHPCTask = new ConnectHPCTask();
        TaskManager.getInstance().async(connectHPCTask);
    }

    /**
     * Overload carrying the device and base serial numbers, which connectServer sends as
     * "sn:baseSN" for ZHD login.
     */
    public void startConnectHPC(ServerType serverType, String ip, int port, String sn, String baseSN) {
        if (mHpcDifHandler == null) {
            mHpcDifHandler = new HpcDifHandler();
        }
        mIsCanceled = false;
        isUseAppkey = false;
        mServerType = serverType;
        this.ip = ip;
        this.port = port;
        this.sn = sn;
        this.baseSN = baseSN;
        ConnectHPCTask connectHPCTask = new ConnectHPCTask();
        TaskManager.getInstance().async(connectHPCTask);
    }

    /**
     * The only overload that sets isUseAppkey, so connectQX logs in with these four values instead
     * of the receiver's serial.
     */
    public void startConnectHPC(ServerType serverType, String qxAppKey, String qxAppSecret, String qxDeviceId, String qxDeviceType) {
        if (mHpcDifHandler == null) {
            mHpcDifHandler = new HpcDifHandler();
        }
        mIsCanceled = false;
        isUseAppkey = true;
        mServerType = serverType;
        this.qxAppKey = qxAppKey;
        this.qxAppSecret = qxAppSecret;
        this.qxDeviceId = qxDeviceId;
        this.qxDeviceType = qxDeviceType;
        ConnectHPCTask connectHPCTask = new ConnectHPCTask();
        TaskManager.getInstance().async(connectHPCTask);
    }

    /**
     * Stops and clears the CORS/ZHD, QX and base transmissions in that order, skipping any field
     * that is null.
     */
    public void stop() {
        if (getHpcDiffTrans() != null) {

            L.e("HpcDiffHelp-==手簿网络差分断开CORS或ZHD服务器连接:");
            getHpcDiffTrans().stop();
            setHpcNetDifTrans(null);
        }
        if (getQxRtcmDiffTrans() != null) {
            L.e("HpcDiffHelp-==手簿差分断开QX服务器连接:");
            getQxRtcmDiffTrans().stop();
            setQxRtcmDiffTrans(null);
        }
        if (getHpcBaseDiffTrans() != null) {
            getHpcBaseDiffTrans().stop();
            setHpcBaseNetDifTrans(null);
        }
    }

    /**
     * Background connect job: on success it posts DONE (status 200) and then attaches the data
     * listeners through sendDiffTrans. Its boolean result is passed to onUIThread.
     */
    class ConnectHPCTask extends SimpleTask {

        @Override
        public Object onBGThread(Object... params) {
            boolean isSucess = connectHPC();
            if (isSucess) {
                if (mHpcDifHandler != null) {
                    mHpcDifHandler.obtainMessage(FLAG_CONNSERVER_STATE, ConnectServerState.DONE.ordinal(), 1).sendToTarget();
                }
            }
            if (isSucess) {
                sendDiffTrans();
            }
            return isSucess;
        }

        @Override
        public void onException(Exception e, Object... params) {
            if (!mIsCanceled) {
                L.i("ConnectHPCTask==exception" + e.toString());
            }
        }

        @Override
        public void onUIThread(Object result, Object... params) {
            if ((Boolean) result) {
                if (mIsCanceled) {
                } else {
                }
            } else if (isNetFinished) {
                if (mIsCanceled) {
                } else {
                }
            }
        }
    }

    /**
     * Turns posted progress and fix messages into listener calls on the thread whose Looper it was
     * created on.
     */
    private class HpcDifHandler extends Handler {

        /**
         * Last ConnectServerState ordinal received, -1 before any. The QX status listeners read it
         * to check that SERVER_CONN was processed.
         */
        int mState = -1;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLAG_CONNSERVER_STATE) {
                // For example, arg1 set to the SERVER_CONN ordinal with arg2 = 0 reports 105 with
                // mQxServerMsg appended, and with arg2 = 1 it reports 104.
                mState = msg.arg1;
                boolean isSucess = msg.arg2 == 1;
                if (mState == ConnectServerState.NETWROK_ENABLED.ordinal()) {
                    if (isSucess) {
                        if (onServerStatusListener == null) return;
                        onServerStatusListener.onStatusChanaged(101, "The network of device is enabled, connecting to server...");
                    } else {
                        if (onServerStatusListener == null) return;
                        onServerStatusListener.onStatusChanaged(102, "The network of device is disabled");
                    }
                } else if (mState == ConnectServerState.SERVER_CONN.ordinal()) {
                    if (isSucess) {
                        if (onServerStatusListener == null) return;
                        onServerStatusListener.onStatusChanaged(104, "Succeed to connect server, Logging in...");
                    } else {
                        if (onServerStatusListener == null) return;
                        onServerStatusListener.onStatusChanaged(105, "Fail to connect the server : " + mQxServerMsg);
                    }
                } else if (mState == ConnectServerState.LOG_IN.ordinal()) {
                    if (isSucess) {
                        String msgStr = "The login params are passed to log in, setting the receiver...";
                        // CORS gets wording about username and password; all other types keep the
                        // generic text.
                        switch (mServerType) {
                            case CORS:
                                msgStr = "The username and password is passed to log in, setting the receiver...";
                                break;
                        }
                        if (onServerStatusListener == null) return;
                        onServerStatusListener.onStatusChanaged(106, msgStr);
                    } else {
                        if (mServerType == ServerType.CORS) {
                            if (onServerStatusListener == null) return;
                            onServerStatusListener.onStatusChanaged(107, "The username and password is wrong or occupied");
                        } else {
                            if (onServerStatusListener == null) return;
                            onServerStatusListener.onStatusChanaged(107, "Fail to connect the server");
                        }
                    }
                } else if (mState == ConnectServerState.DONE.ordinal()) {
                    if (onServerStatusListener == null) return;
                    onServerStatusListener.onStatusChanaged(200, "connected the server");
                } else {
                }
            } else if (msg.what == FLAG_UPDATE_DIF_STATE) {
                // Messages without a Boolean payload are ignored.
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    updateDifStatus((Boolean) msg.obj);
                }
            } else if (msg.what == FLAG_STATIC_STATE) {
            }
        }
    }

    /**
     * Builds the throttled QX GGA callback on a background thread. connectQX runs it before login,
     * and the status 1000 case registers whatever listener it has produced by then.
     */
    public class SendGGATask extends SimpleTask {
        @Override
        public Object onBGThread(Object[] params) {
            getNewListener = new OnGGARawListener<byte[]>() {
                @Override
                public void onGetNew(byte[] strResult) {
                    if (getQxRtcmDiffTrans() != null) {
                        // Throttle: a sentence is passed on only when at least 1000 ms have passed
                        // since the last one, so GGAs arriving every 200 ms are forwarded about
                        // once a second.
                        if (System.currentTimeMillis() - lastReadTime >= 1000) {
                            getQxRtcmDiffTrans().onGGAGetNew(strResult);
                            lastReadTime = System.currentTimeMillis();
                        }
                    }
                }
            };
            return super.onBGThread(params);
        }

        @Override
        public void onException(Exception ex, Object[] params) {
            super.onException(ex, params);
            L.e("SendGGATask-==exception:" + ex.toString());
        }

        @Override
        public void onUIThread(Object results, Object[] params) {
            super.onUIThread(results, params);
        }
    }

    /**
     * Background wrapper around getSourceNode that reports the parsed node list to
     * sourceNodeListener in onUIThread.
     */
    public class GetSourceNodeTask extends SimpleTask {
        boolean sourceFetched = false;

        @Override
        public Object onBGThread(Object... params) {
            sourceFetched = getSourceNode(mIP, mPort);
            return sourceFetched;
        }

        @Override
        public void onException(Exception ex, Object... params) {
            super.onException(ex, params);
        }

        @Override
        public void onUIThread(Object results, Object... params) {
            super.onUIThread(results, params);
            // A false result reports a count of 0 along with the list as the fetch left it; a true
            // result reports the list's size.
            boolean isSuccessNetWork = (Boolean) results;
            if (!isSuccessNetWork && sourceNodeListener != null) {//网络尚未连接或连接服务未成功
                sourceNodeListener.onSourceNodeResult(0, mCorsNodes);
                return;
            } else {
                if (mCorsNodes != null) {
                    if (sourceNodeListener != null)
                        sourceNodeListener.onSourceNodeResult(mCorsNodes.size(), mCorsNodes);
                } else {
                    if (sourceNodeListener != null) sourceNodeListener.onSourceNodeResult(0, mCorsNodes);
                }
            }
            L.i("HpcDiffHelp==GetSourceNodeTask-==mCorsNodes:" + mCorsNodes.toString());
        }
    }

}
