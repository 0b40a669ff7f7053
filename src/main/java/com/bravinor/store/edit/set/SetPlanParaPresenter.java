/*
 * Drives the route-parameter panel: it picks which parameter layout the view shows and relays each
 * seekbar release as an EventBus event under the NUM_EDIT_SET_PLAN key. It also moves or deletes
 * the marker the user selected on the map. movePoint records the selected marker's type and number
 * and obtains RouteUtil; moveSpaceMarker then moves that marker through RouteUtil, so the two must
 * be called in that order. Some values are also stored through ParamEntity or written into the
 * EntityState distance list. The three space fragments are created once, in the constructor.
 */
package com.bravinor.store.edit.set;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bravinor.store.edit.SpaceCloudFragment;
import com.bravinor.store.edit.SpaceLocalFragment;
import com.bravinor.store.edit.SpaceNearFragment;
import com.bravinor.store.edit.util.RouteUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Edit - 航线参数设置 Presenter
 */
public class SetPlanParaPresenter implements SetPlanParaContract.Presenter {

    SetPlanParaContract.View mSetPlanParaView;

    Activity activity;

    private RouteUtil routeUtil;

    /**
     * Set by movePoint: 0 selects the route workspace, 1 the obstacle workspace, and any other
     * value a waypoint moved through RouteUtil.moveWaypoint.
     */
    private int moveMarkerType;
    private int moveMarkerNumber;

    private List<Fragment> setListFragment;

    private int bravinorColor;


    public SetPlanParaPresenter(@NonNull SetPlanParaContract.View mSetPlanParaView, Activity activity) {
        this.mSetPlanParaView = mSetPlanParaView;
        mSetPlanParaView.setPresenter(this);

        this.activity = activity;


        setListFragment = new ArrayList<>();
        // The order is local, cloud, near; getSpaceFragmentList returns this field on every call.
        Collections.addAll(setListFragment,
                createSpaceLocal(),
                createSpaceCloud(),
                createSpaceNear());

    }

    @Override
    public void start() {

    }

    /**
     * 返回航线参数设置界面
     */
    @Override
    public void backSetPlanPara() {
        // moveDeleteMarker also ends with this call, so deleting a marker is followed by the same
        // switch event.
        EventBus.getDefault().post(
                new MessageEventBus(MessageEventBusType.SWITCH_EDIT_SET_PLAN)
                        .putExtra(MessageEventBusType.EDIT_FRAGMENT_SET, false));
    }

    /**
     * 显示Fragment的不同的布局
     *
     * @param flag     判断显示哪个布局
     * @param stove    N航喷幅宽
     * @param altitude 避障矩阵高
     * @param distance 航点间距
     */
    @Override
    public void switchLinearView(int flag, double stove, double altitude, double distance) {
        // Flags 1, 2 and 4 to 7 pass only stove; flag 0 and unknown flags change nothing.
        switch (flag) {
            case 0:
                break;
            case 1: //喷洒管理
                mSetPlanParaView.switchPlanSprayLayout(stove); //航线间距
                break;
            case 2:
                mSetPlanParaView.switchPlanSpeedLayout(stove); //飞行速度
                break;
            case 3: //起点信息
                mSetPlanParaView.switchPlanStartLayout(stove, altitude, distance); // 起点高度
                break;
            case 4: //旋转角度
                mSetPlanParaView.switchPlanAngleLayout(stove);
                break;
            case 5: //收缩距离
                mSetPlanParaView.switchPlanRetractionLayout(stove);
                break;
            case 6: //扩展距离
                mSetPlanParaView.switchPlanExpansionLayout(stove);
                break;
            case 7: //圆的半径
                mSetPlanParaView.setCircleRadius(stove);
                break;
        }
    }

    /**
     * 地图移动点
     *
     * @param type     判断是航线点，还是障碍物点，还是障碍物线
     * @param number   点是第几个点
     */
    @Override
    public void movePoint(int type, int number) {
        // If either value is -1, no marker is selected and the stored type and number stay as they
        // were.
        if (!(type == -1 || number == -1)){
            // routeUtil is assigned only here, so moveSpaceMarker depends on an earlier movePoint
            // call with valid values.
            if(routeUtil == null){
                routeUtil = RouteUtil.getInstance(activity);
            }
            moveMarkerNumber = number;
            moveMarkerType = type;
            // The value is stored as text by setMoveSpace; text that is not a number makes
            // Float.valueOf throw NumberFormatException.
            float distance = Float.valueOf(ParamEntity.getInstance(activity).get_FLIGHT_DISTANCE());
            mSetPlanParaView.switchPlanMoveLayout(distance, type, number);
        }
    }

    @Override
    public void switchFileView(List<String> listFile) {
        // A null list is ignored and the view is left unchanged.
        if (listFile != null) {
            mSetPlanParaView.switchFileLayout(listFile);
        }
    }

    @Override
    public void hideFileView() {
        mSetPlanParaView.hideFileLayout();
    }

    @Override
    public void updateFileView(List<String> listFile) {
        if (listFile != null) {
            mSetPlanParaView.updateFileLayout(listFile);
        }
    }

