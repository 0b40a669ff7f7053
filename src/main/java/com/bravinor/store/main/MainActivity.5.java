package com.bravinor.store.main;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.ImageViewWithText;
import com.bravinor.store.lib.ui.animation.AnimationUtil;
import com.bravinor.store.lib.ui.button.SwitchButton;
import com.bravinor.store.lib.ui.loopview.LoopView;
import com.bravinor.store.lib.ui.verticaltablayout.VerticalTabLayout;
import com.bravinor.store.lib.ui.widgets.ScrollTextView;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.main.MainContract;
import com.bravinor.store.main.main.MainPresenter;
import com.bravinor.store.main.pageradapter.SettingPagerAdapter;
import com.bravinor.store.main.services.NetChangeService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * MainActivity是整个apk的主Activity。
 * 该activity中有地图的显示，有包含参数的bottom_sheet
 */
public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener,
        View.OnClickListener, Serializable {

    MainContract.Presenter mPressenter;
    private VerticalTabLayout verticalTabLayout;
    private ViewPager viewPager;
    private SettingPagerAdapter adapter;
    private View viewSet;
    private SharedPreferences login;
    private FrameLayout map;
    private FrameLayout leftBottom;
    ScrollTextView scrollTextView;
    LoopView loopView;
    private FrameLayout fragmentOne;
    private FrameLayout fragmentTop;
    private ParamEntity entity;
    LocalBroadcastManager localBroadcastManager;
    FragmentManager fragmentManager;
    private FrameLayout fragmentEnd;
    private FrameLayout fragmentStart;
    private FrameLayout fragmentLeftBottom;
    private FrameLayout fragmentAll;
    private RelativeLayout all;
    private LinearLayout logLinearLayout;
    private LinearLayout setLinearLayout;
    LinearLayout linearLayout;
    /**
     * Six slots for the title, value and unit cells. A display list position of 6 or more would
     * fall outside these arrays.
     */
    ImageViewWithText[] tvTitleList = new ImageViewWithText[6];
    TextView[] tvDataList = new TextView[6];
    TextView[] tvUnitList = new TextView[6];

    TextView tvFusion;
    SwitchButton sbtnFusion;
    TextView tvPump;
    SwitchButton sbtnPump;
    TextView tvFlowrate;
    SwitchButton sbtnFlowrate;
    TextView tvFlowrate2;
    SwitchButton sbtnFlowrate2;
    TextView tvFlow;
    SwitchButton sbtnFlow;
    TextView tvTime;
    SwitchButton sbtnTime;
    TextView tvDistance;
    SwitchButton sbtnDistance;
    TextView tvDistanceFromHome;
    SwitchButton sbtnDistanceFromHome;
    TextView tvAccelerator;
    SwitchButton sbtnAccelerator;
    SwitchButton sbtnPitch;
    TextView tvRoll;
    TextView tvPitch;
    TextView tvYaw;

    private SlidingUpPanelLayout mLayout;
    private LinearLayout dragView;
    private ServiceConnection serviceConnection;
    /**
     * This handler is final and is never assigned in the code shown, and setupViews posts to it.
     */
    private final Handler handlerWatchDog;

    private void setupViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 26){
            resetResourcesAndTheme(this,R.style.CustomTheme);
        }

        setContentView(R.layout.activity_main);
        login = getSharedPreferences("isLogin",Context.MODE_PRIVATE);
        entity = ParamEntity.getInstance(this);


        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The presenter is assigned to mPressenter through the view, which must be done before
        // mPressenter is used further down.
        new MainPresenter(this,this);

        // Either login flag copies the stored token, group name and first login field into the
        // static Entity fields. If both flags are set the same values are copied twice.
        if(login.getBoolean("login_h", false)) {
            Log.e("splash","dd"+entity.getTypeName());
            Entity.token=entity.getToken();
            Entity.GroupName=entity.getTypeName();
            Entity.name=entity.getLoginInfo()[0];
        }

        if(login.getBoolean("login", false)){
            Log.d("splash---竖屏登录", "dd"+entity.getTypeName());
            Entity.token=entity.getToken();
            Entity.GroupName=entity.getTypeName();
            Entity.name=entity.getLoginInfo()[0];
        }
        logLinearLayout = (LinearLayout) findViewById(R.id.activity_logo);
        dragView = (LinearLayout) findViewById(R.id.dragView);
        // After 500 ms the logo is hidden, the drag view is shown and the panel collapses. This
        // runs later so that mLayout, which is not set in this method, can be ready.
        handlerWatchDog.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(logLinearLayout != null) {
                    logLinearLayout.setVisibility(View.GONE);
                    dragView.setVisibility(View.VISIBLE);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    slideshow();
                }
            }
        }, 500);

        setLinearLayout = findViewById(R.id.linearLayout_set);
        verticalTabLayout =  findViewById(R.id.tablayout_set);
        viewSet = findViewById(R.id.view_set);
        viewSet.setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager_set);
        // Only the visible settings page is resumed. Other pages stay at a lower lifecycle state
        // until they are selected.
        adapter = new SettingPagerAdapter(this,fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mPressenter.getSetFragmentList());
        viewPager.setAdapter(adapter);
        verticalTabLayout.setupWithViewPager(viewPager);
        // The string "0" is passed to the presenter together with the tab layout that has just
        // been bound to the pager.
        mPressenter.isShowContralReaction(verticalTabLayout,"0");

        initPlaneViews();

        Entity.type=entity.getType();

        // BIND_AUTO_CREATE starts the network change service if it is not running, for as long as
        // this binding lasts.
        bindService(new Intent(this, NetChangeService.class),serviceConnection, Context.BIND_AUTO_CREATE);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout_information_info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        scrollTextView = (ScrollTextView) findViewById(R.id.scrollTView_information);
        loopView = (LoopView)findViewById(R.id.loopView_information);
        // The loop view is set not to loop. When it reports that it has gone, the scroll text
        // takes its place, and tapping the scroll text hides it again.
        loopView.setNotLoop();
        loopView.setGoneViewImp(new LoopView.GoneViewImp() {
            @Override
            public void goneView() {
                scrollTextView.setVisibility(View.VISIBLE);
                mPressenter.loopViewHide();
            }
        });

        scrollTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTextView.setVisibility(View.GONE);
                mPressenter.scrollTextViewClick();
            }
        });

        // The array positions do not follow the view id numbers: info4, info5 and info6 fill slots
        // 0 to 2 and info1 to info3 fill slots 3 to 5. The display list position maps straight to
        // these slots.
        tvTitleList[3] = (ImageViewWithText) findViewById(R.id.tv_info1_title);
        tvDataList[3] = (TextView) findViewById(R.id.tv_info1_data);
        tvUnitList[3] = (TextView) findViewById(R.id.tv_info1_unit);
        tvTitleList[4] = (ImageViewWithText) findViewById(R.id.tv_info2_title);
        tvDataList[4] = (TextView) findViewById(R.id.tv_info2_data);
        tvUnitList[4] = (TextView) findViewById(R.id.tv_info2_unit);
        tvTitleList[5] = (ImageViewWithText) findViewById(R.id.tv_info3_title);
        tvDataList[5] = (TextView) findViewById(R.id.tv_info3_data);
        tvUnitList[5] = (TextView) findViewById(R.id.tv_info3_unit);
        tvTitleList[0] = (ImageViewWithText) findViewById(R.id.tv_info4_title);
        tvDataList[0] = (TextView) findViewById(R.id.tv_info4_data);
        tvUnitList[0] = (TextView) findViewById(R.id.tv_info4_unit);
        tvTitleList[1] = (ImageViewWithText) findViewById(R.id.tv_info5_title);
        tvDataList[1] = (TextView) findViewById(R.id.tv_info5_data);
        tvUnitList[1] = (TextView) findViewById(R.id.tv_info5_unit);
        tvTitleList[2] = (ImageViewWithText) findViewById(R.id.tv_info6_title);
        tvDataList[2] = (TextView) findViewById(R.id.tv_info6_data);
        tvUnitList[2] = (TextView) findViewById(R.id.tv_info6_unit);

        tvFusion = (TextView) findViewById(R.id.tv_data_fusion);

        sbtnFusion = (SwitchButton) findViewById(R.id.sbtn_data_fusion);
        sbtnFusion.setChecked(entity.getValue(0));
        sbtnFusion.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.e("ida","MainActivity---选择融合高度");
                mPressenter.switchButtonChangedState(0,isChecked);
            }
        });

        tvPump = (TextView) findViewById(R.id.tv_data_pump);

        sbtnPump = (SwitchButton) findViewById(R.id.sbtn_data_pump);
        sbtnPump.setChecked(entity.getValue(1));
        sbtnPump.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(1,isChecked);
            }
        });

        tvFlowrate = (TextView) findViewById(R.id.tv_data_flowrate);
        sbtnFlowrate = (SwitchButton) findViewById(R.id.sbtn_data_flowrate);
        sbtnFlowrate.setChecked(entity.getValue(2));
        sbtnFlowrate.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(2,isChecked);
            }
        });

        tvFlowrate2 = (TextView) findViewById(R.id.tv_data_flowrate2);
        sbtnFlowrate2 = (SwitchButton) findViewById(R.id.sbtn_data_flowrate2);
        // The second flowmeter uses index 9, not the next free number, so that the other indices
        // keep their place.
        sbtnFlowrate2.setChecked(entity.getValue(9));
        sbtnFlowrate2.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(9,isChecked);
            }
        });

        tvFlow = (TextView) findViewById(R.id.tv_data_flow);
        sbtnFlow = (SwitchButton) findViewById(R.id.sbtn_data_flow);
        sbtnFlow.setChecked(entity.getValue(3));
        sbtnFlow.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(3,isChecked);


            }
        });

        tvTime = (TextView) findViewById(R.id.tv_data_time);
        sbtnTime = (SwitchButton) findViewById(R.id.sbtn_data_time);
        sbtnTime.setChecked(entity.getValue(4));
        sbtnTime.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(4,isChecked);
            }
        });

        tvDistance = (TextView) findViewById(R.id.tv_data_distance);
        sbtnDistance = (SwitchButton) findViewById(R.id.sbtn_data_distance);
        sbtnDistance.setChecked(entity.getValue(5));
        sbtnDistance.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(5,isChecked);
            }
        });

        tvDistanceFromHome = (TextView) findViewById(R.id.tv_data_distancefromhome);
        sbtnDistanceFromHome = (SwitchButton) findViewById(R.id.sbtn_data_distancefromhome);
        sbtnDistanceFromHome.setChecked(entity.getValue(6));
        sbtnDistanceFromHome.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(6,isChecked);
            }
        });

        tvAccelerator = (TextView) findViewById(R.id.tv_data_accelerator);
        sbtnAccelerator = (SwitchButton) findViewById(R.id.sbtn_data_accelerator);
        sbtnAccelerator.setChecked(entity.getValue(7));
        sbtnAccelerator.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(7,isChecked);
            }
        });

        sbtnPitch = (SwitchButton) findViewById(R.id.sbtn_data_pitch);
        sbtnPitch.setChecked(entity.getValue(8));
        sbtnPitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(8,isChecked);
            }
        });
        tvRoll = (TextView) findViewById(R.id.tv_data_roll_value);
        tvPitch = (TextView) findViewById(R.id.tv_data_pitch_value);
        tvYaw = (TextView) findViewById(R.id.tv_data_roll_yaw);

        // 已开启的数据项按顺序加入显示列表
        for (int i = 0;i < 10;i++){
            if (entity.getValue(i)){
                // The string form of i is the key that each setter later looks up with contains
                // and indexOf. Keys "0" to "9" match the switchButtonChangedState indices used by
                // the switches above.
                EntityState.getInstance().list.add("" + i);
                switchDisplayData(EntityState.getInstance().list.indexOf("" + i),i);
            }
        }

        map =  findViewById(R.id.fragment_main_map);
        leftBottom =  findViewById(R.id.fragment_bottom);
        fragmentTop =  findViewById(R.id.fragment_top);
        fragmentAll = findViewById(R.id.fragment_all);
        fragmentStart = findViewById(R.id.fragment_start);
        fragmentEnd = findViewById(R.id.fragment_end);
        fragmentLeftBottom = findViewById(R.id.fragment_left_bottom);
        fragmentOne = findViewById(R.id.fragment_one);
        all = findViewById(R.id.all);
        // The presenter starts only after every view field has been looked up, since its callbacks
        // write into those views.
        mPressenter.start();
        checkPermission();
        // The start container is raised above its siblings before the video fragment is switched
        // in.
        fragmentStart.bringToFront();
        mPressenter.switchVideoViewFragment();


    }

    @Override
    public void showScrollTextView() {
        // The animation runs only after the view exists. Calls made before setupViews has found it
        // are skipped.
        if ( (scrollTextView != null)){
            AnimationUtil.with().bottomMoveToViewLocation(scrollTextView,500);
        }
    }

    @Override
    public void hideScrollTextView() {
        if ( (scrollTextView != null)){
            scrollTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoopView() {
        if (loopView != null){
            // The items are set before the animation so that the view enters with current
            // messages.
            loopView.setItems(mPressenter.getLoopMsgList());
            AnimationUtil.with().bottomMoveToViewLocation(loopView,500);
        }
    }

/*
融合高度的数据设置
 */
    @Override
    public void setTvFusion(String data) {
        if (tvFusion != null) {
            tvFusion.setText(data);
        }

        // The summary cell is written only when key "0" is in the display list. Its position picks
        // which of the six cells gets the title and value.
        if (EntityState.getInstance().list.contains("0")) {
            tvTitleList[EntityState.getInstance().list.indexOf("0")].setTextViewText(getString(R.string.fusion_height));
            tvDataList[EntityState.getInstance().list.indexOf("0")].setText(data);
        }
    }

    /*
    水泵的数据设置
     */
    @Override
    public void setTvPump(String data1) {
        if (tvPump != null) {
            tvPump.setText(data1);
        }
        if (EntityState.getInstance().list.contains("1")) {
            tvTitleList[EntityState.getInstance().list.indexOf("1")].setTextViewText(getString(R.string.water_pump_opening));
            tvDataList[EntityState.getInstance().list.indexOf("1")].setText(data1);
        }
    }

    /*
    瞬时流速
     */
    @Override
    public void setTvFlowrate(String data2) {
        if (tvFlowrate != null) {
            tvFlowrate.setText(data2);
        }
        if (EntityState.getInstance().list.contains("2")) {
            tvTitleList[EntityState.getInstance().list.indexOf("2")].setTextViewText(getString(R.string.flowmeter));
            tvDataList[EntityState.getInstance().list.indexOf("2")].setText(data2);
        }
    }

    /*
瞬时流速
*/
    @Override
    public void setTvFlowrate2(String data2) {
        if (tvFlowrate2 != null) {
            tvFlowrate2.setText(data2);
        }
        // This is the second flowmeter, stored under key "9" and not "3".
        if (EntityState.getInstance().list.contains("9")) {
            tvTitleList[EntityState.getInstance().list.indexOf("9")].setTextViewText(getString(R.string.flowmeter2));
            tvDataList[EntityState.getInstance().list.indexOf("9")].setText(data2);
        }
    }

    /*
  流量
   */
    @Override
    public void setTvFlow(String data3) {
        if (tvFlow != null) {
            tvFlow.setText(data3);
        }
        if (EntityState.getInstance().list.contains("3")) {
            tvTitleList[EntityState.getInstance().list.indexOf("3")].setTextViewText(getString(R.string.flow));
            tvDataList[EntityState.getInstance().list.indexOf("3")].setText(data3);
        }
    }

    /*
    工作时长
     */
    @Override
    public void setTvTime(String data4) {
        if (tvTime != null) {
            tvTime.setText(data4);
        }
        if (EntityState.getInstance().list.contains("4")){
            tvTitleList[EntityState.getInstance().list.indexOf("4")].setTextViewText(getString(R.string.info_time));
            tvDataList[EntityState.getInstance().list.indexOf("4")].setText(data4);
        }
    }
    /*
    累计工作时间，作业面积，运行流量等参数的累加保存
     */
    @Override
    public void setOperationStatistics(float mu, float flow, int time) {
        // This formatter is created but not used in this method.
        DecimalFormat df = new DecimalFormat("0.00");
        float mu1;
        // When the data unit is 1 the stored area is divided by 15 and rounded to two decimals
        // before new area is added, so it is written back in the converted unit. Example: 30.00
        // stored becomes 2.00, and a report of 0.5 stores 2.50.
        if (ParamEntity.getInstance(MainActivity.this).get_DATA_UNIT() == 1) {
            mu1 = Float.parseFloat(new DecimalFormat("######0.00").format(ParamEntity.getInstance(MainActivity.this).get_HISTORY_FLOW_MU()/15)) ;
        } else {
            mu1= ParamEntity
                    .getInstance(MainActivity.this).get_HISTORY_FLOW_MU();
        }
        float flow_store = ParamEntity
                .getInstance(MainActivity.this).get_HISTORY_FLOW();
        int time_store = ParamEntity
                .getInstance(MainActivity.this).get_HISTORY_FLOW_TIME();
        // A zero snapshot or an all-zero report means a fresh counting run, so the whole reported
        // value is added to the stored history instead of a difference, and the snapshot is
        // cleared before being overwritten below.
        if((EntityState.getInstance().mu1 == 0 && EntityState.getInstance().flow == 0
                && EntityState.getInstance().time == 0)
                ||(mu == 0 && flow == 0 && time == 0)){
            EntityState.getInstance().mu1 = 0;
            EntityState.getInstance().flow = 0;
            EntityState.getInstance().time = 0;
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW_MU(mu1+(mu));
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW(flow_store+(flow));
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW_TIME(time_store+(time));
        }else {
            // Otherwise only the change since the last report is added. Example: stored 10.0, last
            // report 3.0, new report 4.5, so the stored total becomes 10.0 + (4.5 - 3.0) = 11.5.
            float mu2 = mu1+(mu - EntityState.getInstance().mu1);
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW_MU(mu2);
            float flow2 = flow_store + (flow - EntityState.getInstance().flow);
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW(flow2);
            int time2 = time_store + (time - EntityState.getInstance().time);
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW_TIME(time2);
        }
        // The snapshot always takes the raw reported values, even when the area stored above was
        // read through the unit conversion.
        EntityState.getInstance().mu1 = mu;
        EntityState.getInstance().flow = flow;
        EntityState.getInstance().time = time;
    }
/*
姿态：横滚，俯仰和偏航
 */
    @Override
    public void setThreeParas(String data5, String data6, String data7) {
        if (tvRoll != null) {
            // The parameters are placed out of order: data6 goes to roll, data7 to pitch and data5
            // to yaw.
            tvRoll.setText(data6);
        }
        if (tvPitch != null) {
            tvPitch.setText(data7);
        }
        if (tvYaw != null) {
            tvYaw.setText(data5);
        }
        // For key "8" the icon is cleared and all three cells hold attitude values instead of a
        // title, value and unit. Pitch goes to the title, roll to the value and yaw to the unit.
        if (EntityState.getInstance().list.contains("8")) {
            tvTitleList[EntityState.getInstance().list.indexOf("8")].setImageViewBacknull();
            tvTitleList[EntityState.getInstance().list.indexOf("8")].setTextViewText("" + data7);
            tvDataList[EntityState.getInstance().list.indexOf("8")].setText(""+data6);
            tvUnitList[EntityState.getInstance().list.indexOf("8")].setText(""+data5);
        }
    }

}
