/*
 * Runs the main landscape screen: it swaps fragments among a set of containers, fills a six-slot
 * live data strip from per-item switches, and turns drone link broadcasts and EventBus messages
 * into presenter calls. Broadcasts reach the receiver once onApiConnected registers it, EventBus
 * messages reach onMoonEvent, and mPressenter drives the screen back through the MainContract.View
 * methods here. Shared state lives in the EntityState and ParamEntity singletons, above all
 * EntityState's list of enabled item ids, whose order picks each item's strip slot. setupViews
 * must run before any view method; onCreate calls it only in landscape, and onConfigurationChanged
 * on a later turn to landscape.
 */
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
import android.os.Environment;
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
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.bravinor.store.lib.cloud.File2Code;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.main.keeplive.BravinorService;
import com.bravinor.store.main.kml.KMLFileElementBean;
import com.bravinor.store.main.kml.PolygonCoord;
import com.google.android.material.snackbar.Snackbar;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import okhttp3.FormBody;
import com.bravinor.store.lib.cloud.CloudSQLiteServices;
import com.bravinor.store.lib.cloud.JobFileServices;
import com.bravinor.store.main.kml.KmlFileDialog;
import com.bravinor.store.main.services.GPSService;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.main.exportfile.ExcelUtil;
import com.bravinor.store.main.importfile.ExtraVoiceInfo;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import androidx.fragment.app.FragmentPagerAdapter;
import com.bravinor.store.lib.ui.animation.AnimationUtil;
import com.bravinor.store.main.main.MainPresenter;
import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import java.lang.reflect.Field;
import android.os.Looper;
import com.bravinor.store.lib.cloud.FinishJobRunnable;
import com.bravinor.store.lib.com.mission.MissionProxy;
import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.bravinor.store.lib.util.loginutils.DroidPlannerPrefs;

/**
 * Main screen activity: fragments, live flight data switches, registration views and
 * the broadcast handling for drone attribute events.
 */
