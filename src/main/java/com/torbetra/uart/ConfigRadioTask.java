/*
 * Reconfigures a radio module over the serial port on a background thread and reports the outcome
 * on the UI thread. onBGThread toggles the GPIO lines, reopens the port at 9600 baud and drains
 * its input, then sends a chain of AT commands built from UartControl fields, checking each with
 * ackRespense before sending the next. Any command that fails goes through restoreBaudrate, which
 * puts back the saved baud rate. onUIThread then passes 200 or 201 to the set-radio listener. The
 * task reads and writes shared UartControl state: startT, mOldBaudrate, the baud rate, the port
 * and isRead.
 */
package com.torbetra.uart;

import com.torbetra.util.L;
import com.torbetra.util.SimpleTask;

class ConfigRadioTask extends SimpleTask {
    final UartControl uartControl;

    ConfigRadioTask( UartControl uartControl ) {
        this.uartControl = uartControl;
    }

    @Override
    public Object onBGThread(Object... param) {
        uartControl.startT = System.currentTimeMillis();
        // Taken before any step touches the port, so the final reopen at the old rate happens only
        // when the port was open at the start; a missing port counts as not connected.
        boolean wasConnected = uartControl.mSerialPort != null ? uartControl.mSerialPort.isConnected() : false;
        // open gpio
        if (!uartControl.gpioPower(true)) {
            L.e("=UartControl=gpioPower low fails");
            // A GPIO failure returns before the port is closed or its baud rate changed, so there
            // is nothing to restore yet.
            return false;
        }
        L.e("=UartControl=gpioPower low suc");
        if (!uartControl.gpioConfig(false)) {
            L.e("=UartControl=gpioConfig high fails");
            return false;
        }
        L.e("=UartControl=gpioConfig high suc");
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The second power call comes after the 10 ms pause that follows gpioConfig; the 1 s pause
        // after it comes before any serial traffic.
        if (!uartControl.gpioPower(false)) {
            L.e("=UartControl=gpioPower high fails");
            return false;
        }
        L.e("=UartControl=gpioPower high suc");
        try {
            // wait setup
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // reopen the port at 9600 baud for AT commands
        uartControl.closeSerialPort();
        // Must run before setBaudrate(9600): reading the rate afterwards would save 9600, and
        // restoreBaudrate could not put back the original rate. The ATS102 choice below also keys
        // off this saved value.
        uartControl.mOldBaudrate = uartControl.getBaudrate();
        uartControl.setBaudrate(9600);
        uartControl.openSerialPort();
        if (uartControl.mSerialPort != null) {
            if (!uartControl.mSerialPort.isConnected()) {
                L.e("=UartControl=open Serial Port fails");
                return false;
            }
        }
        L.e("=UartControl=open 9600 Serial Port suc:");
        try {
            // wait setup
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //read all data in buf
        byte[] byteArray = new byte[1024];
        // Reads up to 1024 bytes into a buffer that is never examined, clearing leftover input so
        // it is not taken as the reply to the first AT command.
        uartControl.readInn(byteArray, 0, byteArray.length);
        try {
            // wait setup
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // ConfigModel 1 sends AT&F1 and 2 sends AT&F2; any other value skips this step and goes
        // straight to ATS248.
        if (uartControl.ConfigModel == 1) {
            // 恢复出厂默认设置
            uartControl.writeLine("AT&F1");
            // 检查返回值是不是OK
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=AT&F1 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=AT&F1 suc");
        } else if (uartControl.ConfigModel == 2) {
            // 恢复出厂默认设置
            uartControl.writeLine("AT&F2");
            // 检查返回值是不是OK
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=AT&F2 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=AT&F2 suc");
        }

        // 设置
        uartControl.writeLine("ATS248=5");
        if (!uartControl.ackRespense()) {
            L.e("=UartControl=ATS248 fails");
            return restoreBaudrate(wasConnected);
        }
        L.e("=UartControl=ATS248 suc");
        // 设置
        if (9600 == uartControl.mOldBaudrate) {
            // The ATS102 value follows the saved port rate: 9600→7, 19200→5, 38400→3, 57600→2,
            // 115200→1. A port that was at 38400 gets ATS102=3; a rate outside this list sends no
            // ATS102 at all.
            uartControl.writeLine("ATS102=7");
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS102=7 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS102=7 suc");
        } else if (19200 == uartControl.mOldBaudrate) {
            uartControl.writeLine("ATS102=5");
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS102=5 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS102=5 suc");
        } else if (38400 == uartControl.mOldBaudrate) {
            uartControl.writeLine("ATS102=3");
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS102=3 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS102=3 suc");
        } else if (57600 == uartControl.mOldBaudrate) {
            uartControl.writeLine("ATS102=2");
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS102=2 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS102=2 suc");
        } else if (115200 == uartControl.mOldBaudrate) {
            uartControl.writeLine("ATS102=1");
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS102=1 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS102=1 suc");
        }
        // 设置
        if (19200 == uartControl.mArBaudrate) {
            // 设置
            uartControl.writeLine("ATS103=0");
            // ATS103 follows mArBaudrate, not the saved port rate: 19200→0, 115200→1, 172800→2.
            // Any other value sends no ATS103.
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS103=0 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS103=0 suc");
        } else if (115200 == uartControl.mArBaudrate) {
            uartControl.writeLine("ATS103=1");
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS103=1 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS103=1 suc");
        } else if (172800 == uartControl.mArBaudrate) {
            uartControl.writeLine("ATS103=2");
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS103=2 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS103=2 suc");
        }
        // 设置
        uartControl.writeLine("ATS104=" + uartControl.mId);
        // mId is appended as is, so an mId of 12 sends ATS104=12.
        if (!uartControl.ackRespense()) {
            L.e("=UartControl=ATS104 fails");
            return restoreBaudrate(wasConnected);
        }
        L.e("=UartControl=ATS104 suc");
        // 设置
        if (uartControl.mPower != -1 ) {
            // Reached only when mPower is not -1; a power of 20, for example, sends ATS108=20.
            uartControl.writeLine("ATS108=" + uartControl.mPower);
            if (!uartControl.ackRespense()) {
                L.e("=UartControl=ATS108 fails");
                return restoreBaudrate(wasConnected);
            }
            L.e("=UartControl=ATS108 suc");
        }
        // 保存设置
        uartControl.writeLine("AT&WA");
        // 检查返回值是不是OK
        if (!uartControl.ackRespense()) {
            L.e("=UartControl=AT&WA fails");
            return restoreBaudrate(wasConnected);
        }
        L.e("=UartControl=AT&WA suc");
        // After AT&WA is accepted, the port is closed and set back to the saved rate. It is
        // reopened only if it was connected at the start, so a port that was closed before the
        // task stays closed.
        uartControl.closeSerialPort();
        uartControl.setBaudrate(uartControl.mOldBaudrate);
        if (wasConnected) {
            // open
            uartControl.openSerialPort();
            // A failed reopen here returns false even though the radio accepted every command.
            if (uartControl.mSerialPort != null) {
                if (!uartControl.mSerialPort.isConnected()) {
                    L.i("=UartControl=open Serial Port fails");
                    return false;
                }
            }
            L.i("=UartControl=open " + uartControl.mOldBaudrate + " Serial Port suc");
        }
        return true;
    }

    /**
     * Shared failure exit for use once the port is at 9600. It closes the port, restores
     * mOldBaudrate and reopens the port only if it was connected before. It always returns false,
     * so callers can return its result directly.
     */
    private boolean restoreBaudrate(boolean wasConnected) {
        uartControl.closeSerialPort();
        uartControl.setBaudrate(uartControl.mOldBaudrate);
        if (wasConnected) {
            uartControl.openSerialPort();
        }
        return false;
    }

    @Override
    public void onException(Exception e, Object... params) {
        super.onException(e, params);
        L.e("=UartControl=SetRadioResult Fails=e=" + e);
    }

    @Override
    public void onUIThread(Object result, Object... params) {
        super.onUIThread(result, params);
        // isRead is set after a success and after a failure alike.
        uartControl.isRead = true;
        // result is the Boolean from onBGThread; true maps to code 200 and false to 201, and both
        // are sent with ConfigModelStr.
        boolean isTrue = (Boolean) result;

        if (uartControl.mOnSetRadioListener != null) {
            if (isTrue) {
                uartControl.mOnSetRadioListener.SetRadioResult(uartControl.ConfigModelStr, 200);
                L.e("=UartControl=SetRadioResult suc");
            } else {
                uartControl.mOnSetRadioListener.SetRadioResult(uartControl.ConfigModelStr, 201);
                L.e("=UartControl=SetRadioResult Fails");
            }
        }
        // startT was set at the start of onBGThread, so this logs the whole run in ms, including
        // 1210 ms of fixed pauses (10 + 1000 + 100 + 100).
        L.i("=UartControl=ConfigRadioTask-time-" + (System.currentTimeMillis() - uartControl.startT));
    }
}
