/*
 * Lists the numeric codes reported in cloud logs, grouped by hundreds per subsystem: differential
 * service, Bluetooth links, NTRIP client, network, location tasks, application lifecycle, RTCM,
 * tracks, cloud-track and monitoring SDK operations, and two app flows. Each constant pairs a code
 * with an optional default message, which is null for most of them. getCloudLog maps a raw code
 * back to its constant by scanning all constants, so codes must stay unique for that lookup to be
 * unambiguous; every code declared here occurs once.
 */
package com.qx.wz.dataservice.common;

/**
 * 角马：相关日志code
 */

public enum CloudLogCode {

    /**
     * Codes 200–213 cover the differential service and its algorithm; none carries a default
     * message, so getMsg returns null for them.
     */
    DIFF_SERVICE_START(200, null), //200	差分服务启动
    DIFF_REQUEST_RTCM_ERROR(201, null), //201	请求差分数据发生异常
    DIFF_REMOVE_RTCM_ERROR(202, null), //202	取消差分数据请求发生异常
    DIFF_SERVICE_STOP(203, null), //203	差分服务停止
    DIFF_ALGORITHM_START(204, null), //204	差分算法启动
    DIFF_ALGORITHM_PROCESS_ERROR(205, null), //205	差分算法处理数据异常
    DIFF_ALGORITHM_CONNECTING_NTRIP(206, null), //206	差分算法正在连接差分节点（Ntrip）
    DIFF_ALGORITHM_CONNECTED_NTRIP(207, null), //207	差分算法已连接差分节点（Ntrip）
    DIFF_ALGORITHM_STOP(208, null), //208	差分算法停止
    DIFF_ALGORITHM_WRITE_NTRIP(209, null), //209	发送rtcm数据至差分节点发生异常（Ntrip）
    DIFF_ALGORITHM_SENDGGA(210, null), //210	发送GGA至差分节点发生异常（Ntrip）
    DIFF_ALGORITHM_SERVICE_CLOSE(211, null), //211	因服务已停止，接收差分源的Socket自动关闭
    DIFF_ALGORITHM_TO_NTRIP_ONCE_FINISH(212, null), //212    rtcm客户端超时未请求数据，服务端关闭该rtcm服务端
    DIFF_ALGORITHM_CLOSE_SOCKET(213, null), //213   因差分设置变更，需要重连接收差分源的Socket

    /**
     * Codes 300–307 track Bluetooth connection state, split between user-driven and system-managed
     * transitions.
     */
    BLUE_TOOTH_CONNECTING_BY_USER(300,null), //300   手动连接正在连接
    BLUE_TOOTH_CONNECTED_BY_USER(301,null), //301   手动连接连接
    BLUE_TOOTH_DISCONNECTING_BY_USER(302,null), //302   手动连接断开正在断开
    BLUE_TOOTH_DISCONNECTED_BY_USER(303,null), //303   手动连接断开已断开
    BLUE_TOOTH_RECONNECTING_BY_SYS(304,null), //304   系统自动管理正在连接
    BLUE_TOOTH_CONNECTED_BY_SYS(305,null), //305   系统自动管理连接
    BLUE_TOOTH_DISCONNECTED_BY_BOX(306,null), //306   系统自动管理断开
    BLUE_TOOTH_SCAN_BY_SYS(307,null), //307   扫描

    /**
     * The 400 range logs NTRIP client lifecycle, connection and timeout events.
     */
    NTRIP_ICY_200_OK(400,null), //400  在执行GPGGA协议并返回的 "ICY 200 OK\r\n" 数据时触发
    NTRIP_SOURCETABLE_200_OK(401,null), //401  在执行GPGSV协议并返回的 "SOURCETABLE 200 OK\r\n" 数据时触发
    NTRIP_UNAUTHORIZED(402,null), //402  错误的账号密码，认证失败的时候触发
    NTRIP_UNKNOWN_ERROR(403,null), //403  在执行GPGSV协议返回的响应头非法时触发
    NTRIP_OBJECT_CREATE(404,null), //404  创建NtripClient对象时触发
    NTRIP_THREAD_START(405,null), //405  开启NtripClient客户端工作线程时触发
    NTRIP_THREAD_FINISH(406,null), //406  正在等待工作线程结束时触发
    NTRIP_TRY_CONNECT(407,null), //407  当与NTRIP服务器连接已经断开，正在尝试第一次连接时触发
    NTRIP_ALREADY_CONNECT(408,null), //408  当与NTRIP服务器连接已经断开，尝试第一次连接成功后，触发
    NTRIP_SEND_NTRIPV1(409,null), //409  发送GPGGA请求数据时触发
    NTRIP_TIMEOUT(410,null), //410  当发送GPGGA请求最基本数据超时时触发
    NTRIP_TIMEOUT_ALREADY_CLOSE(411,null), //411  当发送GPGGA请求最基本数据超时之后，关闭与NTRIP服务器连接完成时触发
    NTRIP_TIMEOUT_MANYTIMES(412,null), //412  当发送GPGGA请求最基本数据超时时触发，超时次数+1
    NTRIP_ONCE_READFINISH(413,null), //413  当NTRIP服务器完成一次定位差分数据读取时触发
    NTRIP_FINILLY_CLOSE(414,null), //414  NTRIP网络数据包获取关闭日志
    NTRIP_SENDGGA(415,null), //415  NTRIP向NTRIP服务器写定位数据时触发，
    NTRIP_START(416,null), //416  ntrip 启动
    NTRIP_STOP(417,null), //417  ntrip 停止
    /**
     * Unlike the earlier NTRIP codes, 418–421 report errors with a preset English message, so
     * getMsg is non-null for them.
     */
    NTRIP_RUNTIME_ERROR(418, "Ntrip runtime exception"), //418  ntrip 代码错误
    NTRIP_IO_ERROR(419, "Ntrip io exception."), //419  ntrip 网络错误
    NTRIP_SEND_GGA_FAILURE(420, "Send GGA failure."), //420  ntrip 发送gga失败
    NTRIP_WIRTE_IO_ERROR(421, "Ntrip wirte io error"), //421  ntrip 写入io错误
    //指管理软件内部网络IO发生错误。上报Code时一般不需要填msg
    NET_WORK_ERROR(600, null),

