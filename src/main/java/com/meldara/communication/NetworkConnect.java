/*
 * Opens a socket to the server held in a DeviceEntry and logs in. It tries to open the socket up
 * to three times, then sends a "$$NC" check and waits up to 10 s for a "$$NR" reply. It then sends
 * a "$$NL" login with the user id and an MD5 of the password and waits up to 12 s for the matching
 * reply. The connecting flag links the blocking connect() to cancel(): clearing it ends both read
 * loops. UI work goes through a main-looper Handler chosen by message code. A successful login,
 * code 9, saves the server settings to the default SharedPreferences.
 */
package com.meldara.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 到差分源(CORS)的网络连接
 */
class NetworkConnect {
    private SocketConnection socket;
    /**
     * The label is the host, kind the port, info the user id and detail the password. saveSettings
     * and loadSettings map the same fields.
     */
    private DeviceEntry serverConfig;
    private Context context;
    /**
     * connect() sets this and cancel() clears it. The read loops poll it, so a cancel from another
     * thread makes a pending wait return false.
     */
    private boolean connecting;
    private NetworkHander handler;
    private ProgressDialog progressDialog;
    private BooleanCallback callback;
    private SharedPreferences preferences;

    /**
     * 当前连接到的尝试编号，共3次机会
     */
    private int attempt;

    /**
     * 内部类，用于处理外部界面的信息，子线程不能更新UI，
     * 所有更新UI的操作全部在主线程中执行
     */
    private class NetworkHander extends Handler {
        //主线程的消息队列
        public NetworkHander() {
            // Tying the handler to the main looper makes handleMessage run on the UI thread,
            // whatever thread sends the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (progressDialog.isShowing() == false) {
                        // The maximum of 6 matches the progress steps below: attempt 1 to 3, then
                        // 4, 5 and 6.
                        progressDialog.setMax(6);
                        progressDialog.show();
                    }
                    break;

                case 1:
                    // Message 1 is the one cancel() sends. It clears connecting again and reports
                    // false to the callback.
                    connecting = false;
                    progressDialog.hide();
                    if (callback != null) {
                        callback.onToggle(false);
                    }
                    break;

                case 2:
                    progressDialog.setProgress(attempt);
                    progressDialog.setMessage(context.getString(
                            R.string.communication_wait_to_log_in));
                    break;

                case 3:
                    progressDialog.setProgress(4);
                    progressDialog.setMessage(context.getString(
                            R.string.communication_wait_to_check_is_online));
                    break;

                case 4:
                    progressDialog.setProgress(5);
                    progressDialog.setMessage(context.getString(
                            R.string.communication_wait_to_check_user_and_password));
                    break;

                case 9:
                    progressDialog.setProgress(6);
                    progressDialog.hide();
                    // Only message 9 saves settings and reports true, so only the path for a
                    // successful login writes to preferences.
                    saveSettings();
                    if (callback != null){
                        callback.onToggle(true);
                    }
                    break;

                case 5:
                    progressDialog.hide();
                    if (callback != null){
                        callback.onToggle(false);
                    }
                    break;

                case 6:
                    progressDialog.hide();
                    if (callback != null){
                        callback.onToggle(false);
                    }
                    break;

                case 7:
                    progressDialog.hide();
                    if (callback != null){
                        callback.onToggle(false);
                    }
                    break;

