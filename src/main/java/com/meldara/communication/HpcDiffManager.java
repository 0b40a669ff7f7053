/*
 * Puts a GNSS receiver into rover mode fed by differential corrections. The corrections come
 * either over a socket link opened on the phone or, for a QBOX8_U on GPRS, through the receiver's
 * own session. setRover checks the device and builds a ConfigRecord from the DiffServerInfo. It
 * then calls connectServer to open and log into the server, reconfigures the receiver and starts
 * the DiffTransmission held in CommHub.worker. State is shared through CommHub and the
 * connectParams field, and most failures are rolled back through resetRover. Progress goes to the
 * caller's Handler via sendStatus, and getSourceNode fetches an NTRIP source table.
 */
package com.meldara.communication;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.meldara.communication.object.CorsNode;
import com.meldara.communication.object.DiffServerInfo;
import com.meldara.communication.object.EnumCommResult;
import com.meldara.communication.object.EnumConnectStatus;
import com.meldara.communication.object.EnumDataLinkMode;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumDiffServerType;
import com.meldara.communication.object.EnumRtcmFormat;
import com.meldara.communication.object.EnumWorkMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 差分链路通道管理类
 */

public class HpcDiffManager
{
    /**
     * 向VRS上传GGA语句的时间间隔
     */
    public static float INTERVAL_UPLOAD_GGA_TO_VRS = 5f;

    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * get an instance.
     */
    private static HpcDiffManager instance; // 单例模式

    /**
     * Server info of the active rover session. setRover sets it, connectServer reads it back for
     * QIANXUN servers, and getConnectStatus may fill it on QBOX8_U GPRS links. resetRover and stop
     * clear it.
     */
    private DiffServerInfo connectParams = null;   // 流动站参数
    /**
     * Set by cancelGetSourceNode and cleared at the start of each direct getSourceNode call, so a
     * cancel only affects a request already running; the read loop checks it after each blocking
     * step.
     */
    private boolean cancelSourceNode = false;    // 取消获取源列表操作
    /**
     * Cleared by setRover once the device checks pass, then polled between its steps and inside
     * connectServer; whoever sees it set undoes the work done so far and returns CANCEL_OPERATOR.
     */
    private boolean cancelSetRover = false;  // 取消设置成流动站操作

    /**
     * Instances come only from getInstance.
     */
    private HpcDiffManager()
    {
    }

    /**
     * 连接服务器
     * @param context 上下文
     * @param info 流动站信息
     * @return 操作结果
     */
    private EnumCommResult connectServer(Context context, ConfigRecord info)
    {
        // 销毁旧连接
        if (CommHub.worker != null)
        {
            // Opens a socket to the server described by info.config, logs in, and reports network,
            // connect and login outcomes through sendStatus. Any previous worker is stopped first,
            // so CommHub.worker never holds two links. Each failure or cancel calls
            // resetRover(null), which closes the socket, clears connectParams and marks the device
            // NO_CONNECT, then returns the matching EnumCommResult. OK means the worker is open
            // and logged in, but not yet started.
            CommHub.worker.stop();
            CommHub.worker = null;
        }

        // 检查是否取消操作
        if (cancelSetRover)
        {
            // A cancel can arrive while the old worker is stopping, so it is checked before any
            // network work.
            resetRover(null);
            return EnumCommResult.CANCEL_OPERATOR;
        }

        // 检查流动站信息
        if (info == null)
        {
            resetRover(null);
            return EnumCommResult.PARAM_WRONG;
        }

        // This local is the receiver-side ReceiverConfig and hides the connectParams field inside
        // this method; the field still holds the DiffServerInfo that setRover stored.
        ReceiverConfig connectParams = info.config;
        if (connectParams == null)
        {
            resetRover(null);
            return EnumCommResult.PARAM_WRONG;
        }

        // 检查移动设备数据网络
        if (!NetworkUtil.isNetworkAvailable(context))
        {
            resetRover(null);
            // Sending NETWORK_STATUS false lets the handler tell a missing phone network apart
            // from a server or login failure.
            sendStatus(CommConstant.HANDLER_ARG2_NETWORK_STATUS, false);
            return EnumCommResult.NETWORK_NOT_AVAILABLE;
        }

        // 检查是否取消操作
        if (cancelSetRover)
        {
            resetRover(null);
            return EnumCommResult.CANCEL_OPERATOR;
        }

        sendStatus(CommConstant.HANDLER_ARG2_NETWORK_STATUS, true);

        // 创建Socket连接
        if (connectParams.getDeviceType() == EnumDiffServerType.CORS)
        {
            // The server type was copied from DiffServerInfo.getServerType in setRover: CORS uses
            // TCP and ZHD uses UDP.
            CommHub.worker = new DiffTransmission(context, connectParams.getIpString(),
                    connectParams.getPort(), SocketConnection.ConnectionType.TCP);
        }
        else if (connectParams.getDeviceType() == EnumDiffServerType.ZHD)
        {
            CommHub.worker = new DiffTransmission(context, connectParams.getIpString(),
                    connectParams.getPort(), SocketConnection.ConnectionType.UDP);
        }
        else
        {
            // Any other type, which setRover limits to QIANXUN, builds the worker from the
            // singleton's connectParams. setRover must therefore store info in that field before
            // calling this method.
            CommHub.worker = new DiffTransmission(context, HpcDiffManager.getInstance().getConnectParams().getQianXunServerInfo());
        }

        // 连接服务器，最多尝试两次
        boolean ok = false;
        // index-- > 0 tests and then decrements. With index 2 the test passes at 2 and at 1 and
        // fails at 0, so open is tried at most twice and stops early on the first success.
        int index = 2;
        while (!ok && index-- > 0)
        {
            ok = CommHub.worker.open();
        }
        if (!ok)
        {
            resetRover(null);
            sendStatus(CommConstant.HANDLER_ARG2_CONNECT_SERVER_STATUS, false);
            return EnumCommResult.CONNECT_SERVER_FAILED;
        }

        // 检查是否取消操作
        if (cancelSetRover)
        {
            resetRover(null);
            return EnumCommResult.CANCEL_OPERATOR;
        }

        sendStatus(CommConstant.HANDLER_ARG2_CONNECT_SERVER_STATUS, true);

        // 发送登录指令
        if (connectParams.getDeviceType() == EnumDiffServerType.CORS)
        {
            // CORS logs in with the login command from the config, then records the mount point,
            // stored through setDeviceId, as the user.
            CommHub.worker.sendCommand(connectParams.getLogin());
            CommHub.worker.setUser(connectParams.getDeviceId());
        }
        else if (connectParams.getDeviceType() == EnumDiffServerType.ZHD)
        {
            // ZHD sends a mount point built from the encoded device id and the channel code; for
            // example, an id A and a channel code B give "A:B". QIANXUN sends no login step here.
            CommHub.worker.sendMountPoint(String.format("%s:%s", info.timestamp, connectParams.getChannelCode()));
            CommHub.worker.setPassword(connectParams.getSequenceText());
        }

        // Checked for every server type after the login step. A cancel that lands during login is
        // reported as CANCEL_OPERATOR rather than as a login failure.
        if (!CommHub.worker.isReady())
        {
            resetRover(null);
            if (cancelSetRover)
            {
                return EnumCommResult.CANCEL_OPERATOR;
            }
            else
            {
                sendStatus(CommConstant.HANDLER_ARG2_LOGIN_STATUS, false);
                return EnumCommResult.LOGIN_SERVER_FAILED;
            }
        }

        // 检查是否取消操作
        if (cancelSetRover)
        {
            resetRover(null);
            return EnumCommResult.CANCEL_OPERATOR;
        }

        sendStatus(CommConstant.HANDLER_ARG2_LOGIN_STATUS, true);

        // The worker is open and logged in but not started; setRover starts it only after
        // configuring the receiver.
        return EnumCommResult.OK;
    }

