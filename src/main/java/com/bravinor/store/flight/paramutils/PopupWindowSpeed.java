/*
 * Shows a popup with a seek bar and plus/minus buttons for picking the drone's AB-line flight
 * speed, and writes each choice to the connected drone as the AB_LINE_SPEED parameter. The
 * constructor reads spray and speed settings from ParamEntity, derives a speed range in tenths (10
 * to 100, shown as 1.0 to 10.0), and sets currentValue as an offset from MINSpeed. Only then does
 * it build the seek bar and button listeners, which read that shared state. Seek-bar release and
 * button clicks both go through setParameters and writeParameters, and a successful write updates
 * ParamEntity and schedules a delayed confirmation toast. A listener registered with setDismissImp
 * hears about progress changes and dismissal.
 */
package com.bravinor.store.flight.paramutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.util.loginutils.DroidPlannerPrefs;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PopupWindowSpeed extends PopupWindow implements View.OnTouchListener{

    private Context context;
    private View view;
    private int[] listColor = {Color.WHITE, Color.WHITE}; // 滑动条的颜色
    private LinearLayout addImage,decreaseImage;//设置加减按钮
    /**
     * Range bounds are in tenths of the shown speed, while AB_LINE_SPEED is stored in hundredths,
     * hence the *10 and /10 conversions throughout.
     */
    private int MAXSpeed = 100;//用于控制滑块的参数,默认是100
    private int MINSpeed = 10;//默认最小是10
    private SeekBar signSeekBar;//SeekBar滑动条
    private TextView tv_speed;//定义滑块上方的显示速度
    private float speed_min=0,speed_max=0;
    /**
     * Raw AB_LINE_SPEED value in hundredths; for example 500 is shown as 5.0.
     */
    int speed=0;
    float sprayFlowMu;//亩用量
    float abLineDistance;//航线间距
    float fMax;
    float fMin;
    @RequiresApi(api = Build.VERSION_CODES.O)
    public PopupWindowSpeed(Context context,float sprayFlowMu,float abLineDistance, float mu) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,sprayFlowMu,abLineDistance,mu);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private PopupWindowSpeed(Context context, int width, int height,float sprayFlowMu,float abLineDistance, float mu) {
        //设置可以获得焦点
        this.context=context;
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        //设置弹窗内容view
        view = LayoutInflater.from(context).inflate(R.layout.popuwindow_speed, null);
        this.setContentView(view);

        //获取亩用量和航线间距
        ParamEntity paramEntity = ParamEntity.getInstance(context);
        DroidPlannerPrefs dpPrefs = new DroidPlannerPrefs(context.getApplicationContext());
        // The values stored in ParamEntity replace the spray dose and line spacing passed to the
        // constructor.
        this.sprayFlowMu=Float.parseFloat(paramEntity.get_SPRAY_FLOW_MU());
        this.abLineDistance=Float.parseFloat(paramEntity.get_AB_LINE_FD_DIST());
        fMax=Float.parseFloat(ParamEntity.getInstance(context).get_FLOW_SPE_MAX());
        fMin=Float.parseFloat(ParamEntity.getInstance(context).get_FLOW_SPE_MIN());
        // A stored flow bound of zero is treated as unset and replaced by the preference value, or
        // by 1.5 and 0.7 when no preference exists.
        if(fMax==0){
            fMax=Float.parseFloat(dpPrefs.getString("FLOW_SPE_MAX","1.5"));
        }
        if(fMin==0){
            fMin=Float.parseFloat(dpPrefs.getString("FLOW_SPE_MIN","0.7"));
        }
        speed=Integer.parseInt(ParamEntity.getInstance(context).get_AB_LINE_SPEED());
        tv_speed=(TextView)view.findViewById(R.id.tv_speed);
        dfs=new DecimalFormat("0.0");
        // In this mode the range comes from the flow bounds: with fMax 1.5, fMin 0.7, spacing 5
        // and a per-mu dose of 1, recommendSpeed gives 4.1667 and 1.9444, which round to 4.2 and
        // 1.9, so MAXSpeed is 42 and MINSpeed is 19.
        if(ParamEntity.getInstance(context).get_SPRAY_SPEED_TYPE().equals("1.0")) {
            if(this.sprayFlowMu!=0){
                speed_max= (float) (recommendSpeed(fMax,this.abLineDistance,this.sprayFlowMu));
                speed_min= (float) (recommendSpeed(fMin,this.abLineDistance,this.sprayFlowMu));
                // Formatting with Locale.US keeps a period as the decimal separator, so
                // Float.valueOf can parse the rounded text whatever the device locale is.
                MAXSpeed=(int)(Float.valueOf(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(speed_max))*10);
                MINSpeed=(int)(Float.valueOf(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(speed_min))*10);

                // Pulls the bounds into 10..100; a pair lying entirely above or entirely below
                // collapses to a single value, leaving the seek bar no room to move.
                if(MAXSpeed>100&&MINSpeed>100){
                    MAXSpeed=100;
                    MINSpeed=100;
                }
                else if(MAXSpeed<10&&MINSpeed<10){
                    MAXSpeed=10;
                    MINSpeed=10;
                } else if(MINSpeed<10&&MAXSpeed<100&&MAXSpeed>10){//最小速度低于下限时取下限
                    MINSpeed=10;
                } else if(MINSpeed<10&&MAXSpeed>100){//两端都超出范围时取上下限
                    MINSpeed=10;
                    MAXSpeed=100;
                }else if(MINSpeed>10&&MINSpeed<100&&MAXSpeed>100){//最大速度高于上限时取上限
                    MAXSpeed=100;
                }
                // Publishes the active bounds to the shared EntityState; the other speed mode
                // publishes zeros instead.
                EntityState.getInstance().MAXSpeed=MAXSpeed;
                EntityState.getInstance().MINSpeed=MINSpeed;
                // A stored speed outside the range is snapped to the nearer bound and written back
                // at once: with MINSpeed 19 and speed 150, the label shows 1.9, progress is 0 and
                // the drone receives 190.
                if(MINSpeed*10>speed){
                    tv_speed.setText(MINSpeed/10.0f+"");
                    currentValue=MINSpeed-MINSpeed;
                    setParameters(MINSpeed-MINSpeed);
                }else if(MAXSpeed*10<speed){
                    tv_speed.setText(MAXSpeed/10.0f+"");
                    currentValue=MAXSpeed-MINSpeed;
                    setParameters(MAXSpeed-MINSpeed);
                }else{
                    // In range, speed 300 with MINSpeed 19 gives progress 30 - 19 = 11; the
                    // integer division drops the hundredths digit.
                    tv_speed.setText(dfs.format(speed/100.0f));
                    currentValue=speed/10-MINSpeed;
                }
            }else{
                // Without a per-mu dose there is no range, so the seek bar maximum becomes 0 and
                // the label shows 0.
                MAXSpeed=MINSpeed=0;
                tv_speed.setText("0");
            }
        }else{
            // Outside that mode the default 10..100 range stays, so speed 500 starts at progress
            // 40; nothing is written here, even when the stored speed lies outside the range.
            tv_speed.setText(dfs.format(speed/100.0f));
            currentValue=speed/10-MINSpeed;
            EntityState.getInstance().MAXSpeed=0;
            EntityState.getInstance().MINSpeed=0;
        }
        // currentValue must already be set, because initData uses it as the initial progress;
        // initData also creates signSeekBar, which the click handlers below rely on.
        initData(speed,MAXSpeed-MINSpeed,0);
        addNum();
        decreaseNum();
    }
    private final int RECEICER_DATA=1;
    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that created the popup.
     */
    Handler lineHadler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what==RECEICER_DATA)
            {
                Toast.makeText(PopupWindowSpeed.this.context, context.getString(R.string.parameter_written_suc), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private void addNum() {
        addImage=(LinearLayout)view.findViewById(R.id.add_image4);
        addImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click steps one tenth and writes at once; at the upper end the same value
                // is written again. setProgress also fires onProgressChanged, which refreshes the
                // label.
                if (currentValue<MAXSpeed-MINSpeed) {
                    currentValue++;
                }
                signSeekBar.setProgress(currentValue);
                setParameters(currentValue);
            }
        });
    }

    private void decreaseNum() {
        decreaseImage=(LinearLayout)view.findViewById(R.id.decrease_image4);
        decreaseImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At zero the lowest value is written again rather than going below MINSpeed.
                if (currentValue>0) {
                    currentValue--;
                }
                signSeekBar.setProgress(currentValue);
                setParameters(currentValue);
            }
        });
    }

    int currentValue;//滑块的当前值
    private DismissImp dismissImp;
    DecimalFormat dfs;
    /**
     * The seek bar maximum is the width of the range, so progress 0 stands for MINSpeed; the
     * starting position comes from currentValue.
     */
    private void initData(int progress,int maxValue,int minValue) {
        signSeekBar = (SeekBar) view.findViewById(R.id.sb_set);
        signSeekBar.getThumb().setColorFilter(Color.parseColor("#ff3594ff"), PorterDuff.Mode.SRC_ATOP); // 滑块颜色
        signSeekBar.setOnTouchListener(this);
        signSeekBar.setMax(maxValue);//滑动条的最大值
        signSeekBar.setProgress(currentValue);//滑动条当前值
        signSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//给滑动条设置滑动监听器
            /**
             * 当滑动条滑动时调用此方法
             *
             * @param seekBar：滑动条
             * @param progress：滑动的值
             * @param fromUser：是否由用户操作触发
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and currentValue follow the bar only while a DismissImp is registered.
                // The label is progress/10 plus MINSpeed/10, so progress 5 with MINSpeed 19 shows
                // 2.4.
                if (dismissImp != null) {
                    float p = progress;
                    float m = MINSpeed / 10.0f;
                    tv_speed.setText(dfs.format(p / 10.0f + m));//显示滑块对应的速度
                    dismissImp.onProgressChanged(p);
                    currentValue=progress;
                }
            }

            /**
             * 当滑动开始的时候
             *
             * @param seekBar
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * 当滑动结束的时候
             *
             * @param seekBar
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    @Override
    public void dismiss() {
        // The listener is told only after the window has closed.
        super.dismiss();
        if (dismissImp != null)
            dismissImp.onDismiss();//通知监听者弹窗已关闭
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            // Writing only on release avoids sending a parameter for every intermediate drag step;
            // returning false leaves the touch to the SeekBar's own handling.
            case     MotionEvent.ACTION_UP:
                if(v==signSeekBar){
                    setParameters(currentValue);
                    return false;
                }
        }
        return false;
    }

    public void setParameters(int progress)
    {

        List<Parameter> parameterList = new ArrayList<>();
        // The speed is sent in hundredths: MINSpeed 19 and progress 5 send 240.
        Parameter ABLineSpeedParam = new Parameter("AB_LINE_SPEED", (MINSpeed+progress)*10, 9);
        parameterList.add(ABLineSpeedParam);

        // Local copies change only when the drone accepted the write; AB_LINE_SPEED is kept as
        // text (240) and SPEED_PLANNING in shown units (2.4).
        if (writeParameters(new Parameters(parameterList))) {
            ParamEntity.getInstance(context).set_AB_LINE_SPEED((MINSpeed+progress)*10+"");
            ParamEntity.getInstance(context).set_SPEED_PLANNING((progress+MINSpeed)/10.0f);
        }
    }
    /**
     * Write a list of parameters to the connected drone.
     */
    private boolean writeParameters(Parameters parametersToWrite){

        // The context must be a DroidPlannerActivity, or this cast throws.
        Drone drone = ((DroidPlannerActivity)context).getDrone();

        if (drone.isConnected()) {

            // The caller updates the local ParamEntity only when this returns true.
            if (!drone.writeParameters(parametersToWrite)) {
                Toast.makeText(context, R.string.msg_parameters_written_to_drone_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            else resetTime();
            return true;
        } else {
            Toast.makeText(context, R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    //传递销毁信号的接口
    public void setDismissImp(DismissImp dismissImp) {

        this.dismissImp = dismissImp;
    }


    //定义销毁接口
    public interface DismissImp {
        void onDismiss();

        void onProgressChanged(float process);
    }
    /**
     * 根据参数推荐亩数
     */

    private double recommendMu(float liquidFlowRate, float rowSpacing, float planningSpeed) {
        // Line spacing below 1 is raised to 1 before dividing; the result is 0 when the flow, the
        // speed or the stored abLineDistance field is zero.
        if (rowSpacing < 1) {
            rowSpacing = 1;
        }
        if(liquidFlowRate==0||abLineDistance==0||planningSpeed==0)
            return  0;
        else
            return  liquidFlowRate / (0.072 * rowSpacing * planningSpeed);
    }
    /**
     * Removing any pending message before posting a new one means a burst of writes within a
     * second yields a single confirmation toast, shown one second after the last write.
     */
    public void resetTime(){
        lineHadler.removeMessages(RECEICER_DATA);
        Message msg=lineHadler.obtainMessage(RECEICER_DATA);
        lineHadler.sendMessageDelayed(msg,1000);
    }
    /**
     * 根据流量、航线间距和亩用量推荐速度，任一参数为0时返回0
     */

    private double recommendSpeed(float relLiquidFlowRate, float rowSpacing, float mu) {
        // The zero guard avoids dividing by zero; otherwise flow 1.5, spacing 5 and dose 1 give
        // 1.5 / 0.36 = 4.1667.
        if (relLiquidFlowRate==0||rowSpacing==0||mu==0)
            return 0;
        else
            return relLiquidFlowRate / (0.072 * rowSpacing * mu);
    }
}
//对PopupWindow进行封装处理
