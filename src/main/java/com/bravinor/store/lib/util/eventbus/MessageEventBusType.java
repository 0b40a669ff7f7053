/*
 * Defines the string keys that event-bus senders and receivers share to tell one kind of message,
 * or one attached value, from another. Each key joins a private class-name prefix to a suffix. The
 * class holds only static final String fields, with no methods or mutable state. Because each
 * initializer joins two constants, each key is a compile-time constant that Java copies into every
 * class that reads it. Some suffixes start with a dot and some are joined directly, so the same
 * name can give two distinct keys depending on the form a field uses.
 */
package com.bravinor.store.lib.util.eventbus;

/**
 * eventbus传递数据
 */
public class MessageEventBusType {
    /**
     * The prefix is a fixed literal, not read from the class at runtime, so moving or renaming
     * this class leaves every key's value unchanged. Editing the literal changes all keys at once.
     * Classes compiled earlier keep the old inlined strings until they are rebuilt, so senders and
     * receivers must be recompiled together.
     */
    private static final String CLAZZ_NAME = "com.bravinor.store.lib.util.eventbus.MessageEventBusType";
    /**
     * Keys with a dot join the prefix and name as
     * "com.bravinor.store.lib.util.eventbus.MessageEventBusType.CONNECT_FLIGHT". Receivers match on
     * the full string, so the dot is part of the key.
     */
    public static final String CONNECT_FLIGHT = CLAZZ_NAME + ".CONNECT_FLIGHT";//连接飞控

    /**
     * Both upload-start keys use the dotted form, giving prefix + ".START_SEND_WORKSPACE" and
     * prefix + ".START_SEND_LANDPOINT". Reference these fields rather than retyping the literal:
     * one missing or extra character makes a key that no receiver matches.
     */
    public static final String START_SEND_WORKSPACE = CLAZZ_NAME + ".START_SEND_WORKSPACE";//开始上传作业范围
    public static final String START_SEND_LANDPOINT = CLAZZ_NAME + ".START_SEND_LANDPOINT";//开始上传降落点
    public static final String PLAN_WAYPOINT_NULL = CLAZZ_NAME + ".PLAN_WAYPOINT_NULL";//航线为空
    public static final String START_BLUETOOTH_ACTIVITY = CLAZZ_NAME + ".START_BLUETOOTH_ACTIVITY";
    public static final String FINISH_BLUETOOTH_ACTIVITY = CLAZZ_NAME + ".FINISH_BLUETOOTH_ACTIVITY";
    /**
     * The ACTION_ part is only text inside the suffix. Nothing in this class treats these keys
     * differently from the others, and the value is prefix + ".ACTION_TOGGLE_DRONE_CONNECTION".
     */
    public static final String ACTION_TOGGLE_DRONE_CONNECTION = CLAZZ_NAME + ".ACTION_TOGGLE_DRONE_CONNECTION";
    public static final String ACTION_MISSION_PROXY_UPDATE = CLAZZ_NAME + ".ACTION_MISSION_PROXY_UPDATE";
    public static final String FLIGHT_STATES = CLAZZ_NAME + ".FLIGHT_STATES";//飞控状态改变
    public static final String DRONE_CONNECT_FAILED = CLAZZ_NAME + ".DRONE_CONNECT_FAILED";//连接失败
    /**
     * The two location keys share the start ".GO_TO_" and differ after it, so receivers must
     * compare whole strings. A startsWith check on prefix + ".GO_TO_" would also catch the
     * fragment-navigation keys below.
     */
    public static final String GO_TO_DRONE_LOCATION = CLAZZ_NAME + ".GO_TO_DRONE_LOCATION";//移动到无人机位置
    public static final String GO_TO_LOCAL_LOCATION = CLAZZ_NAME + ".GO_TO_LOCAL_LOCATION";//移动到手机位置
    /**
     * These fields say final static rather than static final. The modifier order has no effect,
     * and the values are compile-time constants like the rest.
     */
    public final static String GO_TO_FLIGHT_FRAGMENT = CLAZZ_NAME + ".GO_TO_FLIGHT_FRAGMENT";//跳转到飞行fragment
    public final static String GO_TO_EDIT_FRAGMENT = CLAZZ_NAME + ".GO_TO_EDIT_FRAGMENT";//跳转到编辑fragment
    public final static String SWITCH_EDIT_AUXILIARY = CLAZZ_NAME + ".SWITCH_EDIT_AUXILIARY";//设置fragment
    public final static String FLIGHT_SET_SWITCH = CLAZZ_NAME + ".FLIGHT_SET_SWITCH";//点击飞行fragment设置按钮
    /**
     * VIDEO_VIEW_SWITCH_1 is prefix + ".VIDEO_VIEW_SWITCH_1", which begins with the whole value of
     * VIDEO_VIEW_SWITCH. Comparing with equals keeps the two apart, while a startsWith test
     * against VIDEO_VIEW_SWITCH would fire for both.
     */
    public final static String VIDEO_VIEW_SWITCH = CLAZZ_NAME + ".VIDEO_VIEW_SWITCH";
    public final static String VIDEO_VIEW_SWITCH_1 = CLAZZ_NAME + ".VIDEO_VIEW_SWITCH_1";
    public final static String CHANGE_BIG = CLAZZ_NAME + ".CHANGE_BIG";
    public final static String CHANGE_SMALL = CLAZZ_NAME + ".CHANGE_SMALL";
    public final static String SWITCH_DISPLAY_VIEW = CLAZZ_NAME + ".SWITCH_DISPLAY_VIEW";//显示或隐藏飞行地图左边一栏的view
    /**
     * This RTK key is dotted, prefix + ".FLIGHT_COM_NAV_RTK_SUCCESS". Other RTK keys in the class
     * use both forms, so check each field's suffix rather than assume one pattern.
     */
    public final static String FLIGHT_COM_NAV_RTK_SUCCESS = CLAZZ_NAME + ".FLIGHT_COM_NAV_RTK_SUCCESS";//rtk基站设置成功
    public final static String GO_TO_DATA_FRAGMENT = CLAZZ_NAME + ".GO_TO_DATA_FRAGMENT";//跳转到飞行数据fragment
    public final static String RETURN_FROM_DATA_FRAGMENT = CLAZZ_NAME + ".RETURN_FROM_DATA_FRAGMENT";//返回
    public final static String GO_TO_PARAMS_FRAGMENT = CLAZZ_NAME + ".GO_TO_PARAMS_FRAGMENT";//跳转到飞行参数fragment
    public final static String RETURN_FROM_PARAMS_FRAGMENT = CLAZZ_NAME + ".RETURN_FROM_PARAMS_FRAGMENT";//返回

