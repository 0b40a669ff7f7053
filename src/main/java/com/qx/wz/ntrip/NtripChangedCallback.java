/*
 * There is one method per event kind, so an implementation must handle all four; an error carries
 * both a message and a WzException.
 */
package com.qx.wz.ntrip;

import com.qx.wz.exception.WzException;

/**
 * Events of an NtripAlgorithm: RTCM data, status codes (CloudLogCode), errors and each GGA sent.
 */
public interface NtripChangedCallback {

    void onRtcmDatachanged(NtripSnippet snippet);

    void onStatusChanged(int code, String message);

    void onErrorChanged(String message, WzException exception);

    void getGGA(String gga);
}
