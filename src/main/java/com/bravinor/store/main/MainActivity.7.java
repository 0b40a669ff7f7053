package com.bravinor.store.main;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bravinor.store.R;
import com.bravinor.store.lib.cloud.FinishJobRunnable;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.ui.dialog.LinProgressDialog;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.ui.toast.XToast;
import com.bravinor.store.lib.ui.widgets.ScrollTextView;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.main.main.MainContract;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener, View.OnClickListener, Serializable {
    public static Timer timer = null;
    public static TimerTask timTask = null;
    LocalBroadcastManager localBroadcastManager;
    MainContract.Presenter mPressenter;
    private final static IntentFilter intentFilter = new IntentFilter();
    FragmentManager fragmentManager;
    private ViewPager viewPager;
    private LinearLayout setLinearLayout;
    private LinearLayout linearLayout_vi;
    private Handler handler;
    private XToast xToast;
    private boolean isRecever;


    private boolean isSpeak; //正在播放语音
    private Timer timer_xToast;
    private TimerTask timerTask_xToast;
    ScrollTextView scrollTextView;//垂直滚动条
    //系统飞行参数编辑
    Fragment operationalEditFragment;
    //编译参数
    Fragment compilerEditFragment;
    Fragment optimizationEditFragment;
    Fragment doPointEditFragment;
    Fragment setPlanParaEditFragment;
    Fragment siyiVideoFragment;
    Fragment galbedexVideoFragment;
    //main activity上传界面
    Fragment mainUploadEditFragment;
    //不确定数据加载对话框
    private LoadingProgressDialog loadingProgressDialog;
    //H16视频设置界面
    Fragment galbedexVideoH16Fragment;

    /**
     * H16 视频设置界面
     */
    @Override
    public void showGalbedexH16ViewSetFragment() {
        if (galbedexVideoH16Fragment == null)
            galbedexVideoH16Fragment = mPressenter.createGalbedexVideoH16Set();
        if (galbedexVideoH16Fragment.isAdded() == false) {//如果没有加载
            // The siyi and H16 fragments use the same tag and container, so showing one replaces
            // the other.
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
        if (operationalEditFragment == null)
            operationalEditFragment = mPressenter.createEditOperational();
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
        if (optimizationEditFragment == null)
            optimizationEditFragment = mPressenter.createEditOptimization();
        if (optimizationEditFragment.isAdded() == false) {//如果没有加载
            // The optimization and plan-parameter fragments share fragment_end, and a replace
            // there removes the other one.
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
        if (doPointEditFragment != null && doPointEditFragment.isAdded() && !doPointEditFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(doPointEditFragment).commit();
        }
    }

    @Override
    public void showMainUploadEditFragment() {
        if (mainUploadEditFragment == null)
            mainUploadEditFragment = mPressenter.createEditMainUpload();
        if (mainUploadEditFragment.isAdded() == false) {//如果没有加载
            fragmentManager.beginTransaction().replace(R.id.fragment_one, mainUploadEditFragment, "SYSTEMFLIGHTTAG").commit();
        } else {
            fragmentManager.beginTransaction().show(mainUploadEditFragment).commit();
        }
    }

    @Override
    public void hideMainUploadEditFragment() {
        // Unlike the other hide methods, this one creates the fragment if it is missing and hides
        // it without checking isAdded.
        if (mainUploadEditFragment == null)
            mainUploadEditFragment = mPressenter.createEditMainUpload();
        fragmentManager.beginTransaction().hide(mainUploadEditFragment).commit();
    }

    @Override
    public void showSetFragment() {
        if (setLinearLayout != null) {
            setLinearLayout.setVisibility(View.VISIBLE);
            if (viewPager != null) {
                int index = viewPager.getCurrentItem();
                Log.e("ida", "viewPager" + index);
                // Switches to page 0 if another page is selected. If page 0 is already shown, a
                // sticky refresh event is posted because the page does not change.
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
        // Setting selectNum to -1 clears the shared selection whenever the settings panel is
        // hidden.
        Entity.selectNum = -1;
        if (setLinearLayout != null) {
            setLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissProgress(LinProgressDialog uploadPathwayProgressDialog) {
        if (uploadPathwayProgressDialog != null)
            uploadPathwayProgressDialog.dismiss();
    }

    @Override
    public LinProgressDialog createProgress(int type, LinProgressDialog uploadPathwayProgressDialog) {
        // An existing dialog is returned unchanged, so the type argument is ignored once a dialog
        // exists.
        if (uploadPathwayProgressDialog == null) {
            int res;
            switch (type) {
                case 0:
                    res = R.string.refreshing_parameters;
                    // Only the parameter-refresh dialog (type 0) is created with the refresh flag
                    // set to true.
                    return createProgress(res, true, type);
                case 1:
                    res = R.string.write_waypoint_item;
                    return createProgress(res, false, type);
                case 2:
                    res = R.string.read_waypoint_item;
                    return createProgress(res, false, type);

            }
            // Types other than 0, 1 and 2 create no dialog and return null; callers must handle
            // null.
            return null;
        } else {
            return uploadPathwayProgressDialog;
        }
    }

    private LinProgressDialog createProgress(int res, boolean refresh, int type) {
        LinProgressDialog uploadPathwayProgressDialog = LinProgressDialog.newInstance(getString(res), getString(R.string.hide), getString(R.string.refresh_parameters_again), refresh);
        uploadPathwayProgressDialog.setLinProgressDialogListerner(new LinProgressDialog.LinProgressDialogListernerImp() {
            @Override
            public void onClickPositive() {
                mPressenter.progressDialogPositive(type);
            }

            @Override
            public void onClickNegative() {
                mPressenter.flushParameter();
            }

            @Override
            public void onDismiss() {
                mPressenter.progressDismiss(type);
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved;
        // in that case the addition can be lost on restore.
        getSupportFragmentManager().beginTransaction().add(uploadPathwayProgressDialog, uploadPathwayProgressDialog.getTag()).commitAllowingStateLoss();
        return uploadPathwayProgressDialog;
    }

    @Override
    public void setProgress(int total, int progress, LinProgressDialog uploadPathwayProgressDialog) {
        if (uploadPathwayProgressDialog != null)
            uploadPathwayProgressDialog.setProgress(progress * 100 / total);
    }


    @Override
    public void showToast(int what) {
        // For codes other than 1 to 3 text stays null and the toast is still created with it.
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
        xToast = XToast.create(this).setText(text).setAnimation(1).setType(1).setHide(true).setDuration(3500).show();
        // Same bound as in toastXtoast: the shared list is cleared after 50 entries so it cannot
        // grow without limit.
        if (EntityState.getInstance().list_xtoast.size() > 50) {
            EntityState.getInstance().list_xtoast.clear();
        }
        EntityState.getInstance().list_xtoast.add(xToast);
    }

    @Override
    public void finishJob() {
        // Reads the start time before it is reset; the runnable receives the value captured here,
        // and start_time is then set to 0 so a second call passes 0.
        Entity.executorService.execute(new FinishJobRunnable(this, EntityState.getInstance().start_time, Entity.token, Entity.GPS_TIME, EntityState.getInstance().dronePosition));
        // Cleared after handing the value to the runnable, so the reset cannot affect the job
        // already queued.
        EntityState.getInstance().start_time = 0L;
    }

    @Override
    public void toastXtoast(String text) {
        // A message containing this text always clears the speaking flag first, so it is shown
        // even while another message is still within its quiet period.
        if (text.contains("航线完成")) {
            isSpeak = false;
        }
        // While isSpeak is true every other message is dropped, not queued; the timer task below
        // clears the flag.
        if (isSpeak)
            return;

        // Nothing is shown unless isRecever is set; in that case the message is dropped without
        // changing isSpeak.
        if (isRecever) {
            boolean isInitTimer = false;
            isSpeak = true;

            xToast = XToast.create(this).setText(text).setAnimation(1).setType(1).setHide(true).setDuration(2000).show();
            if (timer_xToast == null) {
                timer_xToast = new Timer();
                isInitTimer = true;
            }
            // A task left over from an earlier timer is cancelled when a new Timer is created,
            // because a TimerTask can be scheduled only once and the old one belongs to the
            // discarded timer.
            if (isInitTimer && timerTask_xToast != null) {
                timerTask_xToast.cancel();
                timerTask_xToast = null;
            }
            if (timerTask_xToast == null) {
                timerTask_xToast = new TimerTask() {
                    @Override
                    public void run() {
                        isSpeak = false;
                    }
                };
                isInitTimer = true;
            }
            // The task is scheduled only when the timer or the task is new. The first run at delay
            // 0 clears isSpeak almost at once, and later runs clear it every 2500 ms, so the quiet
            // period after a message is at most 2500 ms and can be much shorter.
            if (isInitTimer) {
                timer_xToast.scheduleAtFixedRate(timerTask_xToast, 0, 2500);
            }
            // The shared toast list is emptied once it holds more than 50 entries, so it holds at
            // most 51 toasts and older ones are dropped in bulk, not one at a time.
            if (EntityState.getInstance().list_xtoast.size() > 50) {
                EntityState.getInstance().list_xtoast.clear();
            }

            EntityState.getInstance().list_xtoast.add(xToast);
        }
    }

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
        // The receiver is registered with the static filter only while the API is connected and
        // unregistered in onApiDisconnected, so the two calls must stay paired.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onApiDisconnected() {
        localBroadcastManager.unregisterReceiver(receiver);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_set) {
            mPressenter.switchSetFragment();
        }
    }

    private final BroadcastReceiver receiver;

    /**
     * 显示处理对话框。
     *
     * @param enable  是否显示。
     * @param message 消息文本。
     */
    private void showDialog(boolean enable, String message) {
        if (enable) {
            // Starts the watchdog before the dialog is shown; the login handler removes this
            // callback whenever it handles any message.
            handlerWatchDog.postDelayed(watchDog, 10000);

            // The dialog instance is reused while it exists and is dropped on dismiss, so the
            // message is only applied when a new dialog is created.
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

    // 看门狗，等待对话框显示后超时触发
    private final Handler handlerWatchDog;
    private final Runnable watchDog;

    public Handler getHandlerLogin() {
        if (handler == null) {
            // Created lazily on the main looper, so handleMessage always runs on the UI thread
            // even when background work sends the messages.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    int result = msg.what;
                    String warn = null;
                    Log.e("ida", "msg--what" + msg.what);
                    switch (result) {
                        case 0:
                            // Login success: the repeating task starts only if the drone is
                            // already connected. Any earlier task is cancelled first so two tasks
                            // never run together, and the shared static timer is reused.
                            EntityState.getInstance().isLogin = true;
                            if (getDrone().isConnected()) {
                                if (timTask != null) {
                                    timTask.cancel();
                                }
                                timTask = new MyTimerTast();
                                if (timer == null) {
                                    timer = new Timer();
                                }
                                // First run after 1 s, then every 5 s.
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
                        case 100:
                        case 101:
                            break;
                        case 102:
                            break;
                        case 103:
                            //显示服务器传回的信息
                            String str = (String) msg.obj;
                            Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
                            break;
                        case 104:
                            String str2 = (String) msg.obj;
                            Toast.makeText(MainActivity.this, str2, Toast.LENGTH_SHORT).show();
                            break;
                        case 106:
                        case 107:
                        case 108:
                            Toast.makeText(MainActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
                            break;
                        case 109:
                            Toast.makeText(MainActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    // Every message, including unlisted codes, stops the watchdog and closes the
                    // loading dialog.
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
        linearLayout_vi.setVisibility(View.VISIBLE);
    }

    @Override
    public void lineargone() {
        linearLayout_vi.setVisibility(View.GONE);
    }

    @Override
    public void addTextForScrollTextView(String text) {
        // Text is only added while the view is visible; text sent while it is hidden is dropped.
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
                // Codes 0 and 7 both map to the GPS-unconnected text. Any other code returns null.
                string = getString(R.string.unconnected_gps);
                break;
        }
        return string;
    }
}