    /**
     * 重置流动站
     * @param gps Gps
     */
    private void resetRover(ZhdGps gps)
    {
        // 重置参数
        connectParams = null;

        // 销毁Socket
        if (CommHub.worker != null)
        {
            // Undoes a partial rover setup by clearing the connectParams field and closing and
            // dropping any worker. With a null gps, as connectServer passes it, that and the
            // NO_CONNECT status are all that happen. Otherwise the receiver is restored, unless it
            // is Qbox5/6 or SYSTEM: forwarding is switched off, posUpdated is cleared, boot info
            // and alarm data are reset, and settings are reapplied.
            CommHub.worker.close();
            CommHub.worker = null;
        }

        if (gps != null && !CommHub.isQbox5Or6(gps.deviceType) && CommHub.getGps().deviceType != EnumDeviceType.SYSTEM)
        {
            // 关闭Socket转发
            gps.getSession().setSwitch(0);
            // 恢复接收机默认设置
            gps.getProtocol().posUpdated = false;
            gps.getProtocol().getReceiverData().getBootInfo().resetData();
            gps.getProtocol().getReceiverData().getAlarm().resetData();
            // 更新接收机配置
            gps.getSession().applySettings();

            // Logged only when the receiver itself was restored.
            CommLogger.logOperator("diff set rover failed");
        }

        // 设置连接状态
        CommHub.setDeviceConnectStatus(EnumConnectStatus.NO_CONNECT);
    }

    /**
     * 发送状态
     * @param statusCode 状态码
     * @param status 状态
     */
    private static void sendStatus(int statusCode, Object status)
    {
        // 触发状态回调
        if (CommHub.reconnectHandler != null)
        {
            // Posts what=HANDLER_WHAT_COMM, arg1=HANDLER_ARG1_DIFF_MANAGER, arg2=the status code
            // and obj=the status, which is a Boolean, a byte array or null in this class. Nothing
            // is sent until setRover has stored a handler in CommHub.reconnectHandler.
            CommHub.reconnectHandler.obtainMessage(CommConstant.HANDLER_WHAT_COMM, CommConstant.HANDLER_ARG1_DIFF_MANAGER, statusCode, status).sendToTarget();
        }
    }

    /**
     * 获取单例模式实例
     * @return 单例模式实例
     */
    public static HpcDiffManager getInstance()
    {
        // Created on the first call without locking; later calls return the same object.
        if (instance == null)
        {
            instance = new HpcDiffManager();
        }
        return instance;
    }

    /**
     * 取消获取源列表操作
     */
    public void cancelGetSourceNode()
    {
        // Only the direct-socket getSourceNode reads this flag; the receiver-side overload does
        // not check it.
        cancelSourceNode = true;
    }

    /**
     * 取消设置流动站操作
     */
    public void cancelSetRover()
    {
        CommLogger.logOperator("diff cancel set");
        // Takes effect at the next check inside setRover or connectServer; the code that sees it
        // rolls back what was already done.
        cancelSetRover = true;
    }

    /**
     * 获取差分服务器参数
     * @return 差分服务器参数
     */
    public DiffServerInfo getConnectParams()
    {
        // Null when no rover session is active. On QBOX8_U GPRS links it may only be filled after
        // getConnectStatus has run.
        return connectParams;
    }