    /**
     * The suffix repeats the field name exactly as spelled, ".FLIGHT_LENGHT". Any literal typed
     * elsewhere must match that spelling to reach the same receivers.
     */
    public final static String FLIGHT_LENGHT = CLAZZ_NAME + ".FLIGHT_LENGHT";//飞行航线长度
    public final static String SLIDEHIDDEN = CLAZZ_NAME + ".SLIDEHIDDEN";//隐藏飞行fragement车辆状态信息
    public final static String SLIDESHOW = CLAZZ_NAME + ".SLIDESHOW";//显示飞行fragement车辆状态信息
    /**
     * UPDATE_SPACE is dotted, while RENEWAL_OF_LAND further down is prefix + "renewal_of_land".
     * The two carry matching comments but are different strings, so a receiver listening for one
     * gets nothing sent under the other.
     */
    public final static String UPDATE_SPACE = CLAZZ_NAME + ".UPDATE_SPACE";//更新亩面积

    /**
     * SEND_COORD, LONGITUDE and LATITUDE are three independent dotted keys. Nothing here ties a
     * longitude to its latitude; that pairing rests entirely with the code that sends and reads
     * them.
     */
    public final static String SEND_COORD = CLAZZ_NAME + ".SEND_COORD";//发送坐标给打维科
    public final static String LONGITUDE = CLAZZ_NAME + ".LONGITUDE";//发送经度给打维科
    public final static String LATITUDE = CLAZZ_NAME + ".LATITUDE";//发送纬度给打维科
    public final static String DIRECTION = CLAZZ_NAME + ".DIRECTION";//无人机转角

    public final static String UPDATE_OBSTACLE = CLAZZ_NAME + ".UPDATE_OBSTACLE";//发送打维科障碍物
    public final static String ZOOM_TO_FIT = CLAZZ_NAME + ".ZOOM_TO_FIT";//地图界面居中显示
    public final static String RTKFACTORY_DIF = CLAZZ_NAME + ".RTKFACTORY_DIF";//用来判断是否连接成功才调用出厂设置的界面

    /**
     * ADD_POINT is prefix + ".ADD_POINT", while ADD_POINT_TYPE further down is prefix +
     * "ADD_POINT_TYPE" with no dot. The two never collide, and appending "_TYPE" to this value
     * would not produce the other key.
     */
    public final static String ADD_POINT = CLAZZ_NAME + ".ADD_POINT";
    //添加rtk标记点
    public final static String ADD_RTK_POINT = CLAZZ_NAME + ".ADD_RTK_POINT";
    //RTK推送基站
    public final static String ADD_RTK_POINT_BASE = CLAZZ_NAME + ".ADD_RTK_POINT_BASE";
    //添加断点点
    public final static String ADD_BREAK_FILE_POINT = CLAZZ_NAME + ".ADD_BREAK_FILE_POINT";
    //去除断点点
    public final static String REMOVE_BREAK_FILE_POINT = CLAZZ_NAME + ".REMOVE_BREAK_FILE_POINT";
    //设置rtk基站位置
    public final static String OPEN_RTK_BASE = CLAZZ_NAME + ".OPEN_RTK_BASE";
    /**
     * The map marker keys come as show and clear pairs for work, obstacle and mission markers.
     * Each is its own dotted string, so showing and clearing arrive as separate messages.
     */
    public static final String MAP_SHOW_WORK_MARKER = CLAZZ_NAME + ".MAP_SHOW_WORK_MARKER";
    public static final String MAP_CLEAR_WORK_MARKER = CLAZZ_NAME + ".MAP_CLEAR_WORK_MARKER";
    public static final String MAP_SHOW_OBSTACLE_MARKER = CLAZZ_NAME + ".MAP_SHOW_OBSTACLE_MARKER";
    public static final String MAP_CLEAR_OBSTACLE_MARKER = CLAZZ_NAME + ".MAP_CLEAR_OBSTACLE_MARKER";
    public static final String MAP_SHOW_MISSION_MARKER = CLAZZ_NAME + ".MAP_SHOW_MISSION_MARKER";
    public static final String MAP_CLEAR_MISSION_MARKER = CLAZZ_NAME + ".MAP_CLEAR_MISSION_MARKER";
    public static final String MAP_SHOW_RALLY_POINT = CLAZZ_NAME + ".MAP_SHOW_RALLY_POINT";
    /**
     * MAP_CLEAR_WORK_SPACE and MAP_CLEAR_WORK_MARKER share the start ".MAP_CLEAR_WORK_" and then
     * diverge. This is another case where only full-string equality tells keys apart.
     */
    public static final String MAP_CLEAR_WORK_SPACE = CLAZZ_NAME + ".MAP_CLEAR_WORK_SPACE";

    /**
     * REMOVE_RTK_BASE is prefix + ".REMOVE_RTK_BASE", a key separate from REMOVE_RTK_POINT further
     * down and from ADD_RTK_POINT_BASE above.
     */
    public static final String REMOVE_RTK_BASE = CLAZZ_NAME + ".REMOVE_RTK_BASE";

    public static final String REMOVE_ALL_RALLY_POINT = CLAZZ_NAME + ".REMOVE_ALL_RALLY_POINT";
    /**
     * REMOVE_SPACE_POINT has a companion, REMOVE_SPACE_POINT_POSITION further down, built as
     * prefix + "REMOVE_SPACE_POINT_POSITION". Because that one has no dot, it does not start with
     * prefix + ".REMOVE_SPACE_POINT".
     */
    public static final String REMOVE_SPACE_POINT = CLAZZ_NAME + ".REMOVE_SPACE_POINT";
    public static final String SPACE_POINT_CHANGED = CLAZZ_NAME + ".SPACE_POINT_CHANGED";
    /**
     * CLEAR_ALL_OBSTACLE_SPACE is prefix + ".CLEAR_ALL_OBSTACLE_SPACE". The "ALL_" sits in the
     * middle, so neither it nor this key is a prefix of the other.
     */
    public static final String CLEAR_OBSTACLE_SPACE = CLAZZ_NAME + ".CLEAR_OBSTACLE_SPACE";
    public static final String MAP_GO_TO_OBSTACLE = CLAZZ_NAME + ".MAP_GO_TO_OBSTACLE";

