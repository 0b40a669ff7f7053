package com.bravinor.store.main;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.lib.cloud.File2Code;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.keeplive.BravinorService;
import com.bravinor.store.main.kml.KMLFileElementBean;
import com.bravinor.store.main.kml.PolygonCoord;
import com.bravinor.store.main.main.MainContract;
import com.google.android.material.snackbar.Snackbar;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener, View.OnClickListener, Serializable {
    private ServiceConnection serviceConnection;
    Bundle savedInstance;
    private String filePath;
    MainContract.Presenter mPressenter;
    private boolean isConnect;
    private SharedPreferences.Editor loginEditor;
    private Handler switchHandler;
    private ReusableDialog reusableDialog;
    private TextView tvRegistTitle;
    Timer timerToken;
    TimerTask task;
    private boolean isRecever;
    private Map<String, Double> changedParameMapAll;



    private void showRegistMsg(String str) {
        Snackbar.make(tvRegistTitle, str, Snackbar.LENGTH_SHORT).show();
    }



    public void downloadArea() {
        // The prompt is shown only while is_download is 1, which onCreate sets. A new dialog is
        // created only when none is currently showing, so repeated calls do not stack dialogs.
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
        // The display-state event is posted whether or not the dialog was shown.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DISPLAY_STATE));
    }

    /*************************************************
     * 获取登录状态
     *************************************************/
    private void getTokenStatus() {
        // The heartbeat performs a blocking HTTP post, so it runs on the shared executor and not
        // on the UI thread.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder fb = new FormBody.Builder();
                // A token of "0" means no login, so no heartbeat request is sent.
                if (Entity.token.equals("0")) {
                    return;
                }
                fb.add("token", Entity.token);
                HttpUtil util = new HttpUtil();
                String json = util.sendPost(Entity.urlHeartBeat, fb);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                // Only a response body of exactly "1" posts message 14 to switchHandler; an empty
                // or any other reply is ignored. The post happens from the executor thread, so the
                // handling runs on switchHandler's own looper.
                if (json.equals("1")) {
                    switchHandler.sendEmptyMessage(14);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedInstance = savedInstanceState;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViews();
        }
        showBuglyWindow();
        // The token timer first fires after 10 s and then repeats every 10 s; it is scheduled only
        // when timerToken is already non-null at this point.
        if (timerToken != null) {
            timerToken.schedule(task, 10000, 10000);
        }


        SharedPreferences loginSharePreferences = getSharedPreferences("isLogin", MODE_PRIVATE);
        loginEditor = loginSharePreferences.edit();
        isConnect = loginSharePreferences.getBoolean("isConnect", false);
        Log.e("MainDebug","isConnect-----"+ isConnect);
        // The drone's connected flag is restored from the persisted "isConnect" value, defaulting
        // to false when nothing was saved.
        getDrone().getState().setConnected(isConnect);
        startService(new Intent(MainActivity.this, BravinorService.class));
        EntityState.getInstance().isHide = false;
        // filePath must be non-null here, since the File constructor rejects a null path.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        EntityState.getInstance().IsFirstRoutePlanning = false;
        EntityState.getInstance().isFirstConnect = false;

        EntityState.getInstance().select_obs = -1;
        EntityState.getInstance().num1 = 0;
        EntityState.getInstance().num2 = 0;
        EntityState.getInstance().num3 = 0;
        ParamEntity.getInstance(this).set_FIRST_DATA_ACCEPTANCE(false);
        EntityState.getInstance();
        EntityState.isBack = false;

        SharedPreferences sp_typeDialog = getSharedPreferences("Type", Context.MODE_PRIVATE);
        SharedPreferences sp_num = getSharedPreferences("ns", Context.MODE_PRIVATE);
        SharedPreferences.Editor tpeEditor = sp_typeDialog.edit();
        SharedPreferences.Editor numEditor = sp_num.edit();

        // These values reset the dialog type, counter and status strings on every creation of the
        // activity; commit writes them synchronously before the rest of startup continues.
        numEditor.putInt("num", 1);
        tpeEditor.putString("isOpen", "0");
        tpeEditor.putBoolean("isReceive", true);
        tpeEditor.putString("staus", "开始作业");

        tpeEditor.commit();
        numEditor.commit();
        ParamEntity.getInstance(this).set_CONTROL_SENSITIVITY("0.0");
        // Setting is_download to 1 enables the continue prompt in downloadArea for the next call.
        EntityState.getInstance().is_download = 1;
        EntityState.getInstance().selection_type = -1;

        //基本参数修改都集合
        changedParameMapAll = new HashMap<>();

        // show() runs last, after the shared state and the parameter map are reset.
        show();
    }

    /*************************************************
     * 计算面积
     *************************************************/
    public String getMuString(List<MissionItem> list) {
        ArrayList tempList;
        tempList = new ArrayList<>(list);
        // The list is copied so the area calculation works on its own list instead of the
        // mission's.
        double area = EntityState.getInstance().calculationAcreage(tempList);
        // The pattern "#0.00" always keeps two decimals and at least one integer digit, so 0.456
        // becomes "0.46".
        DecimalFormat df = new DecimalFormat("#0.00");
        String loc = df.format(area) + "#";
        return loc;
    }

    /*************************************************
     * 解析本地保存的kml文件点
     *************************************************/
    private void parse(String fileName) {
        KmlHelper parser = new KmlHelper(this);
        KmlHelper.KmlHelperListener callback = new KmlHelper.KmlHelperListener() {

            @Override
            public void onSuccessPoint(List<KMLFileElementBean> list) {
                Log.e("MainDebug", "解析文件成功" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    List<PolygonCoord> coords;
                    Mission missionTemp = new Mission();
                    coords = list.get(i).getLatLngs();
                    for (int j = 0; j < coords.size(); j++) {
                        // 最后一点与第一点重合时不重复添加
                        if (j == coords.size() -1 && coords.get(j).getLat() == coords.get(0).getLat() && coords.get(j).getLon() == coords.get(0).getLon()){
                            break;
                        }

                        Waypoint waypoint = new Waypoint();
                        LatLongAlt altitude = new LatLongAlt(coords.get(j).getLat(),
                                coords.get(j).getLon(),EntityState.getInstance().waypointAltitude.floatValue());
                        waypoint.setCoordinate(altitude);
                        missionTemp.addMissionItem(waypoint);
                    }
                    // The file name is the timestamp, then the area with two decimals and a '#'
                    // separator, then the KML element name; for example an area of 12.5 gives
                    // "12.50#" in the middle.
                    saveAllPointFile(FileStream.getTime()+ getMuString(missionTemp.getMissionItems()) + list.get(i).getName(), false, false, missionTemp);
                }
            }

        };

        try {
            // Any parse failure is only printed; in that case no mission files are written.
            parser.parseKmlFile(fileName, callback);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /*************************************************
     * 保存所有点文件
     *************************************************/
    public void saveAllPointFile(String fileName, boolean isFly, boolean IsLevel, Mission mission3) {
        // Nothing is saved when external storage is unavailable.
        if (FileManager.isExternalStorageAvailable()) {
            MissionWriter writer = new MissionWriter();
            // An empty mission is not written to disk, but the fragment is still hidden and the
            // refresh events are still posted.
            if (!mission3.getMissionItems().isEmpty()) {
                getMissionProxy().writeSpaceToFile(writer, mission3, 0);
                getMissionProxy().writeDataToFile(fileName, writer, false);
            }
        }

        hideSetFragment();
        GetFileUtils.getPngList();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_EDIT_AREA));
        EventBus.getDefault().post(new MessageEventBus("showLocalFile"));
    }

    /*************************************************
     * Bugly更新
     *************************************************/
    public void showBuglyWindow() {
        Beta.enableHotfix = false;

        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel("MainChannel");
        // The upgrade check is delayed by 3 × 1000 = 3000 ms after init.
        Beta.initDelay = 3 * 1000;
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {

                // The upgrade screen opens only when the upgrade info is non-null.
                // FLAG_ACTIVITY_NEW_TASK is set because the intent is started with the application
                // context.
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
        super.onResume();
        // The old job-data directory is deleted on each resume, and the KML directory is recreated
        // if it is missing.
        File file = new File(DirectoryPath.getOldSaveJobData());
        File2Code.deleteDirWihtFile(file);
        String path = DirectoryPath.getKmlPath();
        File file1 = new File(path);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        // Sticky events are cleared on every resume, so subscribers registered later will not
        // receive events posted before this point.
        EventBus.getDefault().removeAllStickyEvents();

        // The flight fragment is toggled only when no selection type is active; any exception from
        // the toggle is swallowed.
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
        super.onStop();
        // isRecever and isHide mark the activity as in the background until onRestart or onStart
        // brings it back.
        isRecever = false;
        EntityState.getInstance().isHide = true;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        isRecever = true;
        Log.d("MainTrace","MainActivity----onRestart"+EntityState.getInstance().list_xtoast.size());
        //移除残留的toast视图
        if(EntityState.getInstance().list_xtoast.size()>0){
            for (int i = 0; i < EntityState.getInstance().list_xtoast.size(); i++) {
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
        if (mPressenter != null) {
            mPressenter.stop();
        }
        // This assumes a service was bound with serviceConnection; unbindService throws when the
        // connection is not registered.
        unbindService(serviceConnection);
    }


    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        mPressenter = presenter;
    }


    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getWindow().peekDecorView();
        if (view != null) {
            //调用对象的隐藏的方法隐藏软键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        //软键盘保持隐藏，窗口随输入法调整大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
