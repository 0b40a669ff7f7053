/*
 * Maps numeric result codes from account requests onto ComonCode statuses in three forms: the
 * status code alone, an RtcmException carrying that code and message, or a check that returns on
 * success and throws otherwise. All three switches list the same input groups, so a new code must
 * be added to each of them to keep the forms consistent. Any input not listed falls to the
 * system-error status, and in transformCode and transformException that includes 0.
 */
package com.qx.wz.bizutils;

import com.qx.wz.biznet.exception.RtcmException;
import com.qx.wz.common.code.ComonCode;

/**
 * 将错误码转换，回调外部去
 * 21000 账号
 */
public final class RtcmAccountUtil {

    /**
     * Returns the ComonCode code for a raw result code. Several inputs share one status, and
     * unknown inputs return the system-error code instead of failing.
     */
    public static int transformCode(int code) {
        switch (code) {
            case 404:
                return ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode();
            // 1016 and 509 both yield the NTRIP user-max code, so callers cannot tell them apart
            // afterwards.
            case 1016:
            case 509:
                return ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode();
            case 4001:
            case 21002:
                return ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode();
            // These four inputs map to the same status as the default branch, so removing them
            // would not change the result; they only mark these values as expected.
            case 5001:
            case 29999:
            case -500:
            case -1:
                return ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode();
            // The 211xx account codes map one to one, except 21103 and 21107, which both yield the
            // disabled-account code; for example, transformCode(21107) returns the same value as
            // transformCode(21103).
            case 21101:
                return ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode();
            case 21100:
                return ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode();
            case 21102:
                return ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode();
            case 21103:
            case 21107:
                return ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode();
            case 21104:
                return ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode();
            case 21105:
                return ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode();
            case 21106:
                return ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode();
            // An unlisted value such as 0 or 12345 yields the system-error code.
            default:
                return ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode();
        }
    }

    /**
     * Builds, but does not throw, an RtcmException. Its code and message come from the same
     * ComonCode entry that transformCode would choose, so callers can decide whether to throw it
     * or pass it on.
     */
    public static RtcmException transformException(int code) {
        switch (code) {
            case 404:
                return new RtcmException(ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMsg());
            case 1016:
            case 509:
                return new RtcmException(ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getMsg());
            case 4001:
            case 21002:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMsg());
            case 5001:
            case 29999:
            case -500:
            case -1:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMsg());
            case 21101:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMsg());
            case 21100:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMsg());
            case 21102:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMsg());
            case 21103:
            case 21107:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMsg());
            case 21104:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMsg());
            case 21105:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMsg());
            case 21106:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMsg());
            // Here too 0 reaches the default branch and yields a system-error exception, unlike in
            // checkRtcmAccount.
            default:
                return new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMsg());
        }
    }

    /**
     * Returns normally only for 0. Every other input throws an RtcmException built from the same
     * mapping as the other two methods, with code and message taken from the ComonCode entry.
     */
    public static void checkRtcmAccount(int code, String msg) throws RtcmException {
        switch (code) {
            // 0 is the only success value; listing it first keeps it out of the default branch,
            // which would otherwise throw the system-error exception.
            case 0:
                return;
            case 404:
                throw new RtcmException(ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), ComonCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMsg());
            case 1016:
            case 509:
                throw new RtcmException(ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), ComonCode.QXWZ_STATUS_NTRIP_USER_MAX.getMsg());
            case 4001:
            case 21002:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMsg());
            case 5001:
            case -500:
            case -1:
            case 29999:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMsg());
            case 21101:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMsg());
            case 21100:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMsg());
            case 21102:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMsg());
            case 21103:
            case 21107:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMsg());
            case 21104:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMsg());
            case 21105:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMsg());
            case 21106:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMsg());
            // An unknown code such as 12345 throws the system-error exception, so this method
            // never returns normally for an unrecognised value.
            default:
                throw new RtcmException(ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(), ComonCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMsg());
        }
    }
}
