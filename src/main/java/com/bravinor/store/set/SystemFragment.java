/*
 * Shows the system settings screen: an expandable list with two groups and a recycler list, both
 * filled from lists held by the SystemPresenter that onCreateView creates. The presenter reaches
 * back through the SystemContract.View methods here to redraw either list, show toasts, read the
 * drone and look up labels by numeric id. EventBus messages received between onStart and onStop
 * drive a firmware-upgrade progress dialog and an account-activation dialog, which writes a
 * timestamp parameter to the drone. Local broadcasts about heartbeat, disconnection, serial number
 * and parameter refresh are received only while the API is connected, and each one is forwarded to
 * the presenter.
 */
package com.bravinor.store.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkParameters;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.ui.expandaListView.NestedExpandaleListView;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.ExpandableListViewAdapter;
import com.bravinor.store.set.adapter.RecycleViewAdapter;
import com.bravinor.store.set.dialog.DownloadDialog;
import com.bravinor.store.set.systems.SystemContract;
import com.bravinor.store.set.systems.SystemPresenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View side of SystemContract; nearly every method below uses mPresenter or an adapter, so
 * onCreateView must have run before they are called.
 */
public class SystemFragment extends ApiListenerFragment implements SystemContract.View {

    /**
     * Runs on the main thread for each MessageEventBus posted while the fragment is registered,
     * and branches on the message string; a message matching no branch is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus event) {
        if (event.getMessage().equals(MessageEventBusType.UPGRADE_THE_FIRMWARE2)) {
            // The dialog is built before UPGRADE_THE_FIRMWARE is posted, so the progress and
            // message events that follow find pgDialog non-null.
            createDialog();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPGRADE_THE_FIRMWARE));
        } else if (event.getMessage().equals(MessageEventBusType.UPGRADE_THE_FIRMWARE3)) {
            // Close and progress events can arrive before any dialog was created; the null check
            // then drops them.
            if (pgDialog != null) {
                pgDialog.dismiss();
            }
        } else if (event.getMessage().equals(MessageEventBusType.UPGRADE_THE_FIRMWARE4)) {
            // When the event has no "progress" extra, -1 is passed on to setProgress unchanged.
            int perc = event.getIntExtra("progress", -1);
            if (pgDialog != null) {
                pgDialog.setProgress(perc);
            }
        } else if (event.getMessage().equals(MessageEventBusType.UPGRADE_THE_FIRMWARE5)){
            // Unlike UPGRADE_THE_FIRMWARE2, this path asks for confirmation first; only the
            // confirm callback opens the dialog and posts UPGRADE_THE_FIRMWARE, and cancel does
            // nothing.
            DownloadDialog dg = new DownloadDialog(getActivity());

            dg.setMyClickListener(new DownloadDialog.MyClickListener() {
                @Override
                public void onClickLinstener() {
                    createDialog();
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPGRADE_THE_FIRMWARE));
                }

                @Override
                public void onCancleListener() {

                }
            });
            dg.show();
        } else if (event.getMessage().equals(MessageEventBusType.ACTIVATEANACCOUNT)) {

            // drone is assigned in onCreateView, so this branch relies on the view having been
            // created.
            if (!drone.isConnected()) {
                Toast.makeText(getActivity(), R.string.msg_connect_first,Toast.LENGTH_SHORT).show();
                return;
            }

            DownloadDialog dg = new DownloadDialog(getActivity(),getString(R.string.activate_account),getString(R.string.activate_account_content));
            dg.setMyClickListener(new DownloadDialog.MyClickListener() {
                @Override
                public void onClickLinstener() {
                    // The time is sent in whole seconds by integer division, e.g. 1700000000123 ms
                    // becomes 1700000000. The same Date is read for the log, the parameter and the
                    // local copy, so all three values agree.
                    Date date = new Date(System.currentTimeMillis());
                    List<Parameter> parameterLIst = new ArrayList<Parameter>();
                    parameterLIst.add(new Parameter("GPRS_QXACTTIME",date.getTime()/1000,9));
                    Log.e("dev","写入当前的utc时间:" + (date.getTime()/1000));
                    Parameters newParams = new Parameters(parameterLIst);
                    writeParameters(newParams,(date.getTime()/1000));
                }

                @Override
                public void onCancleListener() {

                }
            });
            dg.show();
        } else if (event.getMessage().equals("delete_flash")){
            if (pgDialog != null) {
                pgDialog.setMessage("正在擦除Flash中,请稍等...");
            }
        } else if (event.getMessage().equals("start_write_flash")){
            if (pgDialog != null){
                pgDialog.setMessage(getActivity().getString(R.string.upgrading_firmware));
            }
        }
    }
    /**
     * The expandable list with one group per entry of group, driven by expandableListViewAdapter.
     */
    NestedExpandaleListView eListView;
    ExpandableListViewAdapter expandableListViewAdapter;
    RecycleViewAdapter recycleViewAdapter;
    /**
     * Taken from the presenter in onCreateView and passed to the expandable adapter; the presenter
     * fills them and then calls invalidateExpandable.
     */
    private List<List<Object>> childDataList;
    private List<List<Map<String,Object>>> childViewDataList;

