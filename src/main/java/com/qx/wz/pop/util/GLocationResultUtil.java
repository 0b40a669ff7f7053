package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

/**
 * @Title: GLocationResultUtil.java
 * @Package com.qx.wz.pop.util
 */
public class GLocationResultUtil {
    /**
     *@Title: checkApiResult
     *@Description: 解析错误码方法
     *@Return: void
     */
    public static void checkApiResult(Result result) throws
            WzException {
        // Null result is turned into RESULT_IS_NULL before any field is read.
        if (result == null) {
            //结果为空 ，服务器无返回，抛默认服务端错误码
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
        }
        checkApiResult(result.getCode(), result.getMessage());
    }


    /**
     *@Title: checkApiResult
     *@Description: 解析错误码方法
     *@Return: void
     */
    public static void checkApiResult(int code, String message) throws
            WzException {
        // Zero means success; all other codes throw.
        if (code == 0) {
            return;
        }

        //其余状态码，抛WzException，code--WzException.code, msg--WzException.msg
        throw new WzException(code, message);
    }
}
