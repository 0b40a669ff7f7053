package com.torbetra.bluetooth;

import java.util.Timer;

/**
 * Passes raw Bluetooth bytes to the parser and keeps a watchdog running. If no data comes within
 * mTimeDelay, RequestDataTask asks the device for data again.
 */
public class ByteReceiveListener implements OnReceiveListener {
    private final GeneralBluetooth generalBluetooth;

    public ByteReceiveListener(GeneralBluetooth generalBluetooth) {
        this.generalBluetooth = generalBluetooth;
    }

    @Override
    public void onReceive(byte[] bytes) {
        generalBluetooth.addDataToLib(bytes);

        if (generalBluetooth.mTimeDelay > 0) {
            // 推送数据，这里等待数据超时
            if (generalBluetooth.mTimer != null) {
                // A timer still inside its window is cancelled, since this arrival proves the data
                // is flowing; one past its window has already fired and is simply replaced.
                if ((System.currentTimeMillis() - generalBluetooth.mLastUpdateTime) < generalBluetooth.mTimeDelay) {
                    generalBluetooth.mTimer.cancel();
                    generalBluetooth.mTimer = null;
                }
            }
            generalBluetooth.mLastUpdateTime = System.currentTimeMillis();
            // A new Timer thread is started for every received chunk, so this runs once per read
            // on the receive path.
            generalBluetooth.mTimer = new Timer();
            try {
                generalBluetooth.mTimer.schedule(new RequestDataTask(generalBluetooth), generalBluetooth.mTimeDelay);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
