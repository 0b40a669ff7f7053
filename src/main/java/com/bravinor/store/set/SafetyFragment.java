/*
 * Shows the safety settings screen: an expandable list of battery, flight-limit and remote-control
 * sections plus a recycler list, both built over data lists the presenter supplies. The fragment
 * is the view half of a presenter pair: the presenter registers itself through setPresenter while
 * it is constructed, and the buttons, the restore dialog, two of the event-bus messages and all
 * four drone broadcasts are forwarded to it. EventBus messages arrive only between onStart and
 * onStop, and drone broadcasts only between onApiConnected and onApiDisconnected. showToast,
 * getStr, changeState and the two invalidate methods implement the view contract, turning numeric
 * tags into text and redrawing the lists.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.ui.expandaListView.NestedExpandaleListView;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.set.adapter.ExpandableListViewAdapter;
import com.bravinor.store.set.adapter.RecycleViewAdapter;
import com.bravinor.store.set.safetys.SafetyContract;
import com.bravinor.store.set.safetys.SafetyModel;
import com.bravinor.store.set.safetys.SafetyPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 功能描述：安全设置
 */
public class SafetyFragment extends ApiListenerFragment implements SafetyContract.View {
    /**
     * Expandable group list that keeps one section open at a time; initViews looks it up and
     * initAdapters attaches its adapter, so initViews must run first.
     */
    NestedExpandaleListView eListView;
    RecyclerView recyclerView;
    /**
     * Write is enabled or disabled by changeState; Restore always opens a confirmation dialog
     * first.
     */
    private Button write, restore;

    /**
     * 列表一级标签
     */
    private int[] group = {
            R.string.safety_battery,// 安全-电池
            R.string.safety_flight_limit,// 安全-航线限制
            R.string.preferences_remote_control// 安全-遥控
    };

    /**
     * 二级标签适配器
     */
    private ExpandableListViewAdapter expandableListViewAdapter;

    private String uiType = "safety";
    /**
     * 适配器
     */
    RecycleViewAdapter recycleViewAdapter;
    /**
     * Stays null until the presenter constructor calls setPresenter from onCreateView, so code
     * that uses it assumes onCreateView has already run.
     */
    private SafetyContract.Presenter mPresenter;
    /**
     * 实例化Model层
     */
    private SafetyModel mSafetyContractModel = SafetyModel.getInstance();

