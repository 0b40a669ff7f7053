/*
 * Shows a full-screen filter dialog with four labels: device, flyer, team and address. Device,
 * flyer and address start from the shared EntityState values, and team always starts at "全部".
 * Tapping a row opens a DeviceFragment or AddressFragment on the same fragment manager, and
 * onMoonEvent writes the picks that come back as EventBus messages into the labels. Confirm copies
 * device, flyer and address into EntityState and posts "requestFilter" with all four values, while
 * reset restores defaults and posts "requestFilterReset". The fragment stays subscribed to
 * EventBus from buildDialog until onDestroy.
 */
package com.bravinor.store.set.job;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Both fields may still be null when onCreateDialog runs; it then falls back to the activity
     * and to this fragment's own fragment manager.
     */
    private FragmentManager manager;
    private Context mContext;

    private TextView deviceValue;
    private TextView flyerValue;
    private TextView teamValue;
    private TextView addressValue;
    private View view;

    /**
     * Optional setup that returns this so it can be chained straight into show(). The manager
     * given here is also the one the child dialogs are shown on.
     */
    public FilterFragment ininParam(Context context, FragmentManager fragmentManager) {
        mContext = context;
        manager = fragmentManager;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
        }
        if (manager == null) {
            manager = getFragmentManager();
        }
        return buildDialog(savedInstanceState).create();
    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        // Registration happens on every dialog build and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The content view comes from generateContentView, which also wires every click listener
        // before the builder is returned.
        return new AlertDialog.Builder(getActivity(), R.style.Transparent1).
                setView(generateContentView(savedInstanceState));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // 设置 dialog 的外层窗体的属性。
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    // 获取内容视图
    protected View generateContentView(Bundle savedInstanceState) {
        // The view is inflated with no parent, and it must be assigned before init runs because
        // init looks up every child in it.
        view = getActivity().getLayoutInflater().inflate(R.layout.filter_fragment_layout, null);
        init(savedInstanceState);
        return view;
    }

    private void init(Bundle savedInstanceState) {
        view.findViewById(R.id.ll_filter_device).setOnClickListener(this);
        view.findViewById(R.id.iv_filter_back).setOnClickListener(this);
        view.findViewById(R.id.ll_filter_flyer).setOnClickListener(this);
        view.findViewById(R.id.ll_filter_team).setOnClickListener(this);
        view.findViewById(R.id.ll_filter_address).setOnClickListener(this);

        deviceValue = (TextView) view.findViewById(R.id.tv_device_value);
        flyerValue = (TextView) view.findViewById(R.id.tv_player_value);
        teamValue = (TextView) view.findViewById(R.id.tv_team_value);
        addressValue = (TextView) view.findViewById(R.id.tv_address_value);

        view.findViewById(R.id.bt_sure).setOnClickListener(this);
        view.findViewById(R.id.bt_reset).setOnClickListener(this);

        // Labels are seeded from the shared EntityState singleton, so reopening the dialog shows
        // the last confirmed device, flyer and address.
        deviceValue.setText(EntityState.getInstance().device);
        flyerValue.setText(EntityState.getInstance().driver);
        addressValue.setText(EntityState.getInstance().address);


        // Team has no field in EntityState here, so it resets to "全部" every time the dialog is
        // built.
        teamValue.setText("全部");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_filter_device:

                // The int passed (0 here, 1 for flyer, 2 for team) and the label's current text go
                // to DeviceFragment. The label itself is only changed later, when onMoonEvent
                // receives the matching message.
                DeviceFragment deviceFragment = new DeviceFragment();
                deviceFragment.ininParam(mContext, 0, deviceValue.getText().toString()).show(manager, "device");
                break;
            case R.id.ll_filter_flyer:
                DeviceFragment flyerFragment = new DeviceFragment();
                flyerFragment.ininParam(mContext, 1, flyerValue.getText().toString()).show(manager, "flyer");

                break;
            case R.id.ll_filter_team:
                DeviceFragment teamFragment = new DeviceFragment();
                teamFragment.ininParam(mContext, 2, teamValue.getText().toString()).show(manager, "team");
                break;
            case R.id.ll_filter_address://选择地址

                // AddressFragment gets the same context and manager. The chosen address reaches
                // this dialog as a "chooseAddress" message.
                AddressFragment addressFragment = new AddressFragment();
                addressFragment.ininParam(mContext, manager).show(manager, "team");

                break;
            case R.id.bt_sure://确定按钮

                // State is saved before the post, so a subscriber that reads EntityState while
                // handling "requestFilter" sees the new values. Team travels only in the event
                // extras.
                EntityState.getInstance().driver = flyerValue.getText().toString();
                EntityState.getInstance().device = deviceValue.getText().toString();
                EntityState.getInstance().address = addressValue.getText().toString();

                EventBus.getDefault().post(new MessageEventBus("requestFilter").
                        putExtra("device", deviceValue.getText().toString())
                        .putExtra("fly", flyerValue.getText().toString())
                        .putExtra("team", teamValue.getText().toString())
                        .putExtra("address", addressValue.getText().toString()));
                dismiss();
                break;
            case R.id.bt_reset:
                // Reset writes the defaults straight into EntityState without touching the labels,
                // because the dialog is dismissed right after.
                EntityState.getInstance().driver = "全部";
                EntityState.getInstance().device = "全部";
                EntityState.getInstance().address = "全国";
                EventBus.getDefault().post(new MessageEventBus("requestFilterReset"));
                dismiss();
                break;
            case R.id.iv_filter_back:
                dismiss();
                break;
        }

    }

    /**
     * Runs on the main thread so labels can be set directly. Messages with any other name,
     * including this fragment's own "requestFilter" posts, match no check and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus) {


        if (messageEventBus.getMessage().equals("DeviceValue")) {
            String value = messageEventBus.getStringExtra("value");
            deviceValue.setText(value);

        }
        if (messageEventBus.getMessage().equals("FlyerValue")) {
            String value = messageEventBus.getStringExtra("value");
            flyerValue.setText(value);

        }

        if (messageEventBus.getMessage().equals("TeamValue")) {
            String value = messageEventBus.getStringExtra("value");
            teamValue.setText(value);

        }
        if (messageEventBus.getMessage().equals("chooseAddress")){
            String value = messageEventBus.getStringExtra("value");
            addressValue.setText(value);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription begun in buildDialog, so a destroyed dialog no longer receives
        // label updates.
        EventBus.getDefault().unregister(this);
    }
}
