package com.qx.wz.common.code;

/**
 * 通用运行状态码表定义
 */
public enum ComonCode {
    //LocationService模块（范围为200-300）

    /**
     * LocationService 服务启动
     */
    DIFF_SERVICE_START(200, null),

    /**
     * LocationService 获取RTCM出错
     */
    DIFF_REQUEST_RTCM_ERROR(201, null),

    /**
     * LocationService 删除RTCM出错
     */
    DIFF_REMOVE_RTCM_ERROR(202, null),

    /**
     * LocationService 服务关闭
     */
    DIFF_SERVICE_STOP(203, null),

    /**
     * LocationService 自主差分 开始
     */
    DIFF_ALGORITHM_START(204, null),

    /**
     * LocationService 自主差分 运行中错误，M39信息加锁错误
     */
    DIFF_ALGORITHM_PROCESS_ERROR(205, null),

    /**
     * LocationService 自主差分 连接ntrip ==>queue
     */
    DIFF_ALGORITHM_CONNECTING_NTRIP(206, null),


    /**
     * LocationService 自主差分 连接ntrip 成功
     */
    DIFF_ALGORITHM_CONNECTED_NTRIP(207, null),

    /**
     * LocationService 自主差分 stop
     */
    DIFF_ALGORITHM_STOP(208, null),

    /**
     * LocationService 自主差分 写差分到 ntrip 异常
     */
    DIFF_ALGORITHM_WRITE_NTRIP(209, null),

    /**
     * LocationService 自主差分算法，发送GGA到NTRIP
     */
    DIFF_ALGORITHM_SENDGGA(210, null),

    /**
     * LocationService 自主差分算法，关闭SERVICE
     */
    DIFF_ALGORITHM_SERVICE_CLOSE(211, null),


    /**
     * LocationService 自主差分算法，向NTRIP写入一次完成
     */
    DIFF_ALGORITHM_TO_NTRIP_ONCE_FINISH(212, null),

    /**
     * LocationService 自主差分算法，断开socket server连接成功
     */
    DIFF_ALGORITHM_CLOSE_SOCKET(213, null),

    //BlueTooth 模块（范围为300-400）
    /**
     * BlueTooth 用户触发连接动作
     */
    BLUE_TOOTH_CONNECTING_BY_USER(300, null),

    /**
     * BlueTooth 用户触发连接动作，成功
     */
    BLUE_TOOTH_CONNECTED_BY_USER(301, null),

    /**
     * BlueTooth 用户触发断开连接动作
     */
    BLUE_TOOTH_DISCONNECTING_BY_USER(302, null),

    /**
     * BlueTooth 用户触发断开连接动作，成功
     */
    BLUE_TOOTH_DISCONNECTED_BY_USER(303, null),

    /**
     * BlueTooth 系统触发尝试连接装置
     */
    BLUE_TOOTH_RECONNECTING_BY_SYS(304, null),

    /**
     * BlueTooth 系统触发尝试连接装置 成功
     */
    BLUE_TOOTH_CONNECTED_BY_SYS(305, null),

    /**
     * BlueTooth 接收到蓝牙盒子断开连接的消息
     */
    BLUE_TOOTH_DISCONNECTED_BY_BOX(306, null),


    /**
     * Unlike its neighbours this constant has no description, and its code 307 continues the
     * BlueTooth range 300-400.
     */
    BLUE_TOOTH_SCAN_BY_SYS(307, null),

    //NTRIP模块（范围为400-500）
    /**
     * 从NTRIP服务器上收到ICY 200 OK消息
     */
    NTRIP_ICY_200_OK(400, null),

    /**
     * 从NTRIP服务器上收到SOURCETABLE 200 OK消息
     */
    NTRIP_SOURCETABLE_200_OK(401, null),

    /**
     * 从NTRIP服务器上收到UNAUTHORIZED消息
     */
    NTRIP_UNAUTHORIZED(402, null),

    /**
     * 与NTRIP服务器通讯出错，未知错误
     */
    NTRIP_UNKNOWN_ERROR(403, null),

