/*
 * Fragment that acts as the view for a frame settings screen: choosing a frame type, testing
 * motors one by one, and editing the maximum tilt, compass, install direction and GPS/RTK/INS
 * offset values. Every tap, spinner change and write request goes to FrameContract.Presenter,
 * which calls back into this class to change the screen (setFrameType, updateButtonMotor,
 * showParaLayout, hideParaLayout, dialogs, toasts) and to read the typed values through the get
 * methods. Those get methods turn empty or partial input into defaults, clamp out-of-range numbers
 * and write the clamped value back into the field. Four drone-service broadcasts, received between
 * onApiConnected and onApiDisconnected, are also passed to the presenter. mPresenter is set only
 * through setPresenter, so the presenter built in onCreateView has to call it before onStart runs.
 */
package com.bravinor.store.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.dialog.TextMessageCancleDialog;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.ui.editview.EditOneTextView;
import com.bravinor.store.lib.ui.indicatorseekbar.IndicatorUtils;
import com.bravinor.store.lib.ui.spinner.SpinnerSetView;
import com.bravinor.store.lib.ui.spinner.SpinnerView;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.set.frame.FrameContract;
import com.bravinor.store.set.frame.FramePresenter;
import com.bravinor.store.set.frame.adapter.FrameTypeRecycleAdapter;
import com.bravinor.store.edit.set.adapter.GridSpacingItemDecoration;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no settings state of its own. The fields are views or fixed lookup tables, and decisions
 * are left to the presenter.
 */
public class FrameFragment extends ApiListenerFragment implements FrameContract.View {

    /**
     * Null until setPresenter runs. Every listener and lifecycle method below dereferences it
     * without a check.
     */
    private FrameContract.Presenter mPresenter;
    private SpinnerSetView spInstall, spRtkInstall;
    private String[] spInstallList, spRtkInstallList;
    private RecyclerView ryType;
    private FrameTypeRecycleAdapter recycleAdapter;
    private ImageView imagFrameType;

    /**
     * Parallel to frameTypeSrc, with 11 entries each. The adapter position of a tapped type
     * indexes both, so a new type needs an entry at the same index in both arrays.
     */
    private int [] frameTypeItem = new int[]{R.string.type_x_four_axis, R.string.type_x_six_axis, R.string.type_x_eight_axis,
            R.string.type_x_four_coaxial_axis, R.string.type_cross_four_axis, R.string.type_cross_six_axis,
            R.string.type_cross_eight_axis, R.string.type_cross_four_eight_axis,
            R.string.type_four_plus_two, R.string.type_four_plus_four, R.string.type_four_plus_three};

    private int [] frameTypeSrc = new int[]{R.drawable.ic_frame_x4, R.drawable.ic_frame_x6, R.drawable.ic_frame_x8,
            R.drawable.ic_frame_x4_2, R.drawable.ic_frame_p4, R.drawable.ic_frame_p6,
            R.drawable.ic_frame_p8, R.drawable.ic_frame_p4_8, R.drawable.ic_frame_4p2,
            R.drawable.ic_frame_4p4, R.drawable.ic_frame_3p3};

