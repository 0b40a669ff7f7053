/*
 * Declares the view and presenter pair for the operational editing screen. View lists what the
 * screen displays or reports: dialogs, point lists per kind, GPS and battery status, and
 * planned-waypoint parameters. Presenter lists the user actions and drone-link events to be
 * handled. No behaviour lives here; it comes from the classes implementing the two nested
 * interfaces, and View is typed as BaseView<Presenter>, binding it to this Presenter. Several
 * names pair across the two, notably the Presenter's setPlan...Text methods and the View's
 * setPlanWayPoint... setters.
 */
package com.bravinor.store.edit.operational;

import android.content.Context;
import android.os.Handler;

import com.bravinor.store.edit.util.mission.fragments.MissionDetailFragment;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer class has no fields or methods of its own, so implementers refer to
 * OperationalContract.View and OperationalContract.Presenter.
 */
public class OperationalContract {
    /**
     * Besides display commands, the View exposes queries. These cover the selected all-points
     * index, the current planned-waypoint start, spray, speed and angle as strings, the obstacle
     * type as an int, the mission proxy, the drone and the hosting DroidPlannerActivity. showToast
     * and showMsgDialog each come in String and int overloads.
     */
    public interface View extends BaseView<Presenter> {

        /**
         * 显示校对dialog
         */
        void showAmendmentDialog();

        /**
         * 显示精准农业选择框
         */
        void showRtkStateDialog();

        /**
         * 隐藏精准农业选择框
         */
        void hideRtkStateDialog();

        /**
         * 切换到RTK点集合视图
         */
        void switchRtkPointRecycleView();

        /**
         * 切换计划航点背景
         */
        void switchPlanWayPointView(String maxSprayAmount, String maxSpeed, String maxSweepWidth, String maxExpansion,
                                    int maxRetraction, int maxAngle, String maxStartTime, String obstacle);

        /**
         * Read side of the all-points selection index, paired with setSelectIndexAllPoint below;
         * the contract sets no range, so callers must check it before using it as a list position.
         */
        int getSelectIndexAllPoint();

        /**
         * Write side of the same index; the value given here is what getSelectIndexAllPoint is
         * expected to return.
         */
        void setSelectIndexAllPoint(int selectAllPosition);

        /**
         * 显示障碍物区域
         */
        void showObstacleSelectedDialog(List<String> spaceList);


        /**
         * 更新电池弹框信息
         */
        void updateBatteyDialog(float type, int altitude, float grounddSpeed, float[] batteryStatus, String gps, int visibleSatellitesCount);

        /**
         * 显示电池
         */
        void showBatteryDialog(int type, String dronCount, int message);


        /**
         * 显示创建分区分组重命名
         */
        void showCreateSpaceDialog(String[] info, Handler handler);

        /**
         * 显示保存文件名窗口
         */
        void showSaveFileDialog(String nickName, int type);

        /**
         * 显示移除断点弹框
         */
        void showRemoveBreakPointDialog(msg_mission_item_breakpoint currSelectLocalFile);

        /**
         * 获得任务代理
         */
        MissionProxy getViewMissionProxy();


        /**
         * 切换路径点
         */
        void switchTaskPointRecycleView();

        /**
         * 切换作业点视图
         */
        void switchWorkPointRecycleView();

        /**
         * 切换障碍物点视图
         */
        void switchObstaclePointRecycleView();

        /**
         * 切换指定分组的障碍物点视图
         */
        void switchObstaclePoint2RecycleView(int groupCount);

        /**
         * 切换返航点视图
         */
        void switchLandPointRecycleView();

        /**
         * 切换全部点
         */
        void switchAllPointListView();

        /**
         * 切换断电续飞视图
         */
        void switchBreakPointRecycleView();

        /**
         * 关闭电池弹框
         */
        void closeBatteryDialg();

