/*
 * Drives a USB serial device for the base adapter and turns its NMEA output into locations.
 * reallyConnect takes the first port the prober finds and, if needed, waits on mUsbCond until
 * mUsbStateListener receives the user's permission answer. It then opens the device, hands the
 * port to a background OpenPortThread for baud setup and optional commands, and starts a
 * UsbIOManager read loop that feeds parseRawData. The receiver also tracks attach and detach: it
 * retries connect() while a connect is pending and tears down the loop and port when the open
 * device is unplugged. init() registers that receiver; without it a permission wait ends only when
 * disconnect() opens the condition.
 */
package com.qx.wz.deviceadapter.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Message;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.internal.AbDeviceAdapter;
import com.qx.wz.deviceadapter.usb.usbserial.driver.Command;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialDriver;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialPort;
import com.qx.wz.deviceadapter.usb.usbserial.driver.UsbSerialProber;
import com.qx.wz.deviceadapter.util.DeviceUtils;
import com.qx.wz.logger.Logger;
import com.qx.wz.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备的连接和断开等基本操作、传递数据
 */
public class UsbDeviceAdapter extends AbDeviceAdapter {

    /**
     * Passed as the log code in parseRawData when no location can be built from a GGA/RMC pair.
     */
    private static final int STATUS_CODE = 603;

    private String TAG = "UsbDeviceAdapter";

    private UsbManager mUsbManager = null;

    /**
     * Gate that reallyConnect blocks on while the permission dialog is open; the permission
     * broadcast, disconnect() and init() open it.
     */
    private final ConditionVariable mUsbCond = new ConditionVariable();

    /**
     * The single serial port in use, set by reallyConnect or by an attach broadcast. closePort
     * clears it, so the next reallyConnect probes again.
     */
    private UsbSerialPort mSPort = null;

    private UsbDeviceConnection mConnection;

    /**
     * Set when a connect attempt fails or the device is unplugged; an attach broadcast calls
     * connect() only while this is true.
     */
    private boolean mIsConnectPending = false;

    /**
     * Keeps registerUsbStateListener from registering the receiver twice.
     */
    private boolean mInit;

    private UsbIOManager mSerialIoManager;

    private final int DEVICESTATE_NORMAL = 0;// 正常初始化状态。

    private final int DEVICESTATE_ATTACHED = 1;// usb设备接入完成

    private final int DEVICESTATE_DETACHED = 2;// usb设备被拔出

    private final int DEVICESTATE_PERMISSION_AUTHORITY = 3;//获得usb权限

    private final Context mContext;

    /**
     * Holds one of the DEVICESTATE_ values; reallyDisConnect reads it to tell an unplug from a
     * user disconnect.
     */
    private int mDeviceState = DEVICESTATE_NORMAL;

    /**
     * Set by disconnect() and cleared by connect(); sendCommandsForMC120M checks it between timed
     * writes so a disconnect cuts the sequence short.
     */
    private boolean isInterrupted = false;

    private OpenPortThread mOpenPortThread = null;

    public UsbDeviceOption mUsbDeviceOption;

    private int mDataSource;

    public UsbDeviceAdapter(UsbDeviceOption deviceOption) {
        super(deviceOption);
        DEVICENAME = "magic_usb";
        this.mUsbDeviceOption = deviceOption;
        mContext = deviceOption.getContext();
        mDataSource = deviceOption.getDataSource();

        if (mContext != null) {
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        }
    }

