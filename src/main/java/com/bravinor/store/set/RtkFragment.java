/*
 * Builds a settings page for a GNSS receiver and sends station setup commands to it through a
 * GeneralBluetooth helper. On every resume, show() rebuilds three panels and makes one of them
 * visible, based on EntityState's rtkFactory and on whether that device is connected. In the
 * torbetra panel, the set button reads the fields, saves them to ParamEntity and then calls one of
 * setBaseUHF, setRoverUHF, setRoverCORS, setRoverHpcCORS or setRoverHpcQx, depending on rtkType,
 * rtkTypeValue and linkTypeValue. Results come back through IOnSetStationListener, which closes
 * the shared mProgressDialog, shows a toast and may post a speech event. A base set over the radio
 * first averages several GGA fixes (OnSmoothListener, then smoothAveragePoint, then mHandler), and
 * network modes report progress through serverStatus().
 */
package com.bravinor.store.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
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

import androidx.annotation.Nullable;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.TXTManager;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.rtk.BSDRtkUtil;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.MountPointListAdapter;
import com.torbetra.bluetooth.GeneralBluetooth;
import com.torbetra.bluetooth.OnSetStationListener;
import com.torbetra.command.OnGetGGAListener;
import com.torbetra.hpcdif.OnServerConnectedStatusListener;
import com.torbetra.model.BLH;
import com.torbetra.model.GGAData;
import com.meldara.communication.HpcDiffManager;
import com.meldara.communication.object.CorsNode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * RTK设置页面
 */

public class RtkFragment extends ApiListenerFragment{
    /**
     * Root view inflated in onCreateView; initView and the three panel setup methods find every
     * widget inside it, so they can run only after onCreateView has returned a view.
     */
    private View view;
    private Button getNode,set_button_2;
    private TextView fireVersion,qianxunAccount;//固件版本，关联账号
    Button btSet;
    EditText editNode;
    EditText etName;
    EditText etPassword;
    //QX
    private EditText et_appkey,et_appSecret,et_deviceType,et_deviceId;

    LinearLayout linearLayout, jizaiduan_txt;//根据站点类型显示或隐藏
    /**
     * Three panels; show() makes at most one of them visible, according to which device family is
     * connected.
     */
    private LinearLayout rtk_layout, bsd_layout,qx_layout;//合集数加电台数据显示
    /**
     * Base and rover labels act as a two-way toggle that only changes rtkTypeValue and the label
     * colors; nothing is sent until the set button is pressed.
     */
    TextView txtBase, txtRover;// 基站点和流动站点选择
    RelativeLayout radioInside, corsRela, qxRela;
    private TextView tvConnect;//未连接状态显示
    private boolean isVisible = false;
    private RadioButton button_qx,button_cors;  //rtk流动站中的单选
    /**
     * 0 means the base label is selected and 1 means the rover label. It is a field on the
     * fragment, so the choice survives the view being rebuilt on each resume, and initRtk_view
     * uses it to restore the highlight.
     */
    private int rtkTypeValue = 0;// 基站传入值
    /**
     * 0 selects the radio link, 1 network CORS and 2 QX. It is written by the radio group listener
     * and read by initRtk_view (to re-check the button), by the set button and by the handler.
     */
    private int linkTypeValue = 0;


    // 内差响应函数
    private OnSmoothListener onSmoothListener = new OnSmoothListener();
    // 点滑差用到的变量
    private List<GGAData> mSmoothGGADataList = new ArrayList<GGAData>();
    /**
     * Most recent fix received by OnSmoothListener, kept only long enough to test its quality and
     * pass it on.
     */
    private GGAData mSmoothGga;
    /**
     * Accumulator for the averaged base point: smoothAveragePoint adds each sample's B, L and H,
     * then divides. The set button replaces it with a new BLH before each run, so sums from an
     * earlier run do not carry over.
     */
    private BLH mSmoothBLH = new BLH();
    //默认足够好
    private int mSmoothQuality = 1;
    //默认采样10次
    private int mSmoothTimes = 10;
    //用于点滑差
    public static final int SMOOTH_AVERAGE_TAG = 1;

    /**
     * Assigned in initRtk_view through a static accessor; onDestroyView, the handler and the click
     * handlers all use this reference, so they depend on initRtk_view having run first.
     */
    private GeneralBluetooth mGeneralBluetooth = null;
    /**
     * The single result listener, registered in initRtk_view and again after a rover CORS command;
     * onDestroyView replaces it with null.
     */
    private IOnSetStationListener mIOnSetStationListener;

    /**
     * Last fix seen by OnGetNewGGAListener; its quality decides when the base position is sent.
     */
    private GGAData ggaData;

    /**
     * One dialog field is shared by every flow. getPrepareProgressDialog and serverStatus put a
     * new instance here, so later dismiss calls act on whichever instance was stored last.
     */
    private ProgressDialog mProgressDialog;
    private ParamEntity paramEntity;

