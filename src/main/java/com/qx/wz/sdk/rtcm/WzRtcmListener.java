/*
 * Callback pair: one call per data slice, one per status change with a code and text.
 */
package com.qx.wz.sdk.rtcm;

/**
 * Receives RTCM corrections and status codes (see WzRtcmCode) from a WzRtcmManager.
 */
public interface WzRtcmListener {

    void onRtcmDatachanged(RtcmSnippet rtcmSnippet);

    void onStatusChanaged(int status, String message);
}
