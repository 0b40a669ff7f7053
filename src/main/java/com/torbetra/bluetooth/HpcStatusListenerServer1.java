/*
 * Handles differential-server status changes for server type 1. Every status is forwarded to the
 * app's server listener first. On 200, unless setup has already timed out, it sets work mode 1 and
 * data link 4 and sends the mainframe command. On a failed send, or on codes 102, 105 or 107, it
 * stops forwarding and posts OnSetStation_Fail_TAG. Unlike server type 2, no setup timeout is
 * armed after the send.
 */
package com.torbetra.bluetooth;

import com.torbetra.hpcdif.OnServerConnectedStatusListener;

class HpcStatusListenerServer1 implements OnServerConnectedStatusListener {
    final GeneralBluetooth bluetooth;

    HpcStatusListenerServer1(GeneralBluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    @Override
    public void onStatusChanaged(int resultCode, String resultMsg) {
        if (bluetooth.onServerStatusListener != null) {
            bluetooth.onServerStatusListener.onStatusChanaged(resultCode, resultMsg);
        }
        switch (resultCode) {
            case 200:
                // Once the setup timeout has fired, a late 200 changes nothing.
                if (bluetooth.mIsSetTimeout) {
                    return;
                }
                bluetooth.mWorkMode = 1;
                bluetooth.mDataLink = 4;
                bluetooth.serverType = 1;
                byte[] mainframe = bluetooth.mCommand.setMainframe(bluetooth.mWorkMode, bluetooth.mDataLink);
                bluetooth.isSuccess = false;
                // The result of the send becomes the setup result; success leaves the outcome to
                // later station-setup messages.
                bluetooth.isSuccess = bluetooth.sendCommand(mainframe);
                if (bluetooth.isSuccess) {
                    return;
                } else if (bluetooth.mHpcDiffHelp != null) {
                    bluetooth.mHpcDiffHelp.stop();
                }
                // A failed send is reported as OnSetStation_Fail_TAG only when a handler exists.
                if (bluetooth.mHandler == null) {
                    return;
                }
                bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
                return;
            case 102:
            case 105:
            case 107:
                // These three codes always count as failure; the inner check cannot be false after
                // this assignment.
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
