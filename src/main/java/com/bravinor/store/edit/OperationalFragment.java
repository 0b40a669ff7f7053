/*
 * Editing screen for field work areas, obstacle areas, mission waypoints, RTK base points,
 * alternate landing points and breakpoints, acting as the View half of an OperationalContract
 * pair. The presenter is built in initView with this fragment, and mPresenter is assigned only
 * through setPresenter. Work arrives from three places: EventBus messages handled in onMoonEvent
 * while registered between onStart and onStop, drone-service broadcasts handled by eventReceiver
 * between onApiConnected and onApiDisconnected, and clicks on its own views and list rows.
 * Handlers mostly forward to the presenter or change fields on the shared EntityState instance,
 * then post further EventBus messages so other subscribers redraw. The presenter calls back into
 * the switch*View and show* methods to append panels to linearLayoutMain, open dialogs and refresh
 * the GPS, battery and route-statistics readouts.
 */
package com.bravinor.store.edit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.edit.dialogs.SpaceManageEditInfoDialog;
import com.bravinor.store.edit.operational.OperationalContract;
import com.bravinor.store.edit.operational.OperationalModel;
import com.bravinor.store.edit.operational.OperationalPresenter;
import com.bravinor.store.edit.operational.widgets.PlanLayoutView;
import com.bravinor.store.edit.util.CalculationThread;
import com.bravinor.store.edit.util.DragRecycleViewWayPointLayout;
import com.bravinor.store.edit.util.OnEditorInteraction;
import com.bravinor.store.edit.util.mission.fragments.MissionDetailFragment;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.rtk.TorbetraRtkUtil;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.ui.dialog.EditStringDialog;
import com.bravinor.store.lib.ui.dialog.ListNoButtonDialog;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.ui.dialog.NumberPickerDialog;
import com.bravinor.store.lib.ui.dialog.SmartBatteryDialog;
import com.bravinor.store.lib.ui.dialog.TextMessageCancleDialog;
import com.bravinor.store.lib.ui.dialog.TextMessageDialog;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.ui.dragRecyclerView.DragRecycleObstacleViewLayout;
import com.bravinor.store.lib.ui.dragRecyclerView.DragRecycleViewLayout;
import com.bravinor.store.lib.ui.horizontalListView.AllPointListViewAdapter;
import com.bravinor.store.lib.ui.horizontalListView.HorizontalListView;
import com.bravinor.store.lib.ui.popup.GPSPopupWindow;
import com.bravinor.store.lib.ui.toast.XToast;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bravinor.store.map.providers.MapUtil;

/**
 * Inherits getMissionProxy, getDrone, getBroadcastManager and dpApp from ApiListenerFragment, and
 * implements every OperationalContract.View callback the presenter drives; several of those
 * callbacks are empty or return fixed values here.
 */
public class OperationalFragment extends ApiListenerFragment implements OperationalContract.View {
    private static final String TAG = "OperationalFragment";
    /**
     * Assigned only by setPresenter; initView, topInfo, the lifecycle methods and nearly every
     * event handler dereference it, so it must already be set when initView runs its first
     * mPresenter call right after constructing OperationalPresenter.
     */
    OperationalContract.Presenter mPresenter;
    private View view;
    /**
     * Taken once from OperationalModel.getInstance(), so the point type and right-panel state
     * written by the event handlers go to that shared instance rather than to fragment-local
     * state.
     */
    private OperationalModel mOperationalModel = OperationalModel.getInstance();

    /**
     * These three counters gate the spoken fix-type announcements in setImgGPS; each announcement
     * sets its own counter to 1 and zeroes the other two.
     */
    int num1 = 0;
    int num2 = 0;
    int num3 = 0;
    private GPSPopupWindow popGPSWindow;

    /**
     * True after a save event (SAVE_FILE1, save_file2) and false again on onResume and BEGAIN_DOT;
     * the back button reads it to decide whether to warn about unsaved work before leaving.
     */
    private boolean isSave = false;

