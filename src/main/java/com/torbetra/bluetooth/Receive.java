/*
 * Wraps an ICommunication link as a command channel. Reads, writes, open and close pass to the
 * link, and most of them first check that it is open. A ReadController built in the constructor is
 * started, stopped, paused and asked to reconnect through this class. sendCommand adds the command
 * to the controller, writes it, and then polls every 200 ms until the command reports a response
 * or its maximum time passes. The command is always removed from the controller afterwards. The
 * static DATA_BUFFER size is shared by every instance, and changeBufferSize clamps it to between
 * 12 KiB and 64 KiB.
 */
package com.torbetra.bluetooth;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Receive implements ICommandSender {
    private static final int TIME_INTERVAL = 10;

    /**
     * buffer最小值12K
     */
    static int DATA_BUFFER = 3 * 4 * 1024;

    /**
     * 等待数据总时间
     */
    public static final int WAIT_DATA_TIME = 3000;

    /**
     * 通讯对象，负责读取通讯数据
     */
    protected ICommunication mComm;
    /**
     * Created in the constructor with this instance. The receive, reconnect and pause methods all
     * pass through to it.
     */
    protected ReadController blhProvider;
    /**
     * 消息发送器
     */
    Handler mH;

    /**
     * open(String) resets this flag to false, and only setIsOverDay sets it.
     */
    boolean blOverDay = false;

    public boolean ConnectLastGPS = false;


    /**
     * 数据队列
     */
    List<Byte> mDataBuffer = new ArrayList<Byte>(new ArrayList<Byte>());

    /**
     * 基类构造函数
     *
     * @param ics 通讯子类
     */
    public Receive(ICommunication ics) {

        // When ics is null, mComm stays null and any method that touches the link throws
        // NullPointerException until setComm is called.
        if (ics != null)
            mComm = ics;
        blhProvider = new ReadController(this);
    }

    /**
     * 根据设定值修改数据缓冲区大小，限制在12K到64K之间。
     *
     * @param size 缓冲区大小
     */
    public static void changeBufferSize(final int size) {
        // For example, 8192 becomes 12288, 100000 becomes 65536, and 20000 is kept as it is.
        DATA_BUFFER = size;

        if(size<12 * 1024){
            DATA_BUFFER =  12 * 1024;
        }

        if(size>64 * 1024){
            DATA_BUFFER = 64 * 1024;
        }
    }

    /**
     * 发送命令
     *
     * @param cmd 命令
     */
    private void send(Command cmd) {
        // The send count and timestamp are updated before writing, even if the link then refuses
        // the write.
        cmd.setSendTimes(cmd.getSendTimes() + 1);
        cmd.setLastTimeSendMillisecond(System.currentTimeMillis());
        write(cmd.getCommand(), 0, cmd.getCommand().length);
    }

    /**
     * 发送并等待命令反馈
     *
     * @param command 要发送的命令
     * @param send    是否发送命令
     * @return 成功与否
     */
    private boolean sendCommand(Command command, boolean send) {

        // A closed link returns false at once, before the command is added to the controller.
        if (!mComm.isOpen()) {
            return false;
        }
        long beginTime = System.currentTimeMillis();
        // The command is added before it is written, so it is already pending with the controller
        // when the device can answer.
        blhProvider.addCommand(command);
        if (send) {
            send(command);
        }

        // With a maximum of 3000 ms the loop polls about 15 times. Because each check is 200 ms
        // apart, the wait can run up to about 200 ms past the limit.
        while (!command.hasResponse()
                && (System.currentTimeMillis() - beginTime) < command
                .getCmdMaxMillisecond()) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }
        // The command is removed whether it was answered or timed out, so the controller never
        // keeps expired commands.
        blhProvider.removeCommand(command);
        command.hasResponse();
        return command.hasResponse();
    }

    /**
     * 关闭通讯
     *
     * @return 成功与否
     */
    public boolean close() {
        // The read loop is stopped before the link closes, so it does not keep reading from a
        // stream that is being released.
        stopReceive();
        if (mComm.isOpen()) {
            mComm.close();
        }
        // Returns true when the link reports that it is closed afterwards.
        return !mComm.isOpen();
    }

    public ICommunication getComm() {
        return mComm;
    }

    /**
     * 获取当前正在使用的通讯设置
     *
     * @return 通讯设置
     */
    public final String getDeviceSetting() {
        return mComm.getDeviceSetting();
    }

    protected Handler getHandler() {
        return mH;
    }

    /**
     * 获取通讯打开状态
     *
     * @return 通讯状态
     */
    public final boolean isOpened() {
        return mComm.isOpen();
    }

    public boolean isOverDay() {
        return blOverDay;
    }

    /**
     * 打开通讯
     *
     * @return 成功与否
     */
    public boolean open() {
        // Reopens with the link's current settings string, which is fed back through
        // setDeviceSetting.
        return open(getDeviceSetting());
    }

    /**
     * 打开通讯
     *
     * @param deviceSetting 通讯设置
     * @return 成功与否
     */
    public boolean open(String deviceSetting) {
        blOverDay = false;
        try{
            // A RuntimeException from the setting or from open is swallowed, and the result is
            // judged only by isOpen().
            setDeviceSetting(deviceSetting);
            mComm.open();
        }catch (RuntimeException e){
        }
        return mComm.isOpen();
    }

    /**
     * 暂停数据读取
     */
    @Override
    public void pauseReadTask() {
        // After asking the controller to pause, the caller is blocked for one second before this
        // method returns.
        blhProvider.pauseRead();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
    }

    /**
     * 读取数据
     *
     * @param buffer    缓存区
     * @param offset    偏移
     * @param maxlength 长度
     * @return 返回实际读取到的长度
     */
    @Override
    public int read(byte buffer[], int offset, int maxlength) {
        if (!mComm.isOpen()) {
            // Returns -1 for a closed link, while ICommunication.read returns -2 for a missing
            // stream or an error.
            return -1;
        }

        return mComm.read(buffer, offset, maxlength);
    }

    public void removeCommand(Command command) {
        blhProvider.removeCommand(command);
    }

    /**
     * 恢复数据读取
     */
    @Override
    public void resumeReadTask() {
        blhProvider.resumeRead();
    }

    /**
     * 发送命令
     *
     * @param command 命令
     * @return 成功与否
     */
    @Override
    public boolean sendCommand(Command command) {
        return sendCommand(command, true);
    }

    /**
     * 发送命令
     *
     * @param command 命令
     * @return 成功与否
     */
    @Override
    public boolean sendCommandAtLeastOnce(Command command) {
        // Behaves exactly like sendCommand: the command is written once and the response is
        // awaited.
        return sendCommand(command, true);
    }

    public void setComm(ICommunication comm) {
        // The previous link is not closed here.
        this.mComm = comm;
    }

    /**
     * 设置通讯方式
     *
     * @param deviceSetting 通讯设置
     */
    public final void setDeviceSetting(String deviceSetting) {
        // The boolean result is discarded. A malformed setting leaves the link's earlier values in
        // place, as far as NetWorkComm shows.
        mComm.setDeviceSetting(deviceSetting);
    }

    /**
     * 设置消息发送器
     *
     * @param handler 消息发送器
     */
    protected void setHandler(Handler handler) {
        mH = handler;
    }

    public void setIsOverDay(boolean overDay) {
        blOverDay = overDay;
    }

    /**
     * 启动数据读取
     */
    public void startReceive() {
        blhProvider.start();
    }

    public void startReconnect() {
        blhProvider.requestReconnect();
    }

    /**
     * 停止数据读取
     */
    public void stopReceive() {
        blhProvider.stop();
    }

    public void stopReconnect() {
        blhProvider.pauseReconnect();
    }

    /**
     * 写入数据
     *
     * @param str 待写入数据
     * @return 成功与否
     */
    @Override
    public boolean write(String str) {
        if (!mComm.isOpen()) {
            return false;
        }
        return mComm.write(str);
    }

    /**
     * 写入数据
     *
     * @param buffer 缓冲区
     * @return 成功与否
     */
    @Override
    public boolean write(byte[] buffer) {
        if (!mComm.isOpen()) {
            return false;
        }
        return mComm.write(buffer);
    }

    /**
     * 写入数据
     *
     * @param buffer 缓冲区
     * @param offset 偏移
     * @param count  长度
     * @return 成功与否
     */
    @Override
    public boolean write(byte[] buffer, int offset, int count) {
        if (!mComm.isOpen()) {
            return false;
        }
        return mComm.write(buffer, offset, count);
    }

    /**
     * 写入文本行
     *
     * @param line 字符串
     * @return 成功与否
     */
    public boolean writeLine(String line) {
        // For example, "abc" is sent as the ASCII bytes "abc\r\n".
        return write(line + "\r\n");
    }
}