    /**
     * Creates a new dialog on each call and stores it in mProgressDialog before returning it, so
     * callers and the field point to the same instance.
     */
    private ProgressDialog getPrepareProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        return mProgressDialog;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * averaging and fix results sent from listener callbacks are handled on that thread, where the
     * dialog and device calls are made.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by smoothAveragePoint once the average is ready. The base is set only when
                // the device is not a rover (rtkType other than 2) and the page still shows base
                // plus radio; otherwise the averaged point is dropped without any message.
                case SMOOTH_AVERAGE_TAG:
                    if (EntityState.getInstance().rtkType != 2) {
                        //流动站不设置基站
                        if (rtkTypeValue == 0 && linkTypeValue == 0) {
                            //基站模式设置，内差模式
                            mProgressDialog.setMessage(getString(R.string.is_setting_base_point));
                            // Sends the three averaged coordinate parts through the BLH obs
                            // accessors, in the order obs1, obs2, obs3, with a trailing 0. The
                            // result arrives later in IOnSetStationListener under the name
                            // BaseUHF.
                            mGeneralBluetooth.setBaseUHF(
                                    mSmoothBLH.getObs1(),
                                    mSmoothBLH.getObs2(),
                                    mSmoothBLH.getObs3(), 0);
                        }
                    }
                    break;
                // Sent by OnGetNewGGAListener at its first quality-4 fix, after which it removes
                // itself.
                case 2:
                    // Only the base toggle is checked here, not the link type. The position comes
                    // from EntityState's rtkPoint rather than from the fix that triggered the
                    // message; the fix only signals that the receiver is ready.
                    if (EntityState.getInstance().rtkType != 2) {
                        //流动站不设置基站
                        if (rtkTypeValue == 0) {
                            //基站模式设置，外差模式
                            mProgressDialog.setMessage(getString(R.string.is_setting_base_point));
                            mGeneralBluetooth.setBaseUHF(EntityState.getInstance().rtkPoint.lat_Degrees,
                                    EntityState.getInstance().rtkPoint.lon_Degrees, EntityState.getInstance().rtkPoint.height, 0);
                        }
                        break;
                    }
            }
        }
    };

    /**
     * Called once per qualifying fix. While the list is shorter than mSmoothTimes, fixes are
     * appended; the call that finds the list exactly full does the averaging. With 10 samples,
     * calls 1 to 10 fill the list and call 11 computes the average, so the eleventh fix is not
     * included. Fixes below mSmoothQuality are not counted, so more than eleven may arrive before
     * the average is computed.
     */
    public void smoothAveragePoint(GGAData gga, int mSmoothQuality, int mSmoothTimes) {
        //未达到采样次数时继续采样
        if (mSmoothGGADataList.size() < mSmoothTimes) {
            // Repeats the listener's quality test, so a caller that passes a weaker fix directly
            // does not add it to the samples.
            if (gga.getQualityFactor() >= mSmoothQuality) {
                mSmoothGGADataList.add(gga);
            }
            //到最大值时开始处理
        } else if (mSmoothGGADataList.size() == mSmoothTimes) {
            //去掉监听
            mGeneralBluetooth.removeOnGetGGAListener(onSmoothListener);
            // The listener is removed just before this, so no further fix re-enters here with a
            // full list. An empty list at this point can occur only when mSmoothTimes is 0, and it
            // returns before any division by zero.
            int mCount = mSmoothGGADataList.size();
            if (mCount == 0) {
                return;
            }
            //判断各参数，求平均值
            for (GGAData ggaData : mSmoothGGADataList) {
                // Sums each axis over every sample; the division below turns the sums into
                // arithmetic means.
                mSmoothBLH.B += ggaData.getCoordB();
                mSmoothBLH.L += ggaData.getCoordL();
                mSmoothBLH.H += ggaData.getCoordH();
            }
            // Example: with two samples of B equal to 30.1 and 30.3, the sum is 60.4, and dividing
            // by mCount of 2 gives 30.2. L and H are handled in the same way.
            mSmoothBLH.B /= mCount;
            mSmoothBLH.L /= mCount;
            mSmoothBLH.H /= mCount;
            // The result is handed to the handler instead of being sent from here, so the base
            // command and the dialog text change happen on the handler's thread.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(SMOOTH_AVERAGE_TAG);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        view = inflater.inflate(R.layout.rtk_layout, container, false); 
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also fetched again in initRtk_view, which runs from onResume, after this callback.
        paramEntity = ParamEntity.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // show() re-runs initView, so each resume finds the widgets again, reloads saved
        // parameters into the fields, re-registers listeners and replaces the progress dialog.
        show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The device helper outlives this page: its results no longer reach the closed page.
        mGeneralBluetooth.setOnSetStationListener(null);
    }

    /**
     * No action is taken when the API connects or disconnects; the panel choice is made only in
     * show().
     */
    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }
    /**
     * Reuses the current dialog or creates one, shows a waiting message, and runs the node lookup
     * in the background. The port is passed as text and parsed there, and onPostExecute closes the
     * dialog when the lookup has produced a result.
     */
    private void getMountPoint(String ip,String port){
        if (mProgressDialog==null){
            mProgressDialog = getPrepareProgressDialog();
        }
        mProgressDialog.setMessage(getString(R.string.app_set_rover_getting_mountpoint));
        mProgressDialog.show();
        MyGetSourceNodeTask myGetSourceNodeTask = new MyGetSourceNodeTask();
        myGetSourceNodeTask.execute(ip.toString(),port);
    }
    /**
     * Lists the nodes returned by the lookup. Tapping a row copies that node's MountPoint into
     * editNode and closes the list; the set button later reads that field and saves it. If the
     * layout has no list view, no dialog is shown.
     */
    private void showMountPointDialog(List<CorsNode> nodes){
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
        mDialogBuilder.setTitle(R.string.app_set_rover_choose_mountpoint);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_mountpoint_dialog,null);
        mDialogBuilder.setView(dialogView);
        // The dialog is created before the adapter so the row click listener can capture it as a
        // final reference and dismiss it.
        final AlertDialog dialog = mDialogBuilder.create();
        if (dialogView!=null){
            ListView listView = (ListView) dialogView.findViewById(R.id.lv_mountpoint);
            if (listView!=null){
                MountPointListAdapter mountPointListAdapter = new MountPointListAdapter(getActivity(), nodes);
                mountPointListAdapter.setOnItemClickListener(new MountPointListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, CorsNode node) {
                        editNode.setText(node.MountPoint);
                        dialog.dismiss();
                    }
                });
                listView.setAdapter(mountPointListAdapter);
                dialog.show();
            }
        }
    }
    /**
     * Looks up the three panels and then sets up each one. Every panel setup method calls
     * findViewById on view without a null check, so initView needs onCreateView to have run.
     */
    private void initView() {
        if (view != null) {
            rtk_layout = (LinearLayout) view.findViewById(R.id.rtk_setting);
            bsd_layout = (LinearLayout) view.findViewById(R.id.bsg_setting);
            qx_layout = (LinearLayout) view.findViewById(R.id.qx_setting);
        }
        //捷远电台请求免费区域账号
        initBsd_view();
        //hitarget电台
        initRtk_view();
        //千寻电台
        initQx_view();

    }
    //千寻电台
    private void initQx_view() {
        et_appkey = (EditText)view.findViewById(R.id.et_appkey);
        et_appSecret  = (EditText)view.findViewById(R.id.et_appSecret);
        et_deviceType = (EditText)view.findViewById(R.id.et_deviceType);
        et_deviceId   = (EditText)view.findViewById(R.id.et_deviceId);
        set_button_2 = (Button)view.findViewById(R.id.set_button_2);

        // Accepts the form only when all four fields contain text. The trimmed values are joined
        // with commas in the order appkey, secret, device type, device id (for example "k,s,t,i").
        // The string is written under the key JMSQX and the same string is posted with the
        // JMSQXSETTING event.
        set_button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_appkey.getText().toString().equals("")||et_appSecret.getText().toString().equals("")||et_deviceType.getText().toString().equals("")||et_deviceId.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "请将信息补充完整", Toast.LENGTH_SHORT).show();
                }else {
                    // The field order here fixes the position of each value in the stored string
                    // and in the event extra, so reordering these appends changes what each
                    // position holds.
                    StringBuffer sb = new StringBuffer();
                    sb.append(et_appkey.getText().toString().trim());
                    sb.append(",");
                    sb.append(et_appSecret.getText().toString().trim());
                    sb.append(",");
                    sb.append(et_deviceType.getText().toString().trim());
                    sb.append(",");
                    sb.append(et_deviceId.getText().toString().trim());

                    TXTManager.writeToXML("JMSQX", sb.toString());

                    Toast.makeText(getActivity(), "设置账号成功", Toast.LENGTH_SHORT).show();
                    //发送事件
                    EventBus.getDefault().post(new MessageEventBus("JMSQXSETTING").putExtra("info", sb.toString()));
                }
            }
        });

    }
    //捷远电台
    private void initBsd_view() {
        etName = (EditText)view.findViewById(R.id.cors_user_move_1);
        etPassword = (EditText)view.findViewById(R.id.cors_password_move_1);
        btSet = (Button)view.findViewById(R.id.set_button_1);
        // Shows the success toast first, then saves the name and password and asks BSDRtkUtil to
        // connect with them. The toast does not depend on whether the connection succeeds.
        btSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.parameter_setting_succeeded), Toast.LENGTH_SHORT).show();
                paramEntity.setBSDName(etName.getText().toString());
                paramEntity.setBSDPassword(etPassword.getText().toString());
                //重新连接一次
                BSDRtkUtil.getInstance().ConnectRtcm(etName.getText().toString(),etPassword.getText().toString());
            }
        });
    }
    //torbetra
    private void initRtk_view() {
        getNode = (Button)view.findViewById(R.id.get_node);
        linearLayout = (LinearLayout) view.findViewById(R.id.inside_linear);

        jizaiduan_txt = (LinearLayout) view.findViewById(R.id.jizaiduan_txt);
        fireVersion = (TextView) view.findViewById(R.id.fire_version);
        qianxunAccount = (TextView) view.findViewById(R.id.qianxun_account);

        // The helper comes from a static accessor, so the listeners set on it here are the ones
        // its callbacks use.
        mGeneralBluetooth = GeneralBluetooth.getGeneralBluetooth(getActivity());

        mIOnSetStationListener = new IOnSetStationListener();

        // Registered here and cleared in onDestroyView, so results are delivered only while a view
        // built by this method exists.
        mGeneralBluetooth.setOnSetStationListener(mIOnSetStationListener);
        // Replaces the dialog each time the view is rebuilt; later flows show and dismiss this
        // instance unless serverStatus or getMountPoint replaces it.
        getPrepareProgressDialog();
        paramEntity = ParamEntity.getInstance(getActivity());

        // rtk设置，选择内差外差
        radioInside = (RelativeLayout) view.findViewById(R.id.radion_inside_setting_id);
        corsRela = (RelativeLayout) view.findViewById(R.id.shoubu_chafen_cors_settings);
        qxRela = (RelativeLayout) view.findViewById(R.id.shoubu_chafen_qianxun_settings);

        txtBase = (TextView) view.findViewById(R.id.base_txt);
        txtRover = (TextView) view.findViewById(R.id.rover_txt);
        txtBase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rtkTypeValue = 0;
                txtBase.setBackgroundColor(Color.parseColor("#3594ff"));
                txtRover.setBackgroundColor(Color.parseColor("#d9000000"));
            }
        });
        txtRover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                txtRover.setBackgroundColor(Color.parseColor("#3594ff"));
                txtBase.setBackgroundColor(Color.parseColor("#d9000000"));
                rtkTypeValue = 1;
            }
        });
        // Restores the highlight from the retained rtkTypeValue, because the label views are new
        // after each rebuild.
        if (rtkTypeValue == 0) {
            txtBase.setBackgroundColor(Color.parseColor("#3594ff"));
            txtRover.setBackgroundColor(Color.parseColor("#d9000000"));
        } else {
            txtRover.setBackgroundColor(Color.parseColor("#3594ff"));
            txtBase.setBackgroundColor(Color.parseColor("#d9000000"));
        }
        // 内差外差选择
        button_qx = (RadioButton) view.findViewById(R.id.way_qx);
        button_cors = (RadioButton) view.findViewById(R.id.way_cors);
        // 根据状态判断
        RadioGroup baseGroup = (RadioGroup) view.findViewById(R.id.base_way_choose);
        // rtkType 2 marks a rover device. It shows the firmware version and the saved rover user,
        // hides the inside-radio panel and the QX option, and relabels the CORS option. Any other
        // value shows the base layout.
        if (EntityState.getInstance().rtkType == 2) {
            // 流动站
            jizaiduan_txt.setVisibility(View.VISIBLE);
            fireVersion.setText(getString(R.string.rtk_version) + mGeneralBluetooth.getCommandStructure().getFirmwareVersion());
            qianxunAccount.setText(getString(R.string.qianxun_account) +
                    paramEntity.getRoverUser());
            linearLayout.setVisibility(View.GONE);
            button_qx.setVisibility(View.GONE);
            button_cors.setText(getString(R.string.rtk_rover_cors));
        } else {
            jizaiduan_txt.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            button_qx.setVisibility(View.VISIBLE);
            button_cors.setText(getString(R.string.rtk_shoubo_cors));
        }
        // The saved link type is checked before the change listener is attached below, so
        // restoring the selection does not run the listener; the visibility is set directly
        // instead.
        if (linkTypeValue == 0) {
            baseGroup.check(R.id.way_radio_inside);
            radioInside.setVisibility(View.VISIBLE);
            corsRela.setVisibility(View.GONE);
            qxRela.setVisibility(View.GONE);
        } else if (linkTypeValue == 1) {
            baseGroup.check(R.id.way_cors);
            corsRela.setVisibility(View.VISIBLE);
            radioInside.setVisibility(View.GONE);
            qxRela.setVisibility(View.GONE);
        } else if (linkTypeValue == 2) {
            baseGroup.check(R.id.way_qx);
            qxRela.setVisibility(View.VISIBLE);
            corsRela.setVisibility(View.GONE);
            radioInside.setVisibility(View.GONE);
        }
        // Each choice shows one of the three settings blocks and records linkTypeValue. No command
        // is sent until the set button is pressed.
        baseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.way_radio_inside) {
                    linkTypeValue = 0;
                    radioInside.setVisibility(View.VISIBLE);
                    corsRela.setVisibility(View.GONE);
                    qxRela.setVisibility(View.GONE);
                } else if (checkId == R.id.way_cors) {
                    linkTypeValue = 1;
                    corsRela.setVisibility(View.VISIBLE);
                    radioInside.setVisibility(View.GONE);
                    qxRela.setVisibility(View.GONE);
                } else if (checkId == R.id.way_qx) {
                    linkTypeValue = 2;
                    qxRela.setVisibility(View.VISIBLE);
                    corsRela.setVisibility(View.GONE);
                    radioInside.setVisibility(View.GONE);
                }
            }
        });

        // 基站电台ID获取
        final EditText editID = (EditText) view.findViewById(R.id.this_base_id);
        //判断是否存在
        if (!paramEntity.getRoverID().equals("")) {
            // Saved ID, port, node, device and QX values are put into the field text. IP, user and
            // password go into the hint instead; the click handlers below use the hint when the
            // text is empty.
            editID.setText(paramEntity.getRoverID());
        }

        final EditText editIp = (EditText) view.findViewById(R.id.cors_ip_address);
        // As a hint, a saved IP is shown but not returned by getText, which is why getNode and set
        // fall back to getHint.
        if (!paramEntity.getRoverIP().equals("")) {
            editIp.setHint(paramEntity.getRoverIP());
        }

        final EditText editPort = (EditText) view.findViewById(R.id.cors_port_move);
        if (!paramEntity.equals("")) {
            editPort.setText(paramEntity.getRoverPort());
        }

        final EditText editUser = (EditText) view.findViewById(R.id.cors_user_move);
        if (!paramEntity.getRoverUser().equals("")) {
            editUser.setHint(paramEntity.getRoverUser());
        }

        final EditText editPass = (EditText) view.findViewById(R.id.cors_password_move);
        if (!paramEntity.getRoverPass().equals("")) {
            editPass.setHint(paramEntity.getRoverPass());
        }

        editNode = (EditText) view.findViewById(R.id.cors_node_move);
        if (!paramEntity.getRoverNode().equals("")) {
            editNode.setText(paramEntity.getRoverNode());
        }
        // 流动站千寻账号密码设置
        final EditText deviceId = (EditText) view
                .findViewById(R.id.this_device_id);
        if (!paramEntity.getMyDeviceID().equals("")) {
            deviceId.setText(paramEntity.getMyDeviceID());
        }

        final EditText deviceType = (EditText) view
                .findViewById(R.id.this_device_type);
        if (!paramEntity.getMyDeviceType().equals("")) {
            deviceType.setText(paramEntity.getMyDeviceType());
        }

        final EditText qxKey = (EditText) view
                .findViewById(R.id.qx_app_key);
        if (!paramEntity.getQxAppkey().equals("")) {
            qxKey.setText(paramEntity.getQxAppkey());
        }

        final EditText qxSecert = (EditText) view
                .findViewById(R.id.qx_app_secret);
        if (!paramEntity.getQxAppSecret().equals("")) {
            qxSecert.setText(paramEntity.getQxAppSecret());
        }
        // Uses the typed IP and port, or the hint when a field is empty, and starts the mount
        // point lookup. The result fills editNode through showMountPointDialog.
        getNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roverIp = editIp.getText().toString();
                if (editIp.getText().toString().equals("")) {
                    roverIp = editIp.getHint().toString();
                }
                String roverPort = editPort.getText().toString();
                if (editPort.getText().toString().equals("")) {
                    roverPort = editPort.getHint().toString();
                }
                getMountPoint(roverIp,roverPort);
            }
        });
        // 设置按钮
        Button set = (Button) view.findViewById(R.id.set_button);
        // These fields belong to the anonymous listener and are overwritten from the views on each
        // click, so no value from an earlier click is reused.
        set.setOnClickListener(new View.OnClickListener() {
            String roverID;
            String roverIP;
            String roverPort;
            String roverUser;
            String roverPass;
            String roverNode;
            String myDeviceID;
            String myDeviceType;
            String qxAppkey;
            String qxAppSecret;

            @Override
            public void onClick(View v) {
                roverID = editID.getText().toString();
                roverIP = editIp.getText().toString();
                roverPort = editPort.getText().toString();
                roverUser = editUser.getText().toString();
                roverPass = editPass.getText().toString();
                roverNode = editNode.getText().toString();
                myDeviceID = deviceId.getText().toString();
                myDeviceType = deviceType.getText().toString();
                qxAppkey = qxKey.getText().toString();
                qxAppSecret = qxSecert.getText().toString();
                // Empty IP, password and user fall back to their hints, which hold the saved
                // values, so an untouched field still sends what was saved.
                if (roverIP.equals("")) {
                    roverIP = editIp.getHint().toString();
                }
                if (roverPass.equals("")) {
                    roverPass = editPass.getHint().toString();
                }
                if (roverUser.equals("")) {
                    roverUser = editUser.getHint().toString();
                }
                // The six rover values are saved before any mode check, so they are stored even
                // when a later check shows an input error toast.
                paramEntity.setRoverID(roverID);
                paramEntity.setRoverIP(roverIP);
                paramEntity.setRoverPort(roverPort);
                paramEntity.setRoverUser(roverUser);
                paramEntity.setRoverPass(roverPass);
                paramEntity.setRoverNode(roverNode);
                // Rover device: link 1 sends CORS only when all five values are non-empty; link 0
                // sends the radio ID when it is non-empty. Link 2 sends nothing for a rover
                // device.
                if (EntityState.getInstance().rtkType == 2) {//流动站设置
                    //流动站设置
                    if (linkTypeValue == 1) {
                        //通过网络cors
                        if (roverIP.equals("") || roverPort.equals("") || roverUser.equals("") || roverPass.equals("") || roverNode.equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.para_input_error), Toast.LENGTH_SHORT).show();
                        } else {
                            mGeneralBluetooth.setRoverCORS(roverIP, Integer.valueOf(roverPort), roverUser, roverPass, roverNode);
                        }
                        // Registers the result listener again after the CORS branch, whether or
                        // not the command was sent.
                        mGeneralBluetooth.setOnSetStationListener(mIOnSetStationListener);
                    } else if (linkTypeValue == 0) {
                        //通过电台
                        if (!roverID.equals("")) {
                            // An empty ID sends nothing and shows no message in this branch.
                            mGeneralBluetooth.setRoverUHF(roverID);
                        }
                    }

                } else {
                    //基站设置
                    if (linkTypeValue == 0) {
                        //通过电台
                        if (rtkTypeValue == 0) {
                            // Base plus radio starts point averaging. The list is cleared and a
                            // new BLH is created so an earlier run leaves no samples or sums
                            // behind. The base command is sent later from the handler, after
                            // enough fixes arrive.
                            mProgressDialog.setMessage(getResources().getString(R.string.is_moving_point));
                            mProgressDialog.show();
                            //点滑差（多次采样取平均值）
                            mSmoothGGADataList.clear();
                            mSmoothBLH = new BLH();
                            mGeneralBluetooth.setOnGetGGAListener(onSmoothListener);
                        } else if (rtkTypeValue == 1) {
                            mProgressDialog.setMessage(getResources().getString(R.string.is_setting_base_point));
                            mProgressDialog.show();
                            if (!roverID.equals("")) {
                                mGeneralBluetooth.setRoverUHF(roverID);
                            } else {
                                Toast.makeText(getActivity(), R.string.is_setting_base_point_null, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (linkTypeValue == 1) {
                        //通过网络HpCORS
                        if (roverPort.equals("")) {
                            // Only the port is checked here. Other empty values were already
                            // replaced by their hints or are sent as entered.
                            Toast.makeText(getActivity(), getString(R.string.para_input_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Base choice: after the network command, a fix listener waits for a
                        // quality-4 fix, and then the handler's case 2 sends the base position.
                        // Rover choice: only the server progress is tracked.
                        if (rtkTypeValue == 0) {
                            mGeneralBluetooth.setRoverHpcCORS(roverIP, Integer.valueOf(roverPort), roverUser, roverPass, roverNode);
                            serverStatus();
                            mGeneralBluetooth.setOnGetGGAListener(new OnGetNewGGAListener());
                        } else if (rtkTypeValue == 1) {
                            mGeneralBluetooth.setRoverHpcCORS(roverIP, Integer.valueOf(roverPort), roverUser, roverPass, roverNode);
                            serverStatus();
                        }
                    } else if (linkTypeValue == 2) {
                        //千寻
                        paramEntity.setMyDeviceID(myDeviceID);
                        // The four QX values are saved only in this branch, unlike the rover
                        // values, which are saved on every click.
                        paramEntity.setMyDeviceType(myDeviceType);
                        paramEntity.setQxAppkey(qxAppkey);
                        paramEntity.setAppSecret(qxAppSecret);
                        if (rtkTypeValue == 0) {
                            mGeneralBluetooth.setRoverHpcQx(qxAppkey, qxAppSecret, myDeviceID, myDeviceType);
                            serverStatus();
                            mGeneralBluetooth.setOnGetGGAListener(new OnGetNewGGAListener());
                        } else if (rtkTypeValue == 1) {
                            mGeneralBluetooth.setRoverHpcQx(qxAppkey, qxAppSecret, myDeviceID, myDeviceType);
                            serverStatus();
                        }
                    }
                }
            }
        });
    }

    /**
     * One-shot listener: it stays registered until a fix with quality factor exactly 4 arrives,
     * then removes itself and sends message 2 to the handler.
     */
    private class OnGetNewGGAListener implements OnGetGGAListener {
        @Override
        public void onGetNew(Object object) {
            ggaData = (GGAData) object;
            // Any other quality value, higher or lower, leaves the listener registered for the
            // next fix.
            if (ggaData.getQualityFactor() == 4) {
                mGeneralBluetooth.removeOnGetGGAListener(this);
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Receives the outcome of each setup command. The command name is mapped to a case number, and
     * unknown names become -1 and are ignored. Each known case closes the dialog, shows a success
     * or error toast and, when the speech setting is on, posts the same text as a speech event.
     */
    private class IOnSetStationListener implements OnSetStationListener {
        @Override
        public void OnSetStation(String stationName, boolean isSetSuccess) {
            Log.e("shuju", "===" + stationName);
            int set_station_state = 0;
            // The names matched here must equal the strings GeneralBluetooth reports; a name that
            // differs in spelling or case falls to -1 and produces no feedback.
            switch (stationName) {
                case "BaseUHF":
                    set_station_state = 0;
                    break;
                case "RoverUHF":
                    set_station_state = 1;
                    break;
                case "RoverHpcCORS":
                    set_station_state = 2;
                    break;
                case "RoverHpcQx":
                    set_station_state = 3;
                    break;
                case "RoverCORS":
                    set_station_state = 4;
                    break;
                default:
                    set_station_state = -1;
                    break;
            }
            switch (set_station_state) {
                // Cases 0 and 1 check the dialog for null before dismissing it; cases 2 to 4 check
                // isShowing.
                case 0:
                    // 设置基站
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_base_success), Toast.LENGTH_SHORT)
                                .show();
                        // Speech is posted only when the stored setting is exactly the string
                        // "1.0"; any other text, such as "1", turns it off.
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_base_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_base_error), Toast.LENGTH_SHORT)
                                .show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_base_error)));
                        }
                    }

                    break;
                case 1:
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_mobile_success),
                                Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_mobile_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_mobile_error),
                                Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_mobile_error)));
                        }
                    }
                    break;
                case 2:
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_shoubo_cors_success),
                                Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_shoubo_cors_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_shoubo_cors_error),
                                Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_shoubo_cors_error)));
                        }
                    }
                    break;
                case 3:
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp,
                                getString(R.string.set_mobile_qianxun_success),
                                Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_mobile_qianxun_success)));
                        }
                    } else {
                        Toast.makeText(dpApp,
                                getString(R.string.set_mobile_qianxun_error),
                                Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_mobile_qianxun_error)));
                        }
                    }
                    break;
                case 4:
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (isSetSuccess) {
                        Toast.makeText(dpApp, getString(R.string.set_net_cors_success),
                                Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_net_cors_success)));
                        }
                    } else {
                        Toast.makeText(dpApp, getString(R.string.set_net_cors_error),
                                Toast.LENGTH_SHORT).show();
                        if (paramEntity.get_SPEECH_BROAD().equals("1.0")) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.ACTION_SPEAK_MESSAGE)
                                            .putExtra(
                                                    MessageEventBusType.EXTRA_MESSAGE_TO_SPEAK,
                                                    getString(R.string.set_net_cors_error)));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Feeds only fixes at or above mSmoothQuality into smoothAveragePoint. It stays registered
     * until that method removes it once the sample list is full.
     */
    private class OnSmoothListener implements OnGetGGAListener {

        @Override
        public void onGetNew(Object object) {
            mSmoothGga = (GGAData) object;
            if (mSmoothGga.getQualityFactor() >= mSmoothQuality) {
                smoothAveragePoint(mSmoothGga, mSmoothQuality, mSmoothTimes);
            }
        }
    }

    /**
     * Replaces the dialog with a horizontal bar from 0 to 5 and follows the server status codes.
     * Each success code raises the bar only when it is lower (101 to 1, 104 to 2, 106 to 3, 200 to
     * 4 for a base), so repeated or late events never move it back. Failure codes change only the
     * message. Each call replaces any earlier status listener.
     */
    private void serverStatus() {
        mProgressDialog = getPrepareProgressDialog();
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(5);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMessage(getActivity().getResources().getString(R.string.msg_wait_to_set));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mGeneralBluetooth.setOnServerConnectedStatusListener(new OnServerConnectedStatusListener() {
            @Override
            public void onStatusChanaged(int statusCode, String statusMessage) {
                switch (statusCode) {
                    case 101:
                        // 网络可用
                        if (mProgressDialog != null) {
                            // The getProgress check keeps a repeated 101 from resetting the
                            // message after a later step has been reached.
                            if (mProgressDialog.getProgress() < 1) {
                                mProgressDialog.setProgress(1);
                                mProgressDialog.setMessage(getString(R.string.network_is_available));
                            }
                        }
                        break;
                    case 102:
                        // 无网络
                        mProgressDialog.setMessage(getString(R.string.network_is_unavailable));
                        break;
                    case 104:
                        // 连上服务器
                        if (mProgressDialog != null) {
                            if (mProgressDialog.getProgress() < 2) {
                                mProgressDialog.setProgress(2);
                                mProgressDialog.setMessage(getString(R.string.server_is_connected));
                            }
                        }
                        break;
                    case 105:
                        // 未连上服务器
                        mProgressDialog.setMessage(getString(R.string.server_is_not_connected));
                        break;
                    case 106:
                        // 验证通过
                        if (mProgressDialog != null) {
                            if (mProgressDialog.getProgress() < 3) {
                                mProgressDialog.setProgress(3);
                                mProgressDialog.setMessage(getString(R.string.user_pass_is_success));
                            }
                        }
                        break;
                    case 107:
                        // 验证失败
                        mProgressDialog.setMessage(getString(R.string.user_pass_is_fail));
                        break;
                    // With the base selected, step 4 registers a new fix listener that finishes
                    // the setup through the handler. With the rover selected, the bar is set to 5
                    // and the dialog closes at once.
                    case 200:
                        // 基站等待进入RTK状态，流动站直接完成
                        if (rtkTypeValue == 0) {
                            if (mProgressDialog != null) {
                                if (mProgressDialog.getProgress() < 4) {
                                    mProgressDialog.setProgress(4);
                                    mProgressDialog.setMessage(getString(R.string.going_rtk_state));
                                    mGeneralBluetooth.setOnGetGGAListener(new OnGetNewGGAListener());
                                }
                            }
                        } else {
                            mProgressDialog.setProgress(5);
                            mProgressDialog.setMessage(getString(R.string.set_done));
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
    //取信息
    private class MyGetSourceNodeTask extends AsyncTask<String, Integer, List<CorsNode>> {
        /**
         * Runs the mount point lookup off the main thread. params[0] is the host and params[1] the
         * port text.
         */
        @Override
        protected List<CorsNode> doInBackground(String... params) {
            // A port that is no int (such as digits past its range) returns null, as a failed
            // lookup does.
            try {
                // Whatever getSourceNode returns, including null, is passed to onPostExecute
                // unchanged.
                return HpcDiffManager.getInstance().getSourceNode(params[0], Integer.parseInt(params[1]));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CorsNode> nodes) {
            super.onPostExecute(nodes);
            // The fragment may have been detached while the lookup ran; without an activity, the
            // toast and the dialog cannot be built, so nothing is shown.
            if (getActivity() == null) {
                return;
            }

            // A null result covers both a failed lookup and a port that could not be parsed; an
            // empty list still opens the dialog with no rows.
            if (nodes == null) {
                Toast.makeText(getActivity(), R.string.app_set_rover_get_mountpoint_failed, Toast.LENGTH_SHORT).show();
            } else {
                showMountPointDialog(nodes);
            }
            // Dismissed after the toast or the list dialog has been shown, on the dialog that
            // mProgressDialog holds at that moment.
            mProgressDialog.dismiss();
        }

    }
    /**
     * Shows one panel based on rtkFactory and that device's connection state: 1 shows the torbetra
     * panel, 2 the BSD panel, 3 the QX panel. Otherwise only the not-connected text is shown.
     */
    private void show() {
        // initView runs on every call, so widgets, saved values and listeners are bound again each
        // time the page resumes.
        initView();

        tvConnect = (TextView) view.findViewById(R.id.tv_no_connect);
        Log.e("ida", "rtk" + EntityState.getInstance().rtkFactory);
        //判断是否连接
        if (EntityState.getInstance().rtkFactory ==1&&dpApp.isTorbetraConnect()) {  //连接
            tvConnect.setVisibility(View.GONE);
            rtk_layout.setVisibility(View.VISIBLE);
            bsd_layout.setVisibility(View.GONE);
            qx_layout.setVisibility(View.GONE);
        }else if (EntityState.getInstance().rtkFactory ==2&&BSDRtkUtil.getInstance().isConnected()){
            tvConnect.setVisibility(View.GONE);
            bsd_layout.setVisibility(View.VISIBLE);
            rtk_layout.setVisibility(View.GONE);
            qx_layout.setVisibility(View.GONE);
        }else if (EntityState.getInstance().rtkFactory ==3&&dpApp.isBtConnect()){
            tvConnect.setVisibility(View.GONE);
            bsd_layout.setVisibility(View.GONE);
            rtk_layout.setVisibility(View.GONE);
            qx_layout.setVisibility(View.VISIBLE);
        } else {
            // Fallback when no known factory is connected: the not-connected text is shown and the
            // torbetra and BSD panels are hidden.
            tvConnect.setVisibility(View.VISIBLE);
            rtk_layout.setVisibility(View.GONE);
            bsd_layout.setVisibility(View.GONE);
        }
    }

}
