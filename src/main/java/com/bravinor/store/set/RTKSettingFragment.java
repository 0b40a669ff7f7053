/*
 * Settings page that configures a receiver's RTK link as base or rover, over one of three link
 * types, and sends the result to the device through the shared device helper. The user picks a
 * role, which is kept in rtkTypeValue, and a link type, which is kept in linkTypeValue. The Set
 * button then saves the form into ParamEntity and sends the matching device command. Results come
 * back through listener callbacks: station-set results, server-connection status codes and GGA
 * fixes. A base on the built-in link first averages ten fixes; a base on a network link waits for
 * a quality-4 fix. Both paths end in mHandler, which sends the base point. One ProgressDialog
 * field is shared by every step; serverStatus and getPrepareProgressDialog replace it, and the
 * station listener dismisses it.
 */
package com.bravinor.store.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.rtk.TorbetraRtkUtil;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.MountPointListAdapter;
import com.bravinor.store.set.rtks.RTKSettingContract;
import com.bravinor.store.set.rtks.RTKSettingPresenter;
import com.torbetra.bluetooth.GeneralBluetooth;
import com.torbetra.bluetooth.OnSetStationListener;
import com.torbetra.command.OnGetGGAListener;
import com.torbetra.hpcdif.OnServerConnectedStatusListener;
import com.torbetra.model.BLH;
import com.torbetra.model.GGAData;
import com.torbetra.model.ParamSetting;
import com.meldara.communication.HpcDiffManager;
import com.meldara.communication.object.CorsNode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Page view in the RTK settings contract. The role and link-type fields persist across view
 * rebuilds while the instance lives, and onCreateView restores the selection from them.
 */
public class RTKSettingFragment extends ApiListenerFragment implements RTKSettingContract.View{

    //SmoothAverage
    public static final int  SMOOTH_AVERAGE_TAG = 0X1;

    /**
     * Assigned only through setPresenter; onCreateView constructs the presenter but does not keep
     * the instance itself.
     */
    private RTKSettingContract.Presenter        mPresenter;


    private ParamEntity paramEntity;
    /**
     * Stays null until onCreateView fetches the helper, so onResume and every click handler rely
     * on onCreateView having run first.
     */
    private GeneralBluetooth mGeneralBluetooth = null;
    ParamSetting setting = ParamSetting.getParamSetting();

    //内置-选择 0-差分站  1-移动站
    private int rtkTypeValue = 0;
    //连接方式  0-内置  1-CORS  2-千寻
    private int linkTypeValue = 0;
    private RadioButton button_qx;
    private RadioButton button_cors;

    /**
     * Holds the latest fix delivered to OnGetNewGGAListener, whatever its quality.
     */
    private GGAData ggaData;
    LinearLayout linearLayout;
    LinearLayout jizaiduan_txt;

    /**
     * Setting panels for link types 0, 1 and 2 in that order; exactly one is visible after
     * onCreateView or a radio change.
     */
    RelativeLayout radioInside, qxRela, corsRela;
    EditText editNode;
    private Button getNode;
    private ProgressDialog mProgressDialog;

    private TextView fireVersion;

