/*
 * Lets the user name a device by its serial number and register it to the account. The caller sets
 * the parent, context and serial through editStringJoinDialog before showing. onCreateView fills
 * the serial label and wires the two buttons, and onStart sizes the window. Pressing OK trims the
 * name and remark, hides the keyboard and posts them with the serial on Entity.executorService;
 * the reply code picks message 5 or 6, and the handler updates Entity, shows a toast and closes
 * the dialog.
 */
package com.bravinor.store.set.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceDialog extends DialogFragment implements View.OnClickListener {
    private Activity activity;
    private ViewGroup parent;
    /**
     * Also used to hide the keyboard in onClick, so it must be set before OK is pressed.
     */
    private Context context;
    private TextView tvNum;
    private EditText etBindName;
    private EditText etRemark;
    private String old;
    /**
     * The serial shown in tv_bind_num and sent as FC_SN; an empty value or "N/A" blocks
     * registration.
     */
    private String number;
    /**
     * name and remark hold the trimmed inputs from the last OK press.
     */
    private String name;
    private String remark;
    /**
     * Message 5 means the registration succeeded: it posts the "refresh_device" event so device
     * lists reload, then closes. Message 6 shows the server's value between two string resources,
     * then closes. The reply may come after the user has cancelled or left the screen, so the
     * toasts use the caller's context and only a dialog still added is closed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    // The drone is bound to this account now; the account page checks this name when it opens again.
                    if (Entity.type == 2) {
                        Entity.bindFactoryName = Entity.name;
                    } else {
                        Entity.bindCompanyName = Entity.name;
                    }
                    Toast.makeText(context, R.string.bind_device_success, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new MessageEventBus("refresh_device"));
                    if (isAdded()) {
                        dismiss();
                    }
                    break;
                case 6:
                    String value = (String) msg.obj;
                    Toast.makeText(context, context.getString(R.string.applied) + value + context.getString(R.string.agree), Toast.LENGTH_SHORT).show();
                    if (isAdded()) {
                        dismiss();
                    }
                    break;
            }

        }
    };

    /**
     * Must be called before the dialog is shown: initView puts number into the label, and
     * deviceRegister compares it.
     */
    public void editStringJoinDialog(ViewGroup v, Context context, String num) {
        this.parent = v;
        this.context = context;
        this.number = num;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized here because the dialog window exists by onStart. The background is made
        // transparent so only the inflated layout draws, and the width is 60% of the real display
        // width, e.g. 1080 px gives 648 px.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = DialogUtils.getDisplay(getActivity());
            display.getRealMetrics(dm);
            int width = dm.widthPixels;
            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = (int) (width * 0.6);
            window.setAttributes(windowParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
       View view =inflater.inflate(R.layout.dialog_bind_layout, container, false);
        initView(view);
       return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the default dialog; its content comes from onCreateView.
        return super.onCreateDialog(savedInstanceState);
    }

    private void initView(View view) {
        tvNum = view.findViewById(R.id.tv_bind_num);
        etBindName = view.findViewById(R.id.et_bind_name);
        etRemark = view.findViewById(R.id.et_bind_remark);
        tvNum.setText(number);
        view.findViewById(R.id.bt_bind_ok).setOnClickListener(this);
        view.findViewById(R.id.bt_bind_cancel).setOnClickListener(this);
    }

    /**
     * Checks the serial on the main thread, then posts in the background. The dialog stays open
     * until a reply arrives, and it stays open if the reply is null or cannot be parsed, because
     * neither case sends a message.
     */
    private void deviceRegister(String name, String remark) {
        if (number.equals("") || number.equals("N/A")) {
            Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
        } else {
            Entity.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("token", Entity.token);
                    Log.e("ida", "reeee" + number);
                    // The form fields are token, FC_SN, name and remarks; name and remark here are
                    // the parameters captured at click time.
                    builder.add("FC_SN", number);
                    builder.add("name", name);
                    builder.add("remarks", remark);
                    String sendPost = new HttpUtil().sendPost(Entity.URLRegisterDevice, builder);
                    Log.e("ida", "deviceRegister" + sendPost);
                    if (sendPost == null) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(sendPost);
                        int code = object.getInt("code");
                        // Any nonzero code goes to message 6 with the server's value text; a reply
                        // without code or value throws JSONException and sends nothing.
                        if (code == 0) {
                            String valueCode = object.getString("value");
                            Message msg = Message.obtain();
                            msg.obj = valueCode;
                            msg.what = 5;
                            handler.sendMessage(msg);
                        } else {
                            String valueCode = object.getString("value");
                            Message msg = Message.obtain();
                            msg.obj = valueCode;
                            msg.what = 6;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bind_ok:
                // Inputs are trimmed but not checked, so a blank name is sent as an empty string.
                name = etBindName.getText().toString().trim();
                remark = etRemark.getText().toString().trim();
                // The keyboard is hidden for both fields, since either one may hold focus.
                Entity.hideSoftKeyboard(context, etBindName);
                Entity.hideSoftKeyboard(context, etRemark);
                deviceRegister(name, remark);
                break;
            // Cancel closes at once; a registration already in flight still delivers its reply to
            // the handler.
            case R.id.bt_bind_cancel:
                dismiss();
                break;
        }
    }


}