    /**
     * With a null device every attached device is probed and all their ports collected; with a
     * device only that one is probed. Either way the first port is returned, or null when none is
     * found. For example, drivers with 2 and 1 ports give three entries, and port 0 of the first
     * driver is returned.
     */
    public UsbSerialPort findUsbDriver(UsbDevice device) {
        List<UsbSerialPort> results = new ArrayList<UsbSerialPort>();
        if (device == null) {
            final List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber()
                    .findAllDrivers(mUsbManager);
            for (final UsbSerialDriver driver : availableDrivers) {
                final List<UsbSerialPort> ports = driver.getPorts();
                // Logs one line per driver, for example "+ driver: 2 ports", with the plural
                // suffix dropped when there is exactly one port.
                Logger.w(String.format("+ %s: %s port%s", driver, Integer.valueOf(ports.size()),
                        ports.size() == 1 ? "" : "s"));
                results.addAll(ports);
            }
        } else {
            UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
            if (driver != null) {
                results = driver.getPorts();
            }
        }
        UsbSerialPort resPort = results != null && results.size() > 0 ? results.get(0) : null;
        Log.w("qxsdk", "findUsbDriver,sPort: "+resPort);
        BLog.e("qxsdk","findUsbDriver,sPort:"+resPort);
        return resPort;
    }

    /**
     * 真实连接设备
     */
    @Override
    protected boolean reallyConnect() {
        // Reuses a port already set by an attach broadcast and probes every device only when no
        // port is known.
        if (mSPort == null) {
            mSPort = findUsbDriver(null);
            if (mSPort == null) {
                mIsConnectPending = true;
                Log.w(TAG, "reallyConnect fail, Because mSPort is null ! ");
                BLog.e("qxsdk","reallyConnect fail, Because mSPort is null ! ");
                return false;
            }
        }

        UsbDevice device = mSPort.getDriver().getDevice();
        // If the driver reports no device, opening is skipped and the method still returns true.
        if (device != null) {
            if (mUsbManager == null) {
                mIsConnectPending = true;
                Log.w(TAG, "reallyConnect fail,Because mUsbManager is null ! ");
                return false;
            }

            // requestPermiss shows the system dialog. close() must come before block() because
            // init() left the gate open, and an open gate would not block. The gate opens again on
            // grant, on deny or on disconnect(), so the second hasPermission check tells a grant
            // apart from a deny or an abort.
            if (!hasPermission(device)) {
                requestPermiss(device);
                if (mUsbCond != null) {
                    mUsbCond.close();
                    mUsbCond.block();
                }
                if (!hasPermission(device)) {
                    mIsConnectPending = true;
                    mPendingReason = REASON_NO_USB_PERMISSION;
                    Log.e(TAG, "reallyConnect fail！Because usb permission is not be granted!");
                    return false;
                }
            }

            // openDevice returns null when the device cannot be opened; the connect then stays
            // pending for the next attach.
            mConnection = mUsbManager.openDevice(device);
            if (mConnection == null) {
                Log.w(TAG, "reallyConnect fail, mConnection is null ！");
                mIsConnectPending = true;
                return false;
            }

            // openPort returns at once, and the port open, baud setup and commands run on
            // OpenPortThread concurrently with the read loop started next. Returning true
            // therefore does not mean the port is configured yet.
            openPort();
            startIoManager();
        }
        return true;
    }


    /**
     * 关闭设备
     */
    @Override
    protected boolean reallyDisConnect() {
        // The read loop is stopped before the port it reads from is closed.
        stopIoManager();
        closePort();

        // After an unplug the connect stays pending so the next attach broadcast reconnects; a
        // user-initiated disconnect clears it.
        if (mDeviceState == DEVICESTATE_DETACHED) {
            mIsConnectPending = true;
        } else {
            //调用disconnect closePort
            mIsConnectPending = false;
        }
        return true;
    }

    /**
     * 关闭通讯
     */
    private void closePort() {
        if (mSPort != null) {
            try {
                Log.w(TAG, "close sport");
                mSPort.close();
            } catch (IOException e) {
                Logger.e("closePort Error : " + e.getMessage());
            }
            // mSPort is cleared even if close threw, so the next connect probes again.
            mSPort = null;
        }
    }