    private TextView qianxunAccount;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The device helper outlives this page: its results no longer reach the closed page.
        mGeneralBluetooth.setOnSetStationListener(null);
    }

    @Override
    public void onResume() {
        // Repeats the mode switch from onCreateView, because EntityState.rtkType can change while
        // the page is away and the view is kept. Mode 2 hides the role selector and the link-type
        // 2 button, and shows the firmware version and saved user instead.
        super.onResume();
        if (EntityState.getInstance().rtkType == 2){
            jizaiduan_txt.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            button_qx.setVisibility(View.GONE);
            // The firmware version is read from the device helper's command structure each time
            // the page resumes, so it reflects the latest value that structure holds.
            fireVersion.setText(getString(R.string.rtk_version) + mGeneralBluetooth.getCommandStructure().getFirmwareVersion());
            qianxunAccount.setText(getString(R.string.qianxun_account) + paramEntity.getRoverUser());
            button_cors.setText(getString(R.string.rtk_rover_cors));

        } else {
            button_qx.setVisibility(View.VISIBLE);
            jizaiduan_txt.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            button_cors.setText(getString(R.string.rtk_shoubo_cors));
        }
    }

    /**
     * Builds the page in a fixed order. The helper and its station listener are set up first, then
     * the progress dialog and preferences, then the views, which the click handlers capture. The
     * station listener is registered here and cleared in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the presenter
        new RTKSettingPresenter(this, getActivity());
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rtksetting, container, false);
        getNode = view.findViewById(R.id.get_node);
        jizaiduan_txt  = view.findViewById(R.id.jizaiduan_txt);
        fireVersion = view.findViewById(R.id.fire_version);
        qianxunAccount = view.findViewById(R.id.qianxun_account);

        // The helper is obtained per activity call, but the same listener field is re-registered
        // later by the mode-2 CORS path.
        mGeneralBluetooth = GeneralBluetooth.getGeneralBluetooth(getActivity());
        mIOnSetStationListener = new IOnSetStationListener();
        mGeneralBluetooth.setOnSetStationListener(mIOnSetStationListener);

        // Creates the shared dialog early, so getMountPoint and the built-in path of the Set
        // button find it non-null.
        getPrepareProgressDialog();

        paramEntity = ParamEntity.getInstance(getActivity());
        radioInside = view.findViewById(R.id.radion_inside_setting_id);
        corsRela = view.findViewById(R.id.shoubu_chafen_cors_settings);
        qxRela = view.findViewById(R.id.shoubu_chafen_qianxun_settings);
        linearLayout = view.findViewById(R.id.inside_linear);
        txtBase = view.findViewById(R.id.base_txt);

        // rtkTypeValue starts at 0, so a first visit shows the base background; after a view
        // rebuild, the last tapped role is shown.
        if (rtkTypeValue == 0 ) {
            linearLayout.setBackground(getResources().getDrawable(R.drawable.right_base_checked));
        } else {
            linearLayout.setBackground(getResources().getDrawable(R.drawable.left_rover_checked));
        }
        // Role taps only change the field and the background; nothing reaches the device until Set
        // is pressed.
        txtBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtkTypeValue = 0;
                linearLayout.setBackground(getResources().getDrawable(R.drawable.right_base_checked));
            }
        });
        TextView txtRover = view.findViewById(R.id.rover_txt);
        txtRover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtkTypeValue = 1;
                linearLayout.setBackground(getResources().getDrawable(R.drawable.left_rover_checked));
            }
        });

         button_qx = view.findViewById(R.id.way_qx);
         button_cors = view.findViewById(R.id.way_cors);

        RadioGroup way = view.findViewById(R.id.base_way_choose);

        // Mode 2 is read from the EntityState singleton; in that mode the link-type 2 button is
        // hidden, and the CORS button gets the rover label.
        if (EntityState.getInstance().rtkType == 2){
            jizaiduan_txt.setVisibility(View.VISIBLE);
            fireVersion.setText(getString(R.string.rtk_version) + mGeneralBluetooth.getCommandStructure().getFirmwareVersion());
            qianxunAccount.setText(getString(R.string.qianxun_account) + paramEntity.getRoverUser());
            linearLayout.setVisibility(View.GONE);
            button_qx.setVisibility(View.GONE);
            button_cors.setText(getString(R.string.rtk_rover_cors));

        } else {
            jizaiduan_txt.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            button_qx.setVisibility(View.VISIBLE);
            button_cors.setText(getString(R.string.rtk_shoubo_cors));
        }

        // The saved link type is checked before the change listener is attached, so this initial
        // check does not reach the listener; the panels are therefore shown here directly.
        if (linkTypeValue == 0) {
            way.check(R.id.way_radio_inside);
            radioInside.setVisibility(View.VISIBLE);
            corsRela.setVisibility(View.GONE);
            qxRela.setVisibility(View.GONE);
        } else if (linkTypeValue == 1) {
            way.check(R.id.way_cors);
            corsRela.setVisibility(View.VISIBLE);
            radioInside.setVisibility(View.GONE);
            qxRela.setVisibility(View.GONE);
        } else if (linkTypeValue == 2) {
            way.check(R.id.way_qx);
            qxRela.setVisibility(View.VISIBLE);
            corsRela.setVisibility(View.GONE);
            radioInside.setVisibility(View.GONE);
        }
        // Keeps linkTypeValue and the visible panel in step; any other checked id changes neither.
        way.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.way_radio_inside) {
                    linkTypeValue = 0;
                    radioInside.setVisibility(View.VISIBLE);
                    corsRela.setVisibility(View.GONE);
                    qxRela.setVisibility(View.GONE);
                } else if (checkedId == R.id.way_cors) {
                    linkTypeValue = 1;
                    corsRela.setVisibility(View.VISIBLE);
                    radioInside.setVisibility(View.GONE);
                    qxRela.setVisibility(View.GONE);
                } else if (checkedId == R.id.way_qx) {
                    linkTypeValue = 2;
                    qxRela.setVisibility(View.VISIBLE);
                    corsRela.setVisibility(View.GONE);
                    radioInside.setVisibility(View.GONE);
                }
            }
        });

        //内置
        final EditText editID = view.findViewById(R.id.this_base_id);
        // ID, IP, port, user and password show the saved value only as a hint, so the field stays
        // empty until typed into. The node and the link-type 2 fields are filled as real text, so
        // their saved value is read back unchanged.
        if (!paramEntity.getRoverID().equals(""))
            editID.setHint(paramEntity.getRoverID());
        //CORS-account
        final EditText editIp = view.findViewById(R.id.cors_ip_address);
        if (!paramEntity.getRoverIP().equals(""))
            editIp.setHint(paramEntity.getRoverIP());
        final EditText editPort = view.findViewById(R.id.cors_port_move);
        if (!paramEntity.getRoverPort().equals(""))
            editPort.setHint(paramEntity.getRoverPort());
        final EditText editUser = view.findViewById(R.id.cors_user_move);
        if (!paramEntity.getRoverUser().equals(""))
            editUser.setHint(paramEntity.getRoverUser());
        final EditText editPass = view.findViewById(R.id.cors_password_move);
        if (!paramEntity.getRoverPass().equals(""))
            editPass.setHint(paramEntity.getRoverPass());
        editNode = view.findViewById(R.id.cors_node_move);
        if (!paramEntity.getRoverNode().equals(""))
            editNode.setText(paramEntity.getRoverNode());
        //千寻
        final EditText deviceId = view.findViewById(R.id.this_device_id);
        if (!paramEntity.getMyDeviceID().equals(""))
            deviceId.setText(paramEntity.getMyDeviceID());
        final EditText deviceType = view.findViewById(R.id.this_device_type);
        if (!paramEntity.getMyDeviceType().equals(""))
            deviceType.setText(paramEntity.getMyDeviceType());
        final EditText qxKey = view.findViewById(R.id.qx_app_key);
        if (!paramEntity.getQxAppkey().equals(""))
            qxKey.setText(paramEntity.getQxAppkey());
        final EditText qxSecert = view.findViewById(R.id.qx_app_secret);
        if (!paramEntity.getQxAppSecret().equals(""))
            qxSecert.setText(paramEntity.getQxAppSecret());

        // Looks up mount points from whatever IP and port are typed; hint values are not used
        // here, so empty fields make the lookup fail.
        getNode.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                getMountPoint(editIp.getText().toString(), editPort.getText().toString());
            }
        });
        Button btnSet = view.findViewById(R.id.set_button);
        // Reads every field, saves the rover values, then chooses one device command by mode, link
        // type and role. Base setups end in a BaseUHF result, and rover setups end in the result
        // for their own command.
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /******** 首先获取并设置好内置数传和CORS的各个参数 ********/
                String id = editID.getText().toString();
                String ip = editIp.getText().toString();
                String port = editPort.getText().toString();
                String user = editUser.getText().toString();
                String pass = editPass.getText().toString();
                String node = editNode.getText().toString();
                String devID = deviceId.getText().toString();
                String devType = deviceType.getText().toString();
                String qxAppKey = qxKey.getText().toString();
                String qxAppSecert = qxSecert.getText().toString();

                // An empty IP, user or password falls back to the hint, which holds the previously
                // saved value. Port and node get no fallback; the non-2 CORS branch refuses an
                // empty port with a toast.
                if (ip.equals(""))
                    ip = editIp.getHint().toString();
                if (pass.equals(""))
                    pass = editPass.getHint().toString();
                if (user.equals(""))
                    user = editUser.getHint().toString();

                //保存设置的参数:
                paramEntity.setRoverID(id);
                // The rover values are saved before any check below, so a setup that is later
                // refused still overwrites the stored fields.
                paramEntity.setRoverIP(ip);
                paramEntity.setRoverPort(port);
                paramEntity.setRoverUser(user);
                paramEntity.setRoverPass(pass);
                paramEntity.setRoverNode(node);

                // In mode 2 there is no role choice and no branch for link type 2; only CORS (1)
                // and built-in (0) send anything.
                if (EntityState.getInstance().rtkType == 2) {
                    if (linkTypeValue == 1) {
                        // After the hint fallback, an empty IP, user or password means that
                        // neither the field nor its hint had a value.
                        if (ip.equals("") || port.equals("") || user.equals("") || pass.equals("") || node.equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.para_input_error), Toast.LENGTH_SHORT).show();
                        } else {
                            mGeneralBluetooth.setRoverCORS(ip, Integer.valueOf(port), user, pass, node);
                        }
                        // Registers the station listener again, so the RoverCORS result reaches
                        // this page even if the helper's listener was replaced elsewhere.
                        mGeneralBluetooth.setOnSetStationListener(mIOnSetStationListener);
                    } else if (linkTypeValue == 0) {
                        //下发内置
                        if (!id.equals("")) {
                            // An empty ID in mode 2 sends nothing and shows no message.
                            mGeneralBluetooth.setRoverUHF(id);
                        }
                    }
                } else {
                    /*内置 Begin*/
                    if (linkTypeValue == 0) {
                        // Base on the built-in link: the point is averaged first. Fixes flow to
                        // onSmoothListener, then to smoothAveragePoint, then to an
                        // SMOOTH_AVERAGE_TAG message, which sends setBaseUHF; the BaseUHF result
                        // closes this dialog.
                        if (rtkTypeValue == 0) {    //差分站
                            mProgressDialog.setMessage(getResources().getString(R.string.is_moving_point));
                            mProgressDialog.show();
                            // fixes from an earlier setting are dropped, so averaging starts anew
                            mSmoothGGADataList.clear();
                            mGeneralBluetooth.setOnGetGGAListener(onSmoothListener);

                        } else if (rtkTypeValue == 1) { //移动站

                            // The dialog is shown before the ID check, so with an empty ID it
                            // stays open, because no RoverUHF result will arrive to dismiss it.
                            mProgressDialog.setMessage(getResources().getString(R.string.is_setting_base_point));
                            mProgressDialog.show();
                            if (!id.equals("")) {
                                mGeneralBluetooth.setRoverUHF(id);
                            } else
                                Toast.makeText(getActivity(), R.string.is_setting_base_point_null, Toast.LENGTH_SHORT).show();
                        }
                    }
                    /*内置 End*/

                    /*CORS Begin*/
                    else if (linkTypeValue == 1) {
                        // Returning here skips everything below; the values already saved above
                        // stay saved.
                        if (port.equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.para_input_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (rtkTypeValue == 0) {    //差分站
                            // The base and rover roles send the same network command. Only the
                            // base adds a GGA listener, which later sends a base point from
                            // EntityState once a quality-4 fix arrives.
                            mGeneralBluetooth.setRoverHpcCORS(ip, Integer.valueOf(port), user, pass, node);
                            // Replaces the shared dialog with a five-step progress dialog and
                            // starts listening for connection status codes.
                            serverStatus();
                            mGeneralBluetooth.setOnGetGGAListener(new OnGetNewGGAListener());

                        } else if (rtkTypeValue == 1) { //移动站
                            mGeneralBluetooth.setRoverHpcCORS(ip, Integer.valueOf(port), user, pass, node);
                            serverStatus();
                        }
                    }
                    /*CORS End*/

                    /*千寻 begin*/
                    else if (linkTypeValue == 2) {

                        //保存千寻账号设置的参数:
                        paramEntity.setMyDeviceID(devID);
                        // The link-type 2 fields are saved only when that link type is applied,
                        // unlike the rover fields, which are saved on every press.
                        paramEntity.setMyDeviceType(devType);
                        paramEntity.setQxAppkey(qxAppKey);
                        paramEntity.setAppSecret(qxAppSecert);

                        // As with CORS, both roles send the same command, and only the base also
                        // waits for a quality-4 fix.
                        if (rtkTypeValue == 0) {    //差分站
                            mGeneralBluetooth.setRoverHpcQx(qxAppKey, qxAppSecert, devID, devType);
                            serverStatus();
                            mGeneralBluetooth.setOnGetGGAListener(new OnGetNewGGAListener());

                        } else if (rtkTypeValue == 1) { //移动站
                            mGeneralBluetooth.setRoverHpcQx(qxAppKey, qxAppSecert, devID, devType);
                            serverStatus();
                        }
                    }
                    /*千寻 end*/
                }
            }
        }
        );

        return view;
    }


    /**
     * 获取挂载点列表
     */
    private void getMountPoint(String hostName, String port) {
        // Recreates the dialog only if it is missing; otherwise the shared one is reused with a
        // new message.
        if (mProgressDialog == null) {
            mProgressDialog = getPrepareProgressDialog();
        }
        mProgressDialog.setMessage(getString(R.string.app_set_rover_getting_mountpoint));
        mProgressDialog.show();
        MyGetSourceNodeTask getSourceNodeTask = new MyGetSourceNodeTask();
        // The task runs on a background thread, and its result is handled back on the main thread
        // in onPostExecute.
        getSourceNodeTask.execute(new String[]{hostName.toString(), port});

    }


    /**
     * 异步获取挂载点列表
     */
    private class MyGetSourceNodeTask extends AsyncTask<String, Integer, List<CorsNode>> {
        @Override
        protected List<CorsNode> doInBackground(String... arg0) {
            // The port text is parsed on the background thread. An empty port, or one that is no
            // int (such as digits past its range), returns null, as a failed lookup does.
            if (arg0[1].equals("")) {
                return null;
            }
            try {
                return HpcDiffManager.getInstance().getSourceNode(arg0[0], Integer.parseInt(arg0[1]));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CorsNode> result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(getActivity(), R.string.app_set_rover_get_mountpoint_failed, Toast.LENGTH_SHORT).show();
            } else {
                showMountPointDialog(result);
            }
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the mount points in a list inside an alert dialog; picking one writes its MountPoint
     * into the node field, which the Set button then sends.
     */
    private void showMountPointDialog(List<CorsNode> mountPoints) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_set_rover_choose_mountpoint);

        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_mountpoint_dialog, null);
        builder.setView(convertView);
        // The dialog is created before the list is wired, so the item click handler can dismiss
        // it.
        final AlertDialog dialog = builder.create();

        // If inflation or the list lookup fails, the method returns without showing anything; the
        // progress dialog was already dismissed by the caller.
        if (convertView == null) {
            return;
        }

        ListView lv_mountPoints = (ListView) convertView.findViewById(R.id.lv_mountpoint);

        if (lv_mountPoints == null) {
            return;
        }

        MountPointListAdapter adapter = new MountPointListAdapter(getActivity(), mountPoints);
        adapter.setOnItemClickListener(new MountPointListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CorsNode bean) {
                editNode.setText(bean.MountPoint);
                dialog.dismiss();
            }
        });
        lv_mountPoints.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Replaces the shared field with a new dialog on each call, so later dismiss calls reach only
     * the newest one.
     */
    private ProgressDialog getPrepareProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        return mProgressDialog;
    }

    private TextView txtBase;

    /**
     * Settings for averaging: at least quality 1 per fix and ten fixes in total; mSmoothBLH holds
     * the averaged point that the handler sends.
     */
    private BLH mSmoothBLH = new BLH();
    private int mSmoothQuality = 0x1;
    private int mSmoothTimes = 10;

    /**
     * Tracks the network setup as five steps. Codes 101, 104 and 106 move progress to 1, 2 and 3.
     * Code 200 moves it to 4 for a base, which then waits for a fix, and to 5 for a rover, which
     * closes the dialog. Codes 102, 105 and 107 only change the message.
     */
    private void serverStatus() {
        mProgressDialog = getPrepareProgressDialog();
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(5);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMessage(getActivity().getResources().getString(R.string.msg_wait_to_set));

        // The dialog is brand new from getPrepareProgressDialog, so it is not yet showing here and
        // is always shown.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        // Replaces any earlier status listener on the helper, so only the newest setup reports
        // progress.
        mGeneralBluetooth.setOnServerConnectedStatusListener(new OnServerConnectedStatusListener() {

            @Override
            public void onStatusChanaged(int statusCode, String statusMessage) {
                switch (statusCode) {
                    case 101:
                        // Each success code advances only if progress is still below its step, so
                        // a repeated or late code never moves progress back. For example, a 104
                        // after 106 leaves progress at 3.
                        if (mProgressDialog != null && mProgressDialog.getProgress() < 1) {
                            mProgressDialog.setProgress(1);
                            mProgressDialog.setMessage(getString(R.string.network_is_available));
                        }
                        break;
                    case 102:
                        // Failure codes leave progress and visibility unchanged; the dialog stays
                        // open with the failure text.
                        mProgressDialog.setMessage(getString(R.string.network_is_unavailable));
                        break;
                    case 104:
                        if (mProgressDialog != null && mProgressDialog.getProgress() < 2) {
                            mProgressDialog.setProgress(2);
                            mProgressDialog.setMessage(getString(R.string.server_is_connected));
                        }
                        break;
                    case 105:
                        mProgressDialog.setMessage(getString(R.string.server_is_not_connected));
                        break;
                    case 106:
                        if (mProgressDialog != null && mProgressDialog.getProgress() < 3) {
                            mProgressDialog.setProgress(3);
                            mProgressDialog.setMessage(getString(R.string.user_pass_is_success));
                        }
                        break;
                    case 107:
                        mProgressDialog.setMessage(getString(R.string.user_pass_is_fail));
                        break;
                    // For a base, 200 starts waiting for a quality-4 fix, and the dialog stays
                    // open until the BaseUHF result. The progress guard keeps a repeated 200 from
                    // adding more listeners.
                    case 200:
                        if (rtkTypeValue == 0) {
                            if (mProgressDialog != null && mProgressDialog.getProgress() < 4) {
                                mProgressDialog.setProgress(4);
                                mProgressDialog.setMessage(getString(R.string.going_rtk_state));
                                mGeneralBluetooth.setOnGetGGAListener(new OnGetNewGGAListener());
                            }
                        } else {
                            // For a rover, 200 ends the setup by moving progress to the last step
                            // and closing the dialog.
                            mProgressDialog.setProgress(5);
                            mProgressDialog.setMessage(getString(R.string.set_done));
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }

                        break;
                }
            }

        });
    }

    /**
     * Latest fix seen by OnSmoothListener, kept between callbacks.
     */
    private GGAData mSmoothGga;

    /**
     * Android获取经纬度
     */
    private class OnSmoothListener implements OnGetGGAListener {

        /**
         * Passes on only fixes at or above the minimum quality; smoothAveragePoint checks the
         * quality again before storing a fix.
         */
        @Override
        public void onGetNew(Object object) {
            mSmoothGga = (GGAData) object;
            if (mSmoothGga.getQualityFactor() >= mSmoothQuality) {
                smoothAveragePoint(mSmoothGga, mSmoothQuality, mSmoothTimes);
            }
        }
    }

    /**
     * Fixes gathered for one averaging run; it is cleared on each built-in base Set, and once it
     * is full, smoothAveragePoint computes the average.
     */
    private List<GGAData> mSmoothGGADataList = new ArrayList<>();

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * the fragment; the device sends happen there, whatever thread delivered the fix.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // The averaged point is sent only if the mode, role and link type still match a
            // built-in base, since the user could change them while averaging ran.
            if (what == SMOOTH_AVERAGE_TAG) {
                if (EntityState.getInstance().rtkType != 2) {
                    if (rtkTypeValue == 0 && linkTypeValue == 0) {
                        //更新界面信息
                        mProgressDialog.setMessage(getString(R.string.is_setting_base_point));
                        // Sends the three values of the averaged mSmoothBLH with 0.0 as the last
                        // argument; the BaseUHF station result closes the dialog.
                        mGeneralBluetooth.setBaseUHF(mSmoothBLH.getObs1(), mSmoothBLH.getObs2(), mSmoothBLH.getObs3(), 0.0);
                    }
                }

            }else {
                // Message 2 comes from OnGetNewGGAListener; it sends the point held in
                // EntityState.rtkPoint rather than an average, for a base in any mode but 2.
                if (what == 2) {
                    if (EntityState.getInstance().rtkType != 2) {
                        if (rtkTypeValue == 0) {
                            //更新界面信息
                            mProgressDialog.setMessage(getString(R.string.is_setting_base_point));
                            mGeneralBluetooth.setBaseUHF(EntityState.getInstance().rtkPoint.lat_Degrees,
                                    EntityState.getInstance().rtkPoint.lon_Degrees, EntityState.getInstance().rtkPoint.height, 0.0);
                        }
                    }

                }
            }
        }
    };

    /**
     * Created in onCreateView and registered with the helper there and again on the mode-2 CORS
     * path.
     */
    private IOnSetStationListener mIOnSetStationListener;

    /**
     * Turns each station-set result into a dismissed dialog, a toast and, when speech is on, a
     * spoken message.
     */
    private class IOnSetStationListener implements OnSetStationListener {

        @Override
        public void OnSetStation(String stationName, boolean isSetSuccess) {
            Log.e("shuju", "===" + stationName);

            // Cases are matched on the station name the helper reports; any other name is ignored.
            switch (stationName) {
                case "BaseUHF":
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_base_success), Toast.LENGTH_SHORT).show();
                        // Speech is on only when the stored setting equals the text "1.0"; the
                        // spoken text is the same string as the toast.
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_base_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_base_error), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_base_error)));
                        }
                    }
                    break;
                case "RoverUHF":
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_mobile_success), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_mobile_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_mobile_error), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_mobile_error)));
                        }
                    }
                    break;
                case "RoverHpcCORS":
                    // The network cases check only isShowing, with no null check, unlike the two
                    // built-in cases above.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_shoubo_cors_success), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_shoubo_cors_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_shoubo_cors_error), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_shoubo_cors_error)));
                        }
                    }
                    break;
                case "RoverHpcQx":
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_mobile_qianxun_success), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_mobile_qianxun_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_mobile_qianxun_error), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_mobile_qianxun_error)));
                        }
                    }
                    break;
                case "RoverCORS":
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_net_cors_success), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_net_cors_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_net_cors_error), Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                    .putExtra(MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK, getString(R.string.set_net_cors_error)));
                        }
                    }
                    break;

                // Unknown station names leave the dialog and the messages as they were.
                default:
                    break;
            }
        }
    };

    /************************************************************************
     * Android获取经纬度算法
     */
    public void smoothAveragePoint(GGAData gga, int averageQuality,
                                   int averageTimes) {

        // Builds the average in two phases. Calls fill the list until it holds averageTimes fixes;
        // the next call, with the list full, computes the mean. Later calls with a larger count do
        // nothing.
        int count = mSmoothGGADataList.size();
        // Fixes below averageQuality are dropped here too, so only qualifying fixes count toward
        // the total.
        if ((count < averageTimes)) {
            if (gga.getQualityFactor() < averageQuality) {
                return;
            }
            mSmoothGGADataList.add(gga);
        } else if (count == averageTimes) {
            // The smoothing listener is removed before averaging, so no further fixes are added to
            // this run.
            mGeneralBluetooth.removeOnGetGGAListener(onSmoothListener);

            // Reached only when averageTimes is 0, which keeps the division below from using a
            // zero count.
            if (count == 0) {
                return;
            }

            // start from zero so a repeated averaging does not add onto the previous result
            mSmoothBLH.B = 0;
            mSmoothBLH.L = 0;
            mSmoothBLH.H = 0;

            // Sums B, L and H over all stored fixes, then divides by count. For example, ten fixes
            // with B values from 30.00000 to 30.00009, in steps of 0.00001, sum to 300.00045 and
            // give a mean B of 30.000045.
            for (GGAData g : mSmoothGGADataList) {
                mSmoothBLH.B += g.getCoordB();
                mSmoothBLH.L += g.getCoordL();
                mSmoothBLH.H += g.getCoordH();
            }
            mSmoothBLH.B /= count;
            mSmoothBLH.L /= count;
            mSmoothBLH.H /= count;

            // The send itself happens on the handler's looper, which also updates the dialog
            // message.
            if (mHandler != null) {
                // On SMOOTH_AVERAGE_TAG the handler sends the averaged point as the base position.
                mHandler.sendEmptyMessage(SMOOTH_AVERAGE_TAG);
            }
        }
    }

    /**
     * A single instance, so removeOnGetGGAListener in smoothAveragePoint removes exactly the
     * listener that was registered on Set.
     */
    private OnSmoothListener onSmoothListener = new OnSmoothListener();


    /**
     * Listener for network base setups; a new instance is registered each time, and each one
     * removes itself once a quality-4 fix arrives.
     */
    private class OnGetNewGGAListener implements OnGetGGAListener {

        @Override
        public void onGetNew(Object object) {
            ggaData = (GGAData) object;

            // Only a fix with quality factor 4 moves on to the base-point step, once: the listener
            // then removes itself. Every other fix is stored in ggaData and otherwise ignored, so
            // the listener keeps firing until such a fix arrives.
            if (ggaData.getQualityFactor() == 4) {
                mGeneralBluetooth.removeOnGetGGAListener(this);
                mHandler.sendEmptyMessage(2);
            }
        }

    }

    /**
     * Reports the connection state held by the RTK util singleton.
     */
    private boolean isTorbetraConnect() {
        return getTorbetraUtil().getIsConnected();
    }


    private TorbetraRtkUtil torbetraRtkUtil;

    /**
     * Creates the util lazily and gives it the activity only on first use; later calls return the
     * same instance without resetting its context.
     */
    private TorbetraRtkUtil getTorbetraUtil() {
        if (torbetraRtkUtil == null) {
            torbetraRtkUtil = TorbetraRtkUtil.getInstance();
            torbetraRtkUtil.setContext(getActivity());
        }
        return torbetraRtkUtil;
    }

    /**
     * Nothing happens here on API connect or disconnect; the page works only through the device
     * helper.
     */
    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    /**
     * The only place mPresenter is assigned.
     */
    @Override
    public void setPresenter(RTKSettingContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