public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener, View.OnClickListener, Serializable {

    /**
     * Log tag taken from the class name; it is used only by onConfigurationChanged.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * One static filter shared by every instance of this activity; the static block below fills it
     * once, and onApiConnected registers the receiver with it.
     */
    private final static IntentFilter intentFilter = new IntentFilter();

    static {
        // Each action added here has its own case in the receiver's switch, including
        // HEIGHT_CHANGE, whose case does nothing; a new action needs both an entry here and a case
        // there, or it is received and dropped.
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

        // These two actions are plain names without the attribute-event prefix, and the receiver
        // matches them by exactly these strings, so a sender must use the same spelling.
        intentFilter.addAction("UPDATE_MISSION_ERROR");//更新任务超时
        intentFilter.addAction("EMPT_THREAD");//清楚线程
    }

    /**
     * Static and public, so the timer and its task outlive any one activity instance;
     * getHandlerLogin's case 0 cancels the previous MyTimerTast before scheduling a new one on
     * this timer, and makes a new Timer if it has been set to null.
     */
    public static Timer timer = new Timer();
    public static TimerTask timTask = null;
    /**
     * The tag values match the literal strings passed to the fragment transactions below; several
     * different fragments are added under the same system-flight tag.
     */
    private final String CONTROLFLIGHTTAG = "CONTROLFLIGHTTAG";
    private final String RTKSETTINGTAG = "RTKSETTINGTAG";
    private final String INFORMATIONFLIGHTTAG = "INFORMATIONFLIGHTTAG";
    private final String NAVIGATIONFLIGHTTAG = "NAVIGATIONFLIGHTTAG";
    private final String SYSTEMFLIGHTTAG = "SYSTEMFLIGHTTAG";
    private final String PARAMSSETTAG = "PARAMSSETTAG";
    private final String SKYDROIDVIDEOTAG = "SKYDROIDVIDEOTAG";
    private final String COMPILEREDITTAG = "COMPILEREDITTAG";
    /**
     * Created in onCreate if missing; the parameter export and import use a different folder under
     * the same storage root.
     */
    private String filePath = Environment.getExternalStorageDirectory().getPath() + "/AgriGCS/Data";
    String url = "";
    private VerticalTabLayout verticalTabLayout;
    private RelativeLayout all;
    private FrameLayout map, fragmentEnd;
    private FrameLayout leftBottom, fragmentStart;
    private FrameLayout fragmentTop;
    private FrameLayout fragmentAll;
    private FrameLayout fragmentLeftBottom, fragmentOne;
    /**
     * Built on first use by getHandlerLogin, bound to the main looper so background threads can
     * post results to it.
     */
    private Handler handler;
    String index;
    /**
     * False from onStop until onRestart; toastXtoast shows nothing while it is false, so status
     * texts arriving while the screen is stopped are dropped rather than queued.
     */
    private boolean isRecever = true;//接收 开关数据
    private boolean isStop = false;
    /**
     * Read from the isLogin preference file in onCreate and copied into the drone state; the exit1
     * branch writes true there when it had to disconnect a live link.
     */
    private boolean isConnect;
    private LinearLayout setLinearLayout;
    private SharedPreferences.Editor loginEditor;
    private SharedPreferences login;
    private LinProgressDialog linProgressDialog;
    LinProgressDialog2 linDialog;
    /**
     * Decoded copies of the pictures picked with request codes 0, 1 and 2 in onActivityResult;
     * each is also stored in the matching Entity field.
     */
    private Bitmap bitmap;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    /**
     * Both are parsed from ParamEntity strings in linkageControl and feed recommendSpeed;
     * abLineDistance is also the field recommendMu checks for zero.
     */
    private float abLineDistance;
    private float sprayFlowMu;
    /**
     * Gate for toastXtoast: true while one toast blocks the next; it is cleared by the repeating
     * timer task, by the EMPT_THREAD broadcast, and by a text containing the fixed completion
     * phrase checked there.
     */
    private boolean isSpeak = false;

    /**
     * Speed bounds kept in tenths, so 100 stands for 10.0 and 10 for 1.0; linkageControl
     * recomputes and clamps them and copies them into EntityState.
     */
    private int MAXSpeed = 100;
    private int MINSpeed = 10;
    private LinearLayout dragView;
    private LinearLayout llLogin;
    private LinearLayout linearLayout_vi;
    LinearLayout linearLayout;
    private LinearLayout logLinearLayout;
    /**
     * Raw recommended speeds from recommendSpeed before rounding to one decimal and scaling to
     * tenths.
     */
    private float speed_min = 0;
    private float speed_max = 0;
    private Button btRegister;//注册按钮
    private Button btSetBillingMethod;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Error code set by the PLANNING_ERROR_TIPS message and read when the delayed RESET_TIME
     * message runs; codes 1 to 10 select a message, anything else shows nothing.
     */
    private int err_msg = 0;
    /**
     * Language index chosen in languageChoose from the stored language value; it stays -1, or its
     * last value, when that value is outside 0 to 4, and is what LocaleUtil receives on
     * confirmation.
     */
    int num = -1;
    /**
     * Avoidance type copied from the drone on every UPDATE_AVOIDANCE broadcast; it starts at 1
     * until the first broadcast arrives.
     */
    private int type_ld = 1;
    /**
     * Last XToast shown by showToast or toastXtoast; each one is also kept in EntityState's
     * list_xtoast so onRestart can remove leftover views.
     */
    private XToast xToast;
    /**
     * Only ever cancelled and nulled by the EMPT_THREAD broadcast; no task is scheduled on it in
     * this class.
     */
    private Timer timer_checkData;
    private TimerTask timerTask_checkData;
    /**
     * Repeating timer created by the first toastXtoast call; EMPT_THREAD cancels it and sets it to
     * null, so the next toastXtoast builds a new one with a new task.
     */
    private Timer timer_xToast;
    private TimerTask timerTask_xToast;
    /**
     * Created on demand when the route-complete status text is translated; the scheduled task
     * cancels it and sets it back to null after showing the work dialog.
     */
    private Timer timer_complet;
    /**
     * Name-to-value map of every parameter that writeParameters wrote successfully; created in
     * onCreate and written from the background thread that writeParameters starts.
     */
    private Map<String, Double> changedParameMapAll;
    /**
     * Set in setupViews; while it is still null, onConfigurationChanged treats the views as not
     * yet built.
     */
    private ParamEntity entity;
    /**
     * Set through setPresenter; it is null until setupViews constructs MainPresenter, so view and
     * lifecycle code that runs before that must check it.
     */
    MainContract.Presenter mPressenter;
    private ScreenListener screenListener;
    private View.OnFocusChangeListener onEtFocusChangeListener;

    private View viewSet;
    /**
     * Kept between calls so downloadArea can see whether its prompt is still on screen and avoid
     * stacking a second one.
     */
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
    private MyProgressDialog exportProgressDialog;
    private UserRegistUtil userRegistUtil = new UserRegistUtil();

    private int createUserType;
    /**
     * Non-null only after setupViews, which updateSetAdapter checks before it builds a replacement
     * adapter.
     */
    private SettingPagerAdapter adapter;
    /**
     * Mode of the land-name dialog taken from the LAND_NAME message; 1 by default, and 2 also
     * posts a sticky SAVE_LAND_FILE.
     */
    private int type1 = 1;
    private ViewPager viewPager;
    /**
     * Built once by show() during onCreate, but not displayed until switchHandler's message 14,
     * which the heartbeat sends when the server replies with "1".
     */
    private TextMessageNormalDialog reloginDialog;
    /**
     * Makes sure CONNECT_FLIGHT, and through it downloadArea, is posted only for the first
     * completed parameter load seen by this activity instance.
     */
    private boolean isFirst = true;
    /**
     * Set in setupViews; onApiConnected and onApiDisconnected register and unregister the receiver
     * through it.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * LocalBroadcastManager delivers to this receiver on the main thread, so the view and fragment
     * work in each case runs there; most cases just forward to the presenter.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switching on a String calls its hashCode, so the action must be non-null; every
            // action that passes the filter is one of the non-null names above.
            switch (action) {
                case "com.o3dr.services.android.lib.attribute.event.STATE_ARMING":
                    mPressenter.armState();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    // Closing and zeroing the 4G progress dialog on disconnect means a later write
                    // starts its bar from 0 instead of the last value.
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
                    // Both extras default to -1, so a broadcast missing either is skipped, and an
                    // index equal to or past the count is ignored too; index 120 of 400 passes
                    // with type 0, which createProgress maps to the parameter-refresh dialog.
                    int paramIndex = intent.getIntExtra("com.o3dr.services.android.lib.attribute.event.extra.PARAMETER_INDEX", -1);
                    int paramsCount = intent.getIntExtra("com.o3dr.services.android.lib.attribute.event.extra.PARAMETERS_COUNT", -1);
                    if (paramIndex != -1 && paramsCount != -1 && paramIndex < paramsCount)
                        mPressenter.updateProgress(paramIndex, paramsCount, 0);
                    // isComplete is a one-shot flag in the singleton: it is cleared here on each
                    // broadcast that finds it set, while CONNECT_FLIGHT goes out only the first
                    // time, which leads to downloadArea through onMoonEvent.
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
                    // A new dialog is shown for every such broadcast; no check is made for one
                    // already on screen.
                    PointSlectDialog pointSlectDialog = PointSlectDialog.newInstance();
                    pointSlectDialog.show(getSupportFragmentManager(), pointSlectDialog.getTag());
                    break;
                case "com.o3dr.services.android.lib.attribute.event.autonomous_work_type":
                    // Only logs the work figures held by the drone model in EntityState; nothing
                    // on screen changes here.
                    Drone drone = EntityState.getInstance().myDrone;
                    Log.e("WorkLog", "自主作业报表------" + drone.getWork().getAworkArea() + "---" + drone.getWork().getAworkDis());
                    break;
                case "com.o3dr.services.android.lib.attribute.event.UPDATE_AVOIDANCE":
                    // The client drone from getDrone supplies the avoidance type, which is only
                    // stored in type_ld.
                    com.bravinor.store.lib.com.o3dr.android.client.Drone myDrone = getDrone();
                    type_ld = myDrone.getAvoidance().getAvoidanceType();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.GET_SERI_NUM":
                    Log.d("SerialLog", "开始获取编号");
                    // The first serial request is sent at once; the delayed check below makes at
                    // most one more request per broadcast.
                    MavLinkWaypoint.sendRequestSerial(EntityState.getInstance().myDrone);
                    // 3 seconds later, without holding up the main thread, the serial number is
                    // read back and, if still empty or "N/A", requested once more.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String s = ParamEntity.getInstance(MainActivity.this).getSerialNumber();
                            Log.d("SerialLog", "获取飞控编号" + s);
                            // A serial number that is still empty or "N/A" after 3 s triggers one
                            // more request; if that one also fails, nothing further happens until
                            // another GET_SERI_NUM broadcast.
                            if (s.equals("") || s.equals("N/A")) {
                                Log.e("SerialLog", "重新获取" + s);
                                MavLinkWaypoint.sendRequestSerial(EntityState.getInstance().myDrone);
                            }
                        }
                    }, 3000);
                    break;
                // An Entity.UPDATE_MISSION_METHOD of 0 silences this toast; otherwise the text id
                // comes from the msgID extra and falls back to the upload timeout string.
                case "UPDATE_MISSION_ERROR":
                    //更新航线超时
                    if (Entity.UPDATE_MISSION_METHOD != 0) {
                        int errorID = intent.getIntExtra("msgID", R.string.upload_time_out);
                        Toast.makeText(context, errorID, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "EMPT_THREAD":
                    // Cancelling and nulling both timers and clearing isSpeak means the next
                    // toastXtoast shows at once and builds fresh timers.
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

    /**
     * Heartbeat timer started in onCreate with a 10 s delay and a 10 s period; a Timer cannot be
     * rescheduled after cancel, which onDestroy and the exit dialog call.
     */
    Timer timerToken = new Timer();
    /**
     * Runs on the Timer's own thread, and getTokenStatus passes the network call on to
     * Entity.executorService.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            getTokenStatus();
        }
    };
    /**
     * Each fragment field is created on first use by its show method through the presenter and
     * then kept, so later shows reuse the same instance.
     */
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
    /**
     * Saved state passed to onCreate; setupMapFragment adds a new map only when this is null,
     * leaving a recreated activity's map to the fragment manager's own restore.
     */
    Bundle savedInstance = null;

    private LinearLayout info_panel;
    private SlidingUpPanelLayout mLayout;
    LoopView loopView;
    ScrollTextView scrollTextView;
    /**
     * Six strip slots: slot i shows the item whose id is at index i of EntityState's list;
     * setupViews fills slots 0 to 2 with the info4 to info6 views and slots 3 to 5 with info1 to
     * info3.
     */
    ImageViewWithText[] tvTitleList = new ImageViewWithText[6];
    TextView[] tvDataList = new TextView[6];
    TextView[] tvUnitList = new TextView[6];

    private boolean conncetState = true;
    /**
     * Set once the NetChangeService binding connects; its connect-state callback is given an empty
     * listener.
     */
    private NetChangeService netService;
    /**
     * Bound in setupViews with BIND_AUTO_CREATE and unbound in onDestroy.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from NetChangeService in this process, which the
            // explicit intent in setupViews targets.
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

    /**
     * After switchButtonChangeState adds an item this points at EntityState's list itself, so it
     * shares that list's later changes instead of holding a snapshot.
     */
    private List<String> copyList = new ArrayList<>();

    /**
     * Created without a looper argument, so it binds to the thread that builds the activity, the
     * main thread; codes 0, 1 and 3 come from switchButtonChangeState, 14 from the heartbeat and
     * RESET_TIME from resetTime.
     */
    @SuppressLint("HandlerLeak")
    private Handler switchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://更换开关显示数据
                    // drawableId holds the item id that switchButtonChangeState put in obj, and
                    // arg2 the slot; note switchDisplayData takes the slot first and the item id
                    // second.
                    int drawableId = (int) msg.obj;
                    int type = msg.arg2;
                    switchDisplayData(type, drawableId);
                    break;

                case 1://开关状态改变
                    int switchId = (int) msg.obj;
                    // Reverses the change made in switchButtonChangeState when all six slots were
                    // taken: the preference is set back to false and the button unchecked.
                    ParamEntity.getInstance(MainActivity.this).setValue(switchId, false);
                    setSwitchButtonFalse(switchId, false);
                    break;
                case 3:
                    // openLimit is the slot the removed item occupied; that slot is blanked, while
                    // items after it keep their old text until the next update or panel refill.
                    int openLimit = msg.arg2;
                    switchHiddenData(openLimit);
                    break;
                case 13:
                    // Shown as a Snackbar anchored on tvRegistTitle.
                    showRegistMsg(getString(R.string.parse_param_error));
                    break;
                case 14:
                    // The isAdded check keeps the dialog from being added twice while heartbeat
                    // replies keep arriving every 10 s; commitAllowingStateLoss lets the add go
                    // through even after the state is saved.
                    if (reloginDialog != null && !reloginDialog.isAdded()) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(reloginDialog, "tag")
                                .commitAllowingStateLoss();
                    }
                    break;
                // Runs 500 ms after the latest resetTime call; err_msg 1 to 9 use msg_1 to msg_9,
                // 10 uses msg_12, and any other value leaves res empty so no toast appears.
                case RESET_TIME:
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

                    // The application context is used for the toast, so it does not hold this
                    // activity.
                    if (!res.equals("")) {
                        Toast.makeText(MainActivity.this.getApplication(), res, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread handler used both for the 500 ms logo delay in setupViews and for the 10 s
     * watchdog that showDialog posts.
     */
    private final Handler handlerWatchDog = new Handler();
    /**
     * Posted by showDialog(true) and removed by every message through getHandlerLogin; when it
     * does run it does nothing.
     */
    private final Runnable watchDog = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Main-thread handler for the short delayed posts in onMoonEvent, which give just-committed
     * fragment transactions a chance to run before the sticky events aimed at them go out.
     */
    private Handler delayHandler = new Handler();



    /**
     * Snackbar.make looks for a parent layout from the given view, so tvRegistTitle must be
     * attached to a window when this runs.
     */
    private void showRegistMsg(String str) {
        Snackbar.make(tvRegistTitle, str, Snackbar.LENGTH_SHORT).show();
    }



    /**
     * Called on CONNECT_FLIGHT; while is_download is 1 (set in onCreate) it shows the continue
     * prompt, unless a ReusableDialog from an earlier call is still showing. DISPLAY_STATE is
     * posted in every case.
     */
    public void downloadArea() {
        if (EntityState.getInstance().is_download == 1) {
            Log.d("MainTrace", "第一次进入");
            if (reusableDialog == null || reusableDialog.getDialog() == null || !reusableDialog.getDialog().isShowing()) {
                reusableDialog = ReusableDialog.newInstance();
                Bundle args = new Bundle();
                args.putInt("title", R.string.prompt);
                args.putInt("text", R.string.is_continue);
                reusableDialog.setArguments(args);
                reusableDialog.setCancelable(false);
                reusableDialog.show(getSupportFragmentManager(), reusableDialog.getTag());
            }
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DISPLAY_STATE));
    }

    /*************************************************
     * 获取登录状态
     *************************************************/
    private void getTokenStatus() {
        // The heartbeat runs on Entity.executorService; a token of "0" means logged out, which the
        // exit branches set, so no request is sent, and an empty reply is ignored.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder fb = new FormBody.Builder();
                if (Entity.token.equals("0")) {
                    return;
                }
                fb.add("token", Entity.token);
                HttpUtil util = new HttpUtil();
                // sendPost blocks this executor thread until the reply arrives; the result reaches
                // the UI only through switchHandler.
                String json = util.sendPost(Entity.urlHeartBeat, fb);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                // Only a reply of exactly "1" counts as logged in elsewhere; message 14 then adds
                // the relogin dialog on the main thread.
                if (json.equals("1")) {
                    switchHandler.sendEmptyMessage(14);
                }
            }
        });
    }

    /**
     * Builds the screen and resets session state; savedInstance is stored before setupViews
     * because setupMapFragment, reached from setupViews through checkPermission, reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedInstance = savedInstanceState;
        // Views, the presenter and the receiver's manager are set up only in landscape; in
        // portrait the rest of onCreate still runs with those fields null until
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViews();
        }
        showBuglyWindow();
        // timerToken is always non-null here, being set by its field initializer; the first
        // heartbeat goes out 10 s after creation and then every 10 s.
        if (timerToken != null) {
            timerToken.schedule(task, 10000, 10000);
        }


        // The stored isConnect flag goes into the drone state before the service starts; the exit1
        // branch is what writes true to it.
        SharedPreferences loginSharePreferences = getSharedPreferences("isLogin", MODE_PRIVATE);
        loginEditor = loginSharePreferences.edit();
        isConnect = loginSharePreferences.getBoolean("isConnect", false);
        Log.e("MainDebug","isConnect-----"+ isConnect);
        getDrone().getState().setConnected(isConnect);
        startService(new Intent(MainActivity.this, BravinorService.class));
        EntityState.getInstance().isHide = false;
        // mkdirs also creates any missing parent folders of the data path.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // EntityState fields outlive the activity, so each new main screen resets the route,
        // connection, obstacle and counter state to its starting values.
        EntityState.getInstance().IsFirstRoutePlanning = false;
        EntityState.getInstance().isFirstConnect = false;

        EntityState.getInstance().select_obs = -1;
        EntityState.getInstance().num1 = 0;
        EntityState.getInstance().num2 = 0;
        EntityState.getInstance().num3 = 0;
        ParamEntity.getInstance(this).set_FIRST_DATA_ACCEPTANCE(false);
        EntityState.getInstance();
        EntityState.isBack = false;

        // The Type and ns preference files get fixed starting values each time; commit writes them
        // at once, before anything later in startup reads them.
        SharedPreferences sp_typeDialog = getSharedPreferences("Type", Context.MODE_PRIVATE);
        SharedPreferences sp_num = getSharedPreferences("ns", Context.MODE_PRIVATE);
        SharedPreferences.Editor tpeEditor = sp_typeDialog.edit();
        SharedPreferences.Editor numEditor = sp_num.edit();

        numEditor.putInt("num", 1);
        tpeEditor.putString("isOpen", "0");
        tpeEditor.putBoolean("isReceive", true);
        tpeEditor.putString("staus", "开始作业");

        tpeEditor.commit();
        numEditor.commit();
        // is_download 1 arms the prompt in downloadArea, and selection_type -1 means no selection,
        // the only value for which onResume and SHOW_BUTTON_OR_NOT show or hide the system flight
        // fragment.
        ParamEntity.getInstance(this).set_CONTROL_SENSITIVITY("0.0");
        EntityState.getInstance().is_download = 1;
        EntityState.getInstance().selection_type = -1;

        //基本参数修改都集合
        changedParameMapAll = new HashMap<>();

        // The relogin dialog is built here, before the first heartbeat 10 s later can ask
        // switchHandler to show it.
        show();
    }

    /*************************************************
     * 计算面积
     *************************************************/
    public String getMuString(List<MissionItem> list) {
        // The area is formatted with two decimals and a "#" appended, for example 3.456 gives
        // "3.46#"; parse places this between the time and the element name in the file name.
        ArrayList tempList;
        tempList = new ArrayList<>(list);
        double area = EntityState.getInstance().calculationAcreage(tempList);
        // DecimalFormat without a locale follows the device's default, so the decimal separator in
        // the file name can differ by language.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(area) + "#";
    }

    /*************************************************
     * 解析本地保存的kml文件点
     *************************************************/
    private void parse(String fileName) {
        // Each element of the KML file becomes its own Mission of waypoints at the current default
        // waypoint altitude and is saved through saveAllPointFile; parse errors are printed and
        // otherwise dropped.
        KmlHelper parser = new KmlHelper(this);
        KmlHelper.KmlHelperListener callback = new KmlHelper.KmlHelperListener() {

            @Override
            public void onSuccessPoint(List<KMLFileElementBean> list) {
                Log.e("MainDebug", "解析文件成功" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    List<PolygonCoord> coords;
                    Mission missionTemp = new Mission();
                    coords = list.get(i).getLatLngs();
                    // For a closed ring A, B, C, A the loop adds A, B and C; the check uses exact
                    // equality on the last index only, so a last point differing even slightly
                    // from the first is kept.
                    for (int j = 0; j < coords.size(); j++) {
                        // 最后一点与第一点重合时不重复添加
                        if (j == coords.size() -1 && coords.get(j).getLat() == coords.get(0).getLat() && coords.get(j).getLon() == coords.get(0).getLon()){
                            break;
                        }

                        // Every waypoint gets the same altitude, EntityState's waypointAltitude as
                        // a float, whatever height the KML point carries.
                        Waypoint waypoint = new Waypoint();
                        LatLongAlt altitude = new LatLongAlt(coords.get(j).getLat(),
                                coords.get(j).getLon(),EntityState.getInstance().waypointAltitude.floatValue());
                        waypoint.setCoordinate(altitude);
                        missionTemp.addMissionItem(waypoint);
                    }
                    // saveAllPointFile runs once per element, so the settings panel hide, image
                    // list reload and area-editor events are repeated for every element in the
                    // file.
                    saveAllPointFile(FileStream.getTime()+ getMuString(missionTemp.getMissionItems()) + list.get(i).getName(), false, false, missionTemp);
                }
            }

        };

        try {
            parser.parseKmlFile(fileName, callback);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /*************************************************
     * 保存所有点文件
     *************************************************/
    public void saveAllPointFile(String fileName, boolean isFly, boolean IsLevel, Mission mission3) {
        // Writing happens only with external storage available and a non-empty mission, but hiding
        // the settings panel, reloading the image list and the two EventBus posts run either way.
        if (FileManager.isExternalStorageAvailable()) {
            MissionWriter writer = new MissionWriter();
            if (!mission3.getMissionItems().isEmpty()) {
                // The writer is filled from the mission first and then saved under fileName, so
                // the two calls must stay in this order.
                getMissionProxy().writeSpaceToFile(writer, mission3, 0);
                getMissionProxy().writeDataToFile(fileName, writer, false);
            }
        }

        // hideSetFragment also resets Entity.selectNum to -1 before the area editor is opened by
        // GO_TO_EDIT_AREA.
        hideSetFragment();
        GetFileUtils.getPngList();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_EDIT_AREA));
        EventBus.getDefault().post(new MessageEventBus("showLocalFile"));
    }

    /*************************************************
     * Bugly更新
     *************************************************/
    public void showBuglyWindow() {
        // Sets up the Bugly upgrade check: hotfix off, a 3 s start delay, and a listener that
        // opens UpgradeActivity; all of this is set before Bugly.init so the first check already
        // uses it.
        Beta.enableHotfix = false;

        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel("MainChannel");
        Beta.initDelay = 3 * 1000;
        // The listener is a static Beta field, so it holds a reference to this activity until it
        // is replaced.
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {

                // Only a non-null UpgradeInfo opens the upgrade screen; a null result leaves the
                // app as it is.
                if (strategy != null) {
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), UpgradeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        };
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

    }

    /*************************************************
     * 生命周期Start
     *************************************************/
    @Override
    public void onStart() {
        super.onStart();
        Log.e("MainActivity", "onStart: ");
    }


    /*************************************************
     * 生命周期Resume
     *************************************************/
    @Override
    public void onResume() {
        // Every resume deletes the old job data folder, makes sure the KML folder exists, and
        // removes all sticky EventBus events, so sticky messages meant for fragments are not
        // delivered again after the screen returns.
        super.onResume();
        File file = new File(DirectoryPath.getOldSaveJobData());
        File2Code.deleteDirWihtFile(file);
        String path = DirectoryPath.getKmlPath();
        File kmlDir = new File(path);
        if (!kmlDir.exists()) {
            kmlDir.mkdirs();
        }
        EventBus.getDefault().removeAllStickyEvents();

        // With no selection (-1) the system flight panel follows the full-screen flag; any
        // exception from the fragment calls is swallowed, for example when setupViews has not run
        // and mPressenter is still null.
        if (EntityState.getInstance().selection_type == -1) {
            try {
                if (EntityState.isFullScreen) {
                    showSystemFlightFragment();
                } else {
                    hideSystemFlightFragment();
                }

            } catch (Exception e) {
            }

        }


        // The autonomous work dialog appears on each resume while isBackShowDialog is set; this
        // method never clears the flag.
        if (EntityState.getInstance().isBackShowDialog) {
            AutonomousWorkDialog dialog = AutonomousWorkDialog.newInstance();
            dialog.setCancelable(true);
            dialog.show(getSupportFragmentManager(), dialog.getTag());

        }


    }

    /*************************************************
     * 生命周期Pause
     *************************************************/
    @Override
    public void onPause() {
        // mPressenter may be null when the activity started in portrait, hence the check.
        super.onPause();
        if (mPressenter!=null){
            mPressenter.pause();
        }

    }

    /*************************************************
     * 生命周期Stop
     *************************************************/
    @Override
    public void onStop() {
        // From here until onRestart toasts from toastXtoast are dropped and EntityState reports
        // the screen as hidden.
        super.onStop();
        isRecever = false;
        EntityState.getInstance().isHide = true;
    }


    @Override
    protected void onRestart() {
        // Turns toasts back on and removes any XToast views still attached to their roots before
        // emptying the shared list.
        super.onRestart();
        isRecever = true;
        Log.d("MainTrace","MainActivity----onRestart"+EntityState.getInstance().list_xtoast.size());
        //移除残留的toast视图
        if(EntityState.getInstance().list_xtoast.size()>0){
            for (int i = 0; i < EntityState.getInstance().list_xtoast.size(); i++) {
                // Entries with a null view group are skipped; every entry is dropped by the clear
                // below either way.
                if(EntityState.getInstance().list_xtoast.get(i)!=null && EntityState.getInstance().list_xtoast.get(i).getViewGroup() != null){
                    EntityState.getInstance().list_xtoast.get(i).getViewRoot().removeView(EntityState.getInstance().list_xtoast.get(i).getViewGroup());
                }
            }
            EntityState.getInstance().list_xtoast.clear();
        }
    }


    /*************************************************
     * 生命周期Destroy
     *************************************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MainActivity", "onDestroy: ");
        // Presenter first, then the heartbeat timer and the service binding made in setupViews.
        if (mPressenter != null) {
            mPressenter.stop();
        }
        // the token check stops with this activity; a new one schedules its own
        if (timerToken != null) {
            timerToken.cancel();
        }
        unbindService(serviceConnection);
    }


    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        // MainPresenter is expected to call this during its construction in setupViews, since
        // mPressenter is used on the very next lines there.
        mPressenter = presenter;
    }


    protected void hideInput() {
        // peekDecorView returns null until the window has its decor view; then only the soft input
        // mode below is set.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getWindow().peekDecorView();
        if (view != null) {
            //调用对象的隐藏的方法隐藏软键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        //软键盘保持隐藏，窗口随输入法调整大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 事件bus接受反馈信息
     **/
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CommitPrefEdits")
    public void onMoonEvent(MessageEventBus eventBus) {
        // Runs on the main thread for each EventBus message; super handles its own messages first,
        // then the chain compares the text with each known type and acts on the first match, and
        // unknown texts fall through with no effect.
        super.onMoonEvent(eventBus);
        if (eventBus.getMessage().equals(MessageEventBusType.START_BLUETOOTH_ACTIVITY)) {
            mPressenter.openBluetoothFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.FINISH_BLUETOOTH_ACTIVITY)) {
            mPressenter.hideBluetoothFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.DRONE_CONNECT_FAILED)) {
            mPressenter.connectStateChanged(false, false);
        } else if (eventBus.getMessage().equals(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_SETRTK)) {
            mPressenter.switchRTKFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_HIDERTK)) {
            mPressenter.hideRTKFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_DATA_FRAGMENT) ||
                eventBus.getMessage().equals(MessageEventBusType.RETURN_FROM_DATA_FRAGMENT)) {
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_EDIT_FRAGMENT)) {
            Log.e("lzw", "打点界面");
            // isPointPage marks the point-plotting editor as open for other code that reads
            // EntityState.
            EntityState.getInstance().isPointPage = true;
            // the compiler replaces the plot list first: the list clears the corner markers as it
            // stops, which the optimization panel shows as it starts (SHOW_MARKE)
            showCompilerEditFragment();
            showOptimizationEditFragment();
            showOperationalEditFragment();
            slideHidden();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type",1));
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_EDIT_AREA)) {
            // The presenter opens the area file fragment and the system flight panel is shown
            // beside it.
            mPressenter.openAreaFragment();
            showSystemFlightFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.HIDE_AREA)) {
            mPressenter.closeAreaFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_FLIGHT_FRAGMENT)) {
            // Only a source value of 1 closes the editor and shows the panel; a missing extra
            // reads as 0 and is ignored.
            if (eventBus.getIntExtra(MessageEventBusType.FLIGHT_FROM_FRAGMENT, 0) == 1) {
                mPressenter.closeEditFragment();
                slideshow();
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.SWITCH_EDIT_AUXILIARY)){
            mPressenter.switchAuxiliaryEdit(eventBus.getBooleanExtra(MessageEventBusType.EDIT_FRAGMENT_AUXILIARY,false));
        } else if (eventBus.getMessage().equals(MessageEventBusType.WRITE_WAYPOINT_ITEM)){
            // Waypoint writes use progress type 1; a message missing either extra keeps the -1
            // default and is skipped, while position 5 of 20 reaches the presenter as is.
            int position = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION,-1);
            int count = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_COUNT,-1);
            if(position != -1 && count != -1){
                mPressenter.updateProgress(position,count,1);
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.READ_WAYPOINT_ITEM)){
            // The flight panels are restored before the read progress, type 2, is passed on, so
            // the control panel is visible while waypoints load.
            if(EntityState.isFullScreen){
                showSystemFlightFragment();
            }else{
                hideSystemFlightFragment();
            }
            showControlFlightFragment();
            int position = eventBus.getIntExtra(MessageEventBusType.READ_WAYPOINT_ITEM_POSITION,-1);
            int count = eventBus.getIntExtra(MessageEventBusType.READ_WAYPOINT_ITEM_COUNT,-1);
            if(position != -1 && count != -1){
                mPressenter.updateProgress(position,count,2);
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.EDIT_SHOW_DO_POINT_FRAGMENT)) {
            mPressenter.showDoPointEditFragment();
            Log.e("ida","EDIT_SHOW_DO_POINT_FRAGMENT");
        } else if (eventBus.getMessage().equals(MessageEventBusType.EDIT_HIDE_DO_POINT_FRAGMENT)) {
            mPressenter.hideDoPointEditFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.FLIGHT_SET_SWITCH)) {
            mPressenter.switchSetFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.OPEN_DRAWER_LAYOUT)) {
        } else if (eventBus.getMessage().equals(MessageEventBusType.GET_FLIGHT_VALUE_STATE)) {
            eventBus.getIntExtra(MessageEventBusType.GET_FLIGHT_STATE_VALUE_EXTRA, -1);
        } else if (eventBus.getMessage().equals(MessageEventBusType.NOTIFY_UPLOAD_FLIGHT_TRACK)) {
            // Starting an already running service only delivers another start request to it, so
            // repeated track-upload messages do not create extra service instances.
            Intent mIntent = new Intent(this, GPSService.class);
            startService(mIntent);
        } else if (eventBus.getMessage().equals(MessageEventBusType.NOTIFY_FINISH_JOB)) {
            finishJob();
        } else if (eventBus.getMessage().equals(MessageEventBusType.START_SQLITE_SERVICE)) {
            Intent intent = new Intent(this, CloudSQLiteServices.class);
            startService(intent);
        } else if (eventBus.getMessage().equals(MessageEventBusType.GET_VALUE_NOFLY_ZONE_ACK)) {
            // A missing ack count reaches the presenter as -1.
            int countackno = eventBus.getIntExtra(MessageEventBusType.EXTRA_NOFLY_ZONE_ACK, -1);
            mPressenter.updateNoFlyZoneProgress(countackno);
        } else if (eventBus.getMessage().equals(MessageEventBusType.REMOVE_ONE_FRAGMENT)) {
        } else if (eventBus.getMessage().equals(MessageEventBusType.SWITCH_EDIT_SET_PLAN)){
            mPressenter.switchSetPlanParaEdit(eventBus.getBooleanExtra(MessageEventBusType.EDIT_FRAGMENT_SET,false));
        } else if (eventBus.getMessage().equals(MessageEventBusType.WP_TIMED_OUT)) {
            // Waypoint timeouts are ignored while the drone is not connected.
            if (getDrone().isConnected()) {
                mPressenter.wpTimedOut();
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_PARAMS_FRAGMENT)) {
            mPressenter.openParamsFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.RETURN_FROM_PARAMS_FRAGMENT)) {
            mPressenter.closeParamsFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.MAIN_UPDATE_APP)) {
            mPressenter.updateApp();
        } else if (eventBus.getMessage().equals(MessageEventBusType.VIDEO_VIEW_SWITCH)) {
            // Entering full screen posts four events; SLIDESHOW comes straight back into this
            // method and swaps the map and video containers, and the presenter switch runs whether
            // or not the flag changed.
            if(!EntityState.isFullScreen){
                EntityState.isFullScreen = true;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SLIDESHOW));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow",true));
                EventBus.getDefault().post(new MessageEventBus("showRoute2").putExtra("isShow",true));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_WINDOW_SET_SIZE));
            }
            mPressenter.switchVideoViewFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.VIDEO_VIEW_SWITCH_1)) {
            // Toggles the small video window: type 0 means none, 1 picks the fragment by connect
            // type ("2" for H16, "4" for H12, else the default), and 2 the Siyi one.
            int type = ParamEntity.getInstance(this).get_VideoViewValue();
            String value = ParamEntity.getInstance(this).get_CONNECTTYPE();
            // When hiding, the fragment is hidden only for a non-zero type, yet isShowFragment is
            // cleared either way; when showing with type 0 the flag stays false and only the
            // window size event goes out.
            if (EntityState.getInstance().isShowFragment) {
                if(type != 0){
                    mPressenter.setTextViewSize(11);
                    if(!EntityState.isFullScreen){
                        //发送粘性消息通知缩小视频窗口
                        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.ZOOM_OUT_THE_VIDEO_WINDOW));
                    }
                    // Hiding uses text size 11 and showing size 10 for the presenter's data text.
                    if (type == 1) {
                        switch (value) {
                            case "2":
                                hideGalbedexH16ViewSetFragment();
                                break;
                            case "4":
                                hideH12SetFragment();
                                break;
                            default:
                                hideGalbedexViewSetFragment();
                                break;
                        }
                    } else if (type == 2) {
                        hideSiyiVideoFragment();
                    }
                }

                lineargone();
                EntityState.getInstance().isShowFragment = false;
            } else {
                // The connect type string picks the same three fragments as the hide branch above,
                // so showing and hiding stay matched for a given setting.
                mPressenter.setTextViewSize(10);
                if (type == 1) {
                    switch (value) {
                        case "2":
                            showGalbedexH16ViewSetFragment();
                            break;
                        case "4":
                            showH12ViewSetFragment();
                            break;
                        default:
                            showGalbedexViewSetFragment();
                            break;
                    }
                    linearVisible();
                    EntityState.getInstance().isShowFragment = true;
                } else if (type == 2) {
                    showSiyiVideoFragment();
                    linearVisible();
                    EntityState.getInstance().isShowFragment = true;
                }
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_WINDOW_SET_SIZE));
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.FLIGHT_LENGHT)) {
            // Distance updates come through EventBus here rather than through the link receiver.
            mPressenter.onDistanceUpdate();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SLIDEHIDDEN)) {
            // Video becomes the full-size view and the map shrinks to a 200 by 120 dp corner;
            // bringToFront puts each view above those raised before it, so the last one raised,
            // fragmentTop, ends on top.
            hideSystemFlightFragment();
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) fragmentLeftBottom.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            fragmentLeftBottom.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 =(RelativeLayout.LayoutParams) map.getLayoutParams();
            layoutParams1.width = getDensity(200);
            layoutParams1.height = getDensity(120);
            map.setLayoutParams(layoutParams1);
            map.bringToFront();
            setLinearLayout.bringToFront();
            fragmentStart.bringToFront();
            fragmentEnd.bringToFront();
            fragmentAll.bringToFront();
            fragmentTop.bringToFront();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SLIDESHOW)) {
            // The reverse swap: the map fills the screen and the video shrinks to the corner, with
            // the settings panel raised last so it stays above every fragment container.
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) map.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            map.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 =(RelativeLayout.LayoutParams) fragmentLeftBottom.getLayoutParams();
            layoutParams1.width = getDensity(200);
            layoutParams1.height = getDensity(120);
            fragmentLeftBottom.setLayoutParams(layoutParams1);
            fragmentLeftBottom.bringToFront();
            fragmentStart.bringToFront();
            fragmentAll.bringToFront();
            fragmentTop.bringToFront();
            fragmentEnd.bringToFront();
            setLinearLayout.bringToFront();
            // Selection types 0 and 1 go back to the working area, type 2 with a route mission
            // posts RoutePlanning, which returns to this method, and anything else just shows the
            // system flight panel.
            if (EntityState.getInstance().selection_type == 1 || EntityState.getInstance().selection_type ==0 ){
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ENTER_THE_WORKING_AREA));
            }else if(EntityState.getInstance().selection_type == 2 && EntityState.getInstance().isRouteMission){
                EventBus.getDefault().post(new MessageEventBus("RoutePlanning"));
            }else{
                showSystemFlightFragment();
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.INTERNAL_AND_USER)) {
            // The index string is kept in the field and given to the presenter, both to refresh
            // settings data and to decide which settings tabs show.
            index = eventBus.getStringExtra(MessageEventBusType.NUM);
            mPressenter.updateSetData(index);
            mPressenter.isShowContralReaction(verticalTabLayout, index);
        } else if (eventBus.getMessage().equals(MessageEventBusType.BREAKPOINT_AND_PROJECTION_POINT)){
            Log.e("lzw", "亩用量调整");
            // A new dialog is shown for each such message.
            AmountOfMuDialog amountOfMuDialog = AmountOfMuDialog.newInstance();
            amountOfMuDialog.show(getSupportFragmentManager(), amountOfMuDialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.JOB_ACCOUNTING)){
            JobAccountingDialog jobAccountingDialog = JobAccountingDialog.newInstance();
            jobAccountingDialog.show(getSupportFragmentManager(), jobAccountingDialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.OPERATIONAL_STATISTICS)){
        } else if (eventBus.getMessage().equals(MessageEventBusType.LAND_NAME)){
            // The type extra defaults to 1 when missing.
            type1 = eventBus.getIntExtra("type",1);
            Log.d("lzw","主界面下type:"+type1);
            LandNameDialog landNameDialog = LandNameDialog.newInstance();
            landNameDialog.setCancelable(false);
            landNameDialog.show(getSupportFragmentManager(), landNameDialog.getTag());
            // Posted sticky, so a subscriber that registers after this call still receives it with
            // type 2.
            if(type1 == 2){
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SAVE_LAND_FILE).putExtra("type",2));
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.ADDING_OBSTACLES)) {
            // Non-cancelable, so it closes only through its own buttons.
            AddingObstaclesDialog addingObstaclesDialog = AddingObstaclesDialog.newInstance();
            addingObstaclesDialog.setCancelable(false);
            addingObstaclesDialog.show(getSupportFragmentManager(), addingObstaclesDialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.OPEN_CLEAR_INTERFACE)){
            SelectClearanceTypeDialog selectClearanceTypeDialog = SelectClearanceTypeDialog.newInstance();
            selectClearanceTypeDialog.setCancelable(false);
            selectClearanceTypeDialog.show(getSupportFragmentManager(), selectClearanceTypeDialog.getTag());
        } else if(eventBus.getMessage().equals("RoutePlanning")){
            // The route editor fills the top, start and end containers;
            // showOperationalEditFragment also removes the main upload fragment, and after 100 ms
            // the sticky showRoute and showTitle events go out for the editors to pick up.
            hideSystemFlightFragment();
            showOperationalEditFragment();
            showCompilerEditFragment();
            showOptimizationEditFragment();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new MessageEventBus("showRoute"));
                    EventBus.getDefault().postSticky(new MessageEventBus("showTitle"));
                }
            },100);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type",1));
        }else if(eventBus.getMessage().equals(MessageEventBusType.ROUTE_BACK)){
            // The flight panels return to the top, start and end containers before the delayed
            // events reopen the area editor and clear the route line and circle from the map.
            showNavigationFlightFragment();
            showControlFlightFragment();
            showSystemFlightFragment();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_EDIT_AREA));
                    EventBus.getDefault().postSticky(new MessageEventBus("showLocalFile"));
                    EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteLine"));
                    EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteCircle"));
                }
            },100);
        }else if(eventBus.getMessage().equals("clickCancel")){
            // Cancel hides the area list, restores the control panel in the start container and
            // collapses the sliding panel.
            hideAreaFragment();
            showControlFlightFragment();
            slideshow();
        }else if(eventBus.getMessage().equals("startWork")){
            // Starting work brings back the three flight panels, then after 50 ms shows one
            // mission on the map and posts the sticky mainPageTwo event.
            showNavigationFlightFragment();
            showControlFlightFragment();
            showSystemFlightFragment();
            slideshow();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEventBus("showOneMission"));
                    EventBus.getDefault().postSticky(new MessageEventBus("mainPageTwo"));
                }
            },50);
        }else if(eventBus.getMessage().equals(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW)) {
            showDoPointEditFragment();
        } else if(eventBus.getMessage().equals(MessageEventBusType.BARRIER_AREA_EDITOR)) {
            Log.e("lzw","jinrulezhujiemian1");
        } else if(eventBus.getMessage().equals("mainClickUpload")){
            // showMainUploadEditFragment does nothing while the operational editor is added, but
            // the sticky mainUpload event is still posted 100 ms later.
            showMainUploadEditFragment();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new MessageEventBus("mainUpload"));
                }
            },100);
        } else if (eventBus.getMessage().equals("connnection_download1")) {
            // Same path as mainClickUpload, but the delayed sticky event asks for a download of
            // the area instead.
            showMainUploadEditFragment();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.DOWNLOAD_AREA));
                }
            },100);
        } else if(eventBus.getMessage().equals(MessageEventBusType.EXPORT_DATA)){
            // Export and import use the application context for ParameterExportUtil.
            exportExcel(getApplicationContext());
        } else if(eventBus.getMessage().equals(MessageEventBusType.IMPORT_DATA)){
            importExcel(getApplicationContext());
        } else if (eventBus.getMessage().equals(MessageEventBusType.EXIT_CLOSE_QX)){
            // The presenter decides how the activity closes.
            mPressenter.exitActivity(this);
        } else if (eventBus.getMessage().equals(MessageEventBusType.LANGUAGE_CHOOSE)) {
            Log.e("lzw", "语言选择");
        } else if (eventBus.getMessage().equals(MessageEventBusType.START_JOBFILE_SERVICE)) {
            // As with the other services, a repeated message only delivers another start request
            // to a running JobFileServices.
            Intent intent = new Intent(this, JobFileServices.class);
            Log.d("ida","JobFileServices");
            startService(intent);
        } else if(eventBus.getMessage().equals(MessageEventBusType.CHECK_JOB_FILE)){
            // The dialog receives the fragment manager so it can show further dialogs of its own.
            CheckFileDialog dialog = CheckFileDialog.newInstance(getSupportFragmentManager());
            dialog.setCancelable(true);
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.CONNECT_FLIGHT)){
            Log.d("lzw", "下載地塊彈窗");
            // Reached through the CONNECT_FLIGHT post in the receiver, once per activity instance.
            downloadArea();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SHOW_BUTTON_OR_NOT)){
            Log.e("lzw", "是否显示视频窗");
            // A missing extra reads as true; the panel follows it only while nothing is selected
            // (-1).
            boolean isShow = eventBus.getBooleanExtra("isShow",true);
            if( isShow && EntityState.getInstance().selection_type == -1) {
                showSystemFlightFragment();
            } else if (!isShow && EntityState.getInstance().selection_type == -1) {
                hideSystemFlightFragment();
            }
        } else if(eventBus.getMessage().equals("exit")){
            // Manual logout: disconnects, clears the cache, sets the token to "0" so heartbeats
            // stop sending, toggles the settings panel through the presenter, marks the user
            // logged out, resets saved scroll positions and opens LoginActivity without finishing
            // this activity.
            if (getDrone().isConnected()) {
                getDrone().disconnect();
            }
            EntityState.getInstance().cacheList.clear();
            Entity.token = "0";
            Entity.isLogin = false;
            mPressenter.switchSetFragment();
            // commit writes the logged-out flag at once, before LoginActivity starts and reads it.
            loginEditor.putBoolean("login", false).commit();
            // Both the cloud and Scroll files get their list positions reset to 0, so lists open
            // at the top after the next login.
            SharedPreferences settings_cloud = getSharedPreferences("cloud", 0);
            SharedPreferences.Editor editors = settings_cloud.edit();
            editors.putInt("cloudPosition", 0);
            editors.putInt("pos", 0);
            editors.putInt("top", 0);
            editors.commit();
            SharedPreferences settings = getSharedPreferences("Scroll", 0);
            SharedPreferences.Editor scrollEditor = settings.edit();
            scrollEditor.putInt("position", 0);
            scrollEditor.putInt("pos", 0);
            scrollEditor.putInt("top", 0);
            scrollEditor.commit();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        } else if(eventBus.getMessage().equals("exit1")){
            // Forced logout from the relogin dialog: like exit, but it records isConnect as true
            // when it had to disconnect, so the next onCreate restores the connected flag, and it
            // leaves the settings panel alone.
            if (getDrone().isConnected()) {
                getDrone().disconnect();
                loginEditor.putBoolean("isConnect", true).commit();
            }
            EntityState.getInstance().cacheList.clear();
            Entity.token = "0";
            Entity.isLogin = false;
            loginEditor.putBoolean("login", false).commit();
            SharedPreferences settings_cloud = getSharedPreferences("cloud", 0);
            SharedPreferences.Editor editors = settings_cloud.edit();
            editors.putInt("cloudPosition", 0);
            editors.putInt("pos", 0);
            editors.putInt("top", 0);
            editors.commit();
            SharedPreferences settings = getSharedPreferences("Scroll", 0);
            SharedPreferences.Editor scrollEditor = settings.edit();
            scrollEditor.putInt("position", 0);
            scrollEditor.putInt("pos", 0);
            scrollEditor.putInt("top", 0);
            scrollEditor.commit();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        } else if(eventBus.getMessage().equals(MessageEventBusType.DELETE_JOB_FILE)){
            DeleteJobFileDialog dialog = DeleteJobFileDialog.newInstance(getSupportFragmentManager());
            dialog.setCancelable(true);
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        } else if(eventBus.getMessage().equals(MessageEventBusType.MAP_CLEAR_CUT)){
            Log.e("ida","MAINActivty__map_clear");
            // The map clear request is passed on under the map_clear name.
            EventBus.getDefault().post(new MessageEventBus("map_clear"));
        } else if (eventBus.getMessage().equals("save_cut_file")){
            Log.e("ida","保存切割点到文件");
        } else if (eventBus.getMessage().equals(MessageEventBusType.SLIDE_VIEW)){
            // Hides the sliding panel entirely rather than collapsing it.
            slideHidden();
        } else if(eventBus.getMessage().equals(MessageEventBusType.FLIGHT_SET_SWITCH_FIRST)) {
            // The presenter opens the settings panel on its first page.
            mPressenter.showSetFirstFragment();
        } else if(eventBus.getMessage().equals("RoutePlanning2")) {
            // Same as RoutePlanning but also hides the point-editing fragment in the full
            // container.
            hideSystemFlightFragment();
            showOperationalEditFragment();
            showCompilerEditFragment();
            showOptimizationEditFragment();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new MessageEventBus("showRoute"));
                    EventBus.getDefault().postSticky(new MessageEventBus("showTitle"));
                }
            },100);
            hideDoPointEditFragment();
        } else if(eventBus.getMessage().equals("check_token")){
            // Runs an extra heartbeat outside the 10 s timer.
            getTokenStatus();
        } else if (eventBus.getMessage().equals(MessageEventBusType.PARAMETER_EXPORT_COMPLETED)) {
            // hide keeps the dialog object, which stays in exportProgressDialog until the next
            // export replaces it.
            exportProgressDialog.hide();
        } else if (eventBus.getMessage().equals(MessageEventBusType.WRITE_4G_ITEM)){
            // Both extras default to -1 and such a message is skipped; the percentage is position
            // * 100 / count in integer math, so 7 of 20 gives 35, and reaching 100 closes and
            // zeroes the dialog.
            int position = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION, -1);
            int count = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_COUNT, -1);
            if (linDialog != null && position != -1 && count != -1) {
                int progress = position * 100/ count;
                linDialog.setProgress(progress);
                if (progress >= 100 ) {
                    linDialog.dismiss();
                    linDialog.setProgress(0);
                }
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.WRITE_4G_ITEM2)) {
            // This variant already carries a percentage in the position extra; at 100 or more it
            // also shows the success toast.
            int progress = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION,-1);
            if ( linDialog != null && progress != -1){
                linDialog.setProgress(progress);
                if (progress >= 100) {

                    linDialog.dismiss();
                    linDialog.setProgress(0);
                    XToast.create(this)
                            .setText(getString(R.string.update_4G_success))
                            .setAnimation(1)
                            .setType(1).setHide(true)
                            .setDuration(2000)
                            .show();
                }
            }
        } else if(eventBus.getMessage().equals("update_showProgress")){
            // The 4G progress dialog is made on first use and then reused; type 1 is a write and
            // also toggles the settings panel, any other type is an update.
            int type = eventBus.getIntExtra("type", -1);
            if (linDialog == null) {
                linDialog = new LinProgressDialog2(this,R.style.myupgrade);
            }
            if (type == 1) {
                mPressenter.switchSetFragment();
                linDialog.setTv_title("写入4G固件中...");
            } else {
                linDialog.setTv_title("更新4G固件中...");
            }
            linDialog.show();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SEND_TIMEOUT)) {
            // The dialog is closed and zeroed before the timeout toast so a later write starts
            // from 0.
            if (linDialog != null) {
                linDialog.dismiss();
                linDialog.setProgress(0);
                }
            XToast.create(this)
                    .setText(getString(R.string.flight_work_time_out))
                    .setAnimation(1)
                    .setType(1).setHide(true)
                    .setDuration(2000)
                    .show();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SHOW_DOT)) {
            slideshow();
        } else if(eventBus.getMessage().equals(MessageEventBusType.HIDE_SET_FRAGMENT)) {
            // The presenter is called only while Entity.isSetShow reports the settings panel as
            // shown.
            if (Entity.isSetShow) {
                mPressenter.switchSetFragment();
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.UPDATE_STATUS_4G)) {
            // Status 1 reports success; any other value, including a missing extra, shows the
            // restart message.
            int status = eventBus.getIntExtra("status",-1);
            if (status == 1){
                XToast.create(this)
                        .setText(getString(R.string.update_4G_success))
                        .setAnimation(1)
                        .setType(1).setHide(true)
                        .setDuration(2000)
                        .show();
            }else{
                XToast.create(this)
                        .setText(getString(R.string.firmware_update_restart))
                        .setAnimation(1)
                        .setType(1).setHide(true)
                        .setDuration(2000)
                        .show();
            }
        }else if (eventBus.getMessage().equals(MessageEventBusType.PARSE_KML)){
            // The dialog gets the mission proxy so parsed shapes can be loaded into the mission.
            KmlFileDialog kmlFileDialog = KmlFileDialog.newInstance(getSupportFragmentManager(), getMissionProxy());
            kmlFileDialog.setCancelable(true);
            kmlFileDialog.show(getSupportFragmentManager(), kmlFileDialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.LINKAGE_CONTROL)){
            linkageControl();
        } else if(eventBus.getMessage().equals(MessageEventBusType.RTK_WRITE_TOAST)){
            // Status 1 to 4 each show a fixed text; a missing or other status shows nothing.
            int status = eventBus.getIntExtra("status", -1);
            if(status == 1){
                Toast.makeText(MainActivity.this, "账号写入成功", Toast.LENGTH_SHORT).show();
            }else if(status == 2){
                Toast.makeText(MainActivity.this, "账号写入错误", Toast.LENGTH_SHORT).show();
            }else if(status == 3){
                Toast.makeText(MainActivity.this, "账号写入失败", Toast.LENGTH_SHORT).show();
            }else if(status == 4){
                Toast.makeText(MainActivity.this, "4G网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        } else if(eventBus.getMessage().equals(MessageEventBusType.CLOSE_PROGRESS_DIALOG)) {
            // 0 is passed as the dialog type.
            mPressenter.closeProgressDialog(0);
        } else if(eventBus.getMessage().equals(MessageEventBusType.PLANNING_ERROR_TIPS)) {
            // resetTime cancels any pending RESET_TIME, so several tips within 500 ms end in one
            // toast for the last code.
            err_msg = eventBus.getIntExtra("type",0);
            resetTime();
        }
    }

    /**
     * Maps the stored language value 0 to 4 onto num; other values leave num unchanged, and the
     * dialog below applies it.
     */
    private void languageChoose(){
        if (ParamEntity.getInstance(getApplication()).get_languageValue() == 0){
            num = 0;
        }else if (ParamEntity.getInstance(getApplication()).get_languageValue() == 1){
            num = 1;
        }else if (ParamEntity.getInstance(getApplication()).get_languageValue() == 2){
            num = 2;
        }else if (ParamEntity.getInstance(getApplication()).get_languageValue() == 3){

            num = 3;
        }else if (ParamEntity.getInstance(getApplication()).get_languageValue() == 4){

            num = 4;
        }
        // Confirming applies num through LocaleUtil, and only on API 24 and later is the screen
        // recreated at once.
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.is_restart))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocaleUtil.changeAppLanguage(MainActivity.this, num);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            recreate();
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }
    /**
     * Returns the locale for stored values 0 to 4 and null for any other value.
     */
    private Locale getLocal(Context context) {
        Locale locale = null;
        // Value 1 maps to Locale.TAIWAN, while the log line prints the country of
        // TRADITIONAL_CHINESE.
        switch (ParamEntity.getInstance(context).get_languageValue()) {
            case 0:
                locale = Locale.SIMPLIFIED_CHINESE;
                Log.e("lzw","语言类似11:"+Locale.SIMPLIFIED_CHINESE.getCountry());
                break;
            case 1:
                locale = Locale.TAIWAN;
                Log.e("lzw","语言类似:"+Locale.TRADITIONAL_CHINESE.getCountry());
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            case 3:
                locale = Locale.KOREA;
                break;
            case 4:
                locale = Locale.JAPANESE;
                break;
        }
        return locale;
    }

    /**
     * Writes the drone parameters into a fresh parameters.xls with a name/data header; initExcel
     * must create the file before loadingParameters fills it, and the dialog opened here is hidden
     * by PARAMETER_EXPORT_COMPLETED.
     */
    public void exportExcel(Context context){
        // Only the last export is removed, not the app's data folder.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/BoyingGCS/Data/parameters.xls");
        if(file.exists()){
            deleteFile(file);
        }

        // These two headers form row 0, which importExcel skips by starting at row 1.
        String[] title = { "name", "data"};
        ParameterExportUtil parmaterUtil = new ParameterExportUtil(context);
        ExcelUtil.initExcel(Environment.getExternalStorageDirectory().getPath() + "/BoyingGCS/Data/parameters.xls", "AllParameters",
                title);
        parmaterUtil.loadingParameters(Environment.getExternalStorageDirectory().getPath() + "/BoyingGCS/Data/parameters.xls");
        exportProgressDialog = new MyProgressDialog(MainActivity.this, R.style.CustomTheme1);
        // The progress dialog is created after export has started and is kept in exportProgressDialog.
        exportProgressDialog.show();
    }

    /**
     * 删除文件
     */
    private void deleteFile(File file) {
        // Removes files depth-first but never the folders themselves; a folder holding a.txt and
        // sub/b.txt loses both files and keeps both folders.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }
    /**
     * Reads sheet 0 of parameters.xls, column 0 as the name and column 1 as the value, turns the
     * rows into Parameters and writes them to the drone in the background; any exception ends the
     * read silently.
     */
    private List<ExtraVoiceInfo> importExcel(Context context){
        Workbook rwb;
        Cell cell;
        List<ExtraVoiceInfo> zidingyiBeans = new ArrayList<ExtraVoiceInfo>();
        try {
            // fileIsExists shows its own toast when the file is missing.
            if (fileIsExists(Environment.getExternalStorageDirectory().getPath() + "/BoyingGCS/Data/parameters.xls"))
            {
                //获取该文件的输入流
                InputStream stream = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/BoyingGCS/Data/parameters.xls");
                rwb = Workbook.getWorkbook(stream);
                // 获取Excel文件的Sheet数量
                rwb.getNumberOfSheets();
                //获取工作表，可以通过索引和名称获取
                Sheet sheet = rwb.getSheet(0);
                int rowNum = sheet.getRows();
                // Row 0 holds the header written by exportExcel, so reading starts at row 1.
                for (int j = 1; j < rowNum; j++) {
                    //获取单元格，可以通过行列索引（注意，两者索引都是从0开始），也可以通过坐标（例如“A5”、“C10”）
                    cell = sheet.getCell(0,j);
                    String name = cell.getContents();
                    Cell cell1 = sheet.getCell(1, j);
                    String data = cell1.getContents();
                    ExtraVoiceInfo zidingyiBean = new ExtraVoiceInfo( name,  data);
                    Log.e("lzw", "name:"+name+"---"+data);
                    zidingyiBeans.add(zidingyiBean);
                }
                // importData turns the name/value pairs into the parameter list written below.
                ParameterExportUtil parameterExportUtil = new ParameterExportUtil(context);
                writeParameters(new Parameters(parameterExportUtil.importData(zidingyiBeans)));
                //关闭文件
                rwb.close();
            }
        } catch (Exception e) {
        }
        // The caller ignores the returned rows; a failed read returns whatever was collected
        // before the exception.
        return zidingyiBeans;
    }
    /**
     * Shows a toast and returns false when the file is missing; any other exception also returns
     * false, without a toast.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                Toast.makeText(this, "导入文件不存在！",Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }
    /**
     * The write runs off the main thread and reports through getHandlerLogin: 0 when not
     * connected, 6 on success with speak(2), 5 on failure with speak(3).
     */
    private void writeParameters(final Parameters parameters) {
        final com.bravinor.store.lib.com.o3dr.android.client.Drone drone = getDrone();
        new Thread(new Runnable() {
            public void run() {
                // When not connected, code 0 reaches the login handler, which sets EntityState's
                // isLogin and skips its timer because the drone is not connected.
                if (drone.isConnected()) {
                    // Only after a successful write are the values recorded in
                    // changedParameMapAll.
                    if (drone.writeParameters(parameters)) {
                        getHandlerLogin().sendEmptyMessage(6);
                        speak(2);
                        for (Parameter parameter : parameters.getParameters()){
                            changedParameMapAll.put(parameter.getName(),parameter.getValue());
                        }
                    }else {
                        speak(3);
                        getHandlerLogin().sendEmptyMessage(5);
                    }

                } else {
                    getHandlerLogin().sendEmptyMessage(0);

                }
            }
        }).start();
    }
    /**
     * 开启语音播报时发送参数播报事件
     */
    public void speak(int num) {
        // Only when the speech setting is stored as "1.0" is the parameter result event posted;
        // num 2 means success and 3 failure.
        if (ParamEntity.getInstance(getApplication()).get_SPEECH_BROAD().equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PARAMETER_EXPORT_SUCCESSFULLY).putExtra("num", num));
        }
    }
    /**
     * 根据手机分辨率从dp转成px
     */
    private int getDensity(float px) {
        // Converts dp to whole pixels with rounding: 120 dp at density 1.33 is 159.6 + 0.5 =
        // 160.1, cut to 160.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (px * dm.density + 0.5f);
    }


    @Override
    public void slideHidden() {
        // All three panel methods ignore calls made before initPlaneViews has set mLayout.
        if (mLayout != null){
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    @Override
    public void slideshow() {
        // COLLAPSED leaves the panel's header showing at the bottom.
        if (mLayout != null){
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void slideHideshow() {
        // Only a hidden panel becomes collapsed; any other state, expanded included, goes to
        // hidden.
        if (mLayout != null){
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN){
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }else {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }

        }
    }

    private void initPlaneViews() {
        // The small info panel is made non-clickable so touches pass through it, and clip-panel
        // off lets the panel's overflow draw outside it.
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        info_panel = (LinearLayout) findViewById(R.id.info_panel);
        info_panel.setClickable(false);
        info_panel.setEnabled(false);
        mLayout.setClipPanel(false);//多余隐藏部分显示

        linearLayout_vi = (LinearLayout) findViewById(R.id.linear_view_visible_gone);
        // An empty listener still makes the view clickable, so it takes clicks that would
        // otherwise reach the views under it.
        linearLayout_vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                        // Fully expanded, the panel shows the detailed switches, so the small slot
                        // row is hidden.
                        if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
                            info_panel.setVisibility(View.GONE);

                        } else if (previousState.equals(SlidingUpPanelLayout.PanelState.EXPANDED) && newState.equals(SlidingUpPanelLayout.PanelState.DRAGGING)){
                            // Dragging down from expanded shows the row again and redraws every
                            // slot from the list, so changes made in the switch view show up.
                            info_panel.setVisibility(View.VISIBLE);
                            //从展开状态拖动时，刷新显示的数据项
                            if (EntityState.getInstance().list.size() <= 6) {
                                    for (int i = 0; i < EntityState.getInstance().list.size(); i++) {
                                        switchDisplayData(i, Integer.valueOf(EntityState.getInstance().list.get(i)));
                                    }
                                    // With list ["0","4"], slot 0 shows fusion height, slot 1 time
                                    // and slots 2 to 5 are cleared; a list longer than six is not
                                    // redrawn.
                                    for (int i = EntityState.getInstance().list.size(); i < 6; i++) {
                                        switchHiddenData(i);
                                    }
                            }
                        }
            }
        });

    }

    private void setupViews() {
        // The keyguard and keep-screen-on flags apply to this window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 26 and later the resources and theme are reset before setContentView, so the
        // layout is inflated with the reset theme.
        if (Build.VERSION.SDK_INT >= 26){
            resetResourcesAndTheme(this,R.style.CustomTheme);
        }

        setContentView(R.layout.activity_main);
        // login and entity are read right away by the two login checks below.
        login = getSharedPreferences("isLogin",Context.MODE_PRIVATE);
        entity = ParamEntity.getInstance(this);


        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The presenter is constructed here, and the code below relies on mPressenter being set by
        // then.
        new MainPresenter(this,this);

        // Either flag restores the token, group name and user name into Entity from the stored
        // login; both branches copy the same values.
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
        // After 500 ms the logo gives way to the drag view and the panel collapses; slideshow then
        // sets the same collapsed state again.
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
        // The settings pages come from the presenter; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps
        // only the visible page resumed.
        adapter = new SettingPagerAdapter(this,fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mPressenter.getSetFragmentList());
        viewPager.setAdapter(adapter);
        verticalTabLayout.setupWithViewPager(viewPager);
        // "0" is the starting index the presenter uses to decide which settings tabs are visible.
        mPressenter.isShowContralReaction(verticalTabLayout,"0");

        // initPlaneViews sets mLayout, which the logo runnable posted above uses once its 500 ms
        // delay has passed.
        initPlaneViews();

        // Entity.type comes from the stored value before the service binding and the rest of the
        // screen use it.
        Entity.type=entity.getType();

        // The binding lasts until onDestroy unbinds it.
        bindService(new Intent(this, NetChangeService.class),serviceConnection, Context.BIND_AUTO_CREATE);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout_information_info);
        // Tapping the info row expands the sliding panel to its full switch view.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        scrollTextView = (ScrollTextView) findViewById(R.id.scrollTView_information);
        loopView = (LoopView)findViewById(R.id.loopView_information);
        loopView.setNotLoop();
        // The loop view and scroll text take turns: when the loop view ends the scroll text
        // appears, and tapping the scroll text hides it and lets the presenter bring the loop view
        // back.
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

        // Slots 3 to 5 take the info1 to info3 views and slots 0 to 2 the info4 to info6 views.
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

        // Each switch starts from its stored state in ParamEntity and reports its item id to the
        // presenter on change; ids run 0 to 9 in ParamEntity order, not screen order.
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
        // Flowrate2 uses id 9 although it sits next to flowrate, id 2, on screen.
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

        // Pitch uses id 8, whose slot shows all three attitude angles at once through
        // setThreeParas.
        sbtnPitch = (SwitchButton) findViewById(R.id.sbtn_data_pitch);
        sbtnPitch.setChecked(entity.getValue(8));
        sbtnPitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mPressenter.switchButtonChangedState(8,isChecked);
            }
        });
        // The roll, pitch and yaw views have no switch of their own and are always updated.
        tvRoll = (TextView) findViewById(R.id.tv_data_roll_value);
        tvPitch = (TextView) findViewById(R.id.tv_data_pitch_value);
        tvYaw = (TextView) findViewById(R.id.tv_data_roll_yaw);

        // 已开启的数据项按顺序加入显示列表
        EntityState.getInstance().list.clear();
        // Ids are checked from 0 to 9, so slots fill in id order, not in the order the switches
        // were turned on; with ids 1, 4 and 9 on, slot 0 shows the pump, slot 1 time and slot 2
        // flowrate2.
        for (int i = 0;i < 10;i++){
            if (entity.getValue(i)){
                EntityState.getInstance().list.add("" + i);
                switchDisplayData(EntityState.getInstance().list.indexOf("" + i),i);
            }
        }

        // These containers are what the SLIDESHOW and SLIDEHIDDEN branches resize and reorder.
        map =  findViewById(R.id.fragment_main_map);
        leftBottom =  findViewById(R.id.fragment_bottom);
        fragmentTop =  findViewById(R.id.fragment_top);
        fragmentAll = findViewById(R.id.fragment_all);
        fragmentStart = findViewById(R.id.fragment_start);
        fragmentEnd = findViewById(R.id.fragment_end);
        fragmentLeftBottom = findViewById(R.id.fragment_left_bottom);
        fragmentOne = findViewById(R.id.fragment_one);
        all = findViewById(R.id.all);
        // The presenter starts only after the views, list and containers are ready.
        mPressenter.start();
        // The map fragment and TTS start from here, but only once every permission is granted.
        checkPermission();
        fragmentStart.bringToFront();
        // The video view is set up last, after the start container has been raised.
        mPressenter.switchVideoViewFragment();


    }

    @Override
    public void showScrollTextView() {
        // Animates the scroll text up from the bottom over 500 ms; nothing happens before
        // setupViews.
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
        // The loop view gets fresh items from the presenter each time before it slides in.
        if (loopView != null){
            loopView.setItems(mPressenter.getLoopMsgList());
            AnimationUtil.with().bottomMoveToViewLocation(loopView,500);
        }
    }

