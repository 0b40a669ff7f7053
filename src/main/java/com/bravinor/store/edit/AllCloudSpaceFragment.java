/*
 * Hosts a cloud page and a near page in the cloud_fragment container and switches between them
 * from a radio group, keeping the choice in the static cloudLocation index (0 cloud, 1 near) so it
 * outlives this fragment. Every switch clears near-area state in the shared EntityState singleton,
 * sets its area type and posts event-bus messages for other screens. A share toggle flips an icon,
 * may announce the change by speech, sends the new state to the server on Entity.executorService
 * and stores the result in the "isShare" preferences through a handler. The listeners exist only
 * after initView wires them, and onActivityCreated calls it once the preferences and page list are
 * ready.
 */
package com.bravinor.store.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCloudSpaceFragment extends Fragment {
    private FragmentManager fragmentManager;

    private Fragment fragment;
    private RadioButton rbCloud,rbNear;
    /**
     * Static index into fragments, 0 for the cloud page and 1 for the near page; being static, it
     * carries the last choice into the next instance, where initView and selectSet compare it with
     * the radio group's checked button.
     */
    public static int cloudLocation = 0;
    private FragmentTransaction transaction;
    private static final String TAG = "AllCloudSpaceFragment";

    /**
     * Holds the two page instances, which are reused on every switch rather than recreated.
     */
    private List<Fragment> fragments;
    private ImageView ivShare;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private LinearLayout llShare;
    /**
     * Target share state, 1 on and 0 off, set on the UI thread by the share click and read later
     * by the background request and by handler message 0.
     */
    private int share;


    /**
     * Static, so a single 500 ms window is shared by every listener here and by any other caller
     * of isFastDoubleClick.
     */
    private static long lastClickTime;

    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up its widgets after onCreateView has returned.
        view = inflater.inflate(R.layout.all_cloud_layout, container, false);
        return view;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        // the pages sit in this fragment's own view, so they belong to its child manager
        fragmentManager = getChildFragmentManager();
        fragments = new ArrayList<>();
        transaction = fragmentManager.beginTransaction();
        // The order fixes the indexes that cloudLocation uses: cloud at 0, near at 1.
        Collections.addAll(fragments, createSpaceCloud(),createSpaceNear());
        sp = getActivity().getSharedPreferences("isShare", Context.MODE_PRIVATE);
        edit = sp.edit();
        // initView must run last, since it reads fragments, fragmentManager and sp, all set just
        // above.
        initView();
    }

    /**
     * onActivityCreated calls each factory once, so each page exists as a single instance per
     * fragment.
     */
    public Fragment createSpaceCloud(){
        return new SpaceCloudFragment();
    }

    public Fragment createSpaceNear(){
        return new SpaceNearFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    /**
     * Posts "clear_all_near" and then empties both near-area maps held in EntityState; every page
     * switch path calls this.
     */
    private void clearNear() {
        EventBus.getDefault().post(new MessageEventBus("clear_all_near"));
        EntityState.getInstance().nearAreaMapToShow.clear();
        EntityState.getInstance().nearAreaObsMapToShow.clear();
    }
    private void initView() {
        // fragment is null only on the first setup of this instance, so it then takes the page for
        // the saved cloudLocation.
        if (fragment == null) {
            fragment = fragments.get(cloudLocation);
        }

        // Only the cloud page is committed here; when cloudLocation is 1 the near page is
        // committed only by selectSet, and only when the group starts with rb_cloud checked.
        if (cloudLocation == 0 )
            fragmentManager.beginTransaction().replace(R.id.cloud_fragment, fragments.get(0)).commit();
        RadioGroup allCloudRg= (RadioGroup) view.findViewById(R.id.rg_all_cloud);
        rbCloud= (RadioButton) view.findViewById(R.id.rb_cloud);
        rbNear= (RadioButton) view.findViewById(R.id.rb_near);
        ivShare = (ImageView) view.findViewById(R.id.iv_share);
        llShare = (LinearLayout) view.findViewById(R.id.ll_share);
        // Entity.type 0 or 2 hides the share row; INVISIBLE keeps its space in the layout.
        if(Entity.type == 2 || Entity.type == 0){
            llShare.setVisibility(View.INVISIBLE);
        }else{
            llShare.setVisibility(View.VISIBLE);
        }
        //分享的空域
        int share_space = sp.getInt("share_space",0);
        // The stored value, default 0 (off), becomes the live state in EntityState each time the
        // view is set up, and it picks the icon.
        EntityState.getInstance().isShareSpace = share_space;
        if(EntityState.getInstance().isShareSpace == 0){
            ivShare.setBackgroundResource(R.drawable.share_off);
        }else{
            ivShare.setBackgroundResource(R.drawable.share_on);
        }
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()){
                    return;
                }
                // isShareSpace changes only when the server answers code 0, so until that reply
                // every tap computes the same target value.
                if(EntityState.getInstance().isShareSpace == 0){
                    share = 1;
                    ivShare.setBackgroundResource(R.drawable.share_on);
                    speak(getString(R.string.open));
                }else{
                    share = 0;
                    ivShare.setBackgroundResource(R.drawable.share_off);
                    speak(getString(R.string.close_plot));
                }
                // Icon and speech change at once, while the stored state waits for the server
                // reply handled in changeStatus.
                changeStatus();
            }
        });
        // Called before the check listener is attached, so the setChecked calls inside it do not
        // reach onCheckedChanged.
        selectSet(allCloudRg);
        allCloudRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A change inside the 500 ms window keeps the new check but skips backgrounds and
                // the extra events; select still loads the page that matches the checked button.
                if (isFastDoubleClick()){
                    select(group);
                    return;
                }
                switch (checkedId) {
                    // Switching to cloud also resets isLocalArea, which the near case below leaves
                    // as it is.
                    case R.id.rb_cloud:
                        clearNear();
                        EventBus.getDefault().post(new MessageEventBus("show_call"));
                        clearNear();
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                        EntityState.getInstance().isSelectAreaType=1;
                        EntityState.getInstance().isLocalArea=false;
                        fragment = fragments.get(0);
                        cloudLocation = 0;
                        rbCloud.setBackgroundResource(R.drawable.bg_button_area);
                        rbNear.setBackground(null);
                        break;
                    // This near case posts neither show_call nor hide_call; the rbNear click
                    // listener is the path that posts hide_call and deleteRouteAll.
                    case R.id.rb_near:
                        clearNear();
                        EntityState.getInstance().isSelectAreaType=2;
                        cloudLocation = 1;
                        fragment = fragments.get(1);
                        rbNear.setBackgroundResource(R.drawable.bg_button_area);
                        rbCloud.setBackground(null);
                        break;
                }
                if (fragment != null) {
                    // replace removes whichever page the container holds and puts the cached
                    // instance in its place.
                    fragmentManager.beginTransaction().replace(R.id.cloud_fragment, fragment).commit();
                }
            }

        });
        // Shares the 500 ms window with the check listener above, which runs first when the tap
        // changes the checked button.
        rbNear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()){
                    return;
                }
                // Both branches switch to the near page; they differ only in that a tap while
                // cloudLocation is already 1 also posts REFRESH_NEAR_AREA.
                if(rbNear.isChecked()){
                    clearNear();
                    EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                    EventBus.getDefault().post(new MessageEventBus("hide_call"));
                    EntityState.getInstance().isSelectAreaType=2;
                    if(cloudLocation==1) {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESH_NEAR_AREA));
                    }
                    cloudLocation = 1;
                    SpaceNearFragment.isClick = false;
                    fragment = fragments.get(1);
                    rbNear.setBackgroundResource(R.drawable.bg_button_area);
                    rbCloud.setBackground(null);
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(R.id.cloud_fragment, fragment).commit();
                    }
                }else{
                    clearNear();
                    EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                    EventBus.getDefault().post(new MessageEventBus("hide_call"));
                    EntityState.getInstance().isSelectAreaType=2;
                    cloudLocation = 1;
                    SpaceNearFragment.isClick = false;
                    fragment = fragments.get(1);
                    rbNear.setBackgroundResource(R.drawable.bg_button_area);
                    rbCloud.setBackground(null);
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(R.id.cloud_fragment, fragment).commit();
                    }
                }
            }
        });

    }
    /**
     * Created with the looper of the thread that constructs this fragment, so the preference
     * writes run there rather than on the executor thread. Message 0 (server code 0) adopts share
     * into isShareSpace and stores it; message 1 stores isShareSpace unchanged.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    EntityState.getInstance().isShareSpace = share;
                    // commit writes synchronously under "share_space", the key initView reads back
                    // on the next setup.
                    edit.putInt("share_space", EntityState.getInstance().isShareSpace).commit();
                    break;
                case 1:
                    edit.putInt("share_space", EntityState.getInstance().isShareSpace).commit();
                    break;
            }
        }
    };
    /**
     * Returns true when less than 500 ms of uptime has passed since the last accepted click.
     * uptimeMillis does not count deep sleep, so the window is unaffected by wall-clock changes.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        // Rejected clicks leave lastClickTime unchanged: with taps at 1000, 1300 and 1600 ms, the
        // first passes, the second is dropped (300 ms), and the third passes (600 ms after the
        // first).
        lastClickTime = time;
        return false;
    }

    /**
     * The argument is the text to announce; it is posted only when the speech broadcast setting
     * equals the string "1.0".
     */
    private void speak(String getString) {
        if (ParamEntity.getInstance(getActivity()).get_SPEECH_BROAD().equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPEECH_PLOT_SHARE).putExtra(MessageEventBusType.SHARE_STATUS, getString));
        }
    }

    /**
     * Posts token, share and type as a form to urlSpaceShareStatus on the shared executor and
     * hands the outcome back to the handler, since preferences and state are updated there.
     */
    private void changeStatus() {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = new FormBody.Builder();
                String url = Entity.urlSpaceShareStatus;
                params.add("token", Entity.token);
                // share is read when the task runs, not when it is queued, so a tap made before it
                // starts changes the value sent.
                params.add("share", "" + share);
                params.add("type", "" + 2);
                HttpUtil httpUtil = new HttpUtil();
                String msg = httpUtil.sendPost(url, params);
                Log.e("ida", "返回的结果" + msg);
                try {
                    // An empty or null reply sends no message, so nothing is stored and
                    // isShareSpace keeps its old value.
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    } else {
                        JSONObject object = new JSONObject(msg);
                        // A reply without an integer "code" throws JSONException, which is caught
                        // below, and nothing is stored.
                        int code = object.getInt("code");
                        if (code == 0) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Compares the group's starting checked button with the saved cloudLocation and, when they
     * disagree, checks the other button and loads the page matching cloudLocation; when they agree
     * it only posts deleteRouteAll.
     */
    private void selectSet(RadioGroup allCloudRg) {
        EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
        Log.e("ida","selectSet"+cloudLocation+"选择"+allCloudRg.getCheckedRadioButtonId()+"云端2131297014附近2131297018");
        // Example: rb_cloud starts checked and cloudLocation is 1, so rb_near is checked, area
        // type becomes 2 and the near page is committed.
        if (allCloudRg.getCheckedRadioButtonId() == R.id.rb_cloud) {
            if(cloudLocation !=0) {
                rbCloud.setChecked(false);
                rbNear.setChecked(true);
                EventBus.getDefault().post(new MessageEventBus("show_call"));
                clearNear();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                EntityState.getInstance().isSelectAreaType=2;
                EntityState.getInstance().isLocalArea=false;
                cloudLocation = 1;
                fragment = fragments.get(1);
                rbNear.setBackgroundResource(R.drawable.bg_button_area);
                rbCloud.setBackground(null);
                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.cloud_fragment, fragment).commit();
                }
            }
        }
        // Example: rb_near starts checked and cloudLocation is 0, so rb_cloud is checked, area
        // type becomes 1 and the cloud page is committed.
        if (allCloudRg.getCheckedRadioButtonId() == R.id.rb_near) {
            if(cloudLocation !=1) {
                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                rbCloud.setChecked(true);
                rbNear.setChecked(false);
                EventBus.getDefault().post(new MessageEventBus("show_call"));
                clearNear();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                EntityState.getInstance().isSelectAreaType=1;
                EntityState.getInstance().isLocalArea=false;
                fragment = fragments.get(0);
                cloudLocation = 0;
                rbCloud.setBackgroundResource(R.drawable.bg_button_area);
                rbNear.setBackground(null);
                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.cloud_fragment, fragment).commit();
                }
            }
        }
    }

    /**
     * Loads the page for whichever button is now checked, but only when cloudLocation differs from
     * it, with the area type that the other paths give that page (cloud 1, near 2). Button
     * backgrounds are left as they are.
     */
    private void select(RadioGroup allCloudRg) {
        // Unlike the check listener's near case, this near path posts show_call and resets
        // isLocalArea.
        switch (allCloudRg.getCheckedRadioButtonId()) {
            case R.id.rb_cloud:
                if (cloudLocation!=0) {
                    EventBus.getDefault().post(new MessageEventBus("show_call"));
                    clearNear();
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                    EntityState.getInstance().isSelectAreaType = 1;
                    EntityState.getInstance().isLocalArea = false;
                    fragment = fragments.get(0);
                    cloudLocation = 0;
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(R.id.cloud_fragment, fragment).commit();
                    }
                }
                break;
            case R.id.rb_near:
                if (cloudLocation!=1) {
                    EventBus.getDefault().post(new MessageEventBus("show_call"));
                    clearNear();
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                    EntityState.getInstance().isSelectAreaType = 2;
                    EntityState.getInstance().isLocalArea = false;
                    cloudLocation = 1;
                    fragment = fragments.get(1);
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(R.id.cloud_fragment, fragment).commit();
                    }
                }
                break;
        }
    }
}
