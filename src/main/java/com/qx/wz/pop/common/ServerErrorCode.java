/*
 * Maps numeric server error codes to named constants, grouped by range: 300s for query results,
 * 400s for bad requests, 500s for system errors, 600 for database errors, and lower values for
 * specific failures.
 */
package com.qx.wz.pop.common;

public enum ServerErrorCode {

    LOG_INFO_TYPE_NOT_EXIST(100),
    LOG_INFO_ALREADY_EXIST(101),
    LOG_INFO_SAVE_ERROR(102),
    MAX_NTRIP_USER_NUM_ERROR(120),
    POP_USER_ID_NOT_MACTH_APP_ID(121),
    TRACK_ID_NOT_EXIST(140),
    FAIL_TO_GET_SERVER_CONFIG_ERROR(150),
    CLIENT_CREATE_DUPLICATE_ENTITY(160),
    CLIENT_CREATE_DUPLICATE_CONFIG(161),
    CLIENT_NOT_EXISTED_ENTITY(162),

    /** 数据库相关的错误 从600开始*/
    SERVER_DB_ERROR(600),       // 数据库错误

    /**参数校验不通过 从300开始*/
    RESULT_IS_NULL(300),         // 结果集为空
    DATA_NOT_EXISTS(301),        // 数据不存在
    DUPLICATE_ENTRY(302),        // 数据重复

    /**参数错误，从400开始*/
    MISSING_PARAM(400),         // 缺少参数
    INVALID_PARAM(401),         // 非法参数
    NO_PERMISSION(403),         // 无权限访问


    /**系统错误 从500开始 */

    INTERNAL_ERROR(500),         // 内部错误
    UNKNOWN_ERROR(501),          // 未知错误
    SERVER_ERROR(502),           // 服务端错误
    ;

    /**
     * Linear scan over values(); all codes are distinct, so 150 yields
     * FAIL_TO_GET_SERVER_CONFIG_ERROR, while an unlisted code such as 999 yields null, which
     * callers must check.
     */
    public static ServerErrorCode getServerErrorCode(int code){
        for (ServerErrorCode errorCode:values()) {
            if(code == errorCode.getCode()){
                return errorCode;
            }
        }
        return null;
    }

    ServerErrorCode(int code) {
        this.code = code;
    }

    private int code;
    public int getCode() {
        return code;
    }
}