    /**
     * The EDIT_ keys below share the dotted start ".EDIT_" and come in show, hide and click
     * groups. A receiver filtering on that start would collect all of them, so match each key
     * exactly.
     */
    public static final String EDIT_SHOW_OPTIMIZATION_FOLLOW = CLAZZ_NAME + ".EDIT_SHOW_OPTIMIZATION_FOLLOW";
    //隐藏跟随飞行优化
    public static final String EDIT_HIDE_OPTIMIZATION_FOLLOW = CLAZZ_NAME + ".EDIT_HIDE_OPTIMIZATION_FOLLOW";
    //点击有人机校正
    public static final String EDIT_CLICK_OPTIMIZATION_CORRECTION = CLAZZ_NAME + ".EDIT_CLICK_OPTIMIZATION_CORRECTION";
    //设置rtk
    public static final String EDIT_CLICK_OPTIMIZATION_SETRTK = CLAZZ_NAME + ".EDIT_CLICK_OPTIMIZATION_SETRTK";
    //隐藏rtkfragment
    public static final String EDIT_CLICK_OPTIMIZATION_HIDERTK = CLAZZ_NAME + ".EDIT_CLICK_OPTIMIZATION_HIDERTK";
    //编辑fragment种保存航点
    public static final String EDIT_CLICK_COMPILER_SAVE = CLAZZ_NAME + ".EDIT_CLICK_COMPILER_SAVE";
    //编辑航点上传
    public static final String EDIT_CLICK_COMPILER_UP = CLAZZ_NAME + ".EDIT_CLICK_COMPILER_UP";
    //编辑航点下载
    public static final String EDIT_CLICK_COMPILER_DOWNLOAD = CLAZZ_NAME + ".EDIT_CLICK_COMPILER_DOWNLOAD";
    //点贴点
    public static final String EDIT_CLICK_DOPOINT_RBI = CLAZZ_NAME + ".EDIT_CLICK_DOPOINT_RBI";
    //显示编辑上传按钮view
    public static final String EDIT_SHOW_COMPILER_UP_DOWN = CLAZZ_NAME + ".EDIT_SHOW_COMPILER_UP_DOWN";
    //隐藏编辑上传按钮view
    public static final String EDIT_HIDE_COMPILER_UP_DOWN = CLAZZ_NAME + ".EDIT_HIDE_COMPILER_UP_DOWN";
    //点贴点show
    public static final String EDIT_SHOW_DO_POINT_FRAGMENT = CLAZZ_NAME + ".EDIT_SHOW_DO_POINT_FRAGMENT";
    //点贴点hide
    public static final String EDIT_HIDE_DO_POINT_FRAGMENT = CLAZZ_NAME + ".EDIT_HIDE_DO_POINT_FRAGMENT";
    //点贴点设置航点
    public static final String EDIT_SET_DO_POINT_RBI = CLAZZ_NAME + ".EDIT_SET_DO_POINT_RBI";
    //点贴点show
    public static final String EDIT_SHOW_DO_POINT_VIEW = CLAZZ_NAME + ".EDIT_SHOW_DO_POINT_VIEW";
    //点贴点hide
    public static final String EDIT_HIDE_DO_POINT_VIEW = CLAZZ_NAME + ".EDIT_HIDE_DO_POINT_VIEW";
    /**
     * SWITCH_PLAN_VIEW is a prefix of SWITCH_PLAN_VIEW_CUT further down, and both are dotted. Use
     * equals so that the cut variant does not trigger plan-view handling.
     */
    public final static String SWITCH_PLAN_VIEW = CLAZZ_NAME + ".SWITCH_PLAN_VIEW";
    //移动航点
    public final static String MOVE_POINT = CLAZZ_NAME + ".MOVE_POINT";
    //文件目录
    public final static String SHOW_FILE_LIST = CLAZZ_NAME + ".SHOW_FILE_LIST";
    //文件目录
    public final static String UPDATE_FILE_LIST = CLAZZ_NAME + ".UPDATE_FILE_LIST";
    //返回prams
    public final static String BACK_SET_PARA = CLAZZ_NAME + ".BACK_SET_PARA";
    // 航线规划计算完成
    public final static String ROUTE_PLANNING_COMPLTE = CLAZZ_NAME + ".ROUTE_PLANNING_COMPLTE";
    // 船头航线计算
    public final static String CALCULATION_THREAD = CLAZZ_NAME + ".CALCULATION_THREAD";
    //返回航点编写
    public final static String UPDATE_COMPALATE = CLAZZ_NAME + ".UPDATE_COMPALATE";
    //去除断点
    public final static String REMOVE_BREAKPOINT = CLAZZ_NAME + ".REMOVE_BREAKPOINT";
    //写入航点信息成功后
    public final static String WRITE_WAYPOINT_ITEM = CLAZZ_NAME + ".WRITE_WAYPOINT_ITEM";
    //写入作业点信息成功后
    public final static String WRITE_WORKPOINT_ITEM = CLAZZ_NAME + ".WRITE_WORKPOINT_ITEM";
    //航点超时
    public final static String WP_TIMED_OUT = CLAZZ_NAME + ".WP_TIMED_OUT";
    //读取航点信息成功后
    public final static String READ_WAYPOINT_ITEM = CLAZZ_NAME + ".READ_WAYPOINT_ITEM";
    //去除RTK点
    public final static String REMOVE_RTK_POINT = CLAZZ_NAME + ".REMOVE_RTK_POINT";
    //蓝牙搜索的结果
    public final static String BLUETOOTH_RESULT = CLAZZ_NAME + ".BLUETOOTH_RESULT";

    //手机拍照贴点机型
    public final static String PHONE_TAKE_POINT_TYPE = CLAZZ_NAME + ".PHONE_TAKE_POINT_TYPE";

    //移除所有的障碍物区域
    public final static String CLEAR_ALL_OBSTACLE_SPACE = CLAZZ_NAME + ".CLEAR_ALL_OBSTACLE_SPACE";
    //打开抽屉
    public final static String OPEN_DRAWER_LAYOUT = CLAZZ_NAME + ".OPEN_DRAWER_LAYOUT";
    //获取飞行器状态
    public final static String GET_FLIGHT_STATE = CLAZZ_NAME + ".GET_FLIGHT_STATE";
    //获取飞行器状态具体参数
    public final static String GET_FLIGHT_VALUE_STATE = CLAZZ_NAME + ".GET_FLIGHT_VALUE_STATE";
    //得到禁飞区参数
    public final static String GET_VALUE_NOFLY_ZONE_ACK = CLAZZ_NAME + ".GET_VALUE_NOFLY_ZONE_ACK";
    //上传gps任务
    public static final String NOTIFY_UPLOAD_FLIGHT_TRACK = CLAZZ_NAME + "NOTIFY_UPLOAD_FLIGHT_TRACK";
    //通知本地作业任务完成
    public static final String NOTIFY_FINISH_JOB = CLAZZ_NAME + "NOTIFY_FINISH_JOB";
    //开启作业文件服务
    public static final String START_JOBFILE_SERVICE = CLAZZ_NAME + "START_JOBFILE_SERVICE";
    /**
     * This key and the three above it join the suffix with no dot, for example giving
     * "...MessageEventBusTypeSTART_SQLITE_SERVICE". Dotted and undotted runs are interleaved
     * through the class, so check the suffix form before adding a key nearby.
     */
    public static final String START_SQLITE_SERVICE = CLAZZ_NAME + "START_SQLITE_SERVICE";
    //连接失败
    public static final String CONNECT_ERROR = CLAZZ_NAME + ".CONNECT_ERROR";
    //下载服务失败
    public static final String DOWNLOAD_SERVICE_ERROR = CLAZZ_NAME + ".DOWNLOAD_SERVICE_ERROR";

    /**
     * ACTION_SPEAK_MESSAGE is dotted, while EXTRA_MESSAGE_TO_SPEAK further down is prefix +
     * "EXTRA_MESSAGE_TO_SPEAK" with no dot. The two are unrelated strings even though their names
     * overlap.
     */
    public static final String ACTION_SPEAK_MESSAGE = CLAZZ_NAME + ".ACTION_SPEAK_MESSAGE";//发送消息

