/*
 * Keeps one process-wide object that manages a Bluetooth link to a GNSS receiver, parses the data
 * it sends, and switches it between base and rover correction modes. It ties together three
 * singletons: ConnectPerformer, which opens, closes and reconnects the link; TorbetraCommand,
 * which parses incoming bytes and builds outgoing frames; and HpcDiffHelp, which connects to
 * network correction servers. Callers get the instance, register listeners, call connectBT, and
 * then call one mode setter. Each setter records the mode and its parameters in shared fields,
 * stops any running correction service, sends a mainframe frame or starts a server connection, and
 * arms a setup timeout. Results come back through handler objects and messages posted to mHandler.
 * Writes succeed only while the link is open and gpsConnected is true.
 */
package com.torbetra.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;

import com.torbetra.command.CommandStructure;
import com.torbetra.command.OnGGARawListener;
import com.torbetra.command.OnGetGGAListener;
import com.torbetra.command.OnGetGSAListener;
import com.torbetra.command.OnGetGSTListener;
import com.torbetra.hpcdif.HpcDiffHelp;
import com.torbetra.hpcdif.OnServerConnectedStatusListener;
import com.torbetra.hpcdif.OnSourceNodeListener;
import com.torbetra.model.BtConnectStatus;
import com.torbetra.model.ParamSetting;
import com.torbetra.model.ServerType;
import com.torbetra.model.SetMode;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.TaskManager;

import java.util.Timer;

/*****
 * 类描述：蓝牙类。蓝牙通讯交互，工作模式设置等....<br>
 * 使用说明：
 * 创建 GeneralBluetooth 示例<br>
 * 设置监听（用于接收拿回的数据）
 * 示例：<br>
 * <p>
 * 1、创建 GeneralBluetooth：<br>
 * mGeneralBluetooth = GeneralBluetooth.getGeneralBluetooth(this.getApplicationContext());
 * <p>
 * 2、设置数据监听器<br>
 * mGeneralBluetooth.setOnGetGGAListener(this);<br>
 * <p>
 * 3, 通过蓝牙连接GPS<br>
 * mGeneralBluetooth.connectBT(bluetoothDevice);
 *
 * <p>
 * 4, GPS连接状态监听：<br>
 * 1) BT连接状态监听<br>
 * mGeneralBluetooth.setOnConnectStatusListener(onConnectStatusListener);
 * 2）GPS连接状态监听<br>
 * mGeneralBluetooth.setOnGpsConnectedListener(mGpsConnectedListener);
 *
 * <p>
 * 5, 设置基站RTK基站：<br>
 * 使用电台连接基站<br>
 * mGeneralBluetooth.setBaseUHF(double baseB, double baseL, double baseH, double baseAntH);<br>
 * 使用外部差分基站<br>
 * mGeneralBluetooth.setBaseOutLink(double baseB, double baseL, double baseH, double baseAntH);<br>
 * <p>
 * 6, 设置流动站（移动站）RTK工作模式：<br>
 * 1) 设置RTK流动站（移动站）<br>
 * 使用基站数据，UHF<br>
 * mGeneralBluetooth.setRoverUHF(basedId);<br>
 * 使用混合差分数据<br>
 * mGeneralBluetooth.setRoverHpcQx();<br>
 * 使用RTK服务<br>
 * mGeneralBluetooth.setRoverHpcZHD(String ip,int port,String baseSN);<br>
 * 2) 使用外部差分基站<br>
 * mGeneralBluetooth.setRoverOutLink();<br>
 *******/

