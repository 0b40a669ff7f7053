/*
 * Defines the status codes for the positioning SDK, pairing each constant with a fixed integer
 * code and an English message. The constructor stores both in final fields, and the getters read
 * them. toString joins the two with a single space. Many failure entries carry negative codes,
 * from -11999 upward, while most success and progress entries count up from 11001. The
 * location-state entries form their own block, 12000 to 12006.
 */
package com.qx.wz.common.code;

/**
 * 定位SDK 状态码
 */
public enum QxSdkStatus {

    /**
     * SDK设置网络不可用
     */
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004, "Network Unavailable"),

    // ===================================================== Qx SDK 状态码开始 =====================================================

    /**
     * Options为null
     */
    QXWZ_STATUS_NULL_OPTIONS(11000, "Null Options"),
    /**
     * AppKey为null
     */
    QXWZ_STATUS_NULL_APP_KEY(1023, "Null AppKey"),
    /**
     * AppSecret为null
     */
    QXWZ_STATUS_NULL_APP_SECRET(1024, "Null AppSecret"),
    /**
     * DeviceType为null
     */
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025, "Null DeviceType"),
    /**
     * DeviceId为null
     */
    QXWZ_STATUS_NULL_DEVICE_ID(1026, "Null DeviceId"),
    /**
     * 未设置plan
     */
    QXWZ_STATUS_NULL_RTCMTYPE(1027, "Null RtcmType"),
    /**
     * SDK Context为null
     */
    QXWZ_STATUS_NULL_CONTEXT(1028, "Null Context"),
    /**
     * SDK Listener为null
     */
    QXWZ_STATUS_ILLEGAL_LISTENER(1029, "Null Listener"),
    /**
     * 未设置挂载点
     */
    QXWZ_STATUS_NULL_MOUNTPOINT(1030, "Null Mountpoint"),
    /**
     * 星历初始化成功
     */
    QXWZ_STATUS_LOCATIONS_INITIAL_SUCCESS(11001, "QxLocationSManager initial success"),
    /**
     * 星历关闭成功
     */
    QXWZ_STATUS_LOCATIONS_SDK_CLOSE_SUCCESS(11002, "QxLocationSManager close success"),
    /**
     *QxRealrtcm 初始化成功
     */
    QXWZ_STATUS_REALRTCM_INITIAL_SUCCESS(11003,"RealRtcm initial success"),
    /**
     * QxRealrtcm 关闭成功
     */
    QXWZ_STATUS_REALRTCM_STOP_SUCCESS(11004,"RealRtcm stop success"),

    /**
     * Paired with QXWZ_STATUS_REALRTCM_INITIAL_SUCCESS (11003). In that pair the sign of the code
     * carries the outcome.
     */
    QXWZ_STATUS_REALRTCM_INITIAL_FAILURE(-11999,"RealRtcm initial failure"),

    QXWZ_STATUS_REALRTCM_STOP_FAILURE(-11998,"RealRtcm stop failure"),

    /**
     * The message has a leading space and ends in "= ". toString therefore yields "11005
     * deviceAdapter type = ", with two spaces and nothing after the equals sign.
     */
    QXWZ_STATUS_DEVICEADAPTER_TYPE(11005," deviceAdapter type = "),

    QXWZ_STATUS_SET_DEVICEID_SUCCESS(11006,"Set deviceid success"),

    QXWZ_STATUS_SEND_GGA_SUCCESS(11007,"Send gga success"),

    QXWZ_STATUS_DEVICE_CALLBACKDATA_SUCCESS(11008,"Device callbackdata success"),

    QXWZ_STATUS_DEVICE_QXLOCATION_SUCCESS(11009,"Device callback qxlocation success"),

    /**
     * The message ends in "json = " with no JSON of its own. getMessage returns only that fixed
     * text.
     */
    QXWZ_STATUS_CREATE_TRACK_SUCESS(11010,"Create track success, track json = "),

    QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT(11011,"stop internal rtcm after device disconnected time out"),

    QXWZ_STATUS_REQUEST_RTCM_DATA_SUCCESS(11012,"Request rtcm data success"),

    QXWZ_STATUS_LOCATIONS_NOT_INITIAL(-11997,"QxLocationSManager not initial"),

    QXWZ_STATUS_LOCATIONS_INITIALIZED(11013,"QxLocationSManager has been initialized"),

    QXWZ_STATUS_INVALID_GGA_FORMAT(-11996, "Invalid gga,please check gga format"),

    QXWZ_STATUS_LOCATIONS_SDK_CLOSED(-11995,"QxLocationSManager has been closed"),

    QXWZ_STATUS_LOCATIONS_NULL_DEVICE_ADAPTER(-11994,"Null DeviceAdapter"),

    QXWZ_STATUS_SET_DEVICEID_FAILURE(-11993,"Set deviceid failure"),

    QXWZ_STATUS_REALRTCM_NOT_INITIAL(-11992,"RealRtcm not initial"),

    QXWZ_STATUS_REALRTCM_ALREADY_START(11014,"RealRtcm work mode already start"),

    QXWZ_STATUS_SEND_GGA_FAILURE(-11991,"Send gga failure"),

    QXWZ_STATUS_DEVICE_CALLBACKDATA_NULL(-11990,"Device callbackdata null"),

    QXWZ_STATUS_DEVICE_QXLOCATION_NULL(-11989,"Device callback qxlocation null"),

    QXWZ_STATUS_CREATE_TRACK_FAILURE(-11988, "Create track failure"),

    QXWZ_STATUS_NULL_RTCM_SNIPPET(-11987, "Rtcm data is null"),

    QXWZ_STATUS_EMPTY_RTCM_DATA(-11986, "Rtcm data is empty"),

    /**
     * The message is the literal text of an option check. Its code is positive, so it sits with
     * the informational entries rather than the failures.
     */
    QXWZ_STATUS_NOT_USE_INTERNAL_RTCM(11015,"Options.isUseInternalRtcm == false"),

    QXWZ_STATUS_DEVICE_INITIAL(11016,"Device initial..."),

    QXWZ_STATUS_DEVICE_CONNECT_SUCESS(11017,"Device connected success"),

    QXWZ_STATUS_DEVICE_DISCONNECT(11018,"Device disconnected"),

    QXWZ_STATUS_WRITE_DEVICE_SUCESS(11019,"Write data to device success"),

    QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT(11020,"Device sdk request disconnect"),

    QXWZ_STATUS_USB_INPUT_ENDPOINT_NOT_FOUND(-11985,"Usb input endpoint not found"),

    QXWZ_STATUS_USB_OUTPUT_ENDPOINT_NOT_FOUND(-11984,"Usb output endpoint not found"),

    QXWZ_STATUS_DEVICE_NO_USB_PERMISS(-11983,"No usb permission"),

    QXWZ_STATUS_USB_DEVICE_ATTACHED(11021,"Usb device attached"),

    QXWZ_STATUS_USB_DEVICE_DETACHED(11022,"Usb device detached"),

    QXWZ_STATUS_DEVICE_RECONNECTING(11023,"Device reconnecting..."),

    QXWZ_STATUS_DEVICE_CONNECTING(11024,"Device connecting..."),

    QXWZ_STATUS_DEVICE_CONNECT_FAIL(-11982,"Device connect fail"),

    /**
     * Although the name and message say "fail", this entry and the next two use positive codes.
     * The sign alone does not mark every failure.
     */
    QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING(11025,"Device connect fail do nothing"),

    QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH(11026,"Device connect fail waiting device attach"),

    QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT(11027,"Device connect fail disconnect"),

    QXWZ_STATUS_DEVICE_SENDING_COMMAND(11028,"Device command sending..."),

    QXWZ_STATUS_DEVICE_SENDED_COMMAND(11029,"Device command send finish"),

    QXWZ_STATUS_READ_DATA_EMPTY(11030,"Read data is empty"),

    /**
     * The message stops at "by " with no owner named. getMessage returns only this fixed text.
     */
    QXWZ_STATUS_USB_PERMISSION_LOST(11031,"Usb port control by "),

    QXWZ_STATUS_WRITE_DEVICE_FAILURE(-11981,"Write data to device failure"),

    /**
     * Uses -11982, the same code as QXWZ_STATUS_DEVICE_CONNECT_FAIL. Matching on getCode cannot
     * tell these two apart.
     */
    QXWZ_STATUS_OPEN_SERIAL_FAILURE(-11982,"Open serial failure"),

    /**
     * Uses -11983, the same code as QXWZ_STATUS_DEVICE_NO_USB_PERMISS.
     */
    QXWZ_SDK_STATUS_DEVICE_ADAPTER_NOT_FOUND(-11983,"Device Adapter Not Found!"),

    QXWZ_STATUS_DEVICE_LOCATION_PROVIDER_LOAD_SO_FAILED(-11980,"device location provider load so failed"),

    /**
     * The numeric suffixes in these names (0, 1, 2, 4, 5, 6, 8) skip values, but the codes run
     * consecutively from 12000. The suffix is not the code offset.
     */
    QXWZ_SDK_STATUS_LOCATION_0(12000,"Unable to locate"),

    QXWZ_SDK_STATUS_LOCATION_1(12001,"Single point location"),

    QXWZ_SDK_STATUS_LOCATION_2(12002,"RTK positioning"),

    /**
     * Worked example: suffix 4 maps to 12003, not 12004.
     */
    QXWZ_SDK_STATUS_LOCATION_4(12003,"RTK Fixed location"),

    QXWZ_SDK_STATUS_LOCATION_5(12004,"RTK Floating-point positioning"),

    QXWZ_SDK_STATUS_LOCATION_6(12005,"Fusion positioning"),

    QXWZ_SDK_STATUS_LOCATION_8(12006,"Original location");

    // ===================================================== Qx SDK 状态码结束 =====================================================

    QxSdkStatus(int code, String msg) {
        // Runs once per constant when the enum class initialises. Each code and message is
        // therefore fixed for the life of the program.
        this.code = code;
        this.message = msg;
    }

    /**
     * Returns the stored code, which may be negative. Callers comparing codes should not assume
     * they are positive.
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Declared after the constructor but assigned only there. Being final, it can't be reassigned
     * later.
     */
    private final int code;
    private final String message;

    @Override
    public String toString() {
        // Overrides the enum default, which would print the constant name. For example,
        // QXWZ_STATUS_SEND_GGA_FAILURE prints as "-11991 Send gga failure". Code relying on
        // toString to get the name must use name() instead.
        return code + " " + message;
    }
}
