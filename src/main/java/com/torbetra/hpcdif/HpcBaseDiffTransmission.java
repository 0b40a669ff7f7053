/*
 * Relays differential correction data from a network server through one HpcNetDifComm socket, to
 * which the setters and connection calls forward. Callers configure the socket, connect it with
 * openNetDifComm or logIn, then call start, which launches a Transmission worker thread and a
 * heartbeat Timer. The two threads share mMode: the heartbeat switches it to ReConnect on certain
 * results, and the worker reconnects and sets it back to Normal. stop ends both threads, notifies
 * disconnect listeners, clears every listener list, closes the socket and releases mLock if one is
 * held.
 */
package com.torbetra.hpcdif;

import android.content.Context;
import android.net.wifi.WifiManager.MulticastLock;

import com.torbetra.bluetooth.NetWorkComm;
import com.torbetra.hpcdif.HpcNetDifComm.ConnectServerState;
import com.torbetra.hpcdif.HpcNetDifComm.OnServerConnectionChangedListener;
import com.torbetra.model.ReadMode;
import com.torbetra.util.Logger;
import com.torbetra.util.NetworkHelper;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基站差分数据通讯
 */
public class HpcBaseDiffTransmission {

    /**
     * Connected and disconnected listeners are only iterated by the caller of start and stop,
     * while receive listeners are iterated by the worker and Timer threads as callers add or
     * remove them, hence the copy-on-write list.
     */
    private final List<OnServerConnectedListener> mConnectedListeners = new ArrayList<>();
    final List<OnBaseDiffDataTransmitListener> mReceiveListeners = new CopyOnWriteArrayList<>();
    private final List<OnServerDisConnectedListener> mDisconnectedListeners = new ArrayList<>();

    /**
     * True from start until stop; the worker loop exits when it turns false, and it is also
     * cleared when the worker throws.
     */
    boolean mRun = false;
    /**
     * Normal or ReConnect, written by both the heartbeat Timer thread and the worker thread.
     */
    ReadMode mMode = ReadMode.Normal;
    HpcNetDifComm mNetDiffSocket;
    private Timer mHeartBeatTimer = null;
    Context mContext;
    /**
     * Volatile so a running worker sees the replacement thread assigned by a later start and
     * leaves its loop.
     */
    private volatile Thread mTransmitThread;
    private MulticastLock mLock;

    /**
     * 基站差分中继数据
     *
     * @param context 展现上下文
     * @param ipAddr  IP地址
     * @param port    端口号
     */
    public HpcBaseDiffTransmission(Context context, String ipAddr, int port, NetWorkComm.ProtocolType pType) {
        this.mContext = context;
        // Every network operation of this class goes through this socket; the setters below only
        // forward to it.
        this.mNetDiffSocket = new HpcNetDifComm(context, ipAddr, port, pType, false);
    }

    /**
     * 设置自定义CORS节点
     *
     * @param nodeID 差分数据为差分节点ID
     */
    public void setCorsNode(String nodeID) {
        this.mNetDiffSocket.setCorsNode(nodeID);
    }

    /**
     * 设置基站分组
     *
     * @param groupType
     */
    public void setGroupType(int groupType) {
        this.mNetDiffSocket.setGroupType(groupType);
    }

    /**
     * 设置基站IP地址和基站ID
     *
     * @param command 新命令方式的命令字符串
     */
    public void setIDAndBaseID(String command) {
        this.mNetDiffSocket.setIDAndBaseID(command);
    }

    public void setIDAndCityNumber(String command) {
        this.mNetDiffSocket.setIDAndCityNumber(command);
    }

    /**
     * 设置连接差分服务器变更监听
     *
     * @param listener 监听者
     */
    public void setOnServerChangedListener(OnServerConnectionChangedListener listener) {
        this.mNetDiffSocket.setOnServerChangedListener(listener);
    }

    /**
     * 设置登录账号
     *
     * @param userName 用户名
     */
    public void setUserAndPassword(String userName) {
        mNetDiffSocket.setUserAndPassword(userName);
    }

    public void setWorkGroup(String groupName) {
        mNetDiffSocket.setWorkGroup(groupName);
    }

    /**
     * 打开socket
     *
     * @return
     */
    public boolean openNetDifComm() {
        return this.mNetDiffSocket.open();
    }

    /**
     * 服务器连接,此时只负责连接服务器
     */
    public boolean logIn() {
        return this.mNetDiffSocket.logIn();
    }