public class GeneralBluetooth {
    public final static int WAIT_DATA_TIME = 2000;
    /**
     * Message codes for mHandler, which must stay distinct so the handler can tell them apart. Of
     * these codes, this class itself sends only OnSetStation_Fail_TAG and RegistDev_TAG.
     */
    public static final int OnSetStation_TAG = 1;
    public static final int TIMEOUTMSG = 2;
    public static final int SET_TIMEOUTMSG = 3;
    public static final int OnSetStation_Suc_TAG = 4;
    public static final int OnSetStation_Fail_TAG = 5;
    public static final int Read_Mainframe_TAG = 6;
    public static final int RegistDev_TAG = 7;
    public static final int Send_Timeout_TAG = 8;
    /**
     * Created lazily by getGeneralBluetooth. No method shown here ever resets it.
     */
    private static GeneralBluetooth mGeneralBluetooth = null;
    OnGpsConnectedListener mGpsConnectedListener;
    OnReceiveListener mByteListener;
    ConnectPerformer mConnectPerformer;
    OnConnectStatusListener onConnectStatusListener;
    OnReadMainframeListener onReadMainframeListener;
    OnSetStationListener mOnSetStationListener;
    /**
     * 注册设备监听
     */
    OnRegistDevListener mOnRegistDevListener;
    OnServerConnectedStatusListener onServerStatusListener;
    int serverType;
    /**
     * While this is false, sendCommand, sendCommandLine and readMainframe return false without
     * writing anything, even if the link is open.
     */
    boolean gpsConnected = false;
    /**
     * 命令协议类，提供协议解析等
     */
    TorbetraCommand mCommand = null;
    HpcDiffHelp mHpcDiffHelp;
    /// 基站打开RTK 等参数保留
    ParamSetting mParamSetting;
    String mBaseID;
    /**
     * Built with this instance so it can act on its fields. The failure codes above are posted
     * here.
     */
    Handler mHandler = new GeneralBluetoothHandler(this);
    /// 保留数据
    int mWorkMode;
    /**
     * 0 means radio, 1 internet Ntrip, and 2 external, as set by the mode setters. Modes served by
     * HpcDiffHelp leave it unchanged.
     */
    int mDataLink;
    boolean cmdRespond = false;
    /**
     * Holds the last requested setup. Every setter writes it first, before anything can fail.
     */
    SetMode mSetMode = SetMode.RoverUHF;
    /**
     * Result of the most recent mainframe write. Setters reset it to false just before sending.
     */
    boolean isSuccess = false;
    /**
     * 0 after a successful registration write and 1 after a failed one. When mCommand is null it
     * keeps its old value.
     */
    int registDevResult = 0;
    /**
     * Data wait time in milliseconds used by ByteReceiveListener. A value of 0 or less turns the
     * wait timer off.
     */
    long mTimeDelay = 3000; // 3s
    /**
     * Setup timeout in milliseconds used by the no-argument setTimeDelay.
     */
    private long mSetTimeDelay = 20000; //20s
    boolean mIsSetTimeout = false;
    /**
     * Data wait timer, replaced on each received chunk. mSetTimer is the separate setup timeout
     * timer.
     */
    Timer mTimer;
    Timer mSetTimer;
    /**
     * Time of the last received chunk. ByteReceiveListener uses it to decide whether the old timer
     * is still pending.
     */
    long mLastUpdateTime = 0;
    /**
     * Time the setup timer was last armed. setTimeDelay compares against it.
     */
    private long mStartSetTime = 0;
    /**
     * 是否需要读取参数
     */
    boolean mNeedReadParam = true;
    boolean mCheckSet = false;
    private Context mContext;
    private OnGetGGAListener onGetGGAListener;
    private OnGetGSTListener onGetGSTListener;

    private OnGetGSAListener onGetGSAListener;

    private BluetoothDevice mDevice;

    private OnGGARawListener onGGARawListener;

    private IPowerCheck mPowerCheck;

    private OnDisConnectedListener mDisconnectListener;

    /**
     * Builds the shared helpers in order: the performer gets the context before anything else uses
     * it, then the parser, the correction client, the parameter store and the logger. Parser
     * callbacks are installed last, once every field they may read is set.
     */
    private GeneralBluetooth(Context context) {
        mContext = context;

        mConnectPerformer = ConnectPerformer.getConnectPerformer();
        mConnectPerformer.setContext(mContext);

        this.mCommand = TorbetraCommand.getTorbetraCommand();

        /// 差分对象
        this.mHpcDiffHelp = HpcDiffHelp.getHpcDiffHelp(mContext);
        // 全局参数保留
        mParamSetting = ParamSetting.getParamSetting();

        Logger.setContext(mContext);
        // 允许在主线程执行耗时操作。
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The read and write callbacks are installed only when the parser singleton exists. Each
        // callback receives this instance.
        if (this.mCommand != null) {
            // 设置读取参数的回调。
            ReadCommandHandler readCmdCallback = new ReadCommandHandler(this);
            mCommand.setReadCmdCallback(readCmdCallback);
            // 设置参数写入的回调。
            WriteCommandHandler writeCmdCallback = new WriteCommandHandler(this);
            mCommand.setWriteCmdCallback(writeCmdCallback);
        }
    }

    /**
     * 获取到GeneraBluetooth对象
     * context:必须是ApplicationContext 关联应用的生命周期，主activity没关闭，可以多次调用。
     */
    public static GeneralBluetooth getGeneralBluetooth(Context context) {
        // Only the first call's context is stored. Later calls ignore their argument and return
        // the existing object.
        if (mGeneralBluetooth == null) {
            mGeneralBluetooth = new GeneralBluetooth(context);
        }
        return mGeneralBluetooth;
    }

