/*
 * Android fragment that serves as the view side of a mission-upload presenter contract and passes
 * drone and app events to that presenter. onCreateView builds a MainUploadPresenter with this
 * fragment and the activity, and the presenter field is set only through setPresenter; every event
 * handler dereferences it, so setPresenter must run before any event arrives. Drone broadcasts
 * reach the presenter only between onApiConnected and onApiDisconnected. EventBus messages reach
 * it only between onStart and onStop. Numeric codes from the presenter become strings or toasts
 * here, while most other contract methods have empty bodies or return fixed values.
 */
package com.bravinor.store.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.edit.upload.MainUploadContract;
import com.bravinor.store.edit.upload.MainUploadPresenter;
import com.bravinor.store.edit.util.mission.fragments.MissionDetailFragment;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.ui.dialog.NumberPickerDialog;
import com.bravinor.store.lib.ui.toast.XToast;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainUploadFragment extends ApiListenerFragment implements MainUploadContract.View {

    /**
     * Holds the toast most recently built by showToast(int); the same object is also added to the
     * shared EntityState list.
     */
    private XToast xToast;
    private View view;
    /**
     * Package-private and assigned only in setPresenter, so it stays null until that call happens.
     */
    MainUploadContract.Presenter presenter;
    int minData=0,maxData=0;

    /**
     * Static, so every instance of the fragment shares one filter; a broadcast reaches
     * eventReceiver only if its action is listed here.
     */
    static final IntentFilter eventFilter = new IntentFilter();
    static {
        // Thirteen actions are registered. STATE_VEHICLE_MODE and TYPE_UPDATED match no case in
        // onReceive, so those two are delivered but do nothing.
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.MISSION_WK_RECEIVED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_ARMING");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.BATTERY_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_VEHICLE_MODE");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.TYPE_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.GPS_COUNT");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.GPS_FIX");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.BATTERYZF_UPDATED");
    }

    // 监听
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to one or two presenter calls; an action with no matching case
            // falls out of the switch untouched.
            switch (intent.getAction()) {
                case "com.o3dr.services.android.lib.attribute.event.STATE_ARMING":
                    presenter.stateArming();
                    break;

                // Connecting and a restored heartbeat share one path: the battery is refreshed
                // before the presenter switches to its connected state.
                case "com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED":
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED":
                    presenter.updateBattery();
                    presenter.connected();
                    break;

                // Losing the link either way runs the same teardown, and the battery flag is
                // cleared so the next valid reading after reconnecting sets it again.
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":
                    presenter.disconnected();
                    presenter.setBatteryZF(false);//断开连接，重置电量标记
                    break;

                case "com.o3dr.services.android.lib.attribute.event.BATTERY_UPDATED":
                    presenter.updateBattery();
                    break;

                case "com.o3dr.services.android.lib.attribute.event.BATTERYZF_UPDATED":
                    // The reading comes from the drone returned by userDrone(), which is the base
                    // class's getDrone().
                    int surplus = userDrone().getBatteryZF().getRelativeSur();//剩余电量

                    // The flag only moves from false to true here, and only disconnect clears it.
                    // For example, a surplus of 0 with the flag false sets it, while -1 leaves it
                    // false. updateBatteryZF runs in every case.
                    if (presenter.getBatteryZF() == false && surplus >= 0) {//首次收到有效电量信号时设置标记
                        presenter.setBatteryZF(true);
                    }

                    presenter.updateBatteryZF();
                    break;

                case "com.o3dr.services.android.lib.attribute.event.GPS_COUNT":
                case "com.o3dr.services.android.lib.attribute.event.GPS_FIX":
                    presenter.updateGPS();
                    break;

                // MISSION_RECEIVED and MISSION_WK_RECEIVED go to separate presenter handlers.
                case "com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED":
                    presenter.missionReceived();
                    break;

                case "com.o3dr.services.android.lib.attribute.event.MISSION_WK_RECEIVED"://航点
                    presenter.missionWorkPointReceived();
                    break;
            }
        }
    };

    /**
     * Android re-creates fragments through a public no-argument constructor, so all setup happens
     * in the lifecycle callbacks instead.
     */
    public MainUploadFragment() {
        // Required empty public constructor
    }

    /**
     * The layout is inflated without attaching it to the container; the fragment host attaches the
     * returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main_upload, container, false);
        // 创建Presenter并与视图绑定
        new MainUploadPresenter(this,getActivity());


        return view;
    }

    /**
     * Sticky and main-thread, so registering in onStart immediately delivers the last posted
     * sticky MessageEventBus. The branches compare its message text, and a message that matches
     * none is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMoonEvent(MessageEventBus eventBus) {
        String message = eventBus.getMessage();
        if (message.equals("mainUpload")) {
            // Removing the sticky event before acting stops a later re-registration from
            // delivering "mainUpload" again.
            EventBus.getDefault().removeStickyEvent(eventBus);//只问一次：回到前台重新注册时不再弹出航点范围对话框
            presenter.clickCompilerUp();
        } else if (message.equals(MessageEventBusType.UPDATE_COMPALATE)){
            presenter.updateComplte();
        } else if (message.equals(MessageEventBusType.START_SEND_WORKSPACE)){
            presenter.startSendWorkspace();
        } else if (message.equals(MessageEventBusType.START_SEND_LANDPOINT)){
            presenter.startSendLandPoint();
        }else if (message.equals(MessageEventBusType.CONNECTION_DOWNLOAD)){
            Log.e("lzw", "fsefsefsefsefef");
            presenter.clickCompilerDownload();

        } else if (message.equals(MessageEventBusType.CIRCLE_RADIUS_PROGRESS)){
            // The "num" extra must be a decimal integer: "2" leads to obstacleSelectedDoPoint(2,
            // false), and a non-numeric or missing value makes Integer.parseInt throw.
            String numStr = eventBus.getStringExtra("num");
            int curNumber = Integer.parseInt(numStr);
            Log.e("lzw","需要移动障碍区是哪一个："+curNumber);

            presenter.obstacleSelectedDoPoint(curNumber, false);
        }else if (message.equals(MessageEventBusType.DOWNLOAD_AREA)){
            // The shared is_download flag gates the download. It is reset to 0 after the call, so
            // repeated DOWNLOAD_AREA messages do nothing until something sets it back to 1.
            if (EntityState.getInstance().is_download == 1){
                presenter.clickCompilerDownload();//只处理一次下载请求，随后复位标记
                EntityState.getInstance().is_download = 0;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so bus messages are handled only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * The only place the presenter field is assigned; the presenter's own setup is the caller
     * here.
     */
    @Override
    public void setPresenter(MainUploadContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWarnDialog() {
    }

    @Override
    public void onApiConnected() {
        // The presenter is told about the connection before the receiver is registered. A
        // broadcast arriving between those two steps is not seen.
        presenter.apiConnected();
        getBroadcastManager().registerReceiver(eventReceiver,eventFilter);//连接
    }

    @Override
    public void onApiDisconnected() {
        // Mirrors onApiConnected: the presenter is notified first, then the receiver is removed,
        // which ends all drone broadcast handling for this fragment.
        presenter.apiDisconnected();
        getBroadcastManager().unregisterReceiver(eventReceiver);//断开
    }

    /**
     * Gives the presenter the mission proxy held by the base class.
     */
    @Override
    public MissionProxy getViewMissionProxy() {
        return getMissionProxy();
    }

    @Override
    public Drone userDrone() {
        return getDrone();
    }

    /**
     * Returns the base class's dpApp field as is.
     */
    @Override
    public DroidPlannerActivity getDroidPlannerActivity() {
        return dpApp;
    }

    /**
     * Codes 1 to 4 name point kinds and 11 to 13 give status messages. For example, getStr(3)
     * returns the obstacle-area-point string. Any other code returns null, so callers must handle
     * that.
     */
    @Override
    public String getStr(int type) {
        switch (type){
            case 1:
                return getString(R.string.waypointType_Waypoint);
            case 2:
                return getString(R.string.work_place_point);
            case 3:
                return getString(R.string.obstacle_area_point);
            case 4:
                return getString(R.string.alternate_point);

            case 11:
                return getString(R.string.please_login_in);
            case 12:
                return getString(R.string.parse_space_error);
            case 13:
                return getString(R.string.get_cloud_data);
            default:
                return null;
        }
    }

    /**
     * Plain short system toast for text the presenter has already built, unlike the numbered
     * variant below.
     */
    @Override
    public void showToast(String text) {
        Toast.makeText(getActivity(), text , Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a numeric code from the presenter to a resource string. Codes 2 and 27 share one
     * string, and so do 24 and 30.
     */
    @Override
    public void showToast(int type) {
        String text = null;
        switch (type){
            case 1:
                text = getString(R.string.work_area_must_greater_two);
                break;
            case 2:
                text = getString(R.string.msg_connect_first);
                break;
            case 3:
                text = getString(R.string.not_empty);
                break;
            case 4:
                text = getString(R.string.the_spray_must_be_greater_than_0);
                break;
            case 5:
                text = getString(R.string.the_speed_must_be_greater_than_0);
                break;
            case 6:
                text = getString(R.string.the_speed_range_must_be_within_the_range_of);
                break;
            case 7:
                text = getString(R.string.line_space_greater_than_zero);
                break;
            case 8:
                text = getString(R.string.no_data_is_saved);
                break;
            case 9:
                text = getString(R.string.base_not_saveed_check_device);
                break;
            case 10:
                text = getString(R.string.base_saved_success_dis_station);
                break;
            case 11:
                text = getString(R.string.failed_to_save_base_data);
                break;
            case 12:
                text = getString(R.string.rtkFactory_diffent);
                break;
            case 13:
                text = getString(R.string.downloading_now_try_again_later);
                break;
            case 14:
                text = getString(R.string.regional_points_is_greater_than_delete_some_upload);
                break;
            case 15:
                text = getString(R.string.no_waypoint);
                break;
            case 16:
                text = getString(R.string.no_work_area_points);
                break;
            case 17:
                text = getString(R.string.uploading_now_try_again_later);
                break;
            case 18:
                text = getString(R.string.send_plus_and_decelerate_parameters_failed);
                break;
            case 19:
                text = getString(R.string.no_breakpoint);
                break;
            case 20:
                text = getString(R.string.breakpoint_parameter_erro);
                break;
            case 21:
                text = getString(R.string.breakpoint_upload_complete);
                break;
            case 22:
                text = getString(R.string.ucs_upload_waypoints_successfully);
                break;
            case 23:
                text = getString(R.string.ucs_download_waypoints_successfully);
                break;
            case 24:
                text = getString(R.string.first_connect_the_surveying);
                break;
            case 25:
                text = getString(R.string.no_location_information_later);
                break;
            case 26:
                text = getString(R.string.data_link_miss_check_connection);
                break;
            case 27:
                text = getString(R.string.msg_connect_first);
                break;
            case 28:
                text = getString(R.string.work_areas_number_not_exceed_sixteen);
                break;
            case 29:
                text = getString(R.string.single_barrier_area_no_more_than_four);
                break;
            case 30:
                text = getString(R.string.first_connect_the_surveying);
                break;
            case 31:
                text = getString(R.string.no_rtk_base_station_data_try_again);
                break;
            case 32:
                text = getString(R.string.ucs_gps_not_connect);
                break;
            case 33:
                text = getString(R.string.ucs_satellite_not_positioned);
                break;
            case 34:
                text = getString(R.string.gps_accuracy_low);
                break;
            case 35:
                text = getString(R.string.no_drone_location_data);
                break;
            case 36:
                text = getString(R.string.no_waypoint_now);
                break;
            case 37:
                text = getString(R.string.no_calibration_point_now);
                break;
            case 38:
                text = getString(R.string.distance_too_big);
                break;
            case 39:
                text = getString(R.string.distance_is_5);
                break;
            case 40:
                text = getString(R.string.too_many_obstacle_areas);
                break;
            case 41:
                text = getString(R.string.file_breakpoint_not_support);
                break;
            case 42:
                text = getString(R.string.select_mode_type_operation);
                break;
            case 43:
                text = getString(R.string.operations_must_be_less_than_3000_mu);
                break;
            case 44:
                text = getString(R.string.open_file_failed);
                break;
            case 45:
                // Code 45 is the only one using a literal instead of a string resource, so it is
                // not localised.
                text = "单个圆形障碍区点不能超过一个";
                break;
        }

        // Any type not matched above leaves text null, and the toast is still created and shown
        // with that null text.
        xToast = XToast.create(getActivity())
                .setText(text)
                .setAnimation(1)
                .setType(1)
                .setHide(true)
                .setDuration(3500)
                .show();

        // The list is cleared only once it exceeds 50 entries. At size 50 the add makes it 51, and
        // at 51 it is cleared and the add leaves 1, so it never holds more than 51 toasts.
        if (EntityState.getInstance().list_xtoast.size()>50){
            EntityState.getInstance().list_xtoast.clear();
        }
        EntityState.getInstance().list_xtoast.add(xToast);
    }

    @Override
    public void showConnectToast() {
    }

    @Override
    public void showGpsDialog(int type) {
    }

    @Override
    public void showMsgDialog(int type) {
    }

    @Override
    public void showMsgDialog(String msg) {
    }

    /**
     * The picker opens on the range last stored in EntityState, and every button in the listener
     * writes its range back there, so the next dialog starts where this one ended.
     */
    @Override
    public void showChooseMissionToSendDialog(int titleResId, final List<String> inflatedMissionNames) {

        NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(getString(R.string.select_range_of_waypoints_need_to_upload),
                getString(R.string.button_setup_determine), getString(R.string.button_setup_cancel),
                titleResId,
                EntityState.getInstance().minData,
                EntityState.getInstance().maxData);
        numberPickerDialog.setNumberPickerDialogListernerImp(new NumberPickerDialog.NumberPickerDialogListernerImp() {
            @Override
            public void onClickPositive(int startValue, int endValue) {
                // The first-connect flag is cleared before sending, so it is already false when
                // sendMission runs.
                EntityState.getInstance().isFirstConnect = false;//界面点确认了，首次连接就改变为false
                // Picker values are 1-based and the presenter takes 0-based indexes. Choosing 3 to
                // 7 sends indexes 2 to 6.
                presenter.sendMission(inflatedMissionNames, startValue - 1, endValue - 1);
            }

            @Override
            public void onClickLeftLintener(int min, int max, int type) {
                // Both branches store the range. Only a type other than 1 also sends the new
                // minimum to the presenter.
                if (type == 1) {
                    EntityState.getInstance().minData = min;
                    EntityState.getInstance().maxData = max;
                } else {
                    EntityState.getInstance().minData = min;
                    EntityState.getInstance().maxData = max;
                    presenter.sendMinData(min, max);
                }
            }

            @Override
            public void onClickRightLintener(int min, int max, int type) {
                // Same pattern as the left button, except that a type other than 1 sends the
                // maximum through sendMaxData.
                if (type == 1) {
                    EntityState.getInstance().minData = min;
                    EntityState.getInstance().maxData = max;
                } else {
                    EntityState.getInstance().minData = min;
                    EntityState.getInstance().maxData = max;
                    presenter.sendMaxData(min, max);
                }
            }
        });
        // Shown through getFragmentManager, using the dialog's own tag as the transaction tag.
        numberPickerDialog.show(getFragmentManager(), numberPickerDialog.getTag());
    }

    /**
     * The battery, GPS, mode and list-switching contract methods from here on have empty bodies,
     * so those presenter requests change nothing on this screen.
     */
    @Override
    public void updateBatteyDialog(float vottage, int level, float current, float[] vottageCells) {
    }

    @Override
    public void showBatteryDialog(int ischarge) {
    }

    @Override
    public void closeBatteryDialg() {
    }

    @Override
    public void updateGPSPopWindow(List<String> list) {
    }

    @Override
    public void updateGPSPopWindowColor(int index) {
    }

    @Override
    public void showGPSPopWindow(List<String> list,int index) {
    }


    @Override
    public void setImgGPS(String text) {
    }

    @Override
    public void setImgMode(int style) {
    }


    @Override
    public void switchRtkPointRecycleView() {

    }

    @Override
    public void switchWorkPointRecycleView() {

    }

    @Override
    public void switchObstaclePointRecycleView() {

    }

    @Override
    public void switchLandPointRecycleView() {

    }

    @Override
    public void switchTaskPointRecycleView() {

    }

    @Override
    public void switchBreakPointRecycleView() {

    }

    @Override
    public void showSaveFileDialog(String fileName, int type) {
    }

    @Override
    public void showObstacleSelectedDialog(List<String> list) {
    }

    /**
     * Always returns null, so a presenter asking this view for a mission detail fragment gets
     * none.
     */
    @Override
    public MissionDetailFragment selectMissionDetailType(List<MissionItemProxy> mavlinkMissionItems) {
        return null;
    }

    @Override
    public void disPlayDetailInfo(Boolean send, ArrayList<String> dataStrList) {

    }

    @Override
    public void showItemDetail(MissionDetailFragment fragment) {
    }

    @Override
    public void removeItemDetail() {
    }

    /**
     * The getters from here to isGPSPopWindowShow return fixed values: null for strings, 0 for
     * ints and false for the popup check, whatever the presenter has set before.
     */
    @Override
    public String getStrValue(int type) {
        return  null;
    }

    @Override
    public void setPlanWayPointStart(String value) {
    }

    @Override
    public void setPlanWayPointAngle(String value) {
    }

    @Override
    public void setPlanWayPointExpansion(String value) {
    }

    @Override
    public void setPlanWayPointRetraction(String value) {
    }

    @Override
    public void setPlanWayPointSpeed(String value) {
    }

    @Override
    public void setPlanWayPointSpray(String value) {
    }

    @Override
    public String getPlanWayPointStart() {
        return  null;
    }

    @Override
    public String getPlanWayPointAngle() {
        return null;
    }

    @Override
    public String getPlanWayPointSpeed() {
        return null;
    }

    @Override
    public String getPlanWayPointSpray() {
        return null;
    }

    @Override
    public int getPlanWayPointObstacleType() {
        return  0;
    }

    @Override
    public void setSelectIndexAllPoint(int select) {

    }


    @Override
    public int getSelectIndexAllPoint() {
        return 0;
    }

    @Override
    public boolean isGPSPopWindowShow() {
        return false;
    }

    /**
     * Empty, like the other plan-waypoint setters above, so the values passed in are discarded.
     */
    @Override
    public void switchPlanWayPointView(String strAngle, String strExpansion, String strRetraction, String strSpeed, int selectItem, int strSelect, String strSpray, String strStart) {
    }

    @Override
    public void setDoPointAllPointImageView(boolean mark) {
    }

    @Override
    public void setRemoveAllPointImageView(boolean mark) {
    }

    @Override
    public void setTvBattery(String battery) {
    }

    @Override
    public void switchObstaclePoint2RecycleView(int num) {

    }

    @Override
    public void switchAllPointListView() {

    }

    @Override
    public void hideRtkStateDialog() {
    }

    @Override
    public void showRtkStateDialog() {
    }

    @Override
    public void showRemoveBreakPointDialog(msg_mission_item_breakpoint message) {
    }

    @Override
    public void showAmendmentDialog() {
    }

    @Override
    public void showRTKViews() {
    }

    @Override
    public void removeAllViews() {
    }

    /**
     * Receives the options and a Handler from the presenter, but the empty body neither shows a
     * dialog nor posts to the handler.
     */
    @Override
    public void showCreateSpaceDialog(String[] strings, Handler handler) {

    }
}
