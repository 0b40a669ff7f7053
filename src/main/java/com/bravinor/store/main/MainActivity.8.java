package com.bravinor.store.main;
import android.util.Log;
import android.view.View;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.main.main.MainContract;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 无人机主界面
 */
public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener, View.OnClickListener,
        Serializable {
    /**
     * Holds the single pending timer that shows the work dialog after a route finishes. It is
     * created lazily on the first completion message and set back to null once the task has run.
     */
    private Timer timer_complet;

    /**
     * Maps a status message text sent by the flight controller to a localized string resource.
     * Matching is exact and case-sensitive, so a key that differs by even one character, including
     * trailing whitespace, falls through to the default branch. An unmatched text is returned
     * unchanged, so it is shown as received instead of being translated. A null argument throws a
     * NullPointerException at the switch, because a switch on a String calls hashCode on it.
     */
    @Override
    public String getSwitchText(String str) {
        // Runs on every call, before any matching, so num4 is reset to zero even when the text is
        // unknown and returned unchanged.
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
            // This key is the same text as an earlier case plus one trailing space. Java treats
            // them as distinct labels, and the trailing space selects state_switch_mode instead of
            // status_set_mode_error. Trimming the input before the switch would make this case
            // unreachable and change which message is shown.
            case "\u5207\u6362\u6a21\u5f0f\u5931\u8d25 ":
                return getString(R.string.state_switch_mode);
            case "\u98de\u673a\u901f\u5ea6\u5931\u63a7":
                return getString(R.string.speed_out_of_control);
            // Some controller messages arrive in English and are matched literally. Only these
            // exact spellings are translated, and any other English text passes through untouched.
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
            // This is the only translation besides the route-finished case that has a side effect.
            // Each call posts a TEXTBOX_CHANGES event on the default bus, so a subscriber receives
            // one event per matching message, including repeats.
            case "\u822a\u7ebf\u5b8c\u6210\u5f00\u59cb\u8fd4\u822a":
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
            // The route-finished case is the only one that also starts timed UI work. It sets num6
            // to 1 and schedules the work dialog. The braces give the local variables their own
            // scope inside the switch.
            case "\u822a\u7ebf\u5b8c\u6210":
                {
                    Log.d("devlog", "\u822a\u7ebf\u5b8c\u6210");
                    // num6 is set before the dialog is scheduled, so code reading it sees the flag
                    // from the moment this message is translated, not from when the dialog
                    // appears.
                    EntityState.getInstance().num6 = 1;
                    // myDrone is read into a local but not used within this case.
                    Drone myDrone = EntityState.getInstance().myDrone;
                    // The timer is reused while a task is still pending. If the message arrives
                    // again within 3 s, a second task is added to the same timer, and both may run
                    // the dialog code.
                    if (timer_complet == null) {
                        timer_complet = new Timer();
                    }
                    // show the work dialog 3 s after the route is finished, then drop the timer
                    timer_complet.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A new dialog instance is built on every run, so each scheduled task
                            // shows its own dialog.
                            AutonomousWorkDialog dialog = AutonomousWorkDialog.newInstance();
                            // Setting cancelable lets the user dismiss the dialog with back or an
                            // outside tap.
                            dialog.setCancelable(true);
                            // The dialog is shown on the activity's support fragment manager, so
                            // the activity must still be attached when the 3 s delay ends.
                            dialog.show(MainActivity.this.getSupportFragmentManager(), dialog.getTag());
                            // After the first run the timer is cancelled and cleared, and the next
                            // completion message creates a new one. The null check avoids a
                            // NullPointerException if another run on the same timer has already
                            // cleared the field. Cancelling from inside a task still lets the
                            // current run finish, but any later tasks still queued on that timer
                            // are dropped.
                            if (MainActivity.this.timer_complet != null) {
                                MainActivity.this.timer_complet.cancel();
                                MainActivity.this.timer_complet = null;
                            }
                        }
                    }, 3000L);
                    // The translated text is returned without waiting for the timer, so callers
                    // show it at once.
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

        // This is reached only for texts with no matching case, because every case returns. The
        // caller gets back the same String it passed in.
        return str;
    }
}