    /**
     * 开始数据中继
     */
    public void start() {
        // Does nothing unless the socket is already open, so openNetDifComm or logIn must succeed
        // first; connected listeners are notified before the worker starts.
        if (isConnected()) {
            for (OnServerConnectedListener listener : mConnectedListeners)
                listener.OnServerConnected();
            // Before a new transmit thread is created, the old one is told to stop through mRun
            // and given 20 ms to finish; a loop still busy then ends at its next pass, as only the
            // thread in mTransmitThread keeps running.
            if (mTransmitThread != null) {
                try {
                    this.mRun = false;
                    mTransmitThread.join(20);
                    try {
                        mTransmitThread.stop();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The new thread is stored in mTransmitThread before it starts, so its own loop check
            // passes from the first pass.
            mRun = true;
            mTransmitThread = new Thread(new Transmission());
            // If the worker dies with an uncaught exception, the socket state becomes
            // NETWROK_ENABLED or NONE according to network availability, so getState reports the
            // loss.
            mTransmitThread.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    boolean isAvailable = NetworkHelper.isAvailable(mContext);
                    mNetDiffSocket.setStatus(isAvailable ?
                            ConnectServerState.NETWROK_ENABLED : ConnectServerState.NONE);
                }
            });

            // Resets any ReConnect left by an earlier run so the new worker does not reconnect on
            // its first pass.
            mMode = ReadMode.Normal;
            mTransmitThread.start();
            // startHeartBeat only creates a timer when none exists, so calling start again keeps
            // the running heartbeat.
            startHeartBeat();
            try {
                Thread.sleep(5);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 停止数据中继并断开连接
     */
    public void stop() {
        // Exceptions from join or stop are swallowed so the listener notification, clearing and
        // socket close below still run.
        try {
            stopHeartBeat();
            if (mTransmitThread != null) {
                this.mRun = false;
                mTransmitThread.join(20);
                mTransmitThread.stop();
            }
        } catch (Exception e) {
        }

        // Listeners are notified before the lists are cleared; after stop, every listener must be
        // added again before the next start.
        for (OnServerDisConnectedListener listener : mDisconnectedListeners)
            listener.onServerDisConnected();

        mConnectedListeners.clear();
        mDisconnectedListeners.clear();
        mReceiveListeners.clear();
        cutConnect();
        // Nulled after release so a second stop does not release the same lock again.
        if (mLock != null) {
            try {
                mLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLock = null;
        }
    }

    /**
     * 断开连接
     */
    public void cutConnect() {
        mNetDiffSocket.close();
    }

    /**
     * Reflects only whether the socket is open, not whether relaying is running; isRuning reports
     * that.
     */
    public boolean isConnected() {
        return mNetDiffSocket.isOpen();
    }

    /**
     * 获取错误信息
     */
    public String getServerExceptionMsg() {
        return mNetDiffSocket.getServerExceptionMsg();
    }

    public ConnectServerState getState() {
        return mNetDiffSocket.getState();
    }

    /**
     * 返回是否正在运行
     *
     * @return
     */
    public boolean isRuning() {
        return mRun;
    }

    /**
     * 重新连接
     *
     * @return
     */
    public boolean reconnect() {
        return mNetDiffSocket.reconnect();
    }

    /**
     * 连接差分服务器,在连接成功中回调{@link OnServerConnectedListener}方法
     *
     * @param listener
     */
    public void addConnectedListener(OnServerConnectedListener listener) {
        // contains uses equals, so adding the same listener twice still gives one notification per
        // event.
        if (!mConnectedListeners.contains(listener))
            mConnectedListeners.add(listener);
    }

    public void addConnectingListener(HpcNetDifComm.OnServerConnectingListener listener) {
        this.mNetDiffSocket.addOnConnectingListener(listener);
    }

    /**
     * 添加差分数据获取事件,添加后{@link OnBaseDiffDataTransmitListener}时间当接收到数据后被触发
     *
     * @param listener
     */
    public void addDataTransmitListener(OnBaseDiffDataTransmitListener listener) {
        if (!mReceiveListeners.contains(listener))
            mReceiveListeners.add(listener);
    }

    /**
     * 添加服务器断开连接监听
     *
     * @param listener
     */
    public void addDisconnectedListener(OnServerDisConnectedListener listener) {
        if (!mDisconnectedListeners.contains(listener))
            mDisconnectedListeners.add(listener);
    }

    /**
     * 移除
     *
     * @param listener
     */
    public void removeConnectedListener(OnServerConnectedListener listener) {
        mConnectedListeners.remove(listener);
    }

    public void removeConnectingListener(HpcNetDifComm.OnServerConnectingListener listener) {
        this.mNetDiffSocket.removeOnConnectingListener(listener);
    }

    /**
     * 移除
     *
     * @param listener
     */
    public void removeDataTransmitListener(OnBaseDiffDataTransmitListener listener) {
        mReceiveListeners.remove(listener);
    }

    /**
     * 移除
     *
     * @param listener
     */
    public void removeDisconnectedListener(OnServerDisConnectedListener listener) {
        mDisconnectedListeners.remove(listener);
    }

    public void clearDataTransmitListener() {
        this.mReceiveListeners.clear();
    }

    private void startHeartBeat() {
        if (this.mHeartBeatTimer == null) {
            mHeartBeatTimer = new Timer();
            // Runs on the Timer's own thread, first at once and then every 10000 ms. While mMode
            // is ReConnect, heartbeats are skipped until the worker restores Normal. A result of
            // 0, 332 or 530 switches to ReConnect, 570 calls onBaseStationDuplicate on each
            // receive listener, and any other result leaves the mode unchanged.
            mHeartBeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mMode == ReadMode.Normal) {
                        int result = mNetDiffSocket.sendHeartBeat();
                        if (result == 0 || result == 332 || result == 530)
                            mMode = ReadMode.ReConnect;
                        if (result == 570)
                            for (OnBaseDiffDataTransmitListener listener : mReceiveListeners)
                                listener.onBaseStationDuplicate();
                    }
                }
            }, 0, 10000);
        }
    }

