/*
 * Translates a server status code into a WzRtcmCode for the RTCM SDK. Each thrown WzException
 * takes both its code and its message from the WzRtcmCode entry, so the server's message text is
 * discarded. A null result throws RESULT_IS_NULL, code 0 returns normally, and every other code
 * throws.
 */
package com.qx.wz.sdk.rtcm;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

/**
 * @Title: ResultUtil.java
 * @Description: 对错误码进行翻译
 */
public class ResultUtil {

    public static void checkApiResult(Result result) throws
            WzException {
        if (result == null) {
            //结果为空 ，服务器无返回，抛默认服务端错误码
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
        }
        // Only the result's code and message are read; its data plays no part here.
        checkApiResult(result.getCode(), result.getMessage());
    }

    /**
     * Only code decides the outcome, and no branch reads message.
     */
    public static void checkApiResult(int code, String message) throws
            WzException {
        if (code == 0) {
            return;
        }
        // Many server codes collapse to one SDK code, so the mapping cannot be reversed. -1, -500,
        // 5001, 29999 and any unlisted code all yield QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.
        switch (code) {
            //内部通讯错误 //后端内部错误
            case -1:
            case -500:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
            //非法AppKey
            case 404:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());
            //缺省参数错误
            case 4001:
            // Code 21002 falls through from 4001, so it is reported as
            // QXWZ_STATUS_OPENAPI_PARAM_MISSING with that entry's message.
            case 21002: // APP ID 不正确
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMessage());
            // 5001：未知错误 29999: 数据库操作失败
            case 29999:
            case 5001:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
            // 21106 : 账号过期
            case 21106:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
            // 21107：用户禁用&&21103:用户被禁用
            case 21107:
            // 21107 and 21103 both land here and share QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.
            case 21103:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMessage());
            // 21104：无账号可用
            case 21104:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());
            // 21105: 查询不到用户相关的终端设备信息
            case 21105:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMessage());
            // 21102: 密码错误
            case 21102:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMessage());
            // 21100: 账号不存在
            case 21100:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMessage());
            // 21101:重复账号
            case 21101:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMessage());
            // 509:超用户过期时间
            case 509:
            //1016:NTRIP :用户数超过最大值
            case 1016:
                // Both 509 and 1016 reach this line and yield QXWZ_STATUS_NTRIP_USER_MAX.
                throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
            // 21004 :绑定模块和用户名称不匹配
            case 21004:
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getMessage());

            default:
                // The default repeats the system-error mapping, so a code of 12345 throws the same
                // exception as -500.
                throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
        }
    }
}
