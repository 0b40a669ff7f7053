package com.bravinor.store.main;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkWaypoint;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.ui.ImageViewWithText;
import com.bravinor.store.lib.ui.button.SwitchButton;
import com.bravinor.store.lib.ui.dialog.LinProgressDialog;
import com.bravinor.store.lib.ui.dialog.LinProgressDialog2;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.ui.loopview.LoopView;
import com.bravinor.store.lib.ui.toast.XToast;
import com.bravinor.store.lib.ui.verticaltablayout.VerticalTabLayout;
import com.bravinor.store.lib.ui.widgets.ScrollTextView;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.main.MainContract;
import com.bravinor.store.main.pageradapter.SettingPagerAdapter;
import com.bravinor.store.main.register.UserRegistUtil;
import com.bravinor.store.main.services.NetChangeService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Main screen activity: fragments, live flight data switches, registration views and
 * the broadcast handling for drone attribute events.
 */
public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener, View.OnClickListener, Serializable {

    private static final String TAG = MainActivity.class.getSimpleName();
    private final static IntentFilter intentFilter = new IntentFilter();

    static {
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_ARMING");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_RECEIVED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.SPEED_UPDATED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEIGHT_CHANGE");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PUMP_STATES");//水泵状态变化
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.PROMPT_STATES");//流速和转速
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.ATTITUDE_UPDATED");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.AUTOPILOT_FAILSAFE");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.select_break_and_project_point");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.autonomous_work_type");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.UPDATE_AVOIDANCE");
        intentFilter.addAction("com.o3dr.services.android.lib.attribute.event.GET_SERI_NUM");

        // These two actions have no package prefix, so senders must use exactly these strings.
        intentFilter.addAction("UPDATE_MISSION_ERROR");//更新任务超时
        intentFilter.addAction("EMPT_THREAD");//清楚线程
    }

    /**
     * timer and timTask are static, so they are shared by every instance of this activity and
     * outlive any single one.
     */
    public static Timer timer = new Timer();
    public static TimerTask timTask = null;
    private final String CONTROLFLIGHTTAG = "CONTROLFLIGHTTAG";
    private final String RTKSETTINGTAG = "RTKSETTINGTAG";
    private final String INFORMATIONFLIGHTTAG = "INFORMATIONFLIGHTTAG";
    private final String NAVIGATIONFLIGHTTAG = "NAVIGATIONFLIGHTTAG";
    private final String SYSTEMFLIGHTTAG = "SYSTEMFLIGHTTAG";
    private final String PARAMSSETTAG = "PARAMSSETTAG";
    private final String SKYDROIDVIDEOTAG = "SKYDROIDVIDEOTAG";
    private final String COMPILEREDITTAG = "COMPILEREDITTAG";
    private String filePath = "/sdcard/AgriGCS/Data";
    String url = "";
    private VerticalTabLayout verticalTabLayout;
    private RelativeLayout all;
    private FrameLayout map, fragmentEnd;
    private FrameLayout leftBottom, fragmentStart;
    private FrameLayout fragmentTop;
    private FrameLayout fragmentAll;
    private FrameLayout fragmentLeftBottom, fragmentOne;
    private Handler handler;
    String index;
    private boolean isRecever = true;//接收 开关数据
    private boolean isStop = false;
    private boolean isConnect;
    private LinearLayout setLinearLayout;
    private SharedPreferences.Editor loginEditor;
    private SharedPreferences login;
    private LinProgressDialog linProgressDialog;
    LinProgressDialog2 linDialog;
    private Bitmap bitmap;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private float b;
    private float wm;
    private boolean isSpeak = false;

    /**
     * Speed limits are kept as whole numbers between 10 and 100 in these defaults.
     */
    private int MAXSpeed = 100;
    private int MINSpeed = 10;
    private LinearLayout dragView;
    private LinearLayout llLogin;
    private LinearLayout linearLayout_vi;
    LinearLayout linearLayout;
    private LinearLayout logLinearLayout;
    private float speed_min = 0;
    private float speed_max = 0;
    private Button btRegister;//注册按钮
    private Button btSetBillingMethod;
    private LoadingProgressDialog loadingProgressDialog;
    private int err_msg = 0;
    int num = -1;
    private int type_ld = 1;
    private XToast xToast;
    private Timer timer_checkData;
    private TimerTask timerTask_checkData;
    private Timer timer_xToast;
    private TimerTask timerTask_xToast;
    private Timer timer_complet;
    private Map<String, Double> changedParameMapAll;
    private ParamEntity entity;
    MainContract.Presenter mPressenter;
    private ScreenListener screenListener;
    private View.OnFocusChangeListener onEtFocusChangeListener;

    private View viewSet;
    private ReusableDialog reusableDialog;
    private LinearLayout llRegistChild;
    private LinearLayout llRegister;
    private TextView tvRegistTitle;
    private LinearLayout llRegistCustomer;
    private LinearLayout llRegistGroup;
    private LinearLayout llRegistCompany;
    private LinearLayout llRegistDriver;
    private LinearLayout llRegistTeam;
    private LinearLayout llRegistFactory;
    private Spinner spRegistCompanyType;
    private Spinner spRegistFactoryType;
    private TextView tvNameError;
    private TextView tvMobileError;
    private TextView tvEmailError;
    private TextView tvAddressError;
    private TextView tvPwError;
    private TextView tvPw2Error;
    private TextView tvCardError;
    private TextView tvContactsError;
    TextView tvDistanceFromHome;
    TextView tvAccelerator;
    TextView tvAcre;
    TextView tvAltitude;
    TextView tvDistance;
    TextView tvFlow;
    TextView tvFlowrate;
    TextView tvFlowrate2;
    TextView tvFusion;
    TextView tvPitch;
    TextView tvPump;
    TextView tvRoll;
    TextView tvSpeed;
    TextView tvTime;
    TextView tvYaw;
    TextView tv_data_11;
    TextView tv_data_unit;
    SwitchButton sbtnAccelerator;
    SwitchButton sbtnAcre;
    SwitchButton sbtnAltitude;
    SwitchButton sbtnDistance;
    SwitchButton sbtnDistanceFromHome;
    SwitchButton sbtnFlow;
    SwitchButton sbtnFlowrate;
    SwitchButton sbtnFlowrate2;
    SwitchButton sbtnFusion;
    SwitchButton sbtnPitch;
    SwitchButton sbtnPump;
    SwitchButton sbtnSpeed;
    SwitchButton sbtnTime;
    private float fMax;
    private float fMin;
    private MyProgressDialog custom1;
    private UserRegistUtil userRegistUtil = new UserRegistUtil();

    private int createUserType;
    private SettingPagerAdapter adapter;
    private int type1 = 1;
    private ViewPager viewPager;
    private TextMessageNormalDialog textMessageNormalDialog1;
    private boolean isFirst = true;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Each case hands the event to the presenter; apart from the dialog reset on disconnect and
     * the timer clean-up, the receiver keeps little state of its own.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action would throw here, since switching on a String calls hashCode on it;
            // only intents matching intentFilter are expected to arrive.
            switch (action) {
                case "com.o3dr.services.android.lib.attribute.event.STATE_ARMING":
                    mPressenter.armState();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    // The dialog is dismissed and its progress reset to 0 so a later connection
                    // starts the bar from empty.
                    if (linDialog != null) {
                        linDialog.dismiss();
                        linDialog.setProgress(0);
                    }
                    mPressenter.disconnecteState();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED":
                    mPressenter.connecteState();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_RECEIVED":
                    int paramIndex = intent.getIntExtra("com.o3dr.services.android.lib.attribute.event.extra.PARAMETER_INDEX", -1);
                    int paramsCount = intent.getIntExtra("com.o3dr.services.android.lib.attribute.event.extra.PARAMETERS_COUNT", -1);
                    // Progress is reported only when both extras are present and the index is
                    // below the count, so a missing extra (-1) or an index past the end never
                    // reaches the presenter; for example index 99 of count 100 is passed, index
                    // 100 of count 100 is not.
                    if (paramIndex != -1 && paramsCount != -1 && paramIndex < paramsCount)
                        mPressenter.updateProgress(paramIndex, paramsCount, 0);
                    // isComplete is reset after each check, so the branch runs once per completion
                    // flag set elsewhere; the CONNECT_FLIGHT event is posted only on the first
                    // completion seen by this activity instance.
                    if (EntityState.getInstance().isComplete) {
                        if (isFirst) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CONNECT_FLIGHT));
                            isFirst = false;
                        }
                        EntityState.getInstance().isComplete = false;
                    }
                    break;

                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    mPressenter.parametersRefreshEnd();
                    break;

                case "com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED":
                    mPressenter.missionReceived();
                    break;

                case "com.o3dr.services.android.lib.attribute.event.SPEED_UPDATED":
                    mPressenter.onSpeedAltitudeAndClimbRateUpdate();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEIGHT_CHANGE":
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PUMP_STATES":
                    mPressenter.onPumpUpdate();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PROMPT_STATES":
                    mPressenter.onFlowAndRateUpdate();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.ATTITUDE_UPDATED":
                    mPressenter.onOrientationUpdate();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.AUTOPILOT_FAILSAFE":
                    String message = intent.getStringExtra("com.o3dr.services.android.lib.attribute.event.extra.AUTOPILOT_FAILSAFE_MESSAGE");
                    mPressenter.onWarningChanged(message);
                    break;
                case "com.o3dr.services.android.lib.attribute.event.select_break_and_project_point":
                    PointSlectDialog pointSlectDialog = PointSlectDialog.newInstance();
                    pointSlectDialog.show(getSupportFragmentManager(), pointSlectDialog.getTag());
                    break;
                case "com.o3dr.services.android.lib.attribute.event.autonomous_work_type":
                    Drone drone = EntityState.getInstance().myDrone;
                    Log.e("WorkLog", "自主作业报表------" + drone.getWork().getAworkArea() + "---" + drone.getWork().getAworkDis());
                    break;
                case "com.o3dr.services.android.lib.attribute.event.UPDATE_AVOIDANCE":
                    // This is the client-side Drone from getDrone(), not the core model Drone held
                    // by EntityState used in other cases.
                    com.bravinor.store.lib.com.o3dr.android.client.Drone myDrone = getDrone();
                    type_ld = myDrone.getAvoidance().getAvoidanceType();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.GET_SERI_NUM":
                    Log.d("SerialLog", "开始获取编号");
                    MavLinkWaypoint.sendRequestSerial(EntityState.getInstance().myDrone);
                    try {
                        // This sleep runs inside onReceive, so the receiving thread blocks for 3
                        // seconds before the serial number is read back and, if still empty or
                        // "N/A", requested once more.
                        Thread.sleep(3000);
                        String s = ParamEntity.getInstance(MainActivity.this).getSerialNumber();
                        Log.d("SerialLog", "获取飞控编号" + s);
                        // Only one retry is sent; a second empty result is not checked again here.
                        if (s.equals("") || s.equals("N/A")) {
                            Log.e("SerialLog", "重新获取" + s);
                            MavLinkWaypoint.sendRequestSerial(EntityState.getInstance().myDrone);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case "UPDATE_MISSION_ERROR":
                    //更新航线超时
                    if (Entity.UPDATE_MISSION_METHOD != 0) {
                        int errorID = intent.getIntExtra("msgID", R.string.upload_time_out);
                        Toast.makeText(context, errorID, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "EMPT_THREAD":
                    // Both timers are cancelled and nulled so a later check can tell they are
                    // gone; isSpeak is cleared along with them.
                    if (timer_checkData != null) {
                        timer_checkData.cancel();
                        timer_checkData = null;
                    }
                    if (timer_xToast != null) {
                        timer_xToast.cancel();
                        timer_xToast = null;
                    }
                    isSpeak = false;
                    break;
            }

        }
    };

    Timer timerToken = new Timer();
    /**
     * Each run calls getTokenStatus on the timer's background thread, not on the UI thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            getTokenStatus();
        }
    };
    Fragment controlFlightFragment;
    FragmentManager fragmentManager;
    Fragment optimizationEditFragment;
    Fragment operationalEditFragment;
    Fragment compilerEditFragment;
    Fragment galbedexVideoFragment;
    Fragment galbedexVideoH16Fragment;
    Fragment siyiVideoFragment;
    Fragment h12VideoFragment;
    Fragment rtkSettingFragment;
    Fragment bsdRtkFragment;
    Fragment bluetoothFragment;
    Fragment systemFlightFragment;
    Fragment informationFlightFragment;
    Fragment dataFlightFragment;
    Fragment navigationFlightFragment;
    Fragment paramsSetFragment;
    Fragment areaFileFragment;
    Fragment doPointEditFragment;
    Fragment mainUploadEditFragment;
    Fragment mapFragment;
    Fragment setPlanParaEditFragment;
    Bundle savedInstance = null;

    private LinearLayout info_panel;
    private SlidingUpPanelLayout mLayout;
    LoopView loopView;
    ScrollTextView scrollTextView;
    /**
     * The title, data and unit arrays are all six long and are indexed in parallel, one slot per
     * displayed data field.
     */
    ImageViewWithText[] tvTitleList = new ImageViewWithText[6];
    TextView[] tvDataList = new TextView[6];
    TextView[] tvUnitList = new TextView[6];

    private boolean conncetState = true;
    private NetChangeService netService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NetChangeService.MyBinder mBinder = (NetChangeService.MyBinder) service;
            netService = mBinder.getService();
            netService.setOnGetConnectState(new NetChangeService.GetConnectState() {
                @Override
                public void GetState(boolean isConncet) {
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private List<String> copyList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler switchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://更换开关显示数据
                    // For what 0 the sender must put an Integer drawable id in obj and the display
                    // type in arg2; a missing obj fails on unboxing.
                    int drawableId = (int) msg.obj;
                    int type = msg.arg2;
                    switchDisplayData(type, drawableId);
                    break;

                case 1://开关状态改变
                    // For what 1 obj must hold an Integer switch id; the stored value is cleared
                    // before the button is turned off so both agree.
                    int switchId = (int) msg.obj;
                    ParamEntity.getInstance(MainActivity.this).setValue(switchId, false);
                    setSwitchButtonFalse(switchId, false);
                    break;
                case 3:
                    int openLimit = msg.arg2;
                    switchHiddenData(openLimit);
                    break;
                case 13:
                    showRegistMsg(getString(R.string.parse_param_error));
                    break;
                case 14:
                    // The dialog is added only if it exists and is not already attached, which
                    // keeps repeated messages from adding it twice; commitAllowingStateLoss lets
                    // this run even after the activity state has been saved.
                    if (textMessageNormalDialog1 != null && !textMessageNormalDialog1.isAdded()) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(textMessageNormalDialog1, "tag")
                                .commitAllowingStateLoss();
                    }
                    break;
                case 15:
                    // err_msg values 1 to 9 map to msg_1 to msg_9 and 10 maps to msg_12; any other
                    // value, including 0, leaves res empty and shows no toast.
                    String res = "";
                    if (err_msg == 1) {
                        res = getString(R.string.msg_1);
                    } else if (err_msg == 2) {
                        res = getString(R.string.msg_2);
                    } else if (err_msg == 3) {
                        res = getString(R.string.msg_3);
                    } else if (err_msg == 4) {
                        res = getString(R.string.msg_4);
                    } else if (err_msg == 5) {
                        res = getString(R.string.msg_5);
                    } else if (err_msg == 6) {
                        res = getString(R.string.msg_6);
                    } else if (err_msg == 7) {
                        res = getString(R.string.msg_7);
                    } else if (err_msg == 8) {
                        res = getString(R.string.msg_8);
                    } else if (err_msg == 9) {
                        res = getString(R.string.msg_9);
                    } else if (err_msg == 10) {
                        res = getString(R.string.msg_12);
                    }

                    if (!res.equals("")) {
                        // The application context is used so the toast does not hold a reference
                        // to this activity.
                        Toast.makeText(MainActivity.this.getApplication(), res, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final Handler handlerWatchDog = new Handler();
    private final Runnable watchDog = new Runnable() {
        @Override
        public void run() {
        }
    };
    private Handler handler1 = new Handler();

}
