/*
 * Handles status changes of the differential server connection. Each status is first forwarded to
 * the app's server listener. Code 200 switches the receiver to work mode 1 and data link 4 and
 * sends the mainframe command. Codes 102, 105 and 107 mark setup as failed. A failure on either
 * path stops forwarding and posts OnSetStation_Fail_TAG to GeneralBluetooth's handler, which
 * reports it.
 */
package com.torbetra.bluetooth;

import com.torbetra.hpcdif.OnServerConnectedStatusListener;
import com.torbetra.util.L;

/**
 * CORS variant: serverType 0. Unlike the server listeners, it logs the send result and does not
 * arm setTimeDelay, so no SET_TIMEOUTMSG timeout follows from this path.
 */
class HpcStatusListenerCors implements OnServerConnectedStatusListener {
    final GeneralBluetooth bluetooth;

    HpcStatusListenerCors(GeneralBluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    @Override
    public void onStatusChanaged(int resultCode, String resultMsg) {
        if (bluetooth.onServerStatusListener != null) {
            bluetooth.onServerStatusListener.onStatusChanaged(resultCode, resultMsg);
        }
        switch (resultCode) {
            case 200:
                // A 200 that arrives after SET_TIMEOUTMSG has ended the setup is ignored, so the
                // receiver is not reconfigured.
                if (bluetooth.mIsSetTimeout) {
                    return;
                }
                bluetooth.mWorkMode = 1;
                bluetooth.mDataLink = 4;
                bluetooth.serverType = 0;
                byte[] mainframe = bluetooth.mCommand.setMainframe(bluetooth.mWorkMode, bluetooth.mDataLink);
                bluetooth.isSuccess = false;
                // isSuccess holds sendCommand's result. A successful send returns without posting
                // any message from here.
                bluetooth.isSuccess = bluetooth.sendCommand(mainframe);
                L.i("setRoverHpcCORS-setMainframe-=result==" + bluetooth.isSuccess);
                if (bluetooth.isSuccess) {
                    return;
                } else if (bluetooth.mHpcDiffHelp != null) {
                    bluetooth.mHpcDiffHelp.stop();
                }
                // A failure goes through OnSetStation_Fail_TAG only when a handler exists.
                if (bluetooth.mHandler == null) {
                    return;
                }
                bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
                return;
            case 102:
            case 105:
            case 107:
                // isSuccess is forced false, so the check below always passes. Codes other than
                // 200, 102, 105 and 107 are only forwarded.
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
