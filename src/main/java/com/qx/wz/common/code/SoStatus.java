package com.qx.wz.common.code;

/**
 * Status codes are grouped by range. 0 means unknown, 1xxx covers system and configuration, 2xxx
 * covers lifecycle (init, start, stop, cleanup), 3xxx covers GNSS runtime, and 3999 to 4099
 * bracket the authentication results.
 */
public enum SoStatus {
    /**
     * Code 0 is the fallback for an unknown status. It is a real constant, so a lookup with code 0
     * returns "UNKNOWN" rather than null.
     */
    QXWZ_SDK_STATUS_UNKNOWN(0, "UNKNOWN"),
    /**
     * 系统错误
     * 可能的原因:
     * 1、SDK未知错误
     * 建议操作:
     * 1、检查手机状态是否正常，检查SDK版本是否最新
     */
    QXWZ_SDK_STATUS_SYSTEM_FAILURE(1001, "SYSTEM_FAILURE"),
    /**
     * 网络不可用
     * 可能的原因:
     * 1、NTRIP网络访问不通
     * 2、VDR上报网络访问不通
     * 建议操作:
     * 1、设置sdk工作模式为单点定位
     * 2、检查网络链接是否正常
     */
    QXWZ_SDK_STATUS_NETWORK_UNAVAILABLE(1002, "NETWORK_UNAVAILABLE"),
    /**
     * 无网络权限
     * 可能的原因:
     * 1、用户没有网络权限
     * 建议操作:
     * 1、为用户app提供网络权限
     */
    QXWZ_SDK_STATUS_NETWORK_NO_PERMISSION(1003, "NETWORK_NO_PERMISSION"),
    /**
     * 配置错误
     * 可能的原因:
     * 1、鉴权参数错误
     * 2、挂载点错误
     * 建议操作：
     * 1、检查鉴权参数是否正确
     * 2、检查挂载点是否正确
     */
    QXWZ_SDK_STATUS_CONFIG_ERROR(1004, "CONFIG_ERROR"),

    /**
     * 初始化成功
     */
    QXWZ_SDK_STATUS_INIT_SUCCESS(2000, "INIT_SUCCESS"),
    /**
     * 初始化失败
     * 可能的原因:
     * 1、SDK目前可能已经被启动，不能重复启动
     * 建议操作:
     * 1、如果需要重启，请先调用stop，然后再开启定位
     */
    QXWZ_SDK_STATUS_INIT_FAILED(2001, "INIT_FAILED"),
    /**
     * 开始定位成功
     * 可能的原因:
     * 1、SDK初始化成功并成功开始定位启动和定位定位状态返回可以不处理
     */
    QXWZ_SDK_STATUS_START_SUCCESS(2002, "START_SUCCESS"),
    /**
     * 开始定位失败
     * 可能的原因:
     * 1、SDK没有初始化
     * 建议操作:
     * 1、先检查SDK必要开启条件，参数是否没填写或则格式错误
     */
    QXWZ_SDK_STATUS_START_FAILED(2003, "START_FAILED"),
    /**
     * SDK停止成功
     * 可能的原因:
     * 1、当前内置的RTCM数据没有在播发
     * 2、上层已经获取到所需要的内置RTCM播发开启状态
     */
    QXWZ_SDK_STATUS_STOP_SUCCESS(2004, "STOP_SUCCESS"),
    /**
     * SDK停止失败
     * 可能的原因:
     * 1、SDK已经处于非工作状态
     * 建议操作:
     * 1、如果需要重启，请检查SDK开启条件
     */
    QXWZ_SDK_STATUS_STOP_FAILED(2005, "STOP_FAILED"),
    /**
     * SDK资源释放成功
     */
    QXWZ_SDK_STATUS_CLEANUP_SUCCESS(2006, "CLEANUP_SUCCESS"),
    /**
     * SDK资源释放失败
     */
    QXWZ_SDK_STATUS_CLEANUP_FAILED(2007, "CLEANUP_FAILED"),
    /**
     * gnss运行错误
     * 可能的原因:
     * 1、GNSS响应超时
     * 建议操作:
     * 1、检查手机状态是否正常，检查SDK版本是否最新
     */
    QXWZ_SDK_STATUS_GNSS_RUNTIME_ERROR(3000, "GNSS_RUNTIME_ERROR"),
    /**
     * 丢失定位状态
     * 可能的原因:
     * 1、长时间没有位置上报
     * 建议操作:
     * 1、检查手机是否进入空旷，是否有可以正常获取到定位星
     */
    QXWZ_SDK_STATUS_GNSS_LOST_POSITION(3001, "GNSS_LOST_POSITION"),
    /**
     * 已经恢复定位
     * 可能的原因:
     * 1、长时间没有位置上报，然后突然又恢复了定位状态
     * 建议操作:
     * 1、检查手机是否进入空旷，是否有可以正常获取到定位星
     */
    QXWZ_SDK_STATUS_GNSS_HAVE_POSITION(3002, "GNSS_HAVE_POSITION"),