    //启动BOX内置高精度定位任务时触发上报
    LOCATION_MANAGER_START(700, null),
    //关闭BOX内置高精度定位任务时触发上报
    LOCATION_MANAGER_STOP(701, null),

    //管理软件启动
    APPLICATION_START(800, null),
    //管理软件关闭
    APPLICATION_STOP(801, null),

    /**
     * Shares the 800 range with the application lifecycle codes but, unlike them, carries a
     * default message.
     */
    UPLOAD_TRACK_FAILURE(802, "upload track failure"),

    //900属于RTCM事件
    RTCM_CREATE(900, null),
    /**
     * Lookups go by the numeric value, not by declaration order, so a code that no constant
     * declares, such as 902, makes getCloudLog return null.
     */
    RTCM_REQUESTUPDATE(901, null),
    RTCM_SENDGGA(903, null),
    RTCM_REMOVEUPDATE(904, null),
    RTCM_CLOSE(905, null),
    RTCM_SERVERCONFIG(906, null),
    RTCM_SERVERTRACK(907, null),
    RTCM_SERVERUSER(908, null),
    RTCM_REQUESTMANYTIME(909, null),
    RTCM_MAX_USER(910, null),
    RTCM_NO_USER(911, null),

    //1000属于高精度上云错误类型
    //track服务错误
    SAVE_TRACK_FAILURE(1000, "保存Track失败"),

    /** 云轨迹sdk操作记录的错误信息  开始  1100 - 1199 **/
    CLOUD_TRACK_SDK_START(1100, "Cloud track sdk start."),
    // 设置轨迹采样开关判断
    SET_SIMPLIFY_FAILURE(1101, null),
    // 设置本地轨迹轨迹存储开关判断
    SET_STORE_FAILURE(1102, null),
    // 获取本地轨迹轨迹存储开关配置
    GET_CONFIG_FAILURE(1103, null),
    //创建实体失败
    CREATE_ENTITY_FAILURE(1104, null),
    //删除实体失败
    DELETE_ENTITY_FAILURE(1105, null),
    //修改实体失败
    UPDATE_ENTITY_FAILURE(1106, null),
    //查询实体失败
    QUERY_ENTITY_FAILURE(1107, null),
    //根据制定条件查询实体信息失败
    QUERY_ENTITIES_FAILURE(1108, null),
    //查询所有实体信息失败
    QUERY_ALL_ENTITIES_FAILURE(1109, null),
    //上传点失败
    ADD_POINT_FAILURE(1110, null),
    //上传多个点失败
    ADD_POINTS_FAILURE(1111, null),
    //根据制定条件查询点信息失败
    QUERY_POINTS_FAILURE(1112, null),
    //上传定位数据位置信息失败
    LOCATE_POSITION_FAILURE(1113, null),
    //设置采集轨迹或轨迹位置信息时间间隔和距离
    SETTING_DATA_COLLECTING_CONFIG_FAILURE(1114, null),
    /** 云轨迹sdk操作记录的错误信息  结束   1100 - 1199 **/