    /**
     * Runs on the main thread while registered. AGAIN_DRAWING_FLIGHT repeats the same write the
     * Write button starts, RELOAD_DATA_FLY asks the presenter to reload child data for position 2,
     * and REFRESH_PARAMETERS is acted on only for one position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus) {
        if (messageEventBus.getMessage().equals(MessageEventBusType.AGAIN_DRAWING_FLIGHT)) {
            mPresenter.onClickWrite();
        } else if (messageEventBus.getMessage().equals(MessageEventBusType.RELOAD_DATA_FLY)) {
            mPresenter.updateChileData(2);
        } else if (messageEventBus.getMessage().equals(MessageEventBusType.REFRESH_PARAMETERS)) {

            // A missing position extra reads as 0 and is ignored; only position 1 clears and
            // redraws the lists, so for example position 5 does nothing on this screen.
            int position = messageEventBus.getIntExtra("position", 0);
            Log.e("devlog", "安全设置刷新:" + position);
            if (position == 1) {
                refresh();
            }

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached here; the fragment framework
        // attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_set_safety_layout, null);
        // the presenter hands itself back through setPresenter
        new SafetyPresenter(this, getActivity());
        // Order matters: the presenter exists from the line above, initViews finds the list views,
        // and only then can initAdapters ask the presenter for data lists and attach adapters to
        // those views.
        initViews(view);
        initClicks();
        initAdapters();

        return view;
    }

    /**
     * Builds both adapters over the presenter's lists and routes adapter callbacks back to the
     * presenter, so a row that needs data or a changed voltage becomes a presenter call.
     */
    private void initAdapters() {
        expandableListViewAdapter = new ExpandableListViewAdapter(getActivity(), group, mPresenter.getChildViewDataList(),
                mPresenter.getChildDataList());
        // When the adapter needs a section's rows, it asks the presenter to load child data for
        // that position.
        expandableListViewAdapter.setLoadChileViewDataImp(new ExpandableListViewAdapter.LoadChileViewDataImp() {
            @Override
            public void loadChileViewData(int position) {
                mPresenter.updateChileData(position);
            }
        });
        // Keeps one group expanded: Entity.selectNum holds the open group, with a negative value
        // meaning none. Example: with group 0 open, expanding group 2 collapses 0 and stores 2,
        // while expanding the group already stored changes nothing. Entity.selectNum is a static
        // field that the sensitivity screen's listener also reads and writes.
        eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (Entity.selectNum < 0)
                    Entity.selectNum = groupPosition;
                else {
                    if (Entity.selectNum != groupPosition) {
                        eListView.collapseGroup(Entity.selectNum);
                        Entity.selectNum = groupPosition;
                    }

                }
            }
        });
        eListView.setAdapter(expandableListViewAdapter);


        // The recycler list gets its own pair of presenter lists, separate from the pair behind
        // the grouped list.
        recycleViewAdapter = new RecycleViewAdapter(mPresenter.getRecyclerViewDataList(), mPresenter.getRecyclerDataList());
        recyclerView.setAdapter(recycleViewAdapter);
        recycleViewAdapter.setContext(getActivity());
        // On a voltage edit, the presenter receives a fresh empty parameter list together with the
        // value stored in Entity.voltageValue.
        expandableListViewAdapter.setModifyVoltageImp(new ExpandableListViewAdapter.ModifyVoltageImp() {
            @Override
            public void modifyVoltageData(float value) {

                ArrayList<Parameter> params = new ArrayList<>();
                mPresenter.voltageModify(params, Entity.voltageValue);

            }
        });
    }

    /**
     * Write calls the presenter straight away; Restore goes through creatRestoreTitleDialog so the
     * user must confirm before anything is restored.
     */
    private void initClicks() {
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickWrite();
            }
        });

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creatRestoreTitleDialog();
            }
        });
    }

    /**
     * The recycler gets a vertical LinearLayoutManager here because it cannot lay out rows without
     * one.
     */
    private void initViews(View view) {
        eListView = (NestedExpandaleListView) view.findViewById(R.id.expandable_sensitivity);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_safety);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        write = (Button) view.findViewById(R.id.bt_safety_write);
        restore = (Button) view.findViewById(R.id.bt_safety_restore);
    }

    /**
     * 刷新列表
     */
    private void refresh() {
        // Empties the view and data lists of all four model sections, including the medicine
        // section, which has no group header on this screen, and then redraws the group list from
        // what remains.
        mSafetyContractModel.getChildViewDataSafetyBattery().clear();
        mSafetyContractModel.getChildDataSafetyBattery().clear();
        mSafetyContractModel.getChildViewDataMedicine().clear();
        mSafetyContractModel.getChildDataMedicine().clear();
        mSafetyContractModel.getChildViewDataFlight().clear();
        mSafetyContractModel.getChildDataFlight().clear();
        mSafetyContractModel.getChildViewDataRemote().clear();
        mSafetyContractModel.getChildDataRemote().clear();
        invalidateExpandable();
    }

    /**
     * Starts the presenter each time the fragment becomes visible, then subscribes to EventBus;
     * onStop unsubscribes, so registration stays balanced across stop and start cycles.
     */
    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Drone userDrone() {
        return getDrone();
    }


    /**
     * Sets both enabled and clickable so that a disabled Write button also ignores taps.
     */
    @Override
    public void changeState(boolean canWrite) {
        write.setEnabled(canWrite);
        write.setClickable(canWrite);
    }

    /**
     * Redraws both lists on resume so data that changed while the fragment was paused is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        invalidateExpandable();
        invalidateRecycler();
    }

    @Override
    public void invalidateExpandable() {
        expandableListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void invalidateRecycler() {
        recycleViewAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before a restore; only the positive button calls the presenter, and
     * the negative button and dismissal do nothing.
     */
    private void creatRestoreTitleDialog() {
        TextMessageNormalDialog textMessageNormalDialog = TextMessageNormalDialog.newInstance(getString(R.string.prompt), getString(R.string.setting_whether_restore));
        textMessageNormalDialog.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
            @Override
            public void onClickPositive() {
                mPresenter.onClickRestore();
            }

            @Override
            public void onClickNegative() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // Shown through the fragment manager under the dialog's own TAG.
        textMessageNormalDialog.show(getFragmentManager(), textMessageNormalDialog.TAG);
    }


    /**
     * 显示Toast提示
     */
    @Override
    public void showToast(int typeTag) {
        // Maps a numeric tag from the presenter to a message resource and shows it as a long
        // toast; tags 1 to 11 each map to one resource.
        String str = null;
        switch (typeTag) {
            case 1:
                str = getString(R.string.msg_connect_first);
                break;
            case 2:
                str = getString(R.string.msg_parameters_written_to_drone_error);
                break;
            case 3:
                str = getString(R.string.unable_to_obtain_parameter);
                break;
            case 4:
                str = getString(R.string.get_voltage_status_error);
                break;
            case 5:
                str = getString(R.string.only_and_below_battery_voltage_correction_supported);
                break;
            case 6:
                str = getString(R.string.error_getting_voltage_parameter);
                break;
            case 7:
                str = getString(R.string.msg_parameters_written_to_drone);
                break;
            case 8:
                str = getString(R.string.preferences_forced_more_than_voltage);
                break;
            case 9:
                str = getString(R.string.msg_parameters_writting);
                break;
            case 10:
                str = getString(R.string.msg_parameters_writting_voltage);
                break;
            case 11:
                str = getString(R.string.preferences_primary_second_capacity);
                break;
        }
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public String getStr(int typeTag) {
        // Turns a presenter tag from 1 to 38 into a label. Most labels come from string resources,
        // while tags 32 to 35, 37 and 38 return fixed literals; an unmapped tag returns null.
        String str = null;
        switch (typeTag) {
            case 1:
                str = getString(R.string.safety_normal_protect_voltage);
                break;
            case 2:
                str = getString(R.string.safety_force_protect_voltage);
                break;
            case 3:
                str = getString(R.string.safety_protect_voltage_value);
                break;
            case 4:
                str = getString(R.string.safety_data_deliver_protect);
                break;
            case 5:
                str = getString(R.string.safety_protect_time);
                break;
            case 6:
                str = getString(R.string.safety_medicine_check);
                break;
            case 7:
                str = getString(R.string.safety_flight_state);
                break;
            case 8:
                str = getString(R.string.safety_protect_action);
                break;
            case 9:
                str = getString(R.string.safety_max_radius);
                break;
            case 10:
                str = getString(R.string.safety_max_height);
                break;
            case 11:
                str = getString(R.string.safety_action_choose_1);
                break;
            case 12:
                str = getString(R.string.safety_action_choose_2);
                break;
            case 13:
                str = getString(R.string.arrays_disable);
                break;
            case 14:
                str = getString(R.string.waypointType_RTL);
                break;
            case 15:
                str = getString(R.string.arrays_automatic_perform_tasks);
                break;
            case 16:
                str = getString(R.string.preferences_only_notice);
                break;
            case 17:
                str = getString(R.string.arrays_return_hover);
                break;
            case 18:
                str = getString(R.string.mission_control_land);
                break;
            case 19:
                str = getString(R.string.preferences_remote_control_protection);
                break;
            case 20:
                str = getString(R.string.waypointType_Land);
                break;
            case 21:
                str = getString(R.string.preferences_pwm_value);
                break;
            case 22:
                str = getString(R.string.preferences_disabled);
                break;
            case 23:
                str = getString(R.string.preferences_type);
                break;
            case 24:
                str = getString(R.string.nothing);
                break;
            case 25:
                str = getString(R.string.arrays_height_limit);
                break;
            case 26:
                str = getString(R.string.arrays_radius_limit);
                break;
            case 27:
                str = getString(R.string.arrays_height_radius);
                break;
            case 28:
                str = getString(R.string.safety_action_setting);
                break;
            case 29:
                str = getString(R.string.waypointType_Loiter);
                break;
            case 30:
                str = getString(R.string.safety_primary_capacity_protection);
                break;
            case 31:
                str = getString(R.string.safety_secondary_capacity_protection);
                break;
            case 32:
                str = "6S";
                break;
            case 33:
                str = "12S";
                break;
            case 34:
                str = "13S";
                break;
            case 35:
                str = "14S";
                break;
            case 36:
                str = getString(R.string.battery_voltage_setting);
                break;
            case 37:
                str = "16S";
                break;
            case 38:
                str = "18S";
                break;
        }

        return str;
    }

    @Override
    public void setPresenter(SafetyContract.Presenter presenter) {
        // Called from the presenter's constructor; this is the only place mPresenter is set.
        this.mPresenter = presenter;
    }

    /**
     * Static, so every instance shares it; the static block fills it once when the class loads
     * with the four drone service actions the receiver handles.
     */
    private final static IntentFilter intentFilter = new IntentFilter();

    static {
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
    }

    /**
     * A heartbeat timeout and a disconnect both mark the presenter disconnected, and a restored
     * heartbeat marks it connected again.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            switch (action) {
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    mPresenter.stateDisconnected();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED":
                    mPresenter.stateConnected();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    mPresenter.parametersRefreshEnd();
                    // The check covers a broadcast that arrives before initAdapters has built the
                    // recycler adapter.
                    if (recycleViewAdapter != null) {
                        recycleViewAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onApiConnected() {
        // Drone broadcasts reach the receiver only while the API connection is up;
        // onApiDisconnected unregisters the same receiver.
        getBroadcastManager().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(broadcastReceiver);
    }
}
