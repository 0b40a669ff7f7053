/*
 * Shows a confirmation dialog for leaving a company or a team, chosen by the int type passed to
 * editStringJoinDialog before the dialog is shown. On confirm, it posts the session token and
 * "company" or "team" to the leave endpoint on Entity's shared executor. It then parses the JSON
 * reply and sends the caller's Handler message what 3 with the reply's "value" on code 0, or what
 * 4 with it otherwise. The dialog dismisses itself as soon as the request is queued, so the result
 * reaches the app only through that handler. No message is sent when the post returns null or the
 * reply cannot be parsed.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStringLeaveDialog extends DialogFragment implements View.OnClickListener{
    private ViewGroup parent;
    /**
     * 0 selects company and any other value selects team, both for the title and for the posted
     * "type" field; the default is 0.
     */
    private int type;
    private Activity activity;
    private Context context;
    /**
     * Supplied by the caller and messaged from a background thread; while it is null the confirm
     * button only dismisses.
     */
    private Handler handler;


    /**
     * Call before showing the dialog. These are plain fields, not fragment arguments, so a
     * fragment rebuilt by the framework starts with type 0 and a null handler.
     */
    public void editStringJoinDialog(ViewGroup parent, int type, Context context, Handler handler) {
        this.parent = parent;
        this.type = type;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            //显示行为，通过DialogUtils获取屏幕大小
            //通过获取屏幕宽度设置dialog的宽度，否则可能显示不全
            Display display= DialogUtils.getDisplay(getActivity());
            // getRealMetrics reports the full display size, without subtracting system bars, so
            // the width is the whole screen width.
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            int width = dm.widthPixels;

            DisplayMetrics dm2 = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);

            // Clears the window's default dialog background so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window dialogWindow = getDialog().getWindow();

            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // For example, a 1080-pixel-wide display gives 648; the cast drops any fraction, and
            // the height keeps its current value.
            p.width = (int)(width * 0.6); // 宽度设置为屏幕的0.6
            dialogWindow.setAttributes(p);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.dialog_leave_layout, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_join_title);
        if(type == 0){
            tvTitle.setText(getString(R.string.leave_company));
        }else {
            tvTitle.setText(getString(R.string.leave_team));
        }
        view.findViewById(R.id.bt_leave_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_leave_ok).setOnClickListener(this);

        return view;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_leave_cancel:
                this.dismiss();
                break;
            case R.id.bt_leave_ok:
                if (handler == null) {
                    // editStringJoinDialog was not called on this instance, so type and handler are unset.
                    this.dismiss();
                    break;
                }
                // sendPost blocks, so it runs on the shared executor; sendMessage then hands the
                // result to whatever looper the caller's handler belongs to.
                Entity.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("ida","type");
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("token", Entity.token);
                        if(type == 0){
                            builder.add("type", "company");
                        }else {
                            builder.add("type", "team");
                        }
                        // A null result ends the task with no message; a non-JSON reply ends in
                        // the JSONException catch below, also with no message.
                        String result = new HttpUtil().sendPost(Entity.url_driver_leave, builder);
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(result);
                            int code = obj.getInt("code");
                            // Success maps to what 3 and every other code to what 4; both carry
                            // the server's "value", and a missing "value" key is caught as a
                            // JSONException.
                            if(code == 0){
                                String va = obj.getString("value");
                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.obj = va;
                                handler.sendMessage(msg);
                            }else {
                                String va = obj.getString("value");
                                Message msg = Message.obtain();
                                msg.what = 4;
                                msg.obj = va;
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Dismisses without waiting for the reply; the queued task keeps a reference to
                // this fragment and still reads its type and handler.
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