    /**
     * 拖动Seekbar时，改变喷洒
     *
     * @param value 改变后的值
     */
    @Override
    public void sprayChangeEnd(float value) {
        EventBus.getDefault().post(
                new MessageEventBus(MessageEventBusType.CHANGE_SPRAY_NUM)
                        .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, value));

    }

    /**
     * 拖动Seekbar时，改变速度
     *
     * @param value 改变后的值
     */
    @Override
    public void speedChangeEnd(float value) {
        EventBus.getDefault().post(
                new MessageEventBus(MessageEventBusType.CHANGE_SPEED_NUM)
                        .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, value));
    }

    @Override
    public List<Fragment> getSpaceFragmentList() {
        return setListFragment;
    }

    /**
     * 拖动Seekbar时，改变扩缩
     *
     * @param value 改变后的值
     */
    @Override
    public void retractionChangeEnd(float value) {
        // The "ns" preferences hold two ints that both default to 0: the update mode and the index
        // of the entry to change.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ns", Context.MODE_PRIVATE);
        // When num is 0, only the entry at the stored index "distance" is changed. Any other value
        // overwrites every entry with value.
        int num = sharedPreferences.getInt("num", 0);
        int distance = sharedPreferences.getInt("distance", 0);

        if (num == 0) {
            // For example, with three entries, num 0 and index 1, a value of 2.5 replaces only
            // entry 1; an index outside the list throws IndexOutOfBoundsException.
            EntityState.getInstance().distance.set(distance, value);
        } else {
            for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                EntityState.getInstance().distance.set(i, value);
            }
        }
        Log.e("lzw","retractionChangeEnd");
        ParamEntity.getInstance(activity).setWorkSpaceZoom(value);
        EventBus.getDefault().post(
                new MessageEventBus(MessageEventBusType.CHANGE_RETRACTION_NUM)
                        .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, value));
    }

    /**
     * 拖动Seekbar时，改变扩缩
     *
     * @param value 改变后的值
     */
    @Override
    public void expansionChangeEnd(float value) {
        ParamEntity.getInstance(activity).setObstacleZoom(value);
        EventBus.getDefault().post(
                new MessageEventBus(MessageEventBusType.CHANGE_EXPANSION_NUM)
                        .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, value));
    }

    /**
     * 拖动Seekbar时，改变起点高度
     *
     * @param value 改变后的值
     */
    @Override
    public void startChangeEnd(int value) {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_START_NUM)
                .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, value));
    }

    /**
     * 拖动Seekbar时，改变旋转角度
     *
     * @param value 改变后的值
     */
    @Override
    public void angleChangleEnd(float value) {

        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_ANGLE_NUM)
                .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, value));
    }

    /**
     * 拖动 spaceMarkers 后
     */
    @Override
    public void moveSpaceMarker(int direction) {
        // The download flag is cleared before any move, including a move that does nothing because
        // the workspace is empty.
        Entity.isDownloadMission = false;
        // Before any movePoint call, moveMarkerType is 0 and routeUtil is null, so movePoint must
        // run first.
        switch (moveMarkerType) {
            case 0: //移动航线点
                moveSpaceMarker(0, EntityState.getInstance().missionWorkSpace, direction);
                break;
            case 1: //移动障碍物点
                moveSpaceMarker(1, EntityState.getInstance().obSpaceTemp, direction);
                break;
            default://移动航点,走航线障碍物编辑
                routeUtil.moveWaypoint(direction, moveMarkerNumber); //当前的 move Marker
                break;
        }
    }

    /**
     * 删除 spaceMarkers
     *
     * @param pointType  点的类型
     * @param point 点的序号
     */
    @Override
    public void moveDeleteMarker(int pointType, int point) {
        // The event carries the type and number passed in, not the ones stored by movePoint.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MOVE_MARKER_DELETE)
                .putExtra(MessageEventBusType.MOVE_MARKER_DELETE_TYPE, pointType)
                .putExtra(MessageEventBusType.MOVE_MARKER_DELETE_NUMBER, point));
        backSetPlanPara();
    }

    /**
     * Seekbar
     * 设置航点移动间距
     *
     * @param spacing 间距
     */
    @Override
    public void setMoveSpace(float spacing) {
        // For example, 1.26f is stored as "1.3"; Locale.US keeps the dot separator that
        // Float.valueOf in movePoint expects.
        ParamEntity.getInstance(activity).set_FLIGHT_DISTANCE(String.format(Locale.US, "%.1f", spacing));
    }

    @Override
    public Fragment createSpaceLocal() {
        return new SpaceLocalFragment();
    }

    @Override
    public Fragment createSpaceCloud() {
        return new SpaceCloudFragment();
    }

    @Override
    public Fragment createSpaceNear() {
        return new SpaceNearFragment();
    }

    //移动 航线 和 障碍物
    private void moveSpaceMarker(final int isObstacle, Mission ml, int direction) {
        // An empty mission is left untouched; isObstacle always equals moveMarkerType here, so
        // each RouteUtil call receives type 0 or 1 respectively.
        if (!ml.isEmpty()) {
            if (isObstacle == 0) {
                routeUtil.moveSpaceMarker(moveMarkerType, moveMarkerNumber, ml, direction);
            } else if (isObstacle == 1) {
                routeUtil.moveObstacleMarker(moveMarkerType, moveMarkerNumber, ml, direction);
            }
        }
    }

    /**
     * 点击 角度工作
     */
    @Override
    public void clickAngleWork() {
        // The computed angle updates the seekbar and then goes through angleChangleEnd, so
        // listeners receive the same CHANGE_ANGLE_NUM event a drag would send.
        float value = getWorkAngle();
        mSetPlanParaView.setAngleProgress(value);
        angleChangleEnd(value);

    }

    /**
     * 获取作业区域的角度
     */
    private float getWorkAngle() {
        // Uses RouteUtil.getInstance directly rather than the routeUtil field, so it works before
        // any movePoint call; the result of setWorkSpaceYaw is narrowed to float.
        return (float) RouteUtil.getInstance(activity).setWorkSpaceYaw(activity);
    }
}
