/*
 * Pop-up that edits the drone's obstacle-avoidance settings: an on/off switch, a mode choice and
 * two distances, each distance shown as a seek bar with plus and minus buttons. Starting values
 * come from the locally stored ParamEntity, with each distance turned into a zero-based seek-bar
 * offset and clamped. Each user change goes through setParameter, which writes one named parameter
 * to the connected drone through writeParameters. Only if that write reports success does it store
 * the new value back in ParamEntity and schedule a delayed success toast through resetTime. The
 * DismissImp callback hears about seek-bar movement and about dismissal.
 */
package com.bravinor.store.flight.paramutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.ui.button.SwitchButton;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 避障雷达PopupWindow
 */
public class ObstacleRadarPopupWindow extends PopupWindow implements View.OnTouchListener {

    private View view;
    private ImageView brakeDecrease;
    private ImageView brakeAdd;
    private ImageView detourDecrease;
    private ImageView detourAdd;
    private SeekBar brake;
    private SeekBar detour;
    private TextView tvBrake;
    private TextView tvDetour;
    private SwitchButton switchRadar;
    private LinearLayout ll_seekBar1;
    private LinearLayout ll_seekBar2;
    private RadioGroup rg_obstacle;
    private RadioButton ru1;
    private RadioButton ru2;
    private TextView name1;
    private TextView name2;
    private TextView name3;
    private TextView name4;
    private TextView name5;
    private TextView m1;
    private TextView m2;

    private ParamEntity paramEntity;
    /**
     * Brake seek-bar progress, from 0 to 100. The stop distance is kept locally as progress + 50
     * and sent to the drone as (progress + 50) / 10, so progress 30 is stored as "80" and written
     * as 8.0.
     */
    private int currentValueBrake;
    /**
     * Detour seek-bar progress, from 0 to 70, offset by 80 in the same way: progress 40 is stored
     * as "120" and both shown and written as 12.0.
     */
    private int currentValue2;
    /**
     * Switch state sent as AVOI_TYPE, 1 when on and 0 when off. Persisted through String.valueOf,
     * so it is stored as "1.0" or "0.0".
     */
    private float obstacleSwitch;
    /**
     * Mode sent as AVOI_AUTORUN, 0 for ru1 and 1 for ru2. It starts at 0 and is set only when the
     * radio selection changes, never from the stored value.
     */
    private float obstacleType;
    /**
     * Stored AVOI_AUTORUN string, read once in initView. changeState keeps using this value, not
     * the current radio selection, to pick which button to restyle.
     */
    private String valueType;
    /**
     * Result of the latest writeParameters call, which setParameter reads straight afterwards to
     * decide whether to persist the value locally.
     */
    private boolean lastWriteSucceeded;


