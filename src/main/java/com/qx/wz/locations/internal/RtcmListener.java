/*
 * RealRtcm forwards the manager's callbacks here, and also calls onStatusChanged directly with a
 * code when starting fails.
 */
package com.qx.wz.locations.internal;

import com.qx.wz.sdk.rtcm.RtcmSnippet;

/**
 * Receives the corrections and statuses of the internal RTCM client.
 */
public interface RtcmListener {

    void onRtcmDataChanged(RtcmSnippet rtcmSnippet);

    void onStatusChanged(int statusCode, String statusMessage);
}
