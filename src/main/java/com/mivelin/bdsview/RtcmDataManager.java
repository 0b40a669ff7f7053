/*
 * Hands RTCM bytes to the inherited bleService, or does nothing when no service is set.
 */
package com.mivelin.bdsview;

public class RtcmDataManager extends BleManager{


    @Override
    public void OnSdkRunStatusChange(int iType, int iVal) {

    }

    public boolean InitRtcmDataManager() {
        if(bleService !=null){
            bleService.CtrlRtcmThread(true);
        }
        return true;
    }

    public int TxRtcmData(byte[] rtcm){
        if(bleService !=null){
            bleService.SdkData(rtcm, true);
        }
        // Reports the input length even when nothing was sent.
        return rtcm.length;
    }


}
