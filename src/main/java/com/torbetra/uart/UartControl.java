/*
 * Owns the single radio serial port on /dev/ttyMT0 and the GPIO lines that power and configure the
 * radio. Normal traffic flows through read, which forwards each chunk to the registered
 * OnUartListener. The radio configuration calls clear isRead to pause that path, store their
 * parameters in package fields and start a background task. Replies are read through readInn, and
 * ackRespense or ackRespenseRadioId wait for an OK reply. Both wait methods keep bytes in
 * mDataBuffer across reads, so a reply split over several chunks is still found, and they give up
 * after WAIT_DATA_TIME milliseconds.
 */
package com.torbetra.uart;

import android.content.Context;

import com.torbetra.model.HpcTypeModel;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.TaskManager;
import com.torbetra.util.U;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UartControl {


    private static final String TAG = "=UartControl=";
    /**
     * Bound in milliseconds on each wait in ackRespense and ackRespenseRadioId: 10000 ms, or 10 s.
     */
    public static final int WAIT_DATA_TIME = 10000;

    /**
     * sysfs nodes written by gpioPower and gpioConfig on new-radio devices.
     */
    private static final String GPIO_1 = "/sys/devices/platform/ext_gps/extgpio_16";
    private static final String GPIO_2 = "/sys/devices/platform/ext_gps/extgpio_15";


    /**
     * Null until openSerialPort succeeds and again after closeSerialPort; every I/O method checks
     * for null and then does nothing.
     */
    SerialPort mSerialPort;


    /**
     * Used only by the next openSerialPort; changing it does not reconfigure a port that is
     * already open.
     */
    private int mBaudrate = 115200;
    int mOldBaudrate = 115200;

    private OnUartListener mOnUartListener;

    private Context mContext;

    /**
     * volatile lets the double-checked locking in getUartControl publish a fully built instance.
     */
    private static volatile UartControl mUartControl;

    /**
     * The context from the first call is kept for the life of the singleton; contexts passed on
     * later calls are ignored.
     */
    public static UartControl getUartControl(Context context) {
        if (mUartControl == null) {
            synchronized (UartControl.class) {
                if (mUartControl == null)
                    mUartControl = new UartControl(context);
            }
        }
        return mUartControl;
    }

    private UartControl(Context context) {
        mContext = context;
    }


    public void setBaudrate(int baudrate) {
        mBaudrate = baudrate;
    }


    /**
     * Writes the first len bytes. A null port or an IOException drops the data, leaving only a
     * stack trace.
     */
    public void write(byte[] bytes, int len) {
        try {
            if (mSerialPort != null) {
                mSerialPort.write(bytes,0,len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads at most the count reported by getAvailableByte, capped at len, and returns the count
     * actually read. Returns 0 while isRead is false, which a configuration task sets so
     * it can read the port itself.
     */
    public int read(byte[] bytes, int off, int len) {
        if (isRead) {
            int buffer_len=0;
            if(mSerialPort!=null) {
                try {
                    buffer_len=mSerialPort.getAvailableByte();
                    if(buffer_len<=0) return 0;
                    buffer_len=Math.min(buffer_len, len);
                    // The port may return fewer bytes than asked; that count is what gets
                    // forwarded and returned.
                    buffer_len=mSerialPort.read(bytes, off, buffer_len);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.append(e,true);
                    buffer_len=0;
                }
            }if(mOnUartListener!=null){
                L.i("UartControl read4::len=="+buffer_len);
                if(buffer_len>0) {
                    // The listener receives the buffer_len bytes copied into the array.
                    mOnUartListener.onReceive(bytes, buffer_len);
                }
            }
            return buffer_len;
        } else {
            return 0;
        }
    }

    /**
     * Replaces any earlier listener; one listener at a time receives bytes from read and readInn.
     */
    public void setOnUartListener(OnUartListener onUartListener) {
        mOnUartListener = onUartListener;
    }

    /**
     * 读取字符数据，读取被暂停时返回0
     *
     * @param buffer
     * @param off
     * @param len
     * @return
     */
    public int read(char[] buffer, int off, int len) {
        if (isRead) {
            int count = 0;
            try {
                if (mSerialPort != null) {
                    count = mSerialPort.read(buffer, off, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Returns 0 when the port is null or the read failed.
            return count;
        } else {
            return 0;
        }


    }

    /**
     * Failures are printed and swallowed, so the caller gets no sign that the line was not sent.
     */
    public void writeLine(String message) {
        try {
            if (mSerialPort != null) {
                mSerialPort.writeLine(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null while reading is paused, when the port is closed, or when the read throws.
     */
    public String readExisting() {
        String line = null;
        if (isRead) {
            try {
                if (mSerialPort != null) {
                    line = mSerialPort.readExisting();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return line;
    }


    public int getBaudrate() {
        return mBaudrate;
    }


    /**
     * Opens /dev/ttyMT0 at the current mBaudrate with a third argument of 0. On IOException the
     * field keeps its previous value and the error is sent to Logger.
     */
    public void openSerialPort() {
        try {
            mSerialPort = new SerialPort(new File("/dev/ttyMT0"), mBaudrate, 0);
            L.e(TAG + "open Serial Port ,Baudrate is " + mBaudrate);
        } catch (IOException e) {
            Logger.append(e,true);
            e.printStackTrace();
        }
    }


    public boolean isConnected() {

        if (mSerialPort != null) {
            return mSerialPort.isConnected();
        } else {
            return false;
        }

    }

    /**
     * Clearing the field makes isConnected return false and turns reads and writes into no-ops
     * until the port is reopened.
     */
    public void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort.setConnected(false);
            mSerialPort = null;
        }

    }

    public SerialPort getSerialPort() {


        if (mSerialPort != null) {
            return mSerialPort;
        } else {
            return null;
        }
    }

    /*true拉低3.3V，false拉高*/
    public boolean vcc33(boolean isFlag) {
        if (isFlag) {
            return SerialPort.SETVCC33LOW();
        } else {
            return SerialPort.SETVCC33HIGH();
        }

    }

    /**
     * On new-radio devices, true writes "0" and false writes "1" to GPIO_1. On old-radio devices
     * it drives GPIO96 low or high. Any other device returns false without touching hardware.
     */
    public boolean gpioPower(boolean isFlag) {
        if (HpcTypeModel.isSupportedNewRadio(mContext)) {
            return TestUtils.WriteNodeFile(GPIO_1, isFlag ? "0" : "1");
        } else if (HpcTypeModel.isSupportedOldRadio(mContext)) {
            if (isFlag) {
                return SerialPort.SETGPIO96LOW();
            } else {
                return SerialPort.SETGPIO96HIGH();
            }
        }

        return false;

    }

    /**
     * Same mapping as gpioPower, using GPIO_2 on new-radio devices and GPIO98 on old ones.
     */
    public boolean gpioConfig(boolean isFlag) {
        if (HpcTypeModel.isSupportedNewRadio(mContext)) {
            return TestUtils.WriteNodeFile(GPIO_2, isFlag ? "0" : "1");
        } else if (HpcTypeModel.isSupportedOldRadio(mContext)) {
            if (isFlag) {
                return SerialPort.SETGPIO98LOW();
            } else {
                return SerialPort.SETGPIO98HIGH();
            }
        }
        return false;

    }

    /**
     * Drives the config line low, waits 1 s, drives the power line high and waits 100 ms. It
     * returns true only if both writes succeed, and a failed config step skips the power step. The
     * caller is blocked for about 1.1 s.
     */
    public boolean initOpenPower() {
        boolean isSuc=false;
        //gpio_config
        if (this.gpioConfig(true)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            L.e(TAG + "gpioConfig low suc");

            if (this.gpioPower(false)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                L.e(TAG + "gpioPower high suc");
                isSuc= true;
            }
            else{
                L.e(TAG + "gpioPower high fails");
                isSuc= false;
            }
        }
        else{
            L.e(TAG + "gpioConfig low fails");
            isSuc= false;
        }
        return isSuc;

    }


    //radio set


    public void setOnSetRadioListener(OnSetRadioListener onSetRadioListener) {
        mOnSetRadioListener = onSetRadioListener;
    }


    /**
     * Set to 1 by radioConfigToMaster and 2 by radioConfigToSlave, together with mId, mArBaudrate,
     * ConfigModelStr and mPower, before ConfigRadioTask is started; -1 means no configuration yet.
     */
    int ConfigModel = -1;
    String mId;
    int mArBaudrate;
    String ConfigModelStr = "";
    /**
     * While false, both read overloads and readExisting return nothing, so normal polling cannot
     * consume radio replies; readInn ignores this flag.
     */
    boolean isRead = true;
    int mPower = -1;

    /**
     * Stores the master parameters, pauses normal reads and hands the work to ConfigRadioTask on
     * TaskManager. It returns before the radio answers.
     */
    public void radioConfigToMaster(final String ID, int ARBaudrate, double nPower) {
        mId = ID;
        mArBaudrate = ARBaudrate;
        ConfigModel = 1;
        ConfigModelStr = "ConfigMaster";
        int power;
        isRead = false;
        // nPower is matched exactly: 0.1, 0.2, 0.5, 1 and 2 map to 20, 23, 27, 30 and 33. Any
        // other value, for example 0.3, falls back to 30.
        if (0.1 == nPower) {
            power = 20;
        } else if (0.2 == nPower) {
            power = 23;
        } else if (0.5 == nPower) {
            power = 27;
        } else if (1 == nPower) {
            power = 30;
        } else if (2 == nPower) {
            power = 33;
        } else {
            power = 30;
        }
        mPower = power;

        TaskManager.getInstance().async(new ConfigRadioTask(this));


    }

    /**
     * Returns at once; the ID is fetched by GetRadioIdTask, with normal reads paused.
     */
    public void getRadioId() {
        isRead = false;
        TaskManager.getInstance().async(new GetRadioIdTask(this));
    }


    public void radioConfigToSlave(final String ID, int ARBaudrate) {
        mId = ID;
        mArBaudrate = ARBaudrate;
        ConfigModel = 2;
        ConfigModelStr = "ConfigSlave";
        isRead = false;
        // Slave setup takes no power argument, so mPower is reset to -1.
        mPower = -1;

        TaskManager.getInstance().async(new ConfigRadioTask(this));


    }

    OnSetRadioListener mOnSetRadioListener;
    long startT;


    /**
     * 等待电台返回"OK"（大小写均可），超时时间为WAIT_DATA_TIME
     *
     * @return
     */

    final boolean ackRespense() {

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        boolean isSuc = false;

        byte[] buffer = new byte[512];
        // The start time bounds the whole wait, so a stream of data with no OK still times out
        // after WAIT_DATA_TIME.
        long startT = System.currentTimeMillis();
        while (!isSuc) {
            try {
                int len = readInn(buffer, 0, buffer.length);
                // No bytes yet: retry every 10 ms until the timeout.
                if (len == 0) {
                    if ((System.currentTimeMillis() - startT) < WAIT_DATA_TIME) {
                        Thread.sleep(10);
                        continue;
                    } else {
                        isSuc = false;
                        L.e(":::ackRespense read timeout:::");
                        break;
                    }

                } else {
                    byte[] bytes = Arrays.copyOfRange(buffer, 0, len);
                    // With DATA_BUFFER at 12288, the buffer is emptied once it holds more than
                    // 12288*4/5 = 9830 bytes, which can discard the start of a reply.
                    if (mDataBuffer.size() > (DATA_BUFFER * 4 / 5))
                        mDataBuffer.clear();

                    // Bytes accumulate across reads, so an O that ends one chunk and a K that
                    // starts the next still match.
                    U.appendList(mDataBuffer, bytes);

                    if ((mDataBuffer != null) && (mDataBuffer.size() > 0)) {
                        for (int i = 0; i < mDataBuffer.size(); i++) {

                            // O or o followed by K or k, so "OK", "Ok", "oK" and "ok" all succeed.
                            if ((mDataBuffer.get(i) == 0x4f) || mDataBuffer.get(i) == 0x6f) {
                                // An O as the last byte may be completed by the next chunk, so the
                                // scan stops and more data is awaited.
                                if (mDataBuffer.size() <= i + 1) {
                                    break;
                                } else {
                                    if ((mDataBuffer.get(i + 1) == 0x4b) || mDataBuffer.get(i + 1) == 0x6b) {
                                        L.i("ackRespense.ok::" + new String(buffer, 0, len));
                                        isSuc = true;
                                        // Clearing keeps this OK from satisfying the next wait.
                                        mDataBuffer.clear();
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        isSuc = true;
                                        break;
                                    }
                                }
                            }

                        }
                    }

                }
                // After a success the while condition ends the loop. Otherwise each chunk without
                // OK costs 20 ms of sleep before the next read.
                if (isSuc) continue;
                else {
                    Thread.sleep(10);
                    if ((System.currentTimeMillis() - startT) < WAIT_DATA_TIME) {
                        Thread.sleep(10);
                        L.i("thread len continue ==" + len);
                        continue;
                    } else {
                        L.e(":::ackRespense read timeout:::");
                        break;
                    }
                }

            } catch (InterruptedException e) {
                // An interrupt ends the wait and returns the current result, false unless OK was
                // already seen.
                e.printStackTrace();
                break;
            }

        }
        return isSuc;

    }

    private List<Byte> mDataBuffer = new ArrayList<>(new ArrayList<Byte>());
    private static int DATA_BUFFER = 4 * 1024 * 3;

    //获取ID
    final String ackRespenseRadioId() {

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean isSuc = false;
        byte[] buffer = new byte[512];
        long startT = System.currentTimeMillis();

        // Stays null unless an ID framed by CR LF pairs is found before the timeout or an
        // interrupt.
        String radioId = null;
        while (!isSuc) {
            try {
                int len = readInn(buffer, 0, buffer.length);
                if (len == 0) {
                    if ((System.currentTimeMillis() - startT) < WAIT_DATA_TIME) {
                        Thread.sleep(10);
                        continue;
                    } else {
                        L.e(":::ackRespense read timeout:::");
                        break;
                    }

                } else {
                    byte[] bytes = Arrays.copyOfRange(buffer, 0, len);
                    if (mDataBuffer.size() > (DATA_BUFFER * 4 / 5))
                        mDataBuffer.clear();

                    U.appendList(mDataBuffer, bytes);

                    if ((mDataBuffer != null) && (mDataBuffer.size() > 0)) {
                        for (int i = 0; i < mDataBuffer.size(); i++) {

                            if ((mDataBuffer.get(i) == 0x4f) || mDataBuffer.get(i) == 0x6f) {
                                if (mDataBuffer.size() <= i + 1) {
                                    break;
                                } else {
                                    // An OK without a CR LF right before it, or with no earlier CR
                                    // LF, is passed over, and the scan keeps looking.
                                    if ((mDataBuffer.get(i + 1) == 0x4b) || mDataBuffer.get(i + 1) == 0x6b) {
                                        //ID位于"OK"之前的两个\r\n之间
                                        if (i >= 2 && mDataBuffer.get(i - 2) == 0x0d && mDataBuffer.get(i - 1) == 0x0a) {
                                            // Searches backward for the CR LF that opens the ID
                                            // line. For "\r\nAB\r\nOK", the O is at 6, the closing
                                            // CR LF at 4 and 5 and the opening one at 0 and 1, so
                                            // idBytes gets 6-0-4 = 2 bytes, "AB".
                                            for (int k = i - 3; k >= 0; k--) {
                                                if (mDataBuffer.get(k) == 0x0d && mDataBuffer.get(k + 1) == 0x0a) {
                                                    byte[] idBytes = new byte[i - k - 4];
                                                    for (int j = k + 2; j < i - 2; j++) {
                                                        idBytes[j - k - 2] = mDataBuffer.get(j);
                                                    }
                                                    L.i("ackRespense.ok1::" + new String(buffer, 0, len));

                                                    // Decoded with the platform default charset.
                                                    radioId = new String(idBytes, 0, idBytes.length);
                                                    L.i("ackRespense.ok::" + radioId);
                                                    // The break below leaves only the backward search;
                                                    // the outer scan then stops because the list is now
                                                    // empty.
                                                    mDataBuffer.clear();
                                                    try {
                                                        Thread.sleep(100);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    isSuc = true;
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                }
                            }

                        }
                    }

                }
                if (isSuc) continue;
                else {
                    Thread.sleep(10);
                    if ((System.currentTimeMillis() - startT) < WAIT_DATA_TIME) {
                        Thread.sleep(10);
                        L.i("thread len continue ==" + len);
                        continue;
                    } else {
                        L.e(":::ackRespense read timeout:::");
                        break;
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }

        }


        return radioId;

    }

    /**
     * Same logic as read(byte[]), but ignores isRead, so the wait methods can read while normal
     * reading is paused. Received bytes still go to the listener and are logged as text.
     */
    final int readInn(byte[] bytes, int off, int len) {
        int buffer_len=0;
        if (mSerialPort != null) {
            try {
                buffer_len=mSerialPort.getAvailableByte();
                if(buffer_len<=0) return 0;
                buffer_len=Math.min(buffer_len, len);
                buffer_len=mSerialPort.read(bytes, off, buffer_len);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.append(e,true);
                buffer_len=0;
            }
        }
        if(mOnUartListener!=null&&buffer_len>0){
            String aa = new String(bytes, 0, buffer_len);
            L.i("UartControl readInn5::"+aa);
            mOnUartListener.onReceive(bytes,buffer_len);
        }
        return buffer_len;
    }


    private static final int TIME_INTERVAL=10;


}
