/*
 * Shows a drone remote control's live stick and auxiliary channel values, and drives calibration,
 * mode saving and the left/right hand throttle layout. The presenter is built in onCreateView with
 * this view and must be handed back through setPresenter before onViewCreated, which calls
 * initData and viewCreated on it. After that the presenter pushes data into the view through
 * changeView, the spinner init methods, dialogs and toasts. Lifecycle callbacks and the drone
 * broadcasts (heard only between onApiConnected and onApiDisconnected) are forwarded to the
 * presenter. The stored mode string decides which cross view shows which vertical channel, and
 * every method that draws those channels reads it.
 */
package com.bravinor.store.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.dialog.TextMessageDialog;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.ui.seekbar.SeekBarCrossView;
import com.bravinor.store.lib.ui.seekbar.SeekBarView1;
import com.bravinor.store.lib.ui.spinner.SpinnerSetView2;
import com.bravinor.store.lib.ui.spinner.SpinnerView;
import com.bravinor.store.lib.ui.spinner.SpinnerView2;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.dialog.DownloadDialog;
import com.bravinor.store.set.remotecontral.RemoteContralContract;
import com.bravinor.store.set.remotecontral.RemoteContralPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * View half of the remote control contract; every user action goes to mPresenter, and the
 * presenter calls back into the interface methods below.
 */
public class RemoteContralFragment extends ApiListenerFragment implements RemoteContralContract.View {
    private ScrollView sv_control;
    /**
     * Set only through setPresenter; it is dereferenced in click handlers and lifecycle methods,
     * so it must be set before onViewCreated runs.
     */
    private RemoteContralContract.Presenter mPresenter;

    private SpinnerView spViewLow;
    private Button btCalib, btSaveMode;
    private SpinnerView spViewMid;
    private SpinnerView spViewHigh;

    /**
     * Two two-axis stick views; which one shows channel 2 or channel 3 vertically depends on the
     * stored mode, and their reverse flags are set to match.
     */
    private SeekBarCrossView sbCrossStart, sbCrossEnd;
    private SeekBarView1 seekBarView5, seekBarView6, seekBarView7, seekBarView8;

    /**
     * The four lists share one index order: index 0 to 3 hold the views for channels 5 to 8, and
     * changeView relies on that order when it calls get(0) through get(3).
     */
    private List<SeekBarView1> sbViewList = new ArrayList<>();
    private List<TextView> tvMaxList = new ArrayList<>();
    private List<TextView> tvMinList = new ArrayList<>();
    private List<TextView> tvMidList = new ArrayList<>();

    /**
     * Labels for the cross views: txtY and txtYY carry the vertical values of the start and end
     * views, and txtX and txtXX the horizontal ones.
     */
    private TextView txtX, txtY, txtXX, txtYY;
    private SpinnerSetView2 spinnerSetView;


    @Override
    public void setPresenter(RemoteContralContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_remote_contral_layout, null);

        spinnerSetView = (SpinnerSetView2) rootView.findViewById(R.id.mode_choose_spinner);
        // The high-level setting flag is read from the private "Type" preferences; only the exact
        // string "1" shows the mode spinner, and a missing key (default "") hides it.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Type", getActivity().MODE_PRIVATE);//得到SharedPreferences 的对象
        String isOpen = sharedPreferences.getString("isOpen", "");
        Log.e("ida", "是否开启高阶设置" + isOpen);
        if (isOpen.equals("1")) {
            spinnerSetView.setVisibility(View.VISIBLE);
        } else {
            spinnerSetView.setVisibility(View.GONE);
        }
        spViewLow = (SpinnerView) rootView.findViewById(R.id.sp_remote_5_low);
        spViewHigh = (SpinnerView) rootView.findViewById(R.id.sp_remote_5_high);
        spViewMid = (SpinnerView) rootView.findViewById(R.id.sp_remote_5_mid);