    /**
     * Must be a DroidPlannerActivity, because writeParameters casts it to reach the drone.
     */
    private Context context;
    @RequiresApi(api = Build.VERSION_CODES.O)
    public ObstacleRadarPopupWindow(Context context, float mAVOI_TYPE) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,mAVOI_TYPE);

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private ObstacleRadarPopupWindow(Context context, int width, int height, float mAVOI_TYPE) {
        this.context = context;
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        view = LayoutInflater.from(context).inflate(R.layout.obstacle_radar_popwindow_layout, null);
        setContentView(view);
        // paramEntity must be set before initView, which reads AVOI_AUTORUN from it. initView in
        // turn must run before changeState, which uses the views and the valueType that initView
        // sets.
        paramEntity = ParamEntity.getInstance(context);
        //初始化控件
        initView();
        String AVOI_STOP_DIS = paramEntity.get_AVOI_STOP_DIS();
        String AVOI_AUTODIS = paramEntity.get_AVOI_AUTODIS();

        // Stored distances are integers, shifted here to seek-bar progress. parseInt throws
        // NumberFormatException if a stored value is not a plain integer. For example, "80" gives
        // brake progress 30, while "40" gives -10, which is clamped to 0.
        currentValueBrake = Integer.parseInt(AVOI_STOP_DIS) - 50;
        currentValue2 = Integer.parseInt(AVOI_AUTODIS) - 80;
        if (currentValueBrake < 0) {
            currentValueBrake = 0;
        } else if (currentValueBrake > 100) {
            currentValueBrake = 100;
        }

        // Detour progress is clamped to the 0..70 range that initData2 gives the bar, so a stored
        // "200" gives 120 and becomes 70.
        if (currentValue2 < 0) {
            currentValue2 = 0;
        } else if (currentValue2 > 70) {
            currentValue2 = 70;
        }

        // The stored switch value is parsed as a float, so "1" and "1.0" both turn the radar on.
        // Any other number shows it off and greys the controls.
        obstacleSwitch = Float.valueOf(paramEntity.get_AVOI_TYPE());
        if (obstacleSwitch==1) {
            switchRadar.setChecked(true);
            changeState(true);
        } else {
            switchRadar.setChecked(false);
            changeState(false);
        }


        // The seek bars receive their ranges and listeners only after clamping, so the starting
        // progress always lies within 0..100 and 0..70.
        initData(currentValueBrake, 100, 0);
        initData2(currentValue2, 70, 0);
        addBrakeNum();
        decreaseBrakeNum();
        addDetourNum();
        decreaseDetourNum();
    }

    private void initView() {
        switchRadar = (SwitchButton) view.findViewById(R.id.sbt_obstacle_radar);
        brakeDecrease = (ImageView) view.findViewById(R.id.decrease_image_brake);
        brakeAdd = (ImageView) view.findViewById(R.id.add_image_brake);
        brake = (SeekBar) view.findViewById(R.id.sb_set_high_brake);
        tvBrake = (TextView) view.findViewById(R.id.tv_high_progress_brake);
        detourDecrease = (ImageView) view.findViewById(R.id.decrease_image_detour);
        detourAdd = (ImageView) view.findViewById(R.id.add_image_detour);
        detour = (SeekBar) view.findViewById(R.id.sb_set_high_detour);
        tvDetour = (TextView) view.findViewById(R.id.tv_high_progress_detour);
        rg_obstacle = (RadioGroup) view.findViewById(R.id.rg_obstacle);
        ru1 = (RadioButton) view.findViewById(R.id.ru1);
        ru2 = (RadioButton) view.findViewById(R.id.ru2);
        name1 = (TextView) view.findViewById(R.id.name1);
        name2 = (TextView) view.findViewById(R.id.name2);
        name3 = (TextView) view.findViewById(R.id.name3);
        name4 = (TextView) view.findViewById(R.id.name4);
        name5 = (TextView) view.findViewById(R.id.name5);
        m1 = (TextView) view.findViewById(R.id.m1);
        m2 = (TextView) view.findViewById(R.id.m2);

        // "0.0" selects ru1, any other non-empty value selects ru2, and an empty value falls back
        // to ru1. Modes persisted by setParameter come from String.valueOf(float), so they are
        // "0.0" or "1.0".
        valueType = paramEntity.get_AVOI_AUTORUN();
        if (!valueType.equals("")&&valueType!=null) {
            if (valueType.equals("0.0")) {
                ru1.setChecked(true);
            } else {
                ru2.setChecked(true);
            }
        } else {
            ru1.setChecked(true);
        }

        // This listener is registered after the initial setChecked above, so the startup selection
        // writes nothing to the drone. Only later changes call setParameter(2).
        rg_obstacle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.ru1:
                        obstacleType = 0;
                        setParameter(2);
                        break;
                    case R.id.ru2:
                        obstacleType =1;
                        setParameter(2);
                        break;
                }
            }
        });
        // Flipping the switch restyles and enables or disables the controls through changeState,
        // then writes AVOI_TYPE as 1 or 0.
        switchRadar.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                switchRadar.setChecked(isChecked);
                changeState(isChecked);
                if (isChecked){
                    obstacleSwitch = 1;
                }else {
                    obstacleSwitch = 0.0f;
                }
                setParameter(3);
            }
        });
    }


    /**
     * Shows the controls as active (white text, enabled) or as greyed out and disabled, so the
     * distances and mode can be edited only while the radar is on. Only one radio button gets a
     * new background, chosen from valueType, so the other keeps whatever background it already
     * had.
     */
    public void changeState(boolean selected) {
        if (selected) {
            name1.setTextColor(Color.WHITE);
            name2.setTextColor(Color.WHITE);
            name3.setTextColor(Color.WHITE);
            name4.setTextColor(Color.WHITE);
            name5.setTextColor(Color.WHITE);
            m1.setTextColor(Color.WHITE);
            m2.setTextColor(Color.WHITE);
            tvBrake.setTextColor(Color.WHITE);
            tvDetour.setTextColor(Color.WHITE);
            setSeekBarBac(brake, selected);
            setSeekBarBac(detour, selected);

            brakeDecrease.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon));
            detourDecrease.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon));
            brakeAdd.setBackground(context.getResources().getDrawable(R.drawable.add_icon));
            detourAdd.setBackground(context.getResources().getDrawable(R.drawable.add_icon));

            if (!valueType.equals("")&&valueType!=null) {
                if (valueType.equals("0.0")) {
                    ru1.setBackground(context.getDrawable(R.drawable.radiobutton));
                } else {
                    ru2.setBackground(context.getDrawable(R.drawable.radiobutton));
                }
            } else {
                ru1.setBackground(context.getDrawable(R.drawable.radiobutton));
            }


            brake.setEnabled(true);
            detour.setEnabled(true);
            detourAdd.setEnabled(true);
            detourDecrease.setEnabled(true);
            brakeAdd.setEnabled(true);
            brakeDecrease.setEnabled(true);
            ru1.setEnabled(true);
            ru2.setEnabled(true);


        } else {
            name1.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name2.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name3.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name4.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name5.setTextColor(context.getResources().getColor(R.color.not_select_color));
            m1.setTextColor(context.getResources().getColor(R.color.not_select_color));
            m2.setTextColor(context.getResources().getColor(R.color.not_select_color));
            tvBrake.setTextColor(context.getResources().getColor(R.color.not_select_color));
            tvDetour.setTextColor(context.getResources().getColor(R.color.not_select_color));
            setSeekBarBac(brake, selected);

            setSeekBarBac(detour, selected);

           brakeDecrease.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon_gray));
            detourDecrease.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon_gray));
            brakeAdd.setBackground(context.getResources().getDrawable(R.drawable.add_icon_gray));
            detourAdd.setBackground(context.getResources().getDrawable(R.drawable.add_icon_gray));

            if (!valueType.equals("")&&valueType!=null) {
                if (valueType.equals("0.0")) {
                    ru1.setBackground(context.getDrawable(R.drawable.radiobutton_notsec));
                } else {
                    ru2.setBackground(context.getDrawable(R.drawable.radiobutton_notsec));
                }
            } else {
                ru1.setBackground(context.getDrawable(R.drawable.radiobutton_notsec));
            }

            brake.setEnabled(false);
            detour.setEnabled(false);
            detourAdd.setEnabled(false);
            detourDecrease.setEnabled(false);
            brakeAdd.setEnabled(false);
            brakeDecrease.setEnabled(false);
            ru1.setEnabled(false);
            ru2.setEnabled(false);
        }


    }

    /**
     * Tints a seek bar through its LayerDrawable, expecting layer 0 to be the track and layer 1
     * the progress; a progress drawable that is not a LayerDrawable, or has fewer than two layers,
     * fails here. SRC replaces the colour of both layers outright, while the thumb uses SRC_ATOP
     * so the tint follows the thumb's own transparency.
     */
    private void setSeekBarBac(SeekBar seekBar, boolean isCheck) {
        LayerDrawable  layerDrawable=null;
        Drawable progressDrawable=null;
        Drawable seekBarBackGround=null;
        layerDrawable=(LayerDrawable) seekBar.getProgressDrawable();
        progressDrawable=layerDrawable.getDrawable(1);
        seekBarBackGround=layerDrawable.getDrawable(0);
        if (isCheck){
            progressDrawable.setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC);
            seekBarBackGround.setColorFilter(context.getResources().getColor(R.color.White), PorterDuff.Mode.SRC);
            seekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC_ATOP);

        }else {
            progressDrawable.setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC);
            seekBarBackGround.setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC);
            seekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC_ATOP);

        }
    }


    /**
     * Clears lastWriteSucceeded first, so a disconnected drone and a failed write both leave it
     * false. Only a successful write schedules the success toast.
     */
    private void writeParameters(Parameters parameters) {
        Drone drone = ((DroidPlannerActivity) context).getDrone();
        lastWriteSucceeded = false;
        if (drone.isConnected()) {
            boolean res = drone.writeParameters(parameters);
            lastWriteSucceeded = res;
            if (!res) {
                Toast.makeText(context, R.string.msg_parameters_written_to_drone_error, Toast.LENGTH_SHORT).show();
            } else {
                resetTime();
            }
        } else {
            Toast.makeText(context, R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 增加避障停机数值的点击事件
     */
    private void addBrakeNum() {
        brakeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capped at 100, but the parameter is written on every tap, even when the value is
                // already at the cap. For example, progress 30 becomes 31 and is shown as (31 +
                // 50) / 10 = 8.1.
                if (currentValueBrake < 100) {
                    currentValueBrake = currentValueBrake + 1;
                }
                tvBrake.setText(String.valueOf(((float) currentValueBrake + 50) / 10));
                // When the progress actually changes, this call also runs the seek listener, which
                // sets currentValueBrake to the same value and passes it to dismissImp if one is
                // set.
                brake.setProgress(currentValueBrake);
                setParameter(0);
            }
        });
    }

    /**
     * 减少避障停机数值的点击事件
     */
    private void decreaseBrakeNum() {
        brakeDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor of 0 keeps the stop distance at least (0 + 50) / 10 = 5.0; a tap at
                // the floor still writes 5.0 again.
                if (currentValueBrake > 0) {
                    currentValueBrake = currentValueBrake - 1;
                }
                tvBrake.setText(String.valueOf(((float) currentValueBrake + 50) / 10));
                brake.setProgress(currentValueBrake);
                setParameter(0);
            }
        });
    }

    /**
     * 增加避障机动数值的点击事件
     */
    private void addDetourNum() {
        detourAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ceiling of 70 matches the bar's maximum, which gives the largest detour
                // distance of (70 + 80) / 10 = 15.0.
                if (currentValue2 < 70) {
                    currentValue2 = currentValue2 + 1;
                }
                tvDetour.setText(String.valueOf(((float) currentValue2 + 80) / 10));
                detour.setProgress(currentValue2);
                setParameter(1);
            }
        });
    }

    /**
     * 减少避障机动数值的点击事件
     */
    private void decreaseDetourNum() {
        detourDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0 the value stays at (0 + 80) / 10 = 8.0, the smallest detour distance.
                if (currentValue2 > 0) {
                    currentValue2 = currentValue2 - 1;
                }
                tvDetour.setText(String.valueOf(((float) currentValue2 + 80) / 10));
                detour.setProgress(currentValue2);
                setParameter(1);
            }
        });
    }

    /**
     * 避障停机 初始化数值
     *
     * @param currentValue 当前值
     * @param maxValue     最大值
     * @param minValue     最小值
     */
    private void initData(int currentValue, int maxValue, int minValue) {
        // The touch listener writes the value when the finger lifts (see onTouch), while the
        // change listener set below only tracks the value.
        brake.setOnTouchListener(this);
        brake.setMax(maxValue);
        tvBrake.setText(String.valueOf(((float) currentValue + 50) / 10));
        // Progress is set before the change listener exists, so this starting value fires no
        // callback.
        brake.setProgress(currentValue);
        brake.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without a DismissImp, dragging updates neither currentValueBrake nor the label,
                // and the write on release then sends the previous value. setDismissImp has to be
                // called before dragging for drags to take effect.
                if (dismissImp == null) {
                    return;
                }
                dismissImp.onProgressChanged(progress);
                currentValueBrake = progress;
                // For example, progress 25 is shown as (25 + 50) / 10 = 7.5.
                tvBrake.setText(String.valueOf((float) (progress + 50) / 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * 避障机动 初始化数值
     *
     * @param currentValue 当前值
     * @param maxValue     最大值
     * @param minValue     最小值
     */
    private void initData2(int currentValue, int maxValue, int minValue) {
        // Same pattern as the brake bar: the value is written when the finger lifts, and the
        // change listener only tracks it.
        detour.setOnTouchListener(this);
        detour.setMax(maxValue);
        tvDetour.setText(String.valueOf(((float) currentValue + 80) / 10));
        detour.setProgress(currentValue);
        detour.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the brake bar: nothing is tracked until a DismissImp is set.
                if (dismissImp == null) {
                    return;
                }
                dismissImp.onProgressChanged(progress);
                currentValue2 = progress;
                // For example, progress 12 is shown as (12 + 80) / 10 = 9.2.
                tvDetour.setText(String.valueOf((float) (progress + 80) / 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

    /**
     * Optional listener that also gates all seek-bar progress tracking, because both change
     * listeners return early while it is null.
     */
    private DismissImp dismissImp;

    public void setDismissImp(DismissImp dismissImp) {
        this.dismissImp = dismissImp;
    }


    /**
     * The window closes before the callback runs, so the callback always sees it already
     * dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissImp != null) {
            dismissImp.onDismiss();
        }
    }

    /**
     * Sends the seek bar's parameter when the finger lifts, so one drag produces one write rather
     * than one per step. Returning false leaves the event to the SeekBar, so dragging still works.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (v == brake) {
                    setParameter(0);
                } else if (v == detour) {
                    setParameter(1);
                }
                break;
        }
        return false;
    }

    /**
     * 回调接口
     */
    public interface DismissImp {
        void onDismiss();

        /**
         * Receives the raw seek-bar progress (0..100 or 0..70), not the converted distance.
         */
        void onProgressChanged(float p);
    }

    /**
     * Builds a one-element list for the chosen index: 0 for the brake distance, 1 for the detour
     * distance, 2 for the mode and 3 for the switch. Any other index sends an empty list and
     * stores nothing.
     */
    public void setParameter(int index) {
        List<Parameter> parameters = new ArrayList<>();
        if (index == 0) {
            parameters.add(new Parameter("AVOI_STOP_DIS", ((float) currentValueBrake + 50) / 10, 9));
        } else if (index == 1) {
            parameters.add(new Parameter("AVOI_AUTODIS", ((float) currentValue2 + 80) / 10, 9));
        }
        else if (index ==2){
            parameters.add(new Parameter("AVOI_AUTORUN",obstacleType,9));
        }
        else if (index ==3){
            parameters.add(new Parameter("AVOI_TYPE",obstacleSwitch,9));

        }


        Parameters groupParameter = new Parameters(parameters);
        writeParameters(groupParameter);
        // Local storage is updated only after the drone accepts the write, and in a different form
        // from what was sent. Each distance is kept as the integer progress + offset: brake
        // progress 31 is sent as 8.1 but stored as "81".
        if (lastWriteSucceeded) {
            if (index == 0) {
                paramEntity.set_AVOI_STOP_DIS(String.valueOf(currentValueBrake + 50));
            } else if (index == 1) {
                paramEntity.set_AVOI_AUTODIS(String.valueOf(currentValue2 + 80));
            } else if (index == 2) {
                paramEntity.set_AVOI_AUTORUN(String.valueOf(obstacleType));
            } else if (index == 3) {
                paramEntity.set_AVOI_TYPE(String.valueOf(obstacleSwitch));
            }
        }
    }


    /**
     * Created with Handler's no-argument constructor, so it runs on the looper of the thread that
     * builds the window. It reacts only to RECEICER_DATA, by showing the success toast.
     */
    Handler lineHadler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == RECEICER_DATA) {
                Toast.makeText(context, context.getString(R.string.parameter_setting_succeeded), Toast.LENGTH_SHORT).show();
            }
        }
    };


    private final int RECEICER_DATA = 1;

    /**
     * Removing any pending message before posting merges rapid writes into one toast: three taps
     * 300 ms apart show a single toast 1000 ms after the last tap.
     */
    public void resetTime() {
        lineHadler.removeMessages(RECEICER_DATA);
        Message msg = lineHadler.obtainMessage(RECEICER_DATA);
        lineHadler.sendMessageDelayed(msg, 1000);
    }

}
