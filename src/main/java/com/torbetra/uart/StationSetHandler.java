/*
 * Runs the station-set state machine on the helper's handler, turning timeout, success, failure
 * and unsupported messages into at most one OnSetStation callback each. It writes the shared
 * isSuccess and mIsSetTimeout flags that the server status listeners also read. Once a timeout or
 * unsupported message sets mIsSetTimeout, later connect statuses and failure messages are ignored.
 * Only OnSetStation_TAG starts the network diff relay; OnSetStation_Suc_TAG reports success
 * without starting it.
 */
package com.torbetra.uart;

import android.os.Handler;
import android.os.Message;

import com.torbetra.model.ParamSetting;
import com.torbetra.util.L;

class StationSetHandler extends Handler{
    final ConnectSystemHelp help;
    /**
     * Handler() binds to the Looper of the thread that constructs it, so handleMessage runs on
     * that thread.
     */
    StationSetHandler( ConnectSystemHelp connectSystemHelp){
        help = connectSystemHelp;
    }
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ConnectSystemHelp.SET_TIMEOUTMSG) {
            help.isSuccess = false;
            // Setting this flag makes later connect statuses and failure messages no-ops.
            help.mIsSetTimeout=true;
            L.i("ConnectSystemHelp SET_TIMEOUTMSG:"+ help.mSetMode);
            if (help.mHpcDiffHelp != null)
                help.mHpcDiffHelp.stop();
            if (help.mOnSetStationListener != null)
                help.mOnSetStationListener.OnSetStation(ParamSetting.getParamSetting().getSetModeMsg(help.mSetMode), help.isSuccess);
        }else if (msg.what == ConnectSystemHelp.OnSetStation_TAG) {
            if (help.mHpcDiffHelp != null){
                L.i("ConnectSystemHelp setRoverHpc-=设站成功后，再启动手簿网络转发差分==");
                help.mHpcDiffHelp.start();
            }
            help.isSuccess=true;
            L.i("ConnectSystemHelp OnSetStation_TAG:"+ help.mSetMode);
            help.cancelTimeDelay();
            if (help.mOnSetStationListener != null)
                help.mOnSetStationListener.OnSetStation(ParamSetting.getParamSetting().getSetModeMsg(help.mSetMode), help.isSuccess);

        }else if(msg.what==ConnectSystemHelp.OnSetStation_Suc_TAG){
            help.isSuccess=true;
            L.i("ConnectSystemHelp OnSetStation_Suc_TAG:"+ help.mSetMode);
            help.cancelTimeDelay();
        if (help.mOnSetStationListener != null)
            help.mOnSetStationListener.OnSetStation(ParamSetting.getParamSetting().getSetModeMsg(help.mSetMode), help.isSuccess);

        }else if(msg.what==ConnectSystemHelp.NO_SUPPORTED_TAG){
            help.isSuccess=false;
            help.mIsSetTimeout=true;
            L.i("ConnectSystemHelp NO_SUPPORTED_TAG:"+ help.mSetMode);
            if (help.mHpcDiffHelp != null)
                help.mHpcDiffHelp.stop();
            // Reports the literal text "NoSupported" instead of the set-mode message.
            if (help.mOnSetStationListener != null)
                help.mOnSetStationListener.OnSetStation("NoSupported",help.isSuccess);
        }else if (msg.what == ConnectSystemHelp.OnSetStation_Fail_TAG) {
            // After a timeout or unsupported result has been reported, a late failure is dropped.
            if(help.mIsSetTimeout) return;
            L.i("ConnectSystemHelp OnSetStation_Fail_TAG:"+ help.mSetMode);
            help.cancelTimeDelay();
            // If a success was recorded first, the failure is not reported.
            if (help.isSuccess) return;
            if (help.mOnSetStationListener != null)
                help.mOnSetStationListener.OnSetStation(ParamSetting.getParamSetting().getSetModeMsg(help.mSetMode), help.isSuccess);
        }
    }
}
