/*
 * Keeps a differential-correction session with a server through HpcNetDifComm and moves data both
 * ways. A background Transmission thread reads the socket into mResponseData, findDifMsg cuts
 * complete $GM frames out of it (over TCP it hands the bytes to the registered filters instead),
 * and the payload goes to every OnDataTransmitListener. In the other direction, SendGGATask builds
 * a listener that sends GGA sentences that have a fix to the server, spaced by mInterval, while
 * logged in. The reader thread and the GGA listener share mMode: either can set ReConnect, and the
 * thread then cuts and reconnects the link. start() acts only when the socket reports open, and
 * stop() ends the thread, notifies and clears all listener lists and closes the socket.
 */
package com.torbetra.hpcdif;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.torbetra.bluetooth.GeneralBluetooth;
import com.torbetra.bluetooth.NetWorkComm.ProtocolType;
import com.torbetra.command.OnGGARawListener;
import com.torbetra.hpcdif.HpcNetDifComm.ConnectServerState;
import com.torbetra.hpcdif.HpcNetDifComm.OnServerConnectingListener;
import com.torbetra.hpcdif.HpcNetDifComm.OnServerConnectionChangedListener;
import com.torbetra.model.ReadMode;
import com.torbetra.model.SolutionType;
import com.torbetra.util.CommUtils;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.NetworkHelper;
import com.torbetra.util.SimpleTask;
import com.torbetra.util.TaskManager;
import com.torbetra.util.U;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内置接收差分
 */
public class HpcDiffTransmission {
    public static final String GGA_MSG = "$GPGGA,031910.00,2308.3445,N,11320.1198,E,1,11,0.8,62.4,M,-6.5,M,,*4F\r\n";
    /**
     * Only the starting capacity of both byte lists; they grow past it as data arrives.
     */
    private static final int MAXSIZA = 8192;
    /**
     * stop() releases this lock if it is set and then clears the field.
     */
    private WifiManager.MulticastLock mLock;
    /**
     * Volatile because run() compares it with the current thread: a loop whose thread is no longer
     * stored here leaves at its next pass.
     */
    private volatile Thread mTransmitThread;
    /**
     * Received bytes not yet parsed. run() appends each read and findDifMsg consumes complete
     * frames, so a partial frame stays here until the rest arrives.
     */
    ArrayList<Byte> mResponseData = new ArrayList<>(MAXSIZA);
    /**
     * Used only on the TCP path, where the buffered bytes are moved here before each filter is
     * called.
     */
    private ArrayList<Byte> mRTCMData = new ArrayList<>(MAXSIZA);
    /**
     * Loop flag for the Transmission thread; cleared by stop(), stopDiffTransmission() and any
     * exception inside run().
     */
    boolean mRun = false;
    /**
     * Number of GGA callbacks counted before a send is tried; with 5, four calls return early and
     * the fifth is sent if it has a fix.
     */
    public int mInterval = 5;
    int mGGACount = 0;
    /**
     * RTCM消息缓存
     */
    byte[] mDiffData = null;
    /**
     * Normal lets run() parse incoming data; ReConnect makes it cut and reconnect. findDifMsg, the
     * GGA listener and the timeout path all set ReConnect.
     */
    ReadMode mMode = ReadMode.Normal;
    private final List<OnServerConnectedListener> mConnectedListeners = new ArrayList<>();
    /**
     * Package-visible and iterated directly by findDifMsg and run(); duplicates are kept out by
     * addDataTransmitListener.
     */
    final List<OnDataTransmitListener> mReceiveListeners = new ArrayList<>();
    private final List<IDifMsgFilter> mBufferFilters = new ArrayList<>();
    private final List<OnServerDisConnectedListener> mDisconnectedListeners = new ArrayList<>();
    /**
     * Assigned by SendGGATask.onBGThread on its background thread.
     */
    public OnGGARawListener<byte[]> getNewListener = null;

