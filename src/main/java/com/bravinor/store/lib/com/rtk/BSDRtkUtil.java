/*
 * Bridges a Bluetooth LE positioning receiver and an NTRIP correction caster through one shared
 * singleton. After initRtk stores the Activity, initSdkBle registers a broadcast receiver for NMEA
 * sentences and starts the BLE layer. BleScan then connects to the device whose address matches,
 * and ConnectRtcm starts a background thread that streams correction bytes from the caster into an
 * RtcmDataManager. The receiver keeps the latest GGA sentence in newGGA under the NEWNMEA lock,
 * and the network thread re-checksums it and sends it upstream on each round. PowerAndRssi polls
 * position values every second for the ConnectCallback, whose connection events come from
 * OnSdkRunStatusChange; endRtk stops all of it.
 */
package com.bravinor.store.lib.com.rtk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.mivelin.bdsview.BleManager;
import com.mivelin.bdsview.BleScanCallback;
import com.mivelin.bdsview.RtcmDataManager;
import com.mivelin.util.Buffer;
import com.mivelin.util.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The only instance lives in BSDRtkUtilHolder, and the private constructor keeps other code from
 * creating more.
 */
public class BSDRtkUtil extends BleManager {

    /**
     * Used only as a lock object: the broadcast receiver writes newGGA and the NTRIP thread reads
     * it, both inside synchronized blocks on this constant.
     */
    private static final String NEWNMEA = "NEWNMEA";
    public boolean isInit;

    /**
     * Volatile so the NTRIP thread sees the false written by endRtk at its next loop check; both
     * loops in run() test it, and initRtk sets it back to true.
     */
    private volatile boolean m_bRtcmRun = true;
    private RtcmDataManager m_RtcmDataManager;
    private Activity activity;
    private ReceiveBroadCast receiveBroadCast;
    public BluetoothAdapter bluetoothAdapter;
    private ConnectCallback connectCallback;
    private Timer timer;
    private Socket mSocket;

    /**
     * Holds the latest raw GGA sentence from the receiver broadcast, or stays empty until one
     * arrives. It is never cleared, so the NTRIP thread resends the same sentence each round until
     * a newer one replaces it.
     */
    private String newGGA = "";

    /**
     * Set true only on STATE_GATT_CONNECTED and cleared on GATT disconnect or GATT error.
     */
    private boolean isConnected;
    /**
     * True once caster bytes have been read on the current socket; the NTRIP thread's cleanup sets
     * it false again.
     */
    private boolean isConnectedQX;

    private BSDRtkUtil() {
    }

    /**
     * Returns the one instance, built the first time this runs through class initialization of
     * BSDRtkUtilHolder.
     */
    public static BSDRtkUtil getInstance() {
        return BSDRtkUtilHolder.sInstance;
    }

    private static class BSDRtkUtilHolder {
        private static final BSDRtkUtil sInstance = new BSDRtkUtil();
    }

    /**
     * 初始化
     */
    public void initRtk(Activity activity) {
        // Re-arms the NTRIP loops after an earlier endRtk. Clearing isInit lets initSdkBle
        // register again for the new Activity, so call this before initSdkBle, which uses the
        // stored activity.
        m_bRtcmRun = true;
        isConnected = false;
        isConnectedQX = false;
        isInit = false;
        this.activity = activity;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnectedQX() {
        return isConnectedQX;
    }

    public interface ConnectCallback {

        void connected();

        void disconnected();

        void error();

        void updateLocation(double latitude, double longitude, double altitude, int uType, int uStates, double accuracy);
    }

    /**
     * Tears down in this order: Bluetooth link, NMEA receiver, the NTRIP loop flag, then the
     * polling timer. The NTRIP thread checks the flag on each round of its read loop, so it
     * can run for up to one more round.
     */
    public void endRtk() {
        BleDisConnect();
        if (activity != null) {
            // Removes the receiver that initSdkBle registered on this Activity.
            activity.unregisterReceiver(receiveBroadCast);
        }

        m_bRtcmRun = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    public void initSdkBle() {
        // isInit stops the receiver from being registered and the BLE layer from being started
        // twice; only initRtk clears it.
        if (!isInit) {
            isInit = true;
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ols.broadcast.nmea");
            // From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(receiveBroadCast, filter);
            }
            // The inherited SDK and BLE setup runs only after the receiver is registered.
            InitSdk(activity);
            BleInit();
        }
    }

    /**
     * Runs the inherited scan and connects to the first device whose address equals bluetoothMac,
     * ignoring case, so "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF". The scan is stopped
     * before connecting, and the result arrives later through OnSdkRunStatusChange.
     */
    public void BleScan(final String bluetoothMac) {
        BleScan(5000, new BleScanCallback() {
            @Override
            public void onStartScan() {
                Log.v("onBLeScanResult", "onBLeScanResult onStartScan");
            }

            @Override
            public void onStopScan() {
                Log.v("onBLeScanResult", "onBLeScanResult onStopScan");
            }

            @Override
            public void onBLeScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.v("onBLeScanResult", "onBLeScanResult:" + device.getName() + "--" + device.getAddress());
                if (device.getAddress().equalsIgnoreCase(bluetoothMac)) {
                    BleStopScan();
                    BleConnect(device, 4000);
                }
            }
        });
    }