/*
融合高度的数据设置
 */
    @Override
    public void setTvFusion(String data) {
        // Sets the detail view and, when item 0 is in the list, the strip slot at its index; the
        // setters below follow the same pattern with their own ids.
        if (tvFusion != null) {
            tvFusion.setText(data);
        }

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
        // Item 1, the pump opening.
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
        // Item 2, the first flowmeter.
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
        // Item 9, the second flowmeter.
        if (tvFlowrate2 != null) {
            tvFlowrate2.setText(data2);
        }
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
        // Item 3, the flow.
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
        // Item 4, the working time; switchDisplayData only writes "00:00" into an empty slot, so
        // this setter brings the real value.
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
        // The stored area stays in mu, the unit of the reports, whatever the data unit; screens
        // that show hectares divide it by 15 when they show it.
        float mu_store= ParamEntity
                    .getInstance(MainActivity.this).get_HISTORY_FLOW_MU();
        float flow_store = ParamEntity
                .getInstance(MainActivity.this).get_HISTORY_FLOW();
        int time_store = ParamEntity
                .getInstance(MainActivity.this).get_HISTORY_FLOW_TIME();
        // Totals grow by the change since the last report, but when the snapshot or the report is
        // all zero the whole report is added; with 10 stored, snapshot 2 and report 5 the total
        // becomes 13, and a report of 0, 0, 0 adds nothing and zeroes the snapshot.
        if((EntityState.getInstance().lastMu == 0 && EntityState.getInstance().flow == 0
                && EntityState.getInstance().time == 0)
                ||(mu == 0 && flow == 0 && time == 0)){
            EntityState.getInstance().lastMu = 0;
            EntityState.getInstance().flow = 0;
            EntityState.getInstance().time = 0;
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW_MU(mu_store+(mu));
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW(flow_store+(flow));
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW_TIME(time_store+(time));
        }else {
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW_MU(mu_store+(mu - EntityState.getInstance().lastMu));
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW(flow_store + (flow - EntityState.getInstance().flow));
            ParamEntity.getInstance(MainActivity.this).set_HISTORY_FLOW_TIME(time_store + (time - EntityState.getInstance().time));
        }
        // The snapshot always takes the raw reported values.
        EntityState.getInstance().lastMu = mu;
        // The next call measures its change from these values.
        EntityState.getInstance().flow = flow;
        EntityState.getInstance().time = time;
    }
