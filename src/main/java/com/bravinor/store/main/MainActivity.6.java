package com.bravinor.store.main;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.ImageViewWithText;
import com.bravinor.store.lib.ui.button.SwitchButton;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.main.MainContract;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener,
        View.OnClickListener, Serializable {
    private static final String TAG = "MainActivity";
    MainContract.Presenter mPressenter;
    Fragment rtkSettingFragment;
    Fragment bsdRtkFragment;
    Fragment controlFlightFragment;
    Fragment navigationFlightFragment;
    Fragment systemFlightFragment;
    Fragment mapFragment;
    Fragment paramsSetFragment;
    Fragment galbedexVideoFragment;
    Fragment h12VideoFragment;
    Bundle savedInstance;
    Fragment bluetoothFragment;
    FragmentManager fragmentManager;
    /**
     * 滑动信息盘
     */
    private SlidingUpPanelLayout mLayout;

    TextView tvDistanceFromHome;
    TextView tvDistance;
    TextView tvAccelerator;
    TextView tvAcre;
    TextView tv_data_11;
    TextView tv_data_unit;
    private ParamEntity entity;
    /**
     * 账号在其他设备登录时的提示对话框
     */
    private TextMessageNormalDialog textMessageNormalDialog1;

    Timer timerToken;

    @Override
    public void setTvDistance(String distance) {
        if (tvDistance != null)
            tvDistance.setText(distance);
        // An item is drawn only when its key is in EntityState's list. Its position in that list
        // is the index into tvTitleList and tvDataList, so the list order has to match the slot
        // order.
        if (EntityState.getInstance().list.contains("5")) {
            tvTitleList[EntityState.getInstance().list.indexOf("5")].setTextViewText(getString(R.string.flight_path));
            tvDataList[EntityState.getInstance().list.indexOf("5")].setText(distance);
        }
    }

    @Override
    public void setTvDistanceFromHome(String distanceFromHome) {
        if (tvDistanceFromHome != null)
            tvDistanceFromHome.setText(distanceFromHome);
        if (EntityState.getInstance().list.contains("6")) {
            // distance_from_home
            tvTitleList[EntityState.getInstance().list.indexOf("6")].setTextViewText(getString(R.string.distance_from_home));
            tvDataList[EntityState.getInstance().list.indexOf("6")].setText(distanceFromHome);
        }
    }

    @Override
    public void setTvAccelerator(String tvAccelerator) {
        if (this.tvAccelerator != null)
            this.tvAccelerator.setText(tvAccelerator);
        if (EntityState.getInstance().list.contains("7")) {
            tvTitleList[EntityState.getInstance().list.indexOf("7")]
                    .setTextViewText(getString(R.string.pesticide_amount_label));
            tvDataList[EntityState.getInstance().list.indexOf("7")].setText(tvAccelerator);
        }
    }

    @Override
    public void setTvAcre(String tvAcre) {
        if (ParamEntity.getInstance(this).get_DATA_UNIT() == 1) { // 公顷
            if (this.tvAcre != null)  {
                // When DATA_UNIT is 1 the incoming value is divided by 15 and shown with two
                // decimals, e.g. "30" becomes "2.00" and "7" becomes "0.47". The input must be
                // numeric text, because Double.parseDouble throws on anything else, including an
                // empty string.
                this.tvAcre.setText(new DecimalFormat("#0.00").format(Double.parseDouble(tvAcre) / 15.0));
            }
            if (tv_data_11 != null)
                this.tv_data_11.setText(R.string.number_of_hectare2);
            if (tv_data_unit != null)
                this.tv_data_unit.setText(R.string.hectare);
            // Key "10" occupies the slot whose position is its index in EntityState's list. The
            // label, value and unit are rewritten on every update because that slot may have held
            // a different item before.
            if (EntityState.getInstance().list.contains("10")) {
                tvTitleList[EntityState.getInstance().list.indexOf("10")]
                        .setTextViewText(getString(R.string.number_of_hectare2));
                // This applies the same divide-by-15 conversion as the main acre field, so the
                // slot list and the fixed field show the same number.
                tvDataList[EntityState.getInstance().list.indexOf("10")]
                        .setText(new DecimalFormat("#0.00").format(Double.parseDouble(tvAcre) / 15.0));
                tvUnitList[EntityState.getInstance().list.indexOf("10")]
                        .setText(R.string.hectare);
            }
        } else {
            // In any other unit mode the value is passed through unchanged.
            if (this.tvAcre != null)
                this.tvAcre.setText(tvAcre);
            if (tv_data_11 != null)
                this.tv_data_11.setText(R.string.number_of_acres2);
            if (tv_data_unit != null)
                this.tv_data_unit.setText(R.string.acres);
            if (EntityState.getInstance().list.contains("10")) {
                tvTitleList[EntityState.getInstance().list.indexOf("10")]
                        .setTextViewText(getString(R.string.number_of_acres2));
                tvDataList[EntityState.getInstance().list.indexOf("10")]
                        .setText(tvAcre);
                tvUnitList[EntityState.getInstance().list.indexOf("10")]
                        .setText(R.string.acres);
            }
        }
    }

    /**
     * Points the activity's Resources implementation at the application's AssetManager by
     * reflection, then clears the cached theme so setTheme builds a new one. Each reflective step
     * fails on its own and is only logged. setTheme always runs at the end, even if both steps
     * failed.
     */
    private void resetResourcesAndTheme(Activity activity, int newThemeId) {
        AssetManager assets = activity.getApplication().getAssets();
        Resources resources = activity.getResources();
        try {
            Class<Resources> resourcesClass = Resources.class;
            Field mResourcesImplField = resourcesClass.getDeclaredField("mResourcesImpl");
            mResourcesImplField.setAccessible(true);
            Object mResourcesImpl = mResourcesImplField.get(resources);
            Field implAssets;
            try {
                // The mAssets field is looked up first on the implementation class and then on its
                // direct superclass, so either layout is handled.
                implAssets = mResourcesImpl.getClass().getDeclaredField("mAssets");
            } catch (Throwable ignore) {
                implAssets = mResourcesImpl.getClass().getSuperclass().getDeclaredField("mAssets");
            }

            implAssets.setAccessible(true);
            implAssets.set(mResourcesImpl, assets);
        } catch (Throwable e) {
            Log.e("resetResourcesAndTheme", "Failed to update resources for activity " + activity, e);
        }

        try {
            Field mThemeField = ContextThemeWrapper.class.getDeclaredField("mTheme");
            mThemeField.setAccessible(true);
            // With mTheme set to null, the next theme access builds a fresh theme from the new id
            // instead of reusing the old one.
            mThemeField.set(activity, null);
        } catch (Throwable e) {
            Log.e("resetResourcesAndTheme", "Failed to update existing theme for activity " + activity, e);
        }

        activity.setTheme(newThemeId);
    }

    @Override
    public void onBackPressed() {
        // An expanded or anchored sliding panel is collapsed first. Only a back press with the
        // panel already collapsed, or with no panel, opens the exit dialog.
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // Any exception while building or showing the dialog is swallowed, so that back press
            // does nothing.
            try {
                TextMessageNormalDialog d = TextMessageNormalDialog.newInstance(super.getString(R.string.remind),
                        getString(R.string.exit_program));
                d.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onClickPositive() {
                        // With the USB link connected, exit is handed off as an EXIT_CLOSE event.
                        // Otherwise the token timer is cancelled before the presenter closes the
                        // activity.
                        if (isMFUsbConnect()) {
                            EventBus.getDefault().post(
                                    new MessageEventBus(MessageEventBusType.EXIT_CLOSE));
                        } else {
                            if (timerToken != null) {
                                timerToken.cancel();
                            }
                            mPressenter.exitActivity(MainActivity.this); // 退出
                        }
                    }

                    @Override
                    public void onClickNegative() {
                    }
                });
                d.show(getSupportFragmentManager(), d.TAG);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only builds and configures the re-login dialog and does not display it. Because it is not
     * cancelable, the user can leave it only through its buttons, and the positive button posts
     * "exit1".
     */
    private void show() {
        textMessageNormalDialog1 = TextMessageNormalDialog.newInstance("",
                "该账号已在其他设备登录,请重新登录");
        textMessageNormalDialog1.isVisible();
        textMessageNormalDialog1
                .setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onClickPositive() {
                        EventBus.getDefault().post(
                                new MessageEventBus("exit1"));
                    }

                    @Override
                    public void onClickNegative() {
                    }
                });
        textMessageNormalDialog1.setCancelable(false);
    }

    ImageViewWithText[] tvTitleList;
    TextView[] tvDataList;
    TextView[] tvUnitList;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The views are rebuilt only on a switch to landscape while entity is still null.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && entity == null) {
            Log.d(TAG, "onConfigurationChanged() returned: ");
            setupViews();
        }
    }

    private Handler switchHandler;
    SwitchButton sbtnFusion;// 融合高度
    SwitchButton sbtnPump;// 水泵开度
    SwitchButton sbtnFlowrate;// 流量计
    SwitchButton sbtnFlow;
    SwitchButton sbtnTime;// 时间
    SwitchButton sbtnDistance;// 航线
    SwitchButton sbtnDistanceFromHome;// 距离HOME点
    SwitchButton sbtnAccelerator;// 已喷洒
    SwitchButton sbtnPitch;// 俯仰角
    SwitchButton sbtnFlowrate2;// 流量计2

    @Override
    public void switchButtonChangeState(int res, boolean isChecked) {
        ParamEntity.getInstance(this).setValue(res, isChecked);
        if (isChecked) {
            // At most 6 items can be shown. Once the list already holds 6, the new item is not
            // added. The handler gets what=1 with the key, and a toast explains the limit.
            if (EntityState.getInstance().list.size() >= 6) {
                Message message = new Message();
                message.what = 1;
                message.obj = res;
                switchHandler.sendMessage(message);
                Toast.makeText(MainActivity.this, getString(R.string.flight_info_toast_more), 1).show();
            } else {
                Message message = new Message();
                message.what = 0;
                message.obj = res;
                // arg2 carries the list size from before the add, which is the slot index the new
                // item will fill. For example, with 2 items already shown the new item goes into
                // slot 2.
                int int_temp = EntityState.getInstance().list.size();
                message.arg2 = int_temp;// list.size();
                EntityState.getInstance().list.add(res + "");
                // This assignment copies the reference, not the contents, so copyList and
                // EntityState's list are the same list object.
                copyList = EntityState.getInstance().list;
                switchHandler.sendMessage(message);
            }
        } else {
            // The index is read before the remove so the handler learns which slot the item held.
            // Reading it afterwards would return -1.
            int int_isContains_index = copyList.indexOf(res + "");
            EntityState.getInstance().list.remove(res + "");
            // Only items that were in one of the 6 visible slots send what=3 with that slot index.
            // A key that was not in the list sends nothing.
            if (int_isContains_index < 6 && int_isContains_index != -1) {// 判断数据是否在前6个显示位置内
                Message message = new Message();
                message.what = 3;
                message.arg2 = int_isContains_index;
                switchHandler.sendMessage(message);

            }
        }
    }

    @Override
    public void setSwitchButtonFalse(int res, boolean isChecked) {
        // The cases 0 to 9 are the same item numbers used in switchDisplayData and as list keys,
        // so the switches and the slots stay in sync.
        switch (res) {
            case 0:// 融合高度
                sbtnFusion.setChecked(isChecked);
                break;
            case 1:// 水泵开度
                sbtnPump.setChecked(isChecked);
                break;
            case 2:// 流量计
                sbtnFlowrate.setChecked(isChecked);
                break;
            case 3:// 流量
                sbtnFlow.setChecked(isChecked);

                break;
            case 4:// 时间
                sbtnTime.setChecked(isChecked);

                break;
            case 5:// 任务轨迹
                sbtnDistance.setChecked(isChecked);

                break;
            case 6:// 距离HOME点
                sbtnDistanceFromHome.setChecked(isChecked);

                break;
            case 7:// 已喷洒
                sbtnAccelerator.setChecked(isChecked);

                break;
            case 8:// 俯仰角
                sbtnPitch.setChecked(isChecked);

                break;
            case 9:// 流量计2
                sbtnFlowrate2.setChecked(isChecked);

                break;
            default:
                break;
        }
    }

    /**
     * This blanks a slot and puts the transparent background back, which is what hides it.
     */
    void switchHiddenData(int i) {
        tvTitleList[i].setImageViewBack(R.drawable.transparent_bg);
        tvTitleList[i].setTextViewText("");
        tvDataList[i].setText("");
        tvUnitList[i].setText("");
    }

    @Override
    public void switchDisplayData(int i, int position) {
        tvTitleList[i].setImageViewBacknull();
        switch (position) {
            case 0:// 融合高度
                tvTitleList[i].setTextViewText(getString(R.string.fusion_height));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("m");
                break;
            case 1:// 水泵开度
                tvTitleList[i].setTextViewText(getString(R.string.water_pump_opening));
                tvDataList[i].setText("0");
                tvUnitList[i].setText("%");
                break;
            case 2:// 流量计
                tvTitleList[i].setTextViewText(getString(R.string.flowmeter));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("L/min");
                break;
            case 3:// 流量
                tvTitleList[i].setTextViewText(getString(R.string.flow));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("L");
                break;
            case 4:// 时间
                tvTitleList[i].setTextViewText(getString(R.string.info_time));
                // The time slot keeps any text it already shows and falls back to "00:00" only
                // when it is empty, so re-showing it does not reset a running time.
                if (tvDataList[i].getText().toString().equals("")) {
                    tvDataList[i].setText("00:00");
                }
                tvUnitList[i].setText("");
                break;
            case 5:// 任务轨迹
                tvTitleList[i].setTextViewText(getString(R.string.flight_path));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("m");
                break;
            case 6:// 距离HOME点
                tvTitleList[i].setTextViewText(getString(R.string.distance_from_home));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("m");
                break;
            case 7:// 已喷洒
                tvTitleList[i].setTextViewText(getString(R.string.pesticide_amount_label));
                tvDataList[i].setText("0");
                tvUnitList[i].setText("%");
                break;
            case 8:// 俯仰角
                // The pitch slot is shown with no title or unit, only the value "0".
                tvTitleList[i].setTextViewText("");
                tvDataList[i].setText("0");
                tvUnitList[i].setText("");
                break;
            case 9:// 流量计2
                tvTitleList[i].setTextViewText(getString(R.string.flowmeter2));
                tvDataList[i].setText("0.0");
                tvUnitList[i].setText("L/min");
                break;
            default:
                tvTitleList[i].setTextViewText("");
                tvDataList[i].setText("");
                tvUnitList[i].setText("");
                break;
        }
    }

    private List<String> copyList;

    @Override
    public void setupMapFragment() {
        // The map fragment is added only when none exists and the activity has no saved state
        // bundle.
        if (mapFragment == null && savedInstance == null) {
            //fragment是否实例化
            mapFragment = mPressenter.createMap();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_main_map, mapFragment)
                    .commitAllowingStateLoss();
        }
    }

    //语音初始化
    @Override
    public void initVoiceAndCloud() {
        super.initTTS();
    }

    @Override
    public void showControlFlightFragment() {
        // Each show method creates its fragment once. It is put into its container with replace
        // the first time and only un-hidden after that, so its state survives hide and show.
        if (controlFlightFragment == null) {
            controlFlightFragment = mPressenter.createFlightControl();
        }
        if (!controlFlightFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_start, controlFlightFragment, "CONTROLFLIGHTTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(controlFlightFragment)
                    .commit();
        }
    }

    @Override
    public void RTKSettingFragment() {
        if (rtkSettingFragment == null) {
            rtkSettingFragment = mPressenter.createRtkSetting();
        }
        if (!rtkSettingFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_bottom_right_rtk, rtkSettingFragment, "RTKSETTINGTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(rtkSettingFragment)
                    .commit();
        }

    }

    @Override
    public void hideRTKSettingFragment() {
        // Hide is skipped unless the fragment exists, is added and is currently visible.
        if (rtkSettingFragment != null && rtkSettingFragment.isAdded()
                && !rtkSettingFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(rtkSettingFragment)
                    .commit();
        }
    }

    @Override
    public void showBSDRTKFragment() {
        if (bsdRtkFragment == null) {
            bsdRtkFragment = mPressenter.createBSDRtk();
        }
        // This shares the container and the "RTKSETTINGTAG" tag with the RTK settings fragment, so
        // adding one replaces the other.
        if (!bsdRtkFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_bottom_right_rtk, bsdRtkFragment, "RTKSETTINGTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(bsdRtkFragment)
                    .commit();
        }

    }

    @Override
    public void hideBSDRTKFragment() {
        if (bsdRtkFragment != null && bsdRtkFragment.isAdded()
                && !bsdRtkFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(bsdRtkFragment)
                    .commit();
        }
    }

    @Override
    public void hideControlFlightFragment() {
        if (controlFlightFragment != null && controlFlightFragment.isAdded()
                && !controlFlightFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(controlFlightFragment)
                    .commit();
        }
    }

    @Override
    public void showNavigationFlightFragment() {
        if (navigationFlightFragment == null) {
            navigationFlightFragment = mPressenter.createFlightNavigation();
        }
        if (!navigationFlightFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_top, navigationFlightFragment, "NAVIGATIONFLIGHTTAG")
                    .commit();
        } else {
            // Showing and hiding the navigation fragment uses commitAllowingStateLoss, so these
            // calls do not throw after state has been saved.
            fragmentManager.beginTransaction()
                    .show(navigationFlightFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void hideNavigationFlightFragment() {
        if (navigationFlightFragment != null && navigationFlightFragment.isAdded()
                && !navigationFlightFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(navigationFlightFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void showSystemFlightFragment() {
        if (systemFlightFragment == null) {
            systemFlightFragment = mPressenter.createFlightSystem();
        }
        if (!systemFlightFragment.isAdded()) {
            fragmentManager.beginTransaction().replace(R.id.fragment_end, systemFlightFragment, "SYSTEMFLIGHTTAG")
                    .commit();


        } else {
            fragmentManager.beginTransaction()
                    .show(systemFlightFragment)
                    .commit();
        }
    }

    @Override
    public void hideSystemFlightFragment() {
        if (systemFlightFragment != null && systemFlightFragment.isAdded()
                && !systemFlightFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(systemFlightFragment)
                    .commit();
        }
    }

    @Override
    public void showBluetoothFragment() {
        // The fragment is created and added only when the field is null. Calling this again while
        // it is shown does nothing. It uses the same tag as the system flight fragment.
        if (bluetoothFragment == null) {
            bluetoothFragment = mPressenter.createBluetooth();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_all, bluetoothFragment, "SYSTEMFLIGHTTAG")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void finishBluetoothFragment() {
        if (bluetoothFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(bluetoothFragment)
                    .commitAllowingStateLoss();
            // The field is cleared so the next showBluetoothFragment builds a new fragment instead
            // of reusing the removed one.
            bluetoothFragment = null;

        }
    }

    @Override
    public void showParamsSetFragment() {
        if (paramsSetFragment == null) {
            paramsSetFragment = mPressenter.createParamsSet();
        }
        if (!paramsSetFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_all, paramsSetFragment, "PARAMSSETTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(paramsSetFragment)
                    .commit();
        }

    }

    @Override
    public void hideParamsSetFragment() {
        if (paramsSetFragment != null && paramsSetFragment.isAdded()
                && !paramsSetFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(paramsSetFragment)
                    .commit();
        }
    }

    @Override
    public void showGalbedexViewSetFragment() {
        if (galbedexVideoFragment == null) {
            galbedexVideoFragment = mPressenter.createGalbedexVideoSet();
        }
        if (!galbedexVideoFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_left_bottom, galbedexVideoFragment, "SKYDROIDVIDEOTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(galbedexVideoFragment)
                    .commit();
        }
    }

    @Override
    public void showH12ViewSetFragment() {
        if (h12VideoFragment == null) {
            h12VideoFragment = mPressenter.createH12VideoSet();
        }
        if (!h12VideoFragment.isAdded()) {
            // This shares the bottom-left container and its tag with the Galbedex video fragment,
            // so adding one replaces the other.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_left_bottom, h12VideoFragment, "SKYDROIDVIDEOTAG")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .show(h12VideoFragment)
                    .commit();
        }
    }

    @Override
    public void hideH12SetFragment() {
        if (h12VideoFragment != null && h12VideoFragment.isAdded()
                && !h12VideoFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .hide(h12VideoFragment)
                    .commit();
        }
    }

}
