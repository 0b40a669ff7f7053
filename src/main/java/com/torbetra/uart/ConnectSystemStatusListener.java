/*
 * Relays server connection status to the helper's outer listener, then drives the station-set flow
 * through the shared ConnectSystemHelp state. A connect status marks success, opens the diff
 * serial port if it is closed and schedules the station-set message on the helper's handler. The
 * statuses the code treats as failure or close mark failure, stop the network diff relay and post
 * the failure message. Once StationSetHandler has recorded a timeout, a later connect status
 * changes nothing.
 */
package com.torbetra.uart;

import com.torbetra.hpcdif.OnServerConnectedStatusListener;
import com.torbetra.util.L;

class ConnectSystemStatusListener implements OnServerConnectedStatusListener {
    final ConnectSystemHelp help;
    ConnectSystemStatusListener(ConnectSystemHelp connectSystemHelp){
        this.help=connectSystemHelp;
    }
    @Override
    public void onStatusChanaged(int key, String info) {
        L.e("ConnectSystemHelp" + " onStatusChanaged-==status::" + key + "==extras::" + info);
        if (help.onServerStatusListener != null)
            help.onServerStatusListener.onStatusChanaged(key, info);

        // 200 means the server connected. The diff serial port is opened if needed, and
        // OnSetStation_TAG follows 2 s later.
        if (key == 200) {
            //连接成功后的其他处理操作
            if (help.mIsSetTimeout) return;
            // Reached only when no timeout was recorded, so a timeout outcome that was already
            // reported is never turned into a success.
            help.isSuccess = true;
            if (!DiffUartControl.getDiffUartControl().isConnected()) {
                DiffUartControl.getDiffUartControl().openSerialPort();

                L.e(DiffUartControl.getDiffUartControl().isConnected() ? "ConnectSystemHelp open Diff Serial Port success" : "ConnectSystemHelp open Diff Serial Port fails");
            }
            if (help.mHandler != null)
                help.mHandler.sendEmptyMessageDelayed(ConnectSystemHelp.OnSetStation_TAG, 2000);//延迟给服务器差分
        } else if (key == 102 || key == 105 || key == 107) {
            //连接失败或关闭
            help.isSuccess = false;
            // isSuccess was cleared on the line above, so this check always passes for these keys.
            if (!help.isSuccess) {
                if (help.mHpcDiffHelp != null)
                    help.mHpcDiffHelp.stop();

                if (help.mHandler != null)
                    help.mHandler.sendEmptyMessage(ConnectSystemHelp.OnSetStation_Fail_TAG);
            }
        }
    }
}
