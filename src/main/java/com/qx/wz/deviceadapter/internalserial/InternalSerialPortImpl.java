/*
 * Opens a SerialPort at a path and baud rate and serves reads, writes and closes on it, reporting
 * open failures to the listener. init() copies the path and nonzero baud rates from the options
 * and calls the setConfig hook. open() opens at the default rate, calls the sendCommands hook, and
 * then realOpen() reopens at the real rate when that rate differs. Both hooks are empty here.
 * read, write and close synchronize on this object, so a close cannot run in the middle of a read
 * or write.
 */
package com.qx.wz.deviceadapter.internalserial;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;

import java.io.IOException;

public class InternalSerialPortImpl implements InternalSerialPort {
    private final String TAG = InternalSerialPortImpl.class.getName();
    public SerialPort mSerialPort;
    protected QxDeviceListener mListener;
    public String mSerialPath = "";
    /**
     * 0 means unset; init only overwrites these with nonzero option values.
     */
    public int mDefaultBaudrate = 0;
    public int mRealBaudrate = 0;

    public String mVendor = "";
    public String mProduct = "";

    public UsbDeviceOption mUsbDeviceOption;

    @Override
    public void setDefaultBaudrate(int defaultBaudrate) {
        mDefaultBaudrate = defaultBaudrate;
    }

    @Override
    public int getDefaultBaudrate() {
        return mDefaultBaudrate;
    }

    @Override
    public void setRealBaudrate(int realBaudrate) {
        mRealBaudrate = realBaudrate;
    }

    @Override
    public int getRealBaudrate() {
        return mRealBaudrate;
    }

    @Override
    public void setSerialPath(String serialPath) {
        mSerialPath = serialPath;
    }

    @Override
    public String getSerialPath() {
        return mSerialPath;
    }

    @Override
    public void setVendor(String vendor) {
        mVendor = vendor;
    }

    @Override
    public String getVendor() {
        return mVendor;
    }

    @Override
    public void setProduct(String product) {
        mProduct = product;
    }

    @Override
    public String getProduct() {
        return mProduct;
    }

    @Override
    public void init(UsbDeviceOption usbDeviceOption) {
        if (usbDeviceOption != null) {
            mUsbDeviceOption = usbDeviceOption;
            setSerialPath(usbDeviceOption.getSerialPath());
            // setConfig runs after the path is set but before the baud rates are copied.
            setConfig();
            if (usbDeviceOption.getDefaultBaudRate() != 0) {
                setDefaultBaudrate(usbDeviceOption.getDefaultBaudRate());
            }
            if (usbDeviceOption.getRealBaudRate() != 0) {
                setRealBaudrate(usbDeviceOption.getRealBaudRate());
            }
        }
    }

    @Override
    public void open() throws IOException {
        try {
            // An existing SerialPort is reused, so calling open twice does not open a second
            // descriptor.
            if (mSerialPort == null) {
                mSerialPort = new SerialPort(getSerialPath(), getDefaultBaudrate(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null descriptor means the native open failed. With a listener set, the failure is
        // reported and open stops before sendCommands.
        if (mSerialPort == null || mSerialPort.getFd() == null) {
            if (mListener != null) {
                mListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_OPEN_SERIAL_FAILURE.getCode(), QxSdkStatus.QXWZ_STATUS_OPEN_SERIAL_FAILURE.getMessage()
                        + ",Path: " + getSerialPath() + ",Baudrate: " + getDefaultBaudrate());
                return;
            }
        }
        // sendCommands runs while the port is still at the default rate, before any switch to the
        // real rate.
        sendCommands();
        realOpen();
    }

    public void realOpen() throws IOException {

        // No switch happens when the real rate is 0 or equals the default. For example, default
        // 9600 and real 115200 closes the port and reopens it at 115200.
        if (getRealBaudrate() == 0 || getDefaultBaudrate() == getRealBaudrate()) {
            return;
        }
        // close() nulls mSerialPort, so the null check below always creates a new port at the real
        // rate.
        close();
        try {
            if (mSerialPort == null) {
                mSerialPort = new SerialPort(getSerialPath(), getRealBaudrate(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSerialPort == null || mSerialPort.getFd() == null) {
            if (mListener != null) {
                mListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_OPEN_SERIAL_FAILURE.getCode(), QxSdkStatus.QXWZ_STATUS_OPEN_SERIAL_FAILURE.getMessage()
                        + ",Path: " + getSerialPath() + ",Baudrate: " + getRealBaudrate());
            }
        }
    }

    public void sendCommands() {

    }

    public void setConfig() {

    }

    @Override
    public synchronized void close() throws IOException {
        // Both streams are closed before the native close, and the field is nulled so the next
        // open builds a new SerialPort.
        if (mSerialPort != null) {
            if (mSerialPort.getOutputStream() != null) {
                mSerialPort.getOutputStream().close();
            }
            if (mSerialPort.getInputStream() != null) {
                mSerialPort.getInputStream().close();
            }
            if (mSerialPort.getFd() != null) {
                mSerialPort.close();
            }
            mSerialPort = null;
        }

    }

    @Override
    public synchronized int read(byte[] dest, int timeOut) throws IOException {
        // Returns -1 when there is no open port or the read throws; otherwise returns the stream's
        // byte count for a read into the whole of dest.
        int ret = -1;
        try {
            if (mSerialPort != null && mSerialPort.getInputStream() != null) {
                ret = mSerialPort.getInputStream().read(dest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public synchronized int write(byte[] src, int timeOut) throws IOException {
        boolean written = false;
        try {
            if (mSerialPort != null && mSerialPort.getOutputStream() != null) {
                mSerialPort.getOutputStream().write(src);
                written = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the full length on success; -1 means no port or a failed write, since the
        // IOException is caught here.
        return written ? src.length : -1;
    }

    @Override
    public void setListener(QxDeviceListener listener) {
        mListener = listener;
    }

    public QxDeviceListener getListener() {
        return mListener;
    }

    @Override
    public boolean isSerialEnable() {
        // SerialIOManager and the adapter use this to tell whether the port is usable after open.
        return mSerialPort != null && mSerialPort.getFd() != null;
    }
}
