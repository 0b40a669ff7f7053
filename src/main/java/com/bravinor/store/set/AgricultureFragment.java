/*
 * Shows the agriculture settings screen as an expandable list of parameter groups, with buttons to
 * write parameters and to restore defaults after a confirmation dialog. Clicks and group loads are
 * forwarded to an AgricultureContract.Presenter, which reports back through showToast, getStr and
 * invalidateExpandable. Connection state reaches the presenter through a broadcast receiver that
 * is registered while the API is connected. Reload and refresh requests arrive as sticky EventBus
 * messages while the fragment is started, and a refresh empties the child lists held in the shared
 * AgricultureModel singleton before redrawing.
 */
package com.bravinor.store.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.ui.expandaListView.NestedExpandaleListView;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.set.adapter.ExpandableListViewAdapter;
import com.bravinor.store.set.agriculture.AgricultureContract;
import com.bravinor.store.set.agriculture.AgricultureModel;
import com.bravinor.store.set.agriculture.AgriculturePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgricultureFragment extends ApiListenerFragment implements AgricultureContract.View
{
    /**
     * Shared singleton model, so the lists that refresh clears are the same instances seen by any
     * other holder of this model.
     */
    private AgricultureModel mAgricultureContractModel=AgricultureModel.getInstance();

    Button btWrite;
    Button btRestore;
    NestedExpandaleListView eListView;
    ExpandableListViewAdapter expandableListViewAdapter;

    /**
     * Assigned only through setPresenter; every click, event and broadcast handler below
     * dereferences it.
     */
    private AgricultureContract.Presenter mPresenter;

    /**
     * String resource ids of the group titles, chosen in onCreateView. It stays null until the
     * view is created, so a RELOAD_DATA message handled before then cannot compute the last group
     * index.
     */
    private int[] group;

    /**
     * Sticky subscription: a message posted before registration in onStart is still delivered when
     * registering, and always on the main thread, so adapter and UI calls here are allowed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus)
    {
        String str = messageEventBus.getMessage();
        if (str.equals(MessageEventBusType.RELOAD_DATA))
        {
            Log.e("lzw", "开始写入参数");
            // The pump setting group is the last group in both the six-group and the
            // seven-group layout.
            mPresenter.updateChileData(group.length - 1);
        } else if (str.equals(MessageEventBusType.REFRESH_PARAMETERS))
        {
            //刷新
            int num = messageEventBus.getIntExtra("position", 0);
            Log.e("lzw", "农业设置参数刷新:" + num);
            // Only position 0 clears the lists; any other position is logged and ignored, e.g.
            // position 2 does nothing.
            if (num == 0)
            {
                refresh();
            }
        } else if (str.equals("refresh"))
        {
            // the settings panel opened again on this page (MainActivity.showSetFragment)
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // The created presenter is not stored here; mPresenter is set through setPresenter, and
        // the adapter setup below already reads it.
        new AgriculturePresenter(this,getActivity());

        // Keeps the window size fixed and pans the content when the keyboard opens, so editing a
        // child field does not resize the list.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View view=inflater.inflate(R.layout.fragment_set_agriculture_layout,null);
        // A missing preference yields an empty string, which selects the six-group layout.
        String type = getActivity().getSharedPreferences("Type", Context.MODE_PRIVATE).getString("isOpen", "");
        //分组标题
        if(type.equals("1")){
            // With type "1" the autonomous-operation group sits at index 3, shifting flow meter,
            // liquid level and pump to 4, 5 and 6; in the other layout pump is index 5.
            group=new int[]{R.string. preferences_general_setting, R.string. preferences_ab_setting, R.string.position_retention_mode, R.string.vemode_autonomous_operation, R.string.flow_meter, R.string.liquid_level_meter, R.string.preferences_pump_setting};
        }else{
            group=new int[]{R.string. preferences_general_setting, R.string. preferences_ab_setting, R.string.position_retention_mode, R.string.flow_meter, R.string.liquid_level_meter, R.string.preferences_pump_setting};
        }
        eListView= (NestedExpandaleListView) view.findViewById(R.id.expandable_agriculture);
        // The adapter gets the group titles plus the presenter's child view list and child data
        // list, so what it shows depends on the presenter's lists.
        expandableListViewAdapter=new ExpandableListViewAdapter(getActivity(),group,mPresenter.getChildViewDataList(), mPresenter.getChildDataList());
        // The adapter asks for a group's children by position; e.g. in the seven-group layout,
        // expanding the flow meter group passes 4 to updateChileData.
        expandableListViewAdapter.setLoadChileViewDataImp(new ExpandableListViewAdapter.LoadChileViewDataImp() {
            @Override
            public void loadChileViewData(int groupPosition) {
                mPresenter.updateChileData(groupPosition);
            }
        });
        //展开一个分组时收起之前展开的分组，只保留一个展开
        eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand( int groupPosition) {
                // Entity.selectNum is static shared state holding the open group, negative meaning
                // none. Trace: -1, expand 2 stores 2; expand 4 collapses 2 and stores 4; expanding
                // 4 again changes nothing.
                if(Entity.selectNum<0){
                    Entity.selectNum=groupPosition;
                }else{
                    if(Entity.selectNum!=groupPosition){
                        eListView.collapseGroup(Entity.selectNum);
                        Entity.selectNum=groupPosition;
                    }
                }
            }
        });
        // Listeners are attached before the adapter is set, so the first expansion is already
        // tracked.
        eListView.setAdapter(expandableListViewAdapter);
        btWrite= (Button) view.findViewById(R.id.bt_agriculture_write);
        btWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing is left to the presenter, which reports the outcome through showToast
                // codes.
                mPresenter.onClickWrite();
            }
        });
        btRestore= (Button) view.findViewById(R.id.bt_agriculture_restore);
        btRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring goes through a confirmation dialog first instead of calling the
                // presenter directly.
                creatRestoreTitleDialog();
            }
        });
        return view;
    }

    /**
     * Clears each group's paired child view list and child data list in the model, then redraws so
     * the adapter shows the emptied groups.
     */
    private void refresh()
    {
        mAgricultureContractModel.getChildViewDataPump().clear();
        mAgricultureContractModel.getChildDataPump().clear();
        mAgricultureContractModel.getChildViewDataGeneral().clear();
        mAgricultureContractModel.getChildDataGeneral().clear();
        mAgricultureContractModel.getChildViewDataAB().clear();
        mAgricultureContractModel.getChildDataAB().clear();
        mAgricultureContractModel.getChildViewDataHold().clear();
        mAgricultureContractModel.getChildDataHold().clear();
        mAgricultureContractModel.getChildViewDataFlow().clear();
        mAgricultureContractModel.getChildDataFlow().clear();
        mAgricultureContractModel.getChildViewDataPump().clear();
        mAgricultureContractModel.getChildDataPump().clear();
        mAgricultureContractModel.getChildViewObsRadar().clear();
        mAgricultureContractModel.getChildObsRadar().clear();
        mAgricultureContractModel.getChildViewDataAutonomous().clear();
        mAgricultureContractModel.getChildDataAutonomous().clear();
        invalidateExpandable();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is started before registering, so a sticky message delivered during
        // register already finds a started presenter.
        mPresenter.start();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void setPresenter(AgricultureContract.Presenter presenter) {
        mPresenter=presenter;
    }

    @Override
    public Drone userDrone() {
        return getDrone();
    }

    /**
     * 界面读取参数返回，刷新参数
     */
    @Override
    public void invalidateExpandable() {
        // Redraws every group from the adapter's current lists; called by the presenter after
        // reading parameters and by refresh.
        expandableListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(int code) {
        // Maps presenter result codes to messages; codes 3 and 6 both show the connect-first text,
        // and any unlisted code gives a null message.
        String msg;
        switch (code) {
            case 1:
                msg = getString(R.string.parameter_been_written);
                break;
            case 2:
                msg = getString(R.string.parameter_write_failed);
                break;
            case 3:
                msg = getString(R.string.msg_connect_first);
                break;
            case 4:
                msg = getString(R.string.device_unlocked_cant_operated);
                break;
            case 5:
                msg = getString(R.string.data_link_miss_check_connection);
                break;
            case 6:
                msg = getString(R.string.msg_connect_first);
                break;
            case 7:
                msg = getString(R.string.msg_parameters_written_to_drone_error);
                break;
            case 8:
                msg = getString(R.string.msg_parameters_written_to_drone);
                break;
            case 9:
                msg = getString(R.string.msg_parameters_writting);
                break;
            default:
                msg = null;
                break;
        }
        Toast.makeText(getActivity(), msg,Toast.LENGTH_LONG).show();
    }

    @Override
    public String getStr(int code) {
        // Resolves a numeric code from 0 to 60 to a localized label; 19 to 21 are the low, mid and
        // high option texts, and any other code returns null.
        String str;
        switch (code) {
            case 0:
                str = getString(R.string.preferences_automatic_line_mode);
                break;
            case 1:
                str = getString(R.string.preferences_ab_tuning_parameters_range);
                break;
            case 2:
                str = getString(R.string.preferences_ab_route_speed_range);
                break;
            case 3:
                str = getString(R.string.position_keeping_speed_limit);
                break;
            case 4:
                str = getString(R.string.position_hold_speed_response);
                break;
            case 5:
                str = getString(R.string.position_hold_brake_response);
                break;
            case 6:
                str = getString(R.string.preferences_spray_speed);
                break;
            case 7:
                str = getString(R.string.preferences_pump_speed);
                break;
            case 8:
                str = getString(R.string.preferences_aircraft_speed_range);
                break;
            case 9:
                str = getString(R.string.preferences_fixed_pump_speed);
                break;
            case 10:
                str = getString(R.string.preferences_smoothing_time_nozzle);
                break;
            case 11:
                str = getString(R.string.preferences_delay_closing_time_nozzle);
                break;
            case 12:
                str = getString(R.string.preferences_pump_opening);
                break;
            case 13:
                str = getString(R.string.preferences_flowmeter_title);
                break;
            case 14:
                str = getString(R.string.preferences_linefeed_off_pump);
                break;
            case 15:
                str = getString(R.string.preferences_whether_open_radar);
                break;
            case 16:
                str = getString(R.string.preferences_the_return_height);
                break;
            case 17:
                str = getString(R.string.preferences_speed_response_coeff_of_route);
                break;
            case 18:
                str = getString(R.string.preferences_motor_idling);
                break;
            case 19:
                str = getString(R.string.arrays_low);
                break;
            case 20:
                str = getString(R.string.arrays_mid);
                break;
            case 21:
                str = getString(R.string.arrays_high);
                break;
            case 22:
                str = getString(R.string.preferences_ab_line_type);
                break;
            case 23:
                str = getString(R.string.preferences_selftakeoff_height_range);
                break;
            case 24:
                str = getString(R.string.speed_response_coeff_of_route);
                break;
            case 25:
                str = getString(R.string.setting_baro_alt_aux);
                break;
            case 26:
                str = getString(R.string.setting_switch_break);
                break;
            case 27:
                str = getString(R.string.setting_manul);
                break;
            case 28:
                str = getString(R.string.spray_painting);
                break;
            case 29:
                str = getString(R.string.spray_painting_ab);
                break;
            case 30:
                str = getString(R.string.minimum_atomization_flow_rate);
                break;
            case 31:
                str = getString(R.string.maximum_atomization_flow_rate);
                break;
            case 32:
                str = getString(R.string.flow_meter_alarm);
                break;
            case 33:
                str = getString(R.string.flow_rate_control);
                break;
            case 34:
                str = getString(R.string.flow_of_mu);
                break;
            case 35:
                str = getString(R.string.choose_shape);
                break;
            case 36:
                str = getString(R.string.choose_shape_0);
                break;
            case 37:
                str = getString(R.string.choose_shape_1);
                break;
            case 38:
                str = getString(R.string.turn_way);
                break;
            case 39:
                str = getString(R.string.turn_way_0);
                break;
            case 40:
                str = getString(R.string.turn_way_1);
                break;
            case 41:
                str = getString(R.string.flow_circle_percent);
                break;
            case 42:
                str = getString(R.string.flow_circle_jifen);
                break;
            case 43:
                str = getString(R.string.preferences_rarrier_radar);
                break;
            case 44:
                str = getString(R.string.preferences_before_pump);
                break;
            case 45:
                str = getString(R.string.preferences_bizhang_way_choose);
                break;
            case 46:
                str = getString(R.string.waypointType_Loiter);
                break;
            case 47:
                str = getString(R.string.bizhang_choose_1);
                break;
            case 48:
                str = getString(R.string.raoxing_distance);
                break;
            case 49:
                str = getString(R.string.radar_sensitivity);
                break;
            case 50:
                str = getString(R.string.safety_action_setting);
                break;
            case 51:
                str = getString(R.string.waypointType_RTL);
                break;
            case 52:
                str = getString(R.string.braking_distance);
                break;
            case 53:
                str = getString(R.string.return_speed);
                break;
            case 54:
                str = getString(R.string.flight_tool_return);
                break;
            case 55:
                str = getString(R.string.arrays_return_hover);
                break;
            case 56:
                str = getString(R.string.level_gauge_protection_switch);
                break;
            case 57:
                str = getString(R.string.Liquid_level_protection_action);
                break;
            case 58:
                str = getString(R.string.return_and_land);
                break;
            case 59:
                str = getString(R.string.AB_ladder_mode);
                break;
            case 60:
                str = getString(R.string.Point_to_the_next_waypoint);
                break;
            default:
                str = null;
                break;
        }
        return str;
    }

    @Override
    public void onApiConnected() {
        // Connection broadcasts are received only between API connect and disconnect, matching the
        // register and unregister pair here.
        getBroadcastManager().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(broadcastReceiver);
    }

    /**
     * 通过按钮绑定，弹框恢复出厂
     */
    private void creatRestoreTitleDialog(){
        // Uses a prompt title and a restore question as the message; the dialog is shown with the
        // fragment manager under its own TAG.
        TextMessageNormalDialog textMessageNormalDialog= TextMessageNormalDialog.newInstance(getString(R.string.prompt),getString(R.string.setting_whether_restore));
        textMessageNormalDialog.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
            @Override
            public void onClickPositive() {
                // Only the positive button triggers the restore; negative and dismiss do nothing,
                // so cancelling leaves parameters unchanged.
                mPresenter.onClickRestore();
            }

            @Override
            public void onClickNegative() {

            }

            @Override
            public void onDismiss() {

            }
        });
        textMessageNormalDialog.show(getFragmentManager(),textMessageNormalDialog.TAG);
    }

    /**
     * Static and shared by all instances; the static block below fills it once, when the class is
     * loaded.
     */
    private static final IntentFilter intentFilter = new IntentFilter();

    static {
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // Actions are first mapped to a small command so that two actions can share one
            // handler; an action with no matching case keeps -1 and is ignored.
            int cmd = -1;
            switch (action)
            {
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED":
                    cmd = 2;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    cmd = 1;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":
                    cmd = 0;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    cmd = 3;
                    break;
            }
            switch (cmd)
            {
                // A heartbeat timeout and a disconnect are both reported to the presenter as a
                // disconnection.
                case 0:
                case 1:
                    mPresenter.stateDisconnected();
                    break;
                case 2:
                    // A restored heartbeat is reported to the presenter as connected again.
                    mPresenter.stateConnected();
                    break;
                case 3:
                    // Signals that the parameter refresh has finished, so the presenter can reload
                    // child values.
                    mPresenter.parametersRefreshEnd();
                    break;
                case -1:
                    break;
            }
        }
    };
}
