package com.milafen.android.common.exception;

/**
 * A RuntimeException represents an unexpected situation exception occurred in WZ SDK runtime.
 */
public class WzException extends RuntimeException {

    /**
     * Never null for exceptions built by these constructors, since errorEnum.message is read on
     * construction and a null enum throws.
     */
    private ErrorEnum mErrorEnum;

    /**
     * Constructs a new {@link WzException} class with the given {@code errorEnum}
     *
     * @param errorEnum the exception is representing.
     */
    public WzException(ErrorEnum errorEnum) {
        this(errorEnum, null);
    }

    /**
     * Constructs a new {@link WzException} class with the given {@code errorEnum}
     * and detail info.
     *
     * @param errorEnum the exception is representing.
     * @param message   the detail info of exception.
     */
    public WzException(ErrorEnum errorEnum, String message) {
        this(errorEnum, message, null);
    }

    /**
     * Constructs a new {@link WzException} class with the given {@code errorEnum},
     * detail info and cause {@code Throwable}
     *
     * @param errorEnum the exception is representing.
     * @param message   the detail info of exception.
     * @param cause     the cause of this {@code Throwable}
     */
    public WzException(ErrorEnum errorEnum, String message, Throwable cause) {
        // The detail is appended to the enum text, giving for example "无效的参数 - x"; a null message
        // keeps only the enum text.
        super(message == null ? errorEnum.message : errorEnum.message + " - " + message, cause);
        mErrorEnum = errorEnum;
    }

    /**
     * Returns the numeric code of the enum, 1 to 23 in the list below.
     */
    public int getErrorCode() {
        return mErrorEnum.code;
    }

    /**
     * Codes are unique and in sequence; callers may compare getErrorCode values, so existing codes
     * should not be renumbered.
     */
    public enum ErrorEnum {
        ERROR_UNKNOWN(1, "未知的错误"),
        ERROR_NETWORK(2, "无法访问网络"),
        ERROR_SERVER(3, "服务端返回错误"),
        ERROR_FAILURE_AUTH(4, "鉴权失败"),
        ERROR_INVALID_PARAMETER(5, "无效的参数"),
        ERROR_SDK_UPGRADE_REQUIRED(6, "SDK版本过低需要升级"),
        ERROR_SDK_SETTING_NOT_INITIALIZED(7, "WzSdkSetting未初始化"),
        ERROR_WZ_LOCATION_MANAGER_CLOSED(8, "WzLocationManager已关闭"),
        ERROR_UNKNOWN_RTCM_FORMAT(9, "未知的RTCM格式，RTCM格式必须为RTCM2或RTCM3"),
        ERROR_CLOSED_GPS(10, "GPS没有打开"),
        ERROR_MOCK_LOCATION_NOT_ALLOWED(11, "Mock位置不被允许"),
        ERROR_DOWNLOAD(12, "下载文件失败"),
        ERROR_BLUETOOTH(13, "无法访问蓝牙"),
        ERROR_NTRIP_ACCOUNT(14, "Ntrip账号为空"),
        ERROR_MAX_NTRIP_USER_NUM_ERROR(15, "POP用户下面的账号数已达到最高值"),
        ERROR_POP_USER_NOT_EXIST_WITH_APP_ID(16, "POP用户下没有此应用ID"),
        ERROR_TRACK_ID_NO_EXIT(17, "传入的Track ID 不存在"),
        ERROR_WAYPOINT(18, "Waypoint数据为空"),
        ERROR_APPKEY(19, "AppKey为空"),
        ERROR_EXECUTE_EXCEPTION(20, "获取数据异常"),
        ERROR_TIMEOUT_EXCEPTION(21, "获取数据超时"),
        ERROR_GETDATA_FAILED(22, "获取数据失败"),
        ERROR_GETCONFIG_FAILED(23, "获取配置数据失败");


        /**
         * Public and not final, so these fields can be reassigned, and the change affects every
         * later exception.
         */
        public int code;
        public String message;

        ErrorEnum(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

}