                case 8:
                    progressDialog.hide();
                    if (callback != null){
                        callback.onToggle(false);
                    }
                    break;
            }
        }
    }

    public NetworkConnect(Context context) {
        // The delegated constructor runs first and sets preferences, which loadSettings needs. It
        // then replaces the null serverConfig with the stored or default values.
        this(context, null);
        this.context = context;
        serverConfig = loadSettings();
    }

    public NetworkConnect(Context context, DeviceEntry deviceEntry) {
        this.socket = null;
        this.connecting = false;
        this.handler = null;
        this.callback = null;
        this.attempt = 0;
        this.context = context;
        this.serverConfig = deviceEntry;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 检测当前CORS账号的在线状态
     *
     * @param userID 用户账号
     * @return true表示检测通过，false表示检测未通过、超时或出错
     */
    private boolean checkOnline(String userID) {
        try {
            byte[] writeBuffer = new byte[41];
            writeBuffer[25] = 0;
            byte[] buffer = userID.getBytes("GB2312");
            // At most 9 bytes of the encoded id are copied. An 11-byte id keeps its first 9 bytes
            // at offsets 27 to 35, and a shorter id leaves the remaining bytes zero.
            int count = buffer.length > 9 ? 9 : buffer.length;
            System.arraycopy(buffer, 0, writeBuffer, 27, count);

            byte[] cmdBuffer = ProtocolZhdGps.buildCommand("$$NC", writeBuffer);
            socket.write(cmdBuffer, 0, cmdBuffer.length);

            byte[] readBuffer = new byte[16];
            ArrayList<Byte> cache = new ArrayList<Byte>(64);

            long timeBegin = System.currentTimeMillis();

            while (connecting) {
                if ((System.currentTimeMillis() - timeBegin) > 10 * 1000) {
                    return false;
                }

                int num = this.socket.read(readBuffer);
                if (num > 0) {
                    // Bytes build up in cache across reads, so a reply split over several reads
                    // still matches once it is complete.
                    ArrayUtils.appendBytes(cache, Arrays.copyOfRange(readBuffer, 0, num));

                    for (int i = 0; i < cache.size(); i++) {
                        // At least 7 bytes must remain from i, because the result byte at i + 6 is
                        // read after the 4-byte header.
                        if (cache.size() - i < 7) {
                            break;
                        }
                        if (cache.get(i) == '$'
                                && cache.get(i + 1) == '$'
                                && cache.get(i + 2) == 'N'
                                && cache.get(i + 3) == 'R') {
                            // The first "$$NR" header found decides the result: true only if its
                            // byte at offset 6 is zero.
                            return cache.get(i + 6) == 0;
                        }
                    }
                }
            }
        } catch (Exception ee) {
            CommLogger.logToFile(ee, "NetworkConnect -> checkGpsIsOnline");
            return false;
        }

        // The loop ends only when connecting is false, so after a cancel this returns false.
        return connecting;
    }

    /**
     * 向差分源发送用户名和密码
     *
     * @param userID    用户账号
     * @param password  用户密码
     * @param result    反馈的结果码
     * @return          true表示登录成功，false表示登录失败
     */
    private boolean sendCredentials(String userID, String password,
            ValueHolder<Integer> result) {
        try {
            byte[] writeBuffer = new byte[42];
            byte[] keyBuffer = userID.getBytes("GB2312");

            int count = keyBuffer.length > 9 ? 9 : keyBuffer.length;
            // The id is cut to 9 bytes at offsets 1 to 9. The hashed password starts at offset 10.
            System.arraycopy(keyBuffer, 0, writeBuffer, 1, count);

            String pass = Md5Encoder.encodeString(password);
            keyBuffer = pass.getBytes("GB2312");
            // The whole hashed string is copied. If it is longer than the 32 bytes left, arraycopy
            // throws, and the catch below reports -2.
            System.arraycopy(keyBuffer, 0, writeBuffer, 10, keyBuffer.length);

            byte[] cmdBuffer = ProtocolZhdGps.buildCommand("$$NL", writeBuffer);
            socket.write(cmdBuffer, 0, cmdBuffer.length);

            byte[] readBuffer = new byte[256];
            ArrayList<Byte> cache= new ArrayList<Byte>(1024);

            long timeBegin = System.currentTimeMillis();
            while (connecting) {
                if ((System.currentTimeMillis() - timeBegin) > 12 * 1000) {
                    // 接收数据超时
                    result.value = -1;
                    return false;
                }
                int num = this.socket.read(readBuffer);
                if (num > 0) {
                    ArrayUtils.appendBytes(cache, Arrays.copyOfRange(readBuffer, 0, num));

                    for (int i = 0; i < cache.size(); i++) {
                        if (cache.size() - i < 7) {
                            break;
                        }

                        if (cache.get(i) == '$'
                                && cache.get(i + 1) == '$'
                                && cache.get(i + 2) == 'N'
                                && cache.get(i + 3) == 'L') {
                            // Unlike checkOnline, the reply header here is "$$NL", the same tag as
                            // the request.
                            if (cache.get(i + 6) == 0){
                                // 登录成功
                                result.value = 1;
                                return true;
                            }
                            else{
                                // 登录失败
                                result.value = 0;
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception ee) {
            // 发送用户名或密码出错
            result.value = -2;
            CommLogger.logToFile(ee, "NetworkConnect -> sendUserNameAndPassword");
            return false;
        }

        return connecting;
    }

    /**
     * 建立到差分源的网络链接
     *
     * @return true表示链接成功，false表示链接失败
     */
    private boolean connectServer() {
        try {
            String ip = serverConfig.getLabel();
            int port = serverConfig.getKind();
            String host;

            if (ip.toUpperCase().startsWith("WWW.")) {
                host = InetAddress.getByName(serverConfig.getLabel()).getHostName();
            } else {
                host = serverConfig.getLabel();
            }

            socket = new SocketConnection(host, port);
            socket.open();
            return socket.isOpen();
        } catch (Exception ee) {
            // The socket is set to null on failure, so getSocket() never returns a half-built
            // connection from this path.
            socket = null;
            CommLogger.logToFile(ee, "NetworkConnect -> connectServer");
        }

        return false;
    }

    /**
     * 断开到差分源的网络链接
     */
    private void disconnect() {
        socket.close();
        socket = null;
    }

    /**
     * 保存配置参数
     */
    private void saveSettings() {
        // Each value is written with its own edit and apply. The keys must match those read in
        // loadSettings.
        preferences.edit().putString("key_address", serverConfig.getLabel()).apply();
        preferences.edit().putInt("key_port", serverConfig.getKind()).apply();
        preferences.edit().putString("key_id", serverConfig.getInfo()).apply();
        preferences.edit().putString("key_password", serverConfig.getDetail()).apply();
    }

    /**
     * 加载配置参数
     */
    private DeviceEntry loadSettings() {
        // When no value is stored, the literal defaults below are used.
        String address = preferences.getString("key_address", "www.cors-server.example");
        int port = preferences.getInt("key_port", 8999);
        String username = preferences.getString("key_id", "YOUR_CORS_ID");
        String password = preferences.getString("key_password", "YOUR_CORS_PASSWORD");

        DeviceEntry config = new DeviceEntry();
        config.setLabel(address);
        config.setKind(port);
        config.setInfo(username);
        config.setDetail(password);
        return config;
    }

    /**
     * 获取当前的网络链接
     */
    public SocketConnection getSocket() {
        return socket;
    }

    /**
     * 取消连接
     */
    public void cancel() {
        // Only the flag is cleared here. Any read loop in progress sees it on its next pass and
        // returns false.
        connecting = false;

        // 通知外面连接中断
        if (handler != null) {
            handler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * 建立到差分源的网络链接操作，具体流程如下:<br/>
     * 　　1. 建立到差分源的网络链接,连接失败将重连，最大连接次数为3次<br/>
     * 　　2. 检测当前CORS账号的在线状态，检测时间最大为10s<br/>
     * 　　3. 向差分源发送当前的账号和密码，等待返回登录结果，最长等待时间为12s
     *
     * @return true表示链接成功，false表示链接失败
     */
    public boolean connect() {
        connecting = true;
        boolean established = false;

        int count = 0;
        // attempt is set before each try so that message 2 can show which try is running.
        // connectServer replaces socket every time.
        while (count < 3) {
            count++;
            attempt = count;
            established = connectServer();
            if (established) {
                break;
            }
        }

        // After three failed opens, connect() returns false with no socket to close, since
        // connectServer left it null.
        if (!established) {
            // 多次连接均失败，返回失败
            connecting = false;
            return false;
        }

        String userId = serverConfig.getInfo();
        String password = serverConfig.getDetail();

        // 检测用户的在线状态
        if (checkOnline(userId) == false) {
            connecting = false;

            // 断开网络链接
            disconnect();
            return false;
        }

        // The holder starts at -1, so the code stays at -1 if no path inside sendCredentials sets
        // it.
        ValueHolder<Integer> deviationCode = new ValueHolder<Integer>(-1);

        // 发送用户名和密码登入服务器
        if (sendCredentials(userId, password, deviationCode) == false) {
            // 断开网络链接
            disconnect();
            return false;
        }

        // 已经登录成功
        return true;
    }
}
