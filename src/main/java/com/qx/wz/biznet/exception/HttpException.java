/*
 * Adds no state; it only lets callers tell a status failure apart from other QxExceptions by its
 * type.
 */
package com.qx.wz.biznet.exception;

/**
 * A reply whose HTTP status is not a success; the code is that status.
 */
public class HttpException extends QxException {

    public HttpException(int code, String msg) {
        super(code, msg);
    }
}
