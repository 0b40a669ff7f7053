/*
 * Handles GeneralBluetooth's station-setup and timeout messages, updating the shared flags
 * isSuccess, mCheckSet and mIsSetTimeout. SET_TIMEOUTMSG, OnSetStation_TAG and
 * OnSetStation_Suc_TAG each end in one OnSetStation call with the set mode's message and
 * isSuccess, provided a setup listener is set. OnSetStation_Fail_TAG does the same unless the
 * setup has timed out or already succeeded. Read_Mainframe_TAG and message 7 take their own paths
 * and return early.
 */
package com.torbetra.bluetooth;

import android.os.Handler;
import android.os.Message;

import com.torbetra.model.ParamSetting;
import com.torbetra.util.L;

class GeneralBluetoothHandler extends Handler {
    final GeneralBluetooth bluetooth;

    GeneralBluetoothHandler(GeneralBluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    @Override
    public void handleMessage(Message msg) {

        // TIMEOUTMSG starts a reconnect only when a receiver exists; otherwise it falls through
        // the other checks and matches none of them.
        if (msg.what != GeneralBluetooth.TIMEOUTMSG || bluetooth.mConnectPerformer.getReceive() == null) {
            if (msg.what == GeneralBluetooth.SET_TIMEOUTMSG) {
                // A timeout forces isSuccess false and stops forwarding before the listener is
                // told, so the report carries false.
                bluetooth.isSuccess = false;
                // mIsSetTimeout makes later OnSetStation_Fail_TAG and Read_Mainframe_TAG messages
                // do nothing once the setup has timed out.
                bluetooth.mIsSetTimeout = true;
                bluetooth.mCheckSet = false;
                L.i("SET_TIMEOUTMSG:" + String.valueOf(bluetooth.mSetMode));
                if (bluetooth.mHpcDiffHelp != null) {
                    bluetooth.mHpcDiffHelp.stop();
                }
                if (bluetooth.mOnSetStationListener == null) {
                    return;
                }

            } else if (msg.what == GeneralBluetooth.OnSetStation_TAG) {
                // With GPS connected, data is requested twice, 50 ms apart. The sleeps run on the
                // handler's thread and hold it for about 100 ms.
                if (bluetooth.gpsConnected) {
                    for (int i = 0; i < 2; i++) {
                        bluetooth.requestData();
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                    }
                }
                if (bluetooth.mHpcDiffHelp != null) {
                    L.i("setRoverHpc-=设站成功后，再启动手簿网络转发差分==");
                    // Forwarding is started only by OnSetStation_TAG; OnSetStation_Suc_TAG reports
                    // success without starting it.
                    bluetooth.mHpcDiffHelp.start();
                }
                bluetooth.isSuccess = true;
                bluetooth.mCheckSet = false;
                L.i("OnSetStation_TAG:" + String.valueOf(bluetooth.mSetMode));
                // cancelTimeDelay runs before the listener check, so it happens even when nobody
                // listens.
                bluetooth.cancelTimeDelay();
                if (bluetooth.mOnSetStationListener == null) {
                    return;
                }

            } else if (msg.what == GeneralBluetooth.OnSetStation_Suc_TAG) {
                bluetooth.isSuccess = true;
                bluetooth.mCheckSet = false;
                if (bluetooth.gpsConnected) {
                    for (int i = 0; i < 2; i++) {
                        bluetooth.requestData();
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                    }
                }
                L.i("OnSetStation_Suc_TAG:" + String.valueOf(bluetooth.mSetMode));
                bluetooth.cancelTimeDelay();
                if (bluetooth.mOnSetStationListener == null) {
                    return;
                }

            } else if (msg.what == 8) {
                String path = (String) msg.obj;
                return;
            } else if (msg.what != GeneralBluetooth.OnSetStation_Fail_TAG) {
                if (msg.what == GeneralBluetooth.Read_Mainframe_TAG) {
                    if (bluetooth.mIsSetTimeout) {
                        return;
                    }
                    // mCheckSet goes true only while a mainframe read is in progress; every setup
                    // outcome above sets it back to false.
                    bluetooth.mCheckSet = true;
                    L.i("Read_Mainframe_TAG:" + String.valueOf(bluetooth.mSetMode));
                    bluetooth.readMainframe();
                } else if (msg.what == 7) {
                    String resultMsg;
                    // registDevResult 0 maps to the success message, and any other value, such as
                    // 1 or -1, maps to the failure message.
                    if (bluetooth.registDevResult == 0) {
                        resultMsg = "Register successfully";
                    } else {
                        resultMsg = "Register failed";
                    }
                    L.i("-GeneralBluetooth-OnRegistDevResult-resultCode:" + bluetooth.registDevResult + "-resultMsg:" + resultMsg);
                    if (bluetooth.mOnRegistDevListener != null) {
                        bluetooth.mOnRegistDevListener.OnRegistDevResult(bluetooth.registDevResult, resultMsg);
                    }
                }
                return;

            } else if (bluetooth.mIsSetTimeout) {
                return;
            } else {
                bluetooth.mCheckSet = false;
                L.i("OnSetStation_Fail_TAG:" + String.valueOf(bluetooth.mSetMode));
                // A failure that arrives after success is dropped. For example, OnSetStation_TAG
                // sets isSuccess true, a late OnSetStation_Fail_TAG then returns here, and no
                // second report is sent.
                if (bluetooth.isSuccess) {
                    return;
                }
                bluetooth.cancelTimeDelay();
                if (bluetooth.mOnSetStationListener == null) {
                    return;
                }
            }
            // Shared reporting point for the branches that did not return. It passes the current
            // isSuccess: false for timeout and failure, and true for the two success tags.
            bluetooth.mOnSetStationListener.OnSetStation(ParamSetting.getParamSetting().getSetModeMsg(bluetooth.mSetMode), bluetooth.isSuccess);
        } else {
            L.i("TIMEOUTMSG:" + String.valueOf(bluetooth.mTimer));
            // The receiver was checked non-null by the outer condition, so the reconnect starts on
            // it directly.
            bluetooth.mConnectPerformer.getReceive().startReconnect();
        }
    }
}
