/*
 * Shows a dialog with a single list of pending device applications and loads it from the server.
 * requestApplyDevice runs on Entity.executorService only when Entity.type is 2. It parses the
 * reply into a new FCBean list and posts it with what 1 to the handler, which sets a fresh
 * ApplyDeviceAdapter. When that adapter reports an approve or refuse with what 105, the handler
 * shows the text as a toast and loads the list again. applyDeviceDialog must be called before the
 * view is created so the layout manager and adapter get a context.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请机头
 */
public class ApplyDeviceGroupDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private ViewGroup parent;
    private RecyclerView rvAccount;
    private RecyclerView rcDevice;
    private ArrayList<CompanyBean> companyList = new ArrayList<>();
    private ArrayList<FCBean> fcBeans = new ArrayList<>();
    private boolean isCheckAccount = true;
    private TextView tvAccount;
    private TextView tvDevice;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only codes 1 and 105 are acted on; 110, sent for an empty reply, falls through to
            // default.
            switch (msg.what) {
                case 1:
                    fcBeans = (ArrayList<FCBean>) msg.obj;
                    // Each load swaps in a new adapter that holds this handler, so approvals made
                    // in it come back here as 105.
                    rcDevice.setAdapter(new ApplyDeviceAdapter(context, fcBeans, handler));
                    break;
                case 105:
                    String result = (String) msg.obj;
                    // The toast is skipped when the dialog is detached, but the reload below still
                    // runs.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                    requestApplyDevice();
                    break;

                    default:
                        break;
            }

        }
    };

    /**
     * A setter used in place of a constructor argument; call it before showing the dialog.
     */
    public void applyDeviceDialog(ViewGroup parent, Context context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Display screenDisplay = DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm = new DisplayMetrics();
            screenDisplay.getRealMetrics(dm);
            int width = dm.widthPixels;
            DisplayMetrics dm2 = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Same sizing as the two-tab dialog: 60% of the real screen width, so a 1080 px
            // display gives 648.
            lp.width = (int) (width * 0.6);
            dialogWindow.setAttributes(lp);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_group_device_layout, container);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    private void initView(View view) {
        rcDevice = (RecyclerView) view.findViewById(R.id.rv_apply_device_group);
        // Made visible here whatever the layout sets, since this dialog has no tabs to toggle it.
        rcDevice.setVisibility(View.VISIBLE);
        rcDevice.setLayoutManager(new LinearLayoutManager(context));
        view.findViewById(R.id.iv_dialog_return_group).setOnClickListener(this);
        // Loads once on open; after that only 105 results trigger a reload.
        requestApplyDevice();
    }


    private void requestApplyDevice() {
        // The request is sent only when Entity.type is 2; otherwise no adapter is ever set and the
        // list stays empty.
        if(Entity.type==2) {
            Entity.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("token", Entity.token);
                    String json = new HttpUtil().sendPost(Entity.URLDeviceApply, builder);
                    Log.e("ida", "requestApplyDevice" + json);
                    if (json == null) {
                        return;
                    }
                    try {
                        // A non-JSON reply throws here and is only logged, so the list stays
                        // unchanged.
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        // A nonzero code posts nothing, so the list already shown stays.
                        if (code == 0) {
                            JSONArray array = jsonObject.getJSONArray("value");
                            int length = array.length();
                            if (length == 0) {
                                // An empty array still reaches message 1 below, which sets an
                                // adapter with no rows.
                                handler.sendEmptyMessage(110);
                            }
                            Log.e("ida", "ida" + length);
                            // A new list is filled off the main thread and swapped in on the
                            // main thread, so the current adapter never sees it change.
                            ArrayList<FCBean> list = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Every key must be present, because getString throws for a
                                // missing one and the whole reply is dropped. Local names differ
                                // from their keys: companyContact is fc_sn, companyUserName is
                                // company_name and companyType is address.
                                String companyMobile = object.getString("mobile");
                                String companyTime = object.getString("createtime");
                                String companyContact = object.getString("fc_sn");
                                String companyUserName = object.getString("company_name");
                                String companyType = object.getString("address");
                                String id = object.getString("id");
                                String companyUserNames = object.getString("company_username");

                                FCBean fcBean = new FCBean(companyTime, companyType, companyContact, companyUserName, companyMobile, id, companyUserNames);
                                list.add(fcBean);
                            }
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = list;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The return icon is the only click this dialog handles, and it closes the dialog.
            case R.id.iv_dialog_return_group:
                dismiss();
                break;
            default:
                break;
        }
    }

}