    /**
     * Re-registers the cached listeners through the public setters, in the order GGA, raw GGA,
     * GST, GSA, then connect status. Any listener whose cache is null is skipped. The GPS
     * connected listener is not reapplied here.
     */
    final void addLastListener() {
        if (this.onGetGGAListener != null) {
            setOnGetGGAListener(onGetGGAListener);
        }
        if(this.onGGARawListener != null) {
            setOnGGARawListener(onGGARawListener);
        }
        if (this.onGetGSTListener != null) {
            setOnGetGSTListener(onGetGSTListener);
        }
        if (this.onGetGSAListener != null) {
            setOnGetGSAListener(onGetGSAListener);
        }
        if (this.onConnectStatusListener != null) {
            setOnConnectStatusListener(onConnectStatusListener);
        }
    }

    /**
     * Stops a pending setup timeout and clears the reference, so the next setTimeDelay sees no
     * live timer.
     */
    final void cancelTimeDelay() {
        if (mSetTimer != null) {
            mSetTimer.cancel();
            mSetTimer = null;
        }
    }

    /**
     * Starts the connection first, then adds the listener to the performer.
     */
    private void connectBT(BluetoothDevice bluetoothDevice, OnGpsConnectedListener listener) {
        connectBT(bluetoothDevice);
        mConnectPerformer.addOnGpsConnectedListener(listener);
    }

    /**
     * 对移动站进行初始化，逐条发送配置命令到GPS并保存配置。
     */
    final boolean setRover() {

        sendCommandLine("");
        sendCommandLine("datum wgs84");
        sendCommandLine("unlogall com2");
        sendCommandLine("undulation table");
        sendCommandLine("fix none");
        // Sets com2 to 115200 baud before that port's interface mode and logging are configured.
        sendCommandLine(String.format("com com2 %1$s", 115200));

        sendCommandLine("dynamics auto");
        sendCommandLine("rtkdynamics dynamic");
        sendCommandLine(String.format("interfacemode com2 %1$s novatel", "RTCMV3"));

        sendCommandLine(String.format("log com2 gpgga ontime %1$s", 1));
        // A cutoff of 0 in the command structure counts as unset and sends "ecutoff 12". For
        // example, a stored value of 15 sends "ecutoff 15" instead.
        sendCommandLine(getCommandStructure().getEcutOff() == 0 ?
                String.format("ecutoff %1$s", 12):
                String.format("ecutoff %1$s", getCommandStructure().getEcutOff()));
        sendCommandLine("rtkqualitylevel normal");
        sendCommandLine("unlockoutall");
        sendCommandLine("rtktimeout 20");
        sendCommandLine("saveconfig");
        return true;
    }

    /**
     * Sends an empty line, then the single command below. Both write results are dropped and true
     * is returned.
     */
    final boolean setRoverFix() {
        sendCommandLine("");
        sendCommandLine("fix none");
        return true;
    }

