/*
 * A LinearLayout that inflates a route-parameter panel, shows each parameter as text, and turns
 * taps on its rows into edit requests. Slider popups and the height and retraction rows post
 * EventBus messages carrying the new value; they never write into the panel's own TextViews, which
 * change only through setEditText and the setters. The obstacle and route-side rows are toggles
 * that update their own text, state and prefs, then notify the single OnChangeDataListener. State
 * is shared through the EntityState singleton (connection, speed limits, yaw, angleHold) and
 * ParamEntity prefs (spray speed type, reverse flag, obstacle zoom, sweep times).
 */
package com.bravinor.store.edit.operational.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bravinor.store.R;
import com.bravinor.store.edit.set.widgets.PopupWindowRoute;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 关于航线的自定义参数LinearLayout
 */
public class PlanLayoutView extends LinearLayout {

    private int       MIN_SPRAY = 0;
    private int       MAX_SPRAY = 50;
    private int       MIN_SPEED = 1;
    private int       MAX_SPEED = 10;
    /**
     * MIN_START and MAX_START are the only range fields read here: they travel with the height
     * editor request. setStartRange replaces them.
     */
    private double    MIN_START = 1;
    private double    MAX_START = 50;
    private int       MIN_ANGLE = 0;
    private int       MAX_ANGLE = 360;
    /**
     * Flipped between 0 and 1 by switchObstacleType, but setEditText can store any int; every
     * value other than 0 shows the Type4 text.
     */
    private int       obstacleType = 0;//0 略过;1 上提
    /**
     * Seeded in the constructor from the persisted reverse flag, so the toggle starts in step with
     * ParamEntity.
     */
    private int       reversedType = 0;//0 左航线;1 右航线

    private Context   mContext;
    private TextView  tvSpray;
    private TextView  tvSpeed;
    private TextView  tvStart;
    private TextView  tvAngle;
    private LinearLayout linearLayoutObstacle;
    private TextView  tvObstacle;
    private TextView  tvReversed;
    private TextView tvRetraction;
    private LinearLayout linearLayoutExpansion;
    private TextView  tvExpansion;

    private View  viewType1;
    private View  viewType2;
    private View  viewType3;
    private LinearLayout llSweepTimes;
    private TextView tvSweepTimes;

    private OnChangeDataListener mOnChangeDataListener;

    public PlanLayoutView(Context context) {
        this(context, null);
    }

