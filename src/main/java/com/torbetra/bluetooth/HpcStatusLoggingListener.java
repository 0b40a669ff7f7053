/*
 * Handles differential-server status changes the same way as the server type 2 listener, and also
 * logs each status code and message on arrival. Every status goes to the app's server listener. On
 * 200, unless setup has timed out, it sets work mode 1 and data link 4, sends the mainframe
 * command, records server type 2 and arms the setup timeout. A failed send, or code 102, 105 or
 * 107, stops forwarding and posts OnSetStation_Fail_TAG.
 */
package com.torbetra.bluetooth;

import com.torbetra.hpcdif.OnServerConnectedStatusListener;
import com.torbetra.util.L;

class HpcStatusLoggingListener implements OnServerConnectedStatusListener {
    final GeneralBluetooth bluetooth;

    HpcStatusLoggingListener(GeneralBluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    @Override
    public void onStatusChanaged(int resultCode, String resultMsg) {
        L.e("GeneralBluetooth==onStatusChanaged-==status::" + resultCode + "==extras::" + resultMsg);
        if (bluetooth.onServerStatusListener != null) {
            bluetooth.onServerStatusListener.onStatusChanaged(resultCode, resultMsg);
        }
        switch (resultCode) {
            case 200:
                // A 200 after the setup timeout has fired does nothing more than the log and the
                // forwarding above.
                if (bluetooth.mIsSetTimeout) {
                    return;
                }
                bluetooth.mWorkMode = 1;
                bluetooth.mDataLink = 4;
                bluetooth.serverType = 2;
                byte[] mainframe = bluetooth.mCommand.setMainframe(bluetooth.mWorkMode, bluetooth.mDataLink);
                bluetooth.isSuccess = false;
                bluetooth.isSuccess = bluetooth.sendCommand(mainframe);
                // The timeout is armed after every send attempt, successful or not.
                bluetooth.setTimeDelay();
                if (bluetooth.isSuccess) {
                    return;
                } else if (bluetooth.mHpcDiffHelp != null) {
                    bluetooth.mHpcDiffHelp.stop();
                }
                if (bluetooth.mHandler == null) {
                    return;
                }
                bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
                return;
            case 102:
            case 105:
            case 107:
                // Failure codes set isSuccess false unconditionally, so the branch below is always
                // taken.
                bluetooth.isSuccess = false;
                if (!bluetooth.isSuccess) {
                    if (bluetooth.mHpcDiffHelp != null) {
                        bluetooth.mHpcDiffHelp.stop();
                    }
                    if (bluetooth.mHandler == null) {
                        return;
                    }
                    bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
