/*
 * Enumerates numeric error codes, each constant wrapping one int, with a reverse lookup from a
 * number back to its constant.
 */
package com.qx.wz.cloudlog.utils;

public enum ServerErrorCode {
    LOG_INFO_TYPE_NOT_EXIST(100),
    LOG_INFO_ALREADY_EXIST(101),
    LOG_INFO_SAVE_ERROR(102),
    /**
     * Ntrip account service error
     */
    MAX_NTRIP_USER_NUM_ERROR(120),
    POP_USER_ID_NOT_MACTH_APP_ID(121),

    TRACK_ID_NOT_EXIST(140),

    FAIL_TO_GET_SERVER_CONFIG_ERROR(150),

    /**
     * client entity related error
     */
    CLIENT_CREATE_DUPLICATE_ENTITY(160),

    CLIENT_CREATE_DUPLICATE_CONFIG(161),

    CLIENT_NOT_EXISTED_ENTITY(162),

    /**
     * Server DB error
     */
    SERVER_DB_ERROR(600),

    /**
     * Normal errors
     */
    RESULT_IS_NULL(300),
    DATA_NOT_EXISTS(301),
    DUPLICATE_ENTRY(302),
    MISSING_PARAM(400),
    INVALID_PARAM(401),
    NO_PERMISSION(403),
    INTERNAL_ERROR(500),

    UNKNOWN_ERROR(501),

    SERVER_ERROR(502);

    private int code;

    ServerErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals value.
     * All twenty codes are distinct, so at most one matches. An unknown number such as 999 yields
     * null, so callers must check the result before using it.
     */
    public static ServerErrorCode getServerErrorCode(int value) {
        ServerErrorCode[] values = ServerErrorCode.values();
        for (ServerErrorCode v : values) {
            if (value == v.getCode()) {
                return v;
            }
        }
        return null;
    }
}
