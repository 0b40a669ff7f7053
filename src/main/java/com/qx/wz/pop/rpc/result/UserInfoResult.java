/*
 * Result typed to UserInfo; each constructor passes its payload, code and message, or all three to
 * Result.
 */
package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.UserInfo;

/**
 * @Description 用户信息
 */

public class UserInfoResult extends  Result<UserInfo> {
    public UserInfoResult() {

    }

    public UserInfoResult(UserInfo result) {
        super(result);
    }

    public UserInfoResult(int code, String msg) {
        super(code, msg);
    }

    public UserInfoResult(int code, String msg, UserInfo result) {
        super(code, msg, result);
    }
}
