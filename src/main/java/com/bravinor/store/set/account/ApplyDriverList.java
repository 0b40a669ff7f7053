/*
 * Shows a dialog listing pending applications to join the logged-in account, and picks the list by
 * Entity.type: type 4 loads DriverBean rows, type 6 loads CompanyBean rows for a team request, and
 * other types load nothing. The caller first calls ApplyDriverList to hand over the parent and
 * context. onCreateDialog then inflates the layout, and initView starts the load. The request runs
 * on Entity.executorService, parses the JSON reply and hands a new list to the handler, which
 * swaps it into the RecyclerView on the handler's thread. The adapters also get the handler, and a
 * 105 message shows a toast and reloads the list.
 */
package com.bravinor.store.set.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.ui.dialog.CustomDialog;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDriverList extends DialogFragment {
    /**
     * Set only by ApplyDriverList and used as the inflation parent, with attachToRoot false, so
     * the view is not added to it.
     */
    private ViewGroup parent;
    private Activity activity;
    /**
     * The caller's context, used for the layout manager and both adapters; while it is null,
     * initView requests nothing.
     */
    private Context context;
    private RecyclerView rvApply;
    /**
     * Both lists start empty and are replaced, never appended to, each time the handler receives
     * 101 or 102.
     */
    private ArrayList<DriverBean> driverList = new ArrayList<>();
    private ArrayList<CompanyBean> companyList = new ArrayList<>();

    /**
     * Despite its name this is a void method, not a constructor, so it runs only when called; it
     * must be called before the dialog is created, because onCreateDialog reads parent and
     * initView reads context.
     */
    public void ApplyDriverList(ViewGroup v, Context context) {
        this.parent = v;
        this.context = context;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_apply_driver_layout, parent, false);
        // initView runs before the dialog is built, so the request may already be in flight while
        // the window is being sized.
        initView(view);
        Dialog dialog = new CustomDialog.Builder(activity)
                .setContentView(view)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            // The width is 60% of the real display width, truncated, e.g. a 1920 px wide display
            // gives (int)(1920 * 0.6) = 1152 px; getRealMetrics measures the whole display,
            // including system bar areas.
            DisplayMetrics dm = new DisplayMetrics();
            Display display = DialogUtils.getDisplay(getActivity());
            display.getRealMetrics(dm);
            int width = dm.widthPixels;
            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = (int) (width * 0.6);
            window.setAttributes(windowParams);
        }
        return dialog;
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment; worker results are posted here so the RecyclerView is only touched on that thread.
     * Other codes, including the 110 sent for an empty reply, match no case and are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:  //获取到司机申请列表
                    // The cast relies on the worker sending an ArrayList<DriverBean> with 101; any
                    // other object type would throw ClassCastException here.
                    driverList = (ArrayList<DriverBean>) msg.obj;
                    rvApply.setAdapter(new ApplyAdapter(context, driverList, handler));
                    break;
                case 102:
                    companyList = (ArrayList<CompanyBean>) msg.obj;
                    // Company rows use their own adapter type and replace any driver rows shown
                    // before.
                    rvApply.setAdapter(new PlantApplyAdapter(context, companyList, handler));
                    Log.e("ida", "company" + companyList.size());
                    break;
                case 105:
                    // A 105 message must carry a String; the toast is skipped while the fragment
                    // is detached, but the reload still runs.
                    String code = (String) msg.obj;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), code, Toast.LENGTH_SHORT).show();
                    }
                    requestApplyList();
                    break;
            }
        }
    };

    /**
     * Does nothing unless Entity.type is 4 or 6. A failure ends quietly: a null reply, a code
     * other than 0 or a JSONException sends no list message, so the rows already shown stay.
     */
    private void requestApplyList() {
        if (Entity.type == 4 || Entity.type == 6) {
            Entity.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    FormBody.Builder builder = new FormBody.Builder();
                    // Both requests send the token; type 6 also adds type=team before it posts.
                    builder.add("token", Entity.token);
                    switch (Entity.type) {
                        case 4:
                            String sendPost = new HttpUtil().sendPost(Entity.urlApplyList, builder);
                            Log.e("ida", "res" + sendPost);
                            if (sendPost == null) {
                                break;
                            }
                            try {
                                JSONObject object = new JSONObject(sendPost);
                                int code = object.getInt("code");
                                if (code == 0) {
                                    JSONArray jsonArray = object.getJSONArray("value");
                                    int len = jsonArray.length();
                                    // An empty array still yields an empty list and still sends
                                    // 101, so the adapter is replaced with an empty one.
                                    if (len == 0) {
                                        handler.sendEmptyMessage(110);
                                    }
                                    // A new list is filled on the worker thread and handed to the
                                    // main thread, which swaps it in.
                                    ArrayList<DriverBean> newDriverList = new ArrayList<>();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // getString throws JSONException when a key is absent, so
                                        // one incomplete entry drops every entry of this reply.
                                        String driver_contacts = jsonObject.getString("driver_contacts");
                                        String credential = jsonObject.getString("credential");
                                        String driver_logo_path = jsonObject.getString("driver_logo_path");
                                        String id_card_front = jsonObject.getString("id_card_front");
                                        String driver_mobile = jsonObject.getString("driver_mobile");
                                        String driver_username = jsonObject.getString("driver_username");
                                        String updatetime = jsonObject.getString("updatetime");
                                        String id_card_reverse = jsonObject.getString("id_card_reverse");
                                        // The argument order must match the DriverBean
                                        // constructor; all eight are Strings, so a swapped pair
                                        // would still compile.
                                        DriverBean driverBean = new DriverBean(driver_contacts, credential, driver_logo_path, id_card_front, driver_mobile, driver_username, updatetime, id_card_reverse);
                                        newDriverList.add(driverBean);
                                    }
                                    Message msg = Message.obtain();
                                    msg.what = 101;
                                    msg.obj = newDriverList;
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            // The builder is created fresh for each run, so this filter never
                            // reaches a type 4 request.
                            builder.add("type", "team");
                            String result = new HttpUtil().sendPost(Entity.urlApplyListGcs, builder);
                            if (result == null) {
                                break;
                            }
                            try {
                                JSONObject object = new JSONObject(result);
                                int code = object.getInt("code");
                                if (code == 0) {
                                    JSONArray jsonArray = object.getJSONArray("value");
                                    int len = jsonArray.length();
                                    if (len == 0) {
                                        handler.sendEmptyMessage(110);
                                    }
                                    ArrayList<CompanyBean> newCompanyList = new ArrayList<>();
                                    Log.e("ida", "ida" + len);
                                    for (int i = 0; i < len; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String mobile = jsonObject.getString("mobile");
                                        String updatetime = jsonObject.getString("updatetime");
                                        String contacts = jsonObject.getString("contacts");
                                        String username = jsonObject.getString("username");
                                        String type = jsonObject.getString("type");
                                        CompanyBean companyBean = new CompanyBean(mobile, updatetime, contacts, username, type);
                                        newCompanyList.add(companyBean);
                                        Log.e("ida", "add" + i);
                                    }
                                    Message msg = Message.obtain();
                                    msg.what = 102;   //表示企业的
                                    msg.obj = newCompanyList;
                                    Log.e("ida", "comPany" + newCompanyList.size());
                                    handler.sendMessage(msg);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Finds the list, attaches a vertical LinearLayoutManager and requests data; the request is
     * skipped if the view is missing or context was never set, and the list then stays empty.
     */
    private void initView(View view) {
        rvApply = view.findViewById(R.id.rv_apply_person);
        if (rvApply != null) {
            if (context != null) {
                rvApply.setLayoutManager(new LinearLayoutManager(context));
                requestApplyList();

            }
            Log.e("ida", "context");
        } else {
            Log.e("ida", "reeer");
        }
    }

    /**
     * Only calls super; a worker reply that arrives after this is still delivered to the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