    /**
     * 创建NTRIP服务对象
     */
    NTRIP_OBJECT_CREATE(404, null),

    /**
     * NTRIP服务启动
     */
    NTRIP_THREAD_START(405, null),

    /**
     * NTRIP服务结束
     */
    NTRIP_THREAD_FINISH(406, null),

    /**
     * NTRIP尝试连接
     */
    NTRIP_TRY_CONNECT(407, null),

    /**
     * 尝试连接时，发现已经处于链接状态
     */
    NTRIP_ALREADY_CONNECT(408, null),

    /**
     * 尝试连接时，连接NTRIP服务器成功，并向服务器请求v1版本数据
     */
    NTRIP_SEND_NTRIPV1(409, null),

    /**
     * 初次连接Server，在规定的时间内没有获取数据
     */
    NTRIP_TIMEOUT(410, null),

    /**
     * 初次连接Server，在规定的时间内没有获取数据，而且在此期间，已经被用户手动关闭
     */
    NTRIP_TIMEOUT_ALREADY_CLOSE(411, null),

    /**
     * 初次连接Server，在规定的时间内没有获取数据，而且在此期间，已经超过规定时间还没有获取到数据
     */
    NTRIP_TIMEOUT_MANYTIMES(412, null),


    /**
     * 已经正常读取一次数据，需继续读取
     */
    NTRIP_ONCE_READFINISH(413, null),

    /**
     * 已经正常读取一次数据，用户手动关闭连接，SOCKET已关闭
     */
    NTRIP_FINILLY_CLOSE(414, null),

    /**
     * 向服务器发送GGA
     */
    NTRIP_SENDGGA(415, null),

    /**
     * NTRIP服务已启动
     */
    NTRIP_START(416, null),

    /**
     * NTRIP服务已停止
     */
    NTRIP_STOP(417, null),

    /**
     * Qxntrip runtime exception
     */
    NTRIP_RUNTIME_ERROR(418, "Ntrip runtime exception"),

    /**
     * Qxntrip io exception
     */
    NTRIP_IO_ERROR(419, "Ntrip io exception."),

    /**
     * Qxntrip send gga failure
     */
    NTRIP_SEND_GGA_FAILURE(420, "Send GGA failure."),

    /**
     * Qxntrip wirte io error
     */
    NTRIP_WIRTE_IO_ERROR(421, "Ntrip wirte io error"),

    //网络模块（范围为600-700）
    /**
     * 数据上传失败
     */
    NET_WORK_ERROR(600, null),

    //LocationManager 模块（范围为700-800）
    /**
     * Location Manager 服务启动
     */
    LOCATION_MANAGER_START(700, null),

    /**
     * Location Manager 服务停止
     */
    LOCATION_MANAGER_STOP(701, null),

    //应用整体
    /**
     * 白盒子App启动SDK
     */
    APPLICATION_START(800, null),

    /**
     * 白盒应用程序终止
     */
    APPLICATION_STOP(801, null),
    /**
     * 上传Track失败
     */
    UPLOAD_TRACK_FAILURE(802, "upload track failure"),


    //RTCM请求模块(范围为900-1000)
    /**
     * RTCM模块 客户端创建
     */
    RTCM_CREATE(900, null),

    /**
     * RTCM模块 RTCM请求方法被调用
     */
    RTCM_REQUESTUPDATE(901, null),

    /**
     * RTCM模块 发送GGA指令
     */
    RTCM_SENDGGA(903, null),

    /**
     * RTCM模块 RTCM请求被移除
     */
    RTCM_REMOVEUPDATE(904, null),


    /**
     * RTCM模块 RTCM请求被关闭
     */
    RTCM_CLOSE(905, null),

    /**
     * 从服务器获取用户配置信息
     */
    RTCM_SERVERCONFIG(906, null),

    /**
     * RTCM模块 有用户尝试连接，但是服务限制了最大连接数，此时rtcm向服务器取消
     */
    RTCM_SERVERTRACK(907, null),