/*
姿态：横滚，俯仰和偏航
 */
    @Override
    public void setThreeParas(String data5, String data6, String data7) {
        // data5 is yaw, data6 roll and data7 pitch, as the views they are written to show.
        if (tvRoll != null) {
            tvRoll.setText(data6);
        }
        if (tvPitch != null) {
            tvPitch.setText(data7);
        }
        if (tvYaw != null) {
            tvYaw.setText(data5);
        }
        // Slot 8 drops its image and uses all three fields: pitch as the title, roll as the data
        // and yaw as the unit.
        if (EntityState.getInstance().list.contains("8")) {
            tvTitleList[EntityState.getInstance().list.indexOf("8")].setImageViewBacknull();
            tvTitleList[EntityState.getInstance().list.indexOf("8")].setTextViewText("" + data7);
            tvDataList[EntityState.getInstance().list.indexOf("8")].setText(""+data6);
            tvUnitList[EntityState.getInstance().list.indexOf("8")].setText(""+data5);
        }
    }

    @Override
    public void setTvDistance(String distance) {
        // Item 5, the flight path distance.
        if (tvDistance != null)
            tvDistance.setText(distance);
        if (EntityState.getInstance().list.contains("5")) {
            tvTitleList[EntityState.getInstance().list.indexOf("5")].setTextViewText(getString(R.string.flight_path));
            tvDataList[EntityState.getInstance().list.indexOf("5")].setText(distance);
        }
    }

    @Override
    public void setTvDistanceFromHome(String distanceFromHome) {
        // Item 6, the distance from home.
        if (tvDistanceFromHome != null)
            tvDistanceFromHome.setText(distanceFromHome);
        if (EntityState.getInstance().list.contains("6")) {
            // distance_from_home
            tvTitleList[EntityState.getInstance().list.indexOf("6")].setTextViewText(getString(R.string.distance_from_home));
            tvDataList[EntityState.getInstance().list.indexOf("6")].setText(distanceFromHome);
        }
    }

    @Override
    public void setTvAccelerator(String tvAccelerator) {
        // Item 7, the sprayed amount; the parameter hides the field of the same name, hence
        // this.tvAccelerator.
        if (this.tvAccelerator != null)
            this.tvAccelerator.setText(tvAccelerator);
        if (EntityState.getInstance().list.contains("7")) {
            tvTitleList[EntityState.getInstance().list.indexOf("7")]
                    .setTextViewText(getString(R.string.pesticide_amount_label));
            tvDataList[EntityState.getInstance().list.indexOf("7")].setText(tvAccelerator);
        }
    }

    @Override
    public void setTvAcre(String tvAcre) {
        // Data unit 1 shows hectares: the incoming value is divided by 15 and given two decimals,
        // so "30" shows as "2.00"; any other unit shows the text as received.
        if (ParamEntity.getInstance(this).get_DATA_UNIT() == 1) { // 公顷
            if (this.tvAcre != null)  {
                this.tvAcre.setText(new DecimalFormat("#0.00").format(Double.parseDouble(tvAcre) / 15.0));
            }
            if (tv_data_11 != null)
                this.tv_data_11.setText(R.string.number_of_hectare2);
            if (tv_data_unit != null)
                this.tv_data_unit.setText(R.string.hectare);
            // The strip entry uses the id "10", which is looked up in the list like the others.
            if (EntityState.getInstance().list.contains("10")) {
                tvTitleList[EntityState.getInstance().list.indexOf("10")]
                        .setTextViewText(getString(R.string.number_of_hectare2));
                tvDataList[EntityState.getInstance().list.indexOf("10")]
                        .setText(new DecimalFormat("#0.00").format(Double.parseDouble(tvAcre) / 15.0));
                tvUnitList[EntityState.getInstance().list.indexOf("10")]
                        .setText(R.string.hectare);
            }
        } else {
            if (this.tvAcre != null)
                this.tvAcre.setText(tvAcre);
            if (tv_data_11 != null)
                this.tv_data_11.setText(R.string.number_of_acres2);
            if (tv_data_unit != null)
                this.tv_data_unit.setText(R.string.acres);
            if (EntityState.getInstance().list.contains("10")) {
                tvTitleList[EntityState.getInstance().list.indexOf("10")]
                        .setTextViewText(getString(R.string.number_of_acres2));
                tvDataList[EntityState.getInstance().list.indexOf("10")]
                        .setText(tvAcre);
                tvUnitList[EntityState.getInstance().list.indexOf("10")]
                        .setText(R.string.acres);
            }
        }
    }

    /**
     * Through reflection, puts the application's AssetManager into the activity's resources
     * implementation and clears the cached theme, then sets newThemeId; a failure in either step
     * is logged and the next step still runs.
     */
    private void resetResourcesAndTheme(Activity activity, int newThemeId) {
        AssetManager assets = activity.getApplication().getAssets();
        Resources resources = activity.getResources();
        try {
            // mResourcesImpl is a private field of Resources and is only reachable with
            // setAccessible.
            Class<Resources> resourcesClass = Resources.class;
            Field mResourcesImplField = resourcesClass.getDeclaredField("mResourcesImpl");
            mResourcesImplField.setAccessible(true);
            Object mResourcesImpl = mResourcesImplField.get(resources);
            Field implAssets;
            try {
                // mAssets is looked for on the implementation class first and on its superclass
                // when absent there.
                implAssets = mResourcesImpl.getClass().getDeclaredField("mAssets");
            } catch (Throwable ignore) {
                implAssets = mResourcesImpl.getClass().getSuperclass().getDeclaredField("mAssets");
            }

            implAssets.setAccessible(true);
            implAssets.set(mResourcesImpl, assets);
        } catch (Throwable e) {
            Log.e("resetResourcesAndTheme", "Failed to update resources for activity " + activity, e);
        }

        try {
            // With mTheme set to null, the setTheme below makes the theme anew rather than reusing
            // the one built from the old resources.
            Field mThemeField = ContextThemeWrapper.class.getDeclaredField("mTheme");
            mThemeField.setAccessible(true);
            mThemeField.set(activity, null);
        } catch (Throwable e) {
            Log.e("resetResourcesAndTheme", "Failed to update existing theme for activity " + activity, e);
        }

        activity.setTheme(newThemeId);
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // The telemetry strip takes a touch only on the panel it shows (the drag view): a touch beside or
        // above it goes on to the map below.
        if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN && mLayout != null) {
            // The choice is made on ACTION_DOWN only, so the whole gesture keeps the same enabled
            // state.
            android.graphics.Rect panel = new android.graphics.Rect();
            mLayout.setTouchEnabled(dragView.isShown() && dragView.getGlobalVisibleRect(panel)
                    && panel.contains((int) ev.getX(), (int) ev.getY()));
        }
        // The event is always passed on; only the panel's touch handling changes.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // An expanded or anchored panel collapses first; only then does back ask about leaving the
        // program.
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            try {
                // Any exception while building or showing the dialog is swallowed and back does
                // nothing.
                TextMessageNormalDialog d = TextMessageNormalDialog.newInstance(super.getString(R.string.remind),
                        getString(R.string.exit_program));
                d.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onClickPositive() {
                        // With the USB link connected, EXIT_CLOSE is posted; otherwise the
                        // heartbeat stops and the presenter closes the activity.
                        if (isMFUsbConnect()) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.EXIT_CLOSE));
                        } else {
                            if (timerToken != null) {
                                timerToken.cancel();
                            }
                            mPressenter.exitActivity(MainActivity.this); // 退出
                        }
                    }

                    @Override
                    public void onClickNegative() {
                    }
                });
                d.show(getSupportFragmentManager(), d.TAG);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the relogin dialog without showing it; it cannot be cancelled, and its positive
     * button posts exit1.
     */
    private void show() {
        reloginDialog = TextMessageNormalDialog.newInstance("",
                "该账号已在其他设备登录,请重新登录");
        reloginDialog.isVisible();
        reloginDialog
                .setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onClickPositive() {
                        EventBus.getDefault().post(
                                new MessageEventBus("exit1"));
                    }

                    @Override
                    public void onClickNegative() {
                    }
                });
        reloginDialog.setCancelable(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A null entity means setupViews has not run, as after a start in portrait; later turns to
        // landscape do not build the views again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && entity == null) {
            Log.d(TAG, "onConfigurationChanged() returned: ");
            setupViews();
        }
    }// 流量计2

    @Override
    public void switchButtonChangeState(int res, boolean isChecked) {
        // The preference is written first; turning on with six or more items queued reverses it
        // through message 1 and shows a long toast, since duration 1 is Toast.LENGTH_LONG.
        ParamEntity.getInstance(this).setValue(res, isChecked);
        if (isChecked) {
            if (EntityState.getInstance().list.size() >= 6) {
                Message message = new Message();
                message.what = 1;
                message.obj = res;
                switchHandler.sendMessage(message);
                Toast.makeText(MainActivity.this, getString(R.string.flight_info_toast_more), 1).show();
            } else {
                // The new item goes to the end, and its slot is the list size before the add; with
                // three items on it lands in slot 3.
                Message message = new Message();
                message.what = 0;
                message.obj = res;
                message.arg2 = EntityState.getInstance().list.size();
                EntityState.getInstance().list.add(res + "");
                copyList = EntityState.getInstance().list;
                switchHandler.sendMessage(message);
            }
        } else {
            // With list ["0","4","9"], turning 4 off blanks slot 1 and leaves ["0","9"]; later
            // updates for 9 go to slot 1, since setters use indexOf, while slot 2 keeps its old
            // text until the panel refill.
            int slotIndex = EntityState.getInstance().list.indexOf(res + "");
            EntityState.getInstance().list.remove(res + "");
            if (slotIndex < 6 && slotIndex != -1) {// 判断数据是否在前6个显示位置内
                Message message = new Message();
                message.what = 3;
                message.arg2 = slotIndex;
                switchHandler.sendMessage(message);

            }
        }
    }

    @Override
    public void setSwitchButtonFalse(int res, boolean isChecked) {
        // Sets the button for item id res to the given state; ids outside 0 to 9 are ignored.
        switch (res) {
            case 0:// 融合高度
                sbtnFusion.setChecked(isChecked);
                break;
            case 1:// 水泵开度
                sbtnPump.setChecked(isChecked);
                break;
            case 2:// 流量计
                sbtnFlowrate.setChecked(isChecked);
                break;
            case 3:// 流量
                sbtnFlow.setChecked(isChecked);

                break;
            case 4:// 时间
                sbtnTime.setChecked(isChecked);

                break;
            case 5:// 任务轨迹
                sbtnDistance.setChecked(isChecked);

                break;
            case 6:// 距离HOME点
                sbtnDistanceFromHome.setChecked(isChecked);

                break;
            case 7:// 已喷洒
                sbtnAccelerator.setChecked(isChecked);

                break;
            case 8:// 俯仰角
                sbtnPitch.setChecked(isChecked);

                break;
            case 9:// 流量计2
                sbtnFlowrate2.setChecked(isChecked);

                break;
            default:
                break;
        }
    }

    /**
     * Blanks slot i with a transparent background and empty texts; switchDisplayData clears the
     * background again when the slot is reused.
     */
    void switchHiddenData(int i) {
        tvTitleList[i].setImageViewBack(R.drawable.transparent_bg);
        tvTitleList[i].setTextViewText("");
        tvDataList[i].setText("");
        tvUnitList[i].setText("");
    }

    @Override
    public void switchDisplayData(int i, int position) {
        // Fills slot i with item position's title, a placeholder value and unit, until that item's
        // setter writes a real value.
        tvTitleList[i].setImageViewBacknull();
        switch (position) {
            case 0:// 融合高度
                tvTitleList[i].setTextViewText(getString(R.string.fusion_height));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("m");
                break;
            case 1:// 水泵开度
                tvTitleList[i].setTextViewText(getString(R.string.water_pump_opening));
                tvDataList[i].setText("0");
                tvUnitList[i].setText("%");
                break;
            case 2:// 流量计
                tvTitleList[i].setTextViewText(getString(R.string.flowmeter));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("L/min");
                break;
            case 3:// 流量
                tvTitleList[i].setTextViewText(getString(R.string.flow));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("L");
                break;
            case 4:// 时间
                tvTitleList[i].setTextViewText(getString(R.string.info_time));
                // Time keeps any text already in the slot and only writes "00:00" into an empty
                // one.
                if (tvDataList[i].getText().toString().equals("")) {
                    tvDataList[i].setText("00:00");
                }
                tvUnitList[i].setText("");
                break;
            case 5:// 任务轨迹
                tvTitleList[i].setTextViewText(getString(R.string.flight_path));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("m");
                break;
            case 6:// 距离HOME点
                tvTitleList[i].setTextViewText(getString(R.string.distance_from_home));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("m");
                break;
            case 7:// 已喷洒
                tvTitleList[i].setTextViewText(getString(R.string.pesticide_amount_label));
                tvDataList[i].setText("0");
                tvUnitList[i].setText("%");
                break;
            case 8:// 俯仰角
                // The title stays empty because setThreeParas puts the pitch value there.
                tvTitleList[i].setTextViewText("");
                tvDataList[i].setText("0");
                tvUnitList[i].setText("");
                break;
            case 9:// 流量计2
                tvTitleList[i].setTextViewText(getString(R.string.flowmeter2));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("L/min");
                break;
            // Ids outside 0 to 9 leave a blank slot with its background cleared.
            default:
                tvTitleList[i].setTextViewText("");
                tvDataList[i].setText("");
                tvUnitList[i].setText("");
                break;
        }
    }

    @Override
    public void setupMapFragment() {
        // Adds the map only once and not on a restore from saved state; the presenter builds the
        // map fragment.
        if (mapFragment == null && savedInstance == null) {
            //fragment是否实例化
            mapFragment = mPressenter.createMap();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_main_map, mapFragment)
                    .commitAllowingStateLoss();
        }
    }

    //语音初始化
    @Override
    public void initVoiceAndCloud() {
        // initTTS comes from the superclass.
        super.initTTS();
    }

    @Override
    public void showControlFlightFragment() {
        // Created on first use; the first show replaces whatever is in the start container, later
        // ones only show it; commit here cannot run after the state is saved, unlike
        // commitAllowingStateLoss used elsewhere.
        if (controlFlightFragment == null) {
            controlFlightFragment = mPressenter.createFlightControl();
        }
        if (!controlFlightFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_start, controlFlightFragment, "CONTROLFLIGHTTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(controlFlightFragment)
                    .commit();
        }
    }

    @Override
    public void RTKSettingFragment() {
        // Shares the RTK container and tag with the BSD RTK fragment, so showing one replaces the
        // other; each field keeps its instance, which is added again on its next show.
        if (rtkSettingFragment == null) {
            rtkSettingFragment = mPressenter.createRtkSetting();
        }
        if (!rtkSettingFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_bottom_right_rtk, rtkSettingFragment, "RTKSETTINGTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(rtkSettingFragment)
                    .commit();
        }

    }

    @Override
    public void hideRTKSettingFragment() {
        if (rtkSettingFragment != null && rtkSettingFragment.isAdded()
                && !rtkSettingFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(rtkSettingFragment)
                    .commit();
        }
    }

    @Override
    public void showBSDRTKFragment() {
        // Same container and tag as the RTK settings fragment, so each show replaces the other.
        if (bsdRtkFragment == null) {
            bsdRtkFragment = mPressenter.createBSDRtk();
        }
        if (!bsdRtkFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_bottom_right_rtk, bsdRtkFragment, "RTKSETTINGTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(bsdRtkFragment)
                    .commit();
        }

    }

    @Override
    public void hideBSDRTKFragment() {
        if (bsdRtkFragment != null && bsdRtkFragment.isAdded()
                && !bsdRtkFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(bsdRtkFragment)
                    .commit();
        }
    }

    @Override
    public void hideControlFlightFragment() {
        // Acts only on a fragment that is added and visible, so calling it twice or before any
        // show does nothing; the other hide methods check the same way.
        if (controlFlightFragment != null && controlFlightFragment.isAdded()
                && !controlFlightFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(controlFlightFragment)
                    .commit();
        }
    }

    @Override
    public void showNavigationFlightFragment() {
        // The top container is shared with the operational editor; showing and hiding this
        // fragment use commitAllowingStateLoss, while its first add uses commit.
        if (navigationFlightFragment == null) {
            navigationFlightFragment = mPressenter.createFlightNavigation();
        }
        if (!navigationFlightFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_top, navigationFlightFragment, "NAVIGATIONFLIGHTTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(navigationFlightFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void hideNavigationFlightFragment() {
        if (navigationFlightFragment != null && navigationFlightFragment.isAdded()
                && !navigationFlightFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(navigationFlightFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void showSystemFlightFragment() {
        if (systemFlightFragment == null) {
            // The end container is shared with the optimization and plan-setting editors, and each
            // first show replaces what is there.
            systemFlightFragment = mPressenter.createFlightSystem();
        }
        if (!systemFlightFragment.isAdded()) {
            fragmentManager.beginTransaction().replace(R.id.fragment_end, systemFlightFragment, "SYSTEMFLIGHTTAG")
                    .commit();


        } else {
            fragmentManager.beginTransaction()
                    .show(systemFlightFragment)
                    .commit();
        }
    }

    @Override
    public void hideSystemFlightFragment() {
        if (systemFlightFragment != null && systemFlightFragment.isAdded()
                && !systemFlightFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(systemFlightFragment)
                    .commit();
        }
    }

    @Override
    public void showBluetoothFragment() {
        // Added only when no instance exists; finishBluetoothFragment removes it and sets the
        // field back to null, so each open gets a new fragment.
        if (bluetoothFragment == null) {
            bluetoothFragment = mPressenter.createBluetooth();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_all, bluetoothFragment, "SYSTEMFLIGHTTAG")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void finishBluetoothFragment() {
        if (bluetoothFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(bluetoothFragment)
                    .commitAllowingStateLoss();
            // Removal, not hiding, so the next showBluetoothFragment builds a new one.
            bluetoothFragment = null;

        }
    }

    @Override
    public void showParamsSetFragment() {
        // Shares the full-screen container with the Bluetooth and point-editing fragments.
        if (paramsSetFragment == null) {
            paramsSetFragment = mPressenter.createParamsSet();
        }
        if (!paramsSetFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_all, paramsSetFragment, "PARAMSSETTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(paramsSetFragment)
                    .commit();
        }

    }

    @Override
    public void hideParamsSetFragment() {
        if (paramsSetFragment != null && paramsSetFragment.isAdded()
                && !paramsSetFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(paramsSetFragment)
                    .commit();
        }
    }

    @Override
    public void showGalbedexViewSetFragment() {
        // The bottom-left container holds one of four video fragments at a time, all under the
        // same tag; the first show of any one replaces the others.
        if (galbedexVideoFragment == null) {
            galbedexVideoFragment = mPressenter.createGalbedexVideoSet();
        }
        if (!galbedexVideoFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_left_bottom, galbedexVideoFragment, "SKYDROIDVIDEOTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(galbedexVideoFragment)
                    .commit();
        }
    }

    @Override
    public void showH12ViewSetFragment() {
        if (h12VideoFragment == null) {
            h12VideoFragment = mPressenter.createH12VideoSet();
        }
        if (!h12VideoFragment.isAdded()) {
            // This shares the bottom-left container and its tag with the Galbedex video fragment,
            // so adding one replaces the other.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_left_bottom, h12VideoFragment, "SKYDROIDVIDEOTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(h12VideoFragment)
                    .commit();
        }
    }

    /**
     * Hides only the H12 video fragment; the other video fragments have their own hide methods.
     */
    @Override
    public void hideH12SetFragment() {
        if (h12VideoFragment != null && h12VideoFragment.isAdded()
                && !h12VideoFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(h12VideoFragment)
                    .commit();
        }
    }

    /**
     * H16 视频设置界面
     */
    @Override
    public void showGalbedexH16ViewSetFragment() {
        // The H16 video fragment, created on first use like the others.
        if (galbedexVideoH16Fragment == null)
            galbedexVideoH16Fragment = mPressenter.createGalbedexVideoH16Set();
        if (galbedexVideoH16Fragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_left_bottom, galbedexVideoH16Fragment, "SKYDROIDVIDEOTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(galbedexVideoH16Fragment).commit();
        }
    }

    /**
     * 显示思翼视频界面
     */
    @Override
    public void showSiyiVideoFragment() {
        // The Siyi video fragment, shown when the video type is 2.
        if (siyiVideoFragment == null)
            siyiVideoFragment = mPressenter.createSiyiVideoSet();
        if (siyiVideoFragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_left_bottom, siyiVideoFragment, "SKYDROIDVIDEOTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(siyiVideoFragment).commit();
        }
    }


    @Override
    public void hideGalbedexViewSetFragment() {
        // Acts only on the default video fragment, which is used for connect types other than "2"
        // and "4".
        if (galbedexVideoFragment != null && galbedexVideoFragment.isAdded() && !galbedexVideoFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(galbedexVideoFragment).commit();
        }
    }

    @Override
    public void hideGalbedexH16ViewSetFragment() {
        if (galbedexVideoH16Fragment != null && galbedexVideoH16Fragment.isAdded() && !galbedexVideoH16Fragment.isHidden()) {
            fragmentManager.beginTransaction().hide(galbedexVideoH16Fragment).commit();
        }
    }

    @Override
    public void hideSiyiVideoFragment() {
        if (siyiVideoFragment != null && siyiVideoFragment.isAdded() && !siyiVideoFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(siyiVideoFragment).commit();
        }
    }

    @Override
    public void showOperationalEditFragment() {
        // The main upload fragment is removed before the editor appears, and
        // showMainUploadEditFragment refuses to show while this editor is added.
        if (operationalEditFragment == null)
            operationalEditFragment = mPressenter.createEditOperational();
        hideMainUploadEditFragment();
        if (operationalEditFragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_top, operationalEditFragment, "SYSTEMFLIGHTTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(operationalEditFragment).commit();
        }
    }

    @Override
    public void hideOperationalEditFragment() {
        if (operationalEditFragment != null && operationalEditFragment.isAdded() && !operationalEditFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(operationalEditFragment).commit();
        }
    }

    @Override
    public void showCompilerEditFragment() {
        // Takes the start container, replacing the control or area fragment there.
        if (compilerEditFragment == null)
            compilerEditFragment = mPressenter.createEditCompiler();
        if (compilerEditFragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_start, compilerEditFragment, "COMPILEREDITTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(compilerEditFragment).commit();
        }
    }

    @Override
    public void hideCompilerEditFragment() {
        if (compilerEditFragment != null && compilerEditFragment.isAdded() && !compilerEditFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(compilerEditFragment).commit();
        }
    }

    @Override
    public void showOptimizationEditFragment() {
        // Takes the end container, replacing the system flight panel there.
        if (optimizationEditFragment == null)
            optimizationEditFragment = mPressenter.createEditOptimization();
        if (optimizationEditFragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_end, optimizationEditFragment, "SYSTEMFLIGHTTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(optimizationEditFragment).commit();
        }
    }

    @Override
    public void hideOptimizationEditFragment() {
        if (optimizationEditFragment != null && optimizationEditFragment.isAdded() && !optimizationEditFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(optimizationEditFragment).commit();
        }
    }

    @Override
    public void showDoPointEditFragment() {
        // Takes the full-screen container.
        if (doPointEditFragment == null)
            doPointEditFragment = mPressenter.createEditDoPoint();
        if (doPointEditFragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_all, doPointEditFragment, "SYSTEMFLIGHTTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(doPointEditFragment).commit();
        }
    }

    @Override
    public void hideDoPointEditFragment() {
        if (doPointEditFragment != null && doPointEditFragment.isAdded() && !doPointEditFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(doPointEditFragment).commit();
        }
    }

    @Override
    public void showSetPlanParaEditFragment() {
        // Also uses the end container, so it replaces the optimization editor or the system panel.
        if (setPlanParaEditFragment == null)
            setPlanParaEditFragment = mPressenter.createEditSetPlanPara();
        if (setPlanParaEditFragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_end, setPlanParaEditFragment, "SYSTEMFLIGHTTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(setPlanParaEditFragment).commit();
        }
    }

    @Override
    public void hideSetPlanParaEditFragment() {
        if (setPlanParaEditFragment != null && setPlanParaEditFragment.isAdded() && !setPlanParaEditFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(setPlanParaEditFragment).commit();
        }
    }

    @Override
    public void showMainUploadEditFragment() {
        // The instance is created even when the check below then returns without showing it.
        if (mainUploadEditFragment == null)
            mainUploadEditFragment = mPressenter.createEditMainUpload();
        // While the operational editor is added it handles uploads and downloads itself, so this
        // fragment stays out.
        if (operationalEditFragment != null && operationalEditFragment.isAdded())//编辑界面自己上传下载
            return;
        if (mainUploadEditFragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_one, mainUploadEditFragment, "SYSTEMFLIGHTTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(mainUploadEditFragment).commit();
        }
    }

    @Override
    public void hideMainUploadEditFragment() {
        // Removed, not hidden: a hidden fragment stays started, on EventBus and the link's broadcasts,
        // and would take the editor's uploads and downloads as well.
        if (mainUploadEditFragment != null && mainUploadEditFragment.isAdded())
            fragmentManager.beginTransaction().remove(mainUploadEditFragment).commit();
    }

    @Override
    public void showSetFragment() {
        // The panel opens on page 0; when already there, a sticky refresh event is posted, because
        // moving to the current page brings no page change.
        if (setLinearLayout != null) {
            setLinearLayout.setVisibility(View.VISIBLE);
            if (viewPager != null) {
                int index = viewPager.getCurrentItem();
                Log.e("ida", "viewPager" + index);
                if (index != 0) {
                    viewPager.setCurrentItem(0);
                } else {
                    EventBus.getDefault().postSticky(new MessageEventBus("refresh"));
                }

            }

        }
    }

    @Override
    public void hideSetFragment() {
        // Entity.selectNum is reset to -1 whether or not the panel exists.
        Entity.selectNum = -1;
        if (setLinearLayout != null) {
            setLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissProgress(LinProgressDialog uploadPathwayProgressDialog) {
        // A null dialog is ignored.
        if (uploadPathwayProgressDialog != null)
            uploadPathwayProgressDialog.dismiss();
    }

    @Override
    public LinProgressDialog createProgress(int type, LinProgressDialog uploadPathwayProgressDialog) {
        // An existing dialog is returned as it is; otherwise type 0 builds the refresh dialog with
        // its refresh button on, 1 the waypoint write dialog and 2 the read dialog; other types
        // return null.
        if (uploadPathwayProgressDialog == null) {
            int res;
            switch (type) {
                case 0:
                    res = R.string.refreshing_parameters;
                    // With three arguments the call goes to the private overload below.
                    return createProgress(res, true, type);
                case 1:
                    res = R.string.write_waypoint_item;
                    return createProgress(res, false, type);
                case 2:
                    res = R.string.read_waypoint_item;
                    return createProgress(res, false, type);

            }
            return null;
        } else {
            return uploadPathwayProgressDialog;
        }
    }

    private LinProgressDialog createProgress(int res, boolean refresh, int type) {
        // The positive button is labeled hide and the negative one refresh again; the dialog is
        // added through a transaction that may run after the state is saved.
        LinProgressDialog uploadPathwayProgressDialog = LinProgressDialog.newInstance(getString(res), getString(R.string.hide), getString(R.string.refresh_parameters_again), refresh);
        uploadPathwayProgressDialog.setLinProgressDialogListerner(new LinProgressDialog.LinProgressDialogListernerImp() {
            @Override
            public void onClickPositive() {
                // type is the value captured from the create call, so each dialog reports its own
                // kind.
                mPressenter.progressDialogPositive(type);
            }

            @Override
            public void onClickNegative() {
                // The negative button reloads the parameters, whatever the dialog's type.
                mPressenter.flushParameter();
            }

            @Override
            public void onDismiss() {
                mPressenter.progressDismiss(type);
            }
        });
        // A fragment not yet added has a null tag, so the dialog is added without one.
        getSupportFragmentManager().beginTransaction().add(uploadPathwayProgressDialog, uploadPathwayProgressDialog.getTag()).commitAllowingStateLoss();
        return uploadPathwayProgressDialog;
    }

    @Override
    public void setProgress(int total, int progress, LinProgressDialog uploadPathwayProgressDialog) {
        // Converts the counts to a percentage with integer math: 37 of 200 gives 18.
        if (uploadPathwayProgressDialog != null)
            uploadPathwayProgressDialog.setProgress(progress * 100 / total);
    }


    @Override
    public void showToast(int what) {
        // Codes 1 to 3 pick the text; any other code gives a toast with null text.
        String text = null;
        switch (what) {
            case 1:
                text = getString(R.string.send_the_alternate_point_of_failure);
                break;
            case 2:
                text = getString(R.string.flight_permission_failed);
                break;
            case 3:
                text = getString(R.string.flight_work_time_out);
                break;
        }
        // Shows for 3.5 s.
        xToast = XToast.create(this).setText(text).setAnimation(1).setType(1).setHide(true).setDuration(3500).show();
        // The shared list is emptied once it passes 50 entries, so it never holds more than 51
        // toasts.
        if (EntityState.getInstance().list_xtoast.size() > 50) {
            EntityState.getInstance().list_xtoast.clear();
        }
        EntityState.getInstance().list_xtoast.add(xToast);
    }

    @Override
    public void finishJob() {
        // The runnable receives start_time as an argument, so it can be reset to 0 right after the
        // hand-off.
        Entity.executorService.execute(new FinishJobRunnable(this, EntityState.getInstance().start_time, Entity.token, Entity.GPS_TIME, EntityState.getInstance().dronePosition));
        EntityState.getInstance().start_time = 0L;
    }

    @Override
    public void toastXtoast(String text) {
        // A text containing the fixed completion phrase clears the gate, so it always shows while
        // the screen is running.
        if (text.contains("航线完成")) {
            isSpeak = false;
        }
        // While one toast holds the gate, later texts are dropped, not queued.
        if (isSpeak)
            return;

        // Nothing is shown between onStop and onRestart.
        if (isRecever) {
            boolean isInitTimer = false;
            isSpeak = true;

            xToast = XToast.create(this).setText(text).setAnimation(1).setType(1).setHide(true).setDuration(2000).show();
            // The first call creates the timer, and the branch below drops any task left over from
            // a cancelled timer.
            if (timer_xToast == null) {
                timer_xToast = new Timer();
                isInitTimer = true;
            }
            if (isInitTimer && timerTask_xToast != null) {
                timerTask_xToast.cancel();
                timerTask_xToast = null;
            }
            // The task runs at once and then every 2.5 s, clearing isSpeak each time, so a toast
            // blocks others until the next tick, between 0 and 2.5 s later.
            if (timerTask_xToast == null) {
                timerTask_xToast = new TimerTask() {
                    @Override
                    public void run() {
                        isSpeak = false;
                    }
                };
                isInitTimer = true;
            }
            // Later calls find both timer and task in place and do not schedule again.
            if (isInitTimer) {
                timer_xToast.scheduleAtFixedRate(timerTask_xToast, 0, 2500);
            }
            // Same cap as in showToast: the list is emptied once it passes 50 entries.
            if (EntityState.getInstance().list_xtoast.size() > 50) {
                EntityState.getInstance().list_xtoast.clear();
            }

            EntityState.getInstance().list_xtoast.add(xToast);
        }
    }

    /**
     * Gives the presenter the client drone through the view interface.
     */
    @Override
    public com.bravinor.store.lib.com.o3dr.android.client.Drone userDrone() {
        return getDrone();
    }

    @Override
    public MissionProxy getViewMissionProxy() {
        return getMissionProxy();
    }

    @Override
    public void onApiConnected() {
        // The receiver is registered only while the API connection is up and removed in
        // onApiDisconnected.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onApiDisconnected() {
        localBroadcastManager.unregisterReceiver(receiver);

    }

    @Override
    public void onClick(View v) {
        // Only the settings view is handled; it toggles the settings panel through the presenter.
        if (v.getId() == R.id.view_set) {
            mPressenter.switchSetFragment();
        }
    }

    /**
     * 显示处理对话框。
     *
     * @param enable  是否显示。
     * @param message 消息文本。
     */
    private void showDialog(boolean enable, String message) {
        // Showing arms the 10 s watchdog and reuses an existing dialog; hiding dismisses it and
        // drops the reference so the next show makes a new one.
        if (enable) {
            handlerWatchDog.postDelayed(watchDog, 10000);

            if (loadingProgressDialog == null)
                loadingProgressDialog = LoadingProgressDialog.newInstance(null, message, null);
            loadingProgressDialog.show(getSupportFragmentManager(), loadingProgressDialog.TAG);
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }

    public Handler getHandlerLogin() {
        // Built once on the main looper so background threads can post to it; each message ends by
        // removing the watchdog and closing the loading dialog.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    int result = msg.what;
                    String warn = null;
                    Log.e("ida", "msg--what" + msg.what);
                    switch (result) {
                        // Code 0 marks the user as logged in and, only when the drone is
                        // connected, restarts the shared MyTimerTast.
                        case 0:
                            EntityState.getInstance().isLogin = true;
                            if (getDrone().isConnected()) {
                                if (timTask != null) {
                                    timTask.cancel();
                                }
                                // A cancelled TimerTask cannot be scheduled again, so a new
                                // MyTimerTast is made each time.
                                timTask = new MyTimerTast();
                                if (timer == null) {
                                    timer = new Timer();
                                }
                                // The task runs first after 1 s and then every 5 s on the static
                                // timer.
                                timer.schedule(timTask, 1000, 5000);
                            }
                            break;
                        case 1:
                            warn = getString(R.string.error_connecting_to_server);
                            break;
                        case 2:
                            warn = getString(R.string.get_user_information_failed);
                            break;
                        case 3:
                            warn = getString(R.string.wrong_user_name_or_password);
                            break;
                        case 4:
                            warn = getString(R.string.connection_timed_out);
                            break;
                        case 5:
                            warn = getString(R.string.parameter_import_fail);
                            break;
                        case 6:
                            warn = getString(R.string.import_parameters);
                            break;
                        // Codes 100 to 102 show nothing but still close the loading dialog below.
                        case 100:
                        case 101:
                            break;
                        case 102:
                            break;
                        // Codes 103 and 104 show the text carried in msg.obj.
                        case 103:
                            //显示服务器传回的信息
                            Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        case 104:
                            Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        // Codes 106 to 108 report an image upload success and 109 a failure.
                        case 106:
                        case 107:
                        case 108:
                            Toast.makeText(MainActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 109:
                            Toast.makeText(MainActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    // Codes 1 to 6 set warn, which is shown after the dialog closes.
                    handlerWatchDog.removeCallbacks(watchDog);
                    showDialog(false, null);
                    if (warn != null) {
                        Toast.makeText(MainActivity.this, warn, Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }

        return handler;
    }


    @Override
    public void linearVisible() {
        // linearLayout_vi is the view that takes clicks over the video area; showing it blocks
        // touches to what lies beneath.
        linearLayout_vi.setVisibility(View.VISIBLE);
    }

    @Override
    public void lineargone() {
        linearLayout_vi.setVisibility(View.GONE);
    }

    @Override
    public void addTextForScrollTextView(String text) {
        // A null text, or a scroll text that is hidden or missing, is ignored.
        if (scrollTextView != null && text != null && scrollTextView.isShown()) {
            scrollTextView.addText(text);
        }
    }

    /***
     * 根据状态码获取提示文本
     *
     * @param state 状态码
     * @return 提示文本，未知状态返回null
     */
    @Override
    public String getResString(int state) {
        // Codes 0 and 7 both give the unconnected-GPS text; unknown codes return null.
        String string = null;
        switch (state) {
            case 0://未连接上gps
                string = getString(R.string.unconnected_gps);
                break;
            case 1://传入飞行参数为null
                string = getString(R.string.flight_info_null);
                break;
            case 2:
                string = getString(R.string.breakpoint_causes);
                break;
            case 3:
                string = getString(R.string.manual_triggering);
                break;
            case 4:
                string = getString(R.string.medicine_was_sprayed_out);
                break;
            case 5:
                string = getString(R.string.low_electricity);
                break;
            case 6:
                string = getString(R.string.signal_loss);
                break;
            case 7:
                string = getString(R.string.unconnected_gps);
                break;
        }
        return string;
    }

    @Override
    public String getSwitchText(String str) {
        // Resets num4, then matches the exact status text against fixed strings and returns the
        // localized resource; unmatched text comes back unchanged.
        EntityState.getInstance().num4 = 0;
        switch (str) {
            case "\u822a\u70b9\u63a5\u6536\u5b8c\u6210":
                return getString(R.string.status_waypoint_upload_success);
            case "\u624b\u52a8\u6dfb\u52a0\u65ad\u70b9\u8fd4\u822a":
                return getString(R.string.status_hande_break_return);
            case "\u8bf7\u624b\u52a8\u63a7\u5236\u6cb9\u95e8":
                return getString(R.string.manual_control);
            case "\u964d\u843d\u4f1e\u5f00\u542f":
                return getString(R.string.status_open_parachute);
            case "\u4f5c\u4e1a\u7edf\u8ba1\u5df2\u6e05\u96f6":
                return getString(R.string.finish_clear);
            case "\u91cd\u65b0\u6253AB\u70b9":
                return getString(R.string.hit_ab_again);
            case "\u98de\u673a\u79fb\u52a8\u8bf7\u91cd\u542f":
                return getString(R.string.please_restart);
            case "\u7f57\u76d8\u6570\u636e\u8d85\u8fc7\u9608\u503c":
                return getString(R.string.state_data_exceeds);
            case "\u6295\u5f71\u70b9\u65e0\u6548":
                return getString(R.string.invalid_projection_point);
            case "\u7535\u538b\u4f4e\u60ac\u505c":
                return getString(R.string.low_voltage_hover);
            case "\u7535\u538b\u4f4e\u8fd4\u822a":
                return getString(R.string.status_low_voltage_return);
            case "\u7535\u538b\u4f4e\u964d\u843d":
                return getString(R.string.status_low_voltage_land);
            case "\u9ad8\u5ea6\u5dee\u8ddd\u8fc7\u5927":
                return getString(R.string.state_height_large);
            case "\u51c6\u5907\u65e5\u5fd7\u7cfb\u7edf":
                return getString(R.string.status_ready_log_system);
            case "\u7528\u6237\u672a\u767b\u5f55":
                return getString(R.string.status_user_not_logged);
            case "\u8bf7\u5148\u6821\u51c6\u9065\u63a7\u5668":
                return getString(R.string.status_first_calibration_control);
            case "\u7f57\u76d8\u504f\u79fb\u91cf\u8fc7\u9ad8":
                return getString(R.string.offset_too_high);
            case "\u5207\u6362\u6a21\u5f0f\u5931\u8d25":
                return getString(R.string.status_set_mode_error);
            case "\u7f57\u76d8\u504f\u7f6e\u91cf\u8fc7\u9ad8":
                return getString(R.string.state_compass_offset);
            case "\u68c0\u67e5\u6700\u5927\u89d2\u5ea6":
                return getString(R.string.state_check_maximum);
            case "\u7b49\u5f85\u68c0\u67e5\u7981\u98de\u533a":
                return getString(R.string.check_fly_zone);
            case "\u5207\u624b\u52a8\u6dfb\u52a0\u65ad\u70b9":
                return getString(R.string.add_breakpoint);
            case "\u964d\u843d\u72b6\u6001\u4e0d\u53ef\u8fd4\u822a":
                return getString(R.string.no_return);
            case "\u68c0\u67e5\u7535\u6c60\u7535\u538b":
                return getString(R.string.status_check_battery_voltage);
            case "\u5f00\u542f\u8fd4\u822a\u9501\u5b9a\u6a21\u5f0f":
                return getString(R.string.turn_on_return_lock_mode);
            case "\u6c14\u538b\u8ba1\u6821\u51c6\u5b8c\u6210":
                return getString(R.string.status_barometer_calibration_completed);
            case "\u98de\u673a\u7d27\u6025\u8feb\u964d":
                return getString(R.string.emergency_landing);
            case "\u503e\u659c\u89d2\u5ea6\u8fc7\u5927":
                return getString(R.string.angle_large);
            case "\u53ea\u6253\u4e86A\u70b9":
                return getString(R.string.status_only_a);
            case "\u53ea\u6253\u4e86B\u70b9":
                return getString(R.string.status_only_b);
            // Matching is exact: this label differs from an earlier case only by a trailing space
            // and maps to a different resource.
            case "\u5207\u6362\u6a21\u5f0f\u5931\u8d25 ":
                return getString(R.string.state_switch_mode);
            case "\u98de\u673a\u901f\u5ea6\u5931\u63a7":
                return getString(R.string.speed_out_of_control);
            case "Insufficient accel range":
                return getString(R.string.setting_insuff_accel_range);
            case "\u524d\u96f7\u8fbe\u6545\u969c":
                return getString(R.string.front_radar_failure);
            case "\u78c1\u573a\u5e72\u6270\u5927":
                return getString(R.string.magnetic_field_interference);
            case "\u4e91\u7f51\u4e0d\u5141\u8bb8\u89e3\u9501":
                return getString(R.string.cloud_not_allow_unlock);
            case "\u7981\u98de\u533a\u4e0d\u5141\u8bb8\u89e3\u9501":
                return getString(R.string.be_unlocked);
            case "\u98de\u673a\u9ad8\u5ea6\u5931\u63a7":
                return getString(R.string.height_out_of_control);
            case "\u78c1\u7f57\u76d8\u6570\u636e\u5f02\u5e38":
                return getString(R.string.abnormal_magnetic);
            case "\u5f00\u542f\u822a\u5411\u9501\u5b9a\u6a21\u5f0f":
                return getString(R.string.turn_on_lock_mode);
            case "\u964d\u843d\u70b9\u5728\u5341\u7c73\u5916":
                return getString(R.string.status_land_ten_m_away);
            case "\u89e6\u53d1\u7535\u5b50\u56f4\u680f\u60ac\u505c":
                return getString(R.string.status_electronic_fence_hove);
            case "\u98de\u63a7\u4f9b\u7535\u8d85\u51fa\u8303\u56f4":
                return getString(R.string.out_of_range);
            case "\u6821\u51c6\u6c14\u538b\u8ba1":
                return getString(R.string.status_calibrate_barometer);
            case "no dateflash inserted":
                return getString(R.string.no_dateflash_inserted);
            case "A\u70b9\u89d2\u5ea6\u8fc7\u5c0f":
                return getString(R.string.a_small);
            case "B\u70b9\u89d2\u5ea6\u8fc7\u5c0f":
                return getString(R.string.b_small);
            case "\u98de\u884c\u533a\u57df\u4e0d\u5339\u914d":
                return getString(R.string.status_fly_palce_ismatch);
            case "\u5173\u95ed\u822a\u5411\u9501\u5b9a\u6a21\u5f0f":
                return getString(R.string.turn_off_lock_mode);
            case "\u540e\u96f7\u8fbe\u6545\u969c":
                return getString(R.string.rear_radar_failure);
            case "\u65e0A\u70b9\u5207\u6362\u5931\u8d25":
                return getString(R.string.status_no_a_point);
            case "\u6b63\u5728\u98de\u5f80AB\u65ad\u70b9":
                return getString(R.string.status_fly_to_break);
            case "4G\u6a21\u5757\u8054\u7f51\u5931\u8d25":
                return getString(R.string.no_4g_module_fail);
            case "\u65e0B\u70b9\u5207\u6362\u5931\u8d25":
                return getString(R.string.status_no_b_point);
            case "\u7535\u538b\u4f4e\u5341\u79d2\u540e\u8feb\u964d":
                return getString(R.string.forced_landing);
            case "\u964d\u843d\u70b9\u8bbe\u7f6e\u5931\u8d25":
                return getString(R.string.status_land_set_faile);
            case "\u672a\u8bbe\u7f6e\u539f\u70b9":
                return getString(R.string.status_nothing_origin);
            case "\u5b58\u50a8\u8bbe\u5907\u6253\u5f00\u5931\u8d25":
                return getString(R.string.open_failed);
            case "\u822a\u7ebf\u5b8c\u6210\u5f00\u59cb\u8fd4\u822a":
                // This status also posts TEXTBOX_CHANGES before returning its text.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.TEXTBOX_CHANGES));
                return getString(R.string.flight_complete_return);
            case "\u8bf7\u91cd\u542f\u98de\u63a7":
                return getString(R.string.restart_flight_control);
            case "AB\u70b9\u6307\u5411\u4e0d\u4e00\u81f4":
                return getString(R.string.point_to_inconsistent);
            case "\u9640\u87ba\u4eea\u4e0d\u4e00\u81f4":
                return getString(R.string.state_gyro_incon);
            case "\u9640\u87ba\u4eea\u4e0d\u7a33\u5b9a":
                return getString(R.string.state_gyro_unstable);
            case "\u836f\u91cf\u65e0":
                return getString(R.string.status_no_dose);
            case "\u4fdd\u6301\u98de\u673a\u6c34\u5e73":
                return getString(R.string.status_the_airplane_level);
            case "\u8bf7\u6ce8\u610f\u7535\u91cf\u4f4e":
                return getString(R.string.status_notefy_low_volg);
            case "\u9760\u8fd1\u7981\u98de\u533a\u60ac\u505c":
                return getString(R.string.hover);
            case "GPS\u6545\u969c":
                return getString(R.string.status_gps_malfunction);
            case "\u4e0b\u8f7d\u533a\u57df\u70b9\u51fa\u9519":
                return getString(R.string.status_download_work_area_error);
            case "AB\u70b9\u5b8c\u6210":
                return getString(R.string.ab_point_complete);
            case "\u7f57\u76d8\u6570\u636e\u5f02\u5e38":
                return getString(R.string.compass_data_abnorma);
            case "GPS\u6c34\u5e73\u7cbe\u5ea6\u4f4e":
                return getString(R.string.state_gps_level_low);
            case "\u6c34\u5e73\u6821\u51c6\u5931\u8d25":
                return getString(R.string.status_horizontal_calibration_failed);
            case "\u7f57\u76d8\u6b63\u5728\u6821\u51c6":
                return getString(R.string.state_compass);
            case "\u7f57\u76d8\u6a21\u957f\u5f02\u5e38":
                return getString(R.string.abnormal_die_length);
            case "\u6cb9\u95e8\u53d1\u9001\u5230\u7535\u8c03":
                return getString(R.string.status_throttle_send_to_esc);
            case "\u7f57\u76d8\u6ca1\u6709\u6821\u51c6":
                return getString(R.string.state_compass_calibrated);
            case "\u5efa\u8bae\u5c3d\u5feb\u964d\u843d\u68c0\u67e5":
                return getString(R.string.landing_check);
            case "EKF\u9519\u8bef\u964d\u843d":
                return getString(R.string.status_ekf_error_land);
            case "\u9640\u87ba\u6821\u51c6\u5931\u8d25":
                return getString(R.string.gyro_calibration_failed);
            case "\u8bf7\u4fef\u4ef0\u901a\u9053\u53cd\u5411":
                return getString(R.string.status_everse_the_pitch_channel);
            case "\u5782\u76f4\u6821\u51c6\u5931\u8d25":
                return getString(R.string.status_vertcao_cal_failed);
            case "\u78c1\u573a\u73af\u5883\u6076\u52a3":
                return getString(R.string.status_poor_environment);
            case "\u6b63\u5728\u66f4\u65b04G\u56fa\u4ef6":
                return getString(R.string.updating_4G_firmware);
            case "\u9640\u87ba\u4eea1\u4e0d\u5065\u5eb7":
                return getString(R.string.state_gyro_one_not_healthy);
            case "\u9640\u87ba\u4eea2\u4e0d\u5065\u5eb7":
                return getString(R.string.state_gyro_two_not_healthy);
            case "\u7b49\u5f85\u5bfc\u822a\u7cfb\u7edf\u68c0\u67e5":
                return getString(R.string.state_wait_system_check);
            case "\u52a0\u901f\u5ea6\u4e0d\u4e00\u81f4":
                return getString(R.string.state_acce_incon);
            case "\u5dee\u5206\u822a\u5411\u4e0d\u4e00\u81f4":
                return getString(R.string.differential_heading);
            case "\u9065\u63a7\u5668\u4e22\u5931":
                return getString(R.string.remote_control_lost);
            case "\u8fdb\u5165\u624b\u52a8\u907f\u969c":
                return getString(R.string.status_info_manual);
            case "\u5efa\u8bae\u4fee\u6b63\u52a8\u5e73\u8861":
                return getString(R.string.status_set_fix_balacing);
            case "\u4fdd\u6301\u53f3\u4fa7":
                return getString(R.string.status_the_right_side);
            case "\u4fdd\u6301\u5411\u4e0a":
                return getString(R.string.status_it_up);
            case "\u4fdd\u6301\u5411\u4e0b":
                return getString(R.string.status_it_down);
            case "\u4fdd\u6301\u5de6\u4fa7":
                return getString(R.string.status_the_left_side);
            case "\u73af\u5883\u590d\u6742\u5efa\u8bae\u624b\u52a8\u907f\u969c":
                return getString(R.string.manual_obstacle_avoidance);
            case "\u8d85\u51fa\u533a\u57df\u9650\u5236":
                return getString(R.string.status_place_away);
            case "\u52a0\u901f\u5ea6\u8ba11\u4e0d\u5065\u5eb7":
                return getString(R.string.state_not_healthy);
            case "\u52a0\u901f\u5ea6\u8ba12\u4e0d\u5065\u5eb7":
                return getString(R.string.state_acceler_not_healthy);
            case "\u5931\u63a7\u52a0\u9501":
                return getString(R.string.status_miss_lock);
            case "\u7981\u98de\u533a\u8d85\u65f6\u964d\u843d":
                return getString(R.string.overtime_landing);
            case "\u6362\u884c\u5b8c\u6210":
                return getString(R.string.line_break_completed);
            case "\u6362\u884c\u5f00\u59cb":
                return getString(R.string.return_line_start);
            case "\u6362\u884c\u7ed3\u675f":
                return getString(R.string.return_line_stop);
            case "\u5343\u5bfb\u5e10\u53f7\u5373\u5c06\u5230\u671f":
                return getString(R.string.to_expire);
            case "\u6821\u51c6\u5931\u8d25":
                return getString(R.string.status_calibration_fails);
            case "\u6821\u51c6\u6210\u529f":
                return getString(R.string.status_calibration_successful);
            case "\u68c0\u67e5\u56f4\u680f":
                return getString(R.string.state_check_fence);
            case "\u7b49\u5f85\u68c0\u67e54G\u6a21\u5757":
                return getString(R.string.wait_4g_module);
            case "\u6cb9\u95e8\u592a\u4f4e":
                return getString(R.string.throttle_low);
            case "\u6cb9\u95e8\u592a\u9ad8":
                return getString(R.string.state_throttle_high);
            case "\u6cb9\u95e8\u8fc7\u4f4e":
                return getString(R.string.state_throttle_low);
            case "\u52a0\u901f\u5ea6\u8ba1\u4e0d\u4e00\u81f4":
                return getString(R.string.accelerometer_inconsistency);
            case "\u52a0\u901f\u5ea6\u8ba1\u672a\u6821\u51c6":
                return getString(R.string.state_acceler_not_calibrated);
            case "\u89e6\u53d1\u9ad8\u5ea6\u56f4\u680f":
                return getString(R.string.trigger_height_fence);
            case "\u536b\u661f\u5b9a\u4f4d\u7cbe\u5ea6\u4f4e":
                return getString(R.string.state_satellite_position_low);
            case "\u6ca1\u6709\u5de5\u4f5c\u533a\u57df":
                return getString(R.string.status_not_work_place);
            case "\u7535\u538b\u592a\u4f4e":
                return getString(R.string.state_voltage_low);
            case "4G\u6a21\u5757\u672a\u8fde\u63a5":
                return getString(R.string.no_4g_module);
            case "\u7f57\u76d8\u4e0d\u5065\u5eb7":
                return getString(R.string.state_compass_healthy);
            case "\u907f\u969c\u5b8c\u6210\u98de\u5f80\u822a\u7ebf":
                return getString(R.string.status_manual_finish_to_flyway);
            case "\u6dfb\u52a0A\u70b9\u6210\u529f":
                return getString(R.string.add_point_a_successfully);
            case "\u6dfb\u52a0B\u70b9\u6210\u529f":
                return getString(R.string.add_point_b_successfully);
            case "\u89e3\u9501\u540e\u7981\u6b62\u6821\u51c6":
                return getString(R.string.status_unlocked_cannot_calibration);
            case "\u524d\u65b9\u6709\u969c\u788d\u7269":
                return getString(R.string.flight_obstacle_in_front);
            case "\u8bbe\u7f6e\u964d\u843d\u70b9\u51fa\u9519":
                return getString(R.string.status_set_land_error);
            case "\u822a\u7ebf\u5b8c\u6210":
                {
                    Log.d("devlog", "\u822a\u7ebf\u5b8c\u6210");
                    // The route-complete status sets num6 and schedules the work dialog as well as
                    // returning its text.
                    EntityState.getInstance().num6 = 1;
                    // A second completion within 3 s reuses the same timer; the first task to run
                    // cancels the timer, which drops the second task.
                    if (timer_complet == null) {
                        timer_complet = new Timer();
                    }
                    // show the work dialog 3 s after the route is finished, then drop the timer
                    timer_complet.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AutonomousWorkDialog dialog = AutonomousWorkDialog.newInstance();
                            dialog.setCancelable(true);
                            dialog.show(MainActivity.this.getSupportFragmentManager(), dialog.getTag());
                            if (MainActivity.this.timer_complet != null) {
                                MainActivity.this.timer_complet.cancel();
                                MainActivity.this.timer_complet = null;
                            }
                        }
                    }, 3000L);
                    return getString(R.string.route_completion);
                }
            case "\u9700\u89813D\u5b9a\u4f4d":
                return getString(R.string.state_requires_position);
            case "\u6570\u636e\u94fe\u8def\u4e22\u5931\u8fd4\u822a":
                return getString(R.string.status_data_line_miss_return);
            case "\u6570\u636e\u94fe\u8def\u4e22\u5931\u964d\u843d":
                return getString(R.string.status_data_line_miss_land);
            case "\u8bf7\u5148\u7740\u9646":
                return getString(R.string.please_land_first);
            case "\u6cb9\u95e8\u91cf\u8fc7\u5927":
                return getString(R.string.too_much_throttle);
            case "\u5916\u7f6e\u7f57\u76d8\u672a\u8fde\u63a5":
                return getString(R.string.flight_external_compass_not_connect);
            case "\u907f\u969c\u5b8c\u6210":
                return getString(R.string.obstacle_avoidance_complete);
            case "\u907f\u969c\u60ac\u505c":
                return getString(R.string.flight_obstacle_avoidance);
            case "\u6b63\u5728\u66f4\u65b0\u7981\u98de\u533a":
                return getString(R.string.write_nofly_item);
            case "RTK\u5929\u7ebf\u5e72\u6270\u5927":
                return getString(R.string.rtk_antenna);
            case "\u98de\u673a\u7ffb\u8f6c":
                return getString(R.string.status_airplane_flips);
            case "\u6c14\u538b\u8ba1\u4e0d\u5065\u5eb7":
                return getString(R.string.state_barometer);
            case "AB\u70b9\u6e05\u9664\u5b8c\u6210":
                return getString(R.string.clear_complete);
            case "\u5bb6\u7684\u4f4d\u7f6e\u6709\u8bef\u5dee":
                return getString(R.string.state_home_erro);
            case "\u98de\u673a\u4f4e\u7535\u538b\u964d\u843d":
                return getString(R.string.flight_low_voltage_land);
            case "\u6b63\u5728\u98de\u5f80\u65ad\u70b9":
                return getString(R.string.status_flying_break);
            case "\u9065\u63a7\u5668\u4e22\u5931\u60ac\u505c":
                return getString(R.string.lost_hover);
            case "\u9065\u63a7\u5668\u4e22\u5931\u8fd4\u822a":
                return getString(R.string.status_control_miss_return);
            case "\u9065\u63a7\u5668\u4e22\u5931\u964d\u843d":
                return getString(R.string.status_control_miss_land);
            case "\u89e3\u9501\u4e0d\u80fd\u7535\u673a\u6d4b\u8bd5":
                return getString(R.string.status_unlockee_cannot_test);
            case "\u9065\u63a7\u5668\u4fe1\u53f7\u4e22\u5931":
                return getString(R.string.control_message_lost);
            case "\u52a0\u901f\u5ea6\u8ba1\u6ca1\u6709\u6821\u51c6":
                return getString(R.string.not_calibrated);
            case "GPS\u4f4d\u7f6e\u6709\u8bef":
                return getString(R.string.gps_position_error);
            case "\u6b64\u6a21\u5f0f\u4e0d\u53ef\u89e3\u9501":
                return getString(R.string.state_mode_unlocked);
            case "\u5343\u5bfb\u8d26\u53f7\u4e0d\u5b58\u5728":
                return getString(R.string.not_exist);
            case "\u5343\u5bfb\u8d26\u53f7\u5df2\u8fc7\u671f":
                return getString(R.string.has_expired);
            case "\u5343\u5bfb\u8d26\u53f7\u672a\u6fc0\u6d3b":
                return getString(R.string.not_activated);
            case "\u71c3\u6cb9\u91cf\u4f4e\u8fd4\u822a":
                return getString(R.string.low_fuel_return);
            case "\u7535\u538b\u4f4e\u98de\u673a\u8feb\u964d":
                return getString(R.string.fly_down);
            case "\u9065\u63a7\u5668\u6ca1\u6709\u6821\u51c6":
                return getString(R.string.state_remote_calibrated);
            case "\u65ad\u70b9\u4e0d\u5728\u533a\u57df\u5185":
                return getString(R.string.status_break_not_area);
            case "\u5343\u5bfb\u8d26\u53f7\u65e0\u6548":
                return getString(R.string.is_invalid);
            case "\u5343\u5bfb\u8d26\u53f7\u91cd\u590d":
                return getString(R.string.duplicate_account_number);
            case "\u6821\u51c6\u5b8c\u6210\u5373\u5c06\u91cd\u542f":
                return getString(R.string.restart_soon);
            case "\u7535\u8c03\u6821\u51c6\u91cd\u542f\u677f\u5b50":
                return getString(R.string.status_esc_adjustment);
            case "\u5efa\u8bae\u6821\u51c6\u52a0\u901f\u5ea6\u8ba1":
                return getString(R.string.calibration_accelerometer);
            case "\u8bbe\u7f6e\u533a\u57df\u70b9\u51fa\u9519":
                return getString(R.string.status_setting_pp_error);
            case "\u81ea\u4e3b\u6863\u4f4d\u7981\u6b62\u89e3\u9501":
                return getString(R.string.status_unlocking_utonomous_stalls);
            case "GPS\u53d7\u5e72\u6270":
                return getString(R.string.gps_jammed);
            case "\u836f\u91cf\u65e0\u60ac\u505c":
                return getString(R.string.dosage_nothing);
            case "\u836f\u91cf\u65e0\u8fd4\u822a":
                return getString(R.string.status_no_dose_return);
            default:
        }

        // Text with no case here is returned as received.
        return str;
    }

    /**
     * Request code that onRequestPermissionsResult checks for.
     */
    private static final int REQUEST_PERMISSION = 1;


    /**
     * switchHandler code for the delayed planning error toast, apart from its other codes 0, 1, 3,
     * 13 and 14.
     */
    private static final int RESET_TIME = 15;

    /**
     * Speed and altitude from the presenter are not shown on this screen.
     */
    @Override
    public void setTvSpeed(String flowMastSpeed) {

    }

    @Override
    public void setTvAltitude(String altitude) {

    }


    @Override
    public void showAreaFragment() {
        // The area file list takes the start container, replacing the control or compiler
        // fragment.
        if (areaFileFragment == null) {
            areaFileFragment = mPressenter.createAreaFragment();

        }
        if (!areaFileFragment.isAdded()) {
            fragmentManager.beginTransaction().replace(R.id.fragment_start, areaFileFragment, "SYSTEMFLIGHTTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(areaFileFragment).commit();
        }
    }


    @Override
    public void hideAreaFragment() {
        if (areaFileFragment != null && areaFileFragment.isAdded() && !areaFileFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(areaFileFragment).commit();
        }
    }


    @Override
    public void updateSetAdapter(List<Fragment> fragments) {
        // Only after setupViews, when adapter exists; the constant 1 equals
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, the same behavior setupViews uses.
        if (adapter != null) {
            // A new adapter is set on the pager and the tabs are rebuilt so they match the new
            // list.
            adapter = new SettingPagerAdapter(this, fragmentManager, 1, fragments);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            verticalTabLayout.setupWithViewPager(viewPager);
        }
    }

    private void initMapAndCloud() {
        // Reached only from checkPermission or a fully granted request, so the map and TTS start
        // after the permission check.
        setupMapFragment();
        initVoiceAndCloud();
    }

    /**
     * 检查权限
     */
    public void checkPermission() {
        // INTERNET and BLUETOOTH_ADMIN are install-time permissions and are always reported as
        // granted; the others can be denied at runtime.
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_ADMIN};
        // targetSdkVersion stays 0 if the package lookup fails.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On API 23 and later with a target of 23 or more, missing permissions are requested and
        // the result decides; with a lower target neither branch runs and nothing starts from
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android 6.0以上
            if (targetSdkVersion >= Build.VERSION_CODES.M) {

                //查看是否授予了权限
                //如果缺少任何一个权限,就去请求授权
                if (checkPermissionAllGranted(permissions)) {
                    //说明权限都已获取到
                    initMapAndCloud();
                } else {
                    //获取动态权限
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
                }

            }
        } else {
            //android 6.0以下
            initMapAndCloud();
        }

    }

    /**
     * 检查是否所有权限都已授予
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A request with an empty result array, which happens when the prompt is interrupted,
        // finds no denial and counts as granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            boolean grant = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    grant = false;
                    break;
                }
            }
            // If any permission is denied, showToast(2) reports it and the map is not added.
            if (grant) {
                initMapAndCloud();
            } else {
                showToast(2);
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Request codes 0, 1 and 2 store a picked picture's path and a subsampled bitmap in the
        // matching Entity fields, and 4 stores only the head image path; resultCode is not
        // checked, only a non-null data.
        if (requestCode == 0 && data != null) {
            String imagePath = Entity.img1 = getPath(data);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // inJustDecodeBounds is set back to false before decoding, so decodeFile returns a
            // full bitmap reduced by inSampleSize.
            opts.inSampleSize = 6;
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
            Entity.bitmap1 = bitmap;
            // getByteCount() / 1024 / 1024 uses integer division, so an image under 1 MiB logs as
            // 0M. A picture that cannot be decoded gives no bitmap and no size.
            if (bitmap != null) {
                int sizeMb = bitmap.getByteCount() / 1024 / 1024;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Log.i("wechat", "压缩后图片的大小" + sizeMb + "M" + "宽度为" + width + "高度为" + height);
            }
        }

        // Request code 1 fills the second image slot.
        if (requestCode == 1 && data != null) {
            String imagePath = Entity.img2 = getPath(data);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 6;
            opts.inJustDecodeBounds = false;
            bitmap2 = BitmapFactory.decodeFile(imagePath, opts);
            Entity.bitmap2 = bitmap2;
            if (bitmap2 != null) {
                int sizeMb = bitmap2.getByteCount() / 1024 / 1024;
                int width = bitmap2.getWidth();
                int height = bitmap2.getHeight();
                Log.i("wechat", "压缩后图片的大小" + sizeMb + "M" + "宽度为" + width + "高度为" + height);
            }
        }

        // Request code 2 fills the third image slot.
        if (requestCode == 2 && data != null) {
            String imagePath = Entity.img3 = getPath(data);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 6;
            opts.inJustDecodeBounds = false;
            bitmap3 = BitmapFactory.decodeFile(imagePath, opts);
            Entity.bitmap3 = bitmap3;
            if (bitmap3 != null) {
                int sizeMb = bitmap3.getByteCount() / 1024 / 1024;
                int width = bitmap3.getWidth();
                int height = bitmap3.getHeight();
                Log.i("wechat", "压缩后图片的大小" + sizeMb + "M" + "宽度为" + width + "高度为" + height);
            }
        }
        // The head image keeps only its path; no bitmap is decoded.
        if (requestCode == 4 && data != null) {

            Entity.imgHead = getPath(data);

        }
        // super runs after the picture handling, for any request code.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private String getPath(Intent data) {
        // Reads the file path from the MediaStore DATA column of the picked image's first row.
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    public void linkageControl() {

        // Recomputes the recommended speed range from the spray rate, line width and flow limits,
        // clamps it, fits the current line speed into it, and writes the result back to
        // ParamEntity and EntityState.
        ParamEntity paramEntity = ParamEntity.getInstance(this);
        DroidPlannerPrefs dpPrefs = new DroidPlannerPrefs(this);
        // Locale.US keeps the decimal point a dot, so Float.valueOf can read back the formatted
        // text.
        DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        sprayFlowMu = Float.parseFloat(paramEntity.get_SPRAY_FLOW_MU());//农药流速
        abLineDistance = Float.parseFloat(paramEntity.get_AB_LINE_FD_DIST()); //作业宽幅
        fMax = Float.parseFloat(ParamEntity.getInstance(MainActivity.this).get_FLOW_SPE_MAX());
        fMin = Float.parseFloat(ParamEntity.getInstance(MainActivity.this).get_FLOW_SPE_MIN());
        int AB_LINE_SPEED = Integer.parseInt(ParamEntity.getInstance(MainActivity.this).get_AB_LINE_SPEED());

        // Stored limits of 0 fall back to DroidPlannerPrefs; with both 0 only fMax is refilled,
        // and fMin stays 0, which recommendSpeed turns into 0 and the clamp below raises to 10.
        if (fMax == 0) {
            fMax = Float.parseFloat(dpPrefs.getString("FLOW_SPE_MAX", "1.5"));
        } else if (fMin == 0) {
            fMin = Float.parseFloat(dpPrefs.getString("FLOW_SPE_MIN", "0.7"));
        }
        // speed is in tenths, while AB_LINE_SPEED is one step finer; with bounds 19 and 42 a line
        // speed of 350 gives 35, and 500 gives 42.
        int speed = 0;
        if (sprayFlowMu != 0) {
            speed_max = (float) recommendSpeed(fMax, abLineDistance, sprayFlowMu);
            speed_min = (float) recommendSpeed(fMin, abLineDistance, sprayFlowMu);

            // Speeds are kept as tenths: the recommended value is rounded to one decimal and
            // scaled by 10. With fMax 1.5, abLineDistance 5 and sprayFlowMu 1, recommendSpeed gives 1.5 / (5 * 0.072 *
            // 1) ≈ 4.1667, which formats as "4.2" and becomes 42.
            MAXSpeed = (int) (Float.valueOf(decimalFormat.format(speed_max)) * 10);
            MINSpeed = (int) (Float.valueOf(decimalFormat.format(speed_min)) * 10);
            // Bounds are pushed into 10 to 100: both high become 100, both low become 10, and a
            // low MIN is raised to 10 or a high MAX lowered to 100; with fMin 0.7, width 5 and
            // rate 1, MIN is 19 and MAX 42, and nothing changes.
            if (MAXSpeed > 100 && MINSpeed > 100) {
                MAXSpeed = 100;
                MINSpeed = 100;
            } else if (MAXSpeed < 10 && MINSpeed < 10) {
                MINSpeed = 10;
                MAXSpeed = 10;
            } else if (MINSpeed < 10 && (MAXSpeed < 100 && MAXSpeed > 10)) {
                MINSpeed = 10;
            } else if (MINSpeed < 10 && MAXSpeed > 100) {
                MINSpeed = 10;
                MAXSpeed = 100;
            } else if (MINSpeed > 10 && MINSpeed < 100 && MAXSpeed > 100) {
                MAXSpeed = 100;
            }

            // 将当前速度限制在推荐的最小与最大速度之间
            if (MINSpeed * 10 > AB_LINE_SPEED) {
                speed = MINSpeed;
            } else if (MAXSpeed * 10 < AB_LINE_SPEED) {
                speed = MAXSpeed;
            } else {
                speed = AB_LINE_SPEED / 10;
            }
            // EntityState gets the new bounds only when a spray rate is set; otherwise the fields
            // here become 0 and EntityState keeps its old values.
            EntityState.getInstance().MAXSpeed = MAXSpeed;
            EntityState.getInstance().MINSpeed = MINSpeed;
        } else {
            MINSpeed = 0;
            MAXSpeed = 0;
        }

        // Converts tenths back to a speed value, so 35 becomes 3.5.
        float speed_receive = speed / 10.0F;
        Log.e("lzw", "wwwwwwwwwww:" + speed_receive);
        // The value is written back on the AB_LINE_SPEED scale, so 45 is stored as "450". When sprayFlowMu
        // is 0, speed stays 0 and both the stored line speed and the planned speed become 0.
        ParamEntity.getInstance(MainActivity.this).set_AB_LINE_SPEED(String.valueOf(speed * 10));

        // The planning speed gets the same value as a float.
        ParamEntity.getInstance(MainActivity.this).set_SPEED_PLANNING(speed_receive);
    }

    private double recommendMu(float fMin, float distance, float sprayMu) {
        // The width is raised to at least 1 before dividing. The non-zero check uses the field abLineDistance,
        // not distance.
        if (distance < 1) distance = 1;
        if (fMin != 0 && abLineDistance != 0 && sprayMu != 0) {
            // With fMin 0.7, a width of 0.5 raised to 1, and a rate of 2, this gives 0.7 / 0.144,
            // about 4.86.
            return fMin / (distance * 0.072 * sprayMu);
        } else {
            return 0;
        }
    }


    public void resetTime() {
        // Removing the pending message first makes repeated calls restart the 500 ms wait, so only
        // the last one shows.
        switchHandler.removeMessages(RESET_TIME);
        Message msg = switchHandler.obtainMessage(RESET_TIME);
        switchHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Recommended speed is flow / (width * 0.072 * rate); with 0.7, 5 and 1 it is 0.7 / 0.36,
     * about 1.94, and any zero input returns 0 instead of dividing.
     */
    private double recommendSpeed(float fMin, float lineDistance, float sprayMu) {
        if (fMin != 0 && lineDistance != 0 && sprayMu != 0) {
            // Unlike recommendMu, the width is not raised to 1 here, so a small width gives a
            // large speed that the clamp in linkageControl lowers to 100.
            return fMin / (lineDistance * 0.072 * sprayMu);

        } else {
            return 0;
        }
    }
}