    /**
     * Title resources of the expandable groups, so there are two groups with positions 0 and 1.
     */
    private int[] group = {R.string.rtk_set, R.string.about_the_ground_station};

    private String uiType = "system";

    /**
     * The most recent upgrade progress dialog; null until createDialog first runs, and replaced on
     * every later call.
     */
    private ProgressDialog pgDialog = null;

    /**
     * Both are set in onCreateView. connected is a snapshot taken at that moment, while other code
     * calls drone.isConnected() afresh.
     */
    private Drone drone;
    private Boolean connected;

    RecyclerView recyclerView;

    @Override
    public void onResume() {
        super.onResume();
        // Requests three parameters only when EntityState holds a drone; the replies are not
        // awaited, so the redraw below shows whatever data the adapter already has.
        if (EntityState.getInstance().myDrone != null) {
            MavLinkParameters.readParameter(EntityState.getInstance().myDrone, "GPRS_QXACTTIME");
            MavLinkParameters.readParameter(EntityState.getInstance().myDrone, "GPRS_VERLOAD");
            MavLinkParameters.readParameter(EntityState.getInstance().myDrone, "GPRS_VER");
        }
        // Safe in lifecycle order because onCreateView, which builds the adapter, runs before
        // onResume.
        invalidateExpandable();
    }

    /**
     * Static and shared by every instance; it lists exactly the five actions that the receiver's
     * switch handles.
     */
    private static final IntentFilter intentFilter = new IntentFilter();
    static {
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.SERIAL_NUMBER");
    }

    /**
     * Heartbeat timeout and disconnection both lead to stateDisconnected. When a parameter refresh
     * ends, group 1 is reloaded before parametersRefreshEnd runs.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":
                    mPresenter.stateDisconnected();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    mPresenter.stateDisconnected();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.SERIAL_NUMBER":
                    mPresenter.setSerialNumber();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED":
                    mPresenter.stateConnected();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    mPresenter.updateChileData(1);
                    mPresenter.parametersRefreshEnd();
                    break;
            }
        }
    };

    @Override
    public void onApiConnected() {
        // Registration follows the API connection, not the view lifecycle, so broadcasts can reach
        // the presenter while the fragment is stopped.
        getBroadcastManager().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Assigned by the SystemPresenter constructor through setPresenter; every later use in
     * onCreateView depends on it being set.
     */
    private SystemContract.Presenter mPresenter;