        btCalib = (Button) rootView.findViewById(R.id.bt_remote_calibration);
        btCalib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.clickCalibration();
            }
        });

        btSaveMode = (Button) rootView.findViewById(R.id.bt_remote_save);
        btSaveMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickSaveMode();
            }
        });

        sv_control = (ScrollView) rootView.findViewById(R.id.sv_control);


        sbCrossStart = (SeekBarCrossView) rootView.findViewById(R.id.sb_remote_start);
        txtX = (TextView) rootView.findViewById(R.id.txt_x);
        txtY = (TextView) rootView.findViewById(R.id.txt_y);
        txtXX = (TextView) rootView.findViewById(R.id.txt_xx);
        txtYY = (TextView) rootView.findViewById(R.id.txt_yy);

        sbCrossEnd = (SeekBarCrossView) rootView.findViewById(R.id.sb_remote_end);
        // Stored mode "1" leaves the start view upright and reverses the end view; any other
        // stored value does the opposite. The same rule is repeated after a mode switch and must
        // agree with the routing in changeView.
        if (ParamEntity.getInstance(getActivity()).get_MODECHOOSE().equals("1")) {
            sbCrossStart.setReverse(false);
            sbCrossEnd.setReverse(true);
        } else {
            sbCrossStart.setReverse(true);
            sbCrossEnd.setReverse(false);
        }
        seekBarView5 = (SeekBarView1) rootView.findViewById(R.id.sb_remote_5);
        seekBarView6 = (SeekBarView1) rootView.findViewById(R.id.sb_remote_6);
        seekBarView7 = (SeekBarView1) rootView.findViewById(R.id.sb_remote_7);
        seekBarView8 = (SeekBarView1) rootView.findViewById(R.id.sb_remote_8);
        sbViewList.add(seekBarView5);
        sbViewList.add(seekBarView6);
        sbViewList.add(seekBarView7);
        sbViewList.add(seekBarView8);


        // The start, end and mid texts for channels 5 to 8 go into tvMinList, tvMaxList and
        // tvMidList. Each list is cleared first so a recreated view does not append a second set
        // of TextViews.
        TextView tv_remote_5_start = (TextView) rootView.findViewById(R.id.tv_remote_5_start);
        TextView tv_remote_6_start = (TextView) rootView.findViewById(R.id.tv_remote_6_start);
        TextView tv_remote_7_start = (TextView) rootView.findViewById(R.id.tv_remote_7_start);
        TextView tv_remote_8_start = (TextView) rootView.findViewById(R.id.tv_remote_8_start);
        tvMinList.clear();
        tvMinList.add(tv_remote_5_start);
        tvMinList.add(tv_remote_6_start);
        tvMinList.add(tv_remote_7_start);
        tvMinList.add(tv_remote_8_start);

        TextView tv_remote_5_end = (TextView) rootView.findViewById(R.id.tv_remote_5_end);
        TextView tv_remote_6_end = (TextView) rootView.findViewById(R.id.tv_remote_6_end);
        TextView tv_remote_7_end = (TextView) rootView.findViewById(R.id.tv_remote_7_end);
        TextView tv_remote_8_end = (TextView) rootView.findViewById(R.id.tv_remote_8_end);
        tvMaxList.clear();
        tvMaxList.add(tv_remote_5_end);
        tvMaxList.add(tv_remote_6_end);
        tvMaxList.add(tv_remote_7_end);
        tvMaxList.add(tv_remote_8_end);

        TextView tv_remote_5_mid = (TextView) rootView.findViewById(R.id.tv_remote_5_mid);
        TextView tv_remote_6_mid = (TextView) rootView.findViewById(R.id.tv_remote_6_mid);
        TextView tv_remote_7_mid = (TextView) rootView.findViewById(R.id.tv_remote_7_mid);
        TextView tv_remote_8_mid = (TextView) rootView.findViewById(R.id.tv_remote_8_mid);
        tvMidList.clear();
        tvMidList.add(tv_remote_5_mid);
        tvMidList.add(tv_remote_6_mid);
        tvMidList.add(tv_remote_7_mid);
        tvMidList.add(tv_remote_8_mid);


        spinnerSetView.setSpinnerViewChangedImp(new SpinnerView2.OnItemChangedImp() {
            @Override
            public void itemChanged(final int position, final TextView tvStr, final List<String> list) {
                // Switching the throttle hand is refused while the drone is armed: the spinner is
                // disabled and toast type 9 is shown.
                if (userDrone().getState().isArmed()) {
                    spinnerSetView.setEnabled(false);
                    showToast(9);
                } else {
                    // When disarmed, the switch only happens after the user confirms this dialog;
                    // cancelling leaves the mode and the views unchanged.
                    final DownloadDialog dialog = new DownloadDialog(getActivity(), getString(R.string.mode_choose), getString(R.string.switch_the_throttle));
                    dialog.setMyClickListener(new DownloadDialog.MyClickListener() {
                        @Override
                        public void onClickLinstener() {

                            // A confirmed switch still needs a connected drone; without one toast
                            // type 3 is shown and nothing is stored or broadcast.
                            if (!userDrone().isConnected()) {
                                showToast(3);
                                return;
                            }
                            // A null list only skips the label and success toast; the broadcast
                            // and the stored mode still change.
                            if (list != null) {
                                tvStr.setText(list.get(position));
                                Toast.makeText(getActivity(), getString(R.string.switch_throttle_success) + list.get(position), Toast.LENGTH_SHORT).show();
                            }
                            // The new position goes out as a broadcast so other listeners can
                            // follow the hand change, and it is then stored as its decimal string.
                            // For example, position 1 is stored as "1", which selects the mode-one
                            // layout.
                            Intent intent = new Intent();
                            intent.setAction("com.o3dr.services.android.lib.attribute.event.LEFT_HAND_RIGHT_HAND");
                            intent.putExtra("position", position);
                            getActivity().sendBroadcast(intent);
                            ParamEntity.getInstance(getActivity()).set_MODECHOOSE(position + "");

                            if (ParamEntity.getInstance(getActivity()).get_MODECHOOSE().equals("1")) {
                                sbCrossStart.setReverse(false);
                                sbCrossEnd.setReverse(true);
                            } else {
                                sbCrossStart.setReverse(true);
                                sbCrossEnd.setReverse(false);
                            }
                            if (!(position + "").equals(ParamEntity.getInstance(getActivity()).get_MODECHOOSE())) {
                                if (ParamEntity.getInstance(getActivity()).get_MODECHOOSE().equals("1")) {
                                    short left = mPresenter.getoldData(3);
                                    sbCrossStart.setVerticalValue(left);
                                    short right = mPresenter.getoldData(2);
                                    sbCrossEnd.setVerticalValue(right);
                                } else {
                                    short left = mPresenter.getoldData(2);
                                    sbCrossStart.setVerticalValue(left);
                                    short right = mPresenter.getoldData(3);
                                    sbCrossEnd.setVerticalValue(right);
                                }
                            }
                            // After the switch all stick and channel displays go back to 1500, so
                            // values drawn under the old layout are not left on the wrong view.
                            clearTextValue();
                        }

                        @Override
                        public void onCancleListener() {

                        }
                    });
                    dialog.show();
                }
            }

        });

        // The presenter is created here after all views are found, so its callbacks can use them;
        // the returned object is not kept by this method.
        new RemoteContralPresenter(this, getActivity());
        return rootView;
    }

    /**
     * Runs after onCreateView, so the presenter exists; initData is called before viewCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.initData();
        mPresenter.viewCreated();
    }

    /**
     * Warning dialog that asks the user to recalibrate the remote control.
     */
    @Override
    public void showDialog() {
        TextMessageNormalDialog normalDialog = TextMessageNormalDialog.newInstance(getString(R.string.pref_title_tts_warnings), getString(R.string.control_erro_please_recalibrate));
        normalDialog.show(getFragmentManager(), normalDialog.getTag());
    }

    /**
     * type 0, 1 and 2 select the low, mid and high spinners. Other types are ignored, and so is
     * any call made before onCreateView, when the spinner fields are still null.
     */
    @Override
    public void initSpinnerViewData(int type, List<String> valueList, int pos) {
        if (type == 0 && spViewLow != null) {
            spViewLow.initData(valueList, pos);
        }
        if (type == 1 && spViewMid != null) {
            spViewMid.initData(valueList, pos);
        }
        if (type == 2 && spViewHigh != null) {
            spViewHigh.initData(valueList, pos);
        }
    }

    @Override
    public void initSpinnerSetViewData(String[] modes, int lefthand) {

        spinnerSetView.initValue(getString(R.string.mode_choose), modes, lefthand);
    }

    /**
     * Uses the same type numbers as initSpinnerViewData and returns null for an unknown type or a
     * spinner that does not exist yet.
     */
    @Override
    public String getSpinnerViewString(int type) {
        if (type == 0 && spViewLow != null) {
            return spViewLow.getTextStr();
        }
        if (type == 1 && spViewMid != null) {
            return spViewMid.getTextStr();
        }
        if (type == 2 && spViewHigh != null) {
            return spViewHigh.getTextStr();
        }
        return null;
    }

    /**
     * Resets every displayed value to 1500. For the seek bars this is progress 0, because
     * changeView sets progress to value minus 1500.
     */
    @Override
    public void clearTextValue() {
        short defaultValue = 1500;
        sbCrossStart.setVerticalValue(defaultValue);
        sbCrossStart.setHorizontalValue(defaultValue);
        sbCrossEnd.setVerticalValue(defaultValue);
        sbCrossEnd.setHorizontalValue(defaultValue);
        // The labels follow the same swap as changeView: in mode "1" txtY carries the channel 1
        // label and txtYY the channel 4 label; in any other mode the two are exchanged.
        if (ParamEntity.getInstance(getActivity()).get_MODECHOOSE().equals("1")) {
            // 模式一
            txtY.setText(getString(R.string.mode_choose_channel_1) + defaultValue);
        } else {
            txtY.setText(getString(R.string.mode_choose_channel_4) + defaultValue);
        }
        txtX.setText(getString(R.string.mode_choose_channel_3) + defaultValue);
        txtXX.setText(getString(R.string.mode_choose_channel_2) + defaultValue);
        if (ParamEntity.getInstance(getActivity()).get_MODECHOOSE().equals("1")) {
            // 模式一
            txtYY.setText(getString(R.string.mode_choose_channel_4) + defaultValue);
        } else {
            txtYY.setText(getString(R.string.mode_choose_channel_1) + defaultValue);
        }

        for (int i = 0; i < sbViewList.size(); i++) {
            sbViewList.get(i).setProgress(0);
        }

        // The min and max texts must always hold integers, because changeView parses them with
        // Integer.parseInt; writing "1500" here starts both bounds at the neutral value.
        for (int i = 0; i < tvMinList.size(); i++) {
            tvMinList.get(i).setText(String.valueOf(1500));
        }
        for (int i = 0; i < tvMaxList.size(); i++) {
            tvMaxList.get(i).setText(String.valueOf(1500));
        }
        for (int i = 0; i < tvMidList.size(); i++) {
            tvMidList.get(i).setText(String.valueOf(1500));
        }
    }

    /**
     * msg.arg1 selects the channel and msg.arg2 carries its value. For example, in mode "1" arg1 3
     * with arg2 1800 moves sbCrossEnd vertically to 1800 and sets txtYY to the channel 4 label
     * plus "1800". In any other mode the same message goes to sbCrossStart and txtY. Indices not
     * listed in the switch are ignored.
     */
    @Override
    public void changeView(Message msg) {

        int index = msg.arg1;
        int value = msg.arg2;

        switch (index) {
            case 2:
                if (ParamEntity.getInstance(getActivity()).get_MODECHOOSE().equals("1")) {
                    sbCrossStart.setVerticalValue((short) value);
                    txtY.setText(getString(R.string.mode_choose_channel_1) + value);
                } else {
                    sbCrossEnd.setVerticalValue((short) value);
                    txtYY.setText(getString(R.string.mode_choose_channel_1) + value);
                }
                break;
            case 3:
                if (ParamEntity.getInstance(getActivity()).get_MODECHOOSE().equals("1")) {
                    sbCrossEnd.setVerticalValue((short) value);
                    txtYY.setText(getString(R.string.mode_choose_channel_4) + value);
                } else {
                    sbCrossStart.setVerticalValue((short) value);
                    txtY.setText(getString(R.string.mode_choose_channel_4) + value);
                }

                break;
            // Horizontal axes do not depend on the mode: index 4 always goes to the start view and
            // index 1 always goes to the end view.
            case 4:
                sbCrossStart.setHorizontalValue((short) value);
                txtX.setText(getString(R.string.mode_choose_channel_3) + value);
                break;
            case 1:
                sbCrossEnd.setHorizontalValue((short) value);
                txtXX.setText(getString(R.string.mode_choose_channel_2) + value);
                break;

            // Channels 5 to 8 are shown as an offset from 1500; the current value goes into the
            // mid text and widens the recorded range. For example, 1720 when the max text is
            // "1500" gives progress 220 and a new max of 1720. Because of the else-if, a value
            // that raises the max is not also checked against the min.
            case 5:
                seekBarView5.setProgress(value - 1500);
                tvMidList.get(0).setText(String.valueOf(value));
                if (value > Integer.parseInt(tvMaxList.get(0).getText().toString())) {
                    tvMaxList.get(0).setText(String.valueOf(value));

                } else if (value < Integer.parseInt(tvMinList.get(0).getText().toString())) {
                    tvMinList.get(0).setText(String.valueOf(value));
                }
                break;
            case 6:
                seekBarView6.setProgress(value - 1500);
                tvMidList.get(1).setText(String.valueOf(value));
                if (value > Integer.parseInt(tvMaxList.get(1).getText().toString())) {
                    tvMaxList.get(1).setText(String.valueOf(value));
                } else if (value < Integer.parseInt(tvMinList.get(1).getText().toString())) {
                    tvMinList.get(1).setText(String.valueOf(value));
                }
                break;
            case 7:
                seekBarView7.setProgress(value - 1500);
                tvMidList.get(2).setText(String.valueOf(value));
                if (value > Integer.parseInt(tvMaxList.get(2).getText().toString())) {
                    tvMaxList.get(2).setText(String.valueOf(value));
                } else if (value < Integer.parseInt(tvMinList.get(2).getText().toString())) {
                    tvMinList.get(2).setText(String.valueOf(value));
                }

                break;
            case 8:
                seekBarView8.setProgress(value - 1500);
                tvMidList.get(3).setText(String.valueOf(value));
                if (value > Integer.parseInt(tvMaxList.get(3).getText().toString())) {
                    tvMaxList.get(3).setText(String.valueOf(value));
                } else if (value < Integer.parseInt(tvMinList.get(3).getText().toString())) {
                    tvMinList.get(3).setText(String.valueOf(value));
                }

                break;
        }
    }

    /**
     * onResume, onPause and onStop each call super and then pass the event on to the presenter.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.stop();
    }


    /**
     * Scrolls the settings page back to its top.
     */
    @Override
    public void moveScrollViewUp() {
        sv_control.fullScroll(View.FOCUS_UP);
    }

    /**
     * 显示对话框
     *
     * @param msg
     */
    @Override
    public void showMessageDialog(String msg, final int mode) {
        final TextMessageDialog dialog = TextMessageDialog.newInstance(getString(R.string.prompt), msg);
        dialog.setTextMessageDialogListerner(new TextMessageDialog.TextMessageDialogListernerImp() {
            @Override
            public void onClickPositive() {

                switch (mode) {
                    case 0:
                        showMessageDialog(getString(R.string.make_sure_joystick_remote_control_maximum_minimum), 1);
                        break;
                    case 1:
                        mPresenter.startCalibration();

                        break;
                    case 3:
                        mPresenter.finishCalibration();
                        break;
                }


            }
        });
        dialog.show(getFragmentManager(), dialog.getTag());
    }


    /**
     * Resets the range tracking: the cross views and seek bars restart their max and min, and the
     * three channel text lists go back to "1500". Unlike clearTextValue, it leaves the stick
     * positions and seek bar progress as they are.
     */
    @Override
    public void viewMaxMin() {
        sbCrossStart.initMaxAndMin();
        sbCrossEnd.initMaxAndMin();
        for (SeekBarView1 sbArg : sbViewList) {
            sbArg.initMaxMin();
        }
        for (TextView tvArg : tvMinList) {
            tvArg.setText(String.valueOf(1500));
        }
        for (TextView tvArg : tvMaxList) {
            tvArg.setText(String.valueOf(1500));
        }
        for (TextView tvArg : tvMidList) {
            tvArg.setText(String.valueOf(1500));
        }

    }

    /**
     * Mode 0 shows the start calibration text and mode 1 the finish text; any other mode leaves
     * the button text unchanged.
     */
    @Override
    public void setBtCalibText(int mode) {
        if (mode == 0) {
            btCalib.setText(R.string.remote_control_calibration);
        } else if (mode == 1) {
            btCalib.setText(R.string.click_when_you_finish);
        }
    }


    /**
     * Maps a message type number to a string and shows it as a long toast. Types 3 and 6 use the
     * same connect-first message.
     */
    @Override
    public void showToast(int type) {
        String msg = null;
        switch (type) {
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
                msg = getString(R.string.unlock_switch_the_throttle);
                break;
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Looks up a string resource by type number. Types 3, 4 and 5 also post a CHANGE_JOB_STATUS
     * event on the default EventBus each time they are asked for, so calling this has a side
     * effect. For types not listed, icon stays 0.
     */
    @Override
    public String getStr(int type) {
        int icon = 0;
        switch (type) {
            case 1:
                icon = R.string.channel_maximum_minimum;
                break;
            case 2:
                icon = R.string.make_sure_remote_control_powered_on_motor_been_powered_off;
                break;
            case 3:
                icon = R.string.highly_maintained;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
                break;
            case 4:

                icon = R.string.vemode_autonomous_operation;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
                break;
            case 5:
                icon = R.string.position_retention;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
                break;
            case 7:
                icon = R.string.mode_choose_a;
                break;
            case 8:
                icon = R.string.mode_choose_j;
                break;
        }
        return getString(icon);
    }

    /**
     * 连接状态与参数刷新广播事件
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action is first turned into an event code and the code is then acted on;
            // actions not in the filter get -1 and do nothing.
            String action = intent.getAction();
            final int eventCode;
            switch (action) {
                case "com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED":
                    eventCode = 2;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":
                    eventCode = 0;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    eventCode = 1;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED":
                    eventCode = 3;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    eventCode = 4;
                    break;
                default:
                    eventCode = -1;
                    break;
            }

            switch (eventCode) {
                // A heartbeat timeout and a disconnect both stop the running task. Connect and
                // heartbeat-restored events change nothing here, and the end of a parameter
                // refresh goes to the presenter.
                case 0:
                case 1:
                    // 断开设备，退出任务
                    mPresenter.stopTask();
                    break;
                case 2:
                    break;

                case 3:
                    break;
                case 4:
                    mPresenter.parametersRefreshEnd();
                    break;
            }
        }
    };


    /**
     * Gives the presenter the drone held by the base fragment.
     */
    @Override
    public Drone userDrone() {
        return getDrone();
    }

    /**
     * Drone events are only received between API connect and disconnect; these two calls must stay
     * paired so the receiver is never registered twice or unregistered while not registered.
     */
    @Override
    public void onApiConnected() {
        getBroadcastManager().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(broadcastReceiver);
    }

    /**
     * A single static filter shared by every instance, holding exactly the five actions that
     * onReceive maps to event codes.
     */
    private static final IntentFilter intentFilter = new IntentFilter();

    static {
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
    }

}