    // 停止心跳包
    private void stopHeartBeat() {
        if (this.mHeartBeatTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and the next
            // startHeartBeat builds a new one.
            this.mHeartBeatTimer.cancel();
            this.mHeartBeatTimer = null;
        }
    }

    class Transmission implements Runnable {
        /**
         * Set once when run begins and not updated inside the loop.
         */
        private long mReceiveDiffTime; // 获取数据时间

        @Override
        public void run() {
            try {

                mReceiveDiffTime = System.currentTimeMillis();
                // Ends when mRun is false or when start has put a different thread in
                // mTransmitThread.
                while (mRun && mTransmitThread == Thread.currentThread()) {
                    // Measured against the start time of run. For a worker started at t=0 ms, each
                    // pass from about t=1501 ms on calls onHPCReceive(null, false), which is
                    // roughly every 10 ms given the sleep below.
                    boolean isTimeOut = (System.currentTimeMillis() - mReceiveDiffTime) > 1500;
                    if (isTimeOut) {
                        for (OnBaseDiffDataTransmitListener listener : mReceiveListeners)
                            listener.onHPCReceive(null, false);
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }

                    // Each receive listener gets onServerReceive(null, false), and the socket
                    // state is set from network availability. If still running with the network
                    // enabled, the socket is cut and reconnected. Success restores Normal; failure
                    // leaves ReConnect, so the next pass retries about 10 ms later.
                    if (mMode == ReadMode.ReConnect) {
                        for (OnBaseDiffDataTransmitListener listener : mReceiveListeners)
                            listener.onServerReceive(null, false);
                        boolean isAvailable = NetworkHelper.isAvailable(mContext);
                        final ConnectServerState state = isAvailable ?
                                ConnectServerState.NETWROK_ENABLED : ConnectServerState.NONE;
                        mNetDiffSocket.setStatus(state);
                        Logger.append("HpcBaseDiff server disconnected. Network of the handler is "
                                + (isAvailable ? "normal" : "unavailable"), false);
                        if (mRun && mNetDiffSocket.getState() == ConnectServerState.NETWROK_ENABLED) {
                            try {
                                mNetDiffSocket.cutConnect();
                                boolean connectResult = mNetDiffSocket.reconnect();
                                if (connectResult) {
                                    synchronized (mMode) {
                                        mMode = ReadMode.Normal;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // Without a usable network the pass sleeps another 100 ms, so retries
                            // come about every 110 ms instead of every 10 ms.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception escaping the loop marks the relay as not running, so isRuning
                // returns false; the heartbeat Timer keeps running until stop.
                mRun = false;
                e.printStackTrace();
            }
        }
    }
}