    /**
     * Re-arms the setup timeout. An existing timer is cancelled only if less than mSetTimeDelay
     * has passed since it was armed. For example, with a timer armed at 0 ms and a second call at
     * 5000 ms, the first timer is cancelled and SetTimeoutTask now runs at 25000 ms. A call at
     * 25000 ms leaves the old timer alone, because its task would already have run at 20000 ms.
     * Each call starts a new Timer.
     */
    final void setTimeDelay() {
        if (mSetTimeDelay > 0) {
            if (mSetTimer != null) {
                if ((System.currentTimeMillis() - mStartSetTime) < mSetTimeDelay) {
                    mSetTimer.cancel();
                    mSetTimer = null;
                    L.i("setTimeDelay time"
                            + (System.currentTimeMillis() - mStartSetTime));
                }
            }
            mStartSetTime = System.currentTimeMillis();
            mSetTimer = new Timer();
            try {
                // Any scheduling exception is printed and swallowed. The caller still treats the
                // setup as started.
                mSetTimer.schedule(new SetTimeoutTask(this), mSetTimeDelay);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same rearming logic as the no-argument version, but with a caller-given delay. A delay of 0
     * or less leaves the timers untouched.
     */
    private void setTimeDelay(long delayTime) {
        if (delayTime > 0) {
            if (mSetTimer != null) {
                if ((System.currentTimeMillis() - mStartSetTime) < delayTime) {
                    mSetTimer.cancel();
                    mSetTimer = null;
                    L.i("setTimeDelay time"
                            + (System.currentTimeMillis() - mStartSetTime));
                }
            }
            mStartSetTime = System.currentTimeMillis();
            mSetTimer = new Timer();
            try {
                mSetTimer.schedule(new SetTimeoutTask(this), delayTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 从数据流中读取到数据，交给命令库解析.
     *
     * @param bytes 数据类型。
     */
    public void addDataToLib(byte[] bytes) {
        if (mCommand != null) {
            mCommand.addBtData(bytes);
        }
    }


    public void clearOnGetGSAListener() {
        if (this.mCommand != null) {
            this.mCommand.clearOnGetGSAListener();
        }
    }


    public void clearOnGetGSTListener() {
        if (mCommand != null) {
            mCommand.clearOnGetGSTListener();
        }
    }

    /**
     * 连接蓝牙
     *
     * @param bluetoothDevice 要连接的设备
     */
    public void connectBT(BluetoothDevice bluetoothDevice) {
        mConnectPerformer.stopReconnect();
        mConnectPerformer.close();
        mDevice = bluetoothDevice;
        BluetoothComm btComm = new BluetoothComm(bluetoothDevice, mConnectPerformer.getHpcBluetoothConnectFlag());
        mConnectPerformer.performConnect(btComm, bluetoothDevice.getName());
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnectBT() {
        mConnectPerformer.stopReconnect();
        TaskManager.getInstance().async(new CloseTask(this));
    }

    public BluetoothDevice getBTDevice() {
        return mDevice;
    }

    /**
     * Get GPS Connection Status
     * 获取蓝牙连接状态
     *
     * @return BtConnectStatus
     */
    public BtConnectStatus getBtConnectStatus() {
        return mConnectPerformer.getBtConnectStatus();
    }

    /**
     * Exposes the parser's structure. setRover and the rover setters read the serial number,
     * server settings and elevation cutoff from it.
     */
    public CommandStructure getCommandStructure() {
        return mCommand.getCommandStructure();
    }

    /*************获取到上下文****************/
    public Context getContext() {
        return mContext;
    }

    public TorbetraCommand getTorbetraCommand() {
        return this.mCommand;
    }

    /**
     * 获取当前使用的电台通道
     *
     * @return
     */
    public int getRadioChannelIn() {
        // Goes straight to the TorbetraCommand singleton rather than through mCommand.
        // setRadioChannelIn does the same.
        return TorbetraCommand.getTorbetraCommand().getRadioChannelIn();
    }

    /**
     * 获取Source Node.
     *
     * @param ip   服务器的IP地址。
     * @param port 端口号
     * @return true:执行成功；false：执行失败。
     */
    public boolean getSourceNode(String ip, int port) {
        if (ip == null || ip.equals("")) {
            return false;
        }
        if (port == 0) {
            return false;
        }
        if (this.mHpcDiffHelp != null) {
            this.mHpcDiffHelp.getSourceNodes(ip, port);
            return true;
        }
        return false;
    }

    public HpcDiffHelp getmHpcDiffHelp() {
        return mHpcDiffHelp;
    }


    /**
     * 读取主机配置，该结果将在OnReadMainframeListener监听类中回调
     */
    public boolean readMainframe() {
        if (mCommand != null) {
            if (gpsConnected) {
                return sendCommand(mCommand.readMainframe());
            }
        }
        return false;
    }

    /**
     * 注册用户
     * @param userType 用户类型
     */
    public void registDev(String userType) {
        if (mCommand != null) {
            byte[] cmd = mCommand.setRegistDev(userType);
            registDevResult = sendCommand(cmd) ? 0 : 1;
        }

        if (0 != registDevResult && null != mHandler) {
            L.i("-GeneralBluetooth-registDev-registDevResult:" + registDevResult);
            mHandler.sendEmptyMessage(RegistDev_TAG);
        }
    }

    public boolean removeOnConnectStatusListener(OnConnectStatusListener onConnectStatusListener) {
        if (null == mConnectPerformer) {
            return false;
        }
        return mConnectPerformer.removeOnConnectStatusListener(onConnectStatusListener);
    }

    /**
     * 删除注册设备监听类
     */
    public void removeOnGGAListener(OnRegistDevListener onRegistDevListener) {
        if (onRegistDevListener != null) {
            mOnRegistDevListener = null;
        }
    }

    public void removeOnGGAListener(OnGGARawListener onGGARawListener){
        if(mCommand != null){
            mCommand.removeOnGGARawListener(onGGARawListener);
        }
    }

    /**
     * 删除监听GGA数据的监听类
     *
     * @param onGetGGAListener
     */
    public void removeOnGetGGAListener(OnGetGGAListener onGetGGAListener) {
        if (mCommand != null) {
            mCommand.removeOnGetGGAListener(onGetGGAListener);
        }
    }

    public void removeOnGetGSAListener(OnGetGSAListener onGetGSAListener) {
        if (mCommand != null) {
            mCommand.removeOnGetGSAListener(onGetGSAListener);
        }
    }

    public void removeOnGetGSTListener(OnGetGSTListener onGetGSTListener) {
        if (mCommand != null) {
            mCommand.removeOnGetGSTListener(onGetGSTListener);
        }
    }

    /**
     * 删除监听类
     *
     * @param listener
     */
    public void removeOnReceiveListener(OnReceiveListener listener) {
        if (null == mConnectPerformer) {
            return;
        }
        mConnectPerformer.removeOnReceiveListener(listener);
    }

    /**
     * 底层服务主动向设备请求数据。客户不一定需要调用
     */
    public void requestData() {
        if (null != mConnectPerformer) {
            mConnectPerformer.requestData();
            L.i("GeneralBluetooth requestData");
        }
    }

    /**
     * 发送二进制数据流
     */
    public boolean sendCommand(byte[] bytes) {
        if (!mConnectPerformer.isOpened()) {
            return false;
        }
        if (!gpsConnected) {
            return false;
        }

        return mConnectPerformer.getReceive().write(bytes);
    }

    /**
     * Text counterpart of sendCommand with the same two gates; setRover and setRoverFix use it.
     */
    public boolean sendCommandLine(String cmdLine) {
        if (!mConnectPerformer.isOpened()) {
            return false;
        }
        if (!gpsConnected) {
            return false;
        }
        return mConnectPerformer.getReceive().writeLine(cmdLine);
    }

    /**
     * 设置基站外部NTRIP模式
     *
     * @param ip        ntrip服务器URL
     * @param port      服务器端口号
     * @param baseB     纬度
     * @param baseL     经度
     * @param baseH     高程
     * @param baseAntH  基站杆高
     */
    public void setBaseNtrip(String ip, int port,
                             double baseB, double baseL, double baseH, double baseAntH) {
        mSetMode = SetMode.BaseNtrip;
        mIsSetTimeout = false;

        // 定义RTK参数保存
        mParamSetting.setIP(ip);
        mParamSetting.setPort(port);
        mParamSetting.setBaseB(baseB);
        mParamSetting.setBaseL(baseL);
        mParamSetting.setBaseH(baseH);
        mParamSetting.setBaseAntH(baseAntH);
        // ###1:关闭服务....
        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }
        // ###2: 设置基站基本参数
        mWorkMode = 0;
        mDataLink = 1; //internet Ntrip
        serverType = 0;

        if (mCommand != null) {
            byte[] cmd = mCommand.setMainframe(mWorkMode, mDataLink);
            // Resetting first keeps an earlier success from surviving if no write happens.
            isSuccess = false;
            isSuccess = sendCommand(cmd);

            // The timeout is armed even when the send failed. A failure therefore posts
            // OnSetStation_Fail_TAG now and also leaves a pending SetTimeoutTask.
            setTimeDelay();

            if (!isSuccess) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OnSetStation_Fail_TAG);
                }
            }
        }
    }

    /**
     * 设办基站外部电台模式
     *
     * @param baseB    纬度
     * @param baseL    经度
     * @param baseH    高程
     * @param baseAntH 基站杆高
     */
    public void setBaseOutLink(double baseB, double baseL, double baseH, double baseAntH) {
        mSetMode = SetMode.BaseOutLink;
        mIsSetTimeout = false;

        // 定义RTK参数保存
        mParamSetting.setBaseB(baseB);
        mParamSetting.setBaseL(baseL);
        mParamSetting.setBaseH(baseH);
        mParamSetting.setBaseAntH(baseAntH);
        // ###1:关闭服务....
        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }
        // ###2: 设置基站基本参数
        mWorkMode = 0;
        mDataLink = 2; //external coast

        if (mCommand != null) {
            byte[] cmd = mCommand.setMainframe(mWorkMode, mDataLink);
            isSuccess = false;
            isSuccess = sendCommand(cmd);

            setTimeDelay();

            if (!isSuccess) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OnSetStation_Fail_TAG);
                }
            }
        }
    }

