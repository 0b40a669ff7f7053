/*
 * Exports and imports a fixed set of flight-controller parameters kept as three index-aligned
 * arrays: names, Chinese descriptions, and current values read from ParamEntity. Export starts
 * with loadingParameters, which runs a 100 ms timer only while a connection is flagged. Each tick
 * posts to a Handler that requests one parameter over MAVLink, unless that name is already known,
 * and then advances the shared counter sum. After the last name the handler stops the timer, pairs
 * each description with its stored value, writes a spreadsheet and posts EventBus events. Import
 * turns ExtraVoiceInfo rows into Parameter objects by position.
 */
package com.bravinor.store.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkParameters;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.exportfile.ExcelBean;
import com.bravinor.store.main.exportfile.ExcelUtil;
import com.bravinor.store.main.importfile.ExtraVoiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 参数导出工具类
 * */

public class ParameterExportUtil {

    private Map<String, Double> changedParameMapAll = new HashMap<>();
    /**
     * Singleton source of the values that getData reads.
     */
    private ParamEntity paramEntity;
    /**
     * Timer that drives the export polling; it is null when no export is running, and isTimeStart
     * and the handler both cancel it and set it back to null.
     */
    private Timer timer;
    /**
     * Accumulates the results of importData; nothing in this class clears it, so a second import
     * appends after the entries of the first.
     */
    private List<Parameter> list = new ArrayList<>();
    private Context context;
    private String[] data;
    private String[] describe;
    private List<ExcelBean> demoBeanList = new ArrayList<>();
    /**
     * Target file name, stored by loadingParameters and used only when the handler reaches the
     * last parameter.
     */
    private String excelFileName;
    private String[] name;

    ParameterExportUtil(Context context) {
        this.context = context;
        paramEntity = ParamEntity.getInstance(context);
    }

    /**
     * Builds a new array on every call, and the handler calls this on each tick. Its order defines
     * the index used by getDescribe, getData and importData, so an entry added here needs one at
     * the same position in the other two arrays, or the export loop throws ArrayIndexOutOfBounds.
     */
    public String[] getParametersName() {
        name = new String[]{"AB_LINE_AUTO_EN", "AB_LINE_SPEED", "ACCEL_Z_P",
                "ACRO_YAW_P", "AHRS_ORIENTATION", "ANGLE_MAX", "ATC_ACCEL_Y_MAX",
                "AUTO_TAKEOFF_ALL", "COPTER_TYPE", "FENCE_ACTION",
                "FENCE_ALT_MAX", "FENCE_ENABLE", "FENCE_RADIUS", "FENCE_TYPE",
                "FRAME", "FS_BATT_CAP", "FS_BATT_ENABLE", "FS_BATT_LAND_CAP",
                "FS_BATT_LAND_V", "FS_BATT_VOLTAGE", "FS_LEVEL_ENABLE",
                "FS_THR_ENABLE", "MOT_SPIN_ARMED", "PILOT_VELZ_MAX",
                "RATE_PIT_D", "RATE_PIT_P", "RATE_RLL_D", "VELZ_DOWN_MAX",
                "RATE_RLL_P", "RNGFND_TYPE", "RTL_CLIMB_MIN",
                "SPRAY_PERCENT", "SPRAY_RATE_MAX", "SPRAY_RATE_MIN",
                "SPRAY_SPEED_MAX", "SPRAY_SPEED_MIN", "SPRAY_SPRA_OFF",
                "SPRAY_SPRA_PER", "SPRAY_TURN_MAX", "SPRAY_WRAP_EN",
                "WPNAV_ACCEL", "WPNAV_LOIT_MAXA", "WPNAV_LOIT_SPEED",
                "SWITCH_ADD_BREAK", "MANUAL_AVOID_EN", "RTL_OR_BREAK",
                "AB_LINE_TYPE", "FLOW_PULSE", "FLOWMETER_CHECK",
                "SPRAY_SPEED_TYPE", "FLOW_SPE_MIN", "FLOW_SPE_MAX",
                "SPRY_P", "SPRY_I", "SPRAY_SPEED_EN", "SPRAY_TWO_PUMP",
                "AVOI_AUTORUN", "AVOI_TYPE", "AVOI_AUTODIS", "AUTO_TERRAIN_ALT",
                "RNGFND_KP_P", "PILOT_ACCEL_Z", "VEL_XY_P", "RC_FEEL_RP",
                "AB_LINE_FD_DIST", "CIRCLE_CORNER", "SPRAY_FLOW_MU",
                "FLTMODE1", "FLTMODE4", "FLTMODE6", "WPNAV_LOIT_BRAK",
                "MODE1", "MODE4", "MODE6", "BATT_CELLNUM", "GPS_YAW_OFF",
                "GPS_POS1_X", "GPS_POS1_Y", "GPS_POS2_X", "GPS_POS2_Y",
                "INS_POS1_X", "INS_POS1_Y", "AVOI_STOP_DIS",
                "GPRS_QXACTTIME", "WPNAV_RTL_SPEED", "WP_YAW_BEHAVIOR",
                "AB_LINE_ABT_type", "AUTO_TAKEOFF_ALT", "LEVEL_FIAL", "WPNAV_ACCEL_Z"
        };
        return name;
    }

