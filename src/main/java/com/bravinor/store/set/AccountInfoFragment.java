/*
 * Shows the signed-in account's profile for one of four account types held in Entity.type (2, 4, 5
 * or 6), and lets the user edit info, change the password, join or leave a company or team, bind
 * the connected drone's serial number, and pick and upload an avatar. Network calls run on
 * Entity.executorService and report back by sending numbered messages to the handler, which
 * updates the views. getAccountStatus fills string lists in the same order as the key arrays, so
 * handler cases and dialogs read fields by index. onActivityCreated binds the views before
 * onResume uses them. EventBus registration is paired between onStart and onStop.
 */
package com.bravinor.store.set;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.account.ApplyDeviceDialog;
import com.bravinor.store.set.account.ApplyDeviceGroupDialog;
import com.bravinor.store.set.account.ApplyDriverList;
import com.bravinor.store.set.account.BindDeviceDialog;
import com.bravinor.store.set.account.EditStringJoinDialog;
import com.bravinor.store.set.account.EditStringLeaveDialog;
import com.bravinor.store.set.account.UpdateInfoDialog;
import com.bravinor.store.set.account.UpdatePwDialog;
import com.bravinor.store.set.account.UploadPictureDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that renders the account page; it also acts as the click listener for the rows wired in
 * initView.
 */
public class AccountInfoFragment extends ApiListenerFragment implements View.OnClickListener {

