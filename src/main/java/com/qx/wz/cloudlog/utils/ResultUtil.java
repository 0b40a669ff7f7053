/*
 * Turns a server reply, or a bare result code, into either a normal return or a thrown WzException
 * whose code and message come from one WzRtcmCode constant. The Feed overload first rejects a null
 * reply. It then replaces the reply code with IS_EXPIRE when the returned account is flagged as
 * about to expire, and hands off to the int overload. The int overload holds the single
 * code-to-exception table. Zero means success, and any code missing from the table also returns
 * without throwing.
 */
package com.qx.wz.cloudlog.utils;

import com.qx.wz.biznet.Feed;
import com.qx.wz.cloudlog.beans.NtripAccount;

/**
 * Maps server result codes to {@link WzException}s.
 */
public class ResultUtil {

    /**
     * Code set locally when the returned account is flagged to expire. It is matched by its own
     * case label, so it must differ from every other label in the switch, because duplicate case
     * constants do not compile.
     */
    private final static int IS_EXPIRE = 20110;

    /**
     * @throws WzException if the result is null or reports an error.
     */
    public static void checkApiResult(Feed<NtripAccount> resultFeed) throws WzException {
        int code = 0;
        // A null reply is reported with ServerErrorCode.RESULT_IS_NULL (code 300), the only throw
        // here not built from a WzRtcmCode constant.
        if (resultFeed == null) {
            throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
        }
        code = resultFeed.getCode();
        NtripAccount data = resultFeed.getData();
        // The expiry flag outranks whatever the server reported: a reply with code 0, or with
        // 21102, whose account isToExpire() becomes 20110, and the switch then throws
        // ACCOUNT_WILL_EXPIRE with code 2011. A null data object leaves the server code unchanged.
        if (data != null && data.isToExpire()) {
            code = IS_EXPIRE;
        }
        checkApiResult(code, resultFeed.getMessage());
    }

    /**
     * @throws WzException if the code reports an error.
     */
    public static void checkApiResult(int code, String message) throws WzException {
        // Code 0 is success and returns at once; every other code goes through the switch.
        if (code == 0) {
            return;
        } else {
            // Several server codes collapse onto one client code, so the exception does not reveal
            // which one arrived. For example, -500, -1, 29999 and 5001 all give SYSTEM_ERROR
            // (2008), 21108, 509 and 1016 all give NTRIP_USER_MAX (1005), and 4001 and 21002 both
            // give PARAM_MISSING (2001).
            switch (code) {
                case -500: //System Error
                case -1: //System Error
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
                case 21106: //Account Expire
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
                case 21107: //The current account can be activated in terminal device
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_ACTIVABLE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_ACTIVABLE.getMessage());
                case 21108: //The max ntrip user num is reached
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(),
                            WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
                case 21109: //The current account has been activated
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ALREADY_ACTIVATED.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_ALREADY_ACTIVATED.getMessage());
                case 21110: //The current account is activated automatically
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_TERM_ACT_NOT_ALLOWED.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_TERM_ACT_NOT_ALLOWED.getMessage());
                case 21100: //Account Not Exist
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST.getMessage());
                case 21101: //Duplicate Account
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT.getMessage());
                case 21102: //Incorrect Password
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD.getMessage());
                case 21103: //The account is not activated
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_UNACTIVATED_ACCOUNT.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_UNACTIVATED_ACCOUNT.getMessage());
                case 21104: //There is no avaiable account
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());
                case 21105: // No related pop user
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER.getMessage());
                case IS_EXPIRE:  //Account will expire
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getMessage());
                case 29999: //System Error
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
                // The numbers matched here are server codes and the thrown ones are client codes,
                // so they differ: 401 yields ILLEGAL_APP_SECRET (1016) and 404 yields
                // ILLEGAL_APP_KEY (1015).
                case 401: //Illegal App Secret
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_SECRET.getCode(),
                            WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_SECRET.getMessage());
                case 404: //Illegal App Key
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(),
                            WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());
                case 509: //The maximum number of users reached
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(),
                            WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
                case 4001: //param missing
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMessage());
                case 21003: //param error
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_ERROR.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_ERROR.getMessage());
                case 21004: //The current account does not automatically binding
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE.getMessage());
                case 21002: //param missing
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_PARAM_MISSING.getMessage());
                // Server code 1016 is matched here and yields NTRIP_USER_MAX (1005); it is
                // unrelated to client code 1016, which belongs to ILLEGAL_APP_SECRET.
                case 1016: // The maximum number of users reached
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(),
                            WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
                case 5001://system error
                    throw new WzException(WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getCode(),
                            WzRtcmCode.QXWZ_STATUS_OPENAPI_SYSTEM_ERROR.getMessage());
                // Any nonzero code not listed, such as 21111, lands here and the method returns
                // normally, exactly as for code 0.
                default:
                    break;
            }
        }
    }
}
