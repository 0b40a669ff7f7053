/*
 * Maps each error to a fixed int through getCode.
 */
package com.qx.wz.ntrip;

/**
 * Error codes of the NTRIP client.
 */
public enum NtripErrorCode {
    /**
     * The only constant, with code 3001.
     */
    NtripRunError(3001);

    private final int code;

    NtripErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