    /**
     * RTCM模块     有用户尝试连接，但是服务限制了最大连接数，此时rtcm向服务器取消，请检查移除rtcm动作有无问题
     */
    RTCM_SERVERUSER(908, null),

    /**
     * RTCM模块     有用户尝试连接，并有多个窗口，rtcm请求多次数据
     */
    RTCM_REQUESTMANYTIME(909, null),

    /**
     * RTCM模块     两个包名同时使用IP访问Server起到的中转作用
     */
    RTCM_MAX_USER(910, null),

    /**
     * RTCM模块     取消用户访问时，或没有用户访问时，断开socket连接
     */
    RTCM_NO_USER(911, null),


    //track模块
    /**
     * Save Original Track failure
     */
    SAVE_TRACK_FAILURE(1000, "保存Track失败"),

    //baidu track sdk
    /**
     * Cloud track sdk start
     */
    CLOUD_TRACK_SDK_START(1100, "Cloud track sdk start."),

    /**
     * Cloud track sdk set simplify failure
     */
    SET_SIMPLIFY_FAILURE(1101, null),

    /**
     * Cloud track sdk set store failure
     */
    SET_STORE_FAILURE(1102, null),

    /**
     * Cloud track sdk get config failure
     */
    GET_CONFIG_FAILURE(1103, null),

    /**
     * Cloud track sdk create entity failure
     */
    CREATE_ENTITY_FAILURE(1104, null),

    /**
     * Cloud track sdk delete entity failure
     */
    DELETE_ENTITY_FAILURE(1105, null),

    /**
     * Cloud track sdk update entity failure
     */
    UPDATE_ENTITY_FAILURE(1106, null),

    /**
     * Cloud track sdk query entity failure
     */
    QUERY_ENTITY_FAILURE(1107, null),

    /**
     * Cloud track sdk query entities failure
     */
    QUERY_ENTITIES_FAILURE(1108, null),

    /**
     * Cloud track sdk query all entities failure
     */
    QUERY_ALL_ENTITIES_FAILURE(1109, null),

    /**
     * Cloud track sdk add point failure
     */
    ADD_POINT_FAILURE(1110, null),

    /**
     * Cloud track sdk add points failure
     */
    ADD_POINTS_FAILURE(1111, null),

    /**
     * Cloud track sdk query points failure
     */
    QUERY_POINTS_FAILURE(1112, null),

    /**
     * Cloud track sdk locate position failure
     */
    LOCATE_POSITION_FAILURE(1113, null),

    /**
     * Cloud track sdk setting data collecting config failure
     */
    SETTING_DATA_COLLECTING_CONFIG_FAILURE(1114, null),


    //DefMonitor sdk模块(范围为1300-1600)
    /**
     * 变形监测SDK开始
     */
    DEF_MONITOR_SDK_START(1300, "DefMonitor sdk start."),

    /**
     * DefMonitor 添加建筑失败
     */
    ADD_BUILDING_FAILURE(1301, "add building failure"),

    /**
     * DefMonitor 根据ID查询建筑失败
     */
    QUERY_BUILDING_BY_ID_FAILURE(1302, "query Building By Id failure"),

    /**
     * DefMonitor 查询所有建筑失败
     */
    QUERY_BUILDINGS_FAILURE(1304, "query Buildings failure"),

    /**
     * DefMonitor 根据ID删除建筑失败
     */
    DELETE_BUILDING_BY_ID_FAILURE(1305, "delete Building By Id failure"),

    /**
     * DefMonitor 更新建筑失败
     */
    UPDATE_BUILDING_FAILURE(1306, "update Building failure"),

    /**
     * DefMonitor 添加测点失败
     */
    ADD_MONITORPOINT_FAILURE(1307, "add MonitorPoint failure"),

    /**
     * DefMonitor 根据测点id获取测点失败
     */

    GET_MONITORPOINT_BY_ID_FAILURE(1308, "get MonitorPoint By Id failure"),

