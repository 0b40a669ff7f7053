/*
 * Declares the contract between the upload screen's view and its presenter. Both are built on the
 * shared BaseView and BasePresenter types. The View side switches which point list is shown, opens
 * and updates the RTK, GPS, battery and file dialogs, and hands back the current waypoint-planning
 * inputs. It also exposes the activity, the drone and the mission proxy. The Presenter side
 * receives clicks, list edits by position, connection callbacks and mission-transfer events, and
 * reports results back through View calls. A few Presenter methods return values instead, such as
 * the point lists and the area text.
 */
package com.bravinor.store.edit.upload;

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

public class MainUploadContract {

    /**
     * BaseView is typed with this contract's Presenter, so the view's presenter reference is the
     * interface below rather than a concrete class.
     */
    public interface View extends BaseView<Presenter> {
        /**修改WightSpace文件弹出框*/
        void showAmendmentDialog();
        void showRTKViews();//展示RTK信息
        void showRtkStateDialog();//显示RTK状态框
        void hideRtkStateDialog();//移除进度框
        void switchObstaclePointRecycleView();//切换成障碍点列表状态
        void switchObstaclePoint2RecycleView(int select);//切换成障碍点内部列表状态
        void switchWorkPointRecycleView();//切换作业点状态
        void switchAllPointListView();//切换成所有点recycleView
        void setRemoveAllPointImageView(boolean isVisible);//设置删除图标显示不显示
        void setDoPointAllPointImageView(boolean isVisible);//设置增加图标显示或是不显示
        void showObstacleSelectedDialog(List<String> numList);//显示选择要删除的障碍物
        void switchRtkPointRecycleView();//切换成RTK设置点状态
        void switchBreakPointRecycleView();//切换成断点续传列表状态
        void switchTaskPointRecycleView();//切换成任务点列表状态
        void switchLandPointRecycleView();//切换成迫降点列表状态
        void setImgGPS(String content);//设置GPS描述
        void setImgMode(int index);//设置模式图标样式
        void setTvBattery(String battery);//设置电池文字
        void showGPSPopWindow(List<String> gps, int index);//显示GPS信号图
        boolean isGPSPopWindowShow();//判断GPS图标展示状态
        void updateGPSPopWindow(List<String> gpslist);//更新GPS图标信息
        void updateGPSPopWindowColor(int color);//更新GPS图标颜色
        void showItemDetail(MissionDetailFragment detailFragment);//显示item详情
        void removeItemDetail();//移除item详情
        void disPlayDetailInfo(Boolean display, ArrayList<String> data);//显示详情信息

        /**
         * The planning getters return the raw field text. The presenter must parse these strings
         * and deal with empty or non-numeric input itself; only the obstacle type comes back as an
         * int.
         */
        String getPlanWayPointStart();//航点规划开始号
        String getPlanWayPointSpeed();//航点规划速度
        String getPlanWayPointSpray();//航点规划行距
        String getPlanWayPointAngle();//航点规划航线角度偏差
        int getPlanWayPointObstacleType();//航点规划避障类型
        void setPlanWayPointStart(String start);//航点规划开始号
        void setPlanWayPointSpeed(String speed);//航点规划速度
        void setPlanWayPointSpray(String spray);//航点规划行距
        void setPlanWayPointRetraction(String retraction);//航点规划内缩
        void setPlanWayPointExpansion(String expansion);//航点规划外扩
        void setPlanWayPointAngle(String angle);//航点规划航线角度偏差
        /**
         * Fills the whole planning panel in one call. start and operationalModel arrive as ints,
         * while the other values are strings already formatted by the caller.
         */
        void switchPlanWayPointView(String spray, String speed, String retraction, String expansion, int start, int operationalModel, String yaw, String angle);//航点规划
        int getSelectIndexAllPoint();//选择列表是哪一个
        void setSelectIndexAllPoint(int index);//选择要显示的列表
        void closeBatteryDialg();//关闭电池框
        /**
         * voltage is an array, so its length, and with it how many values the dialog receives, is
         * set by the caller.
         */
        void updateBatteyDialog(float number, int flag, float curent, float[] voltage);//动态更新电压框

        DroidPlannerActivity getDroidPlannerActivity();//获取MainActivity
        Drone userDrone();//获取无人机
        String getStr(int type);//获取字符串
        String getStrValue(int value);//获取字符串全部变成String
        /**
         * typeNum uses C-style array syntax, which is the same as String[] typeNum. The method
         * returns void, so the Handler is the only route back to the caller that this signature
         * offers.
         */
        void showCreateSpaceDialog(String typeNum[], Handler handler);//显示创建工作区域框
        /**
         * The count and the file list are passed separately, so the caller must keep them
         * consistent.
         */
        void showChooseMissionToSendDialog(int missionSize, List<String> listFile);//选择要发送的任务
        void showGpsDialog(int requestMission);//为了发送断点开启GPS
        void showBatteryDialog(int request);//为了发送开启电池
        void showRemoveBreakPointDialog(msg_mission_item_breakpoint breakPoint);//想要清空存储的断点数据
        MissionProxy getViewMissionProxy();//获取MissionProxy
        void removeAllViews();
        /**
         * Unlike most View methods this returns a fragment, and its type matches the argument of
         * showItemDetail.
         */
        MissionDetailFragment selectMissionDetailType(List<MissionItemProxy> missionItemProxies);//展示item详情
        void showSaveFileDialog(String filename, int index);//显示保存文件弹窗
        /**
         * Overloaded by argument type. A String is shown as given, and an int argument always
         * selects the other overload rather than being turned into text.
         */
        void showToast(String msg);
        void showToast(int name);
        void showConnectToast();//显示链接状态
        void showWarnDialog();//显示警告
        /**
         * Overloaded the same way as showToast: a String versus an int.
         */
        void showMsgDialog(String msg);
        void showMsgDialog(int msg);
    }

