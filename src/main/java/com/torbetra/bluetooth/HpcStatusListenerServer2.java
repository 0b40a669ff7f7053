/*
 * Handles differential-server status changes for server type 2. Every status is first passed to
 * the app's server listener. On 200, unless setup has timed out, it sets work mode 1 and data link
 * 4, sends the mainframe command and arms the setup timeout with setTimeDelay. A failed send, or
 * code 102, 105 or 107, stops forwarding and posts OnSetStation_Fail_TAG to GeneralBluetooth's
 * handler.
 */
package com.torbetra.bluetooth;

import com.torbetra.hpcdif.OnServerConnectedStatusListener;

class HpcStatusListenerServer2 implements OnServerConnectedStatusListener {
    final GeneralBluetooth bluetooth;

    HpcStatusListenerServer2(GeneralBluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    @Override
    public void onStatusChanaged(int resultCode, String resultMsg) {
        if (bluetooth.onServerStatusListener != null) {
            bluetooth.onServerStatusListener.onStatusChanaged(resultCode, resultMsg);
        }
        switch (resultCode) {
            case 200:
                // A 200 after the setup has timed out is ignored and reconfigures nothing.
                if (bluetooth.mIsSetTimeout) {
                    return;
                }
                bluetooth.mWorkMode = 1;
                bluetooth.mDataLink = 4;
                bluetooth.serverType = 2;
                byte[] mainframe = bluetooth.mCommand.setMainframe(bluetooth.mWorkMode, bluetooth.mDataLink);
                bluetooth.isSuccess = false;
                bluetooth.isSuccess = bluetooth.sendCommand(mainframe);
                // setTimeDelay is called whether or not the send succeeded. After a success, the
                // setup completes when a station-setup message arrives or when SET_TIMEOUTMSG
                // fires.
                bluetooth.setTimeDelay();
                if (bluetooth.isSuccess) {
                    return;
                } else if (bluetooth.mHpcDiffHelp != null) {
                    bluetooth.mHpcDiffHelp.stop();
                }
                // On a send failure, forwarding stops and OnSetStation_Fail_TAG reports the setup
                // as failed.
                if (bluetooth.mHandler == null) {
                    return;
                }
                bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
                return;
            case 102:
            case 105:
            case 107:
                // These codes force isSuccess false, so the failure branch below always runs.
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
