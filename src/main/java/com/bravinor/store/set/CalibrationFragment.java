/*
 * Provides the calibration settings screen as the view side of a CalibrationContract presenter. It
 * builds a four-group expandable list whose child rows come from the presenter, and it forwards
 * list callbacks, broadcast events and lifecycle calls to that presenter. It also turns the
 * numeric codes the presenter passes in into localized labels and toasts. Calls must come in
 * order: onCreateView creates the presenter, adapter and list, onApiConnected notifies the
 * presenter and then registers the main receiver, and onApiDisconnected removes it. Methods that
 * touch the adapter assume onCreateView has already run.
 */
package com.bravinor.store.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.expandaListView.NestedExpandaleListView;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.set.adapter.ExpandableListViewAdapter;
import com.bravinor.store.set.calibrations.CalibrationContract;
import com.bravinor.store.set.calibrations.CalibrationPresenter;

/**
 * The presenter reaches the UI only through these overrides.
 */
public class CalibrationFragment extends ApiListenerFragment implements CalibrationContract.View{
    /**
     * Shared by all instances and filled once in the static block at class load, so it already
     * lists every action when onApiConnected registers broadcastReceiver with it.
     */
    private static final IntentFilter intentFilter = new IntentFilter();
    /**
     * Per-instance filter holding only the RC_OUT action, which matches what eventReceiverBalance
     * handles.
     */
    private final IntentFilter eventFilterBalance = new IntentFilter("RC_OUT");
    /**
     * Declared as a blank static final, so Java requires the static block to assign it exactly
     * once; it holds only the UPDATE_MAG2_PROGRESS action.
     */
    private static final IntentFilter intentFileterMAG2 ;

    private NestedExpandaleListView expandaleListView;
    /**
     * Null until onCreateView runs; changeUseDrugs checks for that, while invalidateExpandable
     * does not.
     */
    private ExpandableListViewAdapter adapter;
    /**
     * String resource ids for the group headers; their array order fixes the group positions 0 to
     * 3 that the adapter passes to the presenter callbacks.
     */
    private int[] group;
    private SharedPreferences preferences;

    /**
     * Obtained lazily by registerBalanceReceiver and reused afterwards.
     */
    private LocalBroadcastManager lbm;
    /**
     * Assigned only through setPresenter; every receiver, list callback and lifecycle method below
     * dereferences it.
     */
    private CalibrationContract.Presenter mPresenter;