    /**
     * DefMonitor 根据建筑ID获取所有测点失败
     */
    GET_MONITORPOINTS_BY_BUILDINGID_FAILURE(1309, "get MonitorPoints By BuildingId failure"),

    /**
     * DefMonitor 更新测点失败
     */
    UPDATE_MONITORPOINT_FAILURE(1310, "update MonitorPoint failure"),

    /**
     * DefMonitor 根据测点Id删除测点失败
     */
    DELETE_MONITORPOINT_BY_ID_FAILURE(1311, "delete MonitorPoint By Id failure"),

    /**
     * DefMonitor 根据建筑Id获取历史记录失败
     */
    GET_RECORDS_BY_BUILDINGID_FAILURE(1312, "get Records ByBuilding Id failure"),

    /**
     * DefMonitor 根据测点Id获取历史记录失败
     */
    GET_RECORDS_BY_POINTID_FAILURE(1313, "get Records By PointId failure"),

    /**
     * DefMonitor 添加Organization失败
     */
    ADD_ORGANIZATION_FAILURE(1314, "add Organization failure"),

    /**
     * DefMonitor 查询Organization失败
     */
    QUERY_ORGANIZATION_BYID_FAILURE(1315, "query Organization By Id failure"),

    /**
     * DefMonitor 查询Organizations失败
     */
    QUERY_ORGANIZATIONS_FAILURE(1316, "query Organizations failure"),

    /**
     * DefMonitor 删除Organization失败
     */
    DELETE_ORGANIZATION_BYID_FAILURE(1317, "delete Organization failure By Id "),


    /**
     * DefMonitor  更新Organization失败
     */
    UPDATE_ORGANIZATION_FAILURE(1318, "update Organization failure"),

    // tahiti app start and update
    /**
     * tahiti app update start.
     */
    TAHITI_APP_START(1600, "Tahiti APP Start"),
    /**
     * Security SDk on start.
     */
    INITIAL_SECURITY_SDK(1601, "Initial Security SDK"),
    /**
     * Begin tahiti app version check.
     */
    BEGIN_VERSION_CHECK(1603, "Begin Version Check"),
    /**
     * tahiti app version check failure.
     */
    VERSION_CHECK_FAILURE(1604, "Version Check Failure"),
    /**
     * Begin tahiti download.
     */
    BEGIN_DOWNLOAD_TAHITI(1605, "Begin Download Tahiti"),
    /**
     * Download tahiti app failure.
     */
    DOWNLOAD_TAHITI_FAILURE(1606, "Download Tahiti Failure"),
    /**
     * Begin stop rtcm.
     */
    BEGIN_STOP_RTCM(1609, "Begin Stop RTCM"),
    /**
     * Stop rtcm failure.
     */
    STOP_RTCM_FAILURE(1610, "Stop RTCM Failure"),
    /**
     * Begin install tahiti app.
     */
    BEGIN_INSTALL_TAHITI(1611, "Begin Install Tahiti"),
    /**
     * Install tahiti app failure.
     */
    INSTALL_TAHITI_FAILURE(1612, "Install Tahiti Failure"),
    /**
     * Begin open serial port.
     */
    BEGIN_OPEN_SERIAL_PORT(1613, "BEGIN OPEN SERIAL PORT"),
    /**
     * Open serial port failure.
     */
    OPEN_SERIAL_PORT_FAILURE(1615, "Open Serial PORT Failure"),
    /**
     * Begin start rtcm.
     */
    BEGIN_START_RTCM(1607, "Begin Start RTCM"),
    /**
     * Start rtcm failure.
     */
    START_RTCM_FAILURE(1608, "Start RTCM Failure"),


    //FindFood
    /**
     * Start find food app.
     */
    START_FIND_FOOD_APP(1700, "Start Find Food App."),

    /**
     * Check app version failure.
     */
    APP_VERSION_CHECK_FAILURE(1701, "Fail to check app version."),

    /**
     * Download find food app info.
     */
    APP_DOWNLOAD_INFO(1702, ""),