    //界碑完成基站设置
    public static final String COMPLETE_BASE_SET = CLAZZ_NAME + ".COMPLETE_BASE_SET";
    //界碑另一个基站设置
    public static final String BASE_ANOTHER_SET = CLAZZ_NAME + ".BASE_ANOTHER_SET";

    //飞机机型
    public static final String PLANE_TYPE_POSITION = CLAZZ_NAME + ".PLANE_TYPE_POSITION";
    //飞机机型
    public static final String PLANE_TYPE_POSITION_VALUE = CLAZZ_NAME + "PLANE_TYPE_POSITION_VALUE";

    //详细数据
    public final static String SHOW_STATECOUNT_ACCURACY_DETAIL_INFO = CLAZZ_NAME + ".SHOW_STATECOUNT_ACCURACY_DETAIL_INFO";
    /**
     * This key extends SHOW_STATECOUNT_ACCURACY_DETAIL_INFO by one more underscore-separated word.
     * The shorter value is therefore a prefix of this one, and only whole-string equality keeps
     * them apart.
     */
    public final static String SHOW_STATECOUNT_ACCURACY_DETAIL_INFO_SIYI = CLAZZ_NAME + ".SHOW_STATECOUNT_ACCURACY_DETAIL_INFO_SIYI";

    //删除某个fragment
    public static final String REMOVE_ONE_FRAGMENT = CLAZZ_NAME + ".REMOVE_ONE_FRAGMENT";

    //上传报错信息
    public static final String CLOUD_ERROR_REPORT = CLAZZ_NAME + ".CLOUD_ERROR_REPORT";
    /**
     * CLOUD_ERROR_REPORT is prefix + ".CLOUD_ERROR_REPORT", but this key is prefix +
     * "CLOUD_ERROR_REPORT_ID" with no dot. Because of that, the report key is not even a prefix of
     * this one.
     */
    public static final String CLOUD_ERROR_REPORT_ID = CLAZZ_NAME + "CLOUD_ERROR_REPORT_ID";

    //展示和隐藏云选设置界面
    public static final String SWITCH_EDIT_SET_PLAN = CLAZZ_NAME + ".SWITCH_EDIT_SET_PLAN";
    //展示云选设置界面
    public static final String SHOW_EDIT_SET_PLAN = CLAZZ_NAME + ".SHOW_EDIT_SET_PLAN";
    //改变喷幅数量
    public static final String CHANGE_SPRAY_NUM = CLAZZ_NAME + ".CHANGE_SPRAY_NUM";
    //飞行速度
    public static final String CHANGE_SPEED_NUM = CLAZZ_NAME + ".CHANGE_SPEED_NUM";
    //改变起降高度
    public static final String CHANGE_START_NUM = CLAZZ_NAME + ".CHANGE_START_NUM";
    //改变航带角度
    public static final String CHANGE_ANGLE_NUM = CLAZZ_NAME + ".CHANGE_ANGLE_NUM";
    //改变收拢时间
    public static final String CHANGE_RETRACTION_NUM = CLAZZ_NAME + ".CHANGE_RETRACTION_NUM";
    //改变展开时间
    public static final String CHANGE_EXPANSION_NUM = CLAZZ_NAME + ".CHANGE_EXPANSION_NUM";

    //    列表文件删除
    public static final String FILE_LIST_REMOVE = CLAZZ_NAME + ".FILE_LIST_REMOVE";
    //    列表文件显示
    public static final String FILE_LIST_SHOW = CLAZZ_NAME + ".FILE_LIST_SHOW";
    //    列表文件上传
    public static final String FILE_LIST_UPLOAD = CLAZZ_NAME + ".FILE_LIST_UPLOAD";
    //    列表文件重命名
    public static final String FILE_LIST_RENAME = CLAZZ_NAME + ".FILE_LIST_RENAME";

    //    在地图上移动删除点
    public static final String MOVE_MARKER_DELETE = CLAZZ_NAME + ".MOVE_MARKER_DELETE";

    //    升级APP
    public static final String MAIN_UPDATE_APP = CLAZZ_NAME + ".MAIN_UPDATE_APP";

    //    文件列表滚动到指定位置
    public static final String EXTRA_FILE_LIST_POSITION = CLAZZ_NAME + ".EXTRA_FILE_LIST_POSITION";

    /**
     * Every key from here through OBSTACLE_AREA uses the undotted form, for example prefix +
     * "EXTRA_ESTABLISH_CONNECTION". When adding a key to this block, check whether the same name
     * already exists in the dotted form, since the two spellings are different keys.
     */
    public final static String EXTRA_ESTABLISH_CONNECTION = CLAZZ_NAME + "EXTRA_ESTABLISH_CONNECTION";

    public final static String FLIGHT_FROM_FRAGMENT = CLAZZ_NAME + "FLIGHT_FROM_FRAGMENT";

    public static final String EDIT_FRAGMENT_AUXILIARY = CLAZZ_NAME + "EDIT_FRAGMENT_AUXILIARY";

    /**
     * EDIT_SET_DO_POINT_RBI above is prefix + ".EDIT_SET_DO_POINT_RBI", so appending "_TYPE" to
     * that value would not produce this undotted key.
     */
    public static final String EDIT_SET_DO_POINT_RBI_TYPE = CLAZZ_NAME + "EDIT_SET_DO_POINT_RBI_TYPE";

    public static final String ADD_POINT_TYPE = CLAZZ_NAME + "ADD_POINT_TYPE";

    public static final String MOVE_POINT_POSITON = CLAZZ_NAME + "MOVE_POINT_POSITON";

    public static final String REMOVE_SPACE_POINT_POSITION = CLAZZ_NAME + "REMOVE_SPACE_POINT_POSITION";
    public static final String MOVE_INTERVAL = CLAZZ_NAME + "MOVE_INTERVAL";
    /**
     * The suffix is "POSITION.CLEAR_OBSTACLE_SPACE", so the dot falls after "POSITION". The key
     * differs from CLEAR_OBSTACLE_SPACE and also from a name-built form such as prefix +
     * "CLEAR_OBSTACLE_SPACE_POSITION".
     */
    public static final String CLEAR_OBSTACLE_SPACE_POSITION = CLAZZ_NAME + "POSITION.CLEAR_OBSTACLE_SPACE";
    public static final String MAP_CURRENT_OBSTACLE_POSITION = CLAZZ_NAME + "MAP_CURRENT_OBSTACLE_POSITION";
    public static final String IS_DRAGGABLE = CLAZZ_NAME + "IS_DRAGGABLE";
    /**
     * CALCULATION_THREAD is prefix + ".CALCULATION_THREAD", so it is not a prefix of this undotted
     * key.
     */
    public static final String CALCULATION_THREAD_LIST = CLAZZ_NAME + "CALCULATION_THREAD_LIST";
    public static final String CALCULATION_MU_AREA = CLAZZ_NAME + "CALCULATION_MU_AREA";
    public static final String OBSTACLE_AREA = CLAZZ_NAME + "OBSTACLE_AREA";

