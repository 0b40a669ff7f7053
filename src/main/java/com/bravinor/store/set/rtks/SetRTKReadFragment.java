/*
 * Shows the RTK differential account read back from the device and lets the user activate it.
 * Account fields arrive one per MessageEventBus SET_ACCOUNT_SHOW event while the fragment is
 * started, since it registers in onStart and unregisters in onStop. The last field of a series
 * (status 5 for Ntrip, 9 for SDK) reveals the info panel and refreshes the activate button.
 * Activation state comes from the GPRS_QXACTTIME value in ParamEntity. Activating writes the
 * current Unix seconds to the drone as that parameter and, when the send succeeds, stores them
 * back in ParamEntity. Ntrip remaining days come from a background HTTP query whose expiry date is
 * fed through getDay.
 */
package com.bravinor.store.set.rtks;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.UrlConstants;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.RecycleViewAdapter;
import com.bravinor.store.set.dialog.DownloadDialog;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SetRTKReadFragment extends ApiListenerFragment implements View.OnClickListener {
    private View view;
    private LinearLayout ll_six_query, ll_qx_query, ll_status_hide, ll_parent_info, ll_parent_activate;
    private TextView tv_six_user, tv_account_type, tv_six_gzd, tv_qx_type, tv_six_ip, tv_qx_id, tv_six_port, tv_time_remaining;
    private Button btn_activate;
    /**
     * Picks which account kind the activate button and status refresh handle: 0 for SDK (events 6
     * to 9), 1 for Ntrip (events 1 to 5). Each SET_ACCOUNT_SHOW event overwrites it, and it starts
     * at 0.
     */
    private int queryType = 0;
    /**
     * Expiry date in yyyy-MM-dd form, as getDay parses it. The worker thread in ntripRemaining
     * writes it, and showNrtipActivateStatus reads it on the UI thread. It stays empty until a
     * query returns a non-empty date.
     */
    String expiresTime = "";


    /**
     * Runs on the main thread, so views can be changed directly. Three messages are handled:
     * SET_ACCOUNT_SHOW fills one field per event, RTK_WRITE_TOAST with status 4 clears the panel,
     * and "showResult" fills every field in one event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus event) {
        if (event.getMessage().equals(MessageEventBusType.SET_ACCOUNT_SHOW)) {
            ll_parent_activate.setVisibility(View.VISIBLE);
            // "id" tells which field "value" carries. A missing id gives -1, which matches no
            // branch, so only the activate row becomes visible.
            int status = event.getIntExtra("id", -1);
            String nimeParams = event.getStringExtra("value");



            // Statuses 1 to 5 describe an Ntrip account and 6 to 9 an SDK account. Each one sets
            // queryType so that a later button press takes the matching path. Status 1 also starts
            // the remaining-days lookup, using the user value as the id.
            if (status == 1) {
                queryType = 1;
                tv_six_user.setText(nimeParams);
                ntripRemaining(nimeParams);
            } else if (status == 2) {
                queryType = 1;
                tv_account_type.setText("Ntrip");
            } else if (status == 3) {
                queryType = 1;
                tv_six_gzd.setText(nimeParams);
            } else if (status == 4) {
                queryType = 1;
                tv_six_port.setText(nimeParams);
            } else if (status == 5) {
                // Status 5 closes the Ntrip series: it hides the waiting row, shows the Ntrip rows
                // instead of the SDK rows, then refreshes the button. If the lookup started at
                // status 1 has not returned yet, expiresTime is still empty here; the lookup sets
                // the days label itself when it finishes.
                queryType = 1;
                ll_status_hide.setVisibility(View.GONE);
                ll_parent_info.setVisibility(View.VISIBLE);
                ll_six_query.setVisibility(View.VISIBLE);
                ll_qx_query.setVisibility(View.GONE);
                tv_six_ip.setText(nimeParams);
                showNrtipActivateStatus();
            } else if (status == 6) {
                queryType = 0;
                tv_six_user.setText(nimeParams);
            } else if (status == 7) {
                queryType = 0;
                tv_account_type.setText("SDK");
            } else if (status == 8) {
                queryType = 0;
                tv_qx_id.setText(nimeParams);
            } else if (status == 9) {
                // Status 9 closes the SDK series in the same way as status 5, showing the SDK rows
                // and using the activation-time based refresh.
                queryType = 0;
                ll_status_hide.setVisibility(View.GONE);
                ll_parent_info.setVisibility(View.VISIBLE);
                ll_six_query.setVisibility(View.GONE);
                ll_qx_query.setVisibility(View.VISIBLE);
                tv_qx_type.setText(nimeParams);
                showActivateStatus();
            }
        }
        else if (event.getMessage().equals(MessageEventBusType.RTK_WRITE_TOAST)) {
            int changeStatus = event.getIntExtra("status", -1);
            // Status 4 hides both the waiting row and the info panel and blanks every field, so
            // values from the earlier account are not left on screen.
            if (changeStatus == 4) {

                ll_status_hide.setVisibility(View.GONE);
                ll_parent_info.setVisibility(View.GONE);
                tv_six_user.setText("");
                tv_account_type.setText("");
                tv_qx_type.setText("");
                tv_qx_id.setText("");
                tv_six_gzd.setText("");
                tv_six_port.setText("");
                tv_six_ip.setText("");
            }
        } else if (event.getMessage().equals("showResult")) {

            // Fills the whole panel in one go and hides the activate row. Type 0 shows the SDK
            // rows and type 1 the Ntrip rows. Any other type leaves both row groups as they were,
            // while the info panel is still made visible.
            ll_parent_activate.setVisibility(View.GONE);
            String SDKtoken = event.getStringExtra("appkey");
            event.getStringExtra("appSercet");
            String deviceType = event.getStringExtra("deviceType");
            String deviceId = event.getStringExtra("deviceId");
            String serverUserName = event.getStringExtra("user");
            event.getStringExtra("pwd");
            String serverRelayGZD = event.getStringExtra("gzd");
            String serverRelayPort = event.getStringExtra("port");
            String serverIp = event.getStringExtra("ip");
            int type = event.getIntExtra("type", -1);

            ll_status_hide.setVisibility(View.GONE);
            ll_parent_info.setVisibility(View.VISIBLE);
            if (type == 0) {
                ll_six_query.setVisibility(View.GONE);
                ll_qx_query.setVisibility(View.VISIBLE);

                tv_six_user.setText(SDKtoken);
                tv_account_type.setText("SDK");
                tv_qx_type.setText(deviceType);
                tv_qx_id.setText(deviceId);

            } else if (type == 1) {
                ll_six_query.setVisibility(View.VISIBLE);
                ll_qx_query.setVisibility(View.GONE);

                tv_six_user.setText(serverUserName);
                tv_account_type.setText("Ntrip");
                tv_six_gzd.setText(serverRelayGZD);
                tv_six_port.setText(serverRelayPort);
                tv_six_ip.setText(serverIp);

            }
        }
    }
    /**
     * Fetches the Ntrip account's expiry on Entity.executorService by posting the token and id to
     * query_differential_data. An empty id returns at once. When the reply has code 0 and a
     * non-empty value.expiresTime, the date is kept in expiresTime and the day count is posted to
     * tv_time_remaining. Empty replies, other codes and JSON errors leave the display unchanged.
     */
    public void ntripRemaining(String id) {
        if (id.equals("")) {
            return;
        }
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = new FormBody.Builder();
                params.add("token", Entity.token);
                params.add("id", id);
                HttpUtil httpUtil = new HttpUtil();
                String response = httpUtil.sendPost(UrlConstants.query_differential_data, params);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                Log.e("RTKRead", "接口信息数据:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("value");
                        if (jsonData != null) {
                            expiresTime = jsonData.getString("expiresTime");
                            if (!expiresTime.equals("")) {
                                // The fragment can be detached while the request runs. Without an
                                // activity there is no UI thread to post to, so the label update
                                // is dropped, but expiresTime has already been stored.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //获取两个日期之间的天数
                                        tv_time_remaining.setText(getDay(expiresTime) + "天");
                                    }
                                });
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop, which both come after
        // onCreateView, so the view fields used by onMoonEvent are already bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before any handler touches the view fields; every one of them is null
        // until then.
        view = inflater.inflate(R.layout.rtk_set_layout_item1, container, false);
        initView();
        return view;
    }

    private void initView() {
        ll_six_query = (LinearLayout) view.findViewById(R.id.ll_six_query);
        ll_qx_query = (LinearLayout) view.findViewById(R.id.ll_qx_query);
        ll_status_hide = (LinearLayout) view.findViewById(R.id.ll_status_hide);
        ll_parent_info = (LinearLayout) view.findViewById(R.id.ll_parent_info);
        ll_parent_activate = (LinearLayout) view.findViewById(R.id.ll_parent_activate);
        tv_six_user = (TextView) view.findViewById(R.id.tv_six_user);
        tv_account_type = (TextView) view.findViewById(R.id.tv_account_type);
        tv_six_gzd = (TextView) view.findViewById(R.id.tv_six_gzd);
        tv_six_port = (TextView) view.findViewById(R.id.tv_six_port);
        tv_six_ip = (TextView) view.findViewById(R.id.tv_six_ip);
        tv_qx_type = (TextView) view.findViewById(R.id.tv_qx_type);
        tv_qx_id = (TextView) view.findViewById(R.id.tv_qx_id);
        btn_activate = (Button) view.findViewById(R.id.btn_activate);
        tv_time_remaining = (TextView) view.findViewById(R.id.tv_time_remaining);
        // The fragment is the click listener, and onClick tells the activate button apart by its
        // id.
        btn_activate.setOnClickListener(this);

    }

    /**
     * Shows the waiting row and hides the info panel. The null check lets this be called before
     * the view exists, in which case nothing happens.
     */
    public void showProgress() {
        if (ll_status_hide != null && ll_parent_info != null) {
            ll_status_hide.setVisibility(View.VISIBLE);
            ll_parent_info.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the SDK activate button from GPRS_QXACTTIME. "0" or "0.0" means not activated, so the
     * button stays enabled on bg_button. "1", "1.0" or empty means the time is unknown, so the
     * button is enabled on bg_button_3. Any other value is taken as the activation time in Unix
     * seconds: the button is disabled and the remaining days are shown. Without the 4G module the
     * button is enabled and no days are shown.
     */
    public void showActivateStatus() {
        String qxActiveTime = ParamEntity.getInstance(getActivity()).getGPRS_QXACTTIME();
        if (EntityState.getInstance().isConnect4G) {
            btn_activate.setBackgroundResource(R.drawable.bg_button);
            if (qxActiveTime.equals("0") || qxActiveTime.equals("0.0")) {
                tv_time_remaining.setText("");
                btn_activate.setEnabled(true);
                btn_activate.setText(R.string.activate);
                Log.e("RTKRead", "获取到没有激活");
            } else if (qxActiveTime.equals("1") || qxActiveTime.equals("1.0") || qxActiveTime.equals("")) {
                btn_activate.setBackgroundResource(R.drawable.bg_button_3);
                tv_time_remaining.setText("");
                btn_activate.setEnabled(true);
                btn_activate.setText(R.string.activate);
                Log.d("RTKRead", "未获取到时间");
            } else {
                //当前时间
                Date current = new Date(System.currentTimeMillis());
                btn_activate.setText(R.string.already_activate);
                btn_activate.setEnabled(false);
                btn_activate.setBackgroundResource(R.drawable.bg_button_3);
                if (qxActiveTime.equals("") || qxActiveTime.equals("1.0") || qxActiveTime.equals("0.0")) {
                    tv_time_remaining.setText("");
                } else {
                    BigDecimal bd = new BigDecimal(qxActiveTime);
                    // The stored seconds are turned into milliseconds. The day count that
                    // RecycleViewAdapter.differentDaysByMillisecond gives between now and that
                    // time is subtracted from 365. If the count is 360, 5 days remain and "5天" is
                    // shown with no toast, because 5 is not below 5. A count of 361 leaves 4 and
                    // also shows the service_less toast. A count of 365 or more shows "0天".
                    if (365 - RecycleViewAdapter.differentDaysByMillisecond(current.getTime(), (Long.parseLong(bd.toPlainString()) * 1000L)) > 0) {
                        //判断一下剩余的时间 是否已经小于5天 当小于5天时要给用户提示；
                        if (365 - RecycleViewAdapter.differentDaysByMillisecond(current.getTime(), (Long.parseLong(bd.toPlainString()) * 1000L)) < 5) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.service_less), Toast.LENGTH_SHORT).show();
                        }
                        tv_time_remaining.setText((365 - RecycleViewAdapter.differentDaysByMillisecond(current.getTime(), (Long.parseLong(bd.toPlainString()) * 1000L))) + "天");
                    } else {
                        tv_time_remaining.setText("0天");
                    }
                    Log.e("RTKRead", "已激活及剩余时间");
                }


            }

        } else {
            btn_activate.setBackgroundResource(R.drawable.bg_button_3);
            btn_activate.setEnabled(true);
            tv_time_remaining.setText("");
            Log.e("RTKRead", "没有连接到4G模块");
        }


    }

    /**
     * Same button states as showActivateStatus for the Ntrip account, with two differences. The
     * remaining days come from expiresTime through getDay rather than from the stored activation
     * time. With an empty expiresTime the days label keeps whatever it already shows. The no-4G
     * branch also resets the button text to activate.
     */
    public void showNrtipActivateStatus() {
        String qxActiveTime = ParamEntity.getInstance(getActivity()).getGPRS_QXACTTIME();
        if (EntityState.getInstance().isConnect4G) {
            btn_activate.setBackgroundResource(R.drawable.bg_button);
            if (qxActiveTime.equals("0") || qxActiveTime.equals("0.0")) {
                tv_time_remaining.setText("");
                btn_activate.setEnabled(true);
                btn_activate.setText(R.string.activate);
                Log.e("RTKRead", "获取到没有激活");
            } else if (qxActiveTime.equals("1") || qxActiveTime.equals("1.0") || qxActiveTime.equals("")) {
                btn_activate.setBackgroundResource(R.drawable.bg_button_3);
                tv_time_remaining.setText("");
                btn_activate.setEnabled(true);
                btn_activate.setText(R.string.activate);
                Log.d("RTKRead", "未获取到时间");
            } else {
                btn_activate.setText(R.string.already_activate);
                btn_activate.setEnabled(false);
                btn_activate.setBackgroundResource(R.drawable.bg_button_3);
                if (!expiresTime.equals("")) {
                    tv_time_remaining.setText(getDay(expiresTime) + "天");
                }


            }

        } else {
            btn_activate.setBackgroundResource(R.drawable.bg_button_3);
            btn_activate.setEnabled(true);
            tv_time_remaining.setText("");
            btn_activate.setText(R.string.activate);
            Log.e("RTKRead", "没有连接到4G模块");
        }


    }


    @Override
    public void onClick(View view) {
        // Both account kinds need the 4G module and a GPRS_QXACTTIME other than "1", "1.0" or
        // empty before activateQXAccount runs. They differ only in the toast shown when the time
        // is unknown.
        if (view.getId() == R.id.btn_activate) {
            if (queryType == 0) {
                String qxActiveTime = ParamEntity.getInstance(getActivity()).getGPRS_QXACTTIME();
                if (EntityState.getInstance().isConnect4G) {
                    if (qxActiveTime.equals("1") || qxActiveTime.equals("1.0") || qxActiveTime.equals("")) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.no_access_qx), Toast.LENGTH_SHORT).show();
                    } else {
                        activateQXAccount();

                    }


                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_4g_module), Toast.LENGTH_SHORT).show();
                }
            } else if (queryType == 1) {
                String qxActiveTime = ParamEntity.getInstance(getActivity()).getGPRS_QXACTTIME();
                if (EntityState.getInstance().isConnect4G) {
                    if (qxActiveTime.equals("1") || qxActiveTime.equals("1.0") || qxActiveTime.equals("")) {
                        Toast.makeText(getActivity(), "未获取到账号状态", Toast.LENGTH_SHORT).show();
                    } else {
                        activateQXAccount();

                    }


                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_4g_module), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Gives the absolute number of whole days between today and a yyyy-MM-dd date. A date 15 days
     * ahead gives 15, and so does one 15 days ago, because the sign is dropped.
     */
    public Long getDay(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Long dateLong = null;
        try {
            // Formatting and then parsing today drops the time of day, so both dates sit at
            // midnight in the default zone before they are subtracted.
            Date d1 = sdf.parse(sdf.format(new Date()));
            Date d2 = sdf.parse(date);
            //将时间相减得到天数
            dateLong = (d1.getTime() - d2.getTime()) / 86400000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Math.abs(dateLong);

    }

    /**
     * 激活账号
     */

    public void activateQXAccount() {
        // The confirmation dialog only appears while a drone is connected. Confirming it runs
        // onClickLinstener, which does the actual write.
        if (!getDrone().isConnected()) {
            Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
            return;
        }
        DownloadDialog downloadDialog = new DownloadDialog(getActivity(), getString(R.string.activate_account), getString(R.string.activate_account_content));
        downloadDialog.setMyClickListener(new DownloadDialog.MyClickListener() {
            @Override
            public void onClickLinstener() {
                //激活 获取当前的时间。
                Date currentTime = new Date(System.currentTimeMillis());
                //把当前的时间写入到GPRS_QXACTTIME
                List<Parameter> list = new ArrayList<>();
                // The activation time is stored as whole Unix seconds, which is the same unit that
                // showActivateStatus multiplies by 1000 when it reads it back.
                Parameter paramDeviceId = new Parameter("GPRS_QXACTTIME", currentTime.getTime() / 1000, 9);
                list.add(paramDeviceId);
                Log.e("RTKRead", "写入当前的utc时间:" + currentTime.getTime() / 1000);
                writeParameters(new Parameters(list), (currentTime.getTime() / 1000));
                // The status refresh reads ParamEntity, which writeParameters updates only when
                // the send succeeds. After a failed send the button therefore keeps its previous
                // state.
                if (queryType == 0) {
                    showActivateStatus();
                } else if (queryType == 1) {
                    showNrtipActivateStatus();
                }


            }

            @Override
            public void onCancleListener() {

            }
        });
        downloadDialog.show();
    }

    /**
     * Connection is checked again because the dialog can be confirmed after the drone has
     * disconnected. Only a successful writeParameters call stores finalTime in ParamEntity, which
     * makes the status methods treat the account as activated.
     */
    private void writeParameters(Parameters parameters, long finalTime) {
        if (getDrone().isConnected()) {
            boolean isSended = getDrone().writeParameters(parameters);
            if (!isSended) {
                Toast.makeText(getActivity(), R.string.msg_parameters_written_to_drone_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "激活成功", Toast.LENGTH_LONG).show();
                ParamEntity.getInstance(getActivity()).setGPRS_QXACTTIME(String.valueOf(finalTime));


            }
        } else {
            Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Connection changes need no handling here; activateQXAccount and writeParameters check
     * getDrone().isConnected() whenever they are used.
     */
    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }
}