    /**
     * Most Presenter methods return nothing and act through the View. The getters for the point
     * lists, the area text, the battery flag, the work angle and dpToPx are the ones that return
     * values.
     */
    public interface Presenter extends BasePresenter {

        void pause() ;//暂停
        void writeBreakPoint(msg_mission_item_breakpoint breakPoint);//写断点
        void stateArming();//用于禁止删除功能
        void setCorsUHF();//设置CORS
        void setRoverUHF(String roverAuto);//设置移动站
        void setBaseUHF();//设置基站
        void updatePlanningComplte();//更新某一面积
        List<List<String>> getObstacleSpaceAllList();//获取所有障碍点
        List<String> getObstacleSpaceList();//获取障碍点的某一个航点集
        List<String> getMissionWorkSpaceList();//获取作业点
        String getMuString();//获取亩数
        void saveAllPointFile(String fileName, boolean isSave);//保存作业面
        void saveRtkBasePointFile(RtkPoint rtkPoint, String fileName);//保存RTK基站点
        void showSetRTKView();//显示设置RTK状态
        void connected();
        void disconnected();
        void apiConnected();//连接无人机
        void apiDisconnected();//取消连接无人机
        void missionWorkPointReceived(); //开始上传非追降的所有点
        void itemLongClickFileState(int index);//表示为选择态
        void itemClickAllPointState(int index);
        void wpTimedOut();//上传航点超时
        void missionReceived();//接收到无人机的所有航点
        void startSendLandPoint();//开始发送迫降点
        void startSendWorkspace();//开始发航点部分
        void OnClickImagGPS();//点击GPS
        void OnClickTvBattery();//点击电池
        void clickGpsPositive();//GPS框确认
        void clickGpsNegative();//GPS框取消
        void clickOptimizationCorrection();//优化修正
        void clickObestaclePointItem(int index);//点击障碍点项
        /**
         * Unlike moveWorkPointItem this carries a third index, matching the nested list-of-lists
         * shape returned by getObstacleSpaceAllList.
         */
        void moveObstaclePointItem(int from, int to, int index);//移动障碍点项
        void removeObstaclePointItem(int position);//移除项
        /**
         * The two-argument overload is picked whenever two ints are passed. Argument order
         * matters, because both parameters are plain ints and the compiler cannot catch a swap.
         */
        void removeObstaclePointItem(int position, int obstaclePosition);//移除整个项
        void removeAllObstacle();//移除所有障碍物
        /**
         * Takes only from and to, because work points form a single flat list.
         */
        void moveWorkPointItem(int from, int to);//移动项
        void removeWorkPointItem(int position);//移除项
        void removeAllWork();//移除所有项
        void removeAllWayPoint();
        void startRoute();
        void connectQX();
        void setMuArea(double area);//设置亩数
        void setMainView(int index);
        void clickCompilerDownload();//点击下载参数
        void clickCompilerUp();//点击上传参数
        void clickCompilerSave();//点击保存参数
        void displayDetailInfo(Boolean display, ArrayList<String> data);//显示详情信息
        void setDeleteMarker(int stateNum,int itemStartSelectedIndex);//绘制删除航点图标
        void removeAllRTK();//移除所有RTK
        void removeRtkPoint(int position);//移除某个RTK点
        void removeLandPoint(int position);//移除某个迫降点
        void removeAllLand();//移除所有迫降点
        void updateBatteryZF();//用来更新是否有电
        void clickDoPointRbi();//点击更新RTK基站
        void clickImageLeft1();//航点规划点击图标
        void clickImageLeft2();//航点规划点击图标
        void clickImageRight1();//航点规划点击图标
        void clickImageRight2();//航点规划点击图标
        void removeTaskPointItem(int position);
        void obstacleSelectedDoPoint(int position, boolean isChecked);//多选障碍物
        void sendMission(List<String> selectedFiles, int activeMission, int worksapceSort);
        /**
         * sIndex and eIndex mark a range of parameters, and sendMinData takes the same pair.
         */
        void sendMaxData(int sIndex, int eIndex);//查看发送的指定参数
        void sendMinData(int sIndex, int eIndex);//查看发送的指定参数
        void updateBattery();//刷新电池电压
        void updateGPS();//刷新GPS图标信号
        void setPlanSwitch(boolean isChecked);//设置航点规划
        void setPlanStartText(int position);//设置航点规划
        void setPlanSpeedText(float allPointSpeedText);
        void setPlanSprayText(float sprayPainting);//设置航点规划
        void setPlanRetractionText(float retraction);//设置航点规划
        void setPlanExpansionText(float expansion);//设置航点规划外扩
        void setPlanAngleText(float angle);//设置航点规划航线角度偏差
        void updateMissionProxy();
        void updateComplte();//更新亩数
        boolean getBatteryZF();//是否有电
        /**
         * Takes its Context as an argument, so callers can convert without relying on the
         * presenter's own references.
         */
        int dpToPx(Context context, int dp);//接口回调将Dp转为Px
        /**
         * Setter paired with getBatteryZF; the flag is read and written only through these two
         * methods in this contract.
         */
        void setBatteryZF(boolean isBatteryZF);//是否有电
        String getWorkAngle();

    }

}
