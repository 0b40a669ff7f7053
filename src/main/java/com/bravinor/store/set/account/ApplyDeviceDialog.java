/*
 * Shows a dialog with two tabs of pending applications, accounts and devices, each in its own
 * RecyclerView, and loads them from the server. Each request runs on Entity.executorService only
 * when Entity.type is 6. It parses the JSON array into a new bean list and posts it to the
 * handler, which builds a fresh adapter: what 102 fills the account list and what 1 the device
 * list. Adapters report an approve or refuse with what 105, and the handler shows the text as a
 * toast and reloads the tab chosen by isCheckAccount. applyDeviceDialog must be called before the
 * view is created, because layout managers and adapters use the context it stores.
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
 * 审批账号申请和申请机头
 *
 */
public class ApplyDeviceDialog extends DialogFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private ViewGroup parent;
    private RecyclerView rvAccount;
    private RecyclerView rcDevice;
    /**
     * Replaced on each load, never appended to, so it always refers to the list held by the
     * current account adapter.
     */
    private ArrayList<CompanyBean> companyList = new ArrayList<>();
    private ArrayList<FCBean> fcBeans = new ArrayList<>();
    /**
     * True while the account tab is selected, and it picks which list is reloaded after a 105
     * result; it starts true to match the first load in initView.
     */
    private boolean isCheckAccount = true;
    private TextView tvAccount;
    private TextView tvDevice;
    /**
     * Runs on the main thread; worker threads fill new lists and then post them here, so
     * adapters are created only on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Codes: 1 is the device list, 102 the account list and 105 a result text; 110, sent
            // for an empty reply, matches no case and is ignored.
            switch (msg.what) {
                case 1:
                    fcBeans = (ArrayList<FCBean>) msg.obj;
                    // A new adapter per load replaces the old one, so no notify call is needed; it
                    // gets this handler so its results come back as 105.
                    rcDevice.setAdapter(new ApplyDeviceAdapter(context, fcBeans, handler));
                    break;
                case 102:
                    companyList = (ArrayList<CompanyBean>) msg.obj;
                    rvAccount.setAdapter(new PlantApplyAdapter(context, companyList, handler));
                    Log.e("ida", "company" + companyList.size());
                    break;
                case 105:
                    String result = (String) msg.obj;
                    // A result can arrive after the dialog is detached; then no toast is shown,
                    // but the reload still runs.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                    if (isCheckAccount) {
                        requestApplyList();
                    } else {
                        requestApplyDevice();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Acts as a setter rather than a constructor; call it before showing the dialog so context is
     * set when onCreateView runs initView.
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
            // The dialog width is 60% of the real display width, which getRealMetrics measures
            // including system bar areas; a 1920 px display gives (int)(1920 * 0.6) = 1152.
            Display screenDisplay = DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm = new DisplayMetrics();
            screenDisplay.getRealMetrics(dm);
            int width = dm.widthPixels;
            DisplayMetrics dm2 = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (width * 0.6);
            dialogWindow.setAttributes(lp);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_device_layout, container);
        initView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    private void initView(View view) {
        tvAccount = (TextView) view.findViewById(R.id.tv_account_nav);
        tvAccount.setOnClickListener(this);
        tvDevice = (TextView) view.findViewById(R.id.tv_device_nav);
        tvDevice.setOnClickListener(this);
        rvAccount = (RecyclerView) view.findViewById(R.id.rv_apply_account);
        rcDevice = (RecyclerView) view.findViewById(R.id.rv_apply_device);
        rvAccount.setLayoutManager(new LinearLayoutManager(context));
        rcDevice.setLayoutManager(new LinearLayoutManager(context));
        view.findViewById(R.id.iv_dialog_return).setOnClickListener(this);
        // Only the account list is loaded on open; the device list is first loaded when its tab is
        // clicked.
        requestApplyList();
    }

    private void requestApplyList() {
        // For any other Entity.type nothing is requested and the account list stays as it was.
        if(Entity.type==6) {
            Entity.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("token", Entity.token);
                    builder.add("type", "team");
                    String json = new HttpUtil().sendPost(Entity.urlApplyListGcs, builder);
                    // A null reply is skipped; a non-JSON reply throws JSONException here and is
                    // only logged.
                    if (json == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        // A nonzero code posts nothing, leaving the shown list unchanged.
                        if (code == 0) {
                            JSONArray array = jsonObject.getJSONArray("value");
                            int length = array.length();
                            if (length == 0) {
                                // An empty array still falls through to the loop, so message 102
                                // posts an empty list and the view is cleared.
                                handler.sendEmptyMessage(110);
                            }
                            // Rows are collected into a fresh list on the worker thread; the
                            // current adapter keeps the old one until the handler swaps it.
                            ArrayList<CompanyBean> list = new ArrayList<>();
                            Log.e("ida", "ida" + length);
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Every key is read with getString, which throws if the key is
                                // missing, so one bad row discards the whole reply.
                                String companyMobile = object.getString("mobile");
                                String companyTime = object.getString("updatetime");
                                String companyContact = object.getString("contacts");
                                String companyUserName = object.getString("username");
                                String companyType = object.getString("type");
                                // Arguments go in the order mobile, updatetime, contacts,
                                // username, type.
                                CompanyBean companyBean = new CompanyBean(companyMobile, companyTime, companyContact, companyUserName, companyType);
                                list.add(companyBean);
                                Log.e("ida", "add" + i);
                            }
                            // The new list travels as obj and the handler stores it in the
                            // field.
                            Message message = Message.obtain();
                            message.what = 102;
                            message.obj = list;
                            Log.e("ida", "comPany" + list.size());
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void requestApplyDevice() {
        if(Entity.type==6) {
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
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        // Same flow as requestApplyList, but with a different endpoint, no type
                        // field and result code 1.
                        if (code == 0) {
                            JSONArray array = jsonObject.getJSONArray("value");
                            int length = array.length();
                            if (length == 0) {
                                handler.sendEmptyMessage(110);
                            }
                            Log.e("ida", "ida" + length);
                            ArrayList<FCBean> list = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Local names do not match the keys they hold: companyContact
                                // holds fc_sn, companyUserName holds company_name and companyType
                                // holds address.
                                String companyMobile = object.getString("mobile");
                                String companyTime = object.getString("createtime");
                                String companyContact = object.getString("fc_sn");
                                String companyUserName = object.getString("company_name");
                                String companyType = object.getString("address");
                                String id = object.getString("id");
                                String companyUserNames = object.getString("company_username");

                                // Passed in the order createtime, address, fc_sn, company_name,
                                // mobile, id, company_username.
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
        // Tab clicks set the highlight colour, the visible list and isCheckAccount before
        // requesting, so a later 105 result reloads the tab now shown.
        switch (v.getId()) {
            case R.id.tv_account_nav:
                tvAccount.setTextColor(Color.parseColor("#5e79ec"));
                tvDevice.setTextColor(Color.parseColor("#ffffff"));
                isCheckAccount = true;
                rvAccount.setVisibility(View.VISIBLE);
                rcDevice.setVisibility(View.GONE);
                requestApplyList();
                break;
            case R.id.tv_device_nav:
                tvDevice.setTextColor(Color.parseColor("#5e79ec"));
                tvAccount.setTextColor(Color.parseColor("#ffffff"));
                isCheckAccount = false;
                rcDevice.setVisibility(View.VISIBLE);
                rvAccount.setVisibility(View.GONE);
                requestApplyDevice();
                break;
            case R.id.iv_dialog_return:
                dismiss();
                break;
            default:
                break;
        }
    }

}