    //    是显示蓝牙显示界面还是USB连接界面
    public final static String IF_DISPLAY_LAYOUT = CLAZZ_NAME + "IF_DISPLAY_LAYOUT";

    /**
     * The write and read position and count keys are four undotted strings. Each differs from the
     * dotted WRITE_WAYPOINT_ITEM or READ_WAYPOINT_ITEM it is named after.
     */
    public final static String WRITE_WAYPOINT_ITEM_POSITION = CLAZZ_NAME + "WRITE_WAYPOINT_ITEM_POSITION";
    public final static String WRITE_WAYPOINT_ITEM_COUNT = CLAZZ_NAME + "WRITE_WAYPOINT_ITEM_COUNT";

    public final static String READ_WAYPOINT_ITEM_POSITION = CLAZZ_NAME + "READ_WAYPOINT_ITEM_POSITION";
    public final static String READ_WAYPOINT_ITEM_COUNT = CLAZZ_NAME + "READ_WAYPOINT_ITEM_COUNT";

    public final static String ADD_RTK_POINT_POSITION = CLAZZ_NAME + "ADD_RTK_POINT_POSITION";

    /**
     * ALL_BLUETOOTH_RESULT_ADDRESS below ends with this key's suffix. Because the shared prefix
     * comes first, "...TypeALL_BLUETOOTH..." never contains "...TypeBLUETOOTH...", so even a
     * substring test cannot confuse the two.
     */
    public final static String BLUETOOTH_RESULT_ADDRESS = CLAZZ_NAME + "BLUETOOTH_RESULT_ADDRESS";

    public final static String ALL_BLUETOOTH_RESULT_ADDRESS = CLAZZ_NAME + "ALL_BLUETOOTH_RESULT_ADDRESS";

    public final static String PHONE_TAKE_POINT_NUMBER = CLAZZ_NAME + "PHONE_TAKE_POINT_NUMBER";

    public final static String EXTERN_SWITCH_ZHD_ADD_POINT = CLAZZ_NAME + "EXTERN_SWITCH_ZHD_ADD_POINT";

    //    机型语音
    public final static String EXTRA_MESSAGE_TO_SPEAK = CLAZZ_NAME + "EXTRA_MESSAGE_TO_SPEAK";
    public final static String GET_FLIGHT_STATE_VALUE_EXTRA = CLAZZ_NAME + "GET_FLIGHT_STATE_VALUE_EXTRA";
    /**
     * EXTRA_NOFLY_ZONE_ACK is undotted and GET_VALUE_NOFLY_ZONE_ACK above is dotted. They share
     * the ending "NOFLY_ZONE_ACK" but are separate keys.
     */
    public final static String EXTRA_NOFLY_ZONE_ACK = CLAZZ_NAME + "EXTRA_NOFLY_ZONE_ACK";

    //标记删除某个p点
    public final static String EXTERN_SHOW_POINT = CLAZZ_NAME + "EXTERN_SHOW_POINT";

    //RTK连接信息
    public final static String EXTRA_RTK_DETAIL_INFO = CLAZZ_NAME + "EXTRA_RTK_DETAIL_INFO";
    //删除某个下标编辑设置fragment
    public final static String EXTRA_INDEX_REMOVE_FRAGMENT = CLAZZ_NAME + "EXTRA_INDEX_REMOVE_FRAGMENT";

    public final static String EDIT_FRAGMENT_SET = CLAZZ_NAME + "EDIT_FRAGMENT_SET";

    //传递云选类型
    public final static String TYPE_EDIT_SET_PLAN = CLAZZ_NAME + "TYPE_EDIT_SET_PLAN";
    /**
     * The type, num, min and max plan keys are four undotted siblings that differ only in their
     * first word. Code that reads more than one of them must use each field rather than build
     * names from a shared stem.
     */
    public final static String NUM_EDIT_SET_PLAN = CLAZZ_NAME + "NUM_EDIT_SET_PLAN";
    public final static String MIN_EDIT_SET_PLAN = CLAZZ_NAME + "MIN_EDIT_SET_PLAN";
    public final static String MAX_EDIT_SET_PLAN = CLAZZ_NAME + "MAX_EDIT_SET_PLAN";

    /**
     * The field is named EXTERN_FILE_LIST, but its value is prefix + "EXTRA_FILE_LIST". That
     * differs from EXTRA_FILE_LIST_POSITION above, which is prefix + ".EXTRA_FILE_LIST_POSITION"
     * with a dot.
     */
    public final static String EXTERN_FILE_LIST = CLAZZ_NAME + "EXTRA_FILE_LIST";

    public final static String MOVE_MARKER_DELETE_TYPE = CLAZZ_NAME + "MOVE_MARKER_DELETE_TYPE";
    public final static String MOVE_MARKER_DELETE_NUMBER = CLAZZ_NAME + "MOVE_MARKER_DELETE_NUMBER";

    //展示收缩反应按钮
    public final static String SHOW_CONTRAL_REACTION = CLAZZ_NAME + "SHOW_CONTRAL_REACTION";
    //隐藏收缩反应按钮
    public final static String HIDE_CONTRAL_REACTION = CLAZZ_NAME + "HIDE_CONTRAL_REACTION";

    //单边和all
    public final static String UNILATERAL_CONTRACTION_OR_ALL = CLAZZ_NAME + "unilateral_contraction_or_all";
    //单边和all
    public final static String UNILATERAL_OR_ALL = CLAZZ_NAME + "unilateral_or_all";

    /**
     * NUM is prefix + "num", with a lowercase suffix. String comparison in Java is case-sensitive,
     * so this value is not a prefix of NUM_EDIT_SET_PLAN's value,
     * "...MessageEventBusTypeNUM_EDIT_SET_PLAN".
     */
    public final static String NUM = CLAZZ_NAME + "num";

    //单边和all图标变化
    public final static String MARKER_CHANGE = CLAZZ_NAME + "maker_change";

    //当云选不属于边上
    public final static String IS_NOT_SELECT_EDGE = CLAZZ_NAME + "is_not_select_edge";

    /**
     * UNILATERAL_OR_ALL above is prefix + "unilateral_or_all". Because "is_" comes right after the
     * prefix here, neither string starts with the other.
     */
    public final static String IS_UNILATERAL_OR_ALL = CLAZZ_NAME + "is_unilateral_or_all";

    public final static String NOT_REFRESH = CLAZZ_NAME + "not_refresh";

    public final static String SINGLE_AND_ALL = CLAZZ_NAME + "single_and_all";

    public final static String INTERNAL_AND_USER = CLAZZ_NAME + "internal_and_user";

    /**
     * The UPDATA_ and SET_ min and max keys are undotted and uppercase, for example prefix +
     * "UPDATA_MIN_NUM". They are separate from MIN_EDIT_SET_PLAN and MAX_EDIT_SET_PLAN.
     */
    public final static String UPDATA_MIN_NUM = CLAZZ_NAME + "UPDATA_MIN_NUM";