        /**
         * Has the same parameter list as Presenter.displayDetailInfo; the first argument is a
         * boxed Boolean, so an implementation that unboxes it throws NullPointerException on null.
         */
        void disPlayDetailInfo(Boolean gone, ArrayList<String> strings);

        /**
         * 设置直升机类型
         */
        void setImgMode(int type);

        /**
         * 获得当前无人机
         */
        Drone userDrone();

        /**
         * 获得Activity
         */
        DroidPlannerActivity getDroidPlannerActivity();

        /**
         * 显示toast
         */
        void showToast(String msg);

        /**
         * 显示toast
         */
        void showToast(int msg);

        /**
         * 显示消息弹框
         */
        void showMsgDialog(int msg);

        /**
         * 显示消息弹框
         */
        void showMsgDialog(String msg);

        /**
         * 获得资源文件中的字符串
         */
        String getStr(int id);

        /**
         * 获得资源文件中的字符串值
         */
        String getStrValue(int id);

        /**
         * 设置GPS状态图标
         */
        void setImgGPS(String imageName);

        /**
         * 显示GPS状态点击弹框
         */
        void showGPSPopWindow(List<String> list, int index);
        /**
         * 更新GPS状态
         */
        void updateGPSPopWindow(List<String> list);

        /**
         * 判断是否显示
         */
        boolean isGPSPopWindowShow();
        /**
         * 更新电池状态
         */
        void setTvBattery(String value, int connectMode, String voltage);
        /**
         * 更新GPS状态颜色
         */
        void updateGPSPopWindowColor(int color);

        /**
         * 显示发送任务选择dialog
         */
        void showChooseMissionToSendDialog(int taskPosition, List<String> filesPositionList);

        /**
         * 显示警告弹框
         */
        void showWarnDialog();

        /**
         * 弹出航点信息详情弹框
         */
        void showItemDetail(MissionDetailFragment missionDetail);

        /**
         * 移除航线详情
         */
        void removeItemDetail();

        /**
         * 显示连接提示
         */
        void showConnectToast();

        /**
         * RTK点list
         */
        void showRTKViews();

        /**
         * 显示GPS dialog
         */
        void showGpsDialog(int rtkModuleType);

        /**
         * 选择航点详情类型
         */
        MissionDetailFragment selectMissionDetailType(List<MissionItemProxy> mItems);

        /**
         * 移除所有控件
         */
        void removeAllViews();

        /**
         * 设置删除点
         */
        void setRemoveAllPointImageView(boolean visibility);

        /**
         * 设置全部点操作按钮
         */
        void setDoPointAllPointImageView(boolean visibility);


        /**
         * 设置计划航点默认角度
         */
        void setPlanWayPointAngle(String value);

        /**
         * 设置计划航点收缩时间
         */
        void setPlanWayPointRetraction(String value);

        /**
         * 设置计划航点扩张时间
         */
        void setPlanWayPointExpansion(String value);

        /**
         * 设置计划航点幅宽
         */
        void setPlanWayPointSweep(String value);

        /**
         * 设置计划航点喷洒强度
         */
        void setPlanWayPointSpray(String value);

        /**
         * 设置计划航点速度
         */
        void setPlanWayPointSpeed(String value);

        /**
         * 设置计划航点启动时间
         */
        void setPlanWayPointStart(String value);

        /**
         * 获得计划航点启动时间
         */
        String getPlanWayPointStart();

        /**
         * 获得计划航点启动喷洒强度
         */
        String getPlanWayPointSpray();

        /**
         * 获得计划航点速度
         */
        String getPlanWayPointSpeed();

        /**
         * 获得计划航点启动角度
         */
        String getPlanWayPointAngle();

        /**
         * 显示验校对正
         */
        void showAccuracy(String accuracy);

        /**
         * 获得计划航点障碍物类型
         */
        int getPlanWayPointObstacleType();


    }

