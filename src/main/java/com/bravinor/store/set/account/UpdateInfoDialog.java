/*
 * Edits profile fields in a dialog. It takes two string lists through editStringJoinDialog: common
 * values and values specific to the account type. Current values are shown as hints. On confirm,
 * the edited positions are overwritten and every value is posted. Form field names come from
 * parallel arrays matched by index: commonInfo for list, and team, driver or company for list2
 * when Entity.type is 4, 5 or 6. The post runs on Entity's executor, and the inner handler shows
 * toasts: what 0 is success (and dismisses if still added), 1 is the server's message, 10 is no
 * response. The lists are edited in place, so the caller sees the new values even when the request
 * fails.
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

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoDialog extends DialogFragment implements View.OnClickListener{
    private ViewGroup parent;
    private Context context;

    private EditText name;
    private EditText address;
    private EditText phone;
    private EditText email;
    private EditText id;
    private ArrayList<String> list;
    /**
     * Matched to list2 by position: team and company each name 6 entries and driver names 12, so
     * list2 may not be longer than the array for the current type or builder.add goes past its
     * end.
     */
    String[] team = {"team_name", "company_username", "company_name", "team_id", "team_address", "team_logo_path"};
    String[] company = {"company_name","company_id", "company_address", "company_logo_path", "account_status", "company_code_driver"};
    String[] driver = {"company_username","company_name","driver_id","driver_logo_path","driver_status","team_username","team_name","createtime", "work_area","id_card_photo","face_photo","id_status"};
    /**
     * Names the 12 positions of list: index 1 contacts, 2 address, 3 mobile, 4 email, which are
     * the four positions the edit fields write into.
     */
    String[] commonInfo = {"username", "contacts","address","mobile", "email","phone","otheraddress","remark","type","status","createtime","source"};
    private ArrayList<String> list2;
    private Activity activity;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that built the
     * fragment; toasts use the context given to editStringJoinDialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(context,R.string.update_info_success, Toast.LENGTH_SHORT).show();
                    // The reply may come after the user has cancelled or left the screen.
                    if (isAdded()) {
                        UpdateInfoDialog.this.dismiss();
                    }
                    break;
                case 1:
                    String va = (String) msg.obj;
                    Toast.makeText(context,va, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(context,R.string.error_connecting_to_server,Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Call before showing the dialog; both lists are kept by reference and modified later by
     * uploadInfo.
     */
    public void editStringJoinDialog(ViewGroup parent, Context context, ArrayList<String> list, ArrayList<String> list2) {
        this.parent = parent;
        this.context = context;
        this.list = list;
        this.list2 = list2;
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
            // For example, a 1080-pixel-wide display gives a 648-pixel dialog.
            p.width = (int)(width * 0.6); // 宽度设置为屏幕的0.6
            dialogWindow.setAttributes(p);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_edit_info_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    private void initView(View view) {
        name = (EditText) view.findViewById(R.id.et_info_name);
        phone = (EditText) view.findViewById(R.id.et_info_phone);
        address = (EditText)view.findViewById(R.id.et_info_address);
        email = (EditText) view.findViewById(R.id.et_info_email);
        id = (EditText) view.findViewById(R.id.et_info_id);
        TextView tvId = (TextView) view.findViewById(R.id.tv_u_id);
        View line5 = view.findViewById(R.id.view_line5);
        // Only type 5 shows the id row, hinted from list2 index 2, the driver_id position in the
        // driver array; other types hide the label, the field and the divider.
        if(Entity.type == 5){
            if(list2.size() > 2){
                id.setHint(list2.get(2));
            }
        }else {
            tvId.setVisibility(View.GONE);
            id.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }
        // Hints need at least 5 entries; with fewer, the hints stay blank, but uploadInfo still
        // indexes positions 1 to 4 whenever a field has text.
        if(list.size() > 4){
            // The name field maps to index 1 (contacts), address to 2, phone to 3 (mobile) and
            // email to 4.
            name.setHint(list.get(1));
            phone.setHint(list.get(3));
            address.setHint(list.get(2));
            email.setHint(list.get(4));
        }

        view.findViewById(R.id.bt_edit_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_edit_ok).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void uploadInfo(){
        String na = name.getText().toString();
        // Remove then add at the same index replaces the value and keeps the size. Empty text
        // keeps the old value, so a blank field means "unchanged": with ["u","old","r","m","e"],
        // typing "new" gives ["u","new","r","m","e"].
        if(!na.equals("")){
            list.remove(1);
            list.add(1,na);
        }
        String ad = address.getText().toString();
        if(!ad.equals("")){
            list.remove(2);
            list.add(2, ad);
        }
        String ph = phone.getText().toString();
        if(!ph.equals("")){
            list.remove(3);
            list.add(3, ph);
        }
        String ema = email.getText().toString();
        if(!ema.equals("")){
            list.remove(4);
            list.add(4, ema);
        }
        // The form is fully built on the UI thread from the views and lists; the background task
        // only sends it.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("token", Entity.token);
        Log.e("ida","cccc"+ commonInfo.length+ "dddd" +list.size());
        // Each entry i is sent under commonInfo[i], so list may hold at most 12 entries.
        for(int i = 0; i < list.size();i++){
            builder.add(commonInfo[i], list.get(i));
        }
        // Only a driver account can edit list2, and only index 2, its driver_id slot.
        if(Entity.type == 5){
            String tid = id.getText().toString();
            if(!tid.equals("")){
                list2.remove(2);
                list2.add(2, tid);
            }
        }

        // 按账号类型选择对应的字段名
        for(int i = 0; i < list2.size(); i++){
            // For account types other than 4, 5 and 6, no list2 values are sent.
            if(Entity.type == 4){
                builder.add(team[i], list2.get(i));
            }
            if(Entity.type == 5){
                builder.add(driver[i], list2.get(i));
            }
            if(Entity.type == 6){
                builder.add(company[i], list2.get(i));
            }

        }
        // The network call blocks, so it runs in the background and reports through the handler.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty response becomes message 10; a parse failure sends no message
                // and leaves the dialog open with no toast.
                String result = new HttpUtil().sendPost(Entity.URLUpdateInfo,builder);
                if(TextUtils.isEmpty(result)){
                    handler.sendEmptyMessage(10);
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
                        msg.what =1;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("ida", "result---" +result);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_edit_cancel:
                dismiss();
                break;
            case R.id.bt_edit_ok:
                // The dialog stays open until the success message arrives, so a retry applies the
                // fields again to lists that may already hold earlier edits.
                uploadInfo();

                break;
        }
    }
}
