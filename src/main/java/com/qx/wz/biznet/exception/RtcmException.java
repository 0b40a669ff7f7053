/*
 * Adds no state; its type marks the error as account or RTCM related.
 */
package com.qx.wz.biznet.exception;

/**
 * An account or RTCM server error mapped to an SDK status code (see RtcmAccountUtil).
 */
public class RtcmException extends QxException {

    public RtcmException(int code, String msg) {
        super(code, msg);
    }
}
