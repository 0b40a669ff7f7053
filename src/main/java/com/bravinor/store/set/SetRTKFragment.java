/*
 * Hosts three RTK pages (read, write, other) in a ViewPager with three text tabs, and asks the
 * connected aircraft for its RTK account when the read page is shown. Tab taps, page swipes and
 * resume all recolor the tabs through setCheckBackGround. Page 0 also runs the same account path:
 * a parameter read, a GPRS version check, then queryAccount. queryAccount sends one
 * firmware-update command and arms a 3 s timer whose MyTask resends once, then reports failure on
 * the second timeout, through the shared Entity.myTimer and Entity.timeoutNum. mPosition records
 * the page on show, so onResume repeats the query only while the read page is up.
 */
package com.bravinor.store.set;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.FirmwareManager;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkParameters;
import com.bravinor.store.lib.mavlink.common.msg_id_firmware_update_cmd;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.MyfragmentViewpageAdapter;
import com.bravinor.store.set.adapter.RecycleViewAdapter;
import com.bravinor.store.set.rtks.SetRTKOtherFragment;
import com.bravinor.store.set.rtks.SetRTKReadFragment;
import com.bravinor.store.set.rtks.SetRTKWriteFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SetRTKFragment extends ApiListenerFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View view;
    private ViewPager viewPager;
    /**
     * The tab pages' manager: this fragment's child manager, set when the view is built, so the
     * pages come and go with this fragment.
     */
    FragmentManager fm;
    private TextView tv_readData, tv_writeData, tv_otherData;
    private MyfragmentViewpageAdapter adapter;
    SetRTKReadFragment setRTKReadFragment;
    SetRTKWriteFragment setRTKWriteFragment;
    SetRTKOtherFragment setRTKOtherFragment;
    private ArrayList<Fragment> list;
    /**
     * Index of the last selected page; it starts at 1 to match the write page that initData opens,
     * so the first onResume skips the account query.
     */
    int mPosition = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rtk_set_layout, container, false);
        initView();
        // initView must run first, because initData hands the adapter to the viewPager it finds.
        initData();
        return view;
    }

    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tv_readData = (TextView) view.findViewById(R.id.tv_readData);
        tv_writeData = (TextView) view.findViewById(R.id.tv_writeData);
        tv_otherData = (TextView) view.findViewById(R.id.tv_otherData);
        tv_readData.setOnClickListener(this);
        tv_writeData.setOnClickListener(this);
        tv_otherData.setOnClickListener(this);
    }

    private void initData() {
        list = new ArrayList<>();
        setRTKReadFragment = new SetRTKReadFragment();
        setRTKWriteFragment = new SetRTKWriteFragment();
        setRTKOtherFragment = new SetRTKOtherFragment();
        // The order added here fixes the page indexes used everywhere: 0 read, 1 write, 2 other,
        // matching tv_readData, tv_writeData and tv_otherData.
        list.add(setRTKReadFragment);
        list.add(setRTKWriteFragment);
        list.add(setRTKOtherFragment);
        fm = getChildFragmentManager();
        adapter = new MyfragmentViewpageAdapter(fm, list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Opens on the write page; mPosition is set by hand to match.
        viewPager.setCurrentItem(1);
        mPosition = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null read page means initData has run. The block repeats the page-0 branch of
        // onPageSelected, so coming back to this screen on the read page refreshes the account.
        if (setRTKReadFragment != null) {
            if (mPosition == 0) {
                setCheckBackGround(tv_readData, tv_writeData, tv_otherData);
                // Device selection 0 queries the aircraft directly; any other value only posts the
                // "ReadRTKAccount" event for its listeners.
                if (ParamEntity.getInstance(getActivity()).get_select_device() == 0) {
                    if (EntityState.getInstance().myDrone != null) {
                        MavLinkParameters.readParameter(EntityState.getInstance().myDrone, "GPRS_QXACTTIME");
                    }
                    FirmwareManager.selectType = 1;
                    //查询账号
                    if (getDrone().isConnected()) {
                        String gprs_ver = ParamEntity.getInstance(getActivity()).getGPRS_VER();
                        // The version string must be non-empty and parse above 3703: "3704"
                        // passes, while "3703" or "" shows the message_4g toast and stops before
                        // any query.
                        if (gprs_ver.equals("") || !(Float.parseFloat(gprs_ver) > 3703)) {
                            Toast.makeText(getActivity(), getString(R.string.message_4g), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (setRTKReadFragment != null) {
                            setRTKReadFragment.showProgress();
                        }
                    }
                    // With no connection the version check and progress are skipped, but
                    // queryAccount still runs and then shows only the connect-first toast.
                    queryAccount();
                } else {
                    EventBus.getDefault().post(new MessageEventBus("ReadRTKAccount"));
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        if (position == 0) {
            setCheckBackGround(tv_readData, tv_writeData, tv_otherData);
            if (ParamEntity.getInstance(getActivity()).get_select_device() == 0) {
                if (EntityState.getInstance().myDrone != null) {
                    MavLinkParameters.readParameter(EntityState.getInstance().myDrone, "GPRS_QXACTTIME");
                }
                FirmwareManager.selectType = 1;
                //查询账号
                if (getDrone().isConnected()) {
                    String gprs_ver = ParamEntity.getInstance(getActivity()).getGPRS_VER();
                    // Same gate as in onResume: "" or any value up to 3703 ends here with the
                    // message_4g toast.
                    if (gprs_ver.equals("") || !(Float.parseFloat(gprs_ver) > 3703)) {
                        Toast.makeText(getActivity(), getString(R.string.message_4g), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (setRTKReadFragment != null) {
                        setRTKReadFragment.showProgress();
                    }
                }
                queryAccount();
            } else {
                EventBus.getDefault().post(new MessageEventBus("ReadRTKAccount"));
            }
        } else if (position == 1) {
            // Pages 1 and 2 only recolor the tabs and send nothing.
            setCheckBackGround(tv_writeData, tv_readData, tv_otherData);
        } else if (position == 2) {
            setCheckBackGround(tv_otherData, tv_readData, tv_writeData);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_readData:
                setCheckBackGround(tv_readData, tv_writeData, tv_otherData);
                // setCurrentItem calls onPageSelected when the page changes, so tapping the read
                // tab also starts the account query. The recolor here covers a tap on the page
                // already shown.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_writeData:
                setCheckBackGround(tv_writeData, tv_readData, tv_otherData);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_otherData:
                setCheckBackGround(tv_otherData, tv_readData, tv_writeData);
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * The first argument gets white text on blue, and the other two get blue text on white;
     * callers pass the selected tab first.
     */
    public void setCheckBackGround(TextView selectedTab, TextView firstOtherTab, TextView secondOtherTab) {
        selectedTab.setTextColor(Color.parseColor("#ffffff"));
        selectedTab.setBackgroundColor(Color.parseColor("#3f6af6"));
        firstOtherTab.setTextColor(Color.parseColor("#3f6af6"));
        firstOtherTab.setBackgroundColor(Color.parseColor("#ffffff"));
        secondOtherTab.setTextColor(Color.parseColor("#3f6af6"));
        secondOtherTab.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    //查询帐号信息
    public void queryAccount() {
        // Needs both a known drone and a live connection; otherwise it only shows a toast and arms
        // no timer.
        if (EntityState.getInstance().myDrone != null && getDrone().isConnected()) {
            msg_id_firmware_update_cmd msg = new msg_id_firmware_update_cmd();
            msg.sysid = EntityState.getInstance().myDrone.getSysid();
            msg.compid = EntityState.getInstance().myDrone.getCompid();
            // Byte 0 carries the account-request id and byte 1 the GPRS target, and sysid/compid
            // copied from the drone address that vehicle.
            msg.data[0] = FirmwareManager.RTK_ACCOUNT_MSGID_REQ;
            msg.data[1] = FirmwareManager.GPRS;
            Log.e("xyz", "查询账号发起指令:" + RecycleViewAdapter.byte2hex(msg.data));
            // Each send, including the resend from MyTask, puts a new Timer in Entity.myTimer with
            // one task due after 3000 ms.
            Entity.myTimer = new Timer();
            Entity.myTimer.schedule(new MyTask(), 3000);
            EntityState.getInstance().myDrone.getMavClient().sendMavPacket(msg.pack());

        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.msg_connect_first), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Timeout handler for one account query; it runs on the Timer's background thread.
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            // A null Entity.myTimer makes the timeout do nothing, so clearing that field stops
            // both the resend and the failure report.
            if (Entity.myTimer == null) {
                return;
            }
            // timeoutNum is shared across sends. Starting from 0, the first timeout makes it 1 and
            // resends. The resend's timeout makes it 2, posts RTK_WRITE_TOAST with status 4, and
            // resets it to 0 for the next query.
            Entity.timeoutNum++;
            if (Entity.timeoutNum > 1) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RTK_WRITE_TOAST).putExtra("status",4));
                Entity.timeoutNum = 0;
            } else {
                Log.e("xyz", "查询账号信息超时");
                // Runs on the Timer thread, so the resend goes to the main thread, where the Toast
                // in the else branch of queryAccount can be shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        queryAccount();
                    }
                });
            }
        }
    }
}
