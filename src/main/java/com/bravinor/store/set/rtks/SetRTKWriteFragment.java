/*
 * Lets the user pick one of two RTK account forms, check and join its fields, and then either send
 * the first field to the connected aircraft over MAVLink or hand the joined text to another
 * component through EventBus. Tab clicks store the chosen form in the shared
 * EntityState.writeAccountType, which the write buttons later read to choose which fields isNull
 * checks and accountInformation joins. When the selected device is 0, a write passes a 4-second
 * click guard, and sendRTKAccount builds a firmware-update-data packet, arms a 2-second retry
 * timer through the shared Entity.myTimer and Entity.timeoutNum, and sends the packet. Other
 * device selections only store the joined text in EntityState.writeAccountInfo and post a
 * "WriteRTKAccount" event.
 */
package com.bravinor.store.set.rtks;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.FirmwareManager;
import com.bravinor.store.lib.mavlink.common.msg_id_firmware_update_data;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.RecycleViewAdapter;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SetRTKWriteFragment extends ApiListenerFragment implements View.OnClickListener{


    private View view;
    private LinearLayout ll_qx,ll_six,ll_qx_account,ll_six_account;
    private TextView tv_qx,tv_six,tv_write_six,tv_write_qx;
    private View view_line,view_line2;
    private EditText et_six_user,et_six_pwd,et_six_gzd,et_six_port,et_six_ip;
    private EditText et_qx_key,et_qx_secret,et_qx_type,et_qx_id;
    /**
     * Time in ms of the last write that isFastClick accepted. It starts at 0, so the first write
     * always passes the guard.
     */
    private long lastClickTime;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rtk_set_layout_item2, container, false);
        // initView looks up every child through view, so view must be inflated before this call.
        initView();

        return view;
    }

    private void initView() {
        ll_qx = (LinearLayout) view.findViewById(R.id.ll_qx);
        ll_six = (LinearLayout) view.findViewById(R.id.ll_six);
        ll_qx_account = (LinearLayout) view.findViewById(R.id.ll_qx_account);
        ll_six_account = (LinearLayout) view.findViewById(R.id.ll_six_account);
        view_line = view.findViewById(R.id.view_line);
        view_line2 = view.findViewById(R.id.view_line2);
        tv_qx = (TextView) view.findViewById(R.id.tv_qx);
        tv_six = (TextView) view.findViewById(R.id.tv_six);
        et_six_user = (EditText) view.findViewById(R.id.et_six_user);
        et_six_pwd = (EditText) view.findViewById(R.id.et_six_pwd);
        et_six_gzd = (EditText) view.findViewById(R.id.et_six_gzd);
        et_six_port = (EditText) view.findViewById(R.id.et_six_port);
        et_six_ip = (EditText) view.findViewById(R.id.et_six_ip);
        et_qx_key = (EditText) view.findViewById(R.id.et_qx_key);
        et_qx_secret = (EditText) view.findViewById(R.id.et_qx_secret);
        et_qx_type = (EditText) view.findViewById(R.id.et_qx_type);
        et_qx_id = (EditText) view.findViewById(R.id.et_qx_id);

        tv_write_six = (TextView) view.findViewById(R.id.tv_write_six);
        tv_write_qx = (TextView) view.findViewById(R.id.tv_write_qx);

        // Only the two tab containers and the two write buttons are given this listener.
        ll_qx.setOnClickListener(this);
        ll_six.setOnClickListener(this);
        tv_write_six.setOnClickListener(this);
        tv_write_qx.setOnClickListener(this);
    }

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_six:
            case R.id.tv_six:
                // The choice goes into the shared EntityState singleton rather than a field,
                // because the write branches below read it from there.
                EntityState.getInstance().writeAccountType = 1;
                ll_qx_account.setVisibility(View.GONE);
                ll_six_account.setVisibility(View.VISIBLE);
                setViewBackGround(tv_six,tv_qx,view_line2,view_line);
                break;
            case R.id.ll_qx:
            case R.id.tv_qx:
                EntityState.getInstance().writeAccountType = 0;
                ll_qx_account.setVisibility(View.VISIBLE);
                ll_six_account.setVisibility(View.GONE);
                setViewBackGround(tv_qx,tv_six,view_line,view_line2);
                break;

            // Both write buttons run identical steps. Which fields they check and send depends on
            // the last selected tab, not on the button pressed.
            case R.id.tv_write_six:

                // If any field of the current form is empty, only a toast asking for the missing
                // information is shown and nothing is stored or sent.
                if (isNull(EntityState.getInstance().writeAccountType)){
                    Toast.makeText(getActivity(),"请将信息补充完整",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Device 0 writes straight to the aircraft. selectType is set before the click
                // guard, so a dropped fast click still resets it.
                if (ParamEntity.getInstance(getActivity()).get_select_device()==0){
                    FirmwareManager.selectType = 0;
                    if (isFastClick()) return;
                    Toast.makeText(getActivity(),"账号正在写入中...",Toast.LENGTH_SHORT).show();
                    accountInformation(EntityState.getInstance().writeAccountType,true);
                } else {
                    accountInformation(EntityState.getInstance().writeAccountType,false);
                    EventBus.getDefault().post(new MessageEventBus("WriteRTKAccount"));
                }
                break;

            case R.id.tv_write_qx:
                if (isNull(EntityState.getInstance().writeAccountType)){
                    Toast.makeText(getActivity(),"请将信息补充完整",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ParamEntity.getInstance(getActivity()).get_select_device()==0){
                    FirmwareManager.selectType = 0;
                    if (isFastClick()) return;
                    Toast.makeText(getActivity(),"账号正在写入中...",Toast.LENGTH_SHORT).show();
                    accountInformation(EntityState.getInstance().writeAccountType,true);
                } else {
                    accountInformation(EntityState.getInstance().writeAccountType,false);
                    EventBus.getDefault().post(new MessageEventBus("WriteRTKAccount"));
                }

                break;
        }
    }

    /**
     * 判断双击
     */
    public boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= 4000) {
            flag = false;
            lastClickTime = currentClickTime;
        }
        return flag;
    }

    /**
     * Highlights the selected tab's text and shows its yellow underline, then greys the other tab
     * and hides its underline.
     */
    public void setViewBackGround(TextView tvColor,TextView tvGray,View colorLine,View grayLine) {
        tvColor.setTextColor(Color.parseColor("#b3fe47"));
        tvGray.setTextColor(Color.parseColor("#777777"));
        //设置底部线条
        colorLine.setVisibility(View.VISIBLE);
        colorLine.setBackgroundColor(Color.parseColor("#ffff00"));
        grayLine.setVisibility(View.GONE);
    }

    /**
     * 判断输入框是否为空
     * @param type
     * @return
     */
    public boolean isNull(int type){
        boolean isNull = false;
        if (type == 1){
            if (et_six_user.getText().toString().equals("")
                ||et_six_pwd.getText().toString().equals("")
                ||et_six_gzd.getText().toString().equals("")
                ||et_six_port.getText().toString().equals("")
                ||et_six_ip.getText().toString().equals("")){
            isNull = true;
            }
        } else {
            if (et_qx_key.getText().toString().equals("")
                    ||et_qx_secret.getText().toString().equals("")
                    ||et_qx_type.getText().toString().equals("")
                    ||et_qx_id.getText().toString().equals("")){
                isNull = true;
            }
        }
        return isNull;
    }

    /**
     * Joins the trimmed fields with commas into EntityState.writeAccountInfo whether or not
     * isWriteToFlight is set. The qx order is key, secret, id, type, which is not the order the
     * fields appear on screen. A type other than 0 or 1 leaves writeAccountInfo unchanged.
     */
    public void accountInformation(int type,boolean isWriteToFlight){
        if (type==0){
            EntityState.getInstance().writeAccountInfo = et_qx_key.getText().toString().trim()+","
                    +et_qx_secret.getText().toString().trim()+","
                    +et_qx_id.getText().toString().trim()+","
                    +et_qx_type.getText().toString().trim();

            // Only the text before the first comma is sent. For example, key "abc" and secret "x"
            // give "abc,x,…", and split(",")[0] sends "abc" with account id 0x06.
            if (isWriteToFlight && EntityState.getInstance().writeAccountInfo.contains(",")){
                sendRTKAccount(EntityState.getInstance().writeAccountInfo.split(",")[0],(byte)0X06);
            }
        } else if (type==1){
            EntityState.getInstance().writeAccountInfo = et_six_user.getText().toString().trim()+","
                    +et_six_pwd.getText().toString().trim()+","
                    +et_six_gzd.getText().toString().trim()+","
                    +et_six_port.getText().toString().trim()+","
                    +et_six_ip.getText().toString().trim();

            if (isWriteToFlight && EntityState.getInstance().writeAccountInfo.contains(",")){
                sendRTKAccount(EntityState.getInstance().writeAccountInfo.split(",")[0],(byte)0x01);
            }
        }
    }

    /**
     * Does nothing but toast unless a drone is present. On a resend this is called again from the
     * main thread with the same data and id, so it rechecks both conditions each time.
     */
    public void sendRTKAccount(final String data,final byte account_id){
        if (EntityState.getInstance().myDrone!=null){
            String GPRS_VER = ParamEntity.getInstance(getActivity()).getGPRS_VER();
            // The stored version must be non-empty and parse as a float above 3703. For example,
            // "3704" sends, while "3703" shows the message_4g toast instead.
            if (!GPRS_VER.equals("") && Float.parseFloat(GPRS_VER)> 3703){
                msg_id_firmware_update_data mavLinkMessage = new msg_id_firmware_update_data();
                mavLinkMessage.sysid = EntityState.getInstance().myDrone.getSysid();
                mavLinkMessage.compid = EntityState.getInstance().myDrone.getCompid();
                // Layout of the payload: byte 0 is the message id, byte 1 is the GPRS target, byte
                // 2 is the account id, and the account text starts at byte 3.
                mavLinkMessage.data[0] = FirmwareManager.RTK_ACCOUNT_MSGID;
                mavLinkMessage.data[1] = FirmwareManager.GPRS;
                mavLinkMessage.data[2] = account_id;

                // Encoded with the platform default charset and copied without a terminator. The
                // space left after byte 3 is whatever the packet's data array already holds.
                byte[]data_byte = data.getBytes();

                System.arraycopy(data_byte,0,mavLinkMessage.data,3,data_byte.length);

                // A new Timer replaces the shared one on every send, including resends. The task
                // checks Entity.myTimer for null, so setting it to null elsewhere stops further
                // retries. It is armed before the send, since the ack may come back first.
                Entity.myTimer = new Timer();
                Entity.myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (Entity.myTimer==null) {
                            return;
                        }
                        // The count carries across resends. With a start of 0, the first and
                        // second timeouts resend (count 1, then 2), and the third raises it to 3,
                        // posts SEND_TIMEOUT and resets the count to 0 without resending.
                        Entity.timeoutNum++;
                        if (Entity.timeoutNum > 2) {
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_TIMEOUT));
                            Entity.timeoutNum = 0;
                        } else {
                            Log.e("rtk_write","发送账号信息超时");
                            // Runs on the Timer thread, so the resend goes to the main thread,
                            // where the Toasts of sendRTKAccount can be shown.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    sendRTKAccount(data,account_id);
                                }
                            });
                        }
                    }
                },2000);

                Log.e("rtk_write","发送版本指令执行:"+ RecycleViewAdapter.byte2hex(mavLinkMessage.data));
                // Sent after the timer is scheduled, as the existing comment requires. The hex
                // dump above logs the whole data array.
                EntityState.getInstance().myDrone.getMavClient().sendMavPacket(mavLinkMessage.pack());
            } else {
                Toast.makeText(getActivity(),getString(R.string.message_4g),Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(),getActivity().getString(R.string.msg_connect_first),Toast.LENGTH_SHORT).show();
        }
    }
}