    /**
     * Human-readable labels written into the spreadsheet; entry i labels name i, for example index
     * 0 labels AB_LINE_AUTO_EN.
     */
    public String[] getDescribe() {
        describe = new String[]{"AB点自动换行", "AB点航线速度", "高度灵敏感度", "航向速度限定",
                "飞控安装朝向", "最大姿态角", "航向感度", "自主起飞高度", "旋翼类型",
                "飞行限制保护动作", "飞行限制最大高度", "飞行限制启用", "飞行限制最大半径",
                "飞行限制保护类型", "机架类型", "一级容量保护", "低电压保护动作", "二级容量保护",
                "强制电压保护", "电池电压保护", "药量检测", "遥控器故障保护", "电机怠速",
                "爬升感度", "俯仰超前系数", "俯仰感度", "横滚超前系数", "下降感度",
                "横滚感度", "雷达启用", "返航高度增量", "固定水泵调速", "水泵调速上限",
                "水泵调速下限", "水泵航速上限", "水泵航速下限", "离心喷头延长关闭时间",
                "离心喷头开度", "离心喷头平滑时间", "换行关水泵", "自主航线速度响应系数",
                "位置保持模式响应系数", "位置保持模式速度限制", "退出自主增加断点", "手动避障",
                "执行动作设置", "手动AB点", "流量计测量系数", "流量计报警", "流速控制",
                "最小雾化流速", "最大雾化流速", "流速闭环控制比例系数", "流速闭环控制积分系数",
                "随速喷洒", "前后水泵", "避障雷达", "自主避障方式", "绕行距离", "雷达高度",
                "仿地雷达灵敏度", "高度阻尼系数", "速度环感度", "遥控器感度", "喷幅",
                "转弯方式", "亩用量", "5通道低档模式", "5通道中档模式", "5通道高档模式",
                "刹车响应", "MODE1", "MODE4", "MODE6", "低压报警电池类型", "RTK天线安装角度",
                "GPS位置修正X轴", "GPS位置修正Y轴", "RTK天线位置修正X轴", "RTK天线位置修正Y轴",
                "飞控位置修正X轴", "飞控位置修正Y轴", "避障刹车距离", "查询千寻状态", "返航速度",
                "指向下一航点", "ABT模式", "自主起飞高度", "液位保护动作", "高度阻尼"
        };
        return describe;
    }