    /**
     * 获取连接状态
     * @return 连接状态
     */
    public EnumConnectStatus getConnectStatus()
    {
        // Besides returning CommHub.deviceConnectStatus, this keeps connectParams in step for a
        // QBOX8_U that is online, has forwarding switched on and uses GPRS. An empty field is
        // filled by reading the server info stored on the receiver, and a filled one is cleared
        // once the status is NO_CONNECT. For every other device the field is left alone.
        if (DeviceManager.getInstance().getDeviceType() == EnumDeviceType.QBOX8_U
                && DeviceManager.getInstance().isOnline()
                && CommHub.getGps().getSession().checkSwitch()
                && CommHub.getGpsInfo().getLinkMode() == EnumDataLinkMode.GPRS)
        {
            if (connectParams == null)
            {
                connectParams = CommHub.getGps().getSession().readDiffServerInfo();
            }
            else if (CommHub.deviceConnectStatus == EnumConnectStatus.NO_CONNECT)
            {
                connectParams = null;
            }
        }

        return CommHub.deviceConnectStatus;
    }

    /**
     * 获取源列表
     * @param info 差分服务器信息
     * @return 源列表
     */
    public ArrayList<CorsNode> getSourceNode(DiffServerInfo info)
    {
        // Has the receiver fetch the source table itself: the server info is written to it first,
        // then the nodes are read back. Null input, a failed write or a failed read all give null,
        // never an empty list.
        if (info == null)
        {
            return null;
        }

        // 向接收机设置差分服务器参数
        if (!CommHub.getGps().getSession().setDiffServer(new ValueHolder<Boolean>(false), info))
        {
            return null;
        }

        // 获取源列表
        ArrayList<CorsNode> result = new ArrayList<>();
        if (CommHub.getGps().getSession().readSourceNodes(result))
        {
            return result;
        }

        return null;
    }

    /**
     * 获取源列表（默认20s超时）
     * @param host IP地址
     * @param port 端口号
     * @return 源列表
     */
    public ArrayList<CorsNode> getSourceNode(String host, int port)
    {
        // The timeout is 20000 ms.
        return getSourceNode(host, port, 20000);
    }

    /**
     * 获取源列表
     * @param host IP地址
     * @param port 端口号
     * @param timeout 超时时间
     * @return 源列表
     */
    public ArrayList<CorsNode> getSourceNode(String host, int port, long timeout)
    {
        // 标记未取消
        cancelSourceNode = false;

        // A plain HTTP GET of the root path, which an NTRIP caster answers with its source table;
        // Connection: close asks the server to end the stream after it.
        String proxy = "GET / HTTP/1.1\r\n";
        proxy += "User-Agent: NTRIP ZHDGPS\r\n";
        proxy += "Accept: */*\r\n";
        proxy += "Connection: close\r\n";
        proxy += "\r\n";

        // Closed in the finally block on every exit, including after a parsed result is returned.
        SocketConnection socket = new SocketConnection(host, port);
        try
        {
            // 打开Socket
            if (!socket.open())
            {
                // A failed open gives null, the same result as a timeout or a cancel.
                return null;
            }

            // 发送指令
            socket.write(proxy);

            // 初始化接收缓存
            ArrayList<Byte> buffer = new ArrayList<>(4096);
            // 记录开始时间
            double tick = System.currentTimeMillis();
            // 读取缓存区
            byte[] array;
            // 读取长度
            int length;
            // 字符串
            String text;

            // Polls until the timeout passes or a cancel is seen; the timeout is counted from just
            // after the request was written. When no bytes are available the loop goes straight
            // back to the check without waiting.
            while (System.currentTimeMillis() - tick < timeout && !cancelSourceNode)
            {
                // 创建缓存区
                array = new byte[4096];

                // 检查缓存长度
                if (socket.available() < 1)
                {
                    continue;
                }

                // 检查是否取消
                if (cancelSourceNode)
                {
                    // Cancel checks surround each read and decode step, so a cancel returns null
                    // at the next step.
                    return null;
                }

                // 读取数据
                length = socket.read(array, 0, array.length);

                // 再次检查是否取消
                if (cancelSourceNode)
                {
                    return null;
                }

                // Only the bytes actually read are appended, and the buffer keeps every chunk
                // received so far.
                buffer.addAll(ArrayUtils.toByteList(Arrays.copyOfRange(array, 0, length)));
                // The whole buffer is decoded again as GB2312 on each pass, so the start and end
                // markers are still found when they arrive in different reads.
                text = new String(ArrayUtils.toByteArray(buffer), "GB2312");

                // 判断是否取消
                if (cancelSourceNode)
                {
                    return null;
                }

                // 判断数据是否接收完整
                if (text.indexOf("SOURCETABLE 200 OK") != -1 && text.indexOf("ENDSOURCETABLE") != -1)
                {
                    // 解析源列表
                    String[] nodes = text.split("\r\n");
                    // Once both markers are present the table is complete. Its lines are split on
                    // CRLF, and each semicolon-separated STR record fills one CorsNode.
                    ArrayList<CorsNode> result = new ArrayList<>();
                    String[] params;
                    int size;
                    for (int i = 0; i < nodes.length; ++i)
                    {
                        // String.split drops trailing empty fields, so "STR;MNT;;" gives two parts
                        // and passes the check with only MountPoint set.
                        params = nodes[i].split(";");
                        // Only stream (STR) records become nodes, and lines with fewer than two
                        // fields are skipped.
                        if (params == null || params.length < 2 || !"STR".equals(params[0]))
                        {
                            continue;
                        }

                        try
                        {
                            CorsNode node = new CorsNode();
                            // Fields are filled in table order while they exist. For example,
                            // "STR;MNT;Id;RTCM 3" has size 4 and sets MountPoint, Identifier and
                            // RefType, leaving later fields at their defaults.
                            size = params.length;
                            if (size > 1)
                            {
                                node.MountPoint = params[1];
                            }
                            if (size > 2)
                            {
                                node.Identifier = params[2];
                            }
                            if (size > 3)
                            {
                                node.RefType = params[3];
                            }
                            if (size > 4)
                            {
                                node.Description = params[4];
                            }
                            if (size > 5)
                            {
                                node.Carrier = params[5];
                            }
                            if (size > 6)
                            {
                                node.GNSS = params[6];
                            }
                            if (size > 7)
                            {
                                node.Network = params[7];
                            }
                            if (size > 8)
                            {
                                node.Country = params[8];
                            }
                            if (size > 9)
                            {
                                node.Latitude = params[9];
                                // Field 9 is kept both as text and, through parseDegrees and
                                // toRadians, as B in radians; field 10 fills L the same way.
                                node.B = Math.toRadians(ArrayUtils.parseDegrees(params[9]));
                            }
                            if (size > 10)
                            {
                                node.Longitude = params[10];
                                node.L = Math.toRadians(ArrayUtils.parseDegrees(params[10]));
                            }
                            if (size > 11)
                            {
                                node.NMEASend = params[11];
                            }
                            if (size > 12)
                            {
                                node.Solution = params[12];
                            }
                            if (size > 13)
                            {
                                node.Generator = params[13];
                            }
                            if (size > 14)
                            {
                                node.Compression = params[14];
                            }
                            if (size > 15)
                            {
                                node.Authentication = params[15];
                            }
                            if (size > 16)
                            {
                                node.Fee = params[16];
                            }
                            if (size > 17)
                            {
                                node.BitRate = params[17];
                            }

                            // 再次判断是否取消
                            if (cancelSourceNode)
                            {
                                return null;
                            }

                            // Any exception thrown while filling this node is caught below, so
                            // that record is skipped and parsing goes on with the next line.
                            result.add(node);
                        }
                        catch (Exception ignore)
                        {
                        }
                    }

                    // 解析完成后再次判断是否取消
                    if (cancelSourceNode)
                    {
                        return null;
                    }
                    return result;
                }
            }

            // 再次判断是否取消
            if (cancelSourceNode)
            {
                // Reached on timeout or cancel; both give null, which also covers a table that
                // never completed.
                return null;
            }

            // 返回值
            return null;
        }
        catch (Exception ex)
        {
            // 异常写入日志
            CommLogger.logToFile(ex, "HpcDiffManager -> getSourceNode");
            // Errors are logged, not rethrown, and the finally block still closes the socket.
            return null;
        }
        finally
        {
            // 关闭网络
            socket.close();
        }
    }

