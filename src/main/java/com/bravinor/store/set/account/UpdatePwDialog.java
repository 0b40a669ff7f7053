/*
 * Changes the account password through a dialog. On confirm it reads the old, new and repeat
 * fields, requires all three to be non-empty after trimming, and requires the new and repeat
 * values to match. Then, on Entity's executor, it posts the token, the old value as "password" and
 * the new value as "updatepassword". The result comes back to the inner handler: what 0 shows a
 * success toast and dismisses if the fragment is still added, 1 shows the server's "value", and 2
 * means no response. Validation failures show fixed toasts and leave the dialog open.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwDialog extends DialogFragment implements View.OnClickListener{
    private ViewGroup parent;
    private Context context;

    private EditText etOld;
    private EditText edNew;
    private EditText edAgagin;
    /**
     * Set in onClick just before updatePw, so the worker thread reads these strings instead of
     * touching the views.
     */
    private String old;
    private String newpw;
    private String again;
    private Activity activity;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that built the
     * fragment; toasts use the context from editStringJoinDialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(context, R.string.update_pw_success, Toast.LENGTH_SHORT).show();
                    // The reply may come after the user has cancelled or left the screen.
                    if (isAdded()) {
                        UpdatePwDialog.this.dismiss();
                    }
                    break;
                case 1:
                    String va = (String) msg.obj;
                    Toast.makeText(context, va, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context,R.string.error_connecting_to_server,Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * The context is used for every toast and for hiding the keyboard, so this must be called
     * before any button is clicked.
     */
    public void editStringJoinDialog(ViewGroup parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            //显示行为，通过DialogUtils获取屏幕大小
            //通过获取屏幕宽度设置dialog的宽度，否则可能显示不全
            Display display= DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            int width = dm.widthPixels;

            DisplayMetrics dm2=new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window dialogWindow= getDialog().getWindow();

            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // For example, a 1080-pixel-wide display gives 648; the height keeps its current
            // value.
            p.width = (int)(width * 0.6); // 宽度设置为屏幕的0.6
            dialogWindow.setAttributes(p);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_password_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    private void initView(View view) {
        etOld = (EditText) view.findViewById(R.id.et_old_pw);
        // The repeat field is et_new_again and the new-password field is et_new_pw; the two are
        // easy to swap when editing.
        edAgagin = (EditText) view.findViewById(R.id.et_new_again);
        edNew = (EditText) view.findViewById(R.id.et_new_pw);
        view.findViewById(R.id.bt_pw_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_pw_ok).setOnClickListener(this);
    }
    /**
     * A null or empty response becomes message 2; a reply without "code" or "value" ends in the
     * catch block, sending no message and leaving the dialog open.
     */
    private void updatePw(){
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                builder.add("password",old);
                builder.add("updatepassword",newpw);
                String result = new HttpUtil().sendPost(Entity.URLUpdatePW, builder);
                if(TextUtils.isEmpty(result)){
                    handler.sendEmptyMessage(2);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if(code == 0){
                        handler.sendEmptyMessage(0);
                    }else {
                        String va = obj.getString("value");
                        Message msg = Message.obtain();
                        msg.obj = va;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_pw_cancel:
                dismiss();
                break;
            case R.id.bt_pw_ok:
                // Trimming makes whitespace-only input count as empty, and the trimmed text is
                // what gets sent, so leading and trailing spaces are never part of the password.
                old = etOld.getText().toString().trim();
                newpw = edNew.getText().toString().trim();
                again = edAgagin.getText().toString().trim();
                // The keyboard is hidden before validation, so it closes on every path, including
                // the error toasts.
                Entity.hideSoftKeyboard(context, etOld);
                Entity.hideSoftKeyboard(context, edNew);
                Entity.hideSoftKeyboard(context, edAgagin);
                if(old.equals("")||newpw.equals("")||again.equals("")){
                    Toast.makeText(context,"输入的密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comparison uses trimmed values, so "abc1" and "abc1 " count as the same
                // password.
                if(newpw.equals(again)){
                    updatePw();
                }else {
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }
}