    @Override
    public void changeUseDrugs() {
        // Because && short-circuits left to right, updateFlow always runs first, even before the
        // adapter exists; the list is redrawn only when it returns true and onCreateView has
        // already built the adapter.
        if(mPresenter.updateFlow()&&adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returning on a null action matters because switching on a null String would throw a
            // NullPointerException.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // IMU progress text goes to the presenter with true as the second argument; an
                // intent without the message extra is ignored.
                case "com.o3dr.services.android.lib.attribute.event.CALIBRATION_IMU":
                    String imuMessage = intent.getStringExtra("com.o3dr.services.android.lib.attribute.event.extra.CALIBRATION_IMU_MESSAGE");
                    if(imuMessage != null){
                        mPresenter.processAccMessage(imuMessage,true);
                    }
                    break;
                // Timeout and error intents carry their text under the same extra key as progress;
                // a timeout is handed to the presenter, while an error is only shown here as a
                // long toast.
                case "com.o3dr.services.android.lib.attribute.event.CALIBRATION_IMU_TIMEOUT":
                    String timeoutMessage = intent.getStringExtra("com.o3dr.services.android.lib.attribute.event.extra.CALIBRATION_IMU_MESSAGE");
                    if(timeoutMessage != null){
                        mPresenter.calibrationIMUTimeout(timeoutMessage);
                    }
                    break;
                case "com.o3dr.services.android.lib.attribute.event.CALIBRATION_IMU_ERROR":
                    String errorMessage = intent.getStringExtra("com.o3dr.services.android.lib.attribute.event.extra.CALIBRATION_IMU_MESSAGE");
                    if(errorMessage != null){
                        Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_LONG).show();
                    }
                    break;
                // Connection state changes pass straight to the presenter without reading any
                // extras.
                case "com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED":
                    mPresenter.stateConnected();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    mPresenter.stateDisconnected();
                    break;
                // Makes the same presenter call that eventReceiverBalance makes for this action.
                case "RC_OUT":
                    mPresenter.receiveRCOut();
                    break;
                // The filter built in the static block lists the PARAMETERS_REFRESH_ENDED action,
                // so this case fires once the parameters have been refreshed.
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    mPresenter.parametersRefreshEnd();
                    break;
                // PROMPT_STATES, and UPDATE_MAG2_PROGRESS, which the filter also lists, lead to no
                // action.
                case "com.o3dr.services.android.lib.attribute.event.PROMPT_STATES":
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // Lets the presenter react to the fragment leaving the foreground after the framework
        // pause has run.
        mPresenter.pause();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The new instance is not kept here, yet the following lines dereference mPresenter, which
        // is assigned only in setPresenter, so the presenter must be handed to this view through
        // setPresenter by the time this constructor returns.
        new CalibrationPresenter(this,getActivity());
        //加载视图
        View calibrationview = inflater.inflate(R.layout.fragment_set_calibration_layout, null);

        preferences = this.getActivity().getSharedPreferences("Type", Context.MODE_PRIVATE);
        preferences.getString("isOpen", "");

        // Four groups in this order: acceleration, horizontal, balance check and flow calibration.
        group = new int[] {R.string.calibration_acceleration, R.string.calibration_horizontal, R.string.calibration_chenck_balance,R.string.flow_calibration};
        // The adapter receives the presenter's child view and child data lists, so the presenter
        // owns the row contents and the adapter only displays them.
        adapter = new ExpandableListViewAdapter(getActivity(), group, mPresenter.getChildViewDataList(), mPresenter.getChildDataList());
        initViews(calibrationview);
        // When a group needs its rows, the adapter asks the presenter to update the data for that
        // group position.
        adapter.setLoadChileViewDataImp(new ExpandableListViewAdapter.LoadChileViewDataImp() {
            @Override
            public void loadChileViewData(int groupPostion) {
               mPresenter.updateChileData(groupPostion);
            }
        });
        // Edits to a child row report both the group position and the child position to the
        // presenter.
        adapter.setOnChileDataChangedImp(new ExpandableListViewAdapter.OnChileDataChangedImp() {
            @Override
            public void onChileDataChanged(int groupPosition, int chileposition) {
                mPresenter.chileDataChanged(groupPosition, chileposition);
            }
        });
        // Closes the previously opened group when a different one expands, tracking the open group
        // in the static Entity.selectNum, where a negative value means none is recorded. For
        // example, with 0 stored, expanding group 2 collapses group 0 and stores 2, while
        // expanding the stored group changes nothing. Being static, the value outlives this
        // fragment.
        expandaleListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {//展开菜单 点击扩展菜单项目组触发的方法
            @Override
            public void onGroupExpand(int groupPosition) {
                if (Entity.selectNum < 0) {//尚未有展开的项目组
                    Entity.selectNum = groupPosition;//赋值
                } else if (Entity.selectNum != groupPosition) {//判断是否是当前打开项目组
                    expandaleListView.collapseGroup(Entity.selectNum);//关闭上个选定项目组
                    Entity.selectNum = groupPosition;
                }
            }
        });
        //设置适配器
        expandaleListView.setAdapter(adapter);
        return calibrationview;
    }

    /**
     * Must run before the expand listener and setAdapter calls in onCreateView, since both
     * dereference expandaleListView.
     */
    private void initViews(View calibrationview) {
        expandaleListView=(NestedExpandaleListView)calibrationview.findViewById(R.id.expandable_calibration);
    }
    /**
     * 获取广播管理器
     */
    @Override
    public void registerBalanceReceiver(){
        // The manager is fetched only on the first call and cached in lbm.
        if (lbm == null) {
            lbm = LocalBroadcastManager.getInstance(getActivity());
        }
    }
    @Override
    public void unregisterBalanceReceiver(){
    }
    @Override
    public void onApiConnected() {
        // The presenter is notified before the receiver is registered, so broadcasts reach it only
        // after its apiConnected handling.
        mPresenter.apiConnected();
        getBroadcastManager().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onApiDisconnected() {
        // Removes the receiver registered in onApiConnected, so events stop reaching the presenter
        // while the API is disconnected.
        getBroadcastManager().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void registerMag2Receiver() {

    }

    @Override
    public void unregisterMag2Receiver() {


    }

    @Override
    public Drone userDrone() {
        // Hands the presenter the drone held by the base ApiListenerFragment.
        return getDrone();
    }

    @Override
    public void invalidateExpandable() {
        // Assumes onCreateView has already created the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(int toastId) {
        // Maps presenter toast codes 0 to 16 to localized messages; for example, code 4 shows the
        // horizontal calibration complete message, and codes outside that range match no case.
        String str = null;
        switch (toastId){
            case 0:
                str = getString(R.string.device_unlocked_cant_operated);
                break;
            case 1:
                str = getString(R.string.msg_connect_first);
                break;
            case 2:
                str = getString(R.string.connection_error);
                break;
            case 3:
                str = getString(R.string.data_link_miss_check_connection);
                break;
            case 4:
                str = getString(R.string.horizontal_calibration_complete);
                break;
            case 5:
                str = getString(R.string.get_parameter_error);
                break;
            case 6:
                str = getString(R.string.select_location_hold_GNSS_assist_mode);
                break;
            case 7:
                str = getString(R.string.unlock_status_to_calibrate);
                break;
            case 8:
                str = getString(R.string.plane_cannot_be_calibrated_flight);
                break;
            case 9:
                str = getString(R.string.roll_angle_not_greater_fifteen_degrees);
                break;
            case 10:
                str = getString(R.string.pitch_angle_not_greater_fifteen_degrees);
                break;
            case 11:
                str = getString(R.string.cal_fails_toast);
                break;
            case 12:
                str = getString(R.string.msg_parameters_written_to_drone_error);
                break;
            case 13:
                str = getString(R.string.msg_parameters_written_to_drone);
                break;
            case 14:
                str = getString(R.string.use_drug_zero);
                break;
            case 15:
                str = getString(R.string.use_drug_zero_use);
                break;
            case 16:
                str = getString(R.string.use_drug_zero_not_in_range);
                break;
            default:
                break;
        }

        // Shown with LENGTH_LONG and the hosting activity as context.
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public String getStr(int id) {
        // Resolves presenter label ids 1 to 48 to localized text; ids 2, 4, 25 and 46 all give the
        // same calibration string, and any other id returns null.
        String str = null;
        switch(id){
            case 1:
                str = getString(R.string.calibration_operation);
                break;
            case 2:
                str = getString(R.string.calibration);
                break;
            case 3:
                str = getString(R.string.calibration_horizontal_operation);
                break;
            case 4:
                str = getString(R.string.calibration);
                break;
            case 5:
                str = getString(R.string.progress);
                break;
            case 6:
                str = getString(R.string.positive_rotation_average_value);
                break;
            case 7:
                str = getString(R.string.reverse_average_value);
                break;
            case 8:
                str = getString(R.string.positive_negative_difference);
                break;
            case 9:
                str = getString(R.string.check_energy_balance);
                break;
            case 10:
                str = getString(R.string.compass_one);
                break;
            case 11:
                str = getString(R.string.compass_two);
                break;
            case 12:
                str = getString(R.string.calibration_progress);
                break;
            case 13:
                str = getString(R.string.setup_imu_start);
                break;
            case 14:
                str = getString(R.string.setup_imu_normal);
                break;
            case 15:
                str = getString(R.string.setup_imu_left);
                break;
            case 16:
                str = getString(R.string.setup_imu_right);
                break;
            case 17:
                str = getString(R.string.setup_imu_nosedown);
                break;
            case 18:
                str = getString(R.string.setup_imu_noseup);
                break;
            case 19:
                str = getString(R.string.setup_imu_back);
                break;
            case 20:
                str = getString(R.string.setup_imu_completed);
                break;
            case 21:
                str = getString(R.string.button_setup_calibrate);
                break;
            case 22:
                str = getString(R.string.button_setup_next);
                break;
            case 23:
                str = getString(R.string.keep);
                break;
            case 24:
                str = getString(R.string.flip);
                break;
            case 25:
                str = getString(R.string.calibration);
                break;
            case 26:
                str = getString(R.string.range);
                break;
            case 27:
                str = getString(R.string.level);
                break;
            case 28:
                str = getString(R.string.left);
                break;
            case 29:
                str = getString(R.string.right);
                break;
            case 30:
                str = getString(R.string.down);
                break;
            case 31:
                str = getString(R.string.up);
                break;
            case 32:
                str = getString(R.string.fails);
                break;
            case 33:
                str = getString(R.string.successful);
                break;
            case 34:
                str = getString(R.string.setup_fail);
                break;
            case 35:
                str = getString(R.string.setup_success);
                break;
            case 36:
                str = getString(R.string.calibrating);
                break;
            case 37:
                str = getString(R.string.deviation_aircraft_counterclockwise_compensation);
                break;
            case 38:
                str = getString(R.string.deviation_aircraft_clockwise_compensation);
                break;
            case 39:
                str = getString(R.string.plane_normally_no_compensation);
                break;
            case 40:
                str = getString(R.string.calibrated_magnetic_compass);
                break;
            case 41:
                str = getString(R.string.tv_mag2_title);
                break;
            case 42:
                str = getString(R.string.button_setup_cancel);
                break;
            case 43:
                str = getString(R.string.calibration_state1);
                break;
            case 44:
                str = getString(R.string.calibration_state2);
                break;
            case 45:
                // Example: id 45 yields the flow label with "(L)" appended to it.
                str = getString(R.string.flow)+"(L)";
                break;
            case 46:
                str = getString(R.string.calibration);
                break;
            case 47:
                str = getString(R.string.actual_use_drug);
                break;
            case 48:
                str =getString(R.string.refresh);
                break;

        }

        return str;
    }

    @Override
    public void setPresenter(CalibrationContract.Presenter presenter) {
        // The only place mPresenter is assigned, and onCreateView relies on it having happened
        // during presenter construction.
        this.mPresenter = presenter;
    }

    static {


        // Runs once at class load and adds every action that the switch in broadcastReceiver
        // handles.
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.CALIBRATION_IMU");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.CALIBRATION_IMU_ERROR");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.CALIBRATION_IMU_TIMEOUT");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.UPDATE_MAG2_PROGRESS");
        intentFilter.addAction("RC_OUT");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PROMPT_STATES");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");


        intentFileterMAG2 = new IntentFilter();
        intentFileterMAG2.addAction("com.o3dr.services.android.lib.attribute.event.UPDATE_MAG2_PROGRESS");

    }

    /**
     * Narrow receiver that forwards RC_OUT to the same presenter method the main receiver uses.
     */
    private final BroadcastReceiver eventReceiverBalance = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action other than RC_OUT is ignored.
            if(action.equals("RC_OUT")){
                mPresenter.receiveRCOut();
            }
        }
    };

    private final BroadcastReceiver eventReceiverMag2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Constant-first equals means a null action matches neither branch, so the receiver
            // returns without work.
            if("com.o3dr.services.android.lib.attribute.event.UPDATE_MAG2_PROGRESS".equals(action) || "com.o3dr.services.android.lib.attribute.event.SCALED_IMU_2".equals(action)){

            } else if("com.o3dr.services.android.lib.attribute.event.MAGNETOMETER".equals(action)){
            }
        }
    };
}