    /**
     * 通过端口往设备中写入数据
     */
    @Override
    protected boolean reallyWriteData(byte[] data) {
        // Writes with a 2000 ms timeout. With no port open nothing is written and true is still
        // returned; only an IOException gives false.
        if (mSPort != null) {
            try {
                mSPort.write(data, 2000);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Runs on OpenPortThread at the default baud rate when isMC120M() is true. It sends five
     * commands, waiting 500 ms after each of the first four and 1000 ms after the last, about 3 s
     * in all. isInterrupted is checked before each of the last four writes; returning there skips
     * the SENDED status, while an InterruptedException ends the writes but still reports it.
     */
    private void sendCommandsForMC120M() {
        if (isMC120M()) {
            onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_SENDING_COMMAND.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_SENDING_COMMAND.getMessage());
            try {
                reallyWriteData(StringUtil.Strings2Bytes(Command.cmd10_str));
                Thread.sleep(500);
                if (isInterrupted) return;
                reallyWriteData(StringUtil.Strings2Bytes(Command.cmd15_str));
                Thread.sleep(500);
                if (isInterrupted) return;
                reallyWriteData(StringUtil.Strings2Bytes(Command.cmd22_str));
                Thread.sleep(500);
                if (isInterrupted) return;
                reallyWriteData(StringUtil.Strings2Bytes(Command.cmd23_str));
                Thread.sleep(500);
                if (isInterrupted) return;
                reallyWriteData(StringUtil.Strings2Bytes(Command.cmd13_str));
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_SENDED_COMMAND.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_SENDED_COMMAND.getMessage());
        }
    }

    /**
     * Idempotent through mInit; unregisterUsbStateListener resets the flag.
     */
    private void registerUsbStateListener() {
        if (mInit) {
            return;
        }
        mInit = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qx.wz.locations.ACTION_USB_DEVICE_ATTACHED");
        // action mount  device
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // action remove device
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        filter.addAction("com.qx.wz.locations.usb.UsbReceiver.USB_PERMISSION");

        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        // register a receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must state whether it is exported; NOT_EXPORTED
            // limits it to this app's and the system's broadcasts.
            mContext.registerReceiver(mUsbStateListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbStateListener, filter);
        }
    }

    private void unregisterUsbStateListener() {
        // Resetting mInit lets a later init() register the receiver again.
        mInit = false;
        mContext.unregisterReceiver(mUsbStateListener);
    }

    final BroadcastReceiver mUsbStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A custom action is accepted alongside the system attach action. If a port is already
            // held, a device with no matching driver is ignored and the current port kept;
            // otherwise the new device's port replaces it.
            if (action.equals("com.qx.wz.locations.ACTION_USB_DEVICE_ATTACHED")
                    || action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (mSPort == null) {
                    mSPort = findUsbDriver(usbDevice);
                } else {
                    UsbSerialPort probedPort = findUsbDriver(usbDevice);
                    if (probedPort == null) {
                        return;
                    } else {
                        mSPort = findUsbDriver(usbDevice);
                    }
                }

                if (mSPort != null) {
                    onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_USB_DEVICE_ATTACHED.getCode(), QxSdkStatus.QXWZ_STATUS_USB_DEVICE_ATTACHED.getMessage());
                    mDeviceState = DEVICESTATE_ATTACHED;

                    // A connect that failed earlier for lack of a device or permission is retried
                    // here automatically.
                    if (mIsConnectPending) {
                        connect();
                    }
                }

            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                // 当USB设备被拔出时
                usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // Device names are compared so that unplugging some other USB device leaves the
                // open connection alone.
                if (usbDevice != null && mSPort != null && usbDevice.getDeviceName() != null &&
                        usbDevice.getDeviceName().equals(mSPort.getDriver().getDevice().getDeviceName())) {
                    onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_USB_DEVICE_DETACHED.getCode(), QxSdkStatus.QXWZ_STATUS_USB_DEVICE_DETACHED.getMessage());
                    mDeviceState = DEVICESTATE_DETACHED;
                    BLog.w("111111",TAG+"ACTION_USB_DEVICE_DETACHED ");

                    // Teardown runs only while connected. DETACHED makes a later reallyDisConnect
                    // keep the connect pending, so the next attach reconnects.
                    if (isConnected()) {
                        deviceLoseConnect();
                        stopIoManager();
                        closePort();
                    }
                }
            } else if (action.equals("com.qx.wz.locations.usb.UsbReceiver.USB_PERMISSION")) {
                usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                boolean permission = intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED, false);
                // Grant and deny both open the gate so reallyConnect stops waiting; it then
                // re-checks hasPermission itself. A deny also reports NO_USB_PERMISS.
                if (permission) {
                    if (mUsbCond != null) {
                        mUsbCond.open();
                    }
                } else {
                    onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_NO_USB_PERMISS.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_NO_USB_PERMISS.getMessage());
                    CloudLogUtil.saveAlways("70300", null);
                    BLog.e("70300", "NO_USB_PERMISSION");
                    if (mUsbCond != null) {
                        mUsbCond.open();
                    }
                }
            }
        }
    };

    /**
     * The explicit package keeps the result broadcast inside this app, matching the not-exported
     * receiver. The system delivers the answer to mUsbStateListener under the same action.
     */
    void requestPermiss(UsbDevice device) {
        Intent permissionIntent = new Intent("com.qx.wz.locations.usb.UsbReceiver.USB_PERMISSION");
        permissionIntent.setPackage(mContext.getPackageName());
        // Newer Android targets require FLAG_MUTABLE or FLAG_IMMUTABLE; mutable lets the system
        // add the device and grant result extras.
        PendingIntent permissionPendingIntent = PendingIntent.getBroadcast(mContext, 0,
                permissionIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // request permission for usb driver. system api.
        mUsbManager.requestPermission(device, permissionPendingIntent);
    }

    @Override
    protected void recieverMessage(Message msg) {
        super.recieverMessage(msg);
    }


    /**
     * Assumes mUsbManager is non-null; reallyConnect checks that before calling.
     */
    private boolean hasPermission(UsbDevice usbDevice) {
        return mUsbManager.hasPermission(usbDevice);
    }

    /**
     * Nulling the manager makes the next startIoManager construct a fresh UsbIOManager.
     */
    private void stopIoManager() {
        if (mSerialIoManager != null) {
            mSerialIoManager.stopLoop();
            mSerialIoManager = null;
        }
    }

    /**
     * Even a reused manager is rebound to the current mSPort, listener and this adapter as
     * callback before its loop starts.
     */
    private void startIoManager() {
        if (mSerialIoManager == null) {
            mSerialIoManager = new UsbIOManager(mSPort, mListener);
        }
        mSerialIoManager.setListener(mListener);
        mSerialIoManager.setDriver(mSPort);
        mSerialIoManager.setCallback(this);
        mSerialIoManager.startLoop();
        mSerialIoManager.start();
    }

    @Override
    public void connect() {
        // Cleared before the base connect so the command sequence after a reconnect runs in full.
        isInterrupted = false;
        super.connect();
    }

    @Override
    public void disconnect() {
        // Set before the gate opens, so a reallyConnect woken from its permission wait sees the
        // abort, and the command sequence stops between writes.
        isInterrupted = true;
        if (mUsbCond != null) {
            mUsbCond.open();
        }
        super.disconnect();
    }

    @Override
    public void destroy() {
        super.destroy();
        unregisterUsbStateListener();
        if (mOpenPortThread != null) {
            // Interrupting wakes a sleep in sendCommandsForMC120M, which then skips its remaining
            // writes.
            mOpenPortThread.interrupt();
            mOpenPortThread = null;
        }
        if (mUsbCond != null) {
            mUsbCond.close();
        }
        if (mConnection != null) {
            Log.w(TAG, "close mConnection");
            mConnection = null;
        }
    }


    /**
     * Registers the receiver, resets state and opens the gate so a previously closed gate cannot
     * stall the first permission wait.
     */
    @Override
    public void init() {
        registerUsbStateListener();
        mDeviceState = DEVICESTATE_NORMAL;
        mIsConnectPending = false;
        if (mUsbCond != null) {
            mUsbCond.open();
        }

        onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getMessage());
    }

    /**
     * Opens mSPort on mConnection and sets 8 data bits, 1 stop bit and no parity at the default
     * baud rate. It then runs the command sequence and switches to the real baud rate if that
     * differs. mSPort is re-checked between steps because the receiver thread can clear it through
     * closePort.
     */
    private class OpenPortThread extends Thread {

        public OpenPortThread() {
        }

        @Override
        public void run() {
            if (mSPort != null && mConnection != null) {
                if (mUsbDeviceOption == null) {
                    mIsConnectPending = false;
                    Log.w(TAG, "reallyConnect fail, Because mUsbDeviceOption is null ！");
                    return;
                }
                try {
                    if (mSPort != null) {
                        mSPort.open(mConnection);
                        if (mSPort != null) {
                            mSPort.setParameters(mUsbDeviceOption.getDefaultBaudRate(), UsbSerialPort.DATABITS_8,
                                    UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                        }

                        sendCommandsForMC120M();

                        // For example, default 9600 and real 115200 reconfigure the port to 115200
                        // after the commands; equal rates skip the second setParameters.
                        if (mUsbDeviceOption.getDefaultBaudRate() != mUsbDeviceOption.getRealBaudRate()) {
                            if (mSPort != null) {
                                mSPort.setParameters(mUsbDeviceOption.getRealBaudRate(), UsbSerialPort.DATABITS_8,
                                        UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                            } else {
                                mIsConnectPending = true;
                                Log.w(TAG, "reallyConnect fail2, Because mSPort is null ！");
                            }
                        }
                    } else {
                        Log.w(TAG, "reallyConnect fail3, Because mSPort is null ！");
                    }
                } catch (IOException e) {
                    // A failed open or setup marks the connect pending for the next attach and
                    // tears down the loop and port.
                    e.printStackTrace();
                    mIsConnectPending = true;
                    if (isConnected()) {
                        deviceLoseConnect();
                    }
                    stopIoManager();
                    closePort();
                }
            } else {
                // With no port or connection there is nothing to open, so the pending flag is
                // cleared.
                mIsConnectPending = false;
            }

        }

    }

    private void openPort() {
        // The reference is kept so destroy() can interrupt the thread.
        mOpenPortThread = new OpenPortThread();
        mOpenPortThread.start();
    }

    @Override
    public void parseRawData(byte[] buffer, int len) {
        // Every sentence in the buffer is broadcast. A location is built only when syncGgaAndRmc
        // yields at least two sentences, a matching GGA and RMC pair.
        List<String> messages = DeviceUtils.splitToNmeaStrings(buffer);
        if (messages != null) {
            broadcastNmeas(messages, true);

            List<String> ggaAndRmc = DeviceUtils.syncGgaAndRmc(messages);
            if (ggaAndRmc != null && ggaAndRmc.size() >= 2) {
                QxLocation qxLocation = DeviceUtils.transferLocationFromNmeas(ggaAndRmc);

                if (qxLocation != null) {
                    onLocationChanged(qxLocation);
                } else {
                    BLog.e(STATUS_CODE, TAG + "invalid qxLocation : " + qxLocation);
                }

                // Clears the pair after it has been converted to a location.
                ggaAndRmc.clear();
            }
        }
    }

    public boolean isMC120M() {
        // The constant comes first, so a null module simply returns false.
        return mUsbDeviceOption != null && "MC120M".equals(mUsbDeviceOption.getModule());
    }
}