    @Override
    public void setPresenter(SystemContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View root = inflater.inflate(R.layout.fragment_set_system, null);

        // The presenter registers itself through setPresenter
        new SystemPresenter(this,getActivity());

        eListView = (NestedExpandaleListView) root.findViewById(R.id.expandable_sensitivity);

        // Must follow the presenter construction above, since these calls go through mPresenter.
        childViewDataList = mPresenter.getChildViewDataList();
        childDataList = mPresenter.getChildDataList();

        // The adapter receives the group title ids and the presenter's lists; the four callbacks
        // below route its load and edit events to the presenter.
        expandableListViewAdapter = new ExpandableListViewAdapter(getActivity(), group, childViewDataList, childDataList);

        expandableListViewAdapter.setLoadChileViewDataImp(new ExpandableListViewAdapter.LoadChileViewDataImp() {

            @Override
            public void loadChileViewData(int groupId) {
                // groupId is the group's position, so 1 matches the reload that follows
                // PARAMETERS_REFRESH_ENDED.
                mPresenter.updateChileData(groupId);
            }
        });

        expandableListViewAdapter.setOnChileDataChangedImp(new ExpandableListViewAdapter.OnChileDataChangedImp() {

            @Override
            public void onChileDataChanged(int group, int data) {
                // group is the group position and data the new integer value; the presenter
                // decides what the change means.
                mPresenter.changChileData(group, data);
            }
        });

        expandableListViewAdapter.setOnChildStringDataChangedImp(new ExpandableListViewAdapter.OnChileStringDataChangedImp() {
            @Override
            public void onChileDataChanged(String data) {
                // Carries a single string value from the adapter to the presenter unchanged.
                mPresenter.changeChileStringData(data);
            }
        });

        expandableListViewAdapter.setOnChileMapDataChangedImp(new ExpandableListViewAdapter.OnChileMapDataChangedImp() {
            @Override
            public void onChileMapDataChanged(int type) {
                // Only an integer type is passed; the presenter works out the map-related change
                // from it.
                mPresenter.changeChileMapData(type);
            }
        });

        // Keep only one group expanded at a time
        eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Entity.selectNum is static and holds the expanded group, negative when none.
                // Trace: it starts at -1 and expanding 0 sets it to 0; expanding 1 then collapses
                // 0 and sets it to 1; expanding 1 again changes nothing.
                if (Entity.selectNum < 0) {
                    Entity.selectNum = groupPosition;

                } else if (Entity.selectNum != groupPosition) {
                    eListView.collapseGroup(Entity.selectNum);
                    Entity.selectNum = groupPosition;
                }
            }
        });
        eListView.setAdapter(expandableListViewAdapter);

        // Placed after the presenter exists, because initRecycle reads its recycler lists.
        initRecycle(root);

        // getDrone comes from ApiListenerFragment; the activation and write paths use this field
        // later.
        drone = getDrone();
        connected = drone.isConnected();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so upgrade progress posted while
        // the fragment is stopped never reaches pgDialog.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a new horizontal dialog that runs from 0 to 100 on every call and stores it in
     * pgDialog. Pressing its negative button already closes it, because AlertDialog buttons
     * dismiss their dialog. The confirmation's negative button then posts "cancle_update", while
     * its positive button builds a fresh dialog, which starts again at 0 with the initial message.
     */
    public void createDialog() {
        pgDialog = new ProgressDialog(getActivity(), R.style.myProgressDialog);

        // Back can dismiss the dialog without posting "cancle_update"; only touches outside are
        // blocked.
        pgDialog.setCancelable(true);
        pgDialog.setCanceledOnTouchOutside(false);
        pgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pgDialog.setTitle(getActivity().getString(R.string.firmware_upgrade));
        pgDialog.setMessage("准备升级,请耐心等待...");
        pgDialog.setMax(100);
        pgDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("是否取消固件升级?");
                builder.setCancelable(false);
                builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pgDialog.cancel();
                        dialog.dismiss();
                        EventBus.getDefault().post(new MessageEventBus("cancle_update"));
                    }
                });

                builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pgDialog.cancel();
                        createDialog();
                    }
                });
                builder.show();
            }
        });

        pgDialog.show();

        // Width is 40% of the real screen width, cast down to int; e.g. 1080 px gives 432 px, and
        // the height wraps the content.
        if (pgDialog != null) {
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            double x = dm.widthPixels;
            x = x * .4;
            pgDialog.getWindow().setLayout((int) x, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Uses the presenter's two recycler lists and only reacts when an item reports 0, posting
     * MAIN_UPDATE_APP; other values are ignored.
     */
    private void initRecycle(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_set);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recycleViewAdapter = new RecycleViewAdapter(mPresenter.getRecyclerViewDataList(), mPresenter.getRecyclerDataList());

        recycleViewAdapter.setContext(getActivity());
        recycleViewAdapter.setOnDataChangedImp(new RecycleViewAdapter.OnDataChangedImp() {
            @Override
            public void onDataChanged(int data) {
                if (data == 0) {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAIN_UPDATE_APP));
                }
            }
        });
        recyclerView.setAdapter(recycleViewAdapter);
    }

    /**
     * Lets the presenter reach the drone through this fragment.
     */
    @Override
    public Drone userDrone() {
        return getDrone();
    }

    /**
     * Called by the presenter after it changes the child lists, and by onResume and
     * writeParameters.
     */
    @Override
    public void invalidateExpandable() {
        expandableListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void invalidateRecycle() {
        // The recycler adapter exists only after initRecycle, which runs in onCreateView.
        recycleViewAdapter.notifyDataSetChanged();
    }

    /**
     * Types 1 to 3 pick a message; any other type shows a long toast with empty text.
     */
    @Override
    public void showToast(int type) {
        String str = "";
        switch (type) {
            case 1:
                str = getString(R.string.screen_orientation_summary);
                break;
            case 2:
                str = getString(R.string.failed_obtain_information_connection);
                break;
            case 3:
                str = getString(R.string.password_input_error);
                break;
        }
        Toast toast = Toast.makeText(getActivity(), str, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Connection is checked again because it can drop while the activation dialog is open. Only
     * when drone.writeParameters returns true is the seconds value saved as a string in
     * ParamEntity and the list redrawn; a false return shows the error toast.
     */
    private void writeParameters(Parameters parameters,long time) {
        if (drone.isConnected()) {
            if (!drone.writeParameters(parameters)){
                Toast.makeText(getActivity(), R.string.msg_parameters_written_to_drone_error,Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(), "激活成功", Toast.LENGTH_LONG).show();
                ParamEntity.getInstance(getActivity()).setGPRS_QXACTTIME(String.valueOf(time));
                invalidateExpandable();
            }
        }else{
            Toast.makeText(getActivity(), R.string.msg_connect_first,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps label ids 0 to 56 to text, and any other id returns null. Ids 32 to 34 reuse the same
     * resources as 1 to 3, and id 37 is a literal rather than a resource.
     */
    @Override
    public String getStr(int id) {
        String str = null;
        switch (id) {
            case 0:
                str = getString(R.string.system_language);
                break;
            case 1:
                str = getString(R.string.system_language_1);
                break;
            case 2:
                str = getString(R.string.system_language_2);
                break;
            case 3:
                str = getString(R.string.system_language_3);
                break;
            case 4:
                str = getString(R.string.system_language_broadcast);
                break;
            case 5:
                str = getString(R.string.system_choose_map);
                break;
            case 6:
                str = getString(R.string.system_choose_map_google);
                break;
            case 7:
                str = getString(R.string.system_flight_distance);
                break;
            case 8:
                str = getString(R.string.system_land_version);
                break;
            case 9:
                str = getString(R.string.system_gujian_version);
                break;
            case 10:
                str = getString(R.string.system_flight_serial);
                break;
            case 11:
                str = getString(R.string.system_more_help);
                break;
            case 12:
                str = getString(R.string.system_choose_map_gaode);
                break;
            case 13:
                str = getString(R.string.menu_drone_setup);
                break;
            case 14:
                str = getString(R.string.video_view_value);
                break;
            case 15:
                str = getString(R.string.video_view_value_0);
                break;
            case 16:
                str = getString(R.string.video_view_value_1);
                break;
            case 17:
                str = getString(R.string.video_view_value_2);
                break;
            case 18:
                str = getString(R.string.map_type_0);
                break;
            case 19:
                str = getString(R.string.map_type_1);
                break;
            case 20:
                str = getString(R.string.Correction0);
                break;
            case 21:
                str = getString(R.string.Correction1);
                break;
            case 22:
                str = getString(R.string.Correction2);
                break;
            case 23:
                str = getString(R.string.coordinate_switch);
                break;
            case 24:
                str = getString(R.string.preferences_flight_use_time);
                break;
            case 25:
                str = getString(R.string.system_control_sensitivity);
                break;
            case 26:
                str = getString(R.string.system_data_unit);
                break;
            case 27:
                str = getString(R.string.mu);
                break;
            case 28:
                str = getString(R.string.hectare);
                break;
            case 29:
                str = getString(R.string.connect_type);
                break;
            case 30:
                str = getString(R.string.all_parameters);
                break;
            case 31:
                str = getString(R.string.pref_title_language);
                break;
            case 32:
                str = getString(R.string.system_language_1);
                break;
            case 33:
                str = getString(R.string.system_language_2);
                break;
            case 34:
                str = getString(R.string.system_language_3);
                break;
            case 35:
                str = getString(R.string.setSiYiType);
                break;
            case 36:
                str = getString(R.string.bluetooth);
                break;
            case 37:
                str = "A-usb";
                break;
            case 38:
                str = getString(R.string.system_language_4);
                break;
            case 39:
                str = getString(R.string.system_language_5);
                break;
            case 40:
                str = getString(R.string.file_check);
                break;
            case 41:
                str = getString(R.string.connect_mapping_equipment);
                break;
            case 42:
                str = getString(R.string.connectRTK);
                break;
            case 43:
                str = getString(R.string.connectRTK_Moblie);
                break;
            case 44:
                str = getString(R.string.connect_siyi_equipment);
                break;
            case 45:
                str = getString(R.string.connect_fengying_equipment);
                break;
            case 46:
                str = getString(R.string.connect_RTK_Airborne_Torbetra);
                break;
            case 47:
                str = getString(R.string.connectSiYi);
                break;
            case 48:
                str = getString(R.string.connectBD);
                break;
            case 49:
                str = getString(R.string.menu_connect_plane);
                break;
            case 50:
                str = getString(R.string.device_type);
                break;
            case 51:
                str = getString(R.string.jms_mapping);
                break;
            case 52:
                str = getString(R.string.aircraft_position_lock);
                break;
            case 53:
                str = getString(R.string.version_4g);
                break;
            case 54:
                str = getString(R.string.Broadcast_frequency);
                break;
            case 55:
                str = getString(R.string.kml);
                break;
            case 56:
                str = getString(R.string.connect_RTK_base_station);
                break;
        }
        return str;
    }
}
