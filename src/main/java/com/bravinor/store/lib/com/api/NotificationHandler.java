/*
 * Turns drone-service broadcasts into spoken announcements and runs a repeating spoken status
 * readout. The constructor picks one of two speech engines, records that choice in the shared
 * EntityState flag isBaiDuTTS and registers a receiver for a fixed set of actions on the local
 * broadcast manager. Each action can speak a localized string, update shared fields on EntityState
 * or Entity, or start or stop the Watchdog runnable. Autopilot failsafe texts are mapped to string
 * resources by exact match and throttled through Entity.obSpace_index and a Timer. The Watchdog
 * reposts itself on a Handler and reads voltage, altitude and speed, spelling the numbers out in
 * English words or swapping characters for other languages.
 */
package com.bravinor.store.lib.com.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.lib.com.R;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.State;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.VehicleMode;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.lib.voice.BaiduTTSNotification;
import com.bravinor.store.lib.voice.VoiceTTS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance owns one receiver, one Handler chain and one failsafe Timer, but the engine choice
 * and the flags it writes live in the EntityState and Entity singletons, so they are shared with
 * the rest of the app.
 */
public class NotificationHandler {
    /**
     * The non-Baidu engine, created only when the system language code is neither 0 nor 1; it
     * stays null otherwise, and the receiver paths call it whenever isBaiDuTTS is false.
     */
    private VoiceTTS tts;
    /**
     * Created whenever the constructor gets isSpeak true, whatever the language, so terminate uses
     * it as the sign that the receiver was registered.
     */
    private BaiduTTSNotification usc;
    /**
     * The task that sets Entity.obSpace_index back to 0; kept in a field so that one running timer
     * gets it scheduled only once.
     */
    private TimerTask task_baidu;
    /**
     * Created on the first failsafe message that gets spoken, and cancelled and set to null on
     * EMPT_THREAD.
     */
    private Timer timer_baidu;
    /**
     * Avoidance type last read from the drone on UPDATE_AVOIDANCE; it stays 1 until the first such
     * broadcast.
     */
    private int type = 1;

    private final Context context;
    private final Drone drone;

    /**
     * Static, so every instance registers with the same filter, which the static block fills once
     * when the class loads.
     */
    private static final IntentFilter eventFilter = new IntentFilter();
    private List<String> list_waring = new ArrayList<>();

