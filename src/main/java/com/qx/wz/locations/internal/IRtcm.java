/*
 * Contract for a correction client that is started with options and a listener, fed GGA sentences
 * and stopped. isStarted and getRtcmAccount let callers check its state.
 */
package com.qx.wz.locations.internal;

import com.qx.wz.common.bean.QxRtcmAccount;
import com.qx.wz.locations.Options;

/**
 * The internal RTCM client of the locations SDK: corrections for the GGA of the connected
 * receiver.
 */
public interface IRtcm {

    void startRtcm(Options options, RtcmListener listener);

    boolean isStarted();

    void sendGga(String gga);

    void stop();

    QxRtcmAccount getRtcmAccount();
}