    /**
     * Plan-slider setters, removal and move operations addressed by adapter position, button
     * clicks from the screen, file save and send calls, and link callbacks such as apiConnected,
     * apiDisconnected and wpTimedOut. removeObstaclePointItem is overloaded: with one int it
     * removes by position, and with two ints it also names the obstacle.
     */
    public interface Presenter extends BasePresenter {

        /**
         * Takes a single boolean named visibility; no View method shares its name, so its effect
         * is decided by the implementing presenter.
         */
        void setPlanSwitch(boolean visibility);

        /**
         * Each setPlan...Text method has a same-suffixed View setter, here
         * setPlanWayPointRetraction(String), so the numeric progress must become text before it
         * reaches the View. Retraction is float here, while switchPlanWayPointView passes
         * maxRetraction as an int.
         */
        void setPlanRetractionText(float progress);

        /**
         * Matched by View.setPlanWayPointExpansion(String); unlike start, spray, speed and angle,
         * the View offers no getter for expansion.
         */
        void setPlanExpansionText(float progress);

        /**
         * Sweep takes an int progress, unlike the float retraction, expansion, spray, speed and
         * angle setters; its counterpart is setPlanWayPointSweep(String), with no View getter.
         */
        void setPlanSweepText(int progress);

        /**
         * Spray is float here, shown through setPlanWayPointSpray and read back as a String
         * through getPlanWayPointSpray.
         */
        void setPlanSprayText(float progress);

        /**
         * Speed follows the same pattern: float in, setPlanWayPointSpeed(String) out, read back
         * through getPlanWayPointSpeed.
         */
        void setPlanSpeedText(float progress);

        /**
         * Angle is float here while switchPlanWayPointView passes maxAngle as an int; the current
         * value is read back through getPlanWayPointAngle.
         */
        void setPlanAngleText(float progress);

        /**
         * Start takes an int while its upper bound maxStartTime is a String in
         * switchPlanWayPointView; it is read back through getPlanWayPointStart.
         */
        void setPlanStartText(int progress);

        /**
         * 显示精准农业选择框
         *
         */
        void showSetRTKView();

        /**
         * 删除所有航点
         */
        void removeAllWayPoint();

        /**
         * 删除所有作业点
         */
        void removeAllWork();

        /**
         * 删除所有障碍物
         */
        void removeAllObstacle();

        /**
         * 删除所有降落点
         */
        void removeAllLand();

        /**
         * 删除所有RTK
         */
        void removeAllRTK();

        /**
         * 主界面切换按钮
         */
        void setMainView(int mainCheckId);

        /**
         * 电池显示点击
         */
        void OnClickTvBattery();

        /**
         * 开始规划分区
         */
        void settingUpBarrierZone();

        /**
         * 发送返航点数据
         */
        void startSendLandPoint();

        /**
         * 位置授权
         */
        void connectQX();

        /**
         * 发送作业点数据
         */
        void startSendWorkspace();

        /**
         * 状态解锁
         */
        void stateArming();

        /**
         * 开始发送
         */
        void startRoute();

        /**
         * 删除作业点
         */
        void removeWorkPointItem(int adapterPosition);

        /**
         * 删除航点的指定点
         */
        void removeObstaclePointItem(int position, int obstacle);

        /**
         * 删除航点
         */
        void removeObstaclePointItem(int adapterPosition);

        /**
         * 交换位置
         */
        void moveObstaclePointItem(int fromPosition, int toPosition, int obstacle);

        /**
         * 删除RTK点
         */
        void removeRtkPoint(int adapterPosition);

        /**
         * 删除航点
         */
        void removeTaskPointItem(int adapterPosition);

        /**
         * 交换位置
         */
        void moveWorkPointItem(int fromPosition, int toPosition);

        /**
         * 删除返航点
         */
        void removeLandPoint(int adapterPosition);

        /**
         * 设置删除标记
         */
        void setDeleteMarker(int adapterPosition, final int pointCount);

        /**
         * 点击精准农业
         */
        void clickImageRight2();

        /**
         * 添加障碍物
         */
        void clickImageRight1();