    /**
     * Each call starts a new thread that runs the NTRIP client against a fixed host, port 8002 and
     * mountpoint RTCM32_GGB, until endRtk clears m_bRtcmRun.
     */
    public void ConnectRtcm(String username, String password) {
        NetworkClientRunnable networkclientrunnable = new NetworkClientRunnable("rtk.ntrip.qxwz.com", 8002, "RTCM32_GGB", username, password);
        Thread newThread = new Thread(networkclientrunnable);
        newThread.start();
    }

    /**
     * Reads the inherited getters every second, after a one second delay, on the Timer's own
     * thread, so updateLocation is not called on the UI thread. Only latitude, longitude,
     * altitude, mode, UStates and accuracy reach the callback; power, RSSI, time, speed and
     * bearing are only logged.
     */
    public void PowerAndRssi() {
        // Kept in a field so endRtk can cancel it.
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                int nPower = GetDevicePower();
                int nBleRssi = GetBleRssi();
                double nLongitude = GetLongitude();
                double nLatitude = GetLatitude();
                double nAltitude = GetAltitude();
                int nMode = getMode();
                String nUtcDateTime = getUtcDateTime();
                double nSpeed = getSpeed();
                int nUStates = getUStates();
                double nAccuracy = getAccuracy();
                double nBearing = getBearing();

                if (connectCallback != null) {
                    connectCallback.updateLocation(nLatitude, nLongitude, nAltitude, nMode, nUStates, nAccuracy);
                }

                Log.d("nPower", "TimerTask GetDevicePower,GetBleRssi= " + nPower + "--GetBleRssi= " + nBleRssi + "--GetLongitude = " + nLongitude
                        + "--GetLatitude = " + nLatitude + "--GetAltitude = " + nAltitude + "--getMode = " + nMode +
                        "--getUtcDateTime" + nUtcDateTime + "--getSpeed " + nSpeed + "--getUStates" + nUStates +
                        "--getAccuracy" + nAccuracy + "--getBearing = " + nBearing);
            }
        };

        timer.schedule(task, 1000, 1000); //1秒后启动，间隔1秒
    }

    /**
     * 保存日志
     */
    public void savebuffer(String str_Log, String filename, String str_tag) {
        try {
            // hh is the 12-hour clock and the pattern has no AM/PM marker, so one in the morning
            // and one in the afternoon format alike.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String datestr = formatter.format(curDate);
            String dir = Environment.getExternalStorageDirectory() + "/MiveLin";
            File filedir = new File(dir);
            if (!filedir.exists())
                filedir.mkdirs();
            File path = new File(filedir, filename);
            OutputStream os = new FileOutputStream(path, true);
            if (filename.equals("BDSViewSDK_nmea.txt")) {
                os.write(str_Log.getBytes());
                os.flush();
                os.close();
            } else {
                String log = "\r\n" + str_tag + "," + datestr + "," + str_Log;
                os.write(log.getBytes("UTF-8"));
                os.flush();
                os.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            LOG.V(str_tag, "---------Exception---->>>>str:" + sw.toString());
        }
    }

    /**
     * @param data
     * @return Base64
     */
    private String ToBase64(String data) {
        return Base64.encodeToString(data.getBytes(), Base64.CRLF);
    }


    @Override
    public void OnSdkRunStatusChange(int iType, int iVal) {
        switch (iVal) {
            case STATE_BLUETOOTH_NOT_FOUND: // 蓝牙不可用
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLUETOOTH_NOT_FOUND");
                break;
            case STATE_BLE_DEVICE_ERR: // 蓝牙模块不能使用
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLE_DEVICE_ERR");
                if (connectCallback != null) {
                    connectCallback.error();
                }
                break;
            case STATE_BLE_TIMEOUT: // 蓝牙连接超时
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLE_TIMEOUT");
                if (connectCallback != null) {
                    connectCallback.error();
                }
                break;
            case STATE_BLE_SCAN_START: // 正在扫描BLE设备
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLE_SCAN_START");
                break;
            case STATE_BLE_SCAN_STOP: // 结束扫描BLE设备
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLE_SCAN_STOP");
                break;
            case STATE_BLUETOOTH_NOT_OPEN: // 蓝牙未开启
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLUETOOTH_NOT_OPEN");

                break;
            case STATE_BLE_INIT_FINISHED: // 蓝牙模块初始化完成
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLE_INIT_FINISHED");
                break;
            case STATE_GATT_CONNECTING: // 正在连接BLE设备 GATT
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_GATT_CONNECTING");
                break;
            case STATE_GATT_CONNECTED: // BLE设备 GATT已经连接
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_GATT_CONNECTED");
                isConnected = true;
                if (connectCallback != null) {
                    connectCallback.connected();
                }
                break;
            case STATE_GATT_DISCONNECTED: // BLE设备 GATT未连接
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_GATT_DISCONNECTED");
                if (connectCallback != null) {
                    connectCallback.disconnected();
                }
                // After a disconnect the phone's Bluetooth adapter is switched off if it is on.
                // isConnected is cleared only after the callback, so disconnected() still sees it
                // as true.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
                isConnected = false;
                break;
            case STATE_GATT_ERROR: // BLE设备 GATT故障
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_GATT_ERROR");
                isConnected = false;
                if (connectCallback != null) {
                    connectCallback.error();
                }
                break;
            case 64:// STATE_BLE_SCAN_RUNNING 正在扫描 BLE设备
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLE_SCAN_RUNNING");
                break;
            case 2:// STATE_BLE_UNSUPPORTED 本机不支持BLE
                Log.v("onBLeScanResult", "onBLeScanResult OnSdkRunStatusChange STATE_BLE_UNSUPPORTED");
                if (connectCallback != null) {
                    connectCallback.error();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the NTRIP client: it connects, sends an HTTP/1.0 request with Basic authorization, then
     * loops, reading correction bytes and sending the latest GGA. After any failure or stall it
     * waits one second and reconnects.
     */
    private class NetworkClientRunnable implements Runnable {

        /**
         * These defaults are always overwritten by the constructor.
         */
        String nServerIP = "";
        int nPort = 10000;
        String nMountpoint = "";
        String nUsername = "";
        String nPassword = "";
        InputStream is;
        OutputStream os;

        private NetworkClientRunnable(String nServerIP, int nPort, String nMountpoint, String nUsername, String nPassword) {
            super();
            this.nServerIP = nServerIP;
            this.nPort = nPort;
            this.nMountpoint = nMountpoint;
            this.nUsername = nUsername;
            this.nPassword = nPassword;
        }


        @Override
        public void run() {

            while (m_bRtcmRun) {
                // Reset for each connection attempt; counts consecutive rounds that bring no data.
                int nTimeouts = 0;
                try {
                    InetSocketAddress saddrRemoteAddr = new InetSocketAddress(nServerIP, nPort);
                    mSocket = new Socket();
                    mSocket.setReuseAddress(true);
                    // A close lingers for up to 2 seconds. Reads time out after 2 seconds and the
                    // connect after 1 second.
                    mSocket.setSoLinger(true, 2);
                    mSocket.setTcpNoDelay(true);
                    mSocket.setSoTimeout(2000);
                    mSocket.setSendBufferSize(65536);
                    mSocket.setReceiveBufferSize(65536);
                    mSocket.connect(saddrRemoteAddr, 1000);
                    if (mSocket.isConnected()) {
                        LOG.V("DEBUG:Network Thread", "连接服务器成功");
                        is = mSocket.getInputStream();
                        os = mSocket.getOutputStream();
                        String nMountpointURL = "GET /" + nMountpoint + " HTTP/1.0\r\n";
                        nMountpointURL += "User-Agent: NTRIP MiveLinAndroidNTRIPClient/20150312\r\n";
                        nMountpointURL += "Accept: */*\r\n";
                        nMountpointURL += "Connection: close\r\n";
                        // Credentials are joined with a colon before encoding: user "a" and
                        // password "b" become "a:b", which encodes to "YTpi".
                        nMountpointURL += "Authorization: Basic " + ToBase64(nUsername + ":" + nPassword);
                        nMountpointURL += "\r\n\r\n\n";
                        os.write(nMountpointURL.getBytes());
                        os.flush();
                        // Gives the caster half a second to reply before polling starts. The reply
                        // header is not parsed, so it goes to RtcmDataManager together with the
                        // correction data.
                        Thread.sleep(500);
                        while (m_bRtcmRun) {
                            int nWaitTimes = 0;
                            // Polls available() up to 101 times, 10 ms apart, so one round waits
                            // about a second for data without blocking in read.
                            int nDataLength = is.available();
                            while (nDataLength <= 0) {
                                if (nWaitTimes > 100) {
                                    break;
                                } else {
                                    ++nWaitTimes;
                                    Thread.sleep(10);
                                    nDataLength = is.available();
                                }
                            }

                            String msg;
                            // Copies the shared sentence under the lock; the rest of the round
                            // works on this copy.
                            synchronized (NEWNMEA) {
                                msg = newGGA;
                            }

                            if (!msg.equals("")) {
                                // The body is the text between '$' and '*', so "$GPGGA,...*4F"
                                // gives "GPGGA,...". A sentence with no '*' makes substring throw,
                                // and the catch below then ends this connection.
                                String body = msg.substring(1, msg.indexOf("*"));
                                byte[] mbyte = body.getBytes();
                                // The checksum is the result of Buffer.xor on the body, in hex
                                // without padding: a result of 10 becomes "a", then "A" after
                                // toUpperCase, which upper-cases the whole sentence. The local
                                // newGGA shadows the field, and BSDRtkUtil.this.newGGA is the
                                // stored raw sentence.
                                String newGGA = "$" + body.concat("*" + Integer.toHexString(Buffer.xor(mbyte)));
                                newGGA = newGGA + "\r\n";
                                newGGA = newGGA.toUpperCase();
                                Buffer.printHexString(newGGA.getBytes());
                                Buffer.printHexString(BSDRtkUtil.this.newGGA.getBytes());
                                os.write(newGGA.getBytes());
                                LOG.V("DEBUG:Network Thread", "已发送GGA数据");

                            }

                            // Copies exactly nRead bytes so RtcmDataManager never gets the unused
                            // tail. The manager is created on the first data and kept across
                            // reconnects.
                            if (nDataLength > 0) {
                                byte[] bytes = new byte[nDataLength];
                                int nRead = is.read(bytes, 0, nDataLength);
                                isConnectedQX = true;
                                if (nRead > 0) {
                                    byte[] swap = new byte[nRead];
                                    System.arraycopy(bytes, 0, swap, 0, nRead);
                                    if (m_RtcmDataManager == null) {
                                        m_RtcmDataManager = new RtcmDataManager();
                                        m_RtcmDataManager.InitRtcmDataManager();
                                    }
                                    m_RtcmDataManager.TxRtcmData(swap);
                                } else {
                                    Thread.sleep(1000);
                                }
                                nTimeouts = 0;
                            } else {
                                // Each empty round takes about two seconds, the one-second poll
                                // plus this sleep, so ten in a row, about 20 seconds, drop the
                                // connection.
                                nTimeouts++;
                                Thread.sleep(1000);
                            }
                            // Socket.isConnected stays true after a successful connect, so the
                            // ten-round count is what ends a silent link.
                            if (mSocket.isConnected() == false || nTimeouts >= 10) {
                                break;
                            }
                        }
                    } else {
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw, true);
                    e.printStackTrace(pw);
                } finally {
                    // Closes the streams and socket and clears isConnectedQX after success,
                    // failure or a stop, so the next attempt starts with a fresh socket.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                        is = null;
                        os = null;
                        if (mSocket != null) {
                            mSocket.close();
                            mSocket = null;
                        }
                        isConnectedQX = false;
                    } catch (IOException ex) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw, true);
                        ex.printStackTrace(pw);
                    }
                }
                // Waits one second before reconnecting; the pause also runs after endRtk has
                // stopped the loop.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Receives the NMEA broadcast action registered in initSdkBle and keeps only GGA sentences for
     * the NTRIP thread.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String nmea = intent.getStringExtra("nmea");
            if (nmea == null) {
                return;
            }
            StringBuilder strbuff = new StringBuilder();
            try {
                // A broadcast without the "nmea" extra is ignored above.
                strbuff.append(new String(nmea.getBytes(), "utf-8"));
                // The prefix check is case-sensitive, so "$GNGGA,..." is kept while "$GNRMC,..."
                // and "$gngga,..." are dropped.
                if (nmea.startsWith("$GPGGA") || nmea.startsWith("$GNGGA")) {
                    synchronized (NEWNMEA) {
                        newGGA = nmea;
                    }

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Events raised while the callback is null are dropped, not queued, so set it before scanning
     * or polling.
     */
    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }
}
