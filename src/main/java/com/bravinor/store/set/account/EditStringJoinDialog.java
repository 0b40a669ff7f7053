/*
 * Asks for a phone number or account name and sends a request to join a company or team, chosen by
 * the type field. The caller supplies the parent, type, context, hint and a result Handler through
 * editStringJoinDialog before showing. onCreateView sets the hint and title, and onStart sizes the
 * window. Pressing OK with a non-blank entry posts the request on Entity.executorService and
 * closes the dialog at once, so the outcome reaches the caller only as message 103 or 104 on its
 * handler.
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
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class EditStringJoinDialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private ViewGroup parent;
    private EditText edJoin;
    private String hint;
    /**
     * Owned by the caller; it receives 103 for code 0 and 104 for code 10, each carrying the
     * server's value String.
     */
    private Handler handler;
    //企业：type是0  团队：是其他
    private int type;

    /**
     * Must be called before the dialog is shown: onCreateView reads hint and type, and the worker
     * posts to handler.
     */
    public void editStringJoinDialog(ViewGroup v, int type, Context context, String hint, Handler handler){
        this.parent = v;
        this.type = type;
        this.context = context;
        this.hint = hint;
        this.handler = handler;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.dialog_join_layout,container,false);
        edJoin = view.findViewById(R.id.ed_join);
        edJoin.setHint(hint);

        TextView tvTitle = view.findViewById(R.id.tv_join_title);
        // Type 0 shows the company title, and every other value, not only 1, shows the team title;
        // the same split picks applyType in onClick.
        if (type==0){
            tvTitle.setText(R.string.enter_company);
        }else {
            tvTitle.setText(R.string.enter_team);
        }
        view.findViewById(R.id.bt_join_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_join_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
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
            // Uses 40% of the real display width, narrower than the other dialogs here, e.g. 1920
            // px gives 768 px.
            windowParams.width = (int) (width * 0.4);
            window.setAttributes(windowParams);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Returns at once for a null view; otherwise it asks the input method service to hide the
     * keyboard attached to the view's window, so context must be set.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        if(view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard again on destroy, which covers a close by cancel while the field had
        // focus.
        hideSoftKeyboard(context,edJoin);
        Log.e("ida","Join--onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_join_cancel:
                dismiss();
                break;
            case R.id.bt_join_ok:
                // Only the trimmed text is checked; blank input shows the toast and keeps the
                // dialog open.
                if (TextUtils.isEmpty(edJoin.getText().toString().trim())){
                    Toast.makeText(context, "请输入手机号/账户名", Toast.LENGTH_LONG).show();
                }else{
                    hideSoftKeyboard(context,edJoin);
                    Entity.executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("oda","code"+type);
                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("token", Entity.token);
                            // The text is read again on the worker thread and sent untrimmed, so
                            // any surrounding spaces reach the server.
                            builder.add("code",edJoin.getText().toString());
                            if (type==0){
                                builder.add("applyType","company");
                            }else {
                                builder.add("applyType","team");
                            }
                            String sendPost = new HttpUtil().sendPost(Entity.urlEntry, builder);
                            Log.e("ida","申请加入的结果"+sendPost);
                            if (sendPost == null) {
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(sendPost);
                                int code = object.getInt("code");
                                if (code==0){
                                    String value = object.getString("value");
                                    Message message =Message.obtain();
                                    message.what=103;
                                    message.obj = value;
                                    handler.sendMessage(message);
                                }
                                // Codes 0 and 10 are separate checks; any other code, a null reply
                                // or a JSONException leaves the caller's handler without a
                                // message.
                                if (code==10){
                                    String value = object.getString("value");
                                    Message message =Message.obtain();
                                    message.what=104;
                                    message.obj = value;
                                    handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Dismissed right after the request is queued, so this dialog never shows the
                    // result.
                    dismiss();
                }
                break;
        }
    }
}
