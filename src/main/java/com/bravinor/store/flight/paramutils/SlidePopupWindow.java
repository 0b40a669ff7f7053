/*
 * Shows a popup panel of three seek bars with plus and minus buttons, for flow per mu, spray width
 * and water pump opening, plus a radio group for the working mode. The constructor reads each
 * stored value from ParamEntity, turns it into a seek-bar progress and wires the listeners.
 * Dragging a bar updates its label and the DismissImp callback, while releasing a bar or tapping a
 * button calls setParameters. setParameters turns the progress back into a value, saves it to
 * ParamEntity and passes it to writeParameters. writeParameters sends it to the connected drone
 * and, on success, schedules a delayed confirmation toast through lineHadler.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.loginutils.DroidPlannerPrefs;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 侧边栏
 */
public class SlidePopupWindow extends PopupWindow implements View.OnTouchListener{

    /**
     * Must be a DroidPlannerActivity, because writeParameters casts it to get the drone.
     */
    private Context context;

    private View view;


    private LinearLayout addImage;//加号
    private LinearLayout decreaseImage;//减号
    private LinearLayout addImage1;//加号
    private LinearLayout decreaseImage1;//减号
    private SeekBar sb_set;//进度条
    private SeekBar sb_set1;//进度条
    private SeekBar sb_set3;


    private int[] listColor = {Color.WHITE,
            Color.WHITE,
    };



    private TextView tv_pf; //喷幅文字；
    private TextView tv_mu; //亩均流量
    private TextView tv_water_pump; // 水泵
    private LinearLayout ll_mu; //亩均
    private TextView tv_mu_dosage; //亩均用量
    private RadioGroup rg_zwfs;//作业方式
    private RadioButton ru1;
    private RadioButton ru2;

    /**
     * Progress of sb_set, 0..35, which setParameters(0) converts back to flow by adding flowOffset
     * and dividing by 10.
     */
    private int currentValue;
    float lineFdDist;
    float fMax,fMin;
    float windMargin;

    /**
     * Progress of sb_set1, 0..140; spray width in metres is (currentValue1 + 10) / 10, so 0 is 1.0
     * m and 140 is 15.0 m.
     */
    private int currentValue1;
    /**
     * Tag passed with DismissImp.onProgressChanged: sb_set sets 1 and sb_set3 sets 2; it starts at
     * 0.
     */
    private int num = 0;

    private LinearLayout add_image3;

    private LinearLayout decreaseImage3;
    /**
     * Pump opening in percent, used directly as progress 0..100.
     */
    private int currentValue3;
    private LinearLayout ll_seekBar1;


    /**
     * Message code for the delayed success toast; resetTime removes and re-posts only this code.
     */
    private final int RECEICER_DATA = 1;



    @RequiresApi(api = Build.VERSION_CODES.O)
    public SlidePopupWindow(Context context, float fmin, float fmax,float fuserMax) {
        // -2 is the framework WRAP_CONTENT value, so the popup sizes itself to the inflated
        // layout.
        this(context, -2, -2,fmin,fmax,fuserMax);
    }

    private SlidePopupWindow(Context context, int width, int height,float fmin,float fmax,float fuserMax) {
        this.context = context;

        //设置宽, 设置宽之后可以调出右侧提示框
        this.setWidth(width);
        this.setHeight(height);
        //.是否可以触发外部的必要条件
        this.setFocusable(true); //是否具有获取焦点的能力
        this.setTouchable(true);//是否具有可触摸的能力
        // Together with focusable, this lets a tap outside the popup close it, which goes through
        // the overridden dismiss and its callback.
        this.setOutsideTouchable(true);//是否具备可触摸外部的能力

        view = LayoutInflater.from(context).inflate(R.layout.popwindow_layout2, null);
        this.setContentView(view);

        ll_mu = (LinearLayout) view.findViewById(R.id.ll_mu);
        tv_mu_dosage = (TextView) view.findViewById(R.id.tv_mu_dosage);




        // This must be set before initData runs. initData subtracts flowOffset when it turns the stored
        // flow into seek progress, and the field initializer to 0 has already run by this point.
        flowOffset = 5;
        initData(fmin,  35 , 0);

        // Max 140 with the offset of 10 used in initData1 gives widths from 1.0 to 15.0 m.
        initData1(140, 0);


        // Pump opening runs 0..100 percent with no offset.
        initDataWaterPump(100, 0);

        addNum();
        decreaseNum();

        addNum1();
        decreaseNum1();

        addNumWaterPump();
        decreaseNumWaterPump();

        // A SPRAY_SPEED_TYPE of "1.0" enables the flow-per-mu controls; any other value grays them
        // out and disables them.
        if (ParamEntity.getInstance(context).get_SPRAY_SPEED_TYPE().equals("1.0")) {
            changeState(true);
        } else {
            changeState(false);
        }

    }


