/*
 * Checked exception whose text is stored twice, as the Exception message and in msg, so getMsg and
 * getMessage return the same value.
 */
package com.qx.wz.biznet.exception;

/**
 * Error of the SDK's HTTP layer and thread pool: a code and a message.
 */
public class QxException extends Exception {

    private final int code;
    private final String msg;

    public QxException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
