/*
 * Only a constructor that passes code and message on to the SDK's WzException.
 */
package com.qx.wz.cloudlog.utils;

/**
 * The cloud log module's name for the SDK's checked exception (code + message).
 */
public class WzException extends com.qx.wz.exception.WzException {

    public WzException(int code, String message) {
        super(code, message);
    }
}
