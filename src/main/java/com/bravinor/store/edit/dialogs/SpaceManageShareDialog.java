/*
 * Shows a half-screen-wide dialog that shares one space with another user: it displays the space's
 * name, takes the recipient in a text field, and posts a form to the share endpoint. The caller
 * passes the space details through setEditSpaceInfoParam before showing the fragment, and
 * onCreateDialog builds the view from those fields. Pressing OK with a recipient runs shareArea on
 * Entity.executorService, which turns the server reply into a numbered Message for a main-looper
 * Handler. On success a toast appears and the dialog closes; on a server error its message is
 * shown and the dialog stays open.
 */
package com.bravinor.store.edit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.ui.dialog.CustomDialog;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SpaceManageShareDialog extends DialogFragment implements View.OnClickListener {
    private ViewGroup parent;
    private Handler activityHandler;
    private TextView etName;
    private EditText etAddress;
    private Activity activity;
    private Context context;
    private String[] info;
    private String id;
    private String type;
    private String teamName;
    private String createName;
    private String cloudName;

    /**
     * Must be called before the fragment is shown, because onCreateDialog reads context and
     * cloudName and onClick posts id and type.
     */
    public void setEditSpaceInfoParam(@NonNull Handler activityHandler, @NonNull ViewGroup
            parent,String cloudName, String type, String id, String createName, String teamName, Context context) {
        this.activityHandler = activityHandler;
        this.parent = parent;

        this.type = type;
        this.id = id;
        this.teamName = teamName;
        this.createName = createName;
        this.cloudName = cloudName;
        this.context = context;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        // The login info is fetched with the context given to setEditSpaceInfoParam; only its
        // first element is used, in the log line below.
        info = ParamEntity.getInstance(context).getLoginInfo();
        Log.e("ida", "当前登录的用户名"+info[0]);

        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_space_manage_share, parent, false);
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setContentView(v)
                .create();


        etName = v.findViewById(R.id.et_space_share_name);
        etName.setText(cloudName);
        etAddress = v.findViewById(R.id.et_space_share_user);
        etAddress.setHint(getString(R.string.share_to));


        v.findViewById(R.id.bt_space_share_ok).setOnClickListener(this);
        v.findViewById(R.id.bt_space_share_dismiss).setOnClickListener(this);
        Window window = dialog.getWindow();
        if (window!=null){
            Display display = DialogUtils.getDisplay(getActivity());

            DisplayMetrics outMetrics = new DisplayMetrics();

            // getRealMetrics reports the full display size without subtracting system bars, so the
            // width set below is half the physical screen, e.g. a 1080 px real width gives a 540
            // px dialog.
            display.getRealMetrics(outMetrics);

            int screenWidth = outMetrics.widthPixels;

            DisplayMetrics resources = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(resources);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (screenWidth * 0.5);
            window.setAttributes(params);

        }
        return dialog;
    }

    private void shareArea(FormBody.Builder body){
        // The POST runs off the main thread on the shared executor, and results come back only
        // through handler, because the Toast and dismiss calls they lead to must run on the main
        // thread.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil util = new HttpUtil();
                String responseData = util.sendPost(Entity.urlSpaceShare, body);
                // A null or empty reply sends code 2; a JSON reply whose code is 0 sends 3; any
                // other code sends 4 with the server's msg string; a reply that fails to parse or
                // lacks these keys sends 500.
                if (TextUtils.isEmpty(responseData)){
                    handler.sendEmptyMessage(2);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (jsonObject.getInt("code")==0){
                        handler.sendEmptyMessage(3);
                    }else {
                        Message message = Message.obtain();
                        message.what = 4;
                        message.obj = jsonObject.getString("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(500);
                }
            }
        });
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted; it
     * acts on codes 3 and 4, and other codes match no case in the switch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 3:
                    success(activity.getString(R.string.share_area_success));
                    break;
                case 4:
                    Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void success(String msg){
        Toast.makeText(activity, msg,Toast.LENGTH_SHORT).show();
        dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_space_share_ok: {
                String name = etAddress.getText().toString();
                Log.e("ida", "click"+name);
                // An empty recipient closes the dialog and shows a toast, and no request is made.
                if (TextUtils.isEmpty(name)) {
                    dismiss();
                    Toast.makeText(activity, activity.getString(R.string.share_name_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                FormBody.Builder builder = new FormBody.Builder();
                // Form sent to Entity.urlSpaceShare: the session token, the space id and type from
                // setEditSpaceInfoParam, and the typed recipient under the key share.
                builder.add("token", Entity.token)
                        .add("id", id)
                        .add("share", name)
                        .add("type", type);
                shareArea(builder);
                break;
            }

            case R.id.bt_space_share_dismiss:
                dismiss();
                break;
        }
    }
}
