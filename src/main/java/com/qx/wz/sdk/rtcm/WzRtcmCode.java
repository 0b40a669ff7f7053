/*
 * Enum pairing each numeric status code with a readable message, grouped in a 10001–10003 range, a
 * 1000–1033 range and a 2001–2012 range. getWzRtcmCode turns an int back into its constant by
 * scanning every value in declaration order. The numbers are not contiguous: 1008 to 1010, 1027 to
 * 1029 and 2009 match no constant, so lookups for them return null.
 */
package com.qx.wz.sdk.rtcm;

public enum WzRtcmCode {
    /**
     * These three codes sit above the 1000-range ones in declaration order only; lookup compares
     * values, so order does not affect the result.
     */
    QXWZ_STATUS_CHANGE_RTK_TO_RTD(10001, "Change Rtk To Rtd"),
    QXWZ_STATUS_CHANGE_HOST_FAILURE(10002, "Change Host Failure"),
    QXWZ_STATUS_ALREADY_USE_RTD(10003, "Already Use Rtd"),

    /**
     * Connection-state codes for the NTRIP link, reported alongside the identification and GGA
     * codes below.
     */
    QXWZ_STATUS_NTRIP_CONNECTED(1000, "Ntrip Connected"),
    QXWZ_STATUS_NTRIP_DISCONNECTED(1001, "Ntrip Disconnected"),

    /**
     * APP_KEY
     */
    QXWZ_STATUS_APPKEY_IDENTIFY_FAILURE(1002, "Appkey Identify Failure"),
    QXWZ_STATUS_APPKEY_IDENTIFY_SUCCESS(1003, "Appkey Identify Success"),

    /**
     * Network
     */
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004, "Network Unavailable"),

    QXWZ_STATUS_NTRIP_USER_MAX(1005, "Ntrip User Max"),
    QXWZ_STATUS_NTRIP_USER_NOT_EXIST(1006, "Ntrip User Not Exist"),
    QXWZ_STATUS_NTRIP_USER_IDENTIFY_SUCCESS(1007, "Ntrip User Identify Success"),
    QXWZ_STATUS_ILLEGAL_GGA(1011, "Illegal GGA"),
    QXWZ_STATUS_GGA_SEND_TIMEOUT(1012, "GGA Send Timeout"),

    QXWZ_STATUS_NTRIP_CONNECTING(1013, "Ntrip Connecting"),

    QXWZ_STATUS_NTRIP_RECEIVING_DATA(1014, "Ntrip Receiving Data"),

    QXWZ_STATUS_ILLEGAL_APP_KEY(1015, "Illegal App Key"),
    QXWZ_STATUS_ILLEGAL_APP_SECRET(1016, "Illegal APP SECRET"),
    QXWZ_STATUS_ILLEGAL_DEVICE_TYPE(1017, "Illegal Device type"),
    QXWZ_STATUS_ILLEGAL_DEVICE_ID(1018, "Illegal Device id"),
    QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE(1019, "Acquire Ntrip User Failure"),
    QXWZ_STATUS_SDK_INTERNAL_ERROR(1020, "SDK Internal Error"),
    QXWZ_STATUS_NTRIP_RTCM_SUCCESS(1021, "Ntrip Rtcm Success"),
    QXWZ_STATUS_NTRIP_UNAUTHORIZED(1022, "Ntrip Unauthorized"),
    QXWZ_STATUS_NULL_APP_KEY(1023, "Null AppKey"),
    QXWZ_STATUS_NULL_APP_SECRET(1024, "Null AppSecret"),
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025, "Null DeviceType"),
    QXWZ_STATUS_NULL_DEVICE_ID(1026, "Null DeviceId"),
    QXWZ_STATUS_RTCM_ALREADY_CLOSE(1030, "Rtcm Manager Already Close"),
    QXWZ_STATUS_ILLEGAL_RTCM_LISTENER(1031, "Null Rtcm Listener "),
    QXWZ_STATUS_RTCM_INITIAL_FAILURE(1032, "Rtcm Initial Failure"),
    QXWZ_STATUS_SO_LOADED_FAILURE(1033, "libqxsignature.so Loaded Failure"),

    /**
     * Openapi
     */
    QXWZ_STATUS_OPENAPI_PARAM_MISSING(2001, "Param Missing"),
    QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST(2002, "Account Not Exist"),
    QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT(2003, "Duplicate Account"),
    QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD(2004, "Incorrect Password"),
    QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT(2005, " The account is not activated, please goto www.provider.example to enable your subscription"),
    QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT(2006, "There is no avaiable account, please goto www.provider.example  to bind you deviceID"),
    QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER(2007, "No Related Popuser"),
    QXWZ_STATUS_OPENAPI_SYSTEM_ERROR(2008, "System Error"),
    QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE(2010, "Account Expire"),
    QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE(2011, "Account Will Expire"),
    QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE(2012, "The current account does not automatically binding");

    /**
     * Every code in this enum is distinct; a new constant must keep it so, or getWzRtcmCode would
     * return whichever duplicate is declared first.
     */
    private int code;
    private String message;

    private WzRtcmCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear scan over a fresh values() array on each call; for example 1012 returns
     * QXWZ_STATUS_GGA_SEND_TIMEOUT and 1009 falls through to null, which callers must handle.
     */
    public static WzRtcmCode getWzRtcmCode(int codeValue) {
        WzRtcmCode[] codeArray = values();
        for (WzRtcmCode code : codeArray) {
            if (codeValue == code.getCode()) {
                return code;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