    /**
     * Download find food app failure.
     */
    APP_DOWNLOAD_FAILURE(1703, "Fail to download find food app."),

    /**
     * Check GPS status failure.
     */
    CHECK_GPS_STATUS_FAILURE(1704, "Fail to check GPS status."),

    /**
     * Create track failure.
     */
    APP_CREATE_TRACK_FAILURE(1705, "Fail to create track for find food app."),

    /**
     * Re-geocode search failure.
     */
    APP_RE_GEOCODE_SEARCH_FAILURE(1706, "Fail to re-geocode search."),

    /************************qx wz sdk module result****************************/

    /**
     * Change rtk to rtd
     */
    QXWZ_STATUS_CHANGE_RTK_TO_RTD(10001, "Change Rtk To Rtd"),

    /**
     * Change host failure
     */
    QXWZ_STATUS_CHANGE_HOST_FAILURE(10002, "Change Host Failure"),

    /**
     * Already in use rtd mode
     */
    QXWZ_STATUS_ALREADY_USE_RTD(10003, "Already Use Rtd"),

    /**
     * Ntrip connected
     */
    QXWZ_STATUS_NTRIP_CONNECTED(1000, "Ntrip Connected"),

    /**
     * Ntrip disconnected
     */
    QXWZ_STATUS_NTRIP_DISCONNECTED(1001, "Ntrip Disconnected"),

    /**
     * APP key identify failure
     */
    QXWZ_STATUS_APPKEY_IDENTIFY_FAILURE(1002, "Appkey Identify Failure"),

    /**
     * APP key identify success
     */
    QXWZ_STATUS_APPKEY_IDENTIFY_SUCCESS(1003, "Appkey Identify Success"),