    /**
     * Reads every value from ParamEntity at the moment of the call, so the export holds whatever
     * is stored when the last tick runs. Position i must hold the value for name i.
     */
    public String[] getData() {
        data = new String[]{paramEntity.get_AB_LINE_AUTO_EN(),
                paramEntity.get_AB_LINE_SPEED(), paramEntity.get_ACCEL_Z_P(),
                paramEntity.get_ACRO_YAW_P(), paramEntity.get_AHRS_ORIENTATION(), paramEntity.get_ANGLE_MAX(),
                paramEntity.get_ATC_ACCEL_Y_MAX(), paramEntity.get_AUTO_TAKEOFF_ALT(),
                paramEntity.get_COPTER_TYPE(), paramEntity.get_FENCE_ACTION(),
                paramEntity.getRegionLimitedHeight(), paramEntity.get_FENCE_ENABLE(),
                paramEntity.get_FENCE_RADIUS(), paramEntity.getRegionLimitedType(),
                paramEntity.get_FRAME(), paramEntity.get_FS_BATT_CAP(),
                paramEntity.get_FS_BATT_ENABLE(), paramEntity.get_FS_BATT_LAND_CAP(),
                paramEntity.get_FS_BATT_LAND_V(), paramEntity.get_FS_BATT_VOLTAGE(),
                paramEntity.get_FS_LEVEL_ENABLE(), paramEntity.get_FS_THR_ENABLE(),
                paramEntity.get_MOT_SPIN_ARMED(), paramEntity.get_PILOT_VELZ_MAX(),
                paramEntity.get_RATE_PIT_D(), paramEntity.get_RATE_PIT_P(), paramEntity.get_RATE_RLL_D(),
                paramEntity.get_VELZ_DOWN_MAX(), paramEntity.get_RATE_RLL_P(),
                paramEntity.get_RNGFND_TYPE(), paramEntity.get_RTL_CLIMB_MIN(),
                paramEntity.get_SPRAY_PERCENT(), paramEntity.get_SPRAY_RATE_MAX(),
                paramEntity.get_SPRAY_RATE_MIN(), paramEntity.get_SPRAY_SPEED_MAX(),
                paramEntity.get_SPRAY_SPEED_MIN(), paramEntity.get_SPRAY_SPRA_OFF(),
                paramEntity.get_SPRAY_SPRA_PER(), paramEntity.get_SPRAY_TURN_MAX(),
                paramEntity.get_SPRAY_WRAP_EN(), paramEntity.get_WPNAV_ACCEL(),
                paramEntity.get_WPNAV_LOIT_MAXA(), paramEntity.get_WPNAV_LOIT_SPEED(),
                paramEntity.get_SWITCH_ADD_BREAK(),
                paramEntity.get_MANUAL_AVOID_EN(), paramEntity.get_RTL_OR_BREAK(),
                paramEntity.get_AB_LINE_TYPE(), paramEntity.get_FLOW_PULSE(),
                paramEntity.get_FLOWMETER_CHECK(), paramEntity.get_SPRAY_SPEED_TYPE(),
                paramEntity.get_FLOW_SPE_MIN(), paramEntity.get_FLOW_SPE_MAX(),
                paramEntity.get_SPRY_P(), paramEntity.get_SPRY_I(),
                paramEntity.get_SPRAY_SPEED_EN(), paramEntity.get_SPRAY_TWO_PUMP(),
                paramEntity.get_AVOI_AUTORUN(), paramEntity.get_AVOI_TYPE(),
                paramEntity.get_AVOI_AUTODIS(), paramEntity.get_AUTO_TERRAIN_ALT(),
                paramEntity.get_RNGFND_KP_P(), paramEntity.get_PILOT_ACCEL_Z(),
                paramEntity.get_VEL_XY_P(), paramEntity.get_RC_FEEL_RP(),
                paramEntity.get_AB_LINE_FD_DIST(), paramEntity.get_CIRCLE_CORNER(),
                paramEntity.get_SPRAY_FLOW_MU(), paramEntity.get_FLTMODE1(),
                paramEntity.get_FLTMODE4(), paramEntity.get_FLTMODE6(),
                paramEntity.get_WPNAV_LOIT_BRAK(), paramEntity.get_MODE1(),
                paramEntity.get_MODE4(), paramEntity.get_MODE6(),
                paramEntity.get_BATT_CELLNUM(), paramEntity.get_GPS_YAW_OFF(),
                paramEntity.get_GPS_X(), paramEntity.get_GPS_Y(),
                paramEntity.get_RTK_X(), paramEntity.get_RTK_Y(),
                paramEntity.get_INS_X(), paramEntity.get_INS_Y(),
                paramEntity.get_AVOI_STOP_DIS(), paramEntity.getGPRS_QXACTTIME(),
                paramEntity.get_WPNAV_RTL_SPEED(), paramEntity.get_WP_YAW_BEHAVIOR(),
                paramEntity.get_AB_LINE_ABT_type(), paramEntity.get_AUTO_TAKEOFF_ALT(),
                paramEntity.get_LEVEL_FIAL(), paramEntity.get_WPNAV_ACCEL_Z()};
        return data;
    }