    private EditOneTextView edTime, edAcc;
    private EditOneTextView edAngle, edCompass, edGpsX, edGPSY, edRtkX, edRtkY, edInsX, edInsY;
    /**
     * Motor buttons 1 to 8 in order, so list index i is the same number the button passes to
     * onClickMotor. The test button is left out so that updateButtonMotor never disables it.
     */
    private List<Button>btMotorList;
    private TextView tvNode;
    private View lineAdd, lineRtk;
    private Button btWrite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_frame_layout, null);
        // The presenter is built with this fragment as its view. mPresenter is assigned only in
        // setPresenter, so this construction must have called it before any listener below can
        // fire.
        new FramePresenter(this, getActivity(),FrameFragment.this);
        btMotorList = new ArrayList<>();

        // 机架类型选择
        ryType =  view.findViewById(R.id.ry_frame_type);
        // Four columns in a vertical grid, so the 11 frame types lay out as rows of 4, 4 and 3.
        ryType.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        ryType.addItemDecoration(new GridSpacingItemDecoration(4, IndicatorUtils.dp2px(getActivity(), 5), false));
        recycleAdapter = new FrameTypeRecycleAdapter(getActivity(), frameTypeItem);
        // The tap only reaches the presenter. The highlighted cell changes only when the presenter
        // calls setFrameType, and not directly from this click.
        recycleAdapter.setOnClickListener(new FrameTypeRecycleAdapter.OnButtonClickImp() {
            @Override
            public void click(int position) {
                mPresenter.onClickFrameType(position);
            }
        });
        ryType.setAdapter(recycleAdapter);



        imagFrameType = view.findViewById(R.id.imag_frame_frame);

        // 电机测试时长与油门
        edTime = view.findViewById(R.id.edone_frame_time);
        // Motor test duration and throttle limits. The empty-field fallbacks of 2 and 10 in
        // getMotorTime and getMotorAcc lie inside these ranges.
        edTime.initMinMax(0, 10000, true);
        edAcc = view.findViewById(R.id.edone_frame_accelerator);
        edAcc.initMinMax(0, 100, true);

        // 螺旋桨
        Button btMotor1 = view.findViewById(R.id.bt_motor_1);
        // Buttons 1 to 8 report zero-based indices 0 to 7 to the presenter.
        btMotor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickMotor(0);
            }
        });
        Button btMotor2 = view.findViewById(R.id.bt_motor_2);
        btMotor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickMotor(1);
            }
        });
        Button btMotor3 = view.findViewById(R.id.bt_motor_3);
        btMotor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickMotor(2);
            }
        });
        Button btMotor4 = view.findViewById(R.id.bt_motor_4);
        btMotor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickMotor(3);
            }
        });
        Button btMotor5 = view.findViewById(R.id.bt_motor_5);
        btMotor5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickMotor(4);
            }
        });
        Button btMotor6 = view.findViewById(R.id.bt_motor_6);
        btMotor6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickMotor(5);
            }
        });
        Button btMotor7 = view.findViewById(R.id.bt_motor_7);
        btMotor7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickMotor(6);
            }
        });
        Button btMotor8 = view.findViewById(R.id.bt_motor_8);
        btMotor8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickMotor(7);
            }
        });
        Button btTest = view.findViewById(R.id.bt_frame_test);
        btTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test button sends 8, one past the last motor index, which lets the presenter
                // tell it apart from the motor buttons.
                mPresenter.onClickMotor(8);
            }
        });
        btMotorList.add(btMotor1);
        btMotorList.add(btMotor2);
        btMotorList.add(btMotor3);
        btMotorList.add(btMotor4);
        btMotorList.add(btMotor5);
        btMotorList.add(btMotor6);
        btMotorList.add(btMotor7);
        btMotorList.add(btMotor8);

        // 飞控安装方向
        spInstallList = new String[]{getString(R.string.standard), getString(R.string.clockwise), getString(R.string.counter_clockwise)};
        // RTK安装角度
        spRtkInstallList = new String[]{getString(R.string.level), "45°", "60°"};

        // 最大飞行倾角
        edAngle = view.findViewById(R.id.edone_frame_angle);
        // The same 15 to 35 bounds are enforced again in getAttitudeAngle.
        edAngle.initMinMax(15.0f, 35.0f, false);
        // 罗盘
        edCompass = view.findViewById(R.id.edone_frame_compass);
        // Matches the plus or minus 20 clamp in getCompassYawc. The GPS, RTK and INS ranges below
        // match the plus or minus 1 clamps in their getters.
        edCompass.initMinMax(-20.0f, 20.0f, false);
        // GPS
        edGpsX = view.findViewById(R.id.edone_frame_gps_x);
        edGpsX.initMinMax(-1.0f, 1.0f, false);
        edGPSY = view.findViewById(R.id.edone_frame_gps_y);
        edGPSY.initMinMax(-1.0f, 1.0f, false);

        // RTK
        edRtkX = view.findViewById(R.id.edone_frame_rtk_x);
        edRtkX.initMinMax(-1.0f, 1.0f, false);
        edRtkY = view.findViewById(R.id.edone_frame_rtk_y);
        edRtkY.initMinMax(-1.0f, 1.0f, false);

        // INS
        edInsX = view.findViewById(R.id.edone_frame_ins_x);
        edInsX.initMinMax(-1.0f, 1.0f, false);
        edInsY = view.findViewById(R.id.edone_frame_ins_y);
        edInsY.initMinMax(-1.0f, 1.0f, false);

        tvNode = view.findViewById(R.id.tv_node);
        lineAdd = view.findViewById(R.id.line_add);
        spInstall =  view.findViewById(R.id.spview_frame_install);
        // Spinner changes go straight to the presenter, with the position as an index into
        // spInstallList. The RTK spinner below does the same with spRtkInstallList.
        spInstall.setSpinnerViewChangedImp(new SpinnerView.OnItemChangedImp() {
            @Override
            public void itemChanged(int position) {
                mPresenter.spInstallChanged(position);
            }
        });

        lineRtk = view.findViewById(R.id.line_add_rtk);
        spRtkInstall = view.findViewById(R.id.spView_rtk_install);
        spRtkInstall.setSpinnerViewChangedImp(new SpinnerView.OnItemChangedImp() {
            @Override
            public void itemChanged(int position) {
                mPresenter.rtkInstallChanged(position);
            }
        });

        btWrite =  view.findViewById(R.id.bt_frame_write);
        btWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickWrite();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // start and stop are paired with onStart and onStop, so the presenter runs only while the
        // fragment is visible.
        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and resets the duration and throttle to 2 and 10. This overwrites
        // anything typed earlier or set by updateMotorTimeAndAcc before the pause.
        edTime.initValue(getString(R.string.euration_time), "2");
        edAcc.initValue(getString(R.string.throttle_volume), "10");
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.stop();
    }

    @Override
    public void setPresenter(FrameContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setFrameType(int postion) {
        // A position of -1 clears the selection, and image resource 0 empties the preview. Any
        // other value must be 0 to 10, or frameTypeSrc throws ArrayIndexOutOfBoundsException.
        recycleAdapter.setSelecte(postion);
        recycleAdapter.notifyDataSetChanged();
        if (postion != -1) imagFrameType.setImageResource(frameTypeSrc[postion]);
        else imagFrameType.setImageResource(0);
    }

    @Override
    public void updateButtonMotor(int num) {
        // Enables the first num buttons and disables the rest. For example, num 6 enables motors 1
        // to 6 and disables 7 and 8. num must be 0 to 8: above 8 the first loop goes past the
        // list, and a negative num makes the second loop start at a negative index. Both throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < num; ++i){
            btMotorList.get(i).setEnabled(true);
        }
        for (int i = num; i < btMotorList.size(); ++i){
            btMotorList.get(i).setEnabled(false);
        }
    }

    @Override
    public int getMotorTime() {
        // Only "" and "-" fall back to 2. Other text that is not an integer makes Integer.parseInt
        // throw NumberFormatException, and no range check is done here.
        String str = edTime.getETStartValue();
        if (str.equals("") || str.equals("-")) str = "2";
        return Integer.parseInt(str);
    }

    @Override
    public int getMotorAcc() {
        // Same fallback rule as getMotorTime, with 10 as the default.
        String str = edAcc.getETStartValue();
        if (str.equals("") || str.equals("-")) str = "10";
        return Integer.parseInt(str);
    }

    @Override
    public void updateMotorTimeAndAcc(int time, int acc) {
        // Guards against calls that arrive before onCreateView has found the two fields.
        if (edAcc != null && edTime != null){
            edTime.setETStartValue(String.valueOf(time));
            edAcc.setETStartValue(String.valueOf(acc));
        }
    }

    @Override
    public float getAttitudeAngle() {
        // "", "-" or "." give 15. Otherwise the text is parsed and held to 15 to 35: "40" returns
        // 35 and rewrites the field as "35", while "20.5" comes back unchanged. Float.valueOf
        // throws NumberFormatException on text such as "1.2.3".
        String arr = edAngle.getETStartValue();
        float f = 15.0f;
        if (arr.equals("") || arr.equals("-") || arr.equals(".")){
            f = 15;
        } else {
            f = Float.valueOf(arr);
            if (f < 15) {
                f = 15;
                edAngle.setETStartValue("15");
            } else if (f > 35){
                f = 35;
                edAngle.setETStartValue("35");
            }
        }
        return f;
    }

    @Override
    public float getCompassYawc() {
        String arr = edCompass.getETStartValue();
        float f = 20.0f;
        // An empty field, "-" or "." means 0 here, not the initial 20. Values outside plus or
        // minus 20 are clamped and written back.
        if (arr.equals("") || arr.equals("-") || arr.equals(".")){
            f = 0.0f;
        } else {
            // Example: "-25" returns -20 and the field is rewritten as "-20". "12.5" is returned
            // as typed.
            f = Float.valueOf(arr);
            if (f < -20) {
                f = -20;
                edCompass.setETStartValue("-20");
            } else if (f > 20){
                f = 20;
                edCompass.setETStartValue("20");
            }
        }
        return f;
    }

    @Override
    public float getGpsX() {
        String str = edGpsX.getETStartValue();
        // Locale.US makes the formatted text always use "." as the decimal point, which
        // Float.valueOf needs. The pattern rounds to two decimals with DecimalFormat's default
        // HALF_EVEN mode, so "0.125" becomes "0.12" and "0.135" becomes "0.14".
        DecimalFormat dc = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        // new BigDecimal throws NumberFormatException for text it cannot parse, such as "1-".
        // After formatting, str is never "-".
        str = (str.equals("") || str.equals("-") || str.equals(".")) ? "" : dc.format(new BigDecimal(str));
        float f = 1.0f;
        // An empty field, "-" or "." gives 0. Out-of-range values become -1 or 1, and the (int)
        // cast writes them back as "-1" or "1" rather than "-1.0".
        if (str.equals("") || str.equals("-")){
            f = 0.0f;
        } else {
            // Only clamped values are written back. A value that is in range but rounded is
            // returned in rounded form while the field keeps the typed text, so "0.125" returns
            // 0.12 and the field still shows "0.125".
            f = Float.valueOf(str);
            if (f < -1) {
                f = -1;
                edGpsX.setETStartValue(String.valueOf((int) f));
            } else if (f > 1){
                f = 1;
                edGpsX.setETStartValue(String.valueOf((int) f));
            }
        }
        return f;
    }

    @Override
    public float getGpsY() {
        // Same parse, two-decimal rounding and plus or minus 1 clamp as getGpsX, applied to the
        // GPS Y field.
        String str = edGPSY.getETStartValue();
        DecimalFormat dc = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        str = (str.equals("") || str.equals("-") || str.equals(".")) ? "" : dc.format(new BigDecimal(str));
        float f = 1.0f;
        if (str.equals("") || str.equals("-")){
            f = 0.0f;
        } else {
            f = Float.valueOf(str);
            if (f < -1) {
                f = -1;
                edGPSY.setETStartValue(String.valueOf((int) f));
            } else if (f > 1){
                f = 1;
                edGPSY.setETStartValue(String.valueOf((int) f));
            }
        }
        return f;
    }

    @Override
    public float getRtkX() {
        // Same parse, rounding and clamp as getGpsX, applied to the RTK X field.
        String str = edRtkX.getETStartValue();
        DecimalFormat dc = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        str = (str.equals("") || str.equals("-") || str.equals(".")) ? "" : dc.format(new BigDecimal(str));
        float f = 1.0f;
        if (str.equals("") || str.equals("-")){
            f = 0.0f;
        } else {
            f = Float.valueOf(str);
            if (f < -1) {
                f = -1;
                edRtkX.setETStartValue(String.valueOf((int) f));
            } else if (f > 1){
                f = 1;
                edRtkX.setETStartValue(String.valueOf((int) f));
            }
        }
        return f;
    }

    @Override
    public float getRtkY() {
        // Same parse, rounding and clamp as getGpsX, applied to the RTK Y field.
        String str = edRtkY.getETStartValue();
        DecimalFormat dc = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        str = (str.equals("") || str.equals("-") || str.equals(".")) ? "" : dc.format(new BigDecimal(str));
        float f = 1.0f;
        if (str.equals("") || str.equals("-")){
            f = 0.0f;
        } else {
            f = Float.valueOf(str);
            if (f < -1) {
                f = -1;
                edRtkY.setETStartValue(String.valueOf((int) f));
            } else if (f > 1){
                f = 1;
                edRtkY.setETStartValue(String.valueOf((int) f));
            }
        }
        return f;
    }

    @Override
    public float getInsX() {
        // Same parse, rounding and clamp as getGpsX, applied to the INS X field.
        String str = edInsX.getETStartValue();
        DecimalFormat dc = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        str = (str.equals("") || str.equals("-") || str.equals(".")) ? "" : dc.format(new BigDecimal(str));
        float f = 1.0f;
        if (str.equals("") || str.equals("-")){
            f = 0.0f;
        } else {
            f = Float.valueOf(str);
            if (f < -1) {
                f = -1;
                edInsX.setETStartValue(String.valueOf((int) f));
            } else if (f > 1){
                f = 1;
                edInsX.setETStartValue(String.valueOf((int) f));
            }
        }
        return f;
    }

    @Override
    public float getInsY() {
        // Same parse, rounding and clamp as getGpsX, applied to the INS Y field.
        String str = edInsY.getETStartValue();
        DecimalFormat dc = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        str = (str.equals("") || str.equals("-") || str.equals(".")) ? "" : dc.format(new BigDecimal(str));
        float f = 1.0f;
        if (str.equals("") || str.equals("-")){
            f = 0.0f;
        } else {
            f = Float.valueOf(str);
            if (f < -1) {
                f = -1;
                edInsY.setETStartValue(String.valueOf((int) f));
            } else if (f > 1){
                f = 1;
                edInsY.setETStartValue(String.valueOf((int) f));
            }
        }
        return f;
    }

    @Override
    public void showRebootMessageDialog() {
        // Confirming asks the presenter to send the restart command. Dismissal is reported to the
        // presenter through its own callback, apart from the button callbacks, and the negative
        // button does nothing.
        TextMessageNormalDialog textMessageNormalDialog = TextMessageNormalDialog.newInstance(getString(R.string.prompt), getString(R.string.rack_type_completed_need_restart));
        textMessageNormalDialog.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
            @Override
            public void onClickPositive() {
                mPresenter.sendRestartCommand();
            }

            @Override
            public void onClickNegative() {
            }

            @Override
            public void onDismiss() {
                mPresenter.rebootDialogDismiss();
            }
        });
        textMessageNormalDialog.show(getFragmentManager(), textMessageNormalDialog.TAG);
    }

    @Override
    public void showSetFrameMessageDialog(final int posiotion) {
        TextMessageCancleDialog textMessageCancleDialog = TextMessageCancleDialog.newInstance(getString(R.string.prompt), getString(R.string.whether_to_set_rack_type));
        textMessageCancleDialog.setTextMessageCancleDialogListerner(new TextMessageCancleDialog.TextMessageCancleDialogListernerImp() {
            @Override
            public void onClickPositive() {
                // 设置不同的机架id
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PLANE_TYPE_POSITION).putExtra(MessageEventBusType.PLANE_TYPE_POSITION_VALUE, posiotion));
                mPresenter.sendSetFrame(posiotion);
            }

            @Override
            public void onClickNegative() {
            }

            @Override
            public void onDismiss() {

            }
        });
        textMessageCancleDialog.show(getFragmentManager(), textMessageCancleDialog.TAG);
    }

    @Override
    public void hideParaLayout() {
        // Hides every parameter field, including edCompass, along with the write button and the
        // separators. The frame type grid and the motor test controls stay visible.
        edAngle.setVisibility(View.GONE);
        edCompass.setVisibility(View.GONE);
        spInstall.setVisibility(View.GONE);
        btWrite.setVisibility(View.GONE);
        edGpsX.setVisibility(View.GONE);
        edGPSY.setVisibility(View.GONE);
        edRtkX.setVisibility(View.GONE);
        edRtkY.setVisibility(View.GONE);
        edInsX.setVisibility(View.GONE);
        edInsY.setVisibility(View.GONE);
        tvNode.setVisibility(View.GONE);
        lineAdd.setVisibility(View.GONE);
        lineRtk.setVisibility(View.GONE);
        spRtkInstall.setVisibility(View.GONE);
    }

    @Override
    public void showParaLayout(float angle, int installdex, float compass, float gpsx, float gpsy,
                               float rtkx, float rtky, float insx, float insy, int rtkpisition) {
        // edCompass is not in this list. It becomes visible only in the compass branch at the end,
        // so a hidden compass field stays hidden when compass is below -20.
        edAngle.setVisibility(View.VISIBLE);
        spInstall.setVisibility(View.VISIBLE);
        btWrite.setVisibility(View.VISIBLE);
        edGpsX.setVisibility(View.VISIBLE);
        edGPSY.setVisibility(View.VISIBLE);
        edRtkX.setVisibility(View.VISIBLE);
        edRtkY.setVisibility(View.VISIBLE);
        edInsX.setVisibility(View.VISIBLE);
        edInsY.setVisibility(View.VISIBLE);
        tvNode.setVisibility(View.VISIBLE);
        lineAdd.setVisibility(View.VISIBLE);
        lineRtk.setVisibility(View.VISIBLE);
        spRtkInstall.setVisibility(View.VISIBLE);

        // Floats are shown through String.valueOf, so 20f appears as "20.0" and 0.5f as "0.5".
        edAngle.initValue(getString(R.string.preferences_maximum_attitude_angle), String.valueOf(angle));
        spInstall.initValue(getString(R.string.flight_control_installation_direction), spInstallList, installdex);
        edGpsX.initValue(getString(R.string.gps_x), String.valueOf(gpsx));
        edGPSY.initValue(getString(R.string.gps_y), String.valueOf(gpsy));
        edRtkX.initValue(getString(R.string.rtk_x), String.valueOf(rtkx));
        edRtkY.initValue(getString(R.string.rtk_y), String.valueOf(rtky));
        edInsX.initValue(getString(R.string.ins_x), String.valueOf(insx));
        edInsY.initValue(getString(R.string.ins_y), String.valueOf(insy));
        spRtkInstall.initValue(getString(R.string.rtk_install), spRtkInstallList, rtkpisition);

        // Below -20 the field keeps its current visibility (hidden after hideParaLayout) and gets
        // the text "-21", which is outside its -20 to 20 range. If getCompassYawc later reads it,
        // "-21" is clamped to -20 and written back.
        if (compass < -20) {
            edCompass.initValue(getString(R.string.frame_compass_yawc), String.valueOf(-21));
        } else {
            edCompass.setVisibility(View.VISIBLE);
            edCompass.initValue(getString(R.string.frame_compass_yawc), String.valueOf(compass));
        }
    }

    @Override
    public Drone userDrone() {
        return getDrone();
    }

    @Override
    public void showToast(int err) {
        // Codes 1 to 9 and 18 to 21 map to fixed messages. Codes 10 to 17 build a per-motor
        // message from err - 9, so 10 names motor 1 and 17 names motor 8. Any other code leaves
        // str null.
        String str;
        switch (err){
            case 1: str = getString(R.string.parameter_been_written); break;
            case 2: str = getString(R.string.input_error); break;
            case 3: str = getString(R.string.aircraft_is_being_calibrated_not_click_repeatedly); break;
            case 4: str = getString(R.string.throttle_shall_not_greater_than); break;
            case 5: str = getString(R.string.device_unlocked_cant_operated); break;
            case 6: str = getString(R.string.msg_connect_first); break;
            case 7: str = getString(R.string.get_parameter_error); break;
            case 8: str = getString(R.string.request_timeout_re_select); break;
            case 18: str = getString(R.string.msg_parameters_written_to_drone_error); break;
            case 19: str = getString(R.string.msg_parameters_written_to_drone); break;
            case 20: str = getString(R.string.msg_parameters_writting); break;
            case 21: str = getString(R.string.flight_work_time_out); break;
            case 9: str = getString(R.string.device_unlocked_stop_operater); break;
            case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: {
                str = getString(R.string.calibrating) + (err - 9) + getString(R.string.rotor);
                break;
            }
            default:str = null;
        }
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onApiConnected() {
        // The receiver listens only between API connect and disconnect. The broadcast manager
        // comes from the parent ApiListenerFragment.
        getBroadcastManager().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Static, so it is built once when the class loads and shared by all instances. It lists
     * exactly the four actions that the receiver's switch handles.
     */
    private static IntentFilter intentFilter = new IntentFilter();
    static {
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action would make the string switch throw NullPointerException. Actions with
            // no matching case fall through silently, since there is no default.
            String action = intent.getAction();
            switch (action) {
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    mPresenter.parametersRefreshEnd();
                    break;
                // Heartbeat loss and disconnection both hide the parameter layout through the
                // presenter. A restored heartbeat asks the presenter to show it again.
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    mPresenter.hideParaLayout();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED":
                    mPresenter.showParaLayout();
                    break;
            }
        }
    };
}
