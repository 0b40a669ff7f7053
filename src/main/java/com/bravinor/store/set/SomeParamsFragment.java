/*
 * Shows a screen with one expandable group of task statistics and parameters, wired in a
 * view–presenter pairing. onCreateView builds a SomeParamsPresenter and then an adapter fed from
 * that presenter's data lists. Adapter callbacks for loading and editing child rows are forwarded
 * to the presenter. The presenter calls back through the view methods to get the drone, localized
 * labels, toasts and list refreshes. A broadcast receiver, registered only while the API is
 * connected, turns drone connection and parameter events into presenter calls.
 */
package com.bravinor.store.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.expandaListView.NestedExpandaleListView;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.ExpandableListViewAdapter;
import com.bravinor.store.set.someparams.SomeParamsContract;
import com.bravinor.store.set.someparams.SomeParamsPresenter;

import org.greenrobot.eventbus.EventBus;

public class SomeParamsFragment extends ApiListenerFragment implements SomeParamsContract.View{
    /**
     * The adapter builds its group headers from this array, so the screen has exactly one group.
     */
    private int[] group = {R.string.some_task_statistics};
    private ExpandableListViewAdapter adapter;
    private NestedExpandaleListView expandaleListView;
    private SomeParamsContract.Presenter mPresenter;
    @Override
    public void setPresenter(SomeParamsContract.Presenter presenter) {
        mPresenter=presenter;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // mPresenter is read two lines below, so it must already be set when this constructor
        // returns; setPresenter is the only place in this class that assigns it.
        new SomeParamsPresenter(this,this.getActivity());
        View view = inflater.inflate(R.layout.fragment_some_params_other, container, false);
        adapter=new ExpandableListViewAdapter(getActivity(),group,mPresenter.getChildViewDataList(),mPresenter.getChildDataList());
        // initViews must run before setAdapter at the end, because it is what assigns
        // expandaleListView.
        initViews(view);
        adapter.setLoadChileViewDataImp(new ExpandableListViewAdapter.LoadChileViewDataImp() {
            @Override
            public void loadChileViewData(int i) {
                // The adapter reports only a group or child index, and the presenter decides what
                // data to reload for it.
                mPresenter.updateChileData(i);
            }
        });
        adapter.setOnChileDataChangedImp(new ExpandableListViewAdapter.OnChileDataChangedImp() {
            @Override
            public void onChileDataChanged(int i, int k) {
                mPresenter.chileDataChanged(i,k);
            }
        });

        expandaleListView.setAdapter(adapter);
        return view;
    }

    private void initViews(View view) {
        expandaleListView= view.findViewById(R.id.expandable_some);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onApiConnected() {
        // The receiver lives only while the API is connected and is removed in onApiDisconnected,
        // so events arriving outside that window are not seen.
        getBroadcastManager().registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(broadcastReceiver);
    }
    /**
     * A static filter shared by all instances, listing the five actions the receiver below
     * handles.
     */
    private static final IntentFilter intentFilter = new IntentFilter();
    static {
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.CLEAR_WORK_INFORMATION");

    }
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each known action maps to a small key, and -1 makes any other action fall through
            // both switches with no effect. For example, HEARTBEAT_TIMEOUT gives key 0, which
            // falls into case 1, so a timeout is handled the same way as a disconnect.
            int key=-1;
            switch (action){
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    key = 1;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED":
                    key = 2;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    key = 3;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.CLEAR_WORK_INFORMATION":
                    key = 4;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":
                    key = 0;
                    break;
            }
            switch (key){
                case 0:
                case 1:
                    mPresenter.stateDisconnected();
                    break;
                case 2:
                    mPresenter.stateConnected();
                    break;
                case 3:
                    mPresenter.parametersRefreshEnd();
                    break;
                case 4:
                    // The history message is posted before the presenter clears its work
                    // information.
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.HISTORY_HOMEWORK));
                    mPresenter.clearWorkInFormation();
                    break;
            }

        }
    };

    @Override
    public Drone userDrone() {
        // Gives the presenter access to the drone held by the base fragment.
        return getDrone();
    }

    @Override
    public void invalidateExpandable() {
        // The presenter calls this after changing its lists so the expandable list redraws.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(int what) {
        // If the code matches no case, msg stays null and the toast is still shown.
        String msg = null;
        switch (what){
            case 4:
                msg = getString(R.string.device_unlocked_cant_operated);
                break;
            case 5:
                msg = getString(R.string.data_link_miss_check_connection);
                break;
            case 3:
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
            case 1:
                msg = getString(R.string.parameter_been_written);
                break;
            case 2:
                msg = getString(R.string.parameter_write_failed);
                break;
        }
        Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
    }

    @Override
    public String getStr(int key) {
        String s = "";
        switch (key){
            case 0:
                s = getString(R.string.flow_of_mu);//亩流量
                break;
            case 1:
                s = getString(R.string.choose_shape);
                break;
            case 2:
                s = getString(R.string.choose_shape_0);
                break;
            case 3:
                s = getString(R.string.choose_shape_1);
                break;
            case 4:
                s = getString(R.string.work_height);
                break;
            case 5:
                s = getString(R.string.move_distance);
                break;
            case 6:
                s = getString(R.string.move_speed);
                break;
            case 7:
                s = getString(R.string.turn_way);//转弯方式
                break;
            case 8:
                s = getString(R.string.turn_way_0);
                break;
            case 9:
                s = getString(R.string.turn_way_1);
                break;
            case 10:
                s = getString(R.string.write_parameter);
                break;
            case 11:
                s = getString(R.string.some_current_data);
                break;
            case 12:
                s = getString(R.string.some_end_task);
                break;
            case 13:
                // The area label follows the saved data unit: unit 1 gives the hectare label with
                // the hectare unit in brackets, and any other value gives the acre label with the
                // mu unit.
                int unit = ParamEntity.getInstance(getActivity()).get_DATA_UNIT();
                if (unit == 1) {
                    s = getString(R.string.number_of_hectare2) + "(" + getString(R.string.hectare) + ")";
                } else {
                    s = getString(R.string.number_of_acres2) + "(" + getString(R.string.mu) + ")";
                }
                break;
            case 14:
                // The flow label always carries a fixed "(L)" suffix, whatever the unit setting.
                s = getString(R.string.flow) + "(L)";//流量
                break;
            case 15:
                s = getString(R.string.time);
                break;
            case 16:
                s = getString(R.string.some_historical_data);
                break;
            case 17:
                s = getString(R.string.some_clear_history);
                break;
            case 18:
                s = getString(R.string.total_voltage);
                break;
            case 19:
                s = getString(R.string.time_time);
                break;
            case 20:
                s = getString(R.string.some_temperature);
                break;
            case 21:
                s = getString(R.string.some_vol_1);
                break;
            case 22:
                s = getString(R.string.some_vol_2);
                break;
            case 23:
                s = getString(R.string.some_vol_3);
                break;
            case 24:
                s = getString(R.string.some_vol_4);
                break;
            case 25:
                s = getString(R.string.some_vol_5);
                break;
            case 26:
                s = getString(R.string.some_vol_6);
                break;
            case 27:
                s = getString(R.string.some_vol_7);
                break;
            case 28:
                s = getString(R.string.some_vol_8);
                break;
            case 29:
                s = getString(R.string.some_vol_9);
                break;
            case 30:
                s = getString(R.string.some_vol_11);
                break;
        }
        return s;
    }
}
