// Stand-in for the MiveLin BDSView SDK's BLE service (vendor SDK, not served): the calls RtcmDataManager makes.
package com.mivelin.bdsview;

public class BleService {

    public void CtrlRtcmThread(boolean run) {
    }

    public void SdkData(byte[] data, boolean rtcm) {
    }
}
