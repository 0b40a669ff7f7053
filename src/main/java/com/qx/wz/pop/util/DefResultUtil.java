/*
 * Runs the same null and zero checks as the mapped translators, but passes the server's code and
 * message into the WzException unchanged.
 */
package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

/**
 * @Title: DefResultUtil.java
 * @Description: 默认的系统错误翻译服务
 */
public class DefResultUtil {

    public static void checkApiResult(Result result) throws
            WzException {
        if (result == null) {
            //结果为空 ，服务器无返回，抛默认服务端错误码
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
        }
        checkApiResult(result.getCode(), result.getMessage());
    }


    public static void checkApiResult(int code, String message) throws
            WzException {
        if (code == 0) {
            return;
        }

        // No lookup table is consulted: code 2001 with message "x" throws WzException(2001, "x").
        throw new WzException(code, message);
    }

}