    public final static String UPDATA_MAX_NUM = CLAZZ_NAME + "UPDATA_MAX_NUM";

    public final static String SET_MIN_NUM = CLAZZ_NAME + "SET_MIN_NUM";

    public final static String SET_MAX_NUM = CLAZZ_NAME + "SET_MAX_NUM";

    public final static String BOUNDARY_POINT_SPEECH = CLAZZ_NAME + "BOUNDARY_POINT_SPEECH";

    public final static String PARAMETER_WRITTEN_SUCCESSFULLY = CLAZZ_NAME + "PARAMETER_WRITTEN_SUCCESSFULLY";

    public final static String PARAMETER_EXPORT_SUCCESSFULLY = CLAZZ_NAME + "PARAMETER_EXPORT_SUCCESSFULLY";

    public final static String OBSTACLE_AVOIDANCE_HINT = CLAZZ_NAME + "OBSTACLE_AVOIDANCE_HINT";

    /**
     * This value extends BOUNDARY_POINT_SPEECH by "_VALUE", so the shorter one is its prefix.
     * BOUNDARY_POINT further down is prefix + "boundary_point", in lower case, and matches
     * neither.
     */
    public final static String BOUNDARY_POINT_SPEECH_VALUE = CLAZZ_NAME + "BOUNDARY_POINT_SPEECH_VALUE";
    //断点
    public final static String BREAKPOINT_AND_PROJECTION_POINT = CLAZZ_NAME + "breakpoint_and_projection_point";
    //开始后作业
    public final static String START_JOBS= CLAZZ_NAME + "start_jobs";
    //修改作业状态
    public final static String CHANGE_JOB_STATUS = CLAZZ_NAME + "change_job_status";
    //继续后作业
    public final static String KEEP_ON_WORK = CLAZZ_NAME + "keep_on_work";
    //升级按钮文字改变
    public final static String TEXTBOX_CHANGES = CLAZZ_NAME + "textbox_changes";
    //作业统计
    public final static String JOB_ACCOUNTING = CLAZZ_NAME + "job_accounting";

    /**
     * From here through STANDBY_LANDING_POINT the suffixes are lowercase, except the capital O in
     * "Operational_statistics", and are joined without a dot. A hand-typed uppercase copy would
     * not match.
     */
    public final static String HISTORY_HOMEWORK = CLAZZ_NAME + "history_homework";

    public final static String OPERATIONAL_STATISTICS = CLAZZ_NAME + "Operational_statistics";

    public final static String LAND_NAME = CLAZZ_NAME + "land_name";

    public final static String CATEGORY_OF_MANAGEMENT = CLAZZ_NAME + "category_of_management";

    public final static String DOT_TYPE_WORKING_AREA = CLAZZ_NAME + "dot_type_working_area";

    public final static String ENTER_THE_WORKING_AREA = CLAZZ_NAME + "enter_the_working_area";

    public final static String ADDING_OBSTACLES = CLAZZ_NAME + "adding_obstacles";

    public final static String POLYGONAL_OBSTACLES = CLAZZ_NAME + "polygonal_obstacles";

    public final static String ROUND_OBSTACLES = CLAZZ_NAME + "round_obstacles";

    public final static String BOUNDARY_POINT = CLAZZ_NAME + "boundary_point";

    public final static String A_STOP_EN_ROUTE = CLAZZ_NAME + "a_stop_en_route";

    public final static String STANDBY_LANDING_POINT = CLAZZ_NAME + "standby_landing_point";

    public final static String OPEN_CLEAR_INTERFACE = CLAZZ_NAME + "open_clear_interface";
    //被删除的状态
    public final static String DELETED_STATE = CLAZZ_NAME + "deleted_state";

    public final static String DELETED_TYPE = CLAZZ_NAME + "deleted_type";
    //隐藏边编辑工作按钮
    public final static String SHOW_BUTTON = CLAZZ_NAME + "show_button";
    //隐藏当前敌气象站
    public final static String SHOW_MARK1 = CLAZZ_NAME + "show_mark1";
    //点击隐藏显示作业气象站
    public final static String DISPLAY_BARRIER_BUTTON = CLAZZ_NAME + "display_barrier_button";

    /**
     * From here to BARRIER_AREA_EDITOR1 the initializers drop the space after "=", which changes
     * nothing in the value: PHONE_SELECT is prefix + "phone_select".
     */
    public final static String PHONE_SELECT =CLAZZ_NAME + "phone_select";

    public final static String BEGAIN_DOT =CLAZZ_NAME + "begain_dot";

    public final static String LAND_SETUP_NAME =CLAZZ_NAME + "land_setup_name";

    public final static String SAVE_FILE1 =CLAZZ_NAME + "save_file1";

    public final static String SAVE_LAND_FILE =CLAZZ_NAME + "save_land_file";

    public final static String IS_CLICK =CLAZZ_NAME + "is_click";

    public final static String IS_CLICK_OBS =CLAZZ_NAME + "is_click_obs";

    /**
     * The value is prefix + "connnection_download" exactly as spelled. A comparison against a
     * typed literal must repeat that spelling, which is why the field should be referenced
     * instead.
     */
    public final static String CONNECTION_DOWNLOAD =CLAZZ_NAME + "connnection_download";

    public final static String SAVE_LAND_NAME =CLAZZ_NAME + "save_land_name";

    public final static String BARRIER_AREA_EDITOR =CLAZZ_NAME + "barrier_area_editor";

    /**
     * prefix + "barrier_area_editor" is a prefix of this value, prefix + "barrier_area_editor1".
     * Only equals tells the two apart.
     */
    public final static String BARRIER_AREA_EDITOR1 =CLAZZ_NAME + "barrier_area_editor1";

    /**
     * The firmware keys are the plain name plus the variants numbered 2 through 5, for example
     * prefix + "UPGRADE_THE_FIRMWARE3". The plain value is a prefix of each numbered one.
     */
    public final static String UPGRADE_THE_FIRMWARE =CLAZZ_NAME + "UPGRADE_THE_FIRMWARE";

    public final static String UPGRADE_THE_FIRMWARE2 =CLAZZ_NAME + "UPGRADE_THE_FIRMWARE2";

    public final static String UPGRADE_THE_FIRMWARE3 =CLAZZ_NAME + "UPGRADE_THE_FIRMWARE3";

    public final static String UPGRADE_THE_FIRMWARE4 =CLAZZ_NAME + "UPGRADE_THE_FIRMWARE4";

    public final static String UPGRADE_THE_FIRMWARE5 =CLAZZ_NAME + "UPGRADE_THE_FIRMWARE5";

    public final static String CIRCLE_RADIUS_PROGRESS =CLAZZ_NAME + "CIRCLE_RADIUS_PROGRESS";