    /**
     * 是否在差分链路发送流动站数据状态
     * @return 状态标志
     */
    public boolean isConnected()
    {
        // A QBOX8_U on a GPRS link has no worker in this class, so the answer comes from the
        // recorded status and the device's work mode. In every other case it depends on the worker
        // existing and running.
        if (DeviceManager.getInstance().getDeviceType() == EnumDeviceType.QBOX8_U
                && CommHub.getGpsInfo().getLinkMode() == EnumDataLinkMode.GPRS)
        {
            return CommHub.deviceConnectStatus == EnumConnectStatus.CONNECTED &&
                    DeviceManager.getInstance().getWorkMode() == EnumWorkMode.RoverStation;
        }
        else
        {
            return CommHub.worker != null && CommHub.worker.isRunning();
        }
    }

    /**
     * 开启流动站（默认HPC网络链路）
     * @param context 上下文
     * @param info 流动站信息
     * @param handler Handler对象
     * @return 操作结果
     */
    public EnumCommResult setRover(@NonNull Context context, @NonNull DiffServerInfo info, Handler handler)
    {
        // Uses HpcNetwork, the socket link opened on the phone.
        return setRover(context, info, EnumDataLinkMode.HpcNetwork, handler);
    }

    /**
     * 开启流动站并设置GGA上传间隔
     * @param context 上下文
     * @param info 流动站信息
     * @param linkMode 通讯链路
     * @param interval_upload_gga GGA上传间隔
     * @param handler Handler对象
     * @return 操作结果
     */
    public EnumCommResult setRover(@NonNull Context context, @NonNull DiffServerInfo info, EnumDataLinkMode linkMode, int interval_upload_gga, Handler handler)
    {
        // The field is static and public, so the new interval stays in force for later setRover
        // calls that don't set one.
        INTERVAL_UPLOAD_GGA_TO_VRS = interval_upload_gga;
        return setRover(context,info,linkMode,handler);
    }