    private void addNum(){
        addImage = view.findViewById(R.id.add_image);
        addImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Clamps at 35, the seek max; at the limit the value stays and the same flow is
                // written again. Example: 34 becomes 35, giving flow (35 + 5) / 10 = 4.0 L.
                if(currentValue < 35){
                    currentValue++; //使数字能够自增
                }
                // setProgress fires the change listener when the value differs, which, once a
                // DismissImp is set, refreshes the label before setParameters writes the value.
                sb_set.setProgress(currentValue);
                setParameters(0);
            }
        });
    }

    private void addNum1(){
        addImage1 = view.findViewById(R.id.add_image1);
        addImage1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Clamps at 140, a width of 15.0 m.
                if(currentValue1 < 140){
                    currentValue1++; //使数字能够自增
                }
                sb_set1.setProgress(currentValue1);
                setParameters(1);
            }
        });
    }

    private void addNumWaterPump(){
        add_image3 = view.findViewById(R.id.add_image3);
        add_image3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Clamps at 100 percent.
                if(currentValue3 < 100){
                    currentValue3++; //使数字能够自增
                }
                sb_set3.setProgress(currentValue3);
                setParameters(2);
            }
        });
    }

    private void decreaseNum(){
        decreaseImage = view.findViewById(R.id.decrease_image);
        decreaseImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stops at 0, the lowest flow of 0.5 L with an offset of 5.
                if(currentValue > 0 ){
                    currentValue--; //使数字能够自减
                }
                sb_set.setProgress(currentValue);
                setParameters(0);
            }
        });
    }

    private void decreaseNum1(){
        decreaseImage1 = view.findViewById(R.id.decrease_image1);
        decreaseImage1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stops at 0, a width of 1.0 m.
                if(currentValue1 > 0 ){
                    currentValue1--; //使数字能够自减
                }
                sb_set1.setProgress(currentValue1);
                setParameters(1);
            }
        });
    }

    private void decreaseNumWaterPump(){
        decreaseImage3 = view.findViewById(R.id.decrease_image3);
        decreaseImage3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stops at 0 percent.
                if(currentValue3 > 0 ){
                    currentValue3--; //使数字能够自减
                }
                sb_set3.setProgress(currentValue3);
                setParameters(2);
            }
        });
    }

    private int flowOffset= 0;

    /**
     * Progress is stored flow times 10 minus flowOffset. With flowOffset = 5, a flow of 1.5 L gives progress
     * 10, and progress 0..35 covers 0.5..4.0 L.
     */
    private void initData(float fvalue,int seekMax, int mmm){
        ParamEntity paramEntity = ParamEntity.getInstance(context);
        DroidPlannerPrefs dpPrefs = new DroidPlannerPrefs(context.getApplicationContext());
        // Stored spray width and flow limits are parsed here; FLOW_SPE_MAX and FLOW_SPE_MIN fall
        // back to 1.5 and 0.7 when unset.
        lineFdDist = Float.parseFloat(paramEntity.get_AB_LINE_FD_DIST());//喷幅参数
        fMax = Float.parseFloat(dpPrefs.getString("FLOW_SPE_MAX","1.5"));//流量设置上限
        fMin = Float.parseFloat(dpPrefs.getString("FLOW_SPE_MIN","0.7"));//流量设置下限
       // Float.valueOf throws NumberFormatException for non-numeric text, so ParamEntity must hold
       // a numeric string here.
       float floatvalueS = Float.valueOf(paramEntity.get_SPRAY_FLOW_MU()); //亩均流量

        sb_set = (SeekBar) view.findViewById(R.id.sb_set);
        tv_mu = (TextView) view.findViewById(R.id.tv_mu);

        tv_mu.setText(floatvalueS + " L/" + context.getString(R.string.mu));

        // The popup itself receives touch events, so lifting a finger from the bar writes the
        // parameter in onTouch.
        sb_set.setOnTouchListener((View.OnTouchListener) this);


        sb_set.setMax(seekMax);
        // The cast truncates, so a stored 1.56 gives 15 - 5 = 10, the same progress as 1.5.
        currentValue = (int) (floatvalueS * 10) - flowOffset;
        // Progress is set before the listener below is attached, so opening the popup writes
        // nothing and fires no callback.
        sb_set.setProgress(currentValue);
        sb_set.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 滚动时,应当不断的调用该方法
                if (dismissImp != null) {
                    // Runs only after setDismissImp; before that, dragging changes neither the
                    // label nor currentValue. Example: progress 10 shows (5 + 10) / 10 = 1.5 L.
                    num=1;
                    tv_mu.setText((flowOffset+progress)/10.0f + " L/" + context.getString(R.string.mu));
                    // The callback gets the raw progress, not the converted flow.
                    dismissImp.onProgressChanged(progress,num);

                currentValue=progress;
                }
            }

            /**
             * 按住
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * 放开
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void initData1(int seekMax,int mmm){
        ParamEntity paramEntity = ParamEntity.getInstance(context);
        String fdist =paramEntity.get_AB_LINE_FD_DIST();
        sb_set1 = (SeekBar) view.findViewById(R.id.sb_set1);
        // The thumb is tinted here for sb_set1 only; sb_set gets its tint from changeState
        // instead.
        sb_set1.getThumb().setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC_ATOP);
        tv_pf = (TextView) view.findViewById(R.id.tv_pf);

        float floatvalue = Float.valueOf(fdist); //喷幅

        // The label shows the stored text unchanged, while the bar uses the truncated value.
        tv_pf.setText(fdist + " m");

        sb_set1.setOnTouchListener((View.OnTouchListener) this);
        sb_set1.setMax(seekMax);
        // Example: a stored width of 3.5 gives progress 35 - 10 = 25.
        currentValue1 = (int) (floatvalue*10) - 10;
        sb_set1.setProgress(currentValue1);
        sb_set1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 滚动时,应当不断的调用该方法
                if (dismissImp != null) {
                    // num is not set here, so the callback receives the tag last set by another
                    // bar, or 0 if none has moved yet.
                    tv_pf.setText((progress+10)/10f + " m");
                    dismissImp.onProgressChanged(progress,num);
                    currentValue1=progress;
                }
            }

            /**
             * 按住
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * 放开
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /*************************作业方式***************************/

        rg_zwfs = (RadioGroup) view.findViewById(R.id.rg_zwfs);
        ru1 = (RadioButton) view.findViewById(R.id.ru1);
        ru2 = (RadioButton) view.findViewById(R.id.ru2);
        // Null, empty and "0.0" select ru1, and "1.0" selects ru2; any other value leaves neither
        // checked. setParameters1 stores String.valueOf of a float, so it writes exactly "0.0" or
        // "1.0".
        if (paramEntity.get_CIRCLE_CORNER() == null || paramEntity.get_CIRCLE_CORNER().equals("")) {
            ru1.setChecked(true);
        }else if (paramEntity.get_CIRCLE_CORNER().equals("0.0")) {
            ru1.setChecked(true);
        }else if(paramEntity.get_CIRCLE_CORNER().equals("1.0")){
            ru2.setChecked(true);
        }
        // The listener is attached after the initial check, so restoring the saved mode sends
        // nothing to the drone.
        rg_zwfs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ru1:
                        setParameters1(0);
                        break;
                    case R.id.ru2:
                        setParameters1(1);
                        break;
                }
            }
        });


    }

    /**
     * 初始化水泵开度
     */
    private void initDataWaterPump(int max, int formatId) {
        ParamEntity paramEntity = ParamEntity.getInstance(context);
        String SPRAY_PERCENT = paramEntity.get_SPRAY_PERCENT();
        sb_set3 = (SeekBar) view.findViewById(R.id.sb_set3);
        TextView tv_open_pump = (TextView) view.findViewById(R.id.tv_open_pump);
        tv_open_pump.setText(context.getString(R.string.water_pump_opening) + ":");
        sb_set3.getThumb().setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC_ATOP);
        tv_water_pump = (TextView) view.findViewById(R.id.tv_water_pump);

         sb_set3.setOnTouchListener((View.OnTouchListener) this);
        sb_set3.setMax(max);
        // The stored percent may carry a fraction and is truncated, so "45.0" gives 45;
        // setParameters(2) later stores it back as "45".
        currentValue3 = (int)Float.parseFloat(SPRAY_PERCENT);
        tv_water_pump.setText(currentValue3 + " %");
        sb_set3.setProgress(currentValue3);
        sb_set3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 滚动时,应当不断的调用该方法
                if (dismissImp != null) {
                    // Like sb_set, this bar updates only after a DismissImp is set.
                    num=2;
                    tv_water_pump.setText(progress + " %");
                    dismissImp.onProgressChanged(progress,num);
                    currentValue3 = progress;
                }
            }

            /**
             * 按住
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * 放开
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the release writes, so a drag sends one parameter rather than one per step;
        // returning false lets the SeekBar still handle every event and move its thumb.
        if(event.getAction()==event.ACTION_UP){
            if (view == sb_set){
                setParameters(0);
            }else if (view == sb_set1){
                setParameters(1);
            }else if (view == sb_set3){
                setParameters(2);
            }

        }
        return false;
    }


    /**
     * 设置参数
     */
    public void setParameters1(float flag) {
        // The working mode is saved locally before the write, so ParamEntity changes even when no
        // drone is connected.
        List<Parameter> parameters = new ArrayList<Parameter>(1);

        Parameter parameterYccg = new Parameter("CIRCLE_CORNER", flag, 9);
        ParamEntity.getInstance(context).set_CIRCLE_CORNER(String.valueOf(flag));

        parameters.add(parameterYccg);

        Parameters p = new Parameters(parameters);
        writeParameters(p);
    }

    /**
     * 0--亩均流量   1--喷幅   2--水泵开度
     */
    public void setParameters(int  flag) {
        // flag picks which single value goes into the list; any other flag sends an empty list.
        List<Parameter> parameters = new ArrayList<>();
        if (flag==0){
            // Example: progress 10 sends (10 + 5) / 10 = 1.5 and stores "1.5".
            Parameter parameterYdl = new Parameter("SPRAY_FLOW_MU", (currentValue + flowOffset)/10f, 9);
            ParamEntity.getInstance(context).set_SPRAY_FLOW_MU(String.valueOf((currentValue + flowOffset)/10f));
            parameters.add(parameterYdl);
        }else if (flag==1){
            // Width is also saved as a float through set_SPRAY_PAINTING. Example: progress 25
            // gives 3.5 m.
            Parameter param = new Parameter("AB_LINE_FD_DIST", (currentValue1+10)/10f, 9);
            ParamEntity.getInstance(context).set_AB_LINE_FD_DIST(String.valueOf((currentValue1+10)/10f));
            ParamEntity.getInstance(context).set_SPRAY_PAINTING((float) (currentValue1+10)/10f);
            parameters.add(param);
        }else if (flag==2){
            // The pump opening goes out as the integer percent.
            Parameter parameterWaterPump = new Parameter("SPRAY_PERCENT", currentValue3, 9);
            ParamEntity.getInstance(context).set_SPRAY_PERCENT(String.valueOf(currentValue3));
            parameters.add(parameterWaterPump);
        }


        // The local values above are already stored, whether or not this write succeeds.
        Parameters p = new Parameters(parameters);
        writeParameters(p);
    }

    /**
     * 变色
     * @param isPlausible
     */
    public void changeState(boolean isPlausible) {
        // Uses addImage, decreaseImage, sb_set, tv_mu and tv_mu_dosage, so it must run after
        // initData, addNum and decreaseNum have found them, as the constructor does.
        if (isPlausible) {
            tv_mu_dosage.setTextColor(Color.WHITE);
            tv_mu.setTextColor(Color.WHITE);
            setSeekBarBac(sb_set, isPlausible);
            decreaseImage.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon));
            addImage.setBackground(context.getResources().getDrawable(R.drawable.add_icon));
            tv_mu_dosage.setEnabled(true);
            tv_mu.setEnabled(true);
            sb_set.setEnabled(true);
            decreaseImage.setEnabled(true);
            addImage.setEnabled(true);
        } else {
            tv_mu_dosage.setTextColor(context.getResources().getColor(R.color.not_select_color));
            tv_mu.setTextColor(context.getResources().getColor(R.color.not_select_color));
            setSeekBarBac(sb_set, isPlausible);
            decreaseImage.setBackground(context.getResources().getDrawable(R.drawable.decrease_icon_gray));
            addImage.setBackground(context.getResources().getDrawable(R.drawable.add_icon_gray));
            tv_mu_dosage.setEnabled(false);
            tv_mu.setEnabled(false);
            sb_set.setEnabled(false);
            decreaseImage.setEnabled(false);
            addImage.setEnabled(false);
        }
    }

    private void setSeekBarBac(SeekBar sb_seekbar, boolean isState) {
        // The bar's progress drawable must be a layer list with at least two layers for this cast
        // and lookup to work.
        LayerDrawable drawable = (LayerDrawable) sb_seekbar.getProgressDrawable();
        Drawable drawable2 = drawable.getDrawable(1);// 获取层次列表中索引为1的图片
        Drawable drawable1 = drawable.getDrawable(0);// 获取层次列表中索引为0的图片

        if (isState) {
            // Tints every layer, then gives layer 0 its own colour, white when enabled or gray
            // when disabled, so the track stands apart from the filled part.
            sb_seekbar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC);
            drawable1.setColorFilter(context.getResources().getColor(R.color.White), PorterDuff.Mode.SRC);
            sb_seekbar.getThumb().setColorFilter(context.getResources().getColor(R.color.seekbar), PorterDuff.Mode.SRC_ATOP);
        } else {
            sb_seekbar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC);
            drawable1.setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC);
            sb_seekbar.getThumb().setColorFilter(context.getResources().getColor(R.color.not_select_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 写入参数
     *
     * @method:writeParameters
     */
    private void writeParameters(Parameters parameters) {
        // Throws ClassCastException unless the context is a DroidPlannerActivity.
        Drone drone = ((DroidPlannerActivity) context).getDrone();
        Log.e("lzw", "写入参数:" + ParamEntity.getInstance(context).get_SPRAY_SPEED_TYPE());
        if (drone.isConnected()) {
            // A false return shows an error toast; a true one starts the delayed success toast.
            boolean status = drone.writeParameters(parameters);
            if (!status) {
                Toast.makeText(context, R.string.msg_parameters_written_to_drone_error, Toast.LENGTH_SHORT).show();
            } else {
                resetTime();
            }
        } else {
            Toast.makeText(context, R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
        }
        // The linkage event is posted whenever SPRAY_SPEED_TYPE is "1.0", even if the drone was
        // not connected or the write failed.
        if (ParamEntity.getInstance(context).get_SPRAY_SPEED_TYPE().equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LINKAGE_CONTROL)); //联动控制
        }
    }

    /**
     * 自定义接口，当popwindow Dismiss的时候，来调用接口的方法
     */
    private DismissImp dismissImp;

    /**
     * Setting this also turns on the seek-bar listeners, which do nothing while it is null.
     */
    public void setDismissImp(DismissImp dismissImp) {
        this.dismissImp = dismissImp;
    }


    @Override
    public void dismiss() {
        // The callback runs after the window is gone, also for outside taps, since those go
        // through dismiss.
        super.dismiss();
        if (dismissImp != null) {
            dismissImp.onDismiss();
        }

    }

    public interface DismissImp {
        void onDismiss();
        /**
         * progress is the raw bar value; num is the tag held in the num field.
         */
        void onProgressChanged(float progress, int num);
    }
    public void resetTime(){
        // Removing the pending message first collapses quick writes into one toast, shown 1000 ms
        // after the last success. Example: three taps 300 ms apart give one toast 1 s after the
        // third.
        lineHadler.removeMessages(RECEICER_DATA);
        Message msg = lineHadler.obtainMessage(RECEICER_DATA);
        lineHadler.sendMessageDelayed(msg, 1000);
    }
     /**
      * Created by the field initializer, so the no-argument Handler binds to the looper of the
      * thread that builds the popup, which must have one.
      */
     Handler lineHadler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == RECEICER_DATA){
                Toast.makeText(context, context.getString(R.string.parameter_setting_succeeded), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