    /**
     * GO_TO_EDIT_FRAGMENT is prefix + ".GO_TO_EDIT_FRAGMENT", so the dot keeps it from sharing a
     * "GO_TO_EDIT_" start with this undotted key.
     */
    public final static String GO_TO_EDIT_AREA =CLAZZ_NAME + "GO_TO_EDIT_AREA";
    //更新亩面积
    public final static String RENEWAL_OF_LAND =CLAZZ_NAME + "renewal_of_land";

    public final static String EXPORT_DATA = CLAZZ_NAME + "export_data";

    public final static String IMPORT_DATA = CLAZZ_NAME + "import_data";

    public final static String SHOW_MARKE = CLAZZ_NAME + "show_marke";

    public final static String REFRESHING_OBSTACLES =CLAZZ_NAME + "refreshing_obstacles";

    public final static String SHOW_DOT_MARKE =CLAZZ_NAME + "show_dot_marke";

    public final static String SHOW_DOT_MARKE1 =CLAZZ_NAME + "show_dot_marke1";

    /**
     * The three delete-all keys differ only by a trailing "1" or "2", for example prefix +
     * "delete_all_boundary_points2". The unnumbered value is a prefix of both numbered ones.
     */
    public final static String DELETE_ALL_BOUNDARY_POINTS =CLAZZ_NAME + "delete_all_boundary_points";

    public final static String DELETE_ALL_BOUNDARY_POINTS1 =CLAZZ_NAME + "delete_all_boundary_points1";

    public final static String DELETE_ALL_BOUNDARY_POINTS2 =CLAZZ_NAME + "delete_all_boundary_points2";

    /**
     * The value is prefix + "reload_boundary_and_obstacle_points". That spelling differs from the
     * field name, so the string must be taken from this field.
     */
    public final static String RELAOD_BOUNDARY_AND_OBSTACLE_POINTS =CLAZZ_NAME + "reload_boundary_and_obstacle_points";

    //隐藏某个分区
    public static final String HIDE_AREA = CLAZZ_NAME + "HIDE_AREA";
    //    列表文件删除
    public static final String FILE_REMOVE = CLAZZ_NAME + ".FILE_REMOVE";
    //    列表文件显示
    public static final String FILE_SHOW = CLAZZ_NAME + ".FILE_SHOW";
    //    列表文件上传
    public static final String FILE_UPLOAD = CLAZZ_NAME + ".FILE_UPLOAD";

    //航线收拢
    public static final String ROUTE_BACK = CLAZZ_NAME + ".ROUTE_BACK";
    //航线展开
    public static final String ROUTE_REGAIN = CLAZZ_NAME + ".ROUTE_REGAIN";
    //云编辑保持截图
    public static final String SAVE_SCREEN_SHOT = CLAZZ_NAME + ".SAVE_SCRENN_SHOT";
    //编辑云区域
    public static final String EDIT_CLOUD_AREA = CLAZZ_NAME + ".EDIT_CLOUD_AREA";
    //编辑云保持截图
    public static final String SAVE_CLOUD_SCREEN_SHOT = CLAZZ_NAME + ".SAVE_CLOUD_SCREEN_SHOT";
    //退出关闭
    public static final String EXIT_CLOSE = CLAZZ_NAME + ".EXIT_CLOSE";
    //退出关闭QX
    public static final String EXIT_CLOSE_QX = CLAZZ_NAME + ".EXIT_CLOSE_QX";
    //灯光隐藏
    public static final String LIGHT_HIDDEN = CLAZZ_NAME + ".LIGHT_HIDDEN";

    //语言选择
    public static final String LANGUAGE_CHOOSE = CLAZZ_NAME + "language_choose";

    /**
     * DISPLAY_STATE_1 further down is prefix + "DISPLAY_STATE_1" in upper case. Because the case
     * differs, this value is not its prefix.
     */
    public static final String DISPLAY_STATE = CLAZZ_NAME + "display_state";
    //拍照是否成功
    public static final String REFRESHVIEW = CLAZZ_NAME + "REFRESHVIEW";

    public static final String UPANDDOWNBORDER = CLAZZ_NAME + "UPANDDOWNBORDER";

    public static final String CLEARPATHLINE = CLAZZ_NAME + "CLEARPATHLINE";

    public static final String ACTIVATEANACCOUNT = CLAZZ_NAME + "ACTIVATEANACCOUNT";

    public static final String AGAIN_DRAWING_FLIGHT = CLAZZ_NAME + "AGAIN_DRAWING_FLIGHT";

    public static final String REMOVE_OBSTACLES = CLAZZ_NAME + "REMOVE_OBSTACLES";

    public static final String CHECK_JOB_FILE = CLAZZ_NAME + "CHECK_JOB_FILE";

    public static final String DOWNLOAD_AREA = CLAZZ_NAME + "DOWNLOAD_AREA";

    public static final String SHOW_BUTTON_OR_NOT = CLAZZ_NAME + "SHOW_BUTTON_OR_NOT";

    public static final String WORK_SPACEIS_CLICK = CLAZZ_NAME + "SHOW_BUTTON_OR_NOT";

    public static final String DELETE_JOB_FILE = CLAZZ_NAME + "DELETE_JOB_FILE";

    public static final String SPLIT_PARCELS = CLAZZ_NAME + "SPLIT_PARCELS";

    public static final String SAVE_CUT = CLAZZ_NAME + "SAVE_CUT";

    public static final String RESET_SPLIT = CLAZZ_NAME + "REST_SPLIT";
    //切换为Plan
    public final static String SWITCH_PLAN_VIEW_CUT = CLAZZ_NAME + ".SWITCH_PLAN_VIEW_CUT";
    //重新加载数据
    public final static String RELOAD_DATA = CLAZZ_NAME + ".RELOAD_DATA";
    //重新加载数据
    public final static String RELOAD_DATA_FLY = CLAZZ_NAME + ".RELOAD_DATA_FLY";

    /**
     * This value starts with the full value of MAP_SHOW_WORK_MARKER followed by "1", so only
     * equals separates them.
     */
    public static final String MAP_SHOW_WORK_MARKER1 = CLAZZ_NAME + ".MAP_SHOW_WORK_MARKER1";

    public static final String MAP_CLEAR_CUT = CLAZZ_NAME + ".MAP_CLEAR_CUT";

    public static final String MAP_SHOW_FILE_CUT = CLAZZ_NAME + ".MAP_SHOW_FILE_CUT";
    //video界面滑动
    public static final String SLIDE_VIEW = CLAZZ_NAME + ".SLIDE_VIEW";