    /** 监测sdk操作记录的错误信息  开始 1300 - 1399 **/
    DEF_MONITOR_SDK_START(1300, "DefMonitor sdk start."),
    //添加监测楼失败
    ADD_BUILDING_FAILURE(1301, "add building failure"),
    //通过id查询监测楼失败
    QUERY_BUILDING_BY_ID_FAILURE(1302, "query Building By Id failure"),
    //条件查询监测楼失败
    QUERY_BUILDINGS_FAILURE(1304, "query Buildings failure"),
    //通过id删除监测楼失败
    DELETE_BUILDING_BY_ID_FAILURE(1305, "delete Building By Id failure"),
    //更新监测楼失败
    UPDATE_BUILDING_FAILURE(1306, "update Building failure"),
    //添加监测点失败
    ADD_MONITORPOINT_FAILURE(1307, "add MonitorPoint failure"),
    //通过id查询监测点失败
    GET_MONITORPOINT_BY_ID_FAILURE(1308, "get MonitorPoint By Id failure"),
    //通过大楼id查询监测点失败
    GET_MONITORPOINTS_BY_BUILDINGID_FAILURE(1309, "get MonitorPoints By BuildingId failure"),
    //更新监测点失败
    UPDATE_MONITORPOINT_FAILURE(1310, "update MonitorPoint failure"),
    //通过id删除监测点失败
    DELETE_MONITORPOINT_BY_ID_FAILURE(1311, "delete MonitorPoint By Id failure"),
    //通过大楼id查询监测数据记录失败
    GET_RECORDS_BY_BUILDINGID_FAILURE(1312, "get Records ByBuilding Id failure"),
    //通过监测点id查询监测数据记录失败
    GET_RECORDS_BY_POINTID_FAILURE(1313, "get Records By PointId failure"),
    //添加单位失败
    ADD_ORGANIZATION_FAILURE(1314, "add Organization failure"),
    //通过id查询单位失败
    QUERY_ORGANIZATION_BYID_FAILURE(1315, "query Organization By Id failure"),
    //条件查询单位失败
    QUERY_ORGANIZATIONS_FAILURE(1316, "query Organizations failure"),
    //通过id删除单位失败
    DELETE_ORGANIZATION_BYID_FAILURE(1317, "delete Organization failure By Id "),
    //更新单位失败
    UPDATE_ORGANIZATION_FAILURE(1318, "update Organization failure"),
    /** 监测sdk操作记录的错误信息  结束  1300 - 1399 **/

    /*********************************1600----1699 tahiti**********************************/
    TAHITI_APP_START(1600, "Tahiti APP Start"),
    /**
     * Tahiti codes 1600–1615 all carry English default messages and are not declared in numeric
     * order.
     */
    INITIAL_SECURITY_SDK(1601, "Initial Security SDK"),
    BEGIN_VERSION_CHECK(1603, "Begin Version Check"),
    VERSION_CHECK_FAILURE(1604, "Version Check Failure"),
    BEGIN_DOWNLOAD_TAHITI(1605, "Begin Download Tahiti"),
    DOWNLOAD_TAHITI_FAILURE(1606, "Download Tahiti Failure"),
    BEGIN_STOP_RTCM(1609, "Begin Stop RTCM"),
    STOP_RTCM_FAILURE(1610, "Stop RTCM Failure"),
    BEGIN_INSTALL_TAHITI(1611, "Begin Install Tahiti"),
    INSTALL_TAHITI_FAILURE(1612, "Install Tahiti Failure"),
    BEGIN_OPEN_SERIAL_PORT(1613, "BEGIN OPEN SERIAL PORT"),
    OPEN_SERIAL_PORT_FAILURE(1615, "Open Serial PORT Failure"),
    /**
     * Declared after 1615 although numbered below 1609; getCloudLog matches on value, so
     * getCloudLog(1607) still yields BEGIN_START_RTCM. Keep numbers unique when inserting new
     * Tahiti codes.
     */
    BEGIN_START_RTCM(1607, "Begin Start RTCM"),
    START_RTCM_FAILURE(1608, "Start RTCM Failure"),

    /*********************************1700----1799**find food**************************/
    //启动Find Food APP 日志
    START_FIND_FOOD_APP(1700, "Start Find Food App."),
    /**
     * Codes 1701–1706 carry English default messages for steps of the find-food app flow.
     */
    APP_VERSION_CHECK_FAILURE(1701, "Fail to check app version."),
    APP_DOWNLOAD_INFO(1702, ""),
    APP_DOWNLOAD_FAILURE(1703, "Fail to download find food app."),
    CHECK_GPS_STATUS_FAILURE(1704, "Fail to check GPS status."),
    APP_CREATE_TRACK_FAILURE(1705, "Fail to create track for find food app."),
    APP_RE_GEOCODE_SEARCH_FAILURE(1706, "Fail to re-geocode search."),
    /**
     * The bare semicolon ends the constant list so the fields and methods below can follow.
     */
    ;

    /**
     * Assigned only by the constructor and changed nowhere else in the code shown, so each
     * constant's code is fixed.
     */
    private int code;

    private String msg;

    /**
     * {@linkplain CloudLogCode} 构造器
     *
     * @param code 日志编码
     * @param msg  日志信息
     */
    private CloudLogCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Linear scan over values(), which returns a fresh array copy on each call, so every lookup
     * costs one allocation plus up to one comparison per constant. Returns the first match, or
     * null when no constant has the code, so callers must check for null. Example:
     * getCloudLog(1700) returns START_FIND_FOOD_APP, while getCloudLog(0) returns null.
     */
    public static CloudLogCode getCloudLog(int code) {
        CloudLogCode[] cloudLogCode = CloudLogCode.values();
        for (CloudLogCode value : cloudLogCode) {
            if (code == value.getCode()) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns the numeric code that getCloudLog matches against.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the default message given at declaration, which is null for most constants, so
     * callers must null-check it before use.
     */
    public String getMsg() {
        return msg;
    }

}