    static {
        // Only the actions added here reach onReceive; an action that has a case in the switch
        // below but is missing here is never delivered.
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_ARMING");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.BATTERY_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_VEHICLE_MODE");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_FIRST");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.MISSION_ITEM_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.FOLLOW_START");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.AUTOPILOT_FAILSAFE");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.ALTITUDE_400FT_EXCEEDED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.SIGNAL_WEAK");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.WARNING_NO_GPS");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.REMOTE_CONTROL_SIGNAL_MISS");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.SEND_CLOUD_START");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.SEND_CLOUD_FINISH");
        // CHANGE_TYPE and EMPT_THREAD carry no package prefix; they are plain strings that must
        // match, character for character, the actions the app's own senders use.
        eventFilter.addAction("CHANGE_TYPE");
        eventFilter.addAction("EMPT_THREAD");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.UPDATE_AVOIDANCE");
    }

    /**
     * Every case runs on the thread that LocalBroadcastManager delivers on, and reads or writes
     * the shared EntityState and Entity fields without locking.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Speech setting gate: any stored value other than exactly "1.0" drops the whole
            // broadcast, including the heartbeat cases, so the watchdog is neither started nor
            // stopped by broadcasts while speech is off.
            if (!ParamEntity.getInstance(context).get_SPEECH_BROAD().equals("1.0")) {
                return;
            }
            final String action = intent.getAction();
            // The state is read once for all cases and may be null; only the arming and mode cases
            // use it, and each checks for null first.
            final State droneState = NotificationHandler.this.drone.getState();

            switch (action) {
                case "com.o3dr.services.android.lib.attribute.event.STATE_ARMING":
                    if (droneState != null) {
                        speakArmedState(droneState.isArmed());
                    }
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_VEHICLE_MODE":
                    if (droneState != null) {
                        speakMode(droneState.getVehicleMode());
                    }
                    break;
                case "com.o3dr.services.android.lib.attribute.event.MISSION_RECEIVED":
                    // The engine is chosen again for each message from the singleton flag, so a
                    // later NotificationHandler that changes isBaiDuTTS also redirects this one.
                    if (EntityState.getInstance().isBaiDuTTS) {
                        usc.speakMsg(context.getString(R.string.ucs_download_waypoints_successfully));
                    } else {
                        tts.Speak(context.getString(R.string.ucs_download_waypoints_successfully));
                    }
                    // Set after the download message is queued for speech, for other screens that
                    // read isShowMission.
                    EntityState.getInstance().isShowMission = true;
                    break;

                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_FIRST":
                    // Starting the watchdog first posts a status readout at once, and then the
                    // connection message is spoken; both engines receive their text in this order.
                    scheduleWatchdog();
                    if (EntityState.getInstance().isBaiDuTTS) {
                        usc.speakMsg(context.getString(R.string.connected));
                    } else {
                        tts.Speak(context.getString(R.string.connected));
                    }
                    break;

                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_TIMEOUT":
                    // A heartbeat timeout and a disconnect both just drop the pending readout;
                    // HEARTBEAT_RESTORED reschedules it and reads the interval setting again.
                    finishWatchdog();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEARTBEAT_RESTORED":
                    scheduleWatchdog();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    finishWatchdog();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.MISSION_ITEM_UPDATED":
                    break;
                case "com.o3dr.services.android.lib.attribute.event.FOLLOW_START":
                    if (EntityState.getInstance().isBaiDuTTS) {
                        usc.speakMsg(context.getString(R.string.mission_control_follow));
                    } else {
                        tts.Speak(context.getString(R.string.mission_control_follow));
                    }
                    break;
                case "com.o3dr.services.android.lib.attribute.event.ALTITUDE_400FT_EXCEEDED":
                    if (EntityState.getInstance().isBaiDuTTS) {
                        usc.speakMsg(context.getString(R.string.ucs_warning_over_120_meters));
                    } else {
                        tts.Speak(context.getString(R.string.ucs_warning_over_120_meters));
                    }
                    break;
                case "com.o3dr.services.android.lib.attribute.event.AUTOPILOT_FAILSAFE":
                    // Failsafe throttle: a message passes only while Entity.obSpace_index is 0, is
                    // spoken, then sets the index to 1 until the timer task clears it.
                    String failsafeMessage = intent.getStringExtra("com.o3dr.services.android.lib.attribute.event.extra.AUTOPILOT_FAILSAFE_MESSAGE");

                    // A route-complete message clears the gate first, so it is let through even if
                    // another failsafe was spoken moments before.
                    if (failsafeMessage != null && failsafeMessage.contains("航线完成")){
                        //航线完成
                        Entity.obSpace_index = 0;
                    }

                    // Another failsafe was spoken and the timer task has not yet cleared the gate,
                    // so this one is dropped silently.
                    if (Entity.obSpace_index == 1) {
                        return;
                    }
                    // Null or empty messages are dropped, and so is any message containing the
                    // lowercase text "flight", before the gate is closed.
                    if (!TextUtils.isEmpty(failsafeMessage)) {
                        if (failsafeMessage.contains("flight")) {
                            return;
                        }
                    } else {
                        return;
                    }
                    if (failsafeMessage != null) {
                        // Closing the gate here, before speaking, makes any failsafe that arrives
                        // before the next timer tick return at the gate check above.
                        Entity.obSpace_index = 1;
                        // 将字符串转换为文本
                        String tips = getWarningText(failsafeMessage);

                        if (EntityState.getInstance().isBaiDuTTS) {
                            usc.speakMsg(tips);

                        } else {
                            tts.Speak(tips);
                        }

                        //实例化Timer类
                        boolean flag = false;
                        // flag records whether a new Timer or a new task was made in this call;
                        // when both already exist nothing is scheduled again, because the running
                        // task keeps clearing the gate.
                        if (timer_baidu == null) {
                            timer_baidu = new Timer();
                            flag = true;
                        }
                        // A new Timer with a leftover task means EMPT_THREAD cancelled the old
                        // timer; java.util.Timer refuses a task that was already scheduled, so the
                        // old task is cancelled and replaced.
                        if (flag) {
                            if (task_baidu != null) {
                                task_baidu.cancel();
                                task_baidu = null;
                            }
                        }
                        if (task_baidu == null) {
                            task_baidu = new TimerTask() {
                                @Override
                                public void run() {
                                    //允许再次播报
                                    Entity.obSpace_index = 0;
                                }
                            };
                            flag = true;
                        }
                        if (flag) {
                            // Delay 0 and period 1500 ms: the task first runs right away on the
                            // timer thread, then every 1.5 s, each time setting obSpace_index to
                            // 0, so the gate stays closed for at most about 1.5 s after a message.
                            timer_baidu.scheduleAtFixedRate(task_baidu, 0, 1500);
                        }
                    }
                    break;
                case "com.o3dr.services.android.lib.attribute.event.SIGNAL_WEAK": //信号弱
                    if (EntityState.getInstance().isBaiDuTTS) {
                        usc.speakMsg(context.getString(R.string.ucs_warning_weak_signal));
                    } else {
                        tts.Speak(context.getString(R.string.ucs_warning_weak_signal));
                    }
                    break;
                case "com.o3dr.services.android.lib.attribute.event.WARNING_NO_GPS": //无GPS
                    if (EntityState.getInstance().isBaiDuTTS) {
                        usc.speakMsg(context.getString(R.string.ucs_warning_no_gps));
                    } else {
                        tts.Speak(context.getString(R.string.ucs_warning_no_gps));
                    }

                    break;
                case "com.o3dr.services.android.lib.attribute.event.REMOTE_CONTROL_SIGNAL_MISS": //信号丢失
                    // The extra defaults to true when absent. A false value speaks
                    // control_message_lost and a true value speaks control_message_return, and
                    // Entity.notification records which one was spoken last so that the same
                    // message is not repeated.
                    boolean isLost = intent.getBooleanExtra("com.o3dr.services.android.lib.attribute.event.extra.EXTRA_REMOTE_CONTROL_SIGNAL_MISS", true);
                    if (!isLost) {
                        // Speak the lost message only if the last state recorded in
                        // Entity.notification was the return state (true), then flip it.
                        if (Entity.notification) {
                            if (EntityState.getInstance().isBaiDuTTS) {
                                usc.speakMsg(context.getString(R.string.control_message_lost));
                            } else {
                                tts.Speak(context.getString(R.string.control_message_lost));
                            }
                            Entity.notification = false;
                        }
                    } else {
                        // Speak the return message only if the last one spoken was the lost
                        // message (notification false), then flip it back.
                        if (!Entity.notification) {
                            if (EntityState.getInstance().isBaiDuTTS) {
                                usc.speakMsg(context.getString(R.string.control_message_return));
                            } else {
                                tts.Speak(context.getString(R.string.control_message_return));
                            }
                            Entity.notification = true;
                        }
                    }
                    break;
                case "CHANGE_TYPE":
                    // Free text carried in the "float" extra is spoken verbatim through the active
                    // engine; a null or empty value is ignored.
                    String extra = intent.getStringExtra("float");
                    if (extra == null || extra.equals("")) {
                    } else {
                        if (EntityState.getInstance().isBaiDuTTS) {
                            usc.speakMsg(extra);
                        } else {
                            tts.Speak(extra);
                        }
                    }
                    break;
                case "EMPT_THREAD":
                    //清空线程
                    if (timer_baidu != null) {
                        timer_baidu.cancel();
                        timer_baidu = null;
                        Entity.obSpace_index = 0;
                    }
                    break;
                case "com.o3dr.services.android.lib.attribute.event.UPDATE_AVOIDANCE":
                    //更新避障类型
                    type = NotificationHandler.this.drone.getAvoidance().getAvoidanceType();
                    break;


            }
        }
    };


    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this object; every Watchdog run happens on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * One runnable instance is reused for every post, which lets removeCallbacks find it and keeps
     * at most one readout pending.
     */
    private final Watchdog watchdogCallback = new Watchdog();
    /**
     * Checked at the start of each readout; speakPeriodic speaks only while it is true, and it
     * starts true.
     */
    private boolean flag = true;
    /**
     * Seconds between readouts, written only by scheduleWatchdog as the speech-times setting plus
     * 4; it is 0 until the first schedule.
     */
    private int statusInterval;
    private TimerTask timerTask;

    /**
     * Speaks through whichever engine isBaiDuTTS selects, and does nothing when that engine was
     * not created, for example when the constructor got isSpeak false.
     */
    public void speakMsg(String msg) {
        if (EntityState.getInstance().isBaiDuTTS) {
            if (usc != null) {
                usc.speakMsg(msg);
            }
        } else {
            if (tts != null) {
                tts.Speak(msg);
            }
        }
    }

    /**
     * With isSpeak false no engine is made and no receiver is registered; the watchdog can still
     * be scheduled, but its text goes to speakMsg, which then stays silent.
     */
    public NotificationHandler(Context context, Drone drone, boolean isSpeak) {
        this.context = context;
        this.drone = drone;
        if (isSpeak) {
            // Language codes 0 and 1 from Utils.getSystemLanguage select the Baidu engine; any
            // other code is passed on to VoiceTTS. Because isBaiDuTTS is a singleton flag, the
            // most recently constructed instance decides for all.
            int language = Utils.getSystemLanguage(context);
            usc = new BaiduTTSNotification(context);
            if (language == 0 || language == 1) {
                EntityState.getInstance().isBaiDuTTS = true;
            } else {
                EntityState.getInstance().isBaiDuTTS = false;
                tts = VoiceTTS.getInstance(context, language);
            }
            // LocalBroadcastManager only delivers intents sent through its own instance in this
            // process, so the service events must be rebroadcast locally to arrive here.
            LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, eventFilter);
        }
    }

    /**
     * Only unregisters the receiver; a pending watchdog readout stays posted, so call
     * finishWatchdog as well to stop the periodic speech.
     */
    public void terminate() {
        if (usc != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        }
    }

    /**
     * Arming queues two messages in order, unlocked and then check channel; disarming queues one.
     * It also writes EntityState.num6, 0 when armed and 1 when disarmed, for other code that reads
     * it.
     */
    private void speakArmedState(boolean isArmed) {
        if (isArmed) {
            if (EntityState.getInstance().isBaiDuTTS) {
                usc.speakMsg(Entity.getString(context,R.string.ucs_unlocked));
                usc.speakMsg(Entity.getString(context,R.string.check_channel));
            } else {
                tts.Speak(Entity.getString(context,R.string.ucs_unlocked));
                tts.Speak(Entity.getString(context,R.string.check_channel));
            }
            EntityState.getInstance().num6 = 0;
        } else {
            if (EntityState.getInstance().isBaiDuTTS) {
                usc.speakMsg(Entity.getString(context,R.string.ucs_locked));
            } else {
                tts.Speak(Entity.getString(context,R.string.ucs_locked));
            }
            EntityState.getInstance().num6 = 1;
        }
    }

    /**
     * A null mode is ignored. The two plane fly-by-wire modes use their own strings; every other
     * mode uses the label resource of its enum constant. The prefix is joined to the mode name
     * with no space added.
     */
    private void speakMode(VehicleMode mode) {
        if (mode == null) {
            return;
        }
        String msg = "";
        String m_get_into = Entity.getString(context,R.string.ucs_get_into);
        switch (mode) {
            case PLANE_FLY_BY_WIRE_A:
                msg = m_get_into + Entity.getString(context,R.string.ucs_telex_a);
                break;
            case PLANE_FLY_BY_WIRE_B:
                msg = m_get_into + Entity.getString(context,R.string.ucs_telex_b);
                break;
            default:
                msg = m_get_into + context.getString(mode.getLabel());
                break;
        }
        if (EntityState.getInstance().isBaiDuTTS) {
            usc.speakMsg(msg);
        } else {
            tts.Speak(msg);
        }
    }

    /**
     * Matches the whole message exactly, with case and spaces counted; a partial or padded text
     * goes to the default case, which returns the input, so the raw message is spoken.
     */
    private String getWarningText(String text) {
        String english = "";
        String waring = text;
        switch (waring) {
            case "等待导航系统检查":
                english = context.getString(R.string.state_wait_system_check);
                break;
            case "卫星定位精度低":
                english = context.getString(R.string.state_satellite_position_low);
                break;
            case "需要3D定位":
                english = context.getString(R.string.state_requires_position);
                break;
            case "罗盘数据超过阈值":
                english = context.getString(R.string.state_data_exceeds);
                break;
            case "家的位置有误差":
                english = context.getString(R.string.state_home_erro);
                break;
            case "GPS水平精度低":
                english = context.getString(R.string.state_gps_level_low);
                break;
            case "加速度计1不健康":
                english = context.getString(R.string.state_not_healthy);
                break;
            case "加速度计2不健康":
                english = context.getString(R.string.state_acceler_not_healthy);
                break;
            case "加速度计未校准":
                english = context.getString(R.string.state_acceler_not_calibrated);
                break;
            case "加速度不一致":
                english = context.getString(R.string.state_acce_incon);
                break;
            case "陀螺仪1不健康":
                english = context.getString(R.string.state_gyro_one_not_healthy);
                break;
            case "陀螺仪2不健康":
                english = context.getString(R.string.state_gyro_two_not_healthy);
                break;
            case "陀螺仪不稳定":
                english = context.getString(R.string.state_gyro_unstable);
                break;
            case "陀螺仪不一致":
                english = context.getString(R.string.state_gyro_incon);
                break;
            case "罗盘正在校准":
                english = context.getString(R.string.state_compass);
                break;
            case "此模式不可解锁":
                english = context.getString(R.string.state_mode_unlocked);
                break;
            case "气压计不健康":
                english = context.getString(R.string.state_barometer);
                break;
            case "高度差距过大":
                english = context.getString(R.string.state_height_large);
                break;
            case "检查围栏":
                english = context.getString(R.string.state_check_fence);
                break;
            case "电压太低":
                english = context.getString(R.string.state_voltage_low);
                break;
            case "油门太高":
                english = context.getString(R.string.state_throttle_high);
                break;
            case "油门过低":
                english = context.getString(R.string.state_throttle_low);
                break;
            case "遥控器没有校准":
                english = context.getString(R.string.state_remote_calibrated);
                break;
            case "罗盘不健康":
                english = context.getString(R.string.state_compass_healthy);
                break;
            case "罗盘没有校准":
                english = context.getString(R.string.state_compass_calibrated);
                break;
            case "罗盘偏置量过高":
                english = context.getString(R.string.state_compass_offset);
                break;
            case "检查最大角度":
                english = context.getString(R.string.state_check_maximum);
                break;
            // This key has a trailing space and is a separate case from the same text without it
            // further down; each maps to a different resource.
            case "切换模式失败 ":
                english = context.getString(R.string.state_switch_mode);
                break;
            case "遥控器信号丢失":
                english = context.getString(R.string.control_message_lost);
                break;
            case "航点接收完成":
                english = context.getString(R.string.status_waypoint_upload_success);
                break;
            case "设置区域点出错":
                english = context.getString(R.string.status_setting_pp_error);
                break;
            case "下载区域点出错":
                english = context.getString(R.string.status_download_work_area_error);
                break;
            case "解锁后禁止校准":
                english = context.getString(R.string.status_unlocked_cannot_calibration);
                break;
            case "解锁不能电机测试":
                english = context.getString(R.string.status_unlockee_cannot_test);
                break;
            case "降落点设置失败":
                english = context.getString(R.string.status_land_set_faile);
                break;
            case "设置降落点出错":
                english = context.getString(R.string.status_set_land_error);
                break;
            case "没有工作区域":
                english = context.getString(R.string.status_not_work_place);
                break;
            case "降落点在十米外":
                english = context.getString(R.string.status_land_ten_m_away);
                break;
            case "请先校准遥控器":
                english = context.getString(R.string.status_first_calibration_control);
                break;
            case "飞行区域不匹配":
                english = context.getString(R.string.status_fly_palce_ismatch);
                break;
            case "未设置原点":
                english = context.getString(R.string.status_nothing_origin);
                break;
            case "正在飞往AB断点":
                english = context.getString(R.string.status_fly_to_break);
                break;
            case "无B点切换失败":
                english = context.getString(R.string.status_no_b_point);
                break;
            case "无A点切换失败":
                english = context.getString(R.string.status_no_a_point);
                break;
            case "断点不在区域内":
                english = context.getString(R.string.status_break_not_area);
                break;
            case "正在飞往断点":
                english = context.getString(R.string.status_flying_break);
                break;
            case "EKF错误降落":
                english = context.getString(R.string.status_ekf_error_land);
                break;
            case "遥控器丢失降落":
                english = context.getString(R.string.status_control_miss_land);
                break;
            case "遥控器丢失返航":
                english = context.getString(R.string.status_control_miss_return);
                break;
            case "电压低降落":
                english = context.getString(R.string.status_low_voltage_land);
                break;
            case "电压低返航":
                english = context.getString(R.string.status_low_voltage_return);
                break;
            case "药量无返航":
                english = context.getString(R.string.status_no_dose_return);
                break;
            case "数据链路丢失返航":
                english = context.getString(R.string.status_data_line_miss_return);
                break;
            case "数据链路丢失降落":
                english = context.getString(R.string.status_data_line_miss_land);
                break;
            case "触发电子围栏悬停":
                english = context.getString(R.string.status_electronic_fence_hove);
                break;
            // The form without the trailing space; autopilot text that differs only by that space
            // picks one of these two cases.
            case "切换模式失败":
                english = context.getString(R.string.status_set_mode_error);
                break;
            case "建议修正动平衡":
                english = context.getString(R.string.status_set_fix_balacing);
                break;
            case "手动添加断点返航":
                english = context.getString(R.string.status_hande_break_return);
                break;
            case "磁场环境恶劣":
                english = context.getString(R.string.status_poor_environment);
                break;
            case "水平校准失败":
                english = context.getString(R.string.status_horizontal_calibration_failed);
                break;
            case "垂直校准失败":
                english = context.getString(R.string.status_vertcao_cal_failed);
                break;
            case "只打了A点":
                english = context.getString(R.string.status_only_a);
                break;
            case "只打了B点":
                english = context.getString(R.string.status_only_b);
                break;
            case "失控加锁":
                english = context.getString(R.string.status_miss_lock);
                break;
            case "降落伞开启":
                english = context.getString(R.string.status_open_parachute);
                break;
            case "GPS故障":
                english = context.getString(R.string.status_gps_malfunction);
                break;
            case "电调校准重启板子":
                english = context.getString(R.string.status_esc_adjustment);
                break;
            case "油门发送到电调":
                english = context.getString(R.string.status_throttle_send_to_esc);
                break;
            case "超出区域限制":
                english = context.getString(R.string.status_place_away);
                break;
            case "准备日志系统":
                english = context.getString(R.string.status_ready_log_system);
                break;
            case "请俯仰通道反向":
                english = context.getString(R.string.status_everse_the_pitch_channel);
                break;
            case "自主档位禁止解锁":
                english = context.getString(R.string.status_unlocking_utonomous_stalls);
                break;
            case "校准气压计":
                english = context.getString(R.string.status_calibrate_barometer);
                break;
            case "气压计校准完成":
                english = context.getString(R.string.status_barometer_calibration_completed);
                break;
            case "药量无":
                english = context.getString(R.string.status_no_dose);
                break;
            case "请注意电量低":
                english = context.getString(R.string.status_notefy_low_volg);
                break;
            // English keys are matched the same way, so a change in letter case from the autopilot
            // misses this case and the raw text is spoken.
            case "Insufficient accel range":
                english = context.getString(R.string.setting_insuff_accel_range);
                break;
            case "保持飞机水平":
                english = context.getString(R.string.status_the_airplane_level);
                break;
            case "保持左侧":
                english = context.getString(R.string.status_the_left_side);
                break;
            case "保持右侧":
                english = context.getString(R.string.status_the_right_side);
                break;
            case "保持向下":
                english = context.getString(R.string.status_it_down);
                break;
            case "保持向上":
                english = context.getString(R.string.status_it_up);
                break;
            case "飞机翻转":
                english = context.getString(R.string.status_airplane_flips);
                break;
            case "校准失败":
                english = context.getString(R.string.status_calibration_fails);
                break;
            case "校准成功":
                english = context.getString(R.string.status_calibration_successful);
                break;
            case "检查电池电压":
                english = context.getString(R.string.status_check_battery_voltage);
                break;
            case "云网不允许解锁":
                english = context.getString(R.string.cloud_not_allow_unlock);
                break;
            case "飞机低电压降落":
                english = context.getString(R.string.flight_low_voltage_land);
                break;
            case "用户未登录":
                english = context.getString(R.string.status_user_not_logged);
                break;
            case "进入手动避障":
                english = context.getString(R.string.status_info_manual);
                break;
            case "避障完成飞往航线":
                english = context.getString(R.string.status_manual_finish_to_flyway);
                break;
            case "换行开始":
                english = context.getString(R.string.return_line_start_1);
                break;
            case "换行结束":
                english = context.getString(R.string.return_line_stop_1);
                break;
            case "4G模块未连接":
                english = context.getString(R.string.no_4g_module);
                break;
            case "4G模块联网失败":
                english = context.getString(R.string.no_4g_module_fail);
                break;
            case "等待检查4G模块":
                english = context.getString(R.string.wait_4g_module);
                break;
            case "电压低飞机迫降":
                english = context.getString(R.string.fly_down);
                break;
            case "作业统计已清零":
                english = context.getString(R.string.finish_clear);
                break;
            case "航线完成开始返航":
                english = context.getString(R.string.flight_complete_return);
                break;
            case "外置罗盘未连接":
                english = context.getString(R.string.flight_external_compass_not_connect);
                break;
            case "避障悬停":
                english = context.getString(R.string.flight_obstacle_avoidance);
                break;
            case "前方有障碍物":
                english = context.getString(R.string.flight_obstacle_in_front);
                break;
            case "正在更新禁飞区":
                english = context.getString(R.string.write_nofly_item);
                break;
            case "添加A点成功":
                english = context.getString(R.string.add_point_a_successfully);
                break;
            case "添加B点成功":
                english = context.getString(R.string.add_point_b_successfully);
                break;
            case "请使用原厂电池":
                english = context.getString(R.string.use_original_battery);
                break;
            case "航线完成":
                english = context.getString(R.string.route_completion);
                break;
            case "切手动添加断点":
                english = context.getString(R.string.add_breakpoint);
                break;
            case "换行完成":
                english = context.getString(R.string.completion_of_diversion);
                break;
            case "后方有障碍物":
                english = context.getString(R.string.flight_obstacle_in_after);
                break;
            case "前雷达故障":
                english = context.getString(R.string.front_radar_failure);
                break;
            case "后雷达故障":
                english = context.getString(R.string.rear_radar_failure);
                break;
            case "no dateflash inserted":
                english = context.getString(R.string.no_dateflash_inserted);
                break;
            case "触发高度围栏":
                english = context.getString(R.string.trigger_height_fence);
                break;
            case "磁罗盘数据异常":
                english = context.getString(R.string.abnormal_magnetic);
                break;
            case "靠近禁飞区悬停":
                english = context.getString(R.string.hover);
                break;
            case "禁飞区超时降落":
                english = context.getString(R.string.overtime_landing);
                break;
            case "关闭航向锁定模式":
                english = context.getString(R.string.turn_off_lock_mode);
                break;
            case "开启航向锁定模式":
                english = context.getString(R.string.turn_on_lock_mode);
                break;
            case "开启返航锁定模式":
                english = context.getString(R.string.turn_on_return_lock_mode);
                break;
            case "AB点完成":
                english = context.getString(R.string.ab_point_complete);
                break;
            case "重新打AB点":
                english = context.getString(R.string.hit_ab_again);
                break;
            case "环境复杂建议手动避障":
                english = context.getString(R.string.manual_obstacle_avoidance);
                break;
            case "A点角度过小":
                english = context.getString(R.string.a_small);
                break;
            case "B点角度过小":
                english = context.getString(R.string.b_small);
                break;
            case "AB点指向不一致":
                english = context.getString(R.string.point_to_inconsistent);
                break;
            case "磁场干扰大":
                english = context.getString(R.string.magnetic_field_interference);
                break;
            case "RTK天线干扰大":
                english = context.getString(R.string.rtk_antenna);
                break;
            case "飞机紧急迫降":
                english = context.getString(R.string.emergency_landing);
                break;
            case "飞机速度失控":
                english = context.getString(R.string.speed_out_of_control);
                break;
            case "飞机高度失控":
                english = context.getString(R.string.height_out_of_control);
                break;
            case "请手动控制油门":
                english = context.getString(R.string.manual_control);
                break;
            case "罗盘数据异常":
                english = context.getString(R.string.compass_data_abnorma);
                break;
            case "建议尽快降落检查":
                english = context.getString(R.string.landing_check);
                break;
            case "GPS受干扰":
                english = context.getString(R.string.gps_jammed);
                break;
            case "遥控器丢失悬停":
                english = context.getString(R.string.lost_hover);
                break;
            case "电压低十秒后迫降":
                english = context.getString(R.string.forced_landing);
                break;
            case "电压低悬停":
                english = context.getString(R.string.low_voltage_hover);
                break;
            case "药量无悬停":
                english = context.getString(R.string.dosage_nothing);
                break;
            case "燃油量低返航":
                english = context.getString(R.string.low_fuel_return);
                break;
            case "千寻账号不存在":
                english = context.getString(R.string.not_exist);
                break;
            case "千寻账号重复":
                english = context.getString(R.string.duplicate_account_number);
                break;
            case "千寻账号未激活":
                english = context.getString(R.string.not_activated);
                break;
            case "千寻账号无效":
                english = context.getString(R.string.is_invalid);
                break;
            case "千寻账号已过期":
                english = context.getString(R.string.has_expired);
                break;
            case "千寻帐号即将到期":
                english = context.getString(R.string.to_expire);
                break;
            case "避障完成":
                english = context.getString(R.string.obstacle_avoidance_complete);
                break;
            case "投影点无效":
                english = context.getString(R.string.invalid_projection_point);
                break;
            case "请先着陆":
                english = context.getString(R.string.please_land_first);
                break;
            case "请重启飞控":
                english = context.getString(R.string.restart_flight_control);
                break;
            case "飞机移动请重启":
                english = context.getString(R.string.please_restart);
                break;
            case "等待检查禁飞区":
                english = context.getString(R.string.check_fly_zone);
                break;
            case "禁飞区不允许解锁":
                english = context.getString(R.string.be_unlocked);
                break;
            case "遥控器丢失":
                english = context.getString(R.string.remote_control_lost);
                break;
            case "正在更新4G固件":
                english = context.getString(R.string.updating_4G_firmware);
                break;
            case "罗盘偏移量过高":
                english = context.getString(R.string.offset_too_high);
                break;
            case "罗盘模长异常":
                english = context.getString(R.string.abnormal_die_length);
                break;
            case "差分航向不一致":
                english = context.getString(R.string.differential_heading);
                break;
            case "加速度计没有校准":
                english = context.getString(R.string.not_calibrated);
                break;
            case "加速度计不一致":
                english = context.getString(R.string.accelerometer_inconsistency);
                break;
            case "陀螺校准失败":
                english = context.getString(R.string.gyro_calibration_failed);
                break;
            case "飞控供电超出范围":
                english = context.getString(R.string.out_of_range);
                break;
            case "建议校准加速度计":
                english = context.getString(R.string.calibration_accelerometer);
                break;
            case "倾斜角度过大":
                english = context.getString(R.string.angle_large);
                break;
            case "油门太低":
                english = context.getString(R.string.throttle_low);
                break;
            case "油门量过大":
                english = context.getString(R.string.too_much_throttle);
                break;
            case "校准完成即将重启":
                english = context.getString(R.string.restart_soon);
                break;
            case "AB点清除完成":
                english = context.getString(R.string.clear_complete);
                break;
            case "GPS位置有误":
                english = context.getString(R.string.gps_position_error);
                break;
            case "存储设备打开失败":
                english = context.getString(R.string.open_failed);
                break;
            case "降落状态不可返航":
                english = context.getString(R.string.no_return);
                break;
            // Unknown text is returned unchanged rather than empty, so new autopilot messages are
            // still heard, untranslated.
            default:
                english = text;
                break;
        }

        return english;
    }


    /**
     * Start speaking the drone status right away and then repeatedly, every configured
     * number of seconds plus four.
     */
    public void scheduleWatchdog() {
        // The drone is set again on each schedule, so the runnable always reads the instance this
        // handler was built with.
        watchdogCallback.setDrone(drone);

        // Removing any pending post first means repeated calls, such as one on first heartbeat and
        // one on restore, restart a single chain instead of stacking two.
        handler.removeCallbacks(watchdogCallback);

        // For example a setting of 6 gives statusInterval 10, so after the first readout the drone
        // status is spoken every 10 seconds.
        int isSecond = ParamEntity.getInstance(context).get_SpeakTimes();
        Log.e("ida", "多少秒" + isSecond);
        // The interval is read only here. A changed setting applies at once while connected
        // (DroidPlannerActivity schedules again on SPEACH_CHANGE), else on the next HEARTBEAT_FIRST
        // or HEARTBEAT_RESTORED.
        statusInterval = isSecond + 4;

        // post rather than postDelayed, so the first readout runs on the next pass of the
        // handler's looper instead of after a full interval.
        handler.post(watchdogCallback);
    }

    /**
     * Remove the watchdog callback on shutdown/error/disconnect conditions.
     */
    public void finishWatchdog() {
        // The drone reference and statusInterval are kept, so a later scheduleWatchdog simply
        // starts the chain again.
        handler.removeCallbacks(watchdogCallback);
    }

    /**
     * Speaks the battery voltage, altitude and speed once per status interval while the
     * drone is connected.
     */
    private class Watchdog implements Runnable {
        /**
         * Reused for every readout and cleared at its start, so text from the previous run never
         * leaks into the next.
         */
        private final StringBuilder mMessageBuilder = new StringBuilder();
        private Drone drone;

        @Override
        public void run() {
            // Clears any other pending copy before reposting below, so a post from
            // scheduleWatchdog and this repost never both stay queued.
            handler.removeCallbacks(watchdogCallback);
            // While disconnected nothing is spoken, but the runnable still reposts, so readouts
            // resume by themselves once the drone connects again.
            if (drone != null && drone.isConnected()) {
                speakPeriodic(drone);
            }
            // Interval in milliseconds; statusInterval 10 gives 10000 ms between readouts.
            handler.postDelayed(watchdogCallback, statusInterval * 1000);
        }

        /**
         * Builds one sentence holding voltage, altitude and speed, each cut to one decimal by
         * transDouble, and hands it to speakMsg.
         */
        private void speakPeriodic(Drone drone) {
            if (!flag) {
                return;
            }
            mMessageBuilder.setLength(0);

            String ucs_voltage = context.getString(R.string.ucs_voltage);
            String ucs_altitude = context.getString(R.string.waypoint_altitude);
            String ucs_speed = context.getString(R.string.speed_label);

            final double voltage;
            // A smart battery's voltage is taken as stored, without the one-decimal cut; otherwise
            // the drone's battery voltage is truncated.
            if (EntityState.getInstance().isSmartBattery) {
                voltage = EntityState.getInstance().SmartBatteryVoltage;
            } else {
                voltage = transDouble(drone.getBattery().getBatteryVoltage());
            }

            // A positive target altitude is spoken; at or below zero the measured altitude is
            // used. For example a target of 0 and a measured 3.27 give 3.2, because transDouble
            // rounds down.
            double transDouble = transDouble(drone.getTargetAlititude().getAlititude() <= 0 ? drone.getAltitude().getAltitude() : drone.getTargetAlititude().getAlititude());
            final double altitude = transDouble;

            final double speed = transDouble(drone.getSpeed().getAirSpeed());
            // Appends the number's default Java text, for example "3.2" or "12.0"; the non-English
            // path of formatData works on this text, while the English path rebuilds it from the
            // number.
            ucs_voltage = ucs_voltage + voltage;
            ucs_altitude = ucs_altitude + altitude;
            ucs_speed = ucs_speed + speed;

            // The position argument 1, 2 or 3 tells formatData which label to use when it spells
            // the number out in English.
            mMessageBuilder.append(formatData(ucs_voltage, voltage, 1));
            mMessageBuilder.append(formatData(ucs_altitude, altitude, 2));
            mMessageBuilder.append(formatData(ucs_speed, speed, 3));

            speakMsg(mMessageBuilder.toString());
        }

        /**
         * In English the msg text is ignored and the label plus words are built from number and
         * position; in other languages the msg text is kept and only some characters are replaced.
         */
        public String formatData(String msg, double number, int position) {
            String text = msg;
            // Only a language code of exactly "en" takes the word path; every other language,
            // Chinese included, takes the character-replacement path.
            String language = context.getResources().getConfiguration().locale.getLanguage();
            if (language.equals("en")) {
                // For negative numbers the remainder is negative, so it is zero only for whole
                // values of either sign.
                double fraction = number % 1.0;
                String spoken = "";
                boolean isZero = false;
                int tens = 0;
                int units = 0;
                int backNum = 0;
                // A whole number such as 12.0 gives tens 1 and units 2, which is spoken as "twelve
                // ".
                if (fraction == 0.0) {
                    isZero = true;
                    tens = (int) number / 10;
                    units = (int) number % 10;
                } else {
                    // The fraction is formatted to one decimal and the digit after the separator
                    // is taken. For 23.5 this gives "0.5", so backNum is 5. Locale.US prints the
                    // dot that the split on "." needs.
                    String numString = String.format(Locale.US, "%.1f", number - (int) number);
                    String[] split = numString.split("\\.");
                    backNum = Integer.valueOf(split[1]);
                    isZero = false;
                    // A quotient strictly between 0 and 1 means a fractional value above 0 and
                    // below 10, which is spoken with no tens word. For example 3.2 gives units 3
                    // and backNum 2, spoken as " three point two ".
                    double get_ten_result = number / 10.0;
                    if (get_ten_result > 0 && get_ten_result < 1) {
                        units = (int) number % 10;
                        switch (position) {
                            case 1:
                                // Inside this branch number is already known to be above 0, so the
                                // digit words are always used here.
                                if (number > 0) {
                                    spoken = context.getString(R.string.ucs_voltage) + digitalToEnglish(0, units, backNum);
                                } else {
                                    spoken = context.getString(R.string.ucs_voltage) + "zero";
                                }
                                break;
                            case 2:
                                if (number > 0) {
                                    spoken = context.getString(R.string.waypoint_altitude) + digitalToEnglish(0, units, backNum);
                                } else {
                                    spoken = context.getString(R.string.waypoint_altitude) + "zero";
                                }
                                break;
                            case 3:
                                if (number > 0) {
                                    spoken = context.getString(R.string.speed_label) + digitalToEnglish(0, units, backNum);
                                } else {
                                    spoken = context.getString(R.string.speed_label) + "zero";
                                }
                                break;
                        }
                        return spoken;
                    }

                    // For 23.5, tens is 2 and units is 3, which is spoken as "twenty three point
                    // five ".
                    tens = (int) number / 10;
                    units = (int) number % 10;
                }

                switch (position) {
                    case 1:
                        // Any value at or below zero, whole or not, is spoken as the label
                        // followed by "zero" in all three positions.
                        if (isZero) {
                            if (number > 0) {
                                spoken = context.getString(R.string.ucs_voltage) + digitalToEnglish(tens, units, 0);
                            } else {
                                spoken = context.getString(R.string.ucs_voltage) + "zero";
                            }
                        } else {
                            if (number > 0) {
                                spoken = context.getString(R.string.ucs_voltage) + digitalToEnglish(tens, units, backNum);
                            } else {
                                spoken = context.getString(R.string.ucs_voltage) + "zero";
                            }
                        }
                        break;
                    case 2:
                        if (isZero) {
                            if (number > 0) {
                                spoken = context.getString(R.string.waypoint_altitude) + digitalToEnglish(tens, units, 0);
                            } else {
                                spoken = context.getString(R.string.waypoint_altitude) + "zero";
                            }
                        } else {
                            if (number > 0) {
                                spoken = context.getString(R.string.waypoint_altitude) + digitalToEnglish(tens, units, backNum);
                            } else {
                                spoken = context.getString(R.string.waypoint_altitude) + "zero";
                            }
                        }

                        break;
                    case 3:
                        if (isZero) {
                            if (number > 0) {
                                spoken = context.getString(R.string.speed_label) + digitalToEnglish(tens, units, 0);
                            } else {
                                spoken = context.getString(R.string.speed_label) + "zero";
                            }
                        } else {
                            if (number > 0) {
                                spoken = context.getString(R.string.speed_label) + digitalToEnglish(tens, units, backNum);
                            } else {
                                spoken = context.getString(R.string.speed_label) + "zero";
                            }

                        }


                        break;
                }

                return spoken;
            } else {
                // Applies only when msg is non-empty. For example "…3.2" becomes "…3点二", while
                // "…12.5" becomes "…12点5", because the digit 2 is swapped only when the number is
                // between -10 and 10.
                if (!msg.equals("")) {
                    if (msg.contains(".")) {
                        text = text.replace(".", "点");
                    }
                    if (text.contains("-")) {
                        text = text.replace("-", "负");
                    }
                    // The check is on the number, but the swap covers the whole text, so every 2
                    // in the label is changed as well.
                    if (text.contains("2") && number < 10 && number > -10) {
                        text = text.replace("2", "二");
                    }
                }
                return text;
            }
        }

        /**
         * Ten is the tens digit, digit is the units digit, and UpPoint is the first decimal digit.
         * A tens value of 1 picks the teen words through digitWord(true, ...).
         */
        private String digitalToEnglish(int tens, int digit, int tenths) {
            String speak = "";
            String unitsWord = "";
            String tenthsWord = "";
            String tensWord = " ";
            // Tens values 1 to 9 set the tens word. Case 1 leaves tensWord as its default single
            // space and spells the teen word through the units slot, so 15.3 becomes " fifteen
            // point three ".
            switch (tens) {
                case 1:
                    unitsWord = digitWord(true, digit);//处理个位10-19
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                case 2:
                    tensWord = "twenty ";
                    unitsWord = digitWord(false, digit);//处理个位
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                case 3:
                    tensWord = "thirty ";
                    unitsWord = digitWord(false, digit);//处理个位
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                case 4:
                    tensWord = "forty ";
                    unitsWord = digitWord(false, digit);//处理个位
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                case 5:
                    tensWord = "fifty ";
                    unitsWord = digitWord(false, digit);//处理个位
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                case 6:
                    tensWord = "sixty ";
                    unitsWord = digitWord(false, digit);//处理个位
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                case 7:
                    tensWord = "seventy ";
                    unitsWord = digitWord(false, digit);//处理个位
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                case 8:
                    tensWord = "eighty ";
                    unitsWord = digitWord(false, digit);//处理个位
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                case 9:
                    tensWord = "ninety ";
                    unitsWord = digitWord(false, digit);//处理个位
                    tenthsWord = digitWord(false, tenths);//处理小数
                    break;
                // With tens and units both 0, the result is returned at once: "zero" for 0.0, or
                // for example "zero point five " for 0.5.
                case 0:
                    if (digit == 0) {
                        tenthsWord = digitWord(false, tenths);//处理小数
                        if (tenthsWord.equals("zero")) {
                            return "zero";
                        } else {
                            return "zero point " + tenthsWord;
                        }
                    } else {
                        unitsWord = digitWord(false, digit);//处理个位
                        tenthsWord = digitWord(false, tenths);//处理小数
                    }
                    break;
                // Tens above 9, from numbers of 100 or more, land here and leave the units and
                // tenths words empty.
                default:
                    tensWord = "";
                    break;
            }
            // digitWord returns "zero" for a zero digit, and that word is dropped here.
            // For example, 20.0 gives just "twenty ", and 20.4 gives "twenty point four ".
            if (tenthsWord.equals("zero") && !unitsWord.equals("zero")) {
                speak = tensWord + unitsWord;
            } else if (tenthsWord.equals("zero") && unitsWord.equals("zero")) {
                speak = tensWord;
            } else if (!tenthsWord.equals("zero") && !unitsWord.equals("zero")) {
                // Both digits present, for example 23.5 gives "twenty three point five ".
                speak = tensWord + unitsWord + "point " + tenthsWord;
            } else if (!tenthsWord.equals("zero") && unitsWord.equals("zero")) {
                speak = tensWord + "point " + tenthsWord;
            }
            return speak;
        }

        /**
         * new BigDecimal(double) keeps the exact binary value, and ROUND_DOWN cuts toward zero at
         * one decimal, so 12.36 gives 12.3 and -1.27 gives -1.2.
         */
        private double transDouble(double value) {
            BigDecimal bd = new BigDecimal(value);
            return bd.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();

        }

        /**
         * Called by scheduleWatchdog before each post; until it is called, run skips the readout
         * because drone is null.
         */
        public void setDrone(Drone drone) {
            this.drone = drone;
        }

        /**
         * When teen is false, the result is the plain digit word, and 0 gives "zero" without a
         * trailing space. When teen is true, the result is the teen word for 10 plus the digit.
         * Digits outside 0 to 9 give an empty string.
         */
        private String digitWord(boolean teen, int digit) {
            String word = "";
            if (digit == 1 && !teen) {
                word = "one ";
            } else if (digit == 2 && !teen) {
                word = "two ";
            } else if (digit == 3 && !teen) {
                word = "three ";
            } else if (digit == 4 && !teen) {
                word = "four ";
            } else if (digit == 5 && !teen) {
                word = "five ";
            } else if (digit == 6 && !teen) {
                word = "six ";
            } else if (digit == 7 && !teen) {
                word = "seven ";
            } else if (digit == 8 && !teen) {
                word = "eight ";
            } else if (digit == 9 && !teen) {
                word = "nine ";
            } else if (digit == 0 && !teen) {
                // The bare "zero", without a trailing space, is the exact text digitalToEnglish
                // compares with equals to decide which words to drop.
                word = "zero";
            } else if (digit == 0 && teen) {
                // With teen true, digit 0 gives "ten ", so a whole 10.0 reaches digitalToEnglish
                // as tens 1, units 0 and is spoken as " ten ".
                word = "ten ";
            } else if (digit == 1 && teen) {
                word = "eleven ";
            } else if (digit == 2 && teen) {
                word = "twelve ";
            } else if (digit == 3 && teen) {
                word = "thirteen ";
            } else if (digit == 4 && teen) {
                word = "fourteen ";
            } else if (digit == 5 && teen) {
                word = "fifteen ";
            } else if (digit == 6 && teen) {
                word = "sixteen ";
            } else if (digit == 7 && teen) {
                word = "seventeen ";
            } else if (digit == 8 && teen) {
                word = "eighteen ";
            } else if (digit == 9 && teen) {
                word = "nineteen ";
            }
            return word;
        }


    }
}
