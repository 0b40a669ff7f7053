/*
 * Translates a server status code into a WzException that carries this SDK's ServerErrorCode and
 * keeps the server's message text. The Result overload first rejects a null result and then
 * delegates to the code/message overload. That overload returns normally only for code 0 and
 * throws for every other code.
 */
package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

/**
 * @Title: ApiResultUtil.java
 * @Package com.qx.wz.pop.util
 * @Description: API返回结果解析工具类
 */
public class ApiResultUtil {

    /**
     *@Title: checkApiResult
     *@Description: 解析错误码方法
     *@Return: void
     */
    public static void checkApiResult(Result result) throws
            WzException {
        if (result == null) {
            //结果为空 ，服务器无返回，抛默认服务端错误码
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
        }
        // A non-null result with code 0 passes whatever its data holds.
        checkApiResult(result.getCode(), result.getMessage());
    }


    /**
     *@Title: checkApiResult
     *@Description: 解析错误码方法
     *@Return: void
     */
    public static void checkApiResult(int code, String message) throws
            WzException {
        if (code == 0) {
            return;
        }
        // Several server codes share one local code: -1, -500 and 5001 all become INTERNAL_ERROR.
        // For example, code 4001 with message "appId missing" throws MISSING_PARAM with that same
        // message.
        switch (code) {
            //内部通讯错误
            case -1:
            //后端内部错误
            case -500:
                throw new WzException(ServerErrorCode.INTERNAL_ERROR.getCode(), message);

            //缺省参数错误
            case 4001:
                throw new WzException(ServerErrorCode.MISSING_PARAM.getCode(), message);

            // 1031: 日志信息存储失败
            case 1031:
                throw new WzException(ServerErrorCode.LOG_INFO_SAVE_ERROR.getCode(), message);

            // 1030: 日志信息已经存在
            case 1030:
                throw new WzException(ServerErrorCode.LOG_INFO_ALREADY_EXIST.getCode(), message);

            // 1032: 日志信息类别不存在
            case 1032:
                throw new WzException(ServerErrorCode.LOG_INFO_TYPE_NOT_EXIST.getCode(), message);
            // 1009 : POP:用户id 与app id 不匹配
            case 1009:
                throw new WzException(ServerErrorCode.POP_USER_ID_NOT_MACTH_APP_ID.getCode(), message);
            //1016:NTRIP :用户数超过最大值
            case 1016:
                throw new WzException(ServerErrorCode.MAX_NTRIP_USER_NUM_ERROR.getCode(), message);
            // 2001:轨迹ID 不存在
            case 2001:
                throw new WzException(ServerErrorCode.TRACK_ID_NOT_EXIST.getCode(), message);
            case 5001:
                throw new WzException(ServerErrorCode.INTERNAL_ERROR.getCode(), message);

            default:
                // Any nonzero code not listed, such as 404, becomes UNKNOWN_ERROR. The original
                // number is dropped and only the message is kept.
                throw new WzException(ServerErrorCode.UNKNOWN_ERROR.getCode(), message);
        }
    }

}
