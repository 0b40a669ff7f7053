/*
 * Shows the sensitivity settings screen as one expandable list of pitch, roll, heading, altitude
 * and other groups, built over lists the presenter supplies. It splits view and presenter like the
 * safety screen: the presenter registers itself through setPresenter while it is constructed, and
 * Write, the confirmed Restore and the drone state broadcasts are forwarded to it. A
 * REFRESH_PARAMETERS event carrying the matching extras clears the model lists and redraws them.
 * showToast and getStr turn the presenter's numeric tags into text.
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

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.ui.expandaListView.NestedExpandaleListView;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.set.adapter.ExpandableListViewAdapter;
import com.bravinor.store.set.sensitivity.SensitivityContract;
import com.bravinor.store.set.sensitivity.SensitivityModel;
import com.bravinor.store.set.sensitivity.SensitivityPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 功能描述：灵敏度设置
 */
public class SensitivityFragment extends ApiListenerFragment implements SensitivityContract.View {
    /**
     * The list view is looked up in onCreateView, so it stays null until the view exists.
     */
    NestedExpandaleListView eListView;
    Button btWrite, btRestore;
    /**
     * Resource ids of the five group headers in display order; a header's index is the
     * groupPosition the expand listener receives.
     */
    private int[] group = {
            R.string.telem_pitch,// 俯仰
            R.string.telem_roll,// 横滚
            R.string.course, // 航向
            R.string.waypoint_altitude, // 高度
            R.string.others// 其他
    };
    /**
     * Stays null until the presenter constructor calls setPresenter at the start of onCreateView.
     */
    private SensitivityContract.Presenter mPresenter;
    private SensitivityModel mSensitivityContractModel = SensitivityModel.getInstance();
    ExpandableListViewAdapter expandableListViewAdapter;

    /**
     * sticky = true makes EventBus deliver the latest sticky MessageEventBus as soon as onStart
     * registers, so a refresh posted as sticky while this screen was stopped still reaches it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus) {
        if (messageEventBus.getMessage().equals(MessageEventBusType.REFRESH_PARAMETERS)) {
            // Both extras must match: num "1" and position 5. For example, num "1" with position 1
            // is ignored here, and a missing position reads as 0.
            String num = messageEventBus.getStringExtra("num");
            int position = messageEventBus.getIntExtra("position", 0);
            Log.e("devlog", "操纵感度刷新" + position);
            if (num.equals("1") && position == 5) {
                refresh();
            }

        }
    }

    /**
     * 刷新列表
     */
    private void refresh() {
        // Empties the view and data lists of all five model sections, one pair per group header,
        // then redraws the expandable list.
        mSensitivityContractModel.getChildViewDataPitch().clear();
        mSensitivityContractModel.getChildDataPitch().clear();
        mSensitivityContractModel.getChildViewDataRoll().clear();
        mSensitivityContractModel.getChildDataRoll().clear();
        mSensitivityContractModel.getChildViewDataCourse().clear();
        mSensitivityContractModel.getChildDataCourse().clear();
        mSensitivityContractModel.getChildViewDataHeight().clear();
        mSensitivityContractModel.getChildDataHeight().clear();
        mSensitivityContractModel.getChildViewDataOther().clear();
        mSensitivityContractModel.getChildDataOther().clear();
        invalidateExpandable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the presenter hands itself back through setPresenter
        new SensitivityPresenter(this, getActivity());
        View view = inflater.inflate(R.layout.fragment_set_sensitivity_layout, null);
        eListView = (NestedExpandaleListView) view.findViewById(R.id.expandable_sensitivity);
        // The adapter is built from the presenter's lists, which is why the presenter is created
        // before anything else in this method.
        expandableListViewAdapter = new ExpandableListViewAdapter(getActivity(), group, mPresenter.getChildViewDataList(),
                mPresenter.getChildDataList());
        // When the adapter needs a group's rows, it asks the presenter to load child data for that
        // position.
        expandableListViewAdapter.setLoadChileViewDataImp(new ExpandableListViewAdapter.LoadChileViewDataImp() {
            @Override
            public void loadChileViewData(int position) {
                mPresenter.updateChileData(position);
            }
        });
        // Keeps one group expanded through the static Entity.selectNum, which the safety screen
        // also uses: negative means none is stored, and expanding a different group collapses the
        // stored one and takes its place.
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
        btWrite = (Button) view.findViewById(R.id.bt_sensitivity_write);
        // Write calls the presenter straight away; Restore first asks for confirmation.
        btWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickWrite();
            }
        });
        btRestore = (Button) view.findViewById(R.id.bt_sensitivity_restore);
        btRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creatRestoreTitleDialog();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        // Starts the presenter on every start and subscribes to EventBus; because the subscription
        // is sticky, a pending sticky event may be delivered during this register call.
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
    public void setPresenter(SensitivityContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Drone userDrone() {
        return getDrone();
    }

    @Override
    public void invalidateExpandable() {
        // Redraws the list from the adapter's current data.
        expandableListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Only the positive button calls the presenter's restore; the negative button and dismissal do
     * nothing.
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
        textMessageNormalDialog.show(getFragmentManager(), textMessageNormalDialog.TAG);
    }


    /**
     * 显示Toast提示
     */
    @Override
    public void showToast(int typeTag) {
        // Maps a presenter tag to a message resource and shows it as a long toast; tags 1 to 9 are
        // mapped, and tags 3 and 6 show the same message.
        String str = null;
        switch (typeTag) {
            case 1:
                str = getString(R.string.parameter_been_written);
                break;
            case 2:
                str = getString(R.string.parameter_write_failed);
                break;
            case 3:
                str = getString(R.string.msg_connect_first);
                break;
            case 4:
                str = getString(R.string.device_unlocked_cant_operated);
                break;
            case 5:
                str = getString(R.string.data_link_miss_check_connection);
                break;
            case 6:
                str = getString(R.string.msg_connect_first);
                break;
            case 7:
                str = getString(R.string.msg_parameters_written_to_drone_error);
                break;
            case 8:
                str = getString(R.string.msg_parameters_written_to_drone);
                break;
            case 9:
                str = getString(R.string.msg_parameters_writting);
                break;
        }
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public String getStr(int typeTag) {
        // Turns a presenter tag from 0 to 12 into a label from string resources; an unmapped tag
        // returns null.
        String str = null;
        switch (typeTag) {
            case 0:
                str = getString(R.string.roll_sensitivity);
                break;
            case 1:
                str = getString(R.string.roll_lead_coefficient);
                break;
            case 2:
                str = getString(R.string.pitch_sensitivity);
                break;
            case 3:
                str = getString(R.string.roll_lead_coefficient);
                break;
            case 4:
                str = getString(R.string.altitude_sensitivity);
                break;
            case 5:
                str = getString(R.string.climb_sensitivity);
                break;
            case 6:
                str = getString(R.string.descent_sensitivity);
                break;
            case 7:
                str = getString(R.string.throttle_reference_value);
                break;
            case 8:
                str = getString(R.string.course_sensitivity);
                break;
            case 9:
                str = getString(R.string.heading_speed_limit);
                break;
            case 10:
                str = getString(R.string.height_damping_coefficient);
                break;
            case 11:
                str = getString(R.string.remote_control_sensitivity);
                break;
            case 12:
                str = getString(R.string.setting_speed_radiu_sensitivity);
                break;
        }
        return str;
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
     * Timeout and disconnect both mark the presenter disconnected, and a restored heartbeat marks
     * it connected. On refresh end, only the presenter is told; the receiver itself redraws
     * nothing.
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