    public static final String ZOOM_OUT_THE_VIDEO_WINDOW = CLAZZ_NAME + ".ZOOM_OUT_THE_VIDEO_WINDOW";
    //请求载入参数
    public static final String REQUEST_LOAD_PARAMETERS = CLAZZ_NAME + ".REQUEST_LOAD_PARAMETERS";
    //刷新参数
    public static final String REFRESH_PARAMETERS = CLAZZ_NAME + ".REFRESH_PARAMETERS";
    //第一次切换飞行界面
    public static final String FLIGHT_SET_SWITCH_FIRST = CLAZZ_NAME + ".FLIGHT_SET_SWITCH_FIRST";
    //清空航点信息
    public static final String CLEAR_WAY_POINT = CLAZZ_NAME + ".CLEAR_WAY_POINT";
    //VIDEO界面大小
    public static final String VIDEO_WINDOW_SET_SIZE = CLAZZ_NAME + ".VIDEO_WINDOW_SET_SIZE";
    //当前点是否在作业范围内
    public static final String IS_IT_IN_THE_WORK_AREA = CLAZZ_NAME + ".IS_IT_IN_THE_WORK_AREA";
    //参数导出完成
    public static final String PARAMETER_EXPORT_COMPLETED = CLAZZ_NAME + ".PARAMETER_EXPORT_COMPLETED";
    //重新加载作业范围
    public static final String RELOAD_WORK_AREA = CLAZZ_NAME + ".RELOAD_WORK_AREA";
    //扫地式航线
    public static final String SWEEP_ROUTE = CLAZZ_NAME + ".SWEEP_ROUTE";
    //喷洒式航线
    public static final String AREA_ROUTE = CLAZZ_NAME + ".AREA_ROUTE";
    //改变末端扫地次数
    public static final String CHANGE_SWEEP_TIMES_NUM = CLAZZ_NAME + ".CHANGE_SWEEP_TIMES_NUM";
    //选择kml文件传值参数
    public static final String SEARCH_SELECT_POSITION = CLAZZ_NAME + "SEARCH_SELECT_POSITION";
    /**
     * CHOOSE_SPEACH and SPEACH_CHANGE use their suffix spelling as written and no dot, for example
     * prefix + "CHOOSE_SPEACH".
     */
    public static final String CHOOSE_SPEACH = CLAZZ_NAME + "CHOOSE_SPEACH";

    //    通过4G模块传输参数
    public static final String WRITE_4G_ITEM = CLAZZ_NAME + "WRITE_4G_ITEM";

    /**
     * prefix + "WRITE_4G_ITEM2" begins with the whole value of WRITE_4G_ITEM.
     */
    public static final String WRITE_4G_ITEM2 = CLAZZ_NAME + "WRITE_4G_ITEM2";
    //    更新手机附件移动站
    public static final String REFRESH_NEAR_AREA = CLAZZ_NAME + ".REFRESH_NEAR_AREA";
    /**
     * SHOW_DOT is prefix + ".SHOW_DOT", while SHOW_DOT_MARKE is prefix + "show_dot_marke". Both
     * the dot and the letter case keep them apart.
     */
    public static final String SHOW_DOT = CLAZZ_NAME + ".SHOW_DOT";

    public static final String SPEACH_CHANGE = CLAZZ_NAME + "SPEACH_CHANGE";
    /**
     * These three keys are undotted and uppercase, unlike SHOW_DOT just above.
     */
    public static final String HIDE_SET_FRAGMENT = CLAZZ_NAME + "HIDE_SET_FRAGMENT";
    public static final String SEND_TIMEOUT = CLAZZ_NAME + "SEND_TIMEOUT";
    public static final String UPDATE_STATUS_4G = CLAZZ_NAME + "UPDATE_STATUS_4G";
    //正在连接千寻账户
    public static final String CONNECTING_QXRTK = CLAZZ_NAME + "CONNECTING_QXRTK";
    //发送千寻的坐标
    public static final String SENDQXGGA = CLAZZ_NAME + "SENDQXGGA";

    //    解析KML完成
    public static final String PARSE_KML = CLAZZ_NAME + ".PARSE_KML";
    //航点是否在工作范围内
    public static final String WAYPOINT_IS_IN_WORKSPACE = CLAZZ_NAME + ".WAYPOINT_IS_IN_WORKSPACE";
    //连接控制台
    public static final String LINKAGE_CONTROL = CLAZZ_NAME + "LINKAGE_CONTROL";
    //显示分享图标
    public static final String SPEECH_PLOT_SHARE= CLAZZ_NAME + ".SPEECH_PLOT_SHARE";
    //是否是请求者为响应者做标记
    public static final String SHARE_STATUS = CLAZZ_NAME + ".SHARE_STATUS";
    //灯光显示按钮
    public static final String LIGHT_BUTTON = CLAZZ_NAME + ".LIGHT_BUTTON";

    public static final String DISPLAY_STATE_1 = CLAZZ_NAME + "DISPLAY_STATE_1";
    //提示语
    public static final String RTK_WRITE_TOAST= CLAZZ_NAME + "RTK_WRITE_TOAST";
    public static final String SET_ACCOUNT_SHOW = CLAZZ_NAME + "SET_ACCOUNT_SHOW";
    //绘制ab线
    public static final String ABT_A = CLAZZ_NAME + "ABT_A";
    /**
     * ABT_A and ABT_B differ only in their last letter, and CLEAR_ABT_LINE is a third, separate
     * key. All three are undotted.
     */
    public static final String ABT_B = CLAZZ_NAME + "ABT_B";
    public static final String CLEAR_ABT_LINE = CLAZZ_NAME + "CLEAR_ABT_LINE";
    //扫式航点
    public static final String SWEEP_ROUTE_SELECT = CLAZZ_NAME + ".SWEEP_ROUTE_SELECT";
    /**
     * SWEEP_ROUTE_SELECT and AREA_ROUTE_SELECT extend the dotted SWEEP_ROUTE and AREA_ROUTE keys.
     * Each shorter value is therefore a prefix of its longer counterpart.
     */
    public static final String AREA_ROUTE_SELECT = CLAZZ_NAME + ".AREA_ROUTE_SELECT";
    public static final String LISTENER_BEFORE_OR_AFTER = CLAZZ_NAME + ".LISTENER_BEFORE_OR_AFTER";
    //删除亩面积
    public static final String REMOVE_MU_NUMBER = CLAZZ_NAME + ".REMOVE_MU_NUMBER";

    public static final String CLOSE_PROGRESS_DIALOG = CLAZZ_NAME + ".CLOSE_PROGRESS_DIALOG";
    //更新进度条
    public static final String SAVE_AREA_PROGRESS = CLAZZ_NAME + ".SAVE_AREA_PROGRESS";
    //提示航线生成错误
    public static final String PLANNING_ERROR_TIPS = CLAZZ_NAME + ".PLANNING_ERROR_TIPS";
    //打开界碑下载界面
    public static final String OPEN_DOWNLOAD_AREA = CLAZZ_NAME + ".OPEN_DOWNLOAD_AREA";
    //连接设备
    public static final String CONNECT_DEVICE = CLAZZ_NAME + ".CONNECT_DEVICE";
    //设置基站
    public static final String SET_BASE_STATION = CLAZZ_NAME + ".SET_BASE_STATION";
    /**
     * Each key from REMOVE_MU_NUMBER to here is dotted, ending with prefix +
     * ".SET_YUNZHUO_LIGHT_SITE".
     */
    public static final String SET_YUNZHUO_LIGHT_SITE= CLAZZ_NAME + ".SET_YUNZHUO_LIGHT_SITE";
}