    public PlanLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children directly to this view, so every
        // findViewById below searches them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_plan_linear_layout, this);
        mContext = context;
        // Runs once per construction: LINKAGE_CONTROL is posted only when connected and the spray
        // speed type is exactly "1.0".
        if(EntityState.getInstance().isConnect){
            if(ParamEntity.getInstance(mContext).get_SPRAY_SPEED_TYPE().equals("1.0")){
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LINKAGE_CONTROL));
            }
        }

        LinearLayout linearLayoutSpray = (LinearLayout) view.findViewById(R.id.line_edit_plan_spray);
        linearLayoutSpray.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(View view) {
                PopupWindowRoute route = new PopupWindowRoute(context, getResources().getString(R.string.spray_painting), 140, 0, 1,"m");
                route.setDismissImp(new PopupWindowRoute.DismissImp() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onProgressChanged(float progress) {
                        // In linked mode the current planned speed is re-posted before each spray
                        // change, so subscribers get both values.
                        if(ParamEntity.getInstance(mContext).get_SPRAY_SPEED_TYPE().equals("1.0")){
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_SPEED_NUM)
                                    .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, ParamEntity.getInstance(mContext).get_SPEED_PLANNING()));
                        }
                        // Maps the slider's 0..140 range to (progress+10)/10: progress 0 gives
                        // 1.0, 140 gives 15.0.
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_SPRAY_NUM)
                        .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, ((progress+10))/10.0f));
                    }
                });
                route.showAsDropDown(linearLayoutSpray, 0, 10);

            }
        });
        tvSpray = (TextView) view.findViewById(R.id.tv_edit_plan_spray);

        LinearLayout linearLayoutSpeed = (LinearLayout) view.findViewById(R.id.line_edit_plan_speed);
        linearLayoutSpeed.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {
                int max = EntityState.getInstance().MAXSpeed;
                int min = EntityState.getInstance().MINSpeed;
                // 未连接或非联动速度时使用默认范围
                if(!(EntityState.getInstance().isConnect && !(ParamEntity.getInstance(mContext).get_SPRAY_SPEED_TYPE().equals("0.0")))) {
                    max = 100;
                    min = 10;
                }
                // The slider runs from 0 to max-min, and min is added back in the callback. With
                // the defaults, progress 0 gives (0+10)/10 = 1.0 and progress 90 gives 10.0 m/s.
                PopupWindowRoute route = new PopupWindowRoute(context, getResources().getString(R.string.speed_label), max-min, 0, 2,"m/s");
                // Copied into an effectively final local because the anonymous callback cannot
                // capture min, which is reassigned above.
                int finalMin = min;
                route.setDismissImp(new PopupWindowRoute.DismissImp() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onProgressChanged(float progress) {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_SPEED_NUM)
                                .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, ((progress + finalMin)/10.0f)));
                    }
                });
                route.showAsDropDown(linearLayoutSpeed, 0, 10);

            }
        });
        tvSpeed = (TextView) view.findViewById(R.id.tv_edit_plan_speed);

        LinearLayout linearLayoutStart = (LinearLayout) view.findViewById(R.id.line_edit_plan_start);
        linearLayoutStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch message is posted before the sticky SHOW message. Being sticky, the
                // request still reaches a subscriber that registers afterwards. Type 3 carries the
                // current value plus MIN_START/MAX_START.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_EDIT_SET_PLAN)
                .putExtra(MessageEventBusType.EDIT_FRAGMENT_SET, true));
                // Double.parseDouble throws NumberFormatException unless tvStart holds numeric
                // text, so setStart or setEditText must have supplied a number first.
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_EDIT_SET_PLAN).putExtra(MessageEventBusType.TYPE_EDIT_SET_PLAN,3)
                        .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, Double.parseDouble(tvStart.getText().toString()))
                        .putExtra(MessageEventBusType.MIN_EDIT_SET_PLAN, MIN_START)
                        .putExtra(MessageEventBusType.MAX_EDIT_SET_PLAN, MAX_START));
            }
        });
        tvStart = (TextView) view.findViewById(R.id.tv_edit_plan_start);

        LinearLayout linearLayoutAngle = (LinearLayout) view.findViewById(R.id.line_edit_plan_angle);
        linearLayoutAngle.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(View view) {
                // Slider 0..3600 divided by 10 gives headings from 0.0 to 360.0 degrees in 0.1
                // steps.
                PopupWindowRoute route = new PopupWindowRoute(context, getResources().getString(R.string.geading_angle), 3600, 0, 5,"°");
                route.setDismissImp(new PopupWindowRoute.DismissImp() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onProgressChanged(float progress) {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_ANGLE_NUM)
                                .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, progress/10.0f));
                    }
                });
                route.showAsDropDown(linearLayoutAngle, 0, 10);

            }
        });
        tvAngle = (TextView) view.findViewById(R.id.tv_edit_plan_angle);

        linearLayoutObstacle = (LinearLayout) view.findViewById(R.id.line_edit_plan_obstacle);
        linearLayoutObstacle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchObstacleType();
            }
        });
        tvObstacle = (TextView) view.findViewById(R.id.tv_edit_plan_obstacle);

        LinearLayout linearLayoutReversed = (LinearLayout) view.findViewById(R.id.line_edit_plan_reversed);
        linearLayoutReversed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchReversedType();
            }
        });
        tvReversed = (TextView) view.findViewById(R.id.tv_edit_plan_reversed);
        // Route side comes from prefs, so a newly built panel shows the side chosen last time.
        if(ParamEntity.getInstance(mContext).getIsReverse()) {
            reversedType = 1;
            tvReversed.setText(R.string.Type6);//右航线
        }else {
            reversedType = 0;
            tvReversed.setText(R.string.Type5);//左航线
        }

        LinearLayout linearLayoutRetraction = (LinearLayout) view.findViewById(R.id.line_edit_plan_retraction);
        linearLayoutRetraction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_EDIT_SET_PLAN)
                        .putExtra(MessageEventBusType.EDIT_FRAGMENT_SET, true));
                // Type 5 is sent without min/max. As with height, tvRetraction must contain
                // numeric text or the parse throws.
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_EDIT_SET_PLAN)
                        .putExtra(MessageEventBusType.TYPE_EDIT_SET_PLAN, 5)
                        .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN, Double.parseDouble(tvRetraction.getText().toString())));
                // After the EventBus messages, a plain Intent with action METER_SHOW1 is also sent
                // through Entity.broadcast.
                Intent intent = new Intent("METER_SHOW1");
                Entity.broadcast.sendBroadcast(intent);
            }
        });
        tvRetraction = (TextView) view.findViewById(R.id.tv_edit_plan_retraction);

        linearLayoutExpansion = (LinearLayout) view.findViewById(R.id.line_edit_plan_expansion);
        linearLayoutExpansion.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {
                PopupWindowRoute route = new PopupWindowRoute(context, getResources().getString(R.string.obstacle_expansion), 50, 0, 3,"m");
                route.setDismissImp(new PopupWindowRoute.DismissImp() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onProgressChanged(float progress) {
                        // 设置避障缩放
                        ParamEntity.getInstance(mContext).setObstacleZoom(progress/10);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_EXPANSION_NUM)
                                .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN,progress/10.0f));
                    }
                });
                route.showAsDropDown(linearLayoutExpansion, 0, 10);

            }
        });
        tvExpansion = (TextView) view.findViewById(R.id.tv_edit_plan_expansion);

        viewType1 = view.findViewById(R.id.view_type1);
        viewType2 = view.findViewById(R.id.view_type2);
        viewType3 = view.findViewById(R.id.view_type3);

        llSweepTimes = view.findViewById(R.id.ll_sweep_times);
        tvSweepTimes = view.findViewById(R.id.tv_sweep_times);
        //默认扫图 1次
        ParamEntity.getInstance(mContext).set_SWEEP_TIMES(1);
        llSweepTimes.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {
                PopupWindowRoute route = new PopupWindowRoute(context, getResources().getString(R.string.turns), 9, 0, 4,getResources().getString(R.string.laps));
                route.setDismissImp(new PopupWindowRoute.DismissImp() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onProgressChanged(float progress) {

                        // Slider 0..9, truncated to an int before posting.
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_SWEEP_TIMES_NUM)
                                .putExtra(MessageEventBusType.NUM_EDIT_SET_PLAN,(int)progress));
                    }
                });
                route.showAsDropDown(linearLayoutSpeed, 0, 10);
            }
        });
    }

    /**
     * 修改避障类型
     */
    private void switchObstacleType() {
        // Any value other than 0, including values stored by setEditText, switches to 0.
        if (obstacleType == 0) {
            obstacleType = 1;
            tvObstacle.setText(R.string.Type4);
        } else {
            obstacleType = 0;
            tvObstacle.setText(R.string.Type3);
        }
        if (null != mOnChangeDataListener)
            mOnChangeDataListener.OnObstacleTypeChanged();
    }
    /**
     * 修改右航线类型
     * 航线类型：0左航线；1右航线
     */
    private void switchReversedType() {
        float yaw = EntityState.getInstance().yaw;
        // The flag is persisted on every toggle, so the constructor restores it next time.
        if (reversedType == 0) {
            reversedType = 1;
            tvReversed.setText(R.string.Type6);
            ParamEntity.getInstance(mContext).setIsReverse(true);
        } else {
            reversedType = 0;
            tvReversed.setText(R.string.Type5);
            ParamEntity.getInstance(mContext).setIsReverse(false);
        }
        // When yaw is positive, the displayed angle and angleHold are set to the opposite heading.
        // Yaw 200 gives 20.0; yaw 90 gives 270.0; yaw exactly 180 gives 360.0 because 360 is not
        // above 360. A yaw of zero or less leaves the angle untouched.
        if(yaw > 0) {
            if(yaw+180 > 360 ){
                setAngle(String.format(Locale.US, "%.1f", yaw-180));
                EntityState.getInstance().angleHold = yaw-180;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHVIEW));
            }else {
                setAngle(String.format(Locale.US, "%.1f", yaw + 180));
                EntityState.getInstance().angleHold = yaw + 180;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHVIEW));
            }
        }
        // The route-side toggle reports through the same OnObstacleTypeChanged callback as the
        // obstacle toggle.
        if (null != mOnChangeDataListener)
            mOnChangeDataListener.OnObstacleTypeChanged();
    }

    /**
     * 设置文字
     * @param spray 喷洒间距
     * @param speed 飞行速度
     * @param start 平均高度
     * @param angle 喷洒角度
     * @param type 避障类型：0为略过；1为上提
     */
    public void setEditText(String spray, String speed, String start, String angle, int type, String retraction, String extend){
        tvSpray.setText(spray);
        tvSpeed.setText(speed);
        tvStart.setText(start);
        tvAngle.setText(angle);
        this.obstacleType = type;
        if (obstacleType==0)
            tvObstacle.setText(R.string.Type3);
        else
            tvObstacle.setText(R.string.Type4);
        tvRetraction.setText(retraction);
        tvExpansion.setText(extend);
    }

    /**
     * Switches between two mutually exclusive layouts. true shows the obstacle and expansion rows
     * with separators 1 and 2 and hides the sweep row and separator 3; false does the reverse.
     */
    public void switchShowPlanView(boolean isSame){
        if (isSame){
            linearLayoutObstacle.setVisibility(VISIBLE);
            linearLayoutExpansion.setVisibility(VISIBLE);
            viewType1.setVisibility(VISIBLE);
            viewType2.setVisibility(VISIBLE);
            llSweepTimes.setVisibility(GONE);
            viewType3.setVisibility(GONE);
        }else {
            linearLayoutObstacle.setVisibility(GONE);
            linearLayoutExpansion.setVisibility(GONE);
            viewType1.setVisibility(GONE);
            viewType2.setVisibility(GONE);
            llSweepTimes.setVisibility(VISIBLE);
            viewType3.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置喷洒间距范围
     * @param MIN_SPRAY 最小范围
     * @param MAX_SPRAY 最大范围
     */
    public void setSprayRange(int MIN_SPRAY, int MAX_SPRAY) {
        // Only stores the bounds; the spray slider above uses its own fixed range.
        this.MIN_SPRAY = MIN_SPRAY;
        this.MAX_SPRAY = MAX_SPRAY;
    }

    /**
     * 设置飞行速度范围
     * @param MIN_SPEED 最小范围
     * @param MAX_SPEED 最大范围
     */
    public void setSpeedRange(int MIN_SPEED, int MAX_SPEED) {
        this.MIN_SPEED = MIN_SPEED;
        this.MAX_SPEED = MAX_SPEED;
    }

    /**
     * 设置平均高度范围
     * @param MIN_START 最小范围
     * @param MAX_START 最大范围
     */
    public void setStartRange(int MIN_START, int MAX_START) {
        // The int arguments are widened into the double fields sent with the height request.
        this.MIN_START = MIN_START;
        this.MAX_START = MAX_START;
    }

    /**
     * 设置喷洒角度范围
     * @param MIN_ANGLE 最小范围
     * @param MAX_ANGLE 最大范围
     */
    public void setAngleRange(int MIN_ANGLE, int MAX_ANGLE) {
        this.MIN_ANGLE = MIN_ANGLE;
        this.MAX_ANGLE = MAX_ANGLE;
    }

    /**
     * 扫图 数据
     */
    public String  getSweep(){
       // Returns the displayed text, which can differ from the persisted sweep count.
       return tvSweepTimes.getText().toString();
    }
    /**
     * 获取喷洒间距
     * @return 喷洒间距
     */
    public String getSpray() {
        // The getters return display text exactly as set, with no parsing or range check, so
        // callers must convert it themselves.
        return tvSpray.getText().toString();
    }

    /**
     * 获取飞行速度
     * @return 飞行速度
     */
    public String getSpeed() {
        return tvSpeed.getText().toString();
    }

    /**
     * 获取平均高度
     * @return 平均高度
     */
    public String getStart() {
        return tvStart.getText().toString();
    }

    /**
     * 获取喷洒角度
     * @return 喷洒角度
     */
    public String getAngle() {
        return tvAngle.getText().toString();
    }

    /**
     * 获取避障类型
     * @return 0为略过；1为上提
     */
    public int getObstacleType() {
        // Returns the stored field rather than the text, so a value outside 0..1 from setEditText
        // comes back as given.
        return obstacleType;
    }

    /**
     * 修改喷洒角度
     * @param angle 喷洒角度
     */
    public void setAngle(String angle) {
        // Called from switchReversedType with a one-decimal, Locale.US-formatted heading, so the
        // decimal separator is always a dot.
        tvAngle.setText(angle);
    }

    /**
     * 修改喷洒间距
     * @param spray 喷洒间距
     */
    public void setSpray(String spray) {
        tvSpray.setText(spray);
    }

    /**
     * 修改飞行速度
     * @param speed 飞行速度
     */
    public void setSpeed(String speed) {
        tvSpeed.setText(speed);
    }
    /**
     * 修改 扫图 让数值
     */
    public void setSweep(String sweep){
        tvSweepTimes.setText(sweep);
    }

    /**
     * 修改平均高度
     * @param start 平均高度
     */
    public void setStart(String start) {
        tvStart.setText(start);
    }


    public void setRetraction(String retraction) {
        tvRetraction.setText(retraction);
    }

    public void setExpansion(String extend) {
        tvExpansion.setText(extend);
    }

    /**
     * Holds a single listener: a new call replaces the previous one, and null silences both
     * toggles.
     */
    public void setmOnChangeDataListener(OnChangeDataListener mOnChangeDataListener) {
        this.mOnChangeDataListener = mOnChangeDataListener;
    }

    /**
     * Called after each toggle, once the new state and text are already applied.
     */
    public interface OnChangeDataListener{
        void OnObstacleTypeChanged();
    }
}