    /**
     * 开启流动站
     * @param context 上下文
     * @param info 流动站信息
     * @param linkMode 通讯链路
     * @param handler Handler对象
     * @return 操作结果
     */
    public EnumCommResult setRover(@NonNull Context context, @NonNull DiffServerInfo info, EnumDataLinkMode linkMode, Handler handler)
    {
        // Takes one of two paths after validating its input. A QBOX8_U on GPRS is set up so the
        // receiver fetches corrections itself. Every other case builds a ConfigRecord, connects
        // the phone to the server on HpcNetwork, reconfigures the receiver and starts the worker.
        // These null and type checks return before the try block, so the finally block's
        // requestData does not run for them.
        if (context == null || info == null)
        {
            return EnumCommResult.PARAM_WRONG;
        }

        // connectServer handles QIANXUN through its else branch, since it is the only other type
        // accepted here.
        if (info.getServerType() != EnumDiffServerType.CORS
                && info.getServerType() != EnumDiffServerType.ZHD && info.getServerType() != EnumDiffServerType.QIANXUN)
        {
            return EnumCommResult.PARAM_WRONG;
        }

        // 差分连接参数
        ConfigRecord configRecord;
        // 全局Gps对象
        ZhdGps gps = CommHub.getGps();

        // Each device check below returns its own result and runs before any state changes, so
        // none of them needs a rollback.
        try
        {
            // 检查是否已连接设备
            if (!DeviceManager.getInstance().isConnected())
            {
                return EnumCommResult.DEVICE_NO_CONNECT;
            }

            // 检查接收机是否在线
            if (!DeviceManager.getInstance().isOnline())
            {
                return EnumCommResult.DEVICE_RECONNECTING;
            }

            // 检查是否已获得定位
            if (!DeviceManager.getInstance().isPosition())
            {
                return EnumCommResult.DEVICE_NO_POSITION;
            }

            // 获取接收机状态
            ReceiverState receiverState = CommHub.getGpsInfo();

            // 检查设备是否支持差分
            if (!receiverState.getModeFlags().diffSupported)
            {
                return EnumCommResult.DEVICE_NOT_SUPPORT;
            }

            // 检查是否购买此功能
            if (!DeviceManager.getInstance().isSupportDiff())
            {
                return EnumCommResult.DEVICE_NOT_SUPPORT;
            }

            // 检查是否到期
            if (DeviceManager.getInstance().isOverday())
            {
                return EnumCommResult.DEVICE_OVERDUE;
            }

            // 非QBOX8-U设备固定使用HPC网络链路
            if (DeviceManager.getInstance().getDeviceType() != EnumDeviceType.QBOX8_U)
            {
                // Only a QBOX8_U may use another link; a GPRS request from any other device
                // becomes HpcNetwork here.
                linkMode = EnumDataLinkMode.HpcNetwork;
            }

            // Cleared only after the checks, so a cancel sent before this call does not stop it.
            cancelSetRover = false;
            // 设置正在连接标记
            CommHub.setDeviceConnectStatus(EnumConnectStatus.CONNECTING);

            // Handler对象
            CommHub.reconnectHandler = handler;

            // 检查是否QBOX8-U使用GPRS传输
            if (DeviceManager.getInstance().getDeviceType() == EnumDeviceType.QBOX8_U
                    && linkMode == EnumDataLinkMode.GPRS)
            {
                // 检查是否取消操作
                if (cancelSetRover)
                {
                    // Nothing has been sent to the receiver yet on this path, so resetting the
                    // status is the only rollback needed.
                    CommHub.setDeviceConnectStatus(EnumConnectStatus.NO_CONNECT);
                    return EnumCommResult.CANCEL_OPERATOR;
                }

                // 发送网络参数
                sendStatus(CommConstant.HANDLER_ARG2_SET_NETWORK_PARAMETER, null);
                // The receiver gets the server info and connects by itself; no worker is created
                // on this path.
                if (!CommHub.getGps().getSession().setDiffServer(new ValueHolder<Boolean>(false), info))
                {
                    CommHub.setDeviceConnectStatus(EnumConnectStatus.NO_CONNECT);
                    CommLogger.logOperator("set network parameters failed");
                    sendStatus(CommConstant.HANDLER_ARG2_SET_NETWORK_PARAMETER, false);
                    return EnumCommResult.SET_NETWORK_PARAM_FAILED;
                }
                sendStatus(CommConstant.HANDLER_ARG2_SET_NETWORK_PARAMETER, true);

                // 检查是否取消操作
                if (cancelSetRover)
                {
                    CommHub.setDeviceConnectStatus(EnumConnectStatus.NO_CONNECT);
                    return EnumCommResult.CANCEL_OPERATOR;
                }

                // 设置工作模式
                receiverState.setWorkMode(EnumWorkMode.RoverStation);

                // 设置工作模式状态
                if (!CommHub.getGps().getSession().setWorkModeAndCheckConnection(new ValueHolder<Byte>((byte)1), 1))
                {
                    // This failure returns SET_ROVER_FAILED without a SET_ROVER_STATUS message.
                    CommHub.setDeviceConnectStatus(EnumConnectStatus.NO_CONNECT);
                    CommLogger.logOperator("set work mode status failed");
                    return EnumCommResult.SET_ROVER_FAILED;
                }

                // 触发回调
                sendStatus(CommConstant.HANDLER_ARG2_SET_ROVER_STATUS, true);
                // On this path connectParams is stored only after every step has succeeded.
                CommLogger.logOperator("diff set rover success");
                // 设置已连接标记
                CommHub.setDeviceConnectStatus(EnumConnectStatus.CONNECTED);
                // 保存连接参数
                this.connectParams = info;

                // 返回参数
                return EnumCommResult.OK;
            }
            else
            {
                // 克隆连接参数
                configRecord = (ConfigRecord)CommHub.linkInfo.clone();

                // 通讯链路
                configRecord.linkMode = linkMode;

                // 由设备编号生成的标识
                configRecord.timestamp = ArrayUtils.encodeDeviceId(DeviceManager.getInstance().getDeviceId());

                // 指定连接服务器类型
                configRecord.config.setDeviceType(info.getServerType());

                // 设置服务器连接参数
                switch (info.getServerType())
                {
                    // Each branch copies into config the fields its server needs. CORS takes
                    // address, port, credentials and the mount point as device id. ZHD takes the
                    // user group as channel code and the work group as device id, which
                    // connectServer joins into its mount point. QIANXUN takes address, port and
                    // mount point.
                    case CORS:
                        configRecord.config.setIpAddress(info.getAddress());
                        configRecord.config.setPort(info.getPort());
                        configRecord.config.setCredentials(info.getUserName(), info.getPassword());
                        configRecord.config.setDeviceId(info.getMountPoint());
                        break;
                    case ZHD:
                        configRecord.config.setIpAddress(info.getAddress());
                        configRecord.config.setPort(info.getPort());
                        configRecord.config.setChannelCode(info.getUserGroup());
                        configRecord.config.setDeviceId(String.valueOf(info.getWorkGroup()));
                        break;
                    case QIANXUN:
                        configRecord.config.setIpAddress(info.getAddress());
                        configRecord.config.setPort(info.getPort());
                        configRecord.config.setDeviceId(info.getMountPoint());
                        break;
                    default:
                        break;
                }

                if (configRecord.linkMode == EnumDataLinkMode.HpcNetwork
                        && configRecord.config.networkType == ReceiverConfig.NetworkType.GSM)
                {
                    // With an HpcNetwork link a GSM network type becomes GPRS; other types and
                    // links keep their cloned values.
                    configRecord.config.networkType = ReceiverConfig.NetworkType.GPRS;
                }

                // ZHD差分协议且设备属于Qbox5/6时设置差分数据格式
                if (info.getServerType() == EnumDiffServerType.ZHD
                        && CommHub.isQbox5Or6(gps.deviceType))
                {
                    // For ZHD on Qbox5/6 the correction format follows the requested RTCM version:
                    // RTCM_3X selects RTCM30 and any other value RTCM23. The setting is pushed at
                    // once with sendGpsSettings.
                    receiverState.getAlarmInfo().setEnabled(false);
                    // 差分数据传输协议
                    receiverState.getAlarmInfo().setCorrectionFormat(
                            info.getRtcmFormat() == EnumRtcmFormat.RTCM_3X ? CorrectionFormat.RTCM30 : CorrectionFormat.RTCM23);
                    gps.getSession().sendGpsSettings();
                }

                // 显示连接信息
                CommLogger.logOperator(String.format("diff connect server %s", configRecord.Describe()));

                // HPC云服务器
                if (linkMode == EnumDataLinkMode.HpcNetwork)
                {
                    // 保存流动站参数
                    this.connectParams = info;

                    // 连接HPC服务器
                    EnumCommResult result = connectServer(context, configRecord);
                    // connectParams was stored just before because connectServer reads it for
                    // QIANXUN. connectServer has already undone everything on failure, so its
                    // result is returned unchanged.
                    if (result != EnumCommResult.OK)
                    {
                        CommLogger.logOperator("diff connect server failed");
                        return result;
                    }

                    CommLogger.logOperator("diff connected server");
                }

                // 接收机数据对象
                ReceiverData data = null;
                // 保存原始参数
                CommSettings settings = null;
                // 接收机设置参数
                ReceiverSettings param = null;

                // Qbox5/6或系统设备只设置工作模式
                if (CommHub.isQbox5Or6(gps.deviceType) || CommHub.getGps().deviceType == EnumDeviceType.SYSTEM)
                {
                    // 设置接收机工作模式
                    receiverState.setWorkMode(EnumWorkMode.RoverStation);
                }
                // 厂家提供通讯协议
                else
                {
                    // 获取接收机数据
                    data = gps.getProtocol().getReceiverData();
                    // 克隆接收机设置参数
                    settings = (CommSettings)CommHub.solutionInfo.clone();

                    // 设置接口
                    if (gps.deviceType == EnumDeviceType.QBOX8
                            || gps.deviceType == EnumDeviceType.QBOX8_U
                            || gps.deviceType == EnumDeviceType.V100)
                    {
                        // QBOX8, QBOX8_U and V100 use COM2 at 115200 baud, and the A12 to V90_PLUS
                        // group uses COM2 at 19200; other devices keep the cloned port settings.
                        settings.portName = "COM2";
                        settings.baudRate = 115200;
                    }
                    else if (gps.deviceType == EnumDeviceType.A12
                            || gps.deviceType == EnumDeviceType.A20
                            || gps.deviceType == EnumDeviceType.IRTK2
                            || gps.deviceType == EnumDeviceType.IRTK3
                            || gps.deviceType == EnumDeviceType.V90
                            || gps.deviceType == EnumDeviceType.V90_PLUS)
                    {
                        settings.portName = "COM2";
                        settings.baudRate = 19200;
                    }

                    // 检查是否使用差分
                    if ((configRecord.linkMode == EnumDataLinkMode.HpcNetwork
                            || configRecord.linkMode == EnumDataLinkMode.GPRS
                            || configRecord.linkMode == EnumDataLinkMode.ThirdGeneration)
                            && configRecord.config.getDeviceType() != EnumDiffServerType.ZHD)
                    {
                        // 启用差分选项
                        settings.diffEnabled = true;
                        // diffEnabled is true only for HpcNetwork, GPRS or ThirdGeneration links
                        // to a non-ZHD server. stopBits 1 later becomes the cutoff angle, while a
                        // disabled flag gives 0. For example, an HpcNetwork CORS rover gets cutoff
                        // 1 and any ZHD rover gets 0.
                        settings.stopBits = 1;
                    }
                    else
                    {
                        settings.diffEnabled = false;
                    }

                    // 检查是否使用GGA语句链路
                    if (configRecord.linkMode == EnumDataLinkMode.HpcNetwork)
                    {
                        // posUpdated and ggaEnabled follow the HpcNetwork link, the only path that
                        // registers the worker's GGA listener below.
                        gps.getProtocol().posUpdated = true;
                        settings.ggaEnabled = true;
                    }
                    else
                    {
                        gps.getProtocol().posUpdated = false;
                        settings.ggaEnabled = false;
                    }
                    // applyConfig runs with diffEnabled forced false. The saved value is restored
                    // afterwards on both the failure and the success path, so the cutoff angle and
                    // the stored solutionInfo see the requested flag.
                    boolean diffEnable = settings.diffEnabled;
                    settings.diffEnabled = false;

                    // 重置接收机配置
                    gps.getProtocol().clearState();
                    // QBOX8_U skips applyConfig entirely, and this counts as success.
                    if (CommHub.getGps().deviceType != EnumDeviceType.QBOX8_U
                            && !gps.applyConfig(settings, configRecord))
                    {
                        settings.diffEnabled = diffEnable;
                        // resetRover(gps) restores the receiver before the result is chosen; a
                        // cancel seen at this point is reported instead of the failure.
                        resetRover(gps);
                        if (cancelSetRover)
                        {
                            return EnumCommResult.CANCEL_OPERATOR;
                        }
                        else
                        {
                            sendStatus(CommConstant.HANDLER_ARG2_SET_ROVER_STATUS, false);
                            return EnumCommResult.SET_ROVER_FAILED;
                        }
                    }

                    settings.diffEnabled = diffEnable;

                    // 检查是否取消操作
                    if (cancelSetRover)
                    {
                        resetRover(gps);
                        return EnumCommResult.CANCEL_OPERATOR;
                    }

                    sendStatus(CommConstant.HANDLER_ARG2_SET_ROVER_STATUS, true);

                    // 设置过滤器
                    if (configRecord.linkMode == EnumDataLinkMode.HpcNetwork)
                    {
                        // Only the HpcNetwork path touches the worker here, since connectServer
                        // created CommHub.worker there. With neither NMEA nor RTCM enabled all
                        // filters are cleared. Otherwise a filter hands received bytes to the
                        // protocol, which parses RTCM whenever extractFrames reports complete
                        // frames.
                        if ((!settings.nmeaEnabled) && (!settings.rtcmEnabled))
                        {
                            CommHub.worker.clearFilters();
                        }
                        else
                        {
                            CommHub.worker.addFilter(
                                    new DiffTransmission.FilterProcessor()
                                    {
                                        @Override
                                        public void process(ArrayList<Byte> receivedBuffer, ArrayList<Byte> unusedBuffer)
                                        {
                                            if (gps.getProtocol().extractFrames(receivedBuffer, unusedBuffer))
                                            {
                                                gps.getProtocol().parseRtcm();
                                            }
                                        }
                                    });
                        }
                    }

                    // 克隆并修改接收机设置参数
                    if (receiverState.isVersionAtLeast8())
                    {
                        // Only receivers at version 8 or later get this clone, and param stays
                        // null otherwise. The later setAlarmInfo is guarded by the same check.
                        param = (ReceiverSettings)receiverState.getAlarmInfo().clone();
                        // 修改接收机设置参数
                        param.setEnabled(false);
                        param.setMode(ReceiverMode.RTK);
                        // The alarm settings are rebuilt from the cloned CommSettings:
                        // protocolType becomes the correction format, retryCount the update rate,
                        // keepAlive the send-RTCM flag and dgpsEnabled the auto start.
                        param.setCorrectionFormat(settings.protocolType);
                        param.setUpdateRate(settings.retryCount);
                        param.setSendRtcm(settings.keepAlive);
                        param.setAutoStart(settings.dgpsEnabled);
                        if (settings.diffEnabled)
                        {
                            param.setCutoffAngle(settings.stopBits);
                        }
                        else
                        {
                            param.setCutoffAngle(0);
                        }

                        // 应用端口配置
                        if (data.getPortConfig().value.debugMode
                                || data.getPortConfig().value.logRaw)
                        {
                            // Port flags are pushed only when the stored port config has debugMode
                            // or logRaw set.
                            gps.getProtocol().applyFlags(
                                    settings.dgpsEnabled,
                                    settings.keepAlive,
                                    settings.echoInput,
                                    settings.flowControl);
                        }

                        // Any exception here is swallowed, so rover setup goes on either way.
                        try
                        {
                            // 更新接收机参数
                            gps.getProtocol().handleCommand(param, receiverState.getLoginName());
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                }

                // 检查是否使用GGA语句链路
                if (configRecord.linkMode == EnumDataLinkMode.HpcNetwork)
                {
                    // 数据发送回调
                    CommHub.worker.addDataCallback(new DiffTransmission.DataCallback()
                    {
                        @Override
                        public void onReceive(byte[] bytes, boolean state)
                        {
                        }

                        @Override
                        public void onSend(byte[] bytes, boolean state)
                        {
                            // Each send reports its bytes under RECEIVED_DIFF_DATA, or null when
                            // the send failed; incoming data raises no message here.
                            sendStatus(CommConstant.HANDLER_ARG2_RECEIVED_DIFF_DATA, state ? bytes : null);
                        }
                    });

                    // 添加数据发送监听
                    CommHub.worker.addStartListener(new VoidCallback()
                    {
                        @Override
                        public void invoke()
                        {
                            // The start and stop listeners pair up, so the worker's ggaListener is
                            // registered with CommHub only while the transmission runs.
                            CommHub.addDataListener(CommHub.worker.ggaListener);
                        }
                    });
                    // 添加数据发送中止监听
                    CommHub.worker.addStopListener(new Trigger()
                    {
                        @Override
                        public void fire()
                        {
                            // 删除发送GGA语句
                            CommHub.removeDataListener(CommHub.worker.ggaListener);
                        }
                    });
                }

                // 检查是否取消操作
                if (cancelSetRover)
                {
                    // A cancel here also undoes the receiver changes through resetRover(gps),
                    // which closes the worker too.
                    resetRover(gps);
                    return EnumCommResult.CANCEL_OPERATOR;
                }

                // 厂家提供通讯协议时保存接收机配置
                if (!CommHub.isQbox5Or6(gps.deviceType) && CommHub.getGps().deviceType != EnumDeviceType.SYSTEM)
                {
                    // 关闭Socket转发
                    gps.getSession().setSwitch(0);

                    // 更新接收机配置
                    gps.getSession().applySettings();

                    // 检查是否取消操作
                    if (cancelSetRover)
                    {
                        // After applySettings, a cancel still rolls back before anything is saved.
                        resetRover(gps);
                        return EnumCommResult.CANCEL_OPERATOR;
                    }

                    // 保存默认配置
                    CommHub.solutionInfo = (CommSettings)settings.clone();
                    // data is non-null here because this block has the same condition as the
                    // branch that set it. The chosen settings become the new solutionInfo and are
                    // copied field by field into the stored port config, with protocolType as
                    // input format and retryCount as port index.
                    data.getPortConfig().value.baudRate = settings.baudRate;
                    data.getPortConfig().value.inputFormat = settings.protocolType;
                    data.getPortConfig().value.portIndex = settings.retryCount;
                    data.getPortConfig().value.dgpsEnabled = settings.dgpsEnabled;
                    data.getPortConfig().value.keepAlive = settings.keepAlive;
                    data.getPortConfig().value.checksumCheck = settings.checksumCheck;
                    data.getPortConfig().value.echoInput = settings.echoInput;
                    data.getPortConfig().value.flowControl = settings.flowControl;
                    // 保存接收机设置参数
                    if (receiverState.isVersionAtLeast8())
                    {
                        // param is non-null here because this version check matches the one that
                        // created it.
                        receiverState.setAlarmInfo((ReceiverSettings)param.clone());
                    }
                }

                // 保存差分设置
                CommHub.linkInfo = (ConfigRecord)configRecord.clone();

                // 启动网络
                if (configRecord.linkMode == EnumDataLinkMode.HpcNetwork && CommHub.worker != null)
                {
                    // 设置Gps对象
                    CommHub.worker.setGps(gps);

                    // 启动差分传输
                    CommHub.worker.start();
                }

                // For QBOX8_U the work mode command with byte 1 is sent after the worker has
                // started; stop() sends the same command with byte 0.
                if (DeviceManager.getInstance().getDeviceType() == EnumDeviceType.QBOX8_U)
                {
                    // 设置接收机工作模式
                    receiverState.setWorkMode(EnumWorkMode.RoverStation);

                    // 开启Socket转发
                    CommHub.getGps().getSession().sendWorkModeCommand(new ValueHolder<Byte>((byte)1), 0);
                }

                // The CONNECTED status and connectParams are set only after every step has
                // succeeded.
                CommLogger.logOperator("diff set rover success");

                // 设置已连接标记
                CommHub.setDeviceConnectStatus(EnumConnectStatus.CONNECTED);
                // 保存连接参数
                this.connectParams = info;

                // 返回参数
                return EnumCommResult.OK;
            }
        }
        catch (Exception ex)
        {
            // 重置接收机
            resetRover(gps);

            // 返回参数
            return EnumCommResult.OTHER_ERROR;
        }
        finally
        {
            // 请求设备数据
            if (gps.deviceType != EnumDeviceType.QBOX8_U)
            {
                // Runs on every exit from the try block, whether success, cancel, failure or
                // exception, except for QBOX8_U devices.
                DeviceManager.getInstance().requestData();
            }
        }
    }

    /**
     * 停止流动站
     */
    public void stop()
    {
        // Mirrors the two setRover paths. A QBOX8_U on GPRS gets a work mode command instead of a
        // worker stop. Other cases switch off QBOX8_U forwarding where it applies, then stop and
        // drop the worker. Either way connectParams is cleared and the status set to NO_CONNECT,
        // so calling stop with no active session only resets these two.
        if (DeviceManager.getInstance().getDeviceType() == EnumDeviceType.QBOX8_U
                && CommHub.getGpsInfo().getLinkMode() == EnumDataLinkMode.GPRS)
        {
            // 设置工作模式
            CommHub.getGpsInfo().setWorkMode(EnumWorkMode.RoverStation);

            // 关闭Socket转发
            CommHub.getGps().getSession().setWorkModeSmall(new ValueHolder<Byte>((byte)0), 1);
        }
        else
        {
            // QBOX8-U设备关闭转发开关
            if (DeviceManager.getInstance().getDeviceType() == EnumDeviceType.QBOX8_U)
            {
                CommHub.getGps().getSession().sendWorkModeCommand(new ValueHolder<Byte>((byte)0), 0);
            }

            if (CommHub.worker != null)
            {
                // 停止流动站传输
                CommHub.worker.stop();
                // Dropped at once so isConnected reports false for non-GPRS links.
                CommHub.worker = null;

                // 显示停止信息
                CommLogger.logOperator("diff stop");
            }
        }

        // 重置参数
        connectParams = null;
        CommHub.setDeviceConnectStatus(EnumConnectStatus.NO_CONNECT);
    }
}