    /**
     * 设置基站电台模式
     *
     * @param baseB    纬度
     * @param baseL    经度
     * @param baseH    高程
     * @param baseAntH 基站杆高
     */
    public void setBaseUHF(double baseB, double baseL, double baseH, double baseAntH) {
        mSetMode = SetMode.BaseUHF;
        mIsSetTimeout = false;

        mParamSetting.setBaseB(baseB);
        mParamSetting.setBaseL(baseL);
        mParamSetting.setBaseH(baseH);
        mParamSetting.setBaseAntH(baseAntH);
        // ###1:关闭服务....
        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }
        // ###2: 设置基站基本参数
        mWorkMode = 0;
        mDataLink = 0; //radio

        if (mCommand != null) {
            byte[] cmd = mCommand.setMainframe(mWorkMode, mDataLink);
            isSuccess = false;
            isSuccess = sendCommand(cmd);

            setTimeDelay();
        }
        if (!isSuccess) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(OnSetStation_Fail_TAG);
            }
        }
    }

    /**
     * 设置移动站CORS参数
     *
     * @param ip         ntrip服务器URL
     * @param port       服务器端口号
     * @param userName   用户名
     * @param pwd        用户密码
     * @param sourceNode 基站名称
     */
    public void setRoverCORS(String ip, int port, String userName, String pwd, String sourceNode) {
        mSetMode = SetMode.RoverCORS;
        mIsSetTimeout = false;

        // 定义RTK参数保存
        mParamSetting.setIP(ip);
        mParamSetting.setPort(port);
        mParamSetting.setUser(userName);
        mParamSetting.setPwd(pwd);
        mParamSetting.setNode(sourceNode);
        // ###1:关闭服务....
        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }
        // ###2: 设置基站基本参数
        mWorkMode = 1;
        mDataLink = 1; //internet Ntrip
        serverType = 0;

        if (mCommand != null) {
            byte[] cmd = mCommand.setMainframe(mWorkMode, mDataLink);
            isSuccess = false;
            isSuccess = sendCommand(cmd);

            setTimeDelay();

            if (!isSuccess) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OnSetStation_Fail_TAG);
                }
            }
        }
    }

    /**
     * 使用默认服务器设置移动站RTK混合差分CORS服务参数
     */
    public void setRoverHpcCORS() {
        setRoverHpcCORS(
                "203.0.113.10",
                8000,
                CommandStructure.getCommandStructure().getSn(),
                "PASSWORD_PLACEHOLDER",
                "RTCM32");
    }

    /**
     * Sends no mainframe frame. Instead it connects HpcDiffHelp to the CORS server and arms the
     * setup timeout. The helper is created if missing, unlike the radio and link setters, which
     * only stop it.
     */
    public void setRoverHpcCORS(String ip, int port, String userName, String pwd, String sourceNode) {
        mSetMode = SetMode.RoverHpcCORS;
        mIsSetTimeout = false;

        // 定义RTK参数保存
        mParamSetting.setIP(ip);
        mParamSetting.setPort(port);
        mParamSetting.setUser(userName);
        mParamSetting.setPwd(pwd);
        mParamSetting.setNode(sourceNode);
        // ###1:关闭服务....
        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }else {
            mHpcDiffHelp = HpcDiffHelp.getHpcDiffHelp(this.mContext);
        }
        mHpcDiffHelp.startConnectHPC(ServerType.CORS, ip, port, userName, pwd, sourceNode);
        setTimeDelay();

        // The status listener is installed after the connection has been started and the timeout
        // armed.
        mHpcDiffHelp.setOnServerConnectedStatusListener(new HpcStatusListenerCors(this));
    }

    /**
     * 设置移动站RTK混合差分服务参数,单基站
     */
    public void setRoverHpcQx() {
        mSetMode = SetMode.RoverHpcQx;
        mIsSetTimeout = false;

        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }else {
            mHpcDiffHelp = HpcDiffHelp.getHpcDiffHelp(this.mContext);
        }

        mHpcDiffHelp.startConnectHPC(
                ServerType.QX,
                mCommand.getCommandStructure().getIP(),
                mCommand.getCommandStructure().getPort(),
                mCommand.getCommandStructure().getUser(),
                mCommand.getCommandStructure().getPwd(),
                mCommand.getCommandStructure().getNode());
        setTimeDelay();

        mHpcDiffHelp.setOnServerConnectedStatusListener(new HpcStatusListenerServer2(this));
    }

    /**
     * 设置移动站RTK混合差分服务参数,多基站
     *
     * @param ip URL
     * @param port 端口号
     * @param uid ntrip 用户名
     * @param password 用户密码
     */
    public void  setRoverHpcQx(String ip, String port, String uid, String password) {
        mSetMode = SetMode.RoverHpcQx;
        mIsSetTimeout = false;

        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }else {
            mHpcDiffHelp = HpcDiffHelp.getHpcDiffHelp(this.mContext);
        }

        mHpcDiffHelp.startConnectHPC(
                ServerType.QX,
                ip,
                port,
                uid,
                password);
        setTimeDelay();

        mHpcDiffHelp.setOnServerConnectedStatusListener(new HpcStatusLoggingListener(this));
    }

    /**
     * 设置移动站RTK混合差分服务参数
     *
     * @param ip      服务器URL
     * @param port    服务器端口号
     * @param baseSN  基站名称
     */
    public void setRoverHpcZHD(String ip, int port, String baseSN) {
        mSetMode = SetMode.RoverHpcZHD;
        mIsSetTimeout = false;

        // 定义RTK参数保存
        mParamSetting.setIP(ip);
        mParamSetting.setPort(port);
        mParamSetting.setBaseSN(baseSN);
        // ###1:关闭服务....
        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }else {
            mHpcDiffHelp = HpcDiffHelp.getHpcDiffHelp(this.mContext);
        }
        mHpcDiffHelp.startConnectHPC(
                ServerType.ZHD,
                ip,
                port, mCommand.getCommandStructure().getSn(),
                baseSN);
        setTimeDelay();

        mHpcDiffHelp.setOnServerConnectedStatusListener(new HpcStatusListenerServer1(this));
    }

    /**
     * 设置移动站RTK外部电台模式
     */
    public void setRoverOutLink() {
        mSetMode = SetMode.RoverOutLink;
        mIsSetTimeout = false;

        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }
        // ###2: 设置基站基本参数
        mWorkMode = 1;
        mDataLink = 2; //external coast

        if (mCommand != null) {
            byte[] cmd = mCommand.setMainframe(mWorkMode, mDataLink);
            isSuccess = false;
            isSuccess = sendCommand(cmd);

            setTimeDelay();

            if (!isSuccess) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OnSetStation_Fail_TAG);
                }
            }
        }
    }

    /**
     * 设置移动站千寻差分参数
     */
    public void setRoverQx() {
        mSetMode = SetMode.RoverQx;
        mIsSetTimeout = false;

        // ###1:关闭服务....
        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }

        mWorkMode = 1;
        mDataLink = 1;
        serverType = 2;

        if (mCommand != null) {
            byte[] cmd = mCommand.setMainframe(mWorkMode, mDataLink);
            isSuccess = false;
            isSuccess = sendCommand(cmd);

            setTimeDelay();

            if (!isSuccess) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OnSetStation_Fail_TAG);
                }
            }
        }
    }

    /**
     * 设置移动站RTK UHF基站模式参数
     * @param baseID 电台id号
     */
    public void setRoverUHF(String baseID) {
        mSetMode = SetMode.RoverUHF;
        mIsSetTimeout = false;

        // 定义RTK参数保存
        mParamSetting.setUhfBaseID(baseID);

        // ###1:关闭服务....
        if (null != mHpcDiffHelp) {
            mHpcDiffHelp.stop();
        }

        // ###2: 设置基站基本参数
        mWorkMode = 1;
        mDataLink = 0; //Radio
        mBaseID = baseID;

        if (mCommand != null) {
            byte[] cmd = mCommand.setMainframe(mWorkMode, mDataLink);
            isSuccess = false;
            isSuccess = sendCommand(cmd);

            setTimeDelay();

            if (!isSuccess) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OnSetStation_Fail_TAG);
                }
            }
        }
    }

    /**
     * 设置同类型RTK SourceNode监听
     *
     * @param sourceNodeListener 监听
     * @return true 设置监听成功；false 设置监听失败
     */
    public boolean setSourceNodeListener(OnSourceNodeListener sourceNodeListener) {
        boolean isSuccess = true;
        if (null != mHpcDiffHelp) {
            if (sourceNodeListener != null) {
                mHpcDiffHelp.setSourceNodeListener(sourceNodeListener);
            } else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 功能: 设置返回数据超时时间
     */
    public void setTimeOut(int timeOut) {
        if (mTimeDelay != timeOut) {
            mTimeDelay = timeOut;
        }
    }

    public void setBtConnectStatus(BtConnectStatus btConnectStatus) {
        mConnectPerformer.setBtConnectStatus(btConnectStatus);
    }

    /**
     * 主要用于接收GPS设备上返回数据的监听函数
     */
    public void setByteReceiveListener(OnReceiveListener receiveListener) {
        if (null == mConnectPerformer) {
            return;
        }
        mConnectPerformer.addOnReceiveListener(receiveListener);
    }

    /**
     * Cached so addLastListener can apply it again, and also added to the performer.
     */
    public void setOnConnectStatusListener(OnConnectStatusListener connectStatusListener) {
        this.onConnectStatusListener = connectStatusListener;
        mConnectPerformer.addOnConnectStatusListener(onConnectStatusListener);
    }

    public void setOnDisConnectedListener(OnDisConnectedListener listener) {
        mConnectPerformer.addDisconnectListener(listener);
    }
    /**
     * 设置监听GGA数据
     *
     * @param onGGARawListener：OnGGARawListener
     */
    public void setOnGGARawListener(OnGGARawListener onGGARawListener) {
        if (mCommand != null) {
            this.mCommand.setOnGGARawListener(onGGARawListener);
            this.onGGARawListener = onGGARawListener;
        }
    }

    /**
     * 设置监听GGA数据
     *
     * @param onGetGGAListener：OnGetGGAListener
     */
    public void setOnGetGGAListener(OnGetGGAListener onGetGGAListener) {
        if (mCommand != null) {
            this.mCommand.setOnGetGGAListener(onGetGGAListener);
            this.onGetGGAListener = onGetGGAListener;
        }
    }

    /**
     * 设置监听GSA数据
     *
     * @param onGetGSAListener： OnGetGSAListener
     */
    public void setOnGetGSAListener(OnGetGSAListener onGetGSAListener) {
        if (mCommand != null) {
            this.mCommand.setOnGetGSAListener(onGetGSAListener);
            this.onGetGSAListener = onGetGSAListener;
        }
    }

    /**
     * 设置监听GST数据
     *
     * @param onGetGSTListener： OnGetGSTListener
     */
    public void setOnGetGSTListener(OnGetGSTListener onGetGSTListener) {
        if (mCommand != null) {
            this.mCommand.setOnGetGSTListener(onGetGSTListener);
            this.onGetGSTListener = onGetGSTListener;
        }
    }

    /**
     * 设置监听GPS连接
     *
     * @param onGpsConnectedListener GPS连接监听
     */
    public void setOnGpsConnectedListener(OnGpsConnectedListener onGpsConnectedListener) {
        this.mGpsConnectedListener = onGpsConnectedListener;

        mConnectPerformer.addOnGpsConnectedListener(
                new GpsConnectedWrapper(
                        this,
                        onGpsConnectedListener));
    }

    public void setOnReadMainframeListener(OnReadMainframeListener onReadMainframeListener) {
        this.onReadMainframeListener = onReadMainframeListener;
    }

    /**
     * 注册用户监听
     * @param onRegistDevListener 监听
     */
    public void setOnRegistDevListener(OnRegistDevListener onRegistDevListener) {
        if (onRegistDevListener != null) {
            mOnRegistDevListener = onRegistDevListener;
        }
    }

    public void setOnServerConnectedStatusListener(OnServerConnectedStatusListener onServerStatusListener) {
        this.onServerStatusListener = onServerStatusListener;
    }

    public void setOnSetStationListener(OnSetStationListener onSetStationListener) {
        this.mOnSetStationListener = onSetStationListener;
    }

    /**
     * 功能：设置电台通道
     *
     * @param channel 通道
     */
    public void setRadioChannelIn(int channel) {
        TorbetraCommand.getTorbetraCommand().setRadioChannelIn(channel);
    }

    /**
     * 开始电量检测
     */
    public void startPowerCheck(IPowerCheck powerCheck, int interval) {
        if (powerCheck != null) {
            PowerCheckManager.getInstance(mContext, interval).addHandler(powerCheck);
            PowerCheckManager.getInstance(mContext, interval).start();
        }
    }

    /**
     * 停止电量检测
     */
    public void stopPowerCheck() {
        PowerCheckManager.getInstance(mContext, 0).removeAllHandler();
        PowerCheckManager.getInstance(mContext, 0).stop();
    }

    /**
     * Receive listener that feeds each chunk to the parser and then re-arms the data wait timer.
     * RequestDataTask runs only after mTimeDelay milliseconds pass with no new chunk. For example,
     * with 3000 ms and chunks at 0 and 1000 ms, the first timer is cancelled at 1000 ms and a
     * request runs at 4000 ms if nothing else arrives.
     */
    public static class ByteReceiveListener implements OnReceiveListener {
        private final GeneralBluetooth generalBluetooth;

        public ByteReceiveListener(GeneralBluetooth generalBluetooth) {
            this.generalBluetooth = generalBluetooth;
        }

        @Override
        public void onReceive(byte[] bytes) {
            // Parsing happens before the timer is touched, so listeners see the data even if
            // scheduling fails.
            generalBluetooth.addDataToLib(bytes);

            if (generalBluetooth.mTimeDelay > 0) {
                // 推送数据，这里等待数据超时
                if (generalBluetooth.mTimer != null) {
                    // The old timer is cancelled only if it could still be pending. One armed
                    // longer ago than mTimeDelay has already fired and is just replaced.
                    if ((System.currentTimeMillis() - generalBluetooth.mLastUpdateTime) < generalBluetooth.mTimeDelay) {
                        generalBluetooth.mTimer.cancel();
                        generalBluetooth.mTimer = null;
                    }
                }
                generalBluetooth.mLastUpdateTime = System.currentTimeMillis();
                generalBluetooth.mTimer = new Timer();
                try {
                    generalBluetooth.mTimer.schedule(new RequestDataTask(generalBluetooth), generalBluetooth.mTimeDelay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