        /**
         * 返航线点
         */
        void clickImageLeft2();

        /**
         * 断点续飞
         */
        void clickImageLeft1();

        /**
         * 任务点击响应
         */
        void clickObestaclePointItem(int position);

        /**
         * 精准农业
         */
        void clickDoPointRbi();

        /**
         * 全部点选中，状态改变，及全部移除
         */
        void itemClickAllPointState(int position);

        /**
         * 载入航线文件
         */
        void clickCompilerUp();

        /**
         * 软件校正
         */
        void clickOptimizationCorrection();

        /**
         * 保存文件
         */
        void clickCompilerSave();

        /**
         * 上传航线文件
         */
        void clickCompilerDownload();

        /**
         * 航点、航线等下限
         */
        void sendMinData(int min, int take);

        /**
         * 航点、航线等上限
         */
        void sendMaxData(int min, int take);

        /**
         * 保存全部点到文件
         */
        void saveAllPointFile(String filepathName, boolean isTask, boolean isObstacle, boolean isWork);

        /**
         * 长按文件选项框
         */
        void itemLongClickFileState(int position);

        /**
         * 显示详情
         */
        void displayDetailInfo(Boolean noSelected, ArrayList<String> exist);

        /**
         * 障碍物是否显示已选择
         */
        void obstacleSelectedDoPoint(int position, boolean isSelectedObstacle);

        /**
         * 发送航线信息
         */
        void sendMission(List<String> missionItemList, int take, int uploadType);

        /**
         * 保存文件到本地
         */
        void saveRtkBasePointFile(RtkPoint rtkPoint, String filepathName);

        /**
         * 断点续飞类型判断和设置
         */
        void writeBreakPoint(msg_mission_item_breakpoint closestDevice);

        /**
         * 获得作业区域集合
         */
        List<String> getMissionWorkSpaceList();

        /**
         * 获得障碍物图标集合
         */
        List<String> getObstacleSpaceList();

        /**
         * 获得障碍物图标点集合
         */
        List<List<String>> getObstacleSpaceAllList();

        /**
         * dp转px的方法
         */
        int dpToPx(Context context, int dp);

        /**
         * 设置主机UHF
         */
        void setBaseUHF();

        /**
         * 连接成功前的准备
         */
        void connected();

        /**
         * 刷新任务点
         */
        void updateComplte();

        /**
         * 刷新电池
         */
        void updateBattery();

        /**
         * 刷新GPS
         */
        void updateGPS();

        /**
         * 刷新规划点
         */
        void updatePlanningComplte();

        /**
         * 连接成功
         */
        void apiConnected();

        /**
         * 连接断开
         */
        void apiDisconnected();

        /**
         * 设置从机UHF
         */
        void setRoverUHF(String s);

        /**
         * 获取亩数
         */
        String getMuString();

        /**
         * 设置亩数
         */
        void setMuArea(double mu);

        /**
         * 获取自飞电压
         */
        boolean getBatteryZF();

        /**
         * 更新自飞电压
         */
        void updateBatteryZF();

        /**
         * 点击设置自飞电压
         */
        void setBatteryZF(boolean batteryZF);

        /**
         * 获取工作角度
         */
        String getWorkAngle();

        /**
         * 使用CORS设备设为主机
         */
        void setCorsUHF();

        /**
         * 更新任务
         */
        void updateMissionProxy();

        /**
         * 断开当前连接
         */
        void disconnected();

        /**
         * 准备接收任务数据
         */
        void missionReceived();

        /**
         * 开始接收作业点数据
         */
        void missionWorkPointReceived();

        /**
         * 暂停
         */
        void pause();

        /**
         * 超时
         */
        void wpTimedOut();

        /**
         * 点击Gps状态消息弹框
         */
        void OnClickImagGPS();

        /**
         * 添加飞行最大RTK精度
         */
        void clickGpsPositive();

        /**
         * 添加飞行位置精度
         */
        void clickGpsNegative();
    }

}