    private ImageView joinCompany;
    private ImageView joinTeam;
    private ImageView ivIcon;
    private TextView tvJoinCompany;
    private TextView tvJoinTeam;
    private LinearLayout llTeam;
    private LinearLayout llCompany;
    private LinearLayout llUpload;
    private LinearLayout llApply;
    private LinearLayout llApplyDevice;
    private TextView tvUserName;
    private TextView tvPhone;
    private TextView FlyTime;
    private TextView flyTimes;
    private TextView flyMu;
    private TextView tvBind;
    private ImageView ivBindDevice;
    /**
     * Work statistics written by the getWorkInfo worker thread and copied into the three text
     * views only when message 2 arrives on the handler.
     */
    private String mu;
    private String air;
    private String time;
    /**
     * Built in show() with a fixed message; its positive button posts the "exit1" event.
     */
    private TextMessageNormalDialog textMessageNormalDialog;
    /**
     * Values from the account-info response, stored at the same index as their key in commonInfo,
     * so index 1 is "contacts" and index 3 is "mobile"; these two are what the handler shows as
     * name and phone.
     */
    private ArrayList<String> commonList=new ArrayList<>();
    /**
     * Filled for type 4 in team key order: index 1 is company_username, 2 is company_name, 5 is
     * team_logo_path.
     */
    private ArrayList<String> teamList=new ArrayList<>();
    /**
     * Filled for type 6 in company key order; index 3 is company_logo_path, used for the avatar.
     */
    private ArrayList<String> companyList=new ArrayList<>();
    /**
     * Filled for type 5 in driver key order: index 1 is company_name, 3 is driver_logo_path, 5 is
     * team_username.
     */
    private ArrayList<String> driverList=new ArrayList<>();
    /**
     * Filled for type 2 in factory key order; index 2 is factory_logo_path, used for the avatar.
     */
    private ArrayList<String> factoryList=new ArrayList<>();
   TextView tvLoginName;
    TextView tvLoginType;
    private View view;
    /**
     * Chooses which dialog the company button opens: true opens the leave dialog, false the join
     * dialog. Set by handler cases 0 and 1.
     */
    private boolean isJoinCompany;
    /**
     * Same choice as isJoinCompany, but for the team button; only handler case 1 (type 5) sets it.
     */
    private boolean isJoinTeam;
    /**
     * Key arrays read in order from the "value" object of the account-info response; the position
     * of each key fixes the list index the handler later reads, so reordering a key shifts every
     * index below it.
     */
    String [] factory={"factory_name","factory_id","factory_logo_path"};
    String [] team={"team_name","company_username","company_name","team_id","team_address","team_logo_path"};
    String [] company={"company_name", "company_id", "company_address","company_logo_path" ,"account_status" , "company_code_driver"};
    String [] driver={"company_username" ,"company_name", "driver_id","driver_logo_path" ,"driver_status" , "team_username", "team_name" , "createtime", "work_area" , "id_card_photo", "face_photo", "id_status" };
    /**
     * Keys common to every account type, read before the type-specific keys.
     */
    String [] commonInfo={"username","contacts","address","mobile","email","phone","otheraddress","remark","type","status","createtime","source"};
    /**
     * Container passed to onCreateView; every dialog opened here receives it.
     */
    private ViewGroup viewGroup;
    /**
     * Receives result codes from the worker threads and the dialogs that get this handler, and
     * touches views only here. It is created without an explicit looper, so it runs on the looper
     * of the thread that constructs the fragment. The type-specific cases 0, 1, 10 and 12 read
     * list entries by index, so they rely on getAccountStatus having filled the lists before
     * sending the code.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                // Bind request not granted at once; msg.obj holds the server's "value" text,
                // placed between the two string resources in the toast.
                case 6:
                    String obj6 = (String) msg.obj;
                    Toast.makeText(getActivity(), getString(R.string.applied)+obj6+getString(R.string.agree), Toast.LENGTH_SHORT).show();
                    break;
                // Bind succeeded: shows the bound label and hides the bind icon, the same state
                // onResume shows when the bound name matches.
                case 5:
                    Toast.makeText(getActivity(), getString(R.string.bind_device_success), Toast.LENGTH_SHORT).show();
                    tvBind.setVisibility(View.VISIBLE);
                    ivBindDevice.setVisibility(View.GONE);
                    break;
                case 4:
                    Toast.makeText(getActivity(), getString(R.string.leave_fail), Toast.LENGTH_SHORT).show();
                    break;
                // Leave succeeded: reloads the account info so the join/leave buttons and labels
                // are rebuilt from fresh data.
                case 3:
                    getAccountStatus();
                    Toast.makeText(getActivity(), getString(R.string.leave_success), Toast.LENGTH_SHORT).show();
                    break;

                // Work statistics ready; mu, air and time were set by getWorkInfo before it sent
                // this code.
                case 2:
                    flyMu.setText(mu);
                    flyTimes.setText(air);
                    FlyTime.setText(time);
                    break;
                case 104:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                 case 9:
                    Toast.makeText(getActivity(), getString(R.string.upload_head_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(getActivity(), getString(R.string.upload_head_success), Toast.LENGTH_SHORT).show();
                    break;
                // The polling task saw a non-empty Entity.imgHead: decodes that file path
                // downscaled, shows it at once and starts the upload.
                case 7:
                    Bitmap bitmap = getBitmap(Entity.imgHead);
                    ivIcon.setImageBitmap(bitmap);
                    upload(bitmap);
                    break;
                // Factory account (type 2): an empty logo path at index 2 falls back to the
                // default head icon, otherwise the image is downloaded and arrives later as code
                // 15.
                case 12:
                    if (factoryList.get(2).equals("")){
                        ivIcon.setImageResource(R.drawable.ic_head);
                    }else {
                        getHttpBitmap(factoryList.get(2));
                    }
                    tvUserName.setText(commonList.get(1));
                    tvPhone.setText(commonList.get(3));

                    break;
                case 10:
                    if (companyList.get(3).equals("")){
                        ivIcon.setImageResource(R.drawable.ic_head);
                    }else {
                        getHttpBitmap(companyList.get(3));
                    }
                    tvUserName.setText(commonList.get(1));
                    tvPhone.setText(commonList.get(3));
                    break;
                // Team account (type 4): index 5 is the logo path, index 1 company_username and
                // index 2 company_name. With no company username the button stays a join button;
                // otherwise the company name is shown and the button is hidden.
                case 0:
                    tvUserName.setText(commonList.get(1));
                    tvPhone.setText(commonList.get(3));
                    if (teamList.get(5).equals("")){
                        ivIcon.setImageResource(R.drawable.ic_head);
                    }else {
                        getHttpBitmap(teamList.get(5));
                    }
                    if (teamList.get(1).equals("")){
                        isJoinCompany=false;
                        joinCompany.setImageResource(R.drawable.iv_join);
                    }else {
                        tvJoinCompany.setText(teamList.get(2));
                        joinCompany.setVisibility(View.GONE);
                    }
                    break;
                // Driver account (type 5): company_name at index 1 and team_username at index 5
                // each decide, when non-empty, that the matching button becomes a leave button
                // with the name shown; when empty the label is cleared and the join icon is set.
                case 1:
                 if (driverList.get(3).equals("")){
                    ivIcon.setImageResource(R.drawable.ic_head);
                }else {
                    getHttpBitmap(driverList.get(3));
                }
                tvUserName.setText(commonList.get(1));
                tvPhone.setText(commonList.get(3));
                String companyName = driverList.get(1);
                if (!TextUtils.isEmpty(companyName)){
                    isJoinCompany=true;
                    joinCompany.setImageResource(R.drawable.iv_leave);
                    tvJoinCompany.setText(companyName);
                }else {
                    tvJoinCompany.setText("");
                    isJoinCompany=false;
                    joinCompany.setImageResource(R.drawable.iv_join);
                }
                String teamName = driverList.get(5);
                if (!TextUtils.isEmpty(teamName)){
                    isJoinTeam=true;
                    joinTeam.setImageResource(R.drawable.iv_leave);
                    tvJoinTeam.setText(teamName);
                }else {
                    tvJoinTeam.setText("");
                    isJoinTeam=false;
                    joinTeam.setImageResource(R.drawable.iv_join);
                }
                    break;
                // Bitmap downloaded by getHttpBitmap; a null bitmap from a failed decode leaves
                // the current icon unchanged.
                case 15:
                    Bitmap bmp3= (Bitmap) msg.obj;
                    if (null!=bmp3){
                        ivIcon.setImageBitmap(bmp3);
                    }
                    break;
                // Server answered with code 4 in getAccountStatus; the token check is left to
                // whoever listens for the "check_token" event.
                case 13:
                    EventBus.getDefault().post(new MessageEventBus("check_token"));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Decodes the picked file with inSampleSize 6, so the bitmap is subsampled instead of loaded
     * at full resolution, which keeps both the shown icon and the Base64 upload smaller. Only the
     * second value of inJustDecodeBounds applies, so pixels are decoded.
     */
    private Bitmap getBitmap( String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.inSampleSize = 6;
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * Registration here is undone in onStop, so events are received only while the fragment is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread because of ThreadMode.MAIN; a "refresh_device" event switches the
     * row to its bound state, like handler case 5. Other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus informationEntity) {
        if (informationEntity.getMessage().equals("refresh_device")){
            tvBind.setVisibility(View.VISIBLE);
            ivBindDevice.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads an image on the executor and hands the bitmap to the handler as code 15. A
     * malformed URL ends the task quietly, and an I/O error only prints the trace, so the icon
     * keeps its previous image.
     */
    private void getHttpBitmap( final String url) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn= (HttpURLConnection) myFileUrl.openConnection();
                    // A timeout of zero means the connect waits without a time limit.
                    conn.setConnectTimeout(0);
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is=conn.getInputStream();
                    Bitmap bmp=BitmapFactory.decodeStream(is);
                    is.close();
                    Message msg = Message.obtain();
                    msg.obj=bmp;
                    msg.what=15;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated root so initView can find child views later.
        view = inflater.inflate(R.layout.fragment_account_layout, container, false);
        viewGroup = container;
        return view;
    }

    /**
     * initView must run here, before onResume, because onResume writes to tvLoginType, tvLoginName
     * and the layout rows it binds.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        show();
    }

    /**
     * Prepares a non-cancelable notice dialog; its positive button posts "exit1" on EventBus, and
     * its other callbacks do nothing.
     */
    private void show() {
        textMessageNormalDialog = TextMessageNormalDialog.newInstance("", "该账号已在其他设备登录,请重新登录");
        textMessageNormalDialog.isVisible();
        textMessageNormalDialog.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
            @Override
            public void onClickPositive() {
                EventBus.getDefault().post(new MessageEventBus("exit1"));
            }

            @Override
            public void onClickNegative() {

            }

            @Override
            public void onDismiss() {

            }
        });
        textMessageNormalDialog.setCancelable(false);
    }

    /**
     * Runs on every resume, so the work stats and account info are reloaded each time the page
     * comes back. The account type picks which rows are shown and which list getAccountStatus
     * fills. Types 6 and 2 show the bind row; they count as bound when the stored bound company or
     * factory name equals the current name, e.g. bindCompanyName "A" with name "A" shows the bound
     * label and hides the bind icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("ida","onResume");
        tvLoginType.setText(Entity.GroupName);
        tvLoginName.setText(Entity.name);
        getWorkInfo();
        if (Entity.type==4){
            llUpload.setVisibility(View.INVISIBLE);
            getAccountStatus();
        }else
            if (Entity.type==5){
            llUpload.setVisibility(View.VISIBLE);
                llApply.setVisibility(View.GONE);
                llTeam.setVisibility(View.VISIBLE);
                getAccountStatus();
        }else

            if (Entity.type == 6) {
            llCompany.setVisibility(View.GONE);
            llUpload.setVisibility(View.INVISIBLE);
            llApplyDevice.setVisibility(View.VISIBLE);
            getAccountStatus();
            if (Entity.bindCompanyName.equals(Entity.name)) {
                tvBind.setVisibility(View.VISIBLE);
                ivBindDevice.setVisibility(View.GONE);
            } else {
                tvBind.setVisibility(View.GONE);
                ivBindDevice.setVisibility(View.VISIBLE);
            }
        } else if (Entity.type == 2) {
            llCompany.setVisibility(View.GONE);
            llUpload.setVisibility(View.INVISIBLE);
            llApplyDevice.setVisibility(View.VISIBLE);
            getAccountStatus();
            if (Entity.bindFactoryName.equals(Entity.name)) {
                tvBind.setVisibility(View.VISIBLE);
                ivBindDevice.setVisibility(View.GONE);
            } else {
                tvBind.setVisibility(View.GONE);
                ivBindDevice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the avatar polling task so it cannot keep reposting itself after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(task);
    }

    /**
     * Binds every view and wires the listeners; it has to run before any handler message arrives,
     * since each handler case writes to these fields.
     */
    private void initView() {
        tvLoginType=(TextView) view.findViewById(R.id.tv_login_type);
        tvLoginName=(TextView) view.findViewById(R.id.tv_login_name);
        tvLoginType.setText(Entity.GroupName);
        tvLoginName.setText(Entity.name);
        joinCompany = (ImageView) view.findViewById(R.id.iv_join_company);
        joinTeam = (ImageView) view.findViewById(R.id.iv_join_team);
        tvJoinCompany = (TextView) view.findViewById(R.id.tv_join_company);
        tvJoinTeam = (TextView) view.findViewById(R.id.tv_join_team);
        ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ivIcon.setOnClickListener(this);
        // The second argument of the dialog setup is 0 for company and 1 for team; the handler is
        // passed in as well, so the dialog is given a way to post result codes back here.
        joinCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isJoinCompany){
                    EditStringLeaveDialog stringJoinDialog=new EditStringLeaveDialog();
                    stringJoinDialog.editStringJoinDialog(viewGroup,0,getActivity(),handler);
                    stringJoinDialog.show(getFragmentManager(),stringJoinDialog.getTag());
                }else {
                    EditStringJoinDialog stringJoinDialog=new EditStringJoinDialog();
                    stringJoinDialog.editStringJoinDialog(viewGroup,0,getActivity(), getString(R.string.please_input_3),handler);
                    stringJoinDialog.show(getFragmentManager(),stringJoinDialog.getTag());
                }
            }
        });
        joinTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isJoinTeam){
                    EditStringLeaveDialog stringJoinDialog=new EditStringLeaveDialog();
                    stringJoinDialog.editStringJoinDialog(viewGroup,1,getActivity(),handler);
                    stringJoinDialog.show(getFragmentManager(),stringJoinDialog.getTag());
                }else {
                    EditStringJoinDialog stringJoinDialog=new EditStringJoinDialog();
                    stringJoinDialog.editStringJoinDialog(viewGroup,1,getActivity(), getString(R.string.please_input_1),handler);
                    stringJoinDialog.show(getFragmentManager(),stringJoinDialog.getTag());
                }
            }
        });
        llTeam = (LinearLayout)view. findViewById(R.id.ll_team);
        llApply = (LinearLayout)view. findViewById(R.id.ll_apply);
        llCompany = (LinearLayout) view.findViewById(R.id.ll_company);
        llUpload = (LinearLayout) view.findViewById(R.id.ll_upload);
        llApplyDevice = (LinearLayout) view.findViewById(R.id.ll_apply_device);
        llApplyDevice.setOnClickListener(this);
        llUpload.setOnClickListener(this);
        llApply.setOnClickListener(this);
        view.findViewById(R.id.ll_info).setOnClickListener(this);
        view.findViewById(R.id.ll_pw).setOnClickListener(this);
        tvUserName = (TextView) view.findViewById(R.id.tv_username);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvBind = (TextView) view.findViewById(R.id.tv_bind);
        ivBindDevice = (ImageView)view.findViewById(R.id.iv_device);
        joinCompany.setVisibility(View.VISIBLE);
        FlyTime = (TextView) view.findViewById(R.id.fly_time);
        flyTimes = (TextView) view.findViewById(R.id.fly_times);
        flyMu = (TextView) view.findViewById(R.id.fly_mu);
        // Logout is posted as an "exit" event rather than handled here.
        view.findViewById(R.id.bt_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
           EventBus.getDefault().post(new MessageEventBus("exit"));
            }
        });
    }

    /**
     * Asks the driver-status endpoint for the current token. From the parsed "value" it sends one
     * code for company state (111 when driver_status is 1 or 4, 114 otherwise) and one for team
     * state (112 with the team username, 113 when it is empty).
     */
    private void getDriverStatus(){
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token",Entity.token);
                String s = new HttpUtil().sendPost(Entity.url_driver_status, builder);
                Log.e("ida","getDriverStatus"+s);
                if (s != null && s.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("code");
                        if (code==0){
                            JSONObject value = jsonObject.getJSONObject("value");
                            int driver_status = value.getInt("driver_status");
                            String company_name = value.getString("company_name");
                            String team_username = value.getString("team_username");
                            if (driver_status==1||driver_status==4){
                                Message message = Message.obtain();
                                message.obj=company_name;
                                message.what=111;
                                handler.sendMessage(message);
                                Log.e("ida","已加入公司，可离职");
                            }else {
                                Message message = Message.obtain();
                                message.what=114;
                                handler.sendMessage(message);
                                Log.e("ida","没有加入公司");
                            }
                            if (team_username.equals("")){
                                Message message = Message.obtain();
                                message.what=113;
                                handler.sendMessage(message);
                                Log.e("ida","没有加入植保队");
                            }else {
                                Message message = Message.obtain();
                                message.obj=team_username;
                                message.what=112;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Loads the account info and turns it into the indexed lists. All five lists are cleared first
     * so indexes match the key arrays again. The common keys are read, then only the array for the
     * current Entity.type, and one handler code is sent (0, 1, 10 or 12). A missing key throws
     * JSONException before the message is sent, so the views are not updated and the lists stay
     * partly filled. Response code 4 sends code 13 instead.
     */
    private void getAccountStatus(){
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                HttpUtil httpUtil = new HttpUtil();
                String s = httpUtil.sendPost(Entity.URLQueryInfo, builder);
                Log.e("ida","getAccountStatus"+s);
                // A null or empty response ends the task with no message, so the views keep their
                // earlier values.
                if (TextUtils.isEmpty(s))
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (0 == code) {
                       commonList.clear();
                       teamList.clear();
                       driverList.clear();
                       companyList.clear();
                       factoryList.clear();
                        JSONObject value = jsonObject.getJSONObject("value");
                        for (int i = 0; i < commonInfo.length; i++) {
                            String fieldValue=value.getString(commonInfo[i]);
                            commonList.add( fieldValue);
                        }
                        Log.d("ida", "commonList******"+commonList.size());
                        if (Entity.type==4) {
                            for (int i = 0; i < team.length; i++) {
                                String fieldValue = value.getString(team[i]);
                                teamList.add(fieldValue);
                            }
                            Message message = Message.obtain();
                            message.what = 0;
                            handler.sendMessage(message);
                        }else if(Entity.type==5){
                            for (int i = 0; i < driver.length; i++) {
                                String fieldValue = value.getString(driver[i]);
                                driverList.add(fieldValue);
                            }
                            Message message = Message.obtain();
                            message.what = 1;
                            handler.sendMessage(message);
                        }else
                            if(Entity.type==6){
                            for (int i = 0; i < company.length; i++) {
                                String fieldValue = value.getString(company[i]);
                                companyList.add(fieldValue);
                            }
                            Message message = Message.obtain();
                            message.what = 10;
                            handler.sendMessage(message);
                        }else
                            if(Entity.type==2){
                            for (int i = 0; i < factory.length; i++) {
                                String fieldValue = value.getString(factory[i]);
                                factoryList.add(fieldValue);
                            }
                            Message message = Message.obtain();
                            message.what = 12;
                            handler.sendMessage(message);
                        }
                    }
                    if (4 == code) {
                      handler.sendEmptyMessage(13);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches clicks from the rows that initView registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the common list together with the type-specific list, so the info dialog gets
            // both sets of values in key-array order. For any other type the dialog is shown
            // without that setup call.
            case R.id.ll_info:
                UpdateInfoDialog updateInfoDialog=new UpdateInfoDialog();
                if (Entity.type == 4) {
                    updateInfoDialog.editStringJoinDialog(viewGroup, getActivity(),commonList,teamList);
                } else if (Entity.type == 5){
                    updateInfoDialog.editStringJoinDialog(viewGroup, getActivity(),commonList,driverList);
                }else if (Entity.type == 6){
                    updateInfoDialog.editStringJoinDialog(viewGroup, getActivity(),commonList,companyList);
                }else if (Entity.type == 2){
                    updateInfoDialog.editStringJoinDialog(viewGroup, getActivity(),commonList,factoryList);
                }
                updateInfoDialog.show(getFragmentManager(), updateInfoDialog.getTag());
                break;
            case R.id.ll_pw:
                UpdatePwDialog updatePwDialog = new UpdatePwDialog();
                updatePwDialog.editStringJoinDialog(viewGroup, getActivity());
                updatePwDialog.show(getFragmentManager(), updatePwDialog.getTag());
                break;
            // Type 6 opens the device request dialog, type 4 the driver application list and type
            // 2 the device group dialog; type 5 does nothing, and onResume hides this row for that
            // type.
            case R.id.ll_apply:
                if (Entity.type == 6) {
                    ApplyDeviceDialog applyDeviceDialog = new ApplyDeviceDialog();
                    applyDeviceDialog.applyDeviceDialog(viewGroup, getActivity());
                    applyDeviceDialog.show(getFragmentManager(), applyDeviceDialog.getTag());
                } else if (Entity.type == 4) {
                    ApplyDriverList applyDriverList = new ApplyDriverList();
                    applyDriverList.ApplyDriverList(viewGroup, getActivity());
                    applyDriverList.show(getFragmentManager(), applyDriverList.getTag());
                } else if (Entity.type == 2) {
                    ApplyDeviceGroupDialog applyDeviceDialog = new ApplyDeviceGroupDialog();
                    applyDeviceDialog.applyDeviceDialog(viewGroup, getActivity());
                    applyDeviceDialog.show(getFragmentManager(), applyDeviceDialog.getTag());
                }
                break;
            case R.id.ll_upload:
                UploadPictureDialog uploadPictureDialog = new UploadPictureDialog();
                uploadPictureDialog.editStringJoinDialog(viewGroup, getActivity());
                uploadPictureDialog.setCancelable(false);
                uploadPictureDialog.show(getFragmentManager(), uploadPictureDialog.getTag());
                break;
            // A visible bound label means the device is already bound, so the click is ignored.
            // Otherwise the serial number is read only while the drone is connected; a
            // disconnected drone leaves it "", and "" or "N/A" shows a connect-first toast instead
            // of the bind dialog.
            case R.id.ll_apply_device:
                if (tvBind.getVisibility() == View.VISIBLE) {
                    Log.e("ida", "绑定设备不处理");
                    return;
                }
                ParamEntity paramEntity = ParamEntity.getInstance(getActivity());
                String serialNumber = "";
                if (getDrone().isConnected()) {
                    serialNumber = paramEntity.getSerialNumber();
                }
                if (serialNumber.equals("") || serialNumber.equals("N/A")) {
                    Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
                    return;
                }

                BindDeviceDialog bindDeviceDialog = new BindDeviceDialog();
                String finalSerialNumber = serialNumber;
                bindDeviceDialog.editStringJoinDialog(viewGroup, getActivity(), finalSerialNumber);
                bindDeviceDialog.show(getFragmentManager(), bindDeviceDialog.getTag());
                break;
            // Starts the picker, then restarts the polling task so only one copy runs; the task
            // watches for the picked path every 500 ms.
            case R.id.iv_icon:

                selectPicture(4);
                handler.removeCallbacks(task);
                handler.postDelayed(task, 500);

                break;

            default:
                break;
        }
    }
    /**
     * Asks for storage permission if it is missing, but still launches the picker in the same call
     * without waiting for the answer. The result is delivered to the activity, since
     * startActivityForResult is called on it with this request code.
     */
    private void selectPicture(final int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        //创建一个图片附件的intent
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Cleared first so the polling task does not act on a path left from an earlier pick.
        Entity.imgHead ="";
        //启动该intent时的请求码，用户接受返回结果时使用
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Polls every 500 ms for Entity.imgHead to become non-empty. It reposts itself first and only
     * then removes its callbacks when a path appears, so the removal also cancels the repost just
     * queued and the polling stops after a single code 7.
     */
    private Runnable task = new Runnable() {
        public void run() {
            handler.postDelayed(this,500);
            if (!Entity.imgHead.equals("")){
                handler.sendEmptyMessage(7);
                handler.removeCallbacks(task);
            }
        }
    };
    /**
     * Builds a multipart form with the Base64 avatar, a type label chosen from Entity.type (4
     * team, 5 driver, 6 company, 2 factory), the token and the account name, then posts it on the
     * executor. Response code 0 sends 8, any other code sends 9, and an empty response sends 11.
     */
    private void  upload(Bitmap rbm){
        MultipartBody.Builder builder=new  MultipartBody.Builder();//创建requestBody
        //设置表单数据
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("avatar",Utils.Bitmap2StrByBase64(rbm));
        if (Entity.type==4){
            builder.addFormDataPart("type","team");
        }
        if (Entity.type==5){
            builder.addFormDataPart("type","driver");
        }
        if (Entity.type==6){
            builder.addFormDataPart("type","company");
        }
        if (Entity.type==2){
            builder.addFormDataPart("type","factory");
        }
        builder.addFormDataPart("token", Entity.token);
        builder.addFormDataPart("param",Entity.name);
        final RequestBody requestBody=builder.build();
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                String s = httpUtil.sendImgPost(Entity.urlUploadHead, requestBody);
                Log.e("ida","上传头像"+s);
                if (TextUtils.isEmpty(s)){
                    handler.sendEmptyMessage(11);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("ida","上传头像的结果"+jsonObject);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        handler.sendEmptyMessage(8);
                    }else {
                        handler.sendEmptyMessage(9);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Registers the connected drone's serial number as FC_SN, after the same connect-first check
     * as the bind row. Code 0 sends handler code 5 with the server's value; any other code sends 6
     * with it, and that value appears in the toast.
     */
    private void deviceRegister() {
        ParamEntity paramEntity = ParamEntity.getInstance(getActivity());
        String serialNumber = "";
        if (getDrone().isConnected()) {
            serialNumber = paramEntity.getSerialNumber();
        }
        if (serialNumber.equals("") || serialNumber.equals("N/A")) {
            Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
            return;
        }
        final String  number = serialNumber;
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {

                FormBody.Builder builder1 = new FormBody.Builder();
                builder1.add("token", Entity.token);
                Log.e("ida","reeee"+number);
                builder1.add("FC_SN", number);
                HttpUtil httpUtil = new HttpUtil();
                String s = httpUtil.sendPost(Entity.URLRegisterDevice, builder1);
                Log.e("ida", "deviceRegister" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code==0){
                        String value = jsonObject.getString("value");
                        Message message = Message.obtain();
                        message.obj=value;
                        message.what=5;
                        handler.sendMessage(message);
                    }else {

                        String value = jsonObject.getString("value");
                        Message message = Message.obtain();
                        message.obj=value;
                        message.what=6;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }
    /**
     * Loads the acres, duration and fc statistics into mu, time and air on the worker thread, then
     * sends code 2 so the handler writes them into the views on its own thread. An empty response
     * or a non-zero code leaves the old figures shown.
     */
    private void getWorkInfo() {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                HttpUtil httpUtil = new HttpUtil();
                String s = httpUtil.sendPost(Entity.URLInfoWork, builder);
                Log.e("ida", "getWorkInfo" + s);
                if (TextUtils.isEmpty(s)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (0 == code) {
                        JSONObject value = jsonObject.getJSONObject("value");
                        mu =value.getString("acres");
                        time =value.getString("duration");
                        air =value.getString("fc");
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