    /**
     * 鉴权状态码起始
     */
    QXWZ_SDK_STATUS_AUTH_START(3999, "AUTH_START"),
    /**
     * 鉴权参数错误
     */
    QXWZ_SDK_STATUS_AUTH_PARAM_ERROR(4000, "AUTH_PARAM_ERROR"),
    /**
     * 账户不存在
     * 可能的原因：
     * 1、输入的AppKey和AppSecret不正确
     * 建议操作:
     * 1、检查AppKey和AppSecret是否正确
     */
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_NOT_EXIST(4001, "AUTH_ACCOUNT_NOT_EXIST"),
    /**
     * 账户未激活
     * 可能的原因：
     * 1、账号未绑定终端
     */
    QXWZ_SDK_STATUS_AUTH_UNACTIVATED_ACCOUNT(4002, "AUTH_UNACTIVATED_ACCOUNT"),
    /**
     * 无任何可用账户
     * 可能的原因:
     * 1、AppKey和AppSecret或者端信息不匹配
     * 2、账户权限不足
     * 3、航区不在授权范围内
     * 4、账户没有余额
     * 建议操作:
     * 1、检查SDK鉴权参数和绑定终端鉴权参数是否匹配
     * 2、请联系销售确认账户所购买服务类型和最大航区
     */
    QXWZ_SDK_STATUS_AUTH_NO_AVAILABLE_ACCOUNT(4003, "AUTH_NO_AVAILABLE_ACCOUNT"),
    /**
     * 账户过期
     * 可能的原因：
     * 1、账户过期
     * 建议操作:
     * 1、请联系销售或者客服确认账号是否过期；
     */
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_EXPIRED(4004, "AUTH_ACCOUNT_EXPIRED"),
    /**
     * 账户将要过期
     * 可能的原因:
     * 1、账户将要过期
     * 建议操作:
     * 1、请及时充值续费
     */
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_TOEXPIRE(4005, "AUTH_ACCOUNT_TOEXPIRE"),
    /**
     * 帐户需要绑定
     * 可能的原因：
     * 1、账号需要绑定设备
     * 2、账号未绑定
     * 建议操作:
     * 1、请登录账号，绑定相关设备
     */
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_NEED_BIND(4006, "AUTH_ACCOUNT_NEED_BIND"),
    /**
     * 没有VDR权限
     * 可能的原因:
     * 1、没有VDR权限
     * 建议操作:
     * 请联系销售确认账户所购买服务项目是否包含VDR
     */
    QXWZ_SDK_STATUS_AUTH_NO_VDR_PERMISSION(4007, "AUTH_NO_VDR_PERMISSION"),
    /**
     * 没有PDR权限
     * 可能的原因:
     * 1、没有PDR权限
     * 建议操作:
     * 1、请联系销售确认账户所购买服务项目是否包含PDR
     */
    QXWZ_SDK_STATUS_AUTH_NO_PDR_PERMISSION(4008, "AUTH_NO_PDR_PERMISSION"),
    /**
     * 没有AGNSS权限
     * 可能的原因:
     * 1、没有AGNSS权限
     * 建议操作:
     * 1、请联系销售确认账户所购买服务项目是否包含AGNSS
     */
    QXWZ_SDK_STATUS_AUTH_NO_AGNSS_PERMISSION(4009, "AUTH_NO_AGNSS_PERMISSION"),
    /**
     * 没有RTK权限
     * 可能的原因:
     * 1、没有RTK权限
     * 建议操作:
     * 1、请联系销售确认账户所购买服务项目是否包含RTK
     */
    QXWZ_SDK_STATUS_AUTH_NO_RTK_PERMISSION(4010, "AUTH_NO_RTK_PERMISSION"),
    /**
     * Authentication success sits inside the same 4000 to 4017 band as the authentication errors.
     * Do not treat every code in that band as a failure.
     */
    QXWZ_SDK_STATUS_AUTH_SUCCESS(4011, "AUTH_SUCCESS"),
    /**
     * 需要手动激活
     * 可能的原因:
     * 1、账号需要手动激活
     * 建议操作:
     * 1、请通过登录控制台人工激活账号
     */
    QXWZ_SDK_STATUS_AUTH_NEED_MANUAL_ACTIVATION(4012, "AUTH_NEED_MANUAL_ACTIVATION"),
    /**
     * 需要终端激活
     */
    QXWZ_SDK_STATUS_AUTH_NEED_TERMINAL_ACTIVATION(4013, "AUTH_NEED_TERMINAL_ACTIVATION"),
    /**
     * 账户正在处理
     * 可能的原因:
     * 1、账户正在处理
     * 建议操作:
     * 1、请稍后重试激活
     */
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_BEING_PROCESSED(4014, "AUTH_ACCOUNT_BEING_PROCESSED"),
    /**
     * 账户禁止
     * 可能的原因:
     * 1、账户禁止
     * 建议操作:
     * 1、请联系销售确认是否生成账号
     */
    QXWZ_SDK_STATUS_AUTH_ACCOUNT_FORBIDDEN(4015, "AUTH_ACCOUNT_FORBIDDEN"),
    /**
     * 部分权限不可用
     * 可能的原因:
     * 1、终端没有连接上网络
     * 建议操作:
     * 1、终端没有连接上网络
     * 2、请联系销售确认账户所购买服务项目是否包含所需服务项目等
     */
    QXWZ_SDK_STATUS_AUTH_PARTIAL_CAPS_UNAVAILABLE(4016, "AUTH_PARTIAL_CAPS_UNAVAILABLE"),
    /**
     * 无任何可用服务
     * 可能的原因:
     * 1、以上所有原因
     * 建议操作:
     * 1、请联系销售确认账户所购买服务项目是否包含所需服务项目等
     */
    QXWZ_SDK_STATUS_AUTH_NO_CAPS_AVAILABLE(4017, "AUTH_NO_CAPS_AVAILABLE"),
    /**
     * 鉴权结束
     */
    QXWZ_SDK_STATUS_AUTH_END(4099, "AUTH_END");

    /**
     * The fields are final and assigned once per constant, so code and message never change after
     * class initialisation.
     */
    SoStatus(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    private final int code;
    private final String message;

    /**
     * Does a linear scan in declaration order and returns the message of the first constant whose
     * code matches. For example, 4011 gives "AUTH_SUCCESS". Any code not listed, such as 5000,
     * gives null, so callers must handle a null result.
     */
    public static String getMessageByCode(int code){
        for (SoStatus status : SoStatus.values()) {
            // Elements of values() are the enum constants themselves, so the null check never
            // filters anything out.
            if (status != null && code == status.getCode()){
                return status.getMessage();
            }
        }
        // Reached only when no constant carries the given code.
        return null;
    }

    @Override
    public String toString() {
        // Formats as the code, a space, then the message. For example,
        // QXWZ_SDK_STATUS_CONFIG_ERROR prints as "1004 CONFIG_ERROR".
        return code + " " + message;
    }
}
