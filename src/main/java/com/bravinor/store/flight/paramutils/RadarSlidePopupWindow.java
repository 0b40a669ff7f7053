/*
 * A popup that edits rangefinder and terrain-follow parameters on the connected drone and keeps a
 * local copy of them in ParamEntity. A switch turns RNGFND_TYPE on or off and enables or greys out
 * every other control. One slider edits the terrain altitude and the other edits the rangefinder
 * gain; the plus and minus buttons and three preset boxes also move these sliders. Slider values
 * live in currentValue and currentValue2, and setParameter reads those fields to build the write,
 * so they must be updated before it is called. A successful write schedules a single delayed
 * success toast through the handler.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class RadarSlidePopupWindow extends PopupWindow implements View.OnTouchListener {
    private Context context;

    private View view;

    private DismissImp dismissImp;

    private LinearLayout ll_radar;

    private int[] listColor ;

    private LinearLayout ll_checkbox;
    private CheckBox cb_1, cb_2, cb_3;
    private TextView name1, name2, name3, name4, name5, name6;
    private SeekBar sb_set_high, sb_set_radar;
    private LinearLayout ll_seekBar1, ll_seekBar2;
    private ImageView decreaseImage, addImage,decreaseImage2, addImage2;

    private TextView tv_radar_progress, tv_high_progress;
    /**
     * currentValue holds the height slider position, which is the stored AUTO_TERRAIN_ALT divided
     * by 10. currentValue2 holds the radar slider position (0..99), which is one less than the
     * percentage shown in its label.
     */
    private int currentValue = 0, currentValue2;
    private SwitchButton sbt_switch_end;


    /**
     * Needs a Context that is a DroidPlannerActivity, because every write casts it to get the
     * drone. The initial slider position comes from stored parameters, not from mProgrees.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public RadarSlidePopupWindow(Context context, float mProgrees) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mProgrees);
    }

    /**
     * Setup order matters: the switch is set from stored state before its listener is attached, so
     * opening the popup writes nothing to the drone. The sliders are also loaded before the plus
     * and minus handlers, which read the fields the loaders fill.
     */
    private RadarSlidePopupWindow(Context context, int w, int h, float mProgrees) {
        this.context = context;
        this.listColor = new int[]{Color.WHITE, Color.WHITE};
        setWidth(w);
        setHeight(h);
        // 设置 popupwindow 可以点击
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        view = LayoutInflater.from(context).inflate(R.layout.radar_popwindow_layout, null);
        setContentView(view);
        ll_radar = view.findViewById(R.id.ll_radar);
        ll_checkbox = view.findViewById(R.id.ll_checkbox);
        cb_1 = view.findViewById(R.id.cb_1);
        cb_2 = view.findViewById(R.id.cb_2);
        cb_3 = view.findViewById(R.id.cb_3);
        name1 = view.findViewById(R.id.name1);
        name2 = view.findViewById(R.id.name2);
        name3 = view.findViewById(R.id.name3);
        name4 = view.findViewById(R.id.name4);
        name5 = view.findViewById(R.id.name5);
        name6 = view.findViewById(R.id.name6);
        sb_set_high = view.findViewById(R.id.sb_set_high);
        sb_set_radar = view.findViewById(R.id.sb_set_radar);
        decreaseImage = view.findViewById(R.id.decrease_image);
        addImage = view.findViewById(R.id.add_image);
        decreaseImage2 = view.findViewById(R.id.decrease_image2);
        addImage2 = view.findViewById(R.id.add_image2);
        tv_radar_progress = view.findViewById(R.id.tv_radar_progress);
        tv_high_progress = view.findViewById(R.id.tv_high_progress);

        // Each preset keeps the three boxes mutually exclusive. It sets the slider, the label and
        // currentValue2 directly; the seek bar listener then updates them again from the new
        // progress. The preset is then written straight away.
        cb_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_1.setChecked(true);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                tv_radar_progress.setText(String.valueOf(20));
                sb_set_radar.setProgress(20);
                currentValue2 = 20;
                setParameter(1); // 设置参数
            }
        });
        cb_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_1.setChecked(false);
                cb_2.setChecked(true);
                cb_3.setChecked(false);
                tv_radar_progress.setText(String.valueOf(50));
                sb_set_radar.setProgress(50);
                currentValue2 = 50;
                setParameter(1); // 设置参数
            }
        });
        cb_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(true);
                tv_radar_progress.setText(String.valueOf(80));
                sb_set_radar.setProgress(80);
                currentValue2 = 80;
                setParameter(1); // 设置参数
            }
        });

        sbt_switch_end = view.findViewById(R.id.sbt_switch_end);
        String paramValue = ParamEntity.getInstance(context).get_RNGFND_TYPE();
        // Only the exact string "1.0" counts as on. A null value leaves the controls in their
        // layout defaults and skips changeState.
        if (paramValue != null) {
            if (paramValue.equals("1.0")) {
                sbt_switch_end.setChecked(true);
                changeState(true);
            } else {
                sbt_switch_end.setChecked(false);
                changeState(false);
            }

        }

        // Each toggle writes RNGFND_TYPE and then stores the new value locally. The local copy is
        // updated whether or not the write succeeded, or whether a drone is connected.
        sbt_switch_end.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                changeState(isChecked);
                List<Parameter> parameters = new ArrayList<Parameter>();
                if (isChecked) {
                    parameters.add(new Parameter("RNGFND_TYPE", 1.0, 4));
                    writeParameters(new Parameters(parameters));
                    ParamEntity.getInstance(context).set_RNGFND_TYPE("1.0");

                } else {
                    parameters.add(new Parameter("RNGFND_TYPE", 0.0, 4));
                    writeParameters(new Parameters(parameters));
                    ParamEntity.getInstance(context).set_RNGFND_TYPE("0.0");
                }
            }
        });

        initData(mProgrees, 100, 0);

        initData2(99, 0);
        addNum();
        decreaseNum();
        addNum2();
        decreaseNum2();

    }

    /**
     * 根据开关状态设置字体是否变亮
     *
     * @param isChecked
     */
    public void changeState(boolean isChecked) {
        if (isChecked) {
            name1.setTextColor(Color.WHITE);
            name2.setTextColor(Color.WHITE);
            name3.setTextColor(Color.WHITE);
            name4.setTextColor(Color.WHITE);
            name5.setTextColor(Color.WHITE);
            name6.setTextColor(Color.WHITE);
            tv_high_progress.setTextColor(Color.WHITE);
            tv_radar_progress.setTextColor(Color.WHITE);
            setSeekBarBac(sb_set_high, isChecked);
            setSeekBarBac(sb_set_radar, isChecked);
            decreaseImage2.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon));
            decreaseImage.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon));
            addImage.setBackground(context.getResources().getDrawable(R.drawable.add_icon));
            addImage2.setBackground(context.getResources().getDrawable(R.drawable.add_icon));
            cb_1.setBackground(context.getResources().getDrawable(R.drawable.checkbox_style));
            cb_2.setBackground(context.getResources().getDrawable(R.drawable.checkbox_style));
            cb_3.setBackground(context.getResources().getDrawable(R.drawable.checkbox_style));

            sb_set_high.setEnabled(true);
            sb_set_radar.setEnabled(true);
            cb_1.setEnabled(true);
            cb_2.setEnabled(true);
            cb_3.setEnabled(true);
            decreaseImage.setEnabled(true);
            addImage.setEnabled(true);
            decreaseImage2.setEnabled(true);
            addImage2.setEnabled(true);

        } else {
            name1.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name2.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name3.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name4.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name5.setTextColor(context.getResources().getColor(R.color.not_select_color));
            name6.setTextColor(context.getResources().getColor(R.color.not_select_color));
            tv_high_progress.setTextColor(context.getResources().getColor(R.color.not_select_color));
            tv_radar_progress.setTextColor(context.getResources().getColor(R.color.not_select_color));
            setSeekBarBac(sb_set_high, isChecked);
            setSeekBarBac(sb_set_radar, isChecked);
            decreaseImage2.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon_gray));
            decreaseImage.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon_gray));
            addImage.setBackground(context.getResources().getDrawable(R.drawable.add_icon_gray));
            addImage2.setBackground(context.getResources().getDrawable(R.drawable.add_icon_gray));
            cb_1.setBackground(context.getResources().getDrawable(R.drawable.checkbox_style_notsel));
            cb_2.setBackground(context.getResources().getDrawable(R.drawable.checkbox_style_notsel));
            cb_3.setBackground(context.getResources().getDrawable(R.drawable.checkbox_style_notsel));

            sb_set_high.setEnabled(false);
            sb_set_radar.setEnabled(false);
            cb_1.setEnabled(false);
            cb_2.setEnabled(false);
            cb_3.setEnabled(false);
            decreaseImage.setEnabled(false);
            addImage.setEnabled(false);
            decreaseImage2.setEnabled(false);
            addImage2.setEnabled(false);

        }


    }

    /**
     * 设置seekBar背景
     *
     * @param seekBar
     * @param isChecked
     */
    private void setSeekBarBac(SeekBar seekBar, boolean isChecked) {
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        layerDrawable.getDrawable(1);
        Drawable d0 = layerDrawable.getDrawable(0);
        if (isChecked) {
            seekBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC);
            d0.setColorFilter(context.getResources().getColor(R.color.White), PorterDuff.Mode.SRC);
            seekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC_ATOP);

        } else {
            seekBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC);
            d0.setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC);
            seekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC_ATOP);

        }


    }


    /**
     * 将参数写入飞控板
     *
     * @param parameters
     */
    private void writeParameters(Parameters parameters) {
        // Throws ClassCastException if the popup was built with a context that is not a
        // DroidPlannerActivity.
        final Drone drone = ((DroidPlannerActivity) context).getDrone();

        if (drone.isConnected()) {
            // A successful write shows no toast straight away. resetTime delays it, so a burst of
            // writes, such as repeated plus clicks, ends in one toast.
            if (drone.writeParameters(parameters)) {
                resetTime();

            } else {
                Toast.makeText(context, R.string.msg_parameters_written_to_drone_error, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
        }
    }

    private void addNum() {
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cap of 100 matches the max that initData gives sb_set_high. setProgress then
                // fires the bar listener, which refreshes the label from the same value.
                if (currentValue < 100) { // 最大值为100
                    currentValue++;
                }
                sb_set_high.setProgress(currentValue);
                setParameter(0); // 设置参数

            }
        });
    }

    private void decreaseNum() {
        decreaseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentValue > 0) { // 最小值为0
                    currentValue--;
                }
                sb_set_high.setProgress(currentValue);
                setParameter(0); // 设置参数

            }
        });
    }

    private void addNum2() {
        // Looks up the same view the constructor already bound; the listener closes over the
        // field.
        addImage2 = view.findViewById(R.id.add_image2);
        addImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cap of 99 matches the radar bar's max from initData2, so currentValue2 never
                // goes past the end of the bar.
                if (currentValue2 < 99) { // 最大值为99
                    currentValue2++;
                }
                sb_set_radar.setProgress(currentValue2);
                setParameter(1);
            }
        });
    }

    private void decreaseNum2() {
        decreaseImage2 = view.findViewById(R.id.decrease_image2);
        decreaseImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentValue2 > 0) { // 最小值为0
                    currentValue2--;
                }
                sb_set_radar.setProgress(currentValue2);
                setParameter(1);
            }
        });
    }

    /**
     * 拖动条
     *
     * @param mProgrees
     * @param mMax
     * @param mMin
     */
    private void initData(float mProgrees, int mMax, int mMin) {
        // The stored altitude must be an integer string. A decimal such as "150.0", or a null
        // value, makes parseInt throw and the popup fails to build. Example: "150" gives progress
        // 15 and label "1.5".
        String highStr = ParamEntity.getInstance(context).get_AUTO_TERRAIN_ALT();
        int high = Integer.parseInt(highStr);
        // Registering the popup as touch listener lets onTouch write the value when the finger
        // lifts, instead of on every progress step.
        sb_set_high.setOnTouchListener(this);
        sb_set_high.setMax(mMax);
        currentValue = high / 10;
        sb_set_high.setProgress(high / 10);
        // Division by 10.0f gives a one-decimal label; progress 15 shows "1.5".
        tv_high_progress.setText(String.valueOf(currentValue / 10.0f));
        sb_set_high.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // currentValue and the label follow the bar whether or not a DismissImp is set,
                // because the value later written comes from that field.
                if (dismissImp != null) {
                    dismissImp.onProgressChanged(progress);
                }
                currentValue = progress;
                tv_high_progress.setText(String.valueOf(currentValue / 10.0f));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initData2(int mMax, int mMin) {
        // 设置最小值为0.8
        double minValue = 0.8;
        // 设置最大值为1.3
        double maxValue = 1.3;
        // 当前的 RNGFND_KP_P 值（0.8到1.3之间）
        double kpPRadarValue;
        String kpPRadarStr = ParamEntity.getInstance(context).get_RNGFND_KP_P();
        // Maps the 0.8..1.3 gain onto 0..100. Example: stored "1.05" gives (0.25 / 0.5) * 100 =
        // 50, so currentValue2 is 49 and the label shows 50.
        kpPRadarValue = Float.valueOf(kpPRadarStr);
        // 计算进度
        double progress = (kpPRadarValue - minValue) / (maxValue - minValue) * 100;

        sb_set_radar.setOnTouchListener(this);
        sb_set_radar.setMax(mMax);
        // The minus one shifts the percentage onto the 0..99 bar. A stored 0.8 gives -1, which
        // SeekBar clamps to 0 on the bar, while the field and the label keep -1 and 0.
        currentValue2 = (int) Math.round(progress) - 1;
        tv_radar_progress.setText(String.valueOf(currentValue2 + 1));
        sb_set_radar.setProgress(currentValue2);
        // Called with the 1..100 percentage here, so a stored 0.8 (percentage 0) leaves all three
        // boxes as the layout set them.
        setProgressCheck(currentValue2 + 1);
        sb_set_radar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As with the height bar, currentValue2 follows the drag whether or not dismissImp
                // is set. The label shows progress + 1 to match the 1..100 scale.
                if (dismissImp != null) {
                    dismissImp.onProgressChanged(progress);
                }
                currentValue2 = progress;
                tv_radar_progress.setText(String.valueOf(currentValue2 + 1));
                // setProgressCheck receives the raw 0..99 progress here, so the box shown can
                // differ from the label's 1..100 value at the thresholds.
                setProgressCheck(progress);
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
     * Bands are 1..29 for cb_1, 30..69 for cb_2 and anything above 69 for cb_3. Zero or a negative
     * value matches no branch and leaves the boxes unchanged.
     */
    private void setProgressCheck(int progress) {
        if (progress > 0 && progress <= 29) {
            cb_1.setChecked(true);
            cb_2.setChecked(false);
            cb_3.setChecked(false);
        } else if (progress > 29 && progress <= 69) {
            cb_1.setChecked(false);
            cb_2.setChecked(true);
            cb_3.setChecked(false);
        } else if (progress > 69) {
            cb_1.setChecked(false);
            cb_2.setChecked(false);
            cb_3.setChecked(true);
        }

    }


    /**
     * onProgressChanged is called from both sliders with their raw progress, so an implementer
     * cannot tell which bar moved from the value alone.
     */
    public interface DismissImp {
        void onDismiss();

        void onProgressChanged(float currentProgress);

    }

    /**
     * super.dismiss runs first, so the popup is already gone when onDismiss is called.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissImp != null) {
            dismissImp.onDismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 抬起时写入参数
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == sb_set_high) {
                setParameter(0); // 设置参数
            } else if (v == sb_set_radar) {
                setParameter(1);
            }
        }
        return false;
    }

    /**
     * 设置参数
     */
    public void setParameter(int type) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        if (type == 0) {
            // Reverses initData's division: progress 15 writes 150.
            parameters.add(new Parameter("AUTO_TERRAIN_ALT", currentValue * 10, 9));
            ParamEntity.getInstance(context).set_AUTO_TERRAIN_ALT(String.valueOf(currentValue * 10));

        } else if (type == 1) {
            parameters.add(new Parameter("RNGFND_TERRAIN", 0.0, 9));
            // Uses currentValue2 without the plus one. Example: progress 49 gives 0.49 * 0.9 + 0.4
            // = 0.841, so FF_KP_P runs from 0.4 at progress 0 to 1.291 at 99.
            double KP_P_FF = currentValue2 / 100.0f * 0.9 + 0.4; // 根据滑块的当前值计算出 RNGFND_FF_KP_P 的值
            parameters.add(new Parameter("RNGFND_FF_KP_P", KP_P_FF, 9));
            // Inverse of initData2's mapping. Progress 49 gives 50 / 100 * 0.5 + 0.8 = 1.05, so
            // reopening the popup shows the same position. The 20, 50 and 80 presets write 0.905,
            // 1.055 and 1.205.
            double kpP = (currentValue2 + 1) / 100.0f * 0.5 + 0.8; // 根据滑块的当前值计算出 RNGFND_KP_P 的值
            parameters.add(new Parameter("RNGFND_KP_P", kpP, 9));
            ParamEntity.getInstance(context).set_RNGFND_KP_P(String.valueOf(kpP));

        }
        writeParameters(new Parameters(parameters));
    }

    public void setDismissImp(DismissImp dismissImp) {
        this.dismissImp = dismissImp;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the popup. It runs
     * only the delayed success toast that resetTime queues.
     */
    Handler lineHadler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == RECEICER_DATA) {
                Toast.makeText(RadarSlidePopupWindow.this.context, context.getString(R.string.parameter_setting_succeeded), Toast.LENGTH_SHORT).show();

            }
        }
    };

    private final int RECEICER_DATA = 1;

    /**
     * Drops any pending toast message before queueing a new one one second out. Writes less than a
     * second apart therefore push the toast back, and only one is shown.
     */
    public void resetTime() {
        lineHadler.removeMessages(RECEICER_DATA);
        Message msg = lineHadler.obtainMessage(RECEICER_DATA);
        lineHadler.sendMessageDelayed(msg, 1000);
    }

}