    /**
     * Network unavailable
     */
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004, "Network Unavailable"),

    /**
     * Ntrip server user max
     */
    QXWZ_STATUS_NTRIP_USER_MAX(1005, "Ntrip User Max"),

    /**
     * Ntrip user not exist
     */
    QXWZ_STATUS_NTRIP_USER_NOT_EXIST(1006, "Ntrip User Not Exist"),

    /**
     * Ntrip user identify success
     */
    QXWZ_STATUS_NTRIP_USER_IDENTIFY_SUCCESS(1007, "Ntrip User Identify Success"),

    /**
     * Ntrip gga illegal
     */
    QXWZ_STATUS_ILLEGAL_GGA(1011, "Illegal GGA"),

    /**
     * Ntrip gga send timeout
     */
    QXWZ_STATUS_GGA_SEND_TIMEOUT(1012, "GGA Send Timeout"),

    /**
     * Ntrip connecting
     */
    QXWZ_STATUS_NTRIP_CONNECTING(1013, "Ntrip Connecting"),

    /**
     * Ntrip receiving data
     */
    QXWZ_STATUS_NTRIP_RECEIVING_DATA(1014, "Ntrip Receiving Data"),
    /**
     * illegal app key
     */
    QXWZ_STATUS_ILLEGAL_APP_KEY(1015, "Illegal App Key"),
    /**
     * illegal app secret
     */
    QXWZ_STATUS_ILLEGAL_APP_SECRET(1016, "Illegal APP SECRET"),

    /**
     * illegal device type
     */
    QXWZ_STATUS_ILLEGAL_DEVICE_TYPE(1017, "Illegal Device type"),

    /**
     * illegal device id
     */
    QXWZ_STATUS_ILLEGAL_DEVICE_ID(1018, "Illegal Device id"),
    /**
     * acquire ntrip user failure
     */
    QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE(1019, "Acquire Ntrip User Failure"),
    /**
     * sdk internal error
     */
    QXWZ_STATUS_SDK_INTERNAL_ERROR(1020, "SDK Internal Error"),
    /**
     * receive Ntrip rtcm data success
     */
    QXWZ_STATUS_NTRIP_RTCM_SUCCESS(1021, "Ntrip Rtcm Success"),
    /**
     * Ntrip server unauthorized
     */
    QXWZ_STATUS_NTRIP_UNAUTHORIZED(1022, "Ntrip Unauthorized"),
    /**
     * null app key
     */
    QXWZ_STATUS_NULL_APP_KEY(1023, "Null AppKey"),

    /**
     * null app secret
     */
    QXWZ_STATUS_NULL_APP_SECRET(1024, "Null AppSecret"),
    /**
     * null device type
     */
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025, "Null DeviceType"),
    /**
     * null device id
     */
    QXWZ_STATUS_NULL_DEVICE_ID(1026, "Null DeviceId"),
    /**
     * rtcm have already closed
     */
    QXWZ_STATUS_RTCM_ALREADY_CLOSE(1030, "Rtcm Manager Already Close"),

    /**************************Rtcm module****************************/
    /**
     * Rtcm server illegal rtcm listener
     */
    QXWZ_STATUS_ILLEGAL_RTCM_LISTENER(1031, "Null Rtcm Listener "),

    /**
     * Rtcm initial failure
     */
    QXWZ_STATUS_RTCM_INITIAL_FAILURE(1032, "Rtcm Initial Failure"),

    /**************************signature module****************************/
    /**
     * Load libqxsignature.so file failure
     */
    QXWZ_STATUS_SO_LOADED_FAILURE(1033, "libqxsignature.so Loaded Failure"),

    /**************************OpenApi module****************************/
    /**
     * Open API param missing
     */
    QXWZ_STATUS_OPENAPI_PARAM_MISSING(2001, "Param Missing"),

    /**
     * Open API account not exist
     */
    QXWZ_STATUS_OPENAPI_ACCOUNT_NOT_EXIST(2002, "Account Not Exist"),

    /**
     * Open API duplicate account
     */
    QXWZ_STATUS_OPENAPI_DUPLICATE_ACCOUNT(2003, "Duplicate Account"),

    /**
     * Open API incorrect password
     */
    QXWZ_STATUS_OPENAPI_INCORRECT_PASSWORD(2004, "Incorrect Password"),

    /**
     * Open API disabled account
     */
    QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT(2005, " The account is not activated, please goto www.provider.example to enable your subscription"),

    /**
     * Open API no available account
     */
    QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT(2006, "There is no avaiable account, please goto www.provider.example  to bind you deviceID"),

    /**
     * Open API no related popuser
     */
    QXWZ_STATUS_OPENAPI_NO_RELATED_POPUSER(2007, "No Related Popuser"),

    /**
     * Open API system error
     */
    QXWZ_STATUS_OPENAPI_SYSTEM_ERROR(2008, "System Error"),
    /**
     * Open API account expire
     */
    QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE(2010, "Account Expire"),
    /**
     * Open API account will expire
     */
    QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE(2011, "Account Will Expire"),
    /**
     * Open API BINDMODEM MISMATCH EXPIRE
     */
    QXWZ_STATUS_OPENAPI_BINDMODEMISMATCH_EXPIRE(2012, "The current account does not automatically binding"),;

    /**
     * Codes are not unique. SAVE_TRACK_FAILURE and QXWZ_STATUS_NTRIP_CONNECTED both use 1000, so
     * code alone does not identify a constant.
     */
    private int code;
    /**
     * msg may be null (most of the lower-numbered codes) or empty (APP_DOWNLOAD_INFO), so callers
     * must handle both before showing or logging it.
     */
    private String msg;

    /**
     * Both arguments are stored unchanged; nothing checks that a code falls inside the range its
     * section comment names.
     */
    ComonCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Linear scan in declaration order that returns the first match. Because of that,
     * getComonCode(1000) yields SAVE_TRACK_FAILURE, never QXWZ_STATUS_NTRIP_CONNECTED. Reordering
     * the constants changes which one wins for a shared code.
     */
    public static ComonCode getComonCode(int code) {
        // values() builds a fresh array on each call, so every lookup allocates and costs time
        // proportional to the number of constants.
        for (ComonCode comonCode : values()) {
            if (code == comonCode.getCode()) {
                return comonCode;
            }
        }

        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
