/*
 * Connects to a built-in serial device that emits NMEA text and turns its output into positions.
 * The constructor picks a port object through InternalSerialProber and init() configures it.
 * reallyConnect opens the port on an OpenThread while the caller blocks on a ConditionVariable,
 * then starts a SerialIOManager on a single-thread executor. That manager hands each chunk of
 * bytes to handleRawData, and parseRawData splits NMEA text into sentences, broadcasts them and
 * builds a location from matched GGA/RMC data. The port sits in a static field, so all instances
 * share it and each constructor call replaces it.
 */
package com.qx.wz.deviceadapter.internalserial;

import android.os.ConditionVariable;
import android.os.Message;
import android.util.Log;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.internal.AbDeviceAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;
import com.qx.wz.deviceadapter.util.DeviceUtils;
import com.qx.wz.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InternalSerialAdapter extends AbDeviceAdapter {

    private static final String TAG = "InternalSerialAdapter";
    /**
     * Static, so a second adapter's constructor overwrites the port the first one uses.
     */
    private static InternalSerialPort mSPort = null;
    private UsbDeviceOption mUsbDeviceOption;

    static {
        try {
            // A load failure is only logged, so the class still loads; SerialPort's native open
            // and close depend on this library.
            System.loadLibrary("serial_port");
        } catch (Throwable e) {
            Log.w(TAG, "serial_port.so is not exist,or loadLibrary fail! \n" + e.getMessage());
        }
    }

    private SerialIOManager mSerialIoManager;
    /**
     * Runs the SerialIOManager loop; stopIoManager shuts it down and startIoManager replaces it
     * when it is found shut down.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Lets reallyConnect wait for OpenThread. OpenThread opens it when open() returns, and
     * disconnect() opens it to release a waiting caller early.
     */
    private final ConditionVariable mUsbCond = new ConditionVariable();

    public InternalSerialAdapter(UsbDeviceOption usbDeviceOption) {
        super(usbDeviceOption);
        DEVICENAME = "magic_internalSerial";
        this.mUsbDeviceOption = usbDeviceOption;
        mSPort = findSerialPort();
    }

    private static final int STATUS_CODE = 6303;

    /**
     * findAllPorts returns a one-element list whose element is null when no port class matched, so
     * this returns null in that case.
     */
    private InternalSerialPortImpl findSerialPort() {
        List<InternalSerialPortImpl> allPorts = InternalSerialProber.getDefaultProber()
                .findAllPorts(mUsbDeviceOption.getModule(), mUsbDeviceOption.getIC());

        InternalSerialPortImpl sPort = null;
        if (allPorts.size() > 0) {
            sPort = allPorts.get(0);
        }
        Log.w(TAG, "findSerialPort sPort == " + sPort + " UsbDeviceOption: " + mUsbDeviceOption.toString());
        return sPort;
    }

    @Override
    protected boolean reallyConnect() {
        // The listener and options are set here only when the port was not found in the
        // constructor; a port found there gets them from init(), which must run first.
        if (mSPort == null) {
            mSPort = findSerialPort();
            if (mSPort == null) {
                Log.e(TAG, "reallyConnect fail, because mSPort is null !");
                return false;
            }
            mSPort.setListener(mListener);
            mSPort.init(mUsbDeviceOption);
        }

        mUsbCond.close();
        new OpenThread().start();

        // Wait until the open thread has finished (or disconnect() releases the wait)
        if (mUsbCond != null) {
            // close() runs before the open thread starts so that an earlier open() does not let
            // this call return at once, and the open thread's own open() is never erased.
            mUsbCond.block();
        }

        // The result depends only on whether a file descriptor exists, so a failed open, or a wait
        // released by disconnect before the open finished, returns false without starting the
        // reader.
        if (!mSPort.isSerialEnable()) {
            return false;
        }

        startIoManager();
        return true;
    }


    @Override
    protected boolean reallyDisConnect() {
        // The reader stops first so that no poll reads from the port while it is being closed.
        stopIoManager();
        closePort();
        return true;
    }

    private void closePort() {
        if (mSPort != null) {
            try {
                mSPort.close();
            } catch (IOException e) {
                Logger.e("closePort Error : " + e.getMessage());
            }
        }
    }

    @Override
    protected boolean reallyWriteData(byte[] data) {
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

    @Override
    protected void recieverMessage(Message msg) {
        super.recieverMessage(msg);
    }

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
        if (mExecutor != null) {
            // shutdownNow() is final for this executor, so startIoManager() creates a new one
            // before submitting the reader again.
            mExecutor.shutdownNow();
        }
    }

    private void startIoManager() {
        if (mSPort != null) {
            mSerialIoManager = new SerialIOManager(mSPort, mListener);
            mSerialIoManager.setCallback(this);
            if (mExecutor.isShutdown()) {
                mExecutor = Executors.newSingleThreadExecutor();
            }
            mExecutor.submit(mSerialIoManager);
        }
    }

    @Override
    public void connect() {
        super.connect();
    }

    @Override
    public void disconnect() {
        // Releases a reallyConnect blocked in block() before the base disconnect runs.
        if (mUsbCond != null) {
            mUsbCond.open();
        }
        super.disconnect();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void init() {
        // Does nothing when no port class matched, so no DEVICE_INITIAL status is sent in that
        // case.
        if (mSPort != null) {
            mSPort.setListener(mListener);
            mSPort.init(mUsbDeviceOption);
            onStatusChangedToUser(QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getCode(), QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getMessage());
        }

    }

    @Override
    public void parseRawData(byte[] data, int size) {
        // Text is split into NMEA sentences first; a null result skips broadcasting and location
        // building.
        List<String> nmeaStrings = DeviceUtils.splitToNmeaStrings(data);
        if (nmeaStrings != null) {
            broadcastNmeas(nmeaStrings, true);

            List<String> stringList = DeviceUtils.syncGgaAndRmc(nmeaStrings);
            BLog.e(STATUS_CODE,TAG + " ggarmc size: " + stringList.size());
            // At least two synced sentences (GGA and RMC) are needed to build a location; fewer
            // means this chunk yields no position.
            if (stringList != null && stringList.size() >= 2) {
                QxLocation qxLocation = DeviceUtils.transferLocationFromNmeas(stringList);
                if (qxLocation != null) {
                    onLocationChanged(qxLocation);
                } else {
                    BLog.e(STATUS_CODE,TAG +"invalid qxLocation : " + qxLocation);
                }
                stringList.clear();
            }
        }
    }


    /**
     * Opens the port off the caller's thread; any Throwable is caught, so mUsbCond is always
     * opened and reallyConnect never waits forever on a throwing open.
     */
    private class OpenThread extends Thread {

        @Override
        public void run() {
            try {
                //初始化设置波特率
                mSPort.open();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mUsbCond.open();
        }
    }
}