    /**
     * 导入
     */
    public List<Parameter> importData(List<ExtraVoiceInfo> data) {
        // Pairs rows purely by index: row i of the input becomes parameter name i. The input must
        // have at least as many rows as there are names and list them in the same order, otherwise
        // get(i) throws.
        for (int i = 0; i < getParametersName().length; i++) {
            // Float.valueOf throws NumberFormatException if a row's text is not numeric, and the
            // loop stops at that row.
            list.add(new Parameter(getParametersName()[i],
                    Float.valueOf(data.get(i).getData()).floatValue(),
                    9));
        }
        return list;
    }

    /**
     * 导出
     */
    public void loadingParameters(String excelFileName) {
        this.excelFileName = excelFileName;
        // When no connection is flagged, nothing is scheduled, no file is written and no event is
        // posted.
        if (EntityState.getInstance().isConnect) {
            isTimeStart();
        }
    }


    /**
     * Index of the next name to request, shared between ticks. It returns to 0 only after the last
     * name, so restarting the timer in the middle of an export continues from the current index.
     */
    int sum = 0;


    /**
     * Replaces any running timer with a new one. The first tick fires at once and the rest follow
     * every 100 ms, so one parameter is requested per tick; for example, 90 names take about nine
     * seconds.
     */
    public void isTimeStart() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(
                new TimerTask() {

                    @Override
                    public void run() {
                        // The timer runs on its own background thread, so the work is handed to
                        // mHandler to run on that handler's thread, not inside run().
                        Message message = new Message();
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }
                },
                0, 100); // 定时任务
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * ParameterExportUtil must be constructed on a thread that has a Looper, typically the main
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 每隔0.1秒查询一次参数。
                    if (!EntityState.getInstance().parametersNameSet.contains(getParametersName()[sum])) {
                        MavLinkParameters.readParameter(EntityState.getInstance().myDrone,
                                getParametersName()[sum]);
                    }
                    sum++;
                    // Reached on the tick that handles the last index; the check on timer keeps
                    // the spreadsheet from being written a second time if the timer has already
                    // been cleared.
                    if (sum == getParametersName().length) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            sum = 0;// 定时器中断
                            // Clears the rows of any earlier export so the file holds only this
                            // run's description/value pairs.
                            demoBeanList.clear();
                            for (int i = 0; i < getParametersName().length; i++) {
                                demoBeanList.add(new ExcelBean(getDescribe()[i], getData()[i]));
                            }

                            ExcelUtil.writeObjListToExcel(demoBeanList, excelFileName, context);

                            // The success event, with num set to 0, is posted only when the stored
                            // speech setting string equals "1.0"; the completed event below is
                            // posted after every write.
                            if (ParamEntity.getInstance(context).get_SPEECH_BROAD().equals("1.0")) {
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_EXPORT_SUCCESSFULLY)
                                        .putExtra("num", 0));
                            }
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_EXPORT_COMPLETED));
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        ;
    };
}