    /**
     * Sticky subscription on the main thread: on register, EventBus replays the most recent sticky
     * MessageEventBus, so whichever message was last posted with postSticky is handled again each
     * time onStart runs. All messages share one class and are told apart only by getMessage().
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus event) {
        // This local shadows the field of the same name; the docking-mode field is read below
        // explicitly as this.type.
        String type = event.getMessage();
        if (type.equals(MessageEventBusType.RTKFACTORY_DIF)) {
            showToast(12);
        } else if (type.equals(MessageEventBusType.SWITCH_PLAN_VIEW)) {
            mPresenter.setMainView(8);
        } else if (type.equals(MessageEventBusType.ROUTE_PLANNING_COMPLTE)) {
            mPresenter.updatePlanningComplte();
        } else if (type.equals(MessageEventBusType.ACTION_MISSION_PROXY_UPDATE)) {
            mPresenter.updateMissionProxy();
        } else if (type.equals(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_CORRECTION)) {
            mPresenter.clickOptimizationCorrection();
        } else if (type.equals(MessageEventBusType.EDIT_CLICK_COMPILER_SAVE)) {
            mPresenter.clickCompilerSave();
        } else if (type.equals(MessageEventBusType.EDIT_CLICK_COMPILER_UP)) {
            mPresenter.clickCompilerUp();
        } else if (type.equals(MessageEventBusType.EDIT_CLICK_COMPILER_DOWNLOAD)) {
            mPresenter.clickCompilerDownload();
        } else if (type.equals(MessageEventBusType.DOWNLOAD_AREA) && EntityState.getInstance().is_download == 1) {
            mPresenter.clickCompilerDownload();//连接后的下载提示出现在编辑界面上，由编辑界面下载，只下载一次
            EntityState.getInstance().is_download = 0;
        } else if (type.equals(MessageEventBusType.UPDATE_COMPALATE)) {
            mPresenter.updateComplte();
        } else if (type.equals(MessageEventBusType.EDIT_CLICK_DOPOINT_RBI)) {
            // Default -1 when the extra is missing; any value other than 0, 1 or 2 leaves the
            // model's point type as it was, yet the presenter is still told to start point taking
            // and the info panel is still shown.
            int pointType = event.getIntExtra("pointType", -1);
            if (pointType == 0)
                mOperationalModel.setPointType(0);
            else if (pointType == 1)
                mOperationalModel.setPointType(1);
            else if (pointType == 2)
                mOperationalModel.setPointType(2);
            mPresenter.clickDoPointRbi();
            dispaly_info.setVisibility(View.VISIBLE);
        } else if (type.equals(MessageEventBusType.CALCULATION_THREAD)) {
            // Carries the route statistics list consumed by showCalculationThread; when
            // IF_DISPLAY_LAYOUT is false the list is dropped and the panel hidden. The mu area is
            // forwarded either way, 0 if the extra is absent.
            ArrayList<String> list = event.getStringArrayList(MessageEventBusType.CALCULATION_THREAD_LIST);
            Boolean displayLayout = event.getBooleanExtra(MessageEventBusType.IF_DISPLAY_LAYOUT, false);
            if (displayLayout) {

                mPresenter.displayDetailInfo(true, list);
            } else {

                mPresenter.displayDetailInfo(false, null);

            }
            mPresenter.setMuArea(event.getDoubleExtra(MessageEventBusType.CALCULATION_MU_AREA, 0));

        } else if (type.equals(MessageEventBusType.SHOW_STATECOUNT_ACCURACY_DETAIL_INFO)) {
            // When rtk_detail_info is 1 the cached RtkDetailinfos are shown directly; otherwise a
            // fresh statistics calculation is scheduled one second later.
            if (EntityState.rtk_detail_info == 1) {
                showRtkInfo(EntityState.RtkDetailinfos);
            } else {
                calculationReceuverMission(true);
            }
        } else if (type.equals(MessageEventBusType.SHOW_STATECOUNT_ACCURACY_DETAIL_INFO_SIYI)) {
            String satelliteCount = event.getStringExtra("satelliteCount");
            String gpsType = event.getStringExtra("gpsType");
            String accuracy = event.getStringExtra("accuracy");

            // The GPS label is rewritten only when both count and type are non-empty, and accuracy
            // only when it is non-empty, so a partial message never blanks a field already shown.
            if (satelliteCount != null && !satelliteCount.equals("") && gpsType != null && !gpsType.equals("")) {
                tvEditGps.setText(satelliteCount + "," + gpsType);
            }
            if (accuracy != null && !accuracy.equals("")) {
                tvEditPrecision.setText(accuracy);
            }

        }

        else if (type.equals(MessageEventBusType.COMPLETE_BASE_SET) || type.equals(MessageEventBusType.BASE_ANOTHER_SET)) {

        } else if (type.equals(MessageEventBusType.CHANGE_SPRAY_NUM)) {
            // Each CHANGE_*_NUM message carries its value under the same NUM_EDIT_SET_PLAN key;
            // missing values arrive as 0 and are passed on unchanged for the presenter to handle.
            mPresenter.setPlanSprayText(event.getFloatExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, 0));
        } else if (type.equals(MessageEventBusType.CHANGE_SPEED_NUM)) {

            Log.e("OpsTrace", "vvvvvvv;" + event.getFloatExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, 0));
            mPresenter.setPlanSpeedText(event.getFloatExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, 0));
        } else if (type.equals(MessageEventBusType.CHANGE_START_NUM)) {
            mPresenter.setPlanStartText(event.getIntExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, 0));
        } else if (type.equals(MessageEventBusType.CHANGE_ANGLE_NUM)) {
            mPresenter.setPlanAngleText(event.getFloatExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, 0));
        } else if (type.equals(MessageEventBusType.CHANGE_RETRACTION_NUM)) {
            mPresenter.setPlanRetractionText(event.getFloatExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, 0));
        } else if (type.equals(MessageEventBusType.CHANGE_EXPANSION_NUM)) {
            mPresenter.setPlanExpansionText(event.getFloatExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, 0));
        } else if (type.equals(MessageEventBusType.WP_TIMED_OUT)) {
            mPresenter.wpTimedOut();
        } else if (type.equals(MessageEventBusType.START_SEND_WORKSPACE)) {
            mPresenter.startSendWorkspace();
        } else if (type.equals(MessageEventBusType.START_SEND_LANDPOINT)) {
            mPresenter.startSendLandPoint();
        } else if (type.equals(MessageEventBusType.SWITCH_EDIT_SET_PLAN)) {
            // Defaults to true when the extra is missing; the work-area list's item click posts
            // this message with true.
            mPresenter.setPlanSwitch(event.getBooleanExtra(MessageEventBusType.EDIT_FRAGMENT_SET, true));
        } else if (type.equals(MessageEventBusType.MOVE_MARKER_DELETE)) {
            // Both the marker category and its number default to -1 when absent and are forwarded
            // without checking.
            mPresenter.setDeleteMarker(event.getIntExtra(MessageEventBusType.MOVE_MARKER_DELETE_TYPE, -1), event.getIntExtra(MessageEventBusType.MOVE_MARKER_DELETE_NUMBER, -1));
        } else if (type.equals(MessageEventBusType.POLYGONAL_OBSTACLES)) {
            // Index 0 and index 1 are the two "new obstacle" choices that
            // showObstacleSelectedDialog puts first in its list; both are flagged as new.
            mPresenter.obstacleSelectedDoPoint(0, true);
        } else if (type.equals(MessageEventBusType.ROUND_OBSTACLES)) {
            mPresenter.obstacleSelectedDoPoint(1, true);
        } else if (type.equals(MessageEventBusType.BOUNDARY_POINT)) {

            // In air docking mode with connect_Mode 0 nothing is drawn; a toast asks for a
            // connection and the handler returns before touching the model. Phone mode skips this
            // check. The same guard repeats for the next two point kinds.
            if (this.type.equals("air") && EntityState.getInstance().connect_Mode == 0) {
               Toast.makeText(getActivity(),getString(R.string.msg_connect_first),Toast.LENGTH_SHORT).show();
                return;
            }
            // Right-panel state 2 followed by itemClickAllPointState with category 0; the two
            // following branches do the same with categories 2 and 3.
            mOperationalModel.setAllPointStateRight2(2);
            mPresenter.itemClickAllPointState(0);
        } else if (type.equals(MessageEventBusType.A_STOP_EN_ROUTE)) {
            if (this.type.equals("air") && EntityState.getInstance().connect_Mode == 0) {
                Toast.makeText(getActivity(),getString(R.string.msg_connect_first),Toast.LENGTH_SHORT).show();
                return;
            }
            mOperationalModel.setAllPointStateRight2(2);
            mPresenter.itemClickAllPointState(2);
        } else if (type.equals(MessageEventBusType.STANDBY_LANDING_POINT)) {
            if (this.type.equals("air") && EntityState.getInstance().connect_Mode == 0) {
                Toast.makeText(getActivity(),getString(R.string.msg_connect_first),Toast.LENGTH_SHORT).show();
                return;
            }
            mOperationalModel.setAllPointStateRight2(2);
            mPresenter.itemClickAllPointState(3);
        } else if (type.equals(MessageEventBusType.DELETED_STATE)) {
            mPresenter.clickImageRight2();
        } else if (type.equals(MessageEventBusType.DELETED_TYPE)) {
            // Right-panel state 1 precedes every deletion below, including for deletedType values
            // that match no branch.
            mOperationalModel.setAllPointStateRight2(1);
            // deletedType picks a set of the four categories 0-3 to clear: 0-3 alone, 4={0,1},
            // 5={0,2}, 6={0,3}, 7={1,2}, 8={1,3}, 9={2,3}, 10={0,1,2}, 11={0,1,3}, 12={1,2,3},
            // 13=all four. Whenever category 0 is in the set REMOVE_MU_NUMBER is posted, and
            // whenever category 1 is in it REFRESHING_OBSTACLES and DELETE_ALL_BOUNDARY_POINTS1
            // are posted. Example: 11 clears 0, 1 and 3 and posts all three messages. A missing
            // extra defaults to 0.
            int deletedType = event.getIntExtra("type", 0);
            if (deletedType == 0) {
                mPresenter.itemClickAllPointState(0);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_MU_NUMBER));


            } else if (deletedType == 1) {
                mPresenter.itemClickAllPointState(1);

                // Posted sticky so a subscriber that registers later still receives it; only cases
                // 1 and 4 post this marker message.
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 1));

                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                //删除地图上的界址点
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));


            } else if (deletedType == 2) {
                mPresenter.itemClickAllPointState(2);

            } else if (deletedType == 3) {
                mPresenter.itemClickAllPointState(3);
            } else if (deletedType == 4) {

                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 1));


                mPresenter.itemClickAllPointState(0);
                mPresenter.itemClickAllPointState(1);

                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                //删除地图上的界址点
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_MU_NUMBER));

            } else if (deletedType == 5) {

                mPresenter.itemClickAllPointState(0);
                mPresenter.itemClickAllPointState(2);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_MU_NUMBER));
            } else if (deletedType == 6) {

                mPresenter.itemClickAllPointState(0);
                mPresenter.itemClickAllPointState(3);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_MU_NUMBER));
            } else if (deletedType == 7) {

                mPresenter.itemClickAllPointState(1);
                mPresenter.itemClickAllPointState(2);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
            } else if (deletedType == 8) {

                mPresenter.itemClickAllPointState(1);
                mPresenter.itemClickAllPointState(3);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
            } else if (deletedType == 9) {

                mPresenter.itemClickAllPointState(2);
                mPresenter.itemClickAllPointState(3);
            } else if (deletedType == 10) {

                mPresenter.itemClickAllPointState(0);
                mPresenter.itemClickAllPointState(1);
                mPresenter.itemClickAllPointState(2);

                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_MU_NUMBER));

            } else if (deletedType == 11) {
                mPresenter.itemClickAllPointState(0);
                mPresenter.itemClickAllPointState(1);
                mPresenter.itemClickAllPointState(3);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_MU_NUMBER));
            } else if (deletedType == 12) {
                mPresenter.itemClickAllPointState(1);
                mPresenter.itemClickAllPointState(2);
                mPresenter.itemClickAllPointState(3);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
            } else if (deletedType == 13) {

                mPresenter.itemClickAllPointState(0);
                mPresenter.itemClickAllPointState(1);
                mPresenter.itemClickAllPointState(2);
                mPresenter.itemClickAllPointState(3);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_MU_NUMBER));
            }

        } else if (type.equals(MessageEventBusType.CLEAR_WAY_POINT)) {
            Log.e("OpsDebug", "cichu");
            // Clears only the route mission held by the proxy; work and obstacle areas are left as
            // they are.
            getViewMissionProxy().clearRouteMission();
        } else if (type.equals(MessageEventBusType.BEGAIN_DOT)) {
            // Entering point taking counts as unsaved. In block editing (selection_type 1) the
            // left-image click is skipped; statistics are recalculated in every case.
            isSave = false;
            if (EntityState.getInstance().selection_type != 1) {
                mPresenter.clickImageLeft2();
            }

            calculationReceuverMission(true);
        } else if (type.equals(MessageEventBusType.SAVE_FILE1)) {
            isSave = true;
            String landname = event.getStringExtra("landname");
            // The saved name is FileStream.getTime applied to "(dotType)", then the presenter's mu
            // string, then the land name from the event, or EntityState.LandName when the event's
            // name is null or empty.
            String plannedAreastr = "(" + EntityState.getInstance().dotType + ")";
            if (landname != null && !landname.equals("")) {
                mPresenter.saveAllPointFile(FileStream.getTime(plannedAreastr) + mPresenter.getMuString() + landname, false, false, false);
            } else {
                mPresenter.saveAllPointFile(FileStream.getTime(plannedAreastr) + mPresenter.getMuString() + EntityState.getInstance().LandName, false, false, false);
            }

            // After the save these posts leave the editor: route back, buttons shown, clicking
            // disabled, boundary points removed, and obstacle clicking re-enabled as a sticky
            // message so a later subscriber also gets it.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_BACK));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", false));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS));
            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick", true));


            // -1 matches none of the selection types initView handles (0, 1, 2, 4), so no editing
            // mode stays selected after a save.
            EntityState.getInstance().selection_type = -1;
        } else if (type.equals("showTitle")) {
            Log.e("OpsTrace", "showTitle");
            ll_point_show.setVisibility(View.GONE);
            tv_block_editing.setText(getString(R.string.route_planning));
            linearLayoutMain.setVisibility(View.VISIBLE);
        } else if (type.equals(MessageEventBusType.BARRIER_AREA_EDITOR1)) {

            int num = event.getIntExtra("num", 0);
            boolean isNewObstacle = event.getBooleanExtra("boo", false);
            // Existing obstacle num is addressed as num + 2 because positions 0 and 1 of
            // obstacleSelectedDoPoint are the two new-obstacle choices, matching the list order
            // built in showObstacleSelectedDialog.
            mPresenter.obstacleSelectedDoPoint(num + 2, isNewObstacle);
        } else if (type.equals("edit_cloud_area")) {

        } else if (type.equals(MessageEventBusType.REMOVE_OBSTACLES)) {
            // Defaults to -1 when absent; the presenter receives that value unchanged.
            int position = event.getIntExtra("position", -1);
            Log.e("OpsTrace", "要删除得是哪一个位置" + position);
            mPresenter.removeObstaclePointItem(position);
        } else if (type.equals(MessageEventBusType.SWITCH_PLAN_VIEW_CUT)) {


            mPresenter.setMainView(10);
        }

        //以航线名字保存文件
        else if (event.getMessage().equals("save_cut_file")) {
            // The file named in EntityState.fileNames is deleted first, then the areas are saved
            // under a fresh time-prefixed name built from LandName; reset is passed through as the
            // third flag.
            boolean reset = event.getBooleanExtra("reset", false);
            GetFileUtils.deleteFile(EntityState.getInstance().fileNames, 1);
            //保存文件
            String MuStr = EntityState.getInstance().LandName;
            mPresenter.saveAllPointFile(FileStream.getTime() + mPresenter.getMuString() + MuStr, false, reset, false);
        } else if (event.getMessage().equals(MessageEventBusType.SWEEP_ROUTE)) {
            // Both route messages need the planning panel; if switchPlanWayPointView has not run
            // yet, planLayoutView is null and nothing happens.
            if (planLayoutView != null) {
                planLayoutView.switchShowPlanView(false);
                // isSweep 1 selects the sweep-edge layout, AREA_ROUTE below sets it to 0; each
                // then replans with startRoute.
                EntityState.getInstance().isSweep = 1;
                mPresenter.startRoute();


            }

        } else if (event.getMessage().equals(MessageEventBusType.AREA_ROUTE)) {
            if (planLayoutView != null) {
                planLayoutView.switchShowPlanView(true);
                EntityState.getInstance().isSweep = 0;
                mPresenter.startRoute();
                Log.e("OpsDebug","planLayout是否为自由航点"+EntityState.getInstance().isResetWaypoint);

                // When waypoints are being reset, the mission is scanned to rebuild mapPoint; the
                // source is the local reader mission when isLocalArea is set, otherwise
                // missionWayPoint.
                if(EntityState.getInstance().isResetWaypoint){
                    EntityState.getInstance().isShowAllMarker = false;
                    int size;
                    List<MissionItem> missionItems;
                    if(EntityState.getInstance().isLocalArea){
                        size = reader.mission.size();
                        missionItems = reader.mission.getMissionItems();
                    }else {
                        size = EntityState.getInstance().missionWayPoint.size();
                        missionItems = EntityState.getInstance().missionWayPoint.getMissionItems();
                    }

                    // With an empty mission the previous mapPoint is kept. Only items whose type
                    // label equals the fixed waypoint label get sequence numbers; any other item
                    // clears isFreeWayPoint, which this loop never sets back to true. Example:
                    // items [W, X, W] give mapPoint {0: first W, 1: third W} and isFreeWayPoint
                    // false.
                    if(size!=0){
                        Map<Integer, LatLng> mapPoint =new HashMap<Integer, LatLng>();
                        // 航点编号从 0 开始
                        int waypointSequence = -1;
                        MissionItem item;
                        for (int i = 0; i < size; i++) {

                            item = missionItems.get(i);
                            if(item.getType().getLabel().equals("航点")){
                                waypointSequence++;
                                // Items with the waypoint label are read as SpatialItem; only
                                // latitude and longitude are kept, the altitude is dropped.
                                LatLongAlt coord = ((MissionItem.SpatialItem) item).getCoordinate();
                                mapPoint.put(waypointSequence,new LatLng(coord.latitude, coord.longitude));
                            }else {
                                EntityState.getInstance().isFreeWayPoint = false;
                            }

                        }
                        // The map is replaced, not merged, so waypoints from a previous scan do
                        // not survive.
                        EntityState.getInstance().mapPoint = mapPoint;
                    }
                }
                // This fragment also subscribes to ROUTE_PLANNING_COMPLTE, so the post ends with
                // updatePlanningComplte being called once the rebuilt mapPoint is in place.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_PLANNING_COMPLTE));

            }
        }


        //扫边航线规划次数
        else if (type.equals(MessageEventBusType.CHANGE_SWEEP_TIMES_NUM)) {
            // The sweep count arrives as an int under the shared NUM_EDIT_SET_PLAN key, 0 when
            // absent.
            mPresenter.setPlanSweepText(event.getIntExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, 0));
        } else if (type.equals("save_file2")) {
            // Same naming fallback as SAVE_FILE1 but with a plain time prefix and without the map
            // reset posts; only the selection is cleared afterwards.
            isSave = true;
            String landname = event.getStringExtra("landname");
            if (landname != null && !landname.equals("")) {
                mPresenter.saveAllPointFile(FileStream.getTime() + mPresenter.getMuString() + landname, false, false, false);
            } else {
                mPresenter.saveAllPointFile(FileStream.getTime() + mPresenter.getMuString() + EntityState.getInstance().LandName, false, false, false);

            }

            EntityState.getInstance().selection_type = -1;
        } else if (type.equals("save_file3")) {
            // Overwrites in place: the file named in fileNames is deleted and the areas are saved
            // under that same name with the fourth flag set.
            String deleteName = EntityState.getInstance().fileNames;
            Log.e("OpsDebug", "deleteName*******" + deleteName);
            GetFileUtils.deleteFile(deleteName, 1);
            mPresenter.saveAllPointFile(deleteName, false, false, true);
        } else if (event.getMessage().equals(MessageEventBusType.SWEEP_ROUTE_SELECT)) {
            // These two *_SELECT messages only switch the panel layout; unlike SWEEP_ROUTE and
            // AREA_ROUTE they leave isSweep alone and do not replan.
            Log.e("OpsDebug", "扫边");
            if (planLayoutView != null) {
                planLayoutView.switchShowPlanView(false);


            }
        } else if (event.getMessage().equals(MessageEventBusType.AREA_ROUTE_SELECT)) {
            if (planLayoutView != null) {
                planLayoutView.switchShowPlanView(true);
            }
        }
    }

    /**
     * Schedules a one-shot TimerTask one second later; a new Timer is created on every call. The
     * task runs on the Timer's thread and starts a CalculationThread with the proxy's items as
     * they are at that moment.
     */
    public void calculationReceuverMission(Boolean isDisplayLayout) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {//计算线程
            @Override
            public void run() {
                new CalculationThread(getActivity(), getViewMissionProxy().getItems(), isDisplayLayout).start();
            }
        }, 1000);//1s 后开始计算


    }


    @Override
    public void setPresenter(OperationalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_operational_2, container, false);
        layoutView = view;
        initView();
        Log.e(TAG, "onCreateView: ");
        reader = MissionReader.getInstance();

        return view;
    }

    /**
     * Sets the title and operation_type from selection_type: 0 mapping (operation 0), 1 block
     * editing (operation 1, statistics started), 4 split (operation 2), 2 route planning
     * (operation left unchanged). It then builds the presenter, binds views, applies the docking
     * mode and wires the back button.
     */
    private void initView() {


        tv_block_editing = (TextView) view.findViewById(R.id.tv_block_editor);
        linearLayoutMain = (LinearLayout) view.findViewById(R.id.ll_planning);
        ll_point_show = (LinearLayout) view.findViewById(R.id.ll_show_info2);
        if (EntityState.getInstance().selection_type == 0) {
            tv_block_editing.setText(getString(R.string.mapping));
            ll_point_show.setVisibility(View.VISIBLE);

            Log.e("OpsDebug","temp"+ EntityState.getInstance().missionWorkSpace.size());

            // A fresh mapping session (no work space, or isTemp false) wipes work and obstacle
            // data and posts a sticky route-line removal; a temporary session with work points
            // left re-shows its markers instead.
            if(EntityState.getInstance().missionWorkSpace.size()==0 || !EntityState.getInstance().isTemp){
                EntityState.getInstance().isTemp = false;

                removeAllWork();
                removeAllObstacle();

                 EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteLine"));

            } else {
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_MARKE));
            }

            EntityState.getInstance().operation_type = 0;
        } else if (EntityState.getInstance().selection_type == 1) {

            calculationReceuverMission(true);
            tv_block_editing.setText(getString(R.string.block_editing));
            EntityState.getInstance().operation_type = 1;
            ll_point_show.setVisibility(View.VISIBLE);
        } else if (EntityState.getInstance().selection_type == 4) {
            tv_block_editing.setText("地块分割");
            EntityState.getInstance().operation_type = 2;
            ll_point_show.setVisibility(View.GONE);
        } else if (EntityState.getInstance().selection_type == 2) {
            ll_point_show.setVisibility(View.GONE);
            tv_block_editing.setText(getString(R.string.route_planning));
            linearLayoutMain.setVisibility(View.VISIBLE);

        }
        // The constructed presenter is not kept here; the calls that follow use mPresenter, so
        // they depend on it having been assigned by this point.
        new OperationalPresenter(this, getActivity());
        // Runs before topInfo, which reads ll_point_show bound above and calls
        // mPresenter.updateGPS.
        initDisplayViews(view);
        topInfo(view);

        // When not already adding waypoints, point taking starts immediately and the do-point view
        // is shown through a sticky post.
        if(!EntityState.getInstance().isAddWayPoint) {

            mPresenter.clickImageLeft2();
            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));
        }

        // Docking mode from the DockingMode preferences, default empty string; any value other
        // than "phone", including the default, takes the air branch.
        type = getActivity().getSharedPreferences("DockingMode", Context.MODE_PRIVATE).getString("type", "");

        if (type.equals("phone")) {
            Log.e("OpsTrace", "phone");
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PHONE_TAKE_POINT_TYPE).putExtra(MessageEventBusType.PHONE_TAKE_POINT_NUMBER,0));


            // Phone mode sets both point mode and line display type to 0; air mode with a
            // connection sets both to 2.
            EntityState.getInstance().doPointMode = 0;
            EntityState.getInstance().showSpaceLineType = 0;
        } else {
            Log.e("OpsTrace", "air");
            ParamEntity.getInstance(getActivity()).setIsManual(false);

            // Air mode with connect_Mode 0 only warns; 1 and 2 hide the do-point view; any other
            // value changes nothing.
            switch (EntityState.getInstance().connect_Mode) {
                case 0: {
                    Toast.makeText(getActivity(),getString(R.string.msg_connect_first),Toast.LENGTH_SHORT).show();
                }
                break;
                case 1:
                case 2: {


                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_HIDE_DO_POINT_VIEW));
                    EntityState.getInstance().doPointMode = 2;
                    EntityState.getInstance().showSpaceLineType = 2;
                }
                break;
            }
        }

        ll_left = (LinearLayout) view.findViewById(R.id.ll_left2);

        ll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before branching; the unsaved-work dialog's back button sets it to true
                // again if the user stays.
                EntityState.getInstance().isAddWayPoint = false;
                Log.e("OpsDebug","点击返回");
                if (EntityState.getInstance().selection_type == 2) {


                    // Leaving route planning clears cut points, drops route mode, returns the map
                    // and resets selection_type to -1 and the first-planning flag.
                    EntityState.getInstance().missionCutPoint.clear();
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_CUT));

                    EntityState.getInstance().isRouteMission = false;

                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_BACK));


                    EntityState.getInstance().selection_type = -1;
                    EntityState.getInstance().IsFirstRoutePlanning = false;

                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type", 2));
                } else {

                    EntityState.getInstance().detail_info = -1;
                    EntityState.getInstance().detail_info_obs = -1;
                    EntityState.getInstance().detail_info_wayPoint = -1;
                    // isBack is written to the "ns" preferences with commit, which writes
                    // synchronously before the handler continues.
                    SharedPreferences preferences = getActivity().getSharedPreferences("ns", Context.MODE_PRIVATE);

                    editor = preferences.edit();
                    editor.putBoolean("isBack", false);
                    editor.commit();
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MARKER_CHANGE));
                    Log.e("OpsDebug", "返回的时候"+EntityState.getInstance().operation_type);
                    // Leaving split mode (operation_type 2) needs no confirmation; it clears cut
                    // points only when selection_type is 4 and switches operation_type back to 1.
                    if (EntityState.getInstance().operation_type == 2) {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_CUT));


                        EntityState.getInstance().isBack = false;
                        mPresenter.clickImageLeft1();
                        if (EntityState.getInstance().selection_type == 4) {
                            EntityState.getInstance().editArea = false;

                            EntityState.getInstance().missionCutPoint.clear();
                        }

                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_BACK));
                        //删除地图上的界址点
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS));
                        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick", true));
                        EntityState.getInstance().operation_type = 1;
                        EntityState.getInstance().selection_type = -1;


                    } else if (EntityState.getInstance().operation_type == 1 || EntityState.getInstance().operation_type == 0) {

                        // In mapping or block editing, leaving without a save asks for
                        // confirmation; confirming runs the same reset as split mode, cancelling
                        // keeps the editor open.
                        if (!isSave) {

                            new AlertDialog.Builder(getActivity())
                                    .setMessage(getString(R.string.exist_not_save_lot))
                                    .setPositiveButton(getString(R.string.button_setup_determine), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            EntityState.getInstance().isBack = false;
                                            mPresenter.clickImageLeft1();

                                            if (EntityState.getInstance().selection_type == 1) {
                                                EntityState.getInstance().editArea = false;
                                            }

                                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_BACK));
                                            //删除地图上的界址点
                                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS));
                                            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick", true));
                                            EntityState.getInstance().operation_type = 1;

                                            EntityState.getInstance().selection_type = -1;
                                            EntityState.getInstance().isAddWayPoint = false;

                                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type", 2));

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EntityState.getInstance().isAddWayPoint = true;
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();

                        } else {
                            if (EntityState.getInstance().selection_type == 2) {
                                EntityState.getInstance().selection_type = 0;
                            }

                            // With a save already done, the editor closes with the left-image
                            // click and clicking is disabled, without the map reset posts.
                            mPresenter.clickImageLeft1();

                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", false));
                        }

                    }
                }

            }
        });
    }

    /**
     * Binds the six statistics rows filled by showCalculationThread; they must be bound before any
     * CALCULATION_THREAD message reaches disPlayDetailInfo.
     */
    private void initDisplayViews(View view) {
        dispaly_info = (LinearLayout) view.findViewById(R.id.display_info_linearlayout);
        txt_acres = (TextView) view.findViewById(R.id.txt_info_acres);
        txt_line_number = (TextView) view.findViewById(R.id.txt_info_line_number);
        txt_distance = (TextView) view.findViewById(R.id.txt_info_distance);
        txt_accuracy = (TextView) view.findViewById(R.id.txt_info__accuracy);
        txt_statecount = (TextView) view.findViewById(R.id.txt_info_statecount);
        txt_flight_time = (TextView) view.findViewById(R.id.txt_info_flight_time);
    }

    /**
     * Binds the accuracy, battery and GPS header views and wires their clicks to the presenter;
     * the GPS image and text both open the same popup.
     */
    private void topInfo(View view) {
        // 精度
        tvEditPrecision = (TextView) view.findViewById(R.id.tv_edit_precision);
        llBattery = (LinearLayout) view.findViewById(R.id.ll_battery);
        // 电池图标
        imgEditBattery = (ImageView) view.findViewById(R.id.img_edit_battery);
        tvEditBattery = (TextView) view.findViewById(R.id.tv_edit_battery);
        llBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.OnClickTvBattery();
            }
        });

        tv_num = (TextView) view.findViewById(R.id.tv_num);
        // GPS

        imgEditGps = (ImageView) view.findViewById(R.id.img_edit_gps);

        tvEditGps = (TextView) view.findViewById(R.id.tv_edit_gps);

        imgEditGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.OnClickImagGPS();
            }
        });

        tvEditGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.OnClickImagGPS();
            }
        });
        // Fills the GPS header once at startup; later updates come from GPS_FIX and GPS_COUNT
        // broadcasts.
        mPresenter.updateGPS();

        //判断电池是否显示
        if (EntityState.getInstance().connect_Mode == 1) {
            // Header visibility: connect_Mode 1 shows both battery and point row; rtkFactory 0, 1
            // or 2 with rtkType 0, and any rtkFactory 3, hide the battery and show the row;
            // rtkFactory 1 with rtkType 2 hides the row only. Other combinations keep the layout's
            // defaults.
            ll_point_show.setVisibility(View.VISIBLE);
            llBattery.setVisibility(View.VISIBLE);
        } else if (EntityState.getInstance().rtkFactory == 0 && EntityState.getInstance().rtkType == 0) {

            llBattery.setVisibility(View.INVISIBLE);
            ll_point_show.setVisibility(View.VISIBLE);
        }
        else if (EntityState.getInstance().rtkFactory == 1 && EntityState.getInstance().rtkType == 0) {
            llBattery.setVisibility(View.INVISIBLE);
            ll_point_show.setVisibility(View.VISIBLE);
        } else if (EntityState.getInstance().rtkFactory == 1 && EntityState.getInstance().rtkType == 2) {
            ll_point_show.setVisibility(View.INVISIBLE);
        } else if (EntityState.getInstance().rtkFactory == 2 && EntityState.getInstance().rtkType == 0) {
            llBattery.setVisibility(View.INVISIBLE);
            ll_point_show.setVisibility(View.VISIBLE);
        } else if (EntityState.getInstance().rtkFactory == 3) {
            llBattery.setVisibility(View.INVISIBLE);
            ll_point_show.setVisibility(View.VISIBLE);

        }

        // Split mode hides the point row whatever the branch above chose.
        if (EntityState.getInstance().selection_type == 4) {
            ll_point_show.setVisibility(View.GONE);
        }

    }

    public void removeAllWork() {
        // Clears the work-space collections and the points' RTK types together so they stay
        // aligned. The map update is posted only when the list exists.
        if (EntityState.getInstance().missionWorkSpace != null) {
            EntityState.getInstance().missionWorkSpace.clear();
            EntityState.getInstance().missionWorkSpaceToRouteList.clear();
            EntityState.getInstance().worklalngList.clear();
            EntityState.getInstance().workDep.clear();
            //删除地图上的作业区
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_SPACE));
        }
    }

    /**
     * Resets the obstacle index to -1 and empties all four obstacle collections before the map is
     * told to clear its obstacle areas.
     */
    public void removeAllObstacle() {
        EntityState.getInstance().obstacleIndex = -1;
        EntityState.getInstance().obSpaceTemp.clear();
        EntityState.getInstance().obLalngList.clear();
        EntityState.getInstance().obSpaceList.clear();
        EntityState.getInstance().obDep.clear();
        //删除地图上的障碍区域
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
        // Registering replays the last sticky message into onMoonEvent before mPresenter.start
        // runs; unregistering in onStop pairs with it.
        EventBus.getDefault().register(this);
        mPresenter.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resuming always counts as unsaved; mapping and block editing also re-announce the
        // working area and, in full screen, re-show the do-point view.
        isSave = false;
        if (EntityState.getInstance().selection_type == 0||EntityState.getInstance().selection_type == 1 ) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ENTER_THE_WORKING_AREA));
            if (EntityState.isFullScreen)
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public MissionProxy getViewMissionProxy() {
        return getMissionProxy();
    }

    @Override
    public boolean isGPSPopWindowShow() {
        return false;
    }


    @Override
    public void setImgMode(int mode) {
    }

    @Override
    public void showRTKViews() {
        switchRtkPointRecycleView();
    }

    @Override
    public void removeAllViews() {

        if (hListViewFiles != null) {
            hListViewFiles = null;
        }
        linearLayoutMain.removeAllViews();


    }

    @Override
    public void switchAllPointListView() {
    }

    @Override
    public void setSelectIndexAllPoint(int pointFileInfo) {
        if (allPointListViewAdapter != null) {
            allPointListViewAdapter.setSelectIndex(pointFileInfo);
            allPointListViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getSelectIndexAllPoint() {
        return allPointListViewAdapter != null ? allPointListViewAdapter.getSelectIndex() : -1;
    }

    @Override
    public void setRemoveAllPointImageView(boolean b) {
        if (allPointListViewAdapter != null) {
            if (b) {
                allPointListViewAdapter.setRemoveState(true);
                allPointListViewAdapter.setDoPointState(false);
                allPointListViewAdapter.notifyDataSetChanged();
            } else {
                allPointListViewAdapter.setRemoveState(false);
                allPointListViewAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void setDoPointAllPointImageView(boolean b) {
    }

    /**
     * 工作区域编辑RecycleView
     */
    DragRecycleViewLayout dragRecycleViewLayout;

    @Override
    public void switchWorkPointRecycleView() {
        // One-element array so the anonymous listener could reach the list; this panel never
        // replaces it. Rows are the presenter's work-space list, mode 1, header "1".
        final List[] list = {(List) mPresenter.getMissionWorkSpaceList()};

        dragRecycleViewLayout = new DragRecycleViewLayout(getActivity());
        dragRecycleViewLayout.setDragRecycleViewListenerImp(new DragRecycleViewLayout.DragRecycleViewListenerImp() {
            @Override
            public void onItemClick(int position) {

                // Tapping a row switches to the point editor through this fragment's own
                // SWITCH_EDIT_SET_PLAN handler, then asks the map, by sticky post, to move that
                // work point.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_EDIT_SET_PLAN).putExtra(MessageEventBusType.EDIT_FRAGMENT_SET, true));

                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.MOVE_POINT).putExtra(MessageEventBusType.MOVE_POINT_POSITON, position).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.WORKSPACE));

            }

            @Override
            public void onItemLongClick(int position) {

            }

            @Override
            public void onItemDissmiss(int position) {
                mPresenter.removeWorkPointItem(position);

            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                mPresenter.moveWorkPointItem(fromPosition, toPosition);
            }
        });


        dragRecycleViewLayout.initRecyclerView(list[0], 1);
        dragRecycleViewLayout.initTextView(String.valueOf(1), getString(R.string.work_place));
        linearLayoutMain.addView(dragRecycleViewLayout);
    }

    /**
     * 障碍列表RecycleView
     */
    @Override
    public void switchObstaclePointRecycleView() {


        // Rows come from getObstacleSpaceList, while deletions refresh from
        // getObstacleSpaceAllList; mode 2 uses initRecyclerView2 and header "2".
        final List[] list = {(List) mPresenter.getObstacleSpaceList()};

        dragRecycleViewLayout = new DragRecycleViewLayout(getActivity());
        dragRecycleViewLayout.setDragRecycleViewListenerImp(new DragRecycleViewLayout.DragRecycleViewListenerImp() {
            @Override
            public void onItemClick(int position) {

                mPresenter.clickObestaclePointItem(position);

            }

            @Override
            public void onItemLongClick(int position) {

            }

            @Override
            public void onItemDissmiss(int position) {

                mPresenter.removeObstaclePointItem(position);
                list[0] = (List) mPresenter.getObstacleSpaceAllList();
                // Refreshes dragRecycleViewLayout, which is this panel only while no other panel
                // has been built since.
                dragRecycleViewLayout.notifyDataSetChanged();
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {


            }
        });


        dragRecycleViewLayout.initRecyclerView2(list[0], 2);
        dragRecycleViewLayout.initTextView(String.valueOf(2), getString(R.string.obstacle_area));
        linearLayoutMain.addView(dragRecycleViewLayout);

    }

    /**
     * 单个障碍区域的点编辑RecycleView
     */

    DragRecycleObstacleViewLayout dragRecycleObstacleViewLayout;

    @Override
    public void switchObstaclePoint2RecycleView(int i) {

        // Shows the points of obstacle i, so i must be a valid index into getObstacleSpaceAllList;
        // removals and moves pass i so the presenter edits that obstacle.
        List[] list = {(List) mPresenter.getObstacleSpaceAllList()};
        final List[] obstaclePoints = {(List) list[0].get(i)};


        dragRecycleObstacleViewLayout = new DragRecycleObstacleViewLayout(getActivity());
        dragRecycleObstacleViewLayout.setDragRecycleViewListenerImp(new DragRecycleObstacleViewLayout.DragRecycleObstacleViewListenerImp() {


            @Override
            public void onItemDissmiss(int position) {
                mPresenter.removeObstaclePointItem(position,i);
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                // 移动点的次序
                mPresenter.moveObstaclePointItem(fromPosition, toPosition,i);
            }
        });

        dragRecycleObstacleViewLayout.initRecyclerView(obstaclePoints[0]);
        // The header number is 1-based: obstacle index 0 shows "1".
        dragRecycleObstacleViewLayout.initTextView(String.valueOf(i + 1));
        linearLayoutMain.addView(dragRecycleObstacleViewLayout);
    }

    /**
     * 注册事件，绑定显示位置，监听Item状态
     */
    DragRecycleViewWayPointLayout dragRecycleViewWayPointLayout;

    /**
     * Bound directly to the mission proxy with a listener whose callbacks do nothing; only removal
     * is forwarded, as removeTaskPointItem. Header "3".
     */
    @Override
    public void switchTaskPointRecycleView() {

        dragRecycleViewWayPointLayout = new DragRecycleViewWayPointLayout(getActivity());
        dragRecycleViewWayPointLayout.initTextView(String.valueOf(3), getString(R.string.mission_waypoint));
        dragRecycleViewWayPointLayout.initRecyclerView(getViewMissionProxy(), new OnEditorInteraction() {
            @Override
            public void onItemClick(MissionItemProxy item, boolean zoomTo) {

            }

            @Override
            public boolean onItemLongClick(MissionItemProxy item) {
                return false;
            }

            @Override
            public void onMapClick(LatLong coord) {

            }

            @Override
            public void onListVisibilityChanged() {

            }
        });

        dragRecycleViewWayPointLayout.setRemoveListenerImp(new DragRecycleViewWayPointLayout.DragRemoveListenerImp() {
            @Override
            public void removeItem(int position) {

                mPresenter.removeTaskPointItem(position);
            }
        });

        linearLayoutMain.addView(dragRecycleViewWayPointLayout);
    }

    @Override
    public void switchRtkPointRecycleView() {
        List<String> list = new ArrayList<>();
        // At most one row: present only when both base latitude and longitude are non-zero, so a
        // base with latitude 0 and longitude 30 shows an empty list. Mode 4, header "4".
        if (EntityState.getInstance().rtkBasePoint.lat != 0&&EntityState.getInstance().rtkBasePoint.lon!=0) {
            list.add(String.valueOf(1));
        }

        dragRecycleViewLayout = new DragRecycleViewLayout(getActivity());
        dragRecycleViewLayout.setDragRecycleViewListenerImp(new DragRecycleViewLayout.DragRecycleViewListenerImp() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {

            }

            @Override
            public void onItemDissmiss(int position) {


                mPresenter.removeRtkPoint(position);
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {

            }
        });


        dragRecycleViewLayout.initRecyclerView(list, 4);
        dragRecycleViewLayout.initTextView(String.valueOf(4), getString(R.string.rtk_base_point));
        linearLayoutMain.addView(dragRecycleViewLayout);
    }

    @Override
    public void switchLandPointRecycleView() {
        List<String> list = new ArrayList<>();
        // One row per rally point, labelled 1 to n; mode 5, while the header number is also "4".
        for (int i = 0; i < EntityState.getInstance().rallyPoints.size(); i++) {
            list.add(String.valueOf(i + 1));

        }

        dragRecycleViewLayout = new DragRecycleViewLayout(getActivity());
        dragRecycleViewLayout.setDragRecycleViewListenerImp(new DragRecycleViewLayout.DragRecycleViewListenerImp() {
            @Override
            public void onItemClick(int position) {


            }

            @Override
            public void onItemLongClick(int position) {

            }

            @Override
            public void onItemDissmiss(int position) {


                mPresenter.removeLandPoint(position);
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {

            }
        });


        dragRecycleViewLayout.initRecyclerView(list, 5);
        dragRecycleViewLayout.initTextView(String.valueOf(4), getString(R.string.alternate_point));
        linearLayoutMain.addView(dragRecycleViewLayout);
    }

    @Override
    public void switchBreakPointRecycleView() {

        List<String> list = new ArrayList<>();

        // One row only when a breakpoint object exists and its x is non-zero; mode 6, header "5".
        if (EntityState.getInstance().breakPointFile != null && EntityState.getInstance().breakPointFile.x != 0) {
            list.add(String.valueOf(1));
        }

        dragRecycleViewLayout = new DragRecycleViewLayout(getActivity());
        dragRecycleViewLayout.setDragRecycleViewListenerImp(new DragRecycleViewLayout.DragRecycleViewListenerImp() {
            @Override
            public void onItemClick(int position) {


            }

            @Override
            public void onItemLongClick(int position) {

            }

            @Override
            public void onItemDissmiss(int position) {

                // Removal swaps in a new message object rather than null, so the null check above
                // still passes on the next build.
                EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {

            }
        });


        dragRecycleViewLayout.initRecyclerView(list, 6);
        dragRecycleViewLayout.initTextView(String.valueOf(5), getString(R.string.break_file_point));
        linearLayoutMain.addView(dragRecycleViewLayout);
    }


    /**
     * Null until switchPlanWayPointView runs; every setter below ignores calls while it is null,
     * and the getters return null or -1.
     */
    PlanLayoutView planLayoutView;

    @Override
    public void switchPlanWayPointView(String spray, String speed, String sweep, String start, int num, int isfree, String angle, String retractionString) {

        planLayoutView = new PlanLayoutView(getActivity());
        planLayoutView.setStartRange(1, num);
        planLayoutView.setEditText(spray, speed, sweep, start, isfree, angle, retractionString);
        planLayoutView.setmOnChangeDataListener(new PlanLayoutView.OnChangeDataListener() {
            @Override
            public void OnObstacleTypeChanged() {
                mPresenter.startRoute();
            }
        });

        linearLayoutMain.addView(planLayoutView);
        mPresenter.startRoute();
    }

    @Override
    public void setPlanWayPointSpray(String value) {
        if (planLayoutView != null) {
            planLayoutView.setSpray(value);
            mPresenter.startRoute();

        }
    }

    @Override
    public void setPlanWayPointSpeed(String value) {
        if (planLayoutView != null) {
            planLayoutView.setSpeed(value);
        }
    }

    @Override
    public void setPlanWayPointSweep(String value) {
        if (planLayoutView != null) {
            planLayoutView.setSweep(value);
            mPresenter.startRoute();
        }
    }

    @Override
    public void setPlanWayPointStart(String value) {
        if (planLayoutView != null) {
            planLayoutView.setStart(value);
        }
    }

    @Override
    public void setPlanWayPointAngle(String value) {
        if (planLayoutView != null) {
            planLayoutView.setAngle(value);
            mPresenter.startRoute();
        }
    }

    @Override
    public void setPlanWayPointRetraction(String value) {
        if (planLayoutView != null) {
            planLayoutView.setRetraction(value);
            mPresenter.startRoute();
        }
    }

    @Override
    public void setPlanWayPointExpansion(String value) {
        if (planLayoutView != null) {
            planLayoutView.setExpansion(value);
            mPresenter.startRoute();
        }
    }

    @Override
    public String getPlanWayPointSpray() {
        if (planLayoutView != null) {
            return planLayoutView.getSpray();
        }
        return null;
    }

    @Override
    public String getPlanWayPointSpeed() {
        if (planLayoutView != null) {
            return planLayoutView.getSpeed();
        }
        return null;
    }

    @Override
    public String getPlanWayPointStart() {
        if (planLayoutView != null) {
            return planLayoutView.getStart();
        }
        return null;
    }

    @Override
    public String getPlanWayPointAngle() {
        if (planLayoutView != null) {
            return planLayoutView.getAngle();
        }
        return null;
    }

    @Override
    public int getPlanWayPointObstacleType() {
        if (planLayoutView != null) {
            return planLayoutView.getObstacleType();
        }
        return -1;
    }


    @Override
    public MissionDetailFragment selectMissionDetailType(List<MissionItemProxy> items) {
        MissionItemType type = null;
        // Returns null for a null or empty list. Types are compared from the second item on, so
        // one item of any type gets its typed fragment. Example: [A] gives newInstance(A); [A, A]
        // with A lacking multi-edit gives the generic one; [A, B] gives the generic one.
        if (items != null && !items.isEmpty()) {
            for (MissionItemProxy item : items) {
                final MissionItemType itemType = item.getMissionItem().getType();
                if (type == null) {
                    type = itemType;
                    continue;
                }

                if (type != itemType || MissionDetailFragment.typeWithNoMultiEditSupport.contains(type)) {
                    // Mixed types, or a type without multi-edit support: use the generic detail fragment
                    return new MissionDetailFragment();
                }
            }
        } else {
            return null;
        }

        return MissionDetailFragment.newInstance(type, new MissionDetailFragment.OnMissionDetailListener() {
            @Override
            public void onWaypointTypeChanged(MissionItemType newType, List<Pair<MissionItemProxy, MissionItemProxy>> replacedItems) {
                // A waypoint type change swaps each old proxy for its replacement in the mission
                // proxy; dismissing only deselects the items.
                getViewMissionProxy().replaceAll(replacedItems);
            }

            @Override
            public void onDetailDialogDismissed(List<MissionItemProxy> items) {
                if (getViewMissionProxy() != null)
                    getViewMissionProxy().selection.removeItemsFromSelection(items);

            }
        });
    }


    MissionDetailFragment itemDetailFragment;

    @Override
    public void showItemDetail(MissionDetailFragment missionDetailFragment) {
        // At most one detail dialog is tracked; a second call dismisses the current one before
        // showing the new one.
        if (itemDetailFragment == null) {
            addItemDetail(missionDetailFragment);
        } else {
            switchItemDetail(missionDetailFragment);
        }
    }

    @Override
    public void removeItemDetail() {
        if (itemDetailFragment != null) {
            itemDetailFragment.dismiss();
            itemDetailFragment = null;
        }
    }


    private void addItemDetail(MissionDetailFragment missionDetailFragment) {
        this.itemDetailFragment = missionDetailFragment;
        // The reference is stored before the null check, so passing null also forgets any
        // previously tracked dialog.
        if (itemDetailFragment == null) return;
        itemDetailFragment.show(getFragmentManager(), TAG);
    }

    private void switchItemDetail(MissionDetailFragment missionDetailFragment) {
        removeItemDetail();//清除原来的
        addItemDetail(missionDetailFragment);
    }

    @Override
    public void showSaveFileDialog(String nickName, int type) {
        // The suggested file name comes from FileStream.getFilename for this nickname and type;
        // the confirmed name is prefixed with the current time.
        EditStringDialog dialog = EditStringDialog.newInstance(getString(R.string.label_enter_filename), FileStream.getFilename(nickName, type));
        dialog.setEditStringDialogListerner(new EditStringDialog.EditStringDialogListernerImp() {
            @Override
            public void onClickPositive(String value) {

                // Type 0 saves the area points and announces a breakpoint file; any other type
                // first copies the live rtkPoint into rtkBasePoint, then saves that as the
                // base-point file.
                if (type == 0) {
                    mPresenter.saveAllPointFile(FileStream.getTime() + mPresenter.getMuString() + value, false, false, false);

                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
                } else {
                    EntityState.getInstance().rtkBasePoint = EntityState.getInstance().rtkPoint;
                    mPresenter.saveRtkBasePointFile(EntityState.getInstance().rtkBasePoint, FileStream.getTime() + value);

                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_RTK_POINT_BASE));
                }

            }
        });

        dialog.show(getFragmentManager(), dialog.TAG);
    }


    @Override
    public void showRemoveBreakPointDialog(msg_mission_item_breakpoint breakPointFile) {

        TextMessageNormalDialog dialog = TextMessageNormalDialog.newInstance("", getString(R.string.upload_breakpoint_editor));
        dialog.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
            @Override
            public void onClickPositive() {
                // The breakpoint is written only on confirmation; cancel and dismiss do nothing.
                mPresenter.writeBreakPoint(breakPointFile);
            }

            @Override
            public void onClickNegative() {

            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show(getFragmentManager(), dialog.TAG);
    }

    @Override
    public void showMsgDialog(int type) {
        String data = null;
        // Only types 1 and 2 have text; other values show the dialog with a null message.
        if (type == 1) {
            data = getString(R.string.edit_addpoint_warning);
        } else if (type == 2) {
            data = getString(R.string.not_positioned_move_equipment_to_open);
        }

        TextMessageNormalDialog dialog = TextMessageNormalDialog.newInstance(getString(R.string.pref_title_tts_warnings), data);
        dialog.show(getFragmentManager(), dialog.TAG);
    }

    @Override
    public void showMsgDialog(String value) {
        TextMessageNormalDialog dialog = TextMessageNormalDialog.newInstance(getString(R.string.pref_title_tts_warnings), value);
        dialog.show(getFragmentManager(), dialog.TAG);
    }

    @Override
    public void showGpsDialog(int state) {
        String data = null;
        // Only state 1 has text; the answer goes to clickGpsPositive or clickGpsNegative.
        if (state == 1) {
            data = getString(R.string.edit_isaddpoint);
        }


        TextMessageCancleDialog dialog = TextMessageCancleDialog.newInstance(getString(R.string.pref_title_tts_warnings), data);
        dialog.setTextMessageCancleDialogListerner(new TextMessageCancleDialog.TextMessageCancleDialogListernerImp() {
            @Override
            public void onClickPositive() {

                mPresenter.clickGpsPositive();
            }

            @Override
            public void onClickNegative() {

                mPresenter.clickGpsNegative();
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show(getFragmentManager(), dialog.TAG);
    }

    @Override
    public void showAmendmentDialog() {
        String data = getString(R.string.flight_amendment_finish);
        TextMessageCancleDialog dialog = TextMessageCancleDialog.newInstance(getString(R.string.prompt), data);
        dialog.setTextMessageCancleDialogListerner(new TextMessageCancleDialog.TextMessageCancleDialogListernerImp() {
            @Override
            public void onClickPositive() {
                // Confirming the finished correction uploads through the same presenter call as
                // the EDIT_CLICK_COMPILER_UP message.
                mPresenter.clickCompilerUp();
            }

            @Override
            public void onClickNegative() {

            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show(getFragmentManager(), dialog.TAG);
    }

    LoadingProgressDialog loadingProgressDialog;

    @Override
    public void showRtkStateDialog() {
        // Cancelling while waiting for RTK base data dismisses the dialog and posts CONNECT_ERROR.
        loadingProgressDialog = LoadingProgressDialog.newInstance("", getString(R.string.get_rtk_base_title), getString(R.string.menu_disconnect));
        loadingProgressDialog.setLoadingProgressDialogListerner(new LoadingProgressDialog.LoadingProgressDialogListernerImp() {
            @Override
            public void onClickNegative() {
                loadingProgressDialog.dismiss();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CONNECT_ERROR));
            }

            @Override
            public void onDismiss() {

            }
        });
        loadingProgressDialog.show(getFragmentManager(), loadingProgressDialog.TAG);
    }

    @Override
    public void hideRtkStateDialog() {
        if (loadingProgressDialog != null) {
            // Clearing the reference makes a repeated hide a no-op.
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
    }

    private TextMessageDialog textMessageDialog;

    @Override
    public void showWarnDialog() {
        // A single-button notice; its button only dismisses it.
        textMessageDialog = TextMessageDialog.newInstance(getString(R.string.remind), getString(R.string.login_first));
        textMessageDialog.setTextMessageDialogListerner(new TextMessageDialog.TextMessageDialogListernerImp() {
            @Override
            public void onClickPositive() {
                textMessageDialog.dismiss();
            }
        });

        textMessageDialog.show(getFragmentManager(), textMessageDialog.getTag());
    }

    @Override
    public void showCreateSpaceDialog(String[] barrierStrList, Handler handler) {

        SpaceManageEditInfoDialog manageEditInfoDialog = new SpaceManageEditInfoDialog();

        manageEditInfoDialog.show(getFragmentManager(), "SpaceManageEditInfoDialog");

    }

    @Override
    public void showObstacleSelectedDialog(List<String> obstacleSpaceNumber) {
        ArrayList<String> stringList = new ArrayList<>();

        //记录是否新添障碍，而非修改
        boolean isNewObstacle = true;

        // With fewer than 5 obstacles, two new-obstacle entries come first and obstacle k sits at
        // position k+2; from 5 on, only existing obstacles are listed at their own index and the
        // flag is false. Example: 3 obstacles, third row gives (2, true), meaning obstacle 0; with
        // 5 obstacles, third row gives (2, false).
        if (obstacleSpaceNumber.size() < 5) {


            stringList.add(getString(R.string.new_barrier_area));
            stringList.add("新圆形障碍区");

            for (int j = 0; j < obstacleSpaceNumber.size(); j++) {
                stringList.add(getString(R.string.obstacle_area) + obstacleSpaceNumber.get(j));
            }
        } else {
            isNewObstacle = false;
            for (int j = 0; j < obstacleSpaceNumber.size(); j++) {
                stringList.add(getString(R.string.obstacle_area) + obstacleSpaceNumber.get(j));
            }

        }

        // Copied into a final local so the listener can capture it.
        final boolean isAdd = isNewObstacle;

        ListNoButtonDialog listNoButtonDialog = ListNoButtonDialog.newInstance(getString(R.string.select_which_obstacle_want_to_add), stringList);
        listNoButtonDialog.setListNoButtonListerner(new ListNoButtonDialog.ListNoButtonListernerImp() {
            @Override
            public void onItemSelected(int position) {

                mPresenter.obstacleSelectedDoPoint(position, isAdd);
            }
        });
        listNoButtonDialog.show(getFragmentManager(), getClass().getSimpleName());
        // The list cannot be cancelled, so the user has to pick one of the entries.
        listNoButtonDialog.setCancelable(false);
    }

    private XToast xToast;

    @Override
    public void showToast(int type) {
        String message = null;
        // Codes 1 to 45 select a message; any other code shows a toast with null text.
        if (type == 1) {
            message = getString(R.string.work_area_must_greater_two);
        } else if (type == 2) {
            message = getString(R.string.msg_connect_first);
        } else if (type == 3) {
            message = getString(R.string.not_empty);
        } else if (type == 4) {
            message = getString(R.string.the_spray_must_be_greater_than_0);
        } else if (type == 5) {
            message = getString(R.string.the_speed_must_be_greater_than_0);
        } else if (type == 6) {
            message = getString(R.string.the_speed_range_must_be_within_the_range_of);
        } else if (type == 7) {
            message = getString(R.string.line_space_greater_than_zero);
        } else if (type == 8) {
            message = getString(R.string.no_data_is_saved);
        } else if (type == 9) {
            message = getString(R.string.base_not_saveed_check_device);
        } else if (type == 10) {
            message = getString(R.string.base_saved_success_dis_station);
        } else if (type == 11) {
            message = getString(R.string.failed_to_save_base_data);
        } else if (type == 12) {
            message = getString(R.string.rtkFactory_diffent);

        } else if (type == 13) {
            message = getString(R.string.downloading_now_try_again_later);
        } else if (type == 14) {
            message = getString(R.string.regional_points_is_greater_than_delete_some_upload);
        } else if (type == 15) {
            message = getString(R.string.no_waypoint);
        } else if (type == 16) {
            message = getString(R.string.no_work_area_points);
        } else if (type == 17) {
            message = getString(R.string.uploading_now_try_again_later);
        } else if (type == 18) {
            message = getString(R.string.send_plus_and_decelerate_parameters_failed);
        } else if (type == 19) {
            message = getString(R.string.no_breakpoint);
        } else if (type == 20) {
            message = getString(R.string.breakpoint_parameter_erro);
        } else if (type == 21) {
            message = getString(R.string.breakpoint_upload_complete);
        } else if (type == 22) {
            message = getString(R.string.ucs_upload_waypoints_successfully);
        } else if (type == 23) {
            message = getString(R.string.ucs_download_waypoints_successfully);
        } else if (type == 24) {
            message = getString(R.string.first_connect_the_surveying);
        } else if (type == 25) {
            message = getString(R.string.no_location_information_later);
        }
        else if (type == 26) {
            message = getString(R.string.data_link_miss_check_connection);
        } else if (type == 27) {
            message = getString(R.string.msg_connect_first);
        }

        else if (type == 28) {

            message = getString(R.string.work_areas_number_not_exceed_sixteen);
        } else if (type == 29) {

            message = getString(R.string.single_barrier_area_no_more_than_four);
        } else if (type == 30) {
            message = getString(R.string.first_connect_the_surveying);
        } else if (type == 31) {
            message = getString(R.string.no_rtk_base_station_data_try_again);
        }

        else if (type == 32) {
            message = getString(R.string.ucs_gps_not_connect);
        } else if (type == 33) {
            message = getString(R.string.ucs_satellite_not_positioned);
        } else if (type == 34) {
            message = getString(R.string.gps_accuracy_low);
        } else if (type == 35) {
            message = getString(R.string.no_drone_location_data);
        } else if (type == 36) {
            message = getString(R.string.no_waypoint_now);
        } else if (type == 37) {
            message = getString(R.string.no_calibration_point_now);
        } else if (type == 38) {
            message = getString(R.string.distance_too_big);
        } else if (type == 39) {
            message = getString(R.string.distance_is_5);
        } else if (type == 40) {
            message = getString(R.string.too_many_obstacle_areas);
        } else if (type == 41) {
            message = getString(R.string.file_breakpoint_not_support);
        } else if (type == 42) {
            message = getString(R.string.select_mode_type_operation);
        } else if (type == 43) {
            message = getString(R.string.operations_must_be_less_than_3000_mu);
        } else if (type == 44) {
            message = getString(R.string.open_file_failed);
        } else if (type == 45) {
            message = "单个圆形障碍区点不能超过一个";

        }
        xToast = XToast.create(getActivity()).setText(message)
                .setAnimation(1).setType(1).setHide(true).setDuration(3500).show();

        // The list is emptied once it holds more than 50 toasts, before adding, so it never
        // exceeds 51 entries: at 51 it is cleared and the new toast becomes the only entry.
        if (EntityState.getInstance().list_xtoast.size() > 50) {
            EntityState.getInstance().list_xtoast.clear();
        }
        EntityState.getInstance().list_xtoast.add(xToast);

    }

    @Override
    public void showToast(String value) {
        Toast.makeText(getActivity(), value, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getStr(int type) {
        String data = null;
        // Codes 1-4 and 11-13 have text; every other code returns null.
        if (type == 1) {
            data = getString(R.string.waypointType_Waypoint);
        } else if (type == 2) {
            data = getString(R.string.work_place_point);
        } else if (type == 3) {
            data = getString(R.string.obstacle_area_point);
        } else if (type == 4) {
            data = getString(R.string.alternate_point);
        } else if (type == 11) {
            data = getString(R.string.please_login_in);
        } else if (type == 12) {
            data = getString(R.string.parse_space_error);
        } else if (type == 13) {
            data = getString(R.string.get_cloud_data);
        }
        return data;
    }

    @Override
    public Drone userDrone() {
        return getDrone();
    }

    @Override
    public DroidPlannerActivity getDroidPlannerActivity() {
        return dpApp;
    }

    @Override
    public void disPlayDetailInfo(Boolean isDisplayInfo, ArrayList<String> list) {
        if (isDisplayInfo) {
            // Shows the panel and fills its rows from the list; false hides the panel and leaves
            // the rows as they were.
            dispaly_info.setVisibility(View.VISIBLE);
            showCalculationThread(list);
        } else dispaly_info.setVisibility(View.GONE);
    }

    @Override
    public void showChooseMissionToSendDialog(int size, List<String> data) {

        // The picker range is 1-based and starts from the bounds last stored in
        // EntityState.minData and maxData.
        NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(getString(R.string.select_range_of_waypoints_need_to_upload),
                getString(R.string.button_setup_determine), getString(R.string.button_setup_cancel), size, EntityState.getInstance().minData, EntityState.getInstance().maxData);

        final List<String> finalData = data;
        numberPickerDialog.setNumberPickerDialogListernerImp(new NumberPickerDialog.NumberPickerDialogListernerImp() {

            @Override
            public void onClickPositive(int numberFrom, int numberEnd) {
                // Confirming marks selection_type 3, clears the first-connect flag, and converts
                // to 0-based indices: picking 1 to 10 sends items 0 to 9.
                EntityState.getInstance().isFirstConnect = false;
                EntityState.getInstance().selection_type = 3;

                EntityState.getInstance().num1 = 1;
                mPresenter.sendMission(finalData, numberFrom - 1, numberEnd - 1);


            }

            @Override
            public void onClickLeftLintener(int min, int max, int i) {

                // Both arrow callbacks store the new bounds; for i other than 1 they also push
                // them to the presenter, min through sendMinData and max through sendMaxData.
                if (i == 1) {
                    EntityState.getInstance().minData = min;
                    EntityState.getInstance().maxData = max;
                } else {
                    EntityState.getInstance().minData = min;
                    EntityState.getInstance().maxData = max;
                    mPresenter.sendMinData(min, max);
                }


            }

            @Override

            public void onClickRightLintener(int min, int max, int i) {
                if (i == 1) {
                    EntityState.getInstance().minData = min;
                    EntityState.getInstance().maxData = max;
                } else {
                    EntityState.getInstance().minData = min;
                    EntityState.getInstance().maxData = max;
                    mPresenter.sendMaxData(min, max);
                }

            }
        });
        numberPickerDialog.show(getFragmentManager(), numberPickerDialog.getTag());
    }


    @Override
    public void setTvBattery(String value, int connectMode, String voltage) {
        //如果tvEditBattery不为空，说明地面站的界面处于显示（地面站界面）
        if (tvEditBattery != null) {
            // A voltage without "v" is parsed as a number into SmartBatteryVoltage, so it must be
            // numeric in that case.
            if (!voltage.contains("v")) {
                EntityState.getInstance().SmartBatteryVoltage = Double.parseDouble(voltage);
            }
            // The counter shows the connect mode: blank for 0, "1" or "2"; other modes leave the
            // previous text.
            if (connectMode == 0) {
                tv_num.setText("");
            } else if (connectMode == 1) {
                tv_num.setText("1");
            } else if (connectMode == 2) {
                tv_num.setText("2");
            }

            tvEditBattery.setText(value);
        }
    }


    @Override
    public void showGPSPopWindow(List<String> item, int index) {
        //如果popGPSWindow为空，创建，编辑图标的View，是否显示

        if (popGPSWindow == null) {
            // Created on first use with the given items; a window already open is re-shown with
            // its old items. Its dismiss callback clears the field so the next call builds a new
            // one.
            popGPSWindow = new GPSPopupWindow(getActivity(), item);


            popGPSWindow.setDismissImp(new GPSPopupWindow.DismissImp() {
                @Override
                public void onDismiss() {
                    popGPSWindow = null;
                }
            });
            updateGPSPopWindowColor(index);
        }
        // Anchored below the GPS image, offset by 1 and 20 pixels.
        if (popGPSWindow != null && layoutView != null) {
            popGPSWindow.showAsDropDown(imgEditGps, 1, 20);
        }
    }

    @Override
    public void updateGPSPopWindow(List<String> item) {
    }

    @Override
    public void updateGPSPopWindowColor(int state) {
    }

    /**
     * 判断是否收到卫星信息，调节
     * @param gpsStr
     */
    @Override
    public void setImgGPS(String gpsStr) {

        //判断界面显示还是地面站界面,tvEditGps
        if (tvEditGps != null) {
            // gpsStr is read as "count,type"; the second field is the fix type. Null, empty and
            // "0" skip the announcements.
            if (gpsStr != null && !gpsStr.equals("") && !gpsStr.equals("0")) {
                String[] parts = gpsStr.split(",");
                String type = parts[1];
                // The counters alternate the announcements: starting from zero, only RTK can be
                // announced; after it only 3D can. Trace: RTK, RTK, 3D, 3D, RTK announces the 1st,
                // 3rd and 5th. A 3D fix before any RTK is not announced.
                if (num1 == 0) {
                    if (type.equals("RTK")) {
                        Intent intent = new Intent("CHANGE_TYPE").putExtra("float", "进入RTK定位");
                        Entity.broadcast.sendBroadcast(intent);

                        num1 = num1 + 1;
                        num2 = 0;
                        num3 = 0;

                    }
                } else if (num2 == 0) {
                    if (type.equals("3D")) {
                        Log.e("OpsTrace", "开始语音2");
                        Intent intent = new Intent("CHANGE_TYPE").putExtra("float", "进入3D定位");
                        Entity.broadcast.sendBroadcast(intent);
                        num2 = num2 + 1;
                        num1 = 0;
                        num3 = 0;


                    }
                } else if (num3 == 0) {

                    if (type.equals("3D")) {
                        Intent intent = new Intent("CHANGE_TYPE").putExtra("float", "进入3D定位");
                        Entity.broadcast.sendBroadcast(intent);
                        num3 = num3 + 1;
                        num1 = 0;
                        num2 = 0;

                    }
                }


            }
            // While SiYi positioning is active the label is left to the
            // SHOW_STATECOUNT_ACCURACY_DETAIL_INFO_SIYI handler.
            if (!EntityState.getInstance().isSiYiPoint) {
                tvEditGps.setText(gpsStr);
            }

        }

    }

    /**
     * 电池的View
     */
    private SmartBatteryDialog batteryDialog;

    @Override
    public void showBatteryDialog(int index, String mode, int batteryType) {
        // One battery dialog is tracked; its dismiss callback clears the field, so updates after
        // closing are ignored.
        batteryDialog = SmartBatteryDialog.newInstance(getString(R.string.some_battery_zh), index, mode, batteryType);
        batteryDialog.setListernerImp(new SmartBatteryDialog.SmartBatteryDialogListernerImp() {
            @Override
            public void onDismiss() {
                batteryDialog = null;
            }
        });
        batteryDialog.show(getFragmentManager(), SmartBatteryDialog.class.getSimpleName());
    }

    @Override
    public void updateBatteyDialog(float value, int index, float temp, float[] voltage, String wendu, int done) {
        if (batteryDialog != null) {
            batteryDialog.updateValue(value, index, temp, voltage, wendu, done);
        }
    }

    @Override
    public void closeBatteryDialg() {
        if (batteryDialog != null) {
            batteryDialog.dismiss();
        }
    }

    @Override
    public String getStrValue(int type) {
        String data = null;
        // 0 and 1 select the secondary and main GPS labels; any other value returns null.
        if (type == 0) {
            data = getString(R.string.infobar_second_gps);
        } else if (type == 1) {
            data = getString(R.string.infobar_main_gps);
        }

        return data;
    }

    @Override
    public void showConnectToast() {
        Log.e("OpsDebug", "showConnectToast___operation");
        Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAccuracy(String accuracy) {
        if (tvEditPrecision != null) {
            // The unit "m" is appended to whatever text arrives.
            tvEditPrecision.setText(accuracy + "m");
        }
    }


    public void myData(int num, List<String> data) {
        switch (num) {
            case 1:
                // Values 1 to 3 remove that many entries near the end of data through
                // remove(Object), which drops the first matching string; any other value leaves
                // data unchanged.
                data.remove(data.get(data.size() - 1));
                break;
            case 2:
                data.remove(data.get(data.size() - 1));
                data.remove(data.get(data.size() - 2));
                break;
            case 3:
                data.remove(data.get(data.size() - 1));
                data.remove(data.get(data.size() - 2));
                data.remove(data.get(data.size() - 3));
                break;
            default:
                ;
        }
    }

    private SharedPreferences.Editor editor;

    TextView tv_block_editing;
    LinearLayout ll_point_show;

    LinearLayout linearLayoutMain;
    HorizontalListView hListViewFiles;
    private ImageView imgEditGps;
    private TextView tvEditGps;
    private TextView tvEditPrecision;

    /**
     * Docking mode read in initView: "phone" or anything else, treated as air.
     */
    private String type;

    private TextView txt_acres;     //面积
    private TextView txt_line_number;   //航线条数
    private TextView txt_distance;      //航线距离
    private TextView txt_statecount;//卫星颗数
    private TextView txt_accuracy;//精度
    private TextView txt_flight_time;//飞行时间

    private TextView tvEditBattery;
    private LinearLayout dispaly_info;//详细信息
    private ImageView imgEditBattery;
    private LinearLayout llBattery;

    TextView tv_num;
    private MissionReader reader;

    ProgressDialog dialog;
    private TorbetraRtkUtil torbetraRtkUtil;
    boolean isNewObstacle;
    ImageView iv_back;
    /**
     * Same object as view; showGPSPopWindow checks it before showing the popup.
     */
    View layoutView;
    private OperationalContract.View mOperationalView;
    private ParamEntity paramEntity;
    private SharedPreferences preferences;
    RelativeLayout rl_route_show;


    @Override
    public void onApiConnected() {
        // Broadcasts are received only between these two calls; each passes to the presenter first
        // and then changes the receiver registration.
        mPresenter.apiConnected();
        getBroadcastManager().registerReceiver(eventReceiver, eventFilter);
    }

    @Override
    public void onApiDisconnected() {
        mPresenter.apiDisconnected();
        getBroadcastManager().unregisterReceiver(eventReceiver);
    }

    LinearLayout ll_left;
    ImageView imageLeft2;
    LinearLayout imageLeft1;

    AllPointListViewAdapter allPointListViewAdapter;
    int minData = 0;
    int maxData = 0;

    /**
     * Static and filled once in the static block, so every instance registers with the same
     * actions. TYPE_UPDATED and STATE_VEHICLE_MODE match no case in the receiver and so change
     * nothing.
     */
    static final IntentFilter eventFilter = new IntentFilter();

    static {
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.MISSION_WK_RECEIVED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_ARMING");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.BATTERY_UPDATED"); // 电压更新广播
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_VEHICLE_MODE");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.TYPE_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.GPS_COUNT");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.GPS_FIX");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.BATTERYZF_UPDATED");//绳索电池信息更新广播
        eventFilter.addAction("RENEW_MU");
    }

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Connection and restored heartbeat refresh the battery and report connected;
            // disconnect and heartbeat loss report disconnected and clear the tether-battery flag.
            switch (intent.getAction()) {
                case "com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED": // 连接
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED": // 重新连上心跳
                    mPresenter.updateBattery();
                    mPresenter.connected();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.BATTERY_UPDATED": // 电压更新广播
                    mPresenter.updateBattery();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED": // 失去连线
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":  // 失去心跳
                    mPresenter.disconnected();
                    mPresenter.setBatteryZF(false);
                    break;
                case "com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED": // 接收任务
                    mPresenter.missionReceived();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.MISSION_WK_RECEIVED": // 接收任务
                    mPresenter.missionWorkPointReceived();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_ARMING": // 解锁上锁
                    mPresenter.stateArming();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.GPS_FIX":
                case "com.o3dr.services.android.lib.attribute.event.GPS_COUNT":
                    mPresenter.updateGPS();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.BATTERYZF_UPDATED": // 绳索电池更新
                    // The tether-battery flag is set on the first reading of 0 or more; a negative
                    // reading does not clear it, and the display is refreshed in both cases.
                    int voltage = userDrone().getBatteryZF().getRelativeSur();

                    if (!mPresenter.getBatteryZF() && voltage >= 0) {
                        mPresenter.setBatteryZF(true);

                    }
                    mPresenter.updateBatteryZF();

                    break;
                case "RENEW_MU":
                    mPresenter.updateMissionProxy();
            }
        }
    };

    private int rtkTypeValue = 0;

    private void showRtkInfo(ArrayList<String> list) {
        // Applied only when the list has exactly three entries: count and type for the GPS label,
        // then accuracy. ["18","RTK","0.02"] shows "18,RTK" and "0.02m"; any other size changes
        // nothing.
        if (list.size() == 3) {
            tvEditGps.setText(list.get(0) + "," + list.get(1));
            tvEditPrecision.setText(list.get(2) + "m");
        }
    }

    private int linkTypeValue = 0;

    private void showCalculationThread(ArrayList<String> list) {
        // Entries fill acres, line count, distance, flight time and satellite count in that order.
        // One entry hides line count, distance and flight time; with 2 to 4 entries later rows
        // keep their previous visibility; an empty list changes nothing.
        int size = list.size();
        if (size > 0) {
            txt_acres.setVisibility(View.VISIBLE);
            txt_acres.setText(list.get(0));
            if (size > 1) {
                txt_line_number.setVisibility(View.VISIBLE);
                txt_line_number.setText(list.get(1));
                if (size > 2) {
                    txt_distance.setVisibility(View.VISIBLE);
                    txt_distance.setText(list.get(2));
                    if (size > 3) {
                        txt_flight_time.setVisibility(View.VISIBLE);
                        txt_flight_time.setText(list.get(3));
                        if (size > 4) {
                            txt_statecount.setVisibility(View.VISIBLE);
                            txt_statecount.setText(list.get(4));

                        }
                    }
                }
            } else {
                txt_line_number.setVisibility(View.GONE);
                txt_distance.setVisibility(View.GONE);
                txt_flight_time.setVisibility(View.GONE);
            }
        }
    }

}