    private String mServerExceptionMsg = "";

    ArrayList<byte[]> mRtkDataForSendList = new ArrayList<byte[]>();
    Context mContext;
    HpcNetDifComm mNetDiffSocket;
    /**
     * 发送定位数据的task
     */
    private SendGGATask mSendGGATask;
    /**
     * 暂停数据转发
     */
    boolean mPauseTransmit;

    /**
     * Creates the socket wrapper, hands the current listener field to GeneralBluetooth and
     * schedules SendGGATask on TaskManager; nothing is opened or started here.
     */
    public HpcDiffTransmission(Context context, String host, int port, ProtocolType protocolType) {
        mContext = context;
        mNetDiffSocket = new HpcNetDifComm(context, host, port, protocolType, true);
        GeneralBluetooth.getGeneralBluetooth(mContext).setOnGGARawListener(getNewListener);
        if (mSendGGATask == null) {
            mSendGGATask = new SendGGATask();
            L.e("connectCORS-==start SendGGATask");
        }
        TaskManager.getInstance().async(mSendGGATask);
    }

    /**
     * 获取解决方案
     */
    final SolutionType getSolutionType(byte[] gga) {
        // If decoding fails, s stays empty and fields[6] throws an index exception; a sentence with
        // fewer than seven fields throws the same way.
        String s = "";
        try {
            // Decodes the raw NMEA bytes one byte per character; the split below breaks on both
            // commas and the checksum asterisk.
            s = new String(gga, 0, gga.length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String[] fields = s.split(",|\\*");

        // fields[6] is the GGA fix-quality field. For GGA_MSG the split gives
        // "$GPGGA","031910.00","2308.3445","N","11320.1198","E","1", so it returns SINGLE. Codes 2
        // and 6 both map to RTD, and codes such as 3 or 8 fall to NONE.
        if (fields[6].equals("") || fields[6].equals(" ") || fields[6].equals("0")) {
            return SolutionType.NONE;
        } else if (fields[6].equals("1")) {
            return SolutionType.SINGLE;
        } else if (fields[6].equals("2")) {
            return SolutionType.RTD;
        } else if (fields[6].equals("4")) {
            return SolutionType.RTK_FIXED;
        } else if (fields[6].equals("5")) {
            return SolutionType.RTK_FLOAT;
        } else if (fields[6].equals("6")) {
            return SolutionType.RTD;
        } else if (fields[6].equals("7")) {
            return SolutionType.Fix_POS;
        } else if (fields[6].equals("9")) {
            return SolutionType.WASS;
        } else {
            return SolutionType.NONE;
        }
    }

    /**
     * 註冊登入結果
     */
    public void addConnectedListener(OnServerConnectedListener listener) {

        // Duplicates are skipped by equals(), so a listener is notified once per event however
        // often it is added.
        if (!mConnectedListeners.contains(listener)) {
            mConnectedListeners.add(listener);
        }
    }

    /**
     * 添加连接事件监听
     */
    public void addConnectingListener(OnServerConnectingListener listener) {
        // Passed straight to the socket; duplicate handling is up to HpcNetDifComm.
        mNetDiffSocket.addOnConnectingListener(listener);
    }

    /**
     * 註冊数据结果監聽器
     */
    public void addDataTransmitListener(OnDataTransmitListener listener) {
        if (!mReceiveListeners.contains(listener)) {
            mReceiveListeners.add(listener);
        }
    }

    /**
     * 添加差分消息过滤
     */
    public void addDifMsgBufferDataFilter(IDifMsgFilter listener) {
        // Filters run only on the TCP path of findDifMsg, in the order added.
        if (!mBufferFilters.contains(listener)) {
            mBufferFilters.add(listener);
        }
    }

    /**
     * 註冊斷開连接事件
     */
    public void addDisconnectedListener(OnServerDisConnectedListener listener) {

        if (!mDisconnectedListeners.contains(listener)) {
            mDisconnectedListeners.add(listener);
        }
    }

    /**
     * 清除全部數據結果監聽器
     */
    public void clearDataTransmitListener() {
        mReceiveListeners.clear();
    }

    /**
     * 清除全部错误消息过滤
     */
    public void clearDifMsgBufferDataFilter() {
        mBufferFilters.clear();
    }

    /**
     * 終止连接;
     */
    public void cutConnect() {
        // Closes only the socket; the Transmission thread keeps running until mRun is cleared.
        mNetDiffSocket.close();
    }

    /*
     * 处理差分数据 过滤消息
     */
    protected byte[] findDifMsg() {
        // Collects the payloads of every complete $GM frame found in this call, in arrival order.
        byte[] recorddata = null;
        // 取有效数据 负载消息
        int index = 0;
        int k = 0;

        // Non-TCP links carry framed messages that are parsed here; TCP data is passed on unparsed
        // in the else branch.
        if (mNetDiffSocket.getProtocolType() != ProtocolType.TCP) {
            try {
                while (index < mResponseData.size()) {
                    // Fewer than three bytes cannot be tested for a header, so they stay buffered
                    // for the next receive.
                    if (mResponseData.size() - index < 3) {
                        break;
                    }
                    // $GH 状态消息
                    if (mResponseData.get(index) == 36 && mResponseData.get(index + 1) == 71 && mResponseData.get(index + 2) == 72) {

                        // Frames from command versions above 310 carry a big-endian type in bytes
                        // 18 and 19; e.g. bytes 0x02 and 0x12 give 2*256+18 = 530, which sets
                        // ReConnect.
                        if (mNetDiffSocket.mCommandVersion > 310) {
                            // Needs at least 20 bytes from index to read the type; otherwise
                            // parsing stops and the frame waits for more data.
                            if (mResponseData.size() - index > 19) {
                                // 数据类型
                                int datagramType = (mResponseData.get(index + 19).byteValue() & 0xff) + (mResponseData.get(index + 18).byteValue() & 0xff) * 256;

                                // The new mode takes effect when run() checks mMode after this
                                // method returns.
                                if (datagramType == 332) {
                                    mMode = ReadMode.ReConnect;
                                }
                                if (datagramType == 530) {
                                    mMode = ReadMode.ReConnect;
                                }

                                // Advances by 17, so the header is only partly skipped; any bytes
                                // left over are not "$GM" and are dropped one at a time below. An
                                // incomplete frame stays buffered for the next receive.
                                index += 17;

                            } else {
                                break;
                            }
                        } else {
                            // Older layout: needs 19 bytes, and reads the type from bytes 17 and
                            // 18 only when byte 11 is at least 5.
                            if (mResponseData.size() - index > 18) {
                                if ((mResponseData.get(index + 11).byteValue() & 0xff) >= 5) {
                                    // 数据类型
                                    int datagramType = (mResponseData.get(index + 18).byteValue() & 0xff) + (mResponseData.get(index + 17).byteValue() & 0xff) * 256;

                                    // The listeners are called synchronously on the transmission
                                    // thread, in the middle of parsing.
                                    if (datagramType == 571) {
                                        for (OnDataTransmitListener listener : mReceiveListeners) {
                                            listener.onBaseStationDisconnect();
                                        }
                                    }
                                    if (datagramType == 332) {
                                        mMode = ReadMode.ReConnect;
                                    }
                                    if (datagramType == 530) {
                                        mMode = ReadMode.ReConnect;
                                    }
                                }

                                // Advances by 17 whether or not the type was read.
                                index += 17;
                            } else {
                                break;
                            }
                        }

                        // Rescans from the new index, since a status frame carries no correction
                        // data.
                        continue;
                    }

                    // 跳过非 $GM 差分数据消息
                    if (!(mResponseData.get(index) == 36 && mResponseData.get(index + 1) == 71 && mResponseData.get(index + 2) == 77)) {
                        // Skips one byte at a time until a $GM header lines up.
                        index++;
                        continue;
                    }

                    // Versions above 310 hold a 16-bit big-endian length k in bytes 11 and 12; the
                    // frame is k+15 bytes, a 17-byte header plus k-2 payload bytes. For k = 10 it
                    // needs index+25 bytes and copies 8 payload bytes from index+17.
                    if (mNetDiffSocket.mCommandVersion > 310) {
                        // 读取消息长度
                        if (mResponseData.size() - index > 12) {
                            k = (mResponseData.get(index + 12).byteValue() & 0xff) + (mResponseData.get(index + 11).byteValue() & 0xff) * 256;

                            // An incomplete frame ends the scan and stays buffered.
                            if (mResponseData.size() - (index + 15 + k) >= 0) {

                                if (recorddata == null) {
                                    // If k is below 2 the size is negative and the exception is
                                    // caught below, so this call returns null.
                                    recorddata = new byte[k - 2];
                                } else {
                                    int len = recorddata.length;
                                    // Grows the result by this frame's payload; the copy offset
                                    // recorddata.length - k + 2 is then the old length, e.g. old 8
                                    // bytes and k = 10 give length 16 and offset 8.
                                    recorddata = Arrays.copyOf(recorddata, len + k - 2);
                                }

                                // Copies the payload bytes into the end of recorddata.
                                CommUtils.arrayCopyFromListAndDeleteSrc(mResponseData, index + 17, recorddata, recorddata.length - k + 2, k - 2);

                                // 删除原来的数据内存
                                for (int i = 0; i < index + 17; i++) {
                                    mResponseData.remove(0);
                                }
                                // The list has shifted, so scanning starts again from its new
                                // front.
                                index = 0;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        // 读取消息长度
                        if (mResponseData.size() - index > 11) {
                            // Older layout: a single length byte at 11 and a 16-byte header, so
                            // the frame is k+14 bytes; for k = 20 it needs index+34 bytes and
                            // copies 18 payload bytes from index+16.
                            k = mResponseData.get(index + 11).byteValue() & 0xff;

                            if (mResponseData.size() - (index + 14 + k) >= 0) {

                                if (recorddata == null) {
                                    recorddata = new byte[k - 2];
                                } else {
                                    int len = recorddata.length;
                                    recorddata = Arrays.copyOf(recorddata, len + k - 2);
                                }

                                CommUtils.arrayCopyFromListAndDeleteSrc(mResponseData, index + 16, recorddata, recorddata.length - k + 2, k - 2);

                                // 删除原来的数据内存
                                for (int i = 0; i < index + 16; i++) {
                                    mResponseData.remove(0);
                                }
                                // Restarts at the new front of the shifted list.
                                index = 0;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }

                // 删除已处理的数据
                mResponseData.subList(0, Math.min(index, mResponseData.size())).clear();

                // 将所有包的差分数据组成一包
                if (mDiffData != null && recorddata != null) {
                    // Joins this call's payload after any bytes still held in mDiffData and
                    // returns the combined array.
                    int len = mDiffData.length;
                    mDiffData = Arrays.copyOf(mDiffData, len + recorddata.length);
                    System.arraycopy(recorddata, 0, mDiffData, len, recorddata.length);
                    return mDiffData;
                }
                // Null when no complete $GM frame was found.
                return recorddata;
            } catch (Exception e) {
                return null;
            }
        } else {
            // With filters registered, the bytes are moved to mRTCMData and every filter gets both
            // lists; what mResponseData then holds is returned below.
            if (mBufferFilters.size() > 0) {
                CommUtils.addAllAndClearSrc(mRTCMData, mResponseData, 0);
                for (IDifMsgFilter event : mBufferFilters) {
                    event.filterDifMsg(mResponseData, mRTCMData);
                }
            }
            // Without filters, all buffered bytes are returned as they are and the buffer is
            // emptied.
            return CommUtils.toArrayAndClear(mResponseData);
        }
    }

    /**
     * 获取错误信息
     */
    public String getServerExceptionMsg() {
        return mNetDiffSocket.getServerExceptionMsg();
    }

    /**
     * 获取当前连接状态
     */
    public ConnectServerState getState() {
        return mNetDiffSocket.getState();
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {
        return mNetDiffSocket.isOpen();
    }

    /**
     * 获取 当前现成是否运行中
     */
    public boolean isRuning() {
        // Reports the loop flag, not whether the thread is alive; it is false after an exception
        // has ended run().
        return mRun;
    }

    public boolean logIn() {
        return mNetDiffSocket.logIn();
    }

    /**
     * 开启连接
     */
    public boolean openNetDifComm() {
        return mNetDiffSocket.open();
    }

    /**
     * 暂停接收
     */
    public void pause() {
        // Paused data is not kept: run() still gives raw reads to onHPCReceive but skips parsing
        // them.
        if (mTransmitThread != null) {
            mPauseTransmit = true;
        }
    }

    /**
     * reconnect
     */
    public boolean reconnect() {
        return mNetDiffSocket.reconnect();
    }

    /**
     * 移除连接监听处理
     */
    public void removeConnectedListener(OnServerConnectedListener listener) {
        mConnectedListeners.remove(listener);
    }

    /**
     * 移除登入事件监听
     */
    public void removeConnectingListener(OnServerConnectingListener listener) {
        mNetDiffSocket.removeOnConnectingListener(listener);
    }

    /**
     * 移除数据結果監聽器
     */
    public void removeDataTransmitListener(OnDataTransmitListener listener) {
        mReceiveListeners.remove(listener);
    }

    /**
     * 移除差分消息过滤
     */
    public void removeDifMsgBufferDataFilter(IDifMsgFilter listener) {
        mBufferFilters.remove(listener);
    }

    /**
     * 移除连接断开事件监听
     */
    public void removeDisconnectedListener(OnServerDisConnectedListener listener) {
        mDisconnectedListeners.remove(listener);
    }

    /**
     * 重启接收
     */
    public void resume() {
        // start() also calls this, so a new session never begins paused.
        mPauseTransmit = false;
    }

    /**
     * 添加连接基准站加载源
     * <p/>
     * corsNode   差分源
     */
    public void setCorsNode(String corsNode) {

        mNetDiffSocket.setCorsNode(corsNode);

    }

    /**
     * 添加发送建议频率
     */
    public void setGGAInterval(int interval) {
        // Zero or negative falls back to 5; e.g. 0 becomes 5 and 3 stays 3.
        mInterval = interval <= 0 ? 5 : interval;
    }

    // 设置分组方式
    public void setGroupType(int type) {
        mNetDiffSocket.setGroupType(type);
    }

    /**
     * 添加工组对应基准站的账户名
     */
    public void setIDAndBaseID(String workGroupAndBaseId) {
        mNetDiffSocket.setIDAndBaseID(workGroupAndBaseId);
    }

    /**
     * 设置城市基准用户名密码
     */
    public void setIDAndCityNumber(String userAndPsw) {
        mNetDiffSocket.setIDAndCityNumber(userAndPsw);
    }

    /**
     * 设置网络状态改变事件监听处理
     */
    public void setOnServerChangedListener(OnServerConnectionChangedListener listener) {

        mNetDiffSocket.setOnServerChangedListener(listener);
    }

    /**
     * 添加用户密码
     */
    public void setUserAndPassword(String userandPassword) {
        mNetDiffSocket.setUserAndPassword(userandPassword);

    }

    // 设置工作组
    public void setWorkGroup(String workGroup) {
        mNetDiffSocket.setWorkGroup(workGroup);
    }

    @SuppressWarnings("deprecation")
    public void start() {
        // Does nothing unless the socket is open, so open and log in first; connected listeners
        // fire on every such call.
        if (isConnected()) {

            for (OnServerConnectedListener event : mConnectedListeners)
                event.OnServerConnected();

            if (mTransmitThread != null) {

                try {
                    // Stops any previous loop before a new one starts: it gets 20 ms to exit on
                    // mRun, and a loop still busy then ends at its next pass, as only the thread
                    // in mTransmitThread keeps running.
                    mRun = false;
                    mTransmitThread.join(20);
                    try {
                        mTransmitThread.stop();
                    } catch (Exception e) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set after the old thread is stopped and before the new one starts, so the new loop
            // condition holds from its first check.
            mRun = true;

            mTransmitThread = new Thread(new Transmission());
            // run() catches Exception itself, so this handler sees only other Throwables; it then
            // sets the status from network availability.
            mTransmitThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    boolean b = NetworkHelper.isAvailable(mContext);
                    mNetDiffSocket.setStatus(b ? ConnectServerState.NETWROK_ENABLED : ConnectServerState.NONE);
                }
            });
            // Clears any pause left from an earlier session.
            resume();
            mTransmitThread.start();

            try {

                Thread.sleep(5);
            } catch (Exception e) {

            }
        }
    }

    @SuppressWarnings("deprecation")
    public void stop() {
        // A failing join or stop is ignored, and the disconnect listeners are still notified.
        try {
            if (mTransmitThread != null) {
                mRun = false;
                mTransmitThread.join(20);
                mTransmitThread.stop();
            }
        } catch (Exception e) {
        }

        for (OnServerDisConnectedListener event : mDisconnectedListeners) {
            event.onServerDisConnected();
        }

        // All four listener lists are emptied, so callers must register again before the next
        // start().
        mConnectedListeners.clear();
        mDisconnectedListeners.clear();
        mReceiveListeners.clear();
        mBufferFilters.clear();

        // The socket is closed only after the listeners have been told.
        cutConnect();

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
     * 停止差分转发
     */
    public void stopDiffTransmission() {
        // Only ends the loop; the socket stays open and the listeners stay registered.
        mRun = false;
    }

    /**
     * 定位数据发送类
     */
    public class SendGGATask extends SimpleTask {

        @Override
        public Object onBGThread(Object... params) {
            // Runs for each GGA sentence; it sends only while the server session is logged in and
            // open.
            getNewListener = new OnGGARawListener<byte[]>() {
                @Override
                public void onGetNew(byte[] gga) {
                    // Ignores GGA data while the helper holds no transmission object.
                    if (HpcDiffHelp.getHpcDiffHelp(mContext).getHpcDiffTrans() == null) {
                        return;
                    }

                    if (mNetDiffSocket.getState() == ConnectServerState.LOG_IN && mNetDiffSocket.isOpen()) {

                        // Counts every sentence while logged in, fixed or not, and resets only
                        // after a sentence with a fix is sent, so once the count reaches mInterval
                        // each later sentence is tried until one has a fix.
                        mGGACount++;
                        if (mGGACount < mInterval)
                            return;

                        // Sends only solutions ranked above NONE, per SolutionType.toInt().
                        if (getSolutionType(gga).toInt() > SolutionType.NONE.toInt()) {
                            mGGACount = 0;
                            boolean isWrite = mNetDiffSocket.sendGGA(gga);

                            // A failed write switches the reader thread to ReConnect.
                            if (!isWrite) {
                                mMode = ReadMode.ReConnect;
                                L.ii("HpcDiffTransmission=write Exception==");
                            }
                        }
                    }
                }
            };
            // The task's own result comes from the base class; its work is creating the listener
            // above.
            return super.onBGThread(params);
        }

        @Override
        public void onException(Exception ex, Object... params) {
            // Failures of the task are logged only; no retry is made here.
            super.onException(ex, params);
            L.e("SendGGATask-==exception:" + ex.toString());
        }

        @Override
        public void onUIThread(Object result, Object... params) {
            super.onUIThread(result, params);
        }
    }

    /**
     * 差分判断转发类
     */
    class Transmission implements Runnable {
        /**
         * Time of the last received data or the last successful reconnect; it drives the 40-second
         * timeout.
         */
        private long mCurrentDiffTime;

        @Override
        public void run() {
            try {

                mCurrentDiffTime = System.currentTimeMillis();
                // Leaves when mRun is cleared or when start() has put another thread in
                // mTransmitThread.
                while (mRun && mTransmitThread == Thread.currentThread()) {
                    // 接收服务数据
                    int count = 0;
                    // A new array each pass, so listeners that keep a delivered buffer do not see
                    // it overwritten by later reads.
                    byte[] buffer = new byte[1024];

                    // After 40000 ms without data, e.g. last data at t=0 and now t=41000, the pass
                    // skips the read and is treated like a -2 result.
                    if (System.currentTimeMillis() - mCurrentDiffTime > 40000) {
                        // 判断长时间没有接收到数据
                        count = -2;
                    } else {

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                        }

                        // A -2 from the socket takes the same path as the timeout.
                        count = mNetDiffSocket.receiveGprsData(buffer);
                    }
                    // Listeners get onHPCReceive with false, then the mode switches to ReConnect
                    // and the loop waits 100 ms.
                    if (count == -2) {

                        for (OnDataTransmitListener listener : mReceiveListeners) {
                            listener.onHPCReceive(buffer, false);
                        }
                        mMode = ReadMode.ReConnect;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                        }
                    }

                    // Only positive counts are processed; 0 and other negative results are ignored
                    // in Normal mode.
                    if (mMode == ReadMode.Normal) {
                        if (count > 0) {
                            mCurrentDiffTime = System.currentTimeMillis();
                            for (OnDataTransmitListener listener : mReceiveListeners) {
                                // Listeners get the whole 1024-byte array; bytes past count remain
                                // zero.
                                listener.onHPCReceive(buffer, true);
                            }

                            if (mPauseTransmit)
                                continue;

                            // Only the count bytes actually read are added to the parse buffer.
                            CommUtils.appendList(mResponseData, buffer, 0, count);
                            byte[] rtkDataForSend = findDifMsg();
                            L.ii("onRTKReceive===rtkDataForSend : " + (rtkDataForSend == null ? 0 : rtkDataForSend.length));
                            if (!U.isNull(rtkDataForSend)) {

                                // mDiffData is cleared before the payload is delivered.
                                mDiffData = null;
                                for (OnDataTransmitListener listener : mReceiveListeners) {
                                    listener.onRTKReceive(rtkDataForSend, true);
                                }
                            }
                        }
                    } else if (mMode == ReadMode.ReConnect) {
                        // Sets the status and writes a log line on every ReConnect pass.
                        boolean b = NetworkHelper.isAvailable(mContext);
                        mNetDiffSocket.setStatus(b ? ConnectServerState.NETWROK_ENABLED : ConnectServerState.NONE);
                        Logger.append("HpcDiff server disconnected. Network of the handler is " + (b ? "normal" : "unavailable"), false);

                        // With the network down the loop waits 100 ms and checks again.
                        if (!mRun || mNetDiffSocket.getState() != ConnectServerState.NETWROK_ENABLED) {

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {

                            }
                            continue;
                        }
                        // Drops the old link before reconnecting; on failure the mode stays
                        // ReConnect and the next pass tries again.
                        mNetDiffSocket.cutConnect();

                        if (mNetDiffSocket.reconnect()) {
                            //连接成功获取信息
                            mCurrentDiffTime = System.currentTimeMillis();
                            synchronized (mMode) {
                                mMode = ReadMode.Normal;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any exception ends the loop for good and clears mRun; nothing here starts it
                // again.
                mRun = false;
                e.printStackTrace();

            }
        }

    }
}
