/*
 * Reads the radio ID over the serial port in the background and reports it to the set-radio
 * listener on the UI thread. It repeats the same GPIO and 9600-baud setup used for configuration
 * and drains pending input. It then sends ATS104?, takes the ID from ackRespenseRadioId and sends
 * AT&WA. The ID string is the task result, with null standing for any failure. On command failures
 * restorePort puts back the saved baud rate; on success the same steps run inline.
 */
package com.torbetra.uart;

import com.torbetra.util.L;
import com.torbetra.util.SimpleTask;

class GetRadioIdTask extends SimpleTask {
    final UartControl uartControl;

    GetRadioIdTask( UartControl uartControl ) {
        this.uartControl = uartControl;
    }

    @Override
    public Object onBGThread(Object... param) {
        uartControl.startT = System.currentTimeMillis();
        // Captured before the GPIO steps, so the port is reopened at the end only if it was open
        // at the start.
        boolean wasConnected = uartControl.mSerialPort != null ? uartControl.mSerialPort.isConnected() : false;
        // open gpio
        if (!uartControl.gpioPower(true)) {
            L.e("=UartControl=gpioPower low fails");
            return null;
        }
        L.e("=UartControl=gpioPower low suc");
        if (!uartControl.gpioConfig(false)) {
            L.e("=UartControl=gpioConfig high fails");
            return null;
        }
        L.e("=UartControl=gpioConfig high suc");
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!uartControl.gpioPower(false)) {
            L.e("=UartControl=gpioPower high fails");
            return null;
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
        // Saved before switching to 9600, so that restorePort and the success path can put the
        // original rate back.
        uartControl.mOldBaudrate = uartControl.getBaudrate();
        uartControl.setBaudrate(9600);
        uartControl.openSerialPort();
        if (uartControl.mSerialPort != null) {
            if (!uartControl.mSerialPort.isConnected()) {
                L.e("=UartControl=open Serial Port fails");
                return null;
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
        // Up to 1024 stale bytes are read and discarded so they are not mistaken for the ATS104?
        // reply.
        uartControl.readInn(byteArray, 0, byteArray.length);

        try {
            // wait setup
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 查询
        uartControl.writeLine("ATS104?");
        // 检查返回值是不是OK
        String radioId = uartControl.ackRespenseRadioId();
        // ackRespenseRadioId returns null when no ID is read; the port is restored before the task
        // returns null.
        if (radioId == null) {
            L.e("=UartControl=ATS104 fails");
            restorePort(wasConnected);
            return null;
        }
        L.e("=UartControl=ATS104? suc==" + radioId);

        // 保存
        uartControl.writeLine("AT&WA");
        // 检查返回值是不是OK
        if (!uartControl.ackRespense()) {
            L.e("=UartControl=AT&WA fails");
            restorePort(wasConnected);
            return null;
        }
        L.e("=UartControl=AT&WA suc");
        uartControl.closeSerialPort();
        uartControl.setBaudrate(uartControl.mOldBaudrate);
        if (wasConnected) {
            // open
            uartControl.openSerialPort();
            if (uartControl.mSerialPort != null) {
                if (!uartControl.mSerialPort.isConnected()) {
                    L.i("=UartControl=open Serial Port fails");
                    return null;
                }
            }
            L.i("=UartControl=open 115200 Serial Port suc");
        }
        return radioId;
    }

    /**
     * Same steps as the success path's tail, but without checking the reopen. It returns nothing,
     * so callers return null themselves.
     */
    private void restorePort(boolean wasConnected) {
        uartControl.closeSerialPort();
        uartControl.setBaudrate(uartControl.mOldBaudrate);
        if (wasConnected) {
            uartControl.openSerialPort();
        }
    }

    @Override
    public void onException(Exception e, Object... params) {
        super.onException(e, params);
        L.e("=UartControl=SetRadioResult Fails=e=" + e);
    }

    @Override
    public void onUIThread(Object result, Object... params) {
        super.onUIThread(result, params);
        uartControl.isRead = true;
        String radioId = (String) result;
        if (uartControl.mOnSetRadioListener != null) {
            if (radioId != null) {
                // Code 202 is sent for both outcomes; a failure passes an empty string in place of
                // the ID, so listeners tell the cases apart by the string.
                uartControl.mOnSetRadioListener.SetRadioResult(radioId, 202);
                L.e("=UartControl=SetRadioResult suc");
            } else {
                uartControl.mOnSetRadioListener.SetRadioResult("", 202);
                L.e("=UartControl=SetRadioResult Fails");
            }
        }
        L.i("=UartControl=GetRadioIdTask-time-" + (System.currentTimeMillis() - uartControl.startT));
    }
}
