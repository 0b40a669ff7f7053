/*
 * Checked exception carrying an int code alongside the message and an optional cause. The code is
 * fixed at construction, and toString shows it together with the message.
 */
package com.qx.wz.exception;

/**
 * Checked exception of the SDK: a numeric code (see WzRtcmCode, ServerErrorCode) and a message.
 */
public class WzException extends Exception {

    private final int code;

    public WzException(int code, String message) {
        super(message);
        this.code = code;
    }

    public WzException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "WzException{code=" + code + ", message=" + getMessage() + "}";
    }
}
