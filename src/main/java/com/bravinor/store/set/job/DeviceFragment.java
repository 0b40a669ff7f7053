/*
 * Shows a dialog listing devices, flyers or teams, chosen by type. The list is fetched with a
 * token-bearing POST on a shared executor and shown in a RecyclerView through DeviceAdapter.
 * ininParam must run first to set type, context and the value handed to the adapter.
 * onCreateDialog then inflates the layout, registers on the default EventBus and starts one fetch.
 * Each worker posts the raw response to handler, which parses it and installs the adapter. When a
 * "closeFragment" event arrives, the chosen name is re-posted under a type-specific message and
 * the dialog dismisses itself; onDestroy unregisters from the bus.
 */
package com.bravinor.store.set.job;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.set.adapter.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment extends DialogFragment implements View.OnClickListener {
    private View view;
    /**
     * Selects the list: 0 devices, 1 flyers, 2 teams; any other value shows no list and starts no
     * request.
     */
    private int type;
    private Context mContext;
    /**
     * Passed unchanged to every DeviceAdapter built here.
     */
    private String value;
    private RecyclerView rvDevice;
    /**
     * Display lists given to the adapter; each starts with "全部" followed by one entry per server
     * record.
     */
    private List<String > deviceName,flyerName,teamName;
    private TextView tvType;
    /**
     * Hold name and username per record for devices and flyers; they are filled here but not read
     * elsewhere in this class.
     */
    private List<DeviceBean> deviceList;
    private List<FlyerBean> flyerList;


    /**
     * Must be called before the dialog is created, since init reads mContext and type when the
     * content view is built; returns this so it can be chained.
     */
    public DeviceFragment ininParam(Context context,int type,String value) {
        this.type = type;
        this.mContext = context;
        this.value = value;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = buildDialog(savedInstanceState);
        return builder.create();
    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        // Registers here so the subscription exists as soon as the dialog is built; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        return new AlertDialog.Builder(getActivity(), R.style.Transparent).setView(generateContentView(savedInstanceState));
    }

    protected View generateContentView(Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog.setView supplies the container.
        view = getActivity().getLayoutInflater().inflate(R.layout.device_layout, null);
        init(savedInstanceState);
        return view;
    }
    private void init(Bundle savedInstanceState) {
        view.findViewById(R.id.iv_device_back).setOnClickListener(this);
        rvDevice = view.findViewById(R.id.rv_device);
        tvType = view.findViewById(R.id.tv_type);
        rvDevice.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(mContext.getDrawable(R.drawable.ic_expandable_listview_divider));
        rvDevice.addItemDecoration(dividerItemDecoration);
        // Each case starts one background request, and the list fills later when handler receives
        // the response; case 2 leaves tvType's text as inflated.
        switch (type){
            case 0:
                tvType.setText("设备");
                getDevices();
                break;
            case 1:
                tvType.setText("飞手");
                getFlyer();
                break;
            case 2:
                getTeam();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus) {
        // The selected name arrives in the "value" extra and is forwarded under DeviceValue,
        // FlyerValue or TeamValue according to type, so listeners can tell which picker answered.
        if (messageEventBus.getMessage().equals("closeFragment")) {
            String name = messageEventBus.getStringExtra("value");
            switch (type){
                case 0:
                    EventBus.getDefault().post(new MessageEventBus("DeviceValue").putExtra("value",name));
                    break;
                case 1:
                    EventBus.getDefault().post(new MessageEventBus("FlyerValue").putExtra("value",name));
                    break;
                case 2:
                    EventBus.getDefault().post(new MessageEventBus("TeamValue").putExtra("value",name));
                    break;
            }
            // Dismisses on every "closeFragment" event, even when type matches no case.
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in buildDialog so the bus stops delivering to this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon closes the dialog without posting any selection event.
            case R.id.iv_device_back:
                dismiss();
                break;
        }
    }

    /**
     * 获取当前用户绑定的所有设备
     */
    private void getDevices() {
        // Runs off the main thread because sendPost blocks, and hands the response back through
        // handler; inside run, value is the response body and shadows the field.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                HttpUtil httpUtil = new HttpUtil();
                String value = httpUtil.sendPost(Entity.urlDeviceAll, builder);
                Message message = Message.obtain();
                // what=1 marks a device response; the what codes do not follow type numbering
                // (flyer 0, device 1, team 2).
                message.what = 1;
                message.obj = value;
                handler.sendMessage(message);
            }
        });
    }
    private void getFlyer() {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                HttpUtil httpUtil = new HttpUtil();
                String value = httpUtil.sendPost(Entity.urlFlyerAll, builder);
                Message message = Message.obtain();
                message.what = 0;
                message.obj = value;
                handler.sendMessage(message);
            }
        });
    }
    private void getTeam() {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                HttpUtil httpUtil = new HttpUtil();
                String value = httpUtil.sendPost(Entity.urlCompanyAll, builder);
                Message message = Message.obtain();
                message.what = 2;
                message.obj = value;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that
     * constructs the fragment; handleMessage runs there, where it updates rvDevice.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String flyer = (String) msg.obj;
                    Log.e("ida","flyer"+flyer);
                    try {
                        JSONObject jsonObject = new JSONObject(flyer);
                        int code = jsonObject.getInt("code");
                        // Only code 0 rebuilds the lists; for example, a value array with
                        // usernames a and b yields flyerName ["全部","a","b"] and two FlyerBean
                        // entries.
                        if (code==0){
                            JSONArray flyerArray = jsonObject.getJSONArray("value");
                            flyerName = new ArrayList<>();
                            flyerName.add("全部");
                            int length = flyerArray.length();
                            // Sized to the array length since one bean is added per record.
                            flyerList = new ArrayList<>(length);
                            for (int i=0;i<length;i++){
                                flyerList.add(new FlyerBean(flyerArray.getJSONObject(i).getString("name"),flyerArray.getJSONObject(i).getString("username")));
                                flyerName.add(flyerArray.getJSONObject(i).getString("username"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Set after the try whatever the code or parse outcome, using whatever
                    // flyerName holds at that point.
                    DeviceAdapter adapter = new DeviceAdapter(mContext, flyerName,value);
                    rvDevice.setAdapter(adapter);
                    break;
                case 1:
                    String device = (String) msg.obj;
                    Log.e("ida","device"+device);
                    try {
                        JSONObject jsonObject = new JSONObject(device);
                        int code = jsonObject.getInt("code");
                        if (code==0){
                            JSONArray deviceArray = jsonObject.getJSONArray("value");
                            int length = deviceArray.length();
                            // Unlike the flyer and team cases, an empty device array or a non-zero
                            // code leaves the RecyclerView without a new adapter.
                            if (length!=0){
                                deviceName = new ArrayList<>();
                                deviceName.add("全部");
                                deviceList = new ArrayList<>(length);
                                for (int i=0;i<length;i++){
                                    deviceList.add(new DeviceBean(deviceArray.getJSONObject(i).getString("name"),deviceArray.getJSONObject(i).getString("username")));
                                    deviceName.add(deviceArray.getJSONObject(i).getString("username"));
                                }
                                DeviceAdapter deviceAdapter = new DeviceAdapter(mContext, deviceName,value);
                                rvDevice.setAdapter(deviceAdapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String team = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(team);
                        int code = jsonObject.getInt("code");
                        if (code==0){
                            JSONArray teamArray = jsonObject.getJSONArray("value");
                            teamName = new ArrayList<>();
                            teamName.add("全部");
                            for (int i=0;i<teamArray.length();i++){
                                // Teams are shown by their "name" field, whereas devices and
                                // flyers show "username".
                                teamName.add(teamArray.getJSONObject(i).getString("name"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // As with flyers, the adapter is set even when the code is non-zero or parsing
                    // failed.
                    DeviceAdapter teamAdapter = new DeviceAdapter(mContext, teamName,value);
                    rvDevice.setAdapter(teamAdapter);
                    break;
            }
        }
    } ;


}
