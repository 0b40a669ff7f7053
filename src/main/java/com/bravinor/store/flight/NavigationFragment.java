/*
 * Drives the top status bar of the flight screen and the popups opened from it. It shows
 * connection state, battery, GPS fix, speed, height, worked area, flight mode, airframe picture
 * and a row of sensor status lights, following a presenter pattern. Clicks and drone broadcasts
 * are handed to mPresenter, which answers by calling this class's View methods. App-wide string
 * messages arrive through EventBus only between onStart and onStop, and drone broadcasts only
 * between onApiConnected and onApiDisconnected. Connection choices are written into the
 * EntityState singleton (rtkFactory, remoteControl, isSiYiPoint) before the presenter's connect
 * call, and setTVConnect later reads them back to pick its label.
 */
package com.bravinor.store.flight;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.bravinor.store.R;
import com.bravinor.store.flight.connect.ConnectPopupWindow;
import com.bravinor.store.flight.navigation.NavigationContract;
import com.bravinor.store.flight.navigation.NavigationPresenter;
import com.bravinor.store.flight.paramutils.PopupWindowSpeed;
import com.bravinor.store.flight.paramutils.RadarSlidePopupWindow;
import com.bravinor.store.flight.paramutils.SlidePopupWindow;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.dialog.SlideUnlockDialog;
import com.bravinor.store.lib.ui.dialog.SmartBatteryDialog;
import com.bravinor.store.lib.ui.popup.GPSPopupWindow;
import com.bravinor.store.lib.ui.popup.MyPopupWindow;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.loginutils.DroidPlannerPrefs;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the View half of NavigationContract. mPresenter is only ever assigned through
 * setPresenter, so it has to be set before onStart, which calls mPresenter.start() with no null
 * check.
 */
public class NavigationFragment extends ApiListenerFragment implements NavigationContract.View, Serializable {

    /**
     * Holds the root view built by onCreateView. showGPSPopWindow checks that it is non-null, so
     * the GPS popup is only shown once the view exists.
     */
    View layoutView;
    SmartBatteryDialog batteryDialog;

    /**
     * Almost every click handler and broadcast case in this class forwards to this field without a
     * null check.
     */
    NavigationContract.Presenter mPresenter;
    /**
     * imgAcc, imgCompass, imgGyro, imgShock, imgRemote, imgCure and img4G are the status lights
     * switched by updateStatusLight. imgGPS anchors the GPS popup, and imgPlaneType shows the
     * airframe drawable.
     */
    ImageView imgAcc, imgCure, img4G, imgCompass, imgGyro, imgShock, imgRemote, imgGPS, imgSet, imgLogo, imgPlaneType;
    /**
     * This is a TextView, not an image. setImgMode writes the flight-mode label into it.
     */
    TextView imgMode;
    TextView tvBattery, tv_num, tvConnect, tvGps;
    /**
     * ll_not_connect carries the red or green background of the connect button. iv_main_back and
     * imgLogo swap visibility with each other: one is visible while the other is hidden.
     */
    LinearLayout ll_not_connect, ll_connect_green, iv_main_back, ll_connect_src;
    LinearLayout linearLayoutInfo;
    /**
     * Fetched again inside each connect click handler rather than once at creation.
     */
    BluetoothAdapter bluetoothAdapter;
    LinearLayout ll_mu;
    LinearLayout ll_radar_high;
    LinearLayout ll_battery;
    LinearLayout ll_sudu;

    ImageView imgBattery;

    /**
     * A null value means no connect menu exists. showPopWindow uses this as its open/close toggle,
     * and the menu's onDismiss sets it back to null.
     */
    MyPopupWindow popWindow;

    /**
     * Null whenever no GPS popup exists. The popup's dismiss callback clears it, so the next
     * showGPSPopWindow builds a fresh one.
     */
    GPSPopupWindow popGPSWindow;

    private ConnectPopupWindow connectDeviceDialog;
    ParamEntity paramEntity;

    /**
     * Announcement state for setImgGPS. After any announcement exactly one of these is non-zero,
     * which records which fix type was last spoken.
     */
    int num1 = 0, num2 = 0, num3 = 0;

    /**
     * Counts taps on the lock button toward the three-tap sequence. A timer started on the first
     * tap puts it back to 0 after two seconds.
     */
    private int clickNum = 0;
    /**
     * MAXAmount and MINAmount are the slider range handed to the per-mu spray amount popup.
     */
    private final float MAXAmount = 6;
    private final float MINAmount = 0;
    private final float MAXHeight = 10;
    private final float MINHeight = 0;
    private final float MAXDistance = 15;
    private final float MINDistance = 0;
    /**
     * MAXSpeed, MINSpeed and the starting value mySpeed, which is 0, are handed to the speed popup
     * each time it opens.
     */
    private float MAXSpeed = 10;
    private float MINSpeed = 0;
    private float type1 = 0;
    private float mySpeed = 0;

    private LinearLayout llConnect, llLock;

    private TextView tvHeight, tvArea, tvSpeed;

    private float progress1 = 0;
    private float progress2 = 0;


    /**
     * Static, so every instance shares one filter. It lists exactly the actions that eventReceiver
     * looks at.
     */
    private static final IntentFilter eventFilter = new IntentFilter();

    static {
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.BATTERY_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_VEHICLE_MODE");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.TYPE_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.GPS_COUNT");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.GPS_FIX");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.BATTERYZF_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.SPEED_UPDATED");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.HEIGHT_CHANGE");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.PROMPT_STATES");
        // Unlike the other entries, this action has no package prefix. It leads to
        // mPresenter.updateJobArea().
        eventFilter.addAction("CURRENT_WORKING_AREA");
    }

    /**
     * ThreadMode.MAIN delivers messages on the UI thread, which is why the view changes below are
     * allowed here. Delivery only happens while the fragment is registered, between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus) {
        String message = messageEventBus.getMessage();
        if (message.equals(MessageEventBusType.FLIGHT_COM_NAV_RTK_SUCCESS)) {   // 连接rtk成功
            // Forwards the RTK connect and disconnect messages to the presenter as they arrive.
            mPresenter.comNavRtkSuccess();
        } else if (message.equals(MessageEventBusType.REMOVE_RTK_POINT)) {   //  断开rtk
            mPresenter.discomNavRtk();
        } else if (message.equals(MessageEventBusType.PLANE_TYPE_POSITION)) {
            // For PLANE_TYPE_POSITION the only action is a log line.
            Log.e("type", "接收消息");
        } else if (message.equals("mainPageTwo")) {
            // "mainPageTwo" replaces the logo with the back button. The back button's click
            // handler in onCreateView reverses the swap.
            iv_main_back.setVisibility(View.VISIBLE);
            imgLogo.setVisibility(View.INVISIBLE);
        } else if (message.equals(MessageEventBusType.DISPLAY_STATE)) {
            /**
             * 状态灯显示
             */
            updateStatusLight(0, 0);
            // Together with the calls around it, this sets a fixed pattern. Accelerometer, gyro
            // and shock lights are hidden, the compass is yellow, the remote is red, and 4G and
            // the light in slot 5 are gray. Gray 4G also sets EntityState.isConnect4G to false.
            updateStatusLight(1, 1);
            updateStatusLight(2, 0);
            updateStatusLight(3, 0);
            updateStatusLight(4, 2);
            updateStatusLight(6, 3);
            updateStatusLight(5, 3);
        } else if (message.equals(MessageEventBusType.CONNECT_DEVICE)) {
            // Connects straight to the device type saved in ParamEntity, without opening the
            // connect menu.
            connectAllDevice();
        }
    }

    /**
     * Inflates the bar, keeps references to its widgets and wires each click to the presenter or a
     * popup. The presenter is created last, so every field it might call back into has already
     * been set.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        // Singleton holding saved parameters. Its get_select_device() decides which connect path
        // is taken both here and in connectAllDevice.
        paramEntity = ParamEntity.getInstance(getActivity());
        imgAcc = view.findViewById(R.id.img_navigation_acc);
        imgCompass = view.findViewById(R.id.img_navigation_compass);
        imgGyro = view.findViewById(R.id.img_navigation_gyro);
        imgShock = view.findViewById(R.id.img_navigation_shock);
        imgRemote = view.findViewById(R.id.img_navigation_remote);
        imgCure = view.findViewById(R.id.img_navigation_cure);
        img4G = view.findViewById(R.id.img_navigation_4g);
        imgMode = view.findViewById(R.id.img_navigation_mode);
        imgGPS = view.findViewById(R.id.img_navigation_gps);
        // The GPS icon and the GPS text both lead to the same presenter handler.
        imgGPS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.OnClickImagGPS();
            }
        });
        imgSet = view.findViewById(R.id.btn_navigation_set);
        imgSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.OnClickImagSet();
            }
        });
        linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linearLayout_navigation_info);
        tvGps = view.findViewById(R.id.tv_navigation_gps);
        tvGps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.OnClickImagGPS();
            }
        });
        tvArea = view.findViewById(R.id.tv_area);
        ll_mu = view.findViewById(R.id.ll_mu);
        Context context = getActivity().getApplicationContext();
        DroidPlannerPrefs droidPlannerPrefs = new DroidPlannerPrefs(context);
        // The spray-flow value is read and parsed once, when the view is built. The slide popup
        // therefore opens at that value until the view is created again, and text that is not a
        // number makes Float.parseFloat throw, which stops the view from being built.
        final float windMargin = Float.parseFloat(paramEntity.get_SPRAY_FLOW_MU());
        paramEntity.get_AB_LINE_FD_DIST();
        Float.parseFloat(droidPlannerPrefs.getPain());
        Float.parseFloat(droidPlannerPrefs.getString("FLOW_SPE_MAX", "1.5"));
        Float.parseFloat(droidPlannerPrefs.getString("FLOW_SPE_MIN", "0.7"));
        // Starts at "0.00" until the presenter calls setTvAreaMu.
        tvArea.setText("0.00");
        ll_mu.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(View view) {
                // Opens the per-mu slider at windMargin, limited to the range 0 to 6 given by
                // MINAmount and MAXAmount.
                SlidePopupWindow slidePopupWindow = new SlidePopupWindow(getActivity(), windMargin, MAXAmount, MINAmount);
                slidePopupWindow.setDismissImp(new SlidePopupWindow.DismissImp() {
                    @Override
                    public void onProgressChanged(float areaValue, int status) {
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                slidePopupWindow.showAsDropDown(ll_mu, 0, 5);
                // After showing the popup, tells other screens to hide the settings fragment so
                // the two do not overlap. The speed and radar popups below do the same.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.HIDE_SET_FRAGMENT));             //隐藏设置的 fragment
            }
        });
        tvHeight = view.findViewById(R.id.tv_height);
        tvSpeed = view.findViewById(R.id.tv_speed);
        ll_sudu = view.findViewById(R.id.ll_sudu);
        ll_radar_high = view.findViewById(R.id.ll_radar_high);
        ll_sudu.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(View view) {
                // The speed slider always starts at mySpeed, which is 0, within the range 0 to 10.
                final PopupWindowSpeed popupWindowSpeed = new PopupWindowSpeed(getActivity(), mySpeed, MAXSpeed, MINSpeed);
                popupWindowSpeed.setDismissImp(new PopupWindowSpeed.DismissImp() {
                    @Override
                    public void onProgressChanged(float progress) {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                popupWindowSpeed.showAsDropDown(ll_sudu, -20, 7);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.HIDE_SET_FRAGMENT));             //隐藏设置的 fragment
            }
        });
        ll_radar_high.setOnClickListener(new OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(View view) {
                // The radar popup's starting value is parsed from whatever text setTvHeight last
                // wrote. The label must therefore be a plain number: "2.5" gives 2.5f, while text
                // with a unit appended makes Float.parseFloat throw.
                final RadarSlidePopupWindow radarSlidePopupWindow = new RadarSlidePopupWindow(getActivity(), Float.parseFloat(tvHeight.getText().toString()));
                radarSlidePopupWindow.setDismissImp(new RadarSlidePopupWindow.DismissImp() {
                    @Override
                    public void onProgressChanged(float progress) {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                // Anchored under the height text itself, not under the clicked layout.
                radarSlidePopupWindow.showAsDropDown(tvHeight, 0, 15);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.HIDE_SET_FRAGMENT));             //隐藏设置的 fragment
            }
        });

        tvBattery = view.findViewById(R.id.tv_navigation_battery);
        ll_battery = view.findViewById(R.id.ll_battery);
        tv_num = view.findViewById(R.id.tv_num);
        ll_battery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The battery detail dialog is left to the presenter to decide on.
                mPresenter.OnClickTvBattery();
            }
        });
        imgBattery = (ImageView) view.findViewById(R.id.img_navigation_battery);
        tvConnect = view.findViewById(R.id.tv_navigation_connect);
        ll_not_connect = view.findViewById(R.id.ll_not_connect);
        ll_connect_green = view.findViewById(R.id.ll_connect_green);
        ll_connect_src = view.findViewById(R.id.ll_connect_src);

        llConnect = view.findViewById(R.id.ll_connect);
        tvConnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //打开蓝牙
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled()) {                    // 蓝牙未开启则打开
                    bluetoothAdapter.enable();
                }

                mPresenter.OnClickTvConnect();
            }
        });
        // Same behaviour as the connect text above, so both the label and its surrounding layout
        // open the connection flow.
        ll_not_connect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开蓝牙
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled()) {                    // 蓝牙未开启则打开
                    bluetoothAdapter.enable();
                }

                mPresenter.OnClickTvConnect();
            }
        });
        imgLogo = (ImageView) view.findViewById(R.id.btn_navigation_logo);
        imgLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logo opens the left-hand panel through the presenter.
                mPresenter.onClickOpenLeft();
            }
        });
        imgPlaneType = view.findViewById(R.id.img_navigation_plane_type);
        iv_main_back = view.findViewById(R.id.iv_main_back);
        iv_main_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 点击返回，返回原主页
                 */
                iv_main_back.setVisibility(View.GONE);
                imgLogo.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MessageEventBus("hideRouteUpload"));   // 关闭航线上传页面
                EntityState.getInstance().num1 = 0;
                EntityState.getInstance().selection_type = -1;               // 恢复航线选择状态

            }
        });
        llLock = view.findViewById(R.id.ll_lock);
        // Shows the lock button only if the drone is already connected when the view is built.
        // After that, setTVConnect decides its visibility.
        if (getDrone().isConnected()) {
            llLock.setVisibility(View.VISIBLE);
        }
        // A three-tap guard in front of the emergency dialog. The first tap shows a hint and
        // starts a 2-second reset, the second tap only counts, and the third opens the dialog.
        // Taps at 0 s, 0.5 s and 1 s open it. If the third tap comes after 2 s, the counter has
        // already returned to 0 and that tap starts over.
        view.findViewById(R.id.ll_lock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getDrone().isConnected()) {
                    Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();

                    return;
                }
                switch (clickNum) {
                    case 0:
                        clickNum++;
                        Toast.makeText(getActivity(), R.string.two_times_eg_operation, Toast.LENGTH_SHORT).show();
                        // new Handler() binds to the current thread's looper, which is the main
                        // thread inside a click handler. The reset therefore runs on the UI
                        // thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickNum = 0;
                            }
                        }, 2000);
                        break;
                    case 1:
                        clickNum++;
                        break;
                    default:
                        clickNum = 0;
                        showChangeModeDialog();
                }
            }
        });
        // The presenter object is not stored here. mPresenter only arrives through setPresenter.
        new NavigationPresenter(this, (DroidPlannerActivity) getActivity());
        layoutView = view;
        return view;
    }

    /**
     * Builds a slide-to-confirm dialog whose unlock action calls arm(false), which disarms the
     * drone. setCancelable(false) stops back presses and outside touches from closing it.
     * commitAllowingStateLoss lets the add go through even after state has been saved, instead of
     * throwing.
     */
    private void showChangeModeDialog() {
        SlideUnlockDialog dialog = SlideUnlockDialog.newInstance(getString(R.string.emergency_operation), getString(R.string.lock));
        dialog.setSlideUnlockListener(new SlideUnlockDialog.SlideUnlockListenerImp() {
            @Override
            public void onUnLock() {
                getDrone().arm(false);

            }
        });
        dialog.setCancelable(false);
        // dialog.getTag() is read before the dialog has been added. A fragment has no tag until it
        // is added, so the dialog is added with a null tag.
        getFragmentManager().beginTransaction().add(dialog, dialog.getTag()).commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter starts before EventBus registration, so the presenter is running by the
        // time messages can arrive in onMoonEvent.
        mPresenter.start();
        // Paired with unregister in onStop. EventBus rejects a second registration of the same
        // subscriber, and this pairing keeps it at exactly one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Messages posted while the fragment is stopped are not delivered here. They are not
        // queued for later either.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPresenter(NavigationContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Drone userDrone() {
        // Used by eventReceiver to read the smart-battery value, and by the presenter through the
        // contract.
        return getDrone();
    }

    /**
     * Builds the connect menu. Position 0 connects the drone. Position 1 connects an RTK device
     * chosen from the saved device type, setting EntityState flags before each connect call so the
     * presenter can read them.
     */
    @Override
    public void createPopWindow(List<String> strings) {
        popWindow = new MyPopupWindow(getActivity(), strings);
        popWindow.setClick(new MyPopupWindow.OnClickImp() {
            @Override
            public void onDismiss() {
                // Clearing the field is what lets showPopWindow open the menu again. Calling
                // onResume() directly makes the presenter resume and refresh once the menu closes.
                NavigationFragment.this.popWindow = null;
                onResume();
            }

            @Override
            public void onClickItem(int position) {
                switch (position) {
                    case 0:
                        EntityState.getInstance().rtkFactory = 0;
                        mPresenter.connectDrone();
                        break;
                    case 1:
                        // Device types 1 to 7 follow the same mapping as connectAllDevice. Type 0
                        // only shows a hint, and types above 7 do nothing here.
                        if (paramEntity.get_select_device() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.select_equipment_type), Toast.LENGTH_SHORT).show();
                        } else if (paramEntity.get_select_device() == 1) {
                            EntityState.getInstance().rtkFactory = 0;
                            EntityState.getInstance().isSiYiPoint = false;
                            mPresenter.connectRTK1();
                        } else if (paramEntity.get_select_device() == 2) {
                            EntityState.getInstance().rtkFactory = 1;
                            mPresenter.connectRTK2();
                        } else if (paramEntity.get_select_device() == 3) {
                            EntityState.getInstance().remoteControl = 1;
                            EntityState.getInstance().rtkFactory = 3;
                            mPresenter.connectRTKQx();
                        } else if (paramEntity.get_select_device() == 4) {
                            EntityState.getInstance().remoteControl = 2;
                            EntityState.getInstance().rtkFactory = 3;
                            mPresenter.connectRTKQx();
                        } else if (paramEntity.get_select_device() == 5) {
                            EntityState.getInstance().rtkFactory = 1;
                            mPresenter.connectRTKDrone();

                        } else if (paramEntity.get_select_device() == 6) {
                            EntityState.getInstance().rtkFactory = 0;
                            EntityState.getInstance().isSiYiPoint = true;
                            mPresenter.connectRTK1();
                        }else if (paramEntity.get_select_device() == 7) {
                            mPresenter.connectRTKBsd();
                        }
                        break;
                }
                // The menu is dismissed after any item, including when no connection was started.
                NavigationFragment.this.popWindow.dismiss();
            }
        });
    }

    @Override
    public void showGPSPopWindow(List<String> strings, int position) {
        if (popGPSWindow == null) {
            popGPSWindow = new GPSPopupWindow(getActivity(), strings);
            popGPSWindow.setDismissImp(new GPSPopupWindow.DismissImp() {
                @Override
                public void onDismiss() {
                    NavigationFragment.this.popGPSWindow = null;
                }
            });
            updateGPSPopWindowColor(position);

        }
        if (popGPSWindow != null && layoutView != null) {
            popGPSWindow.showAsDropDown(imgGPS, 1, 20);
        }
    }

    @Override
    public void updateGPSPopWindow(List<String> strings) {
        if (popGPSWindow != null) {
            popGPSWindow.updateList(strings);
        }
    }

    @Override
    public void updateGPSPopWindowColor(int position) {
        if (popGPSWindow != null) {
            // Position 0 gives the first item white and the second gray, and position 1 reverses
            // them. Any other value leaves the colours unchanged.
            switch (position) {
                case 0:
                    popGPSWindow.setItemColor(Color.WHITE, Color.GRAY);
                    break;
                case 1:
                    popGPSWindow.setItemColor(Color.GRAY, Color.WHITE);
                    break;
            }
        }
    }

    @Override
    public boolean isGPSPopWindowShow() {
        // Returns false both when no popup exists and when one exists but is not showing.
        return popGPSWindow != null && popGPSWindow.isShowing();
    }

    /**
     * Works as a toggle. The first call creates the menu and shows it under tvConnect. The second
     * call, while the menu still exists, dismisses it. Once onDismiss has cleared the field, a
     * third call opens it again.
     */
    @Override
    public void showPopWindow(List<String> strings) {
        if (popWindow == null) {
            createPopWindow(strings);
            if (popWindow != null && tvConnect != null) {
                popWindow.showAsDropDown(tvConnect);
            }
        } else {
            popWindow.dismiss();
        }
    }


    // 判断连接哪个设备
    @Override
    public void connectAllDevice() {

        if (paramEntity.get_select_device() == 0) {
            EntityState.getInstance().rtkFactory = 0;
            mPresenter.connectDrone();
        } else if (paramEntity.get_select_device() == 1) {
            EntityState.getInstance().rtkFactory = 0;
            EntityState.getInstance().isSiYiPoint = false;
            mPresenter.connectRTK1();
        } else if (paramEntity.get_select_device() == 2) {
            EntityState.getInstance().rtkFactory = 1;
            mPresenter.connectRTK2();
        } else if (paramEntity.get_select_device() == 3) {
            EntityState.getInstance().remoteControl = 1;
            EntityState.getInstance().rtkFactory = 3;
            // For example, with type 3, rtkFactory becomes 3. When a non-flight connection is
            // later reported, setTVConnect shows the connectRTK_Moblie label.
            mPresenter.connectRTKQx();
        } else if (paramEntity.get_select_device() == 4) {
            EntityState.getInstance().remoteControl = 2;
            EntityState.getInstance().rtkFactory = 3;
            mPresenter.connectRTKQx();
        } else if (paramEntity.get_select_device() == 5) {
            EntityState.getInstance().rtkFactory = 1;
            mPresenter.connectRTKDrone();
        } else if (paramEntity.get_select_device() == 6) {
            EntityState.getInstance().rtkFactory = 0;
            EntityState.getInstance().isSiYiPoint = true;
            mPresenter.connectRTK1();
        } else if (paramEntity.get_select_device() == 7) {
            mPresenter.connectRTKBsd();
        } else if (paramEntity.get_select_device() == 8) {
            EntityState.getInstance().remoteControl = 3;
            mPresenter.connectRTKQx();
        } else if (paramEntity.get_select_device() == 9) {
            EntityState.getInstance().rtkFactory = 0;
            mPresenter.connectDrone();
        } else if (paramEntity.get_select_device() == 10) {
            mPresenter.connectRTKBase();
        }
    }

    @Override
    public void toggleDroneConnection() {
        // dpApp is the activity reference inherited from the base fragment.
        dpApp.toggleDroneConnection();
    }

    @Override
    public void changleLinearLayoutState(boolean isVisibility) {
        // INVISIBLE keeps the info row's space in the layout, so the rest of the bar does not move
        // when it is hidden.
        linearLayoutInfo.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Lets the user pick a saved file of category 2 from the RTK save folder and opens it through
     * MissionReader.
     */
    public void openRTKFile() {
        final MissionReader reader = MissionReader.getInstance();
        // rtkBasePoint is created only when missing, using the rtkFactory in force at that moment.
        // Later factory changes do not rebuild it.
        if (EntityState.getInstance().rtkBasePoint == null)
            EntityState.getInstance().rtkBasePoint = new RtkPoint(getActivity(), EntityState.getInstance().rtkFactory);
        final String[] itemList = reader.getFileList(2);
        if (itemList.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("请选择要打开的文件");
            builder.setItems(itemList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The full path is the save directory string followed directly by the chosen
                    // file name.
                    String tlogFilePath = reader.getSaveRtkPath() + itemList[which];
                    reader.openFile(tlogFilePath, 2, getActivity());
                }
            });
            builder.create().show();
        } else {
            // With no files, the user only sees a toast and no dialog is built.
            Toast.makeText(getActivity(), getString(R.string.no_rtk_files), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * When connected, the flight layout is used if connect_Mode is 1 or isFlight is set. Otherwise
     * an RTK label is chosen from rtkFactory and rtkType. When disconnected, the button turns red
     * and the lock is hidden. Nothing happens until onCreateView has set tvConnect.
     */
    @Override
    public void setTVConnect(boolean isConnected) {
        if (tvConnect != null) {
            if (isConnected) {
                // Passing resource 0 removes the background.
                ll_not_connect.setBackgroundResource(0);
                ll_connect_green.setBackgroundResource(R.drawable.ic_logo_navigation_green);
                tvConnect.setText(R.string.connected);
                if (EntityState.getInstance().connect_Mode == 1 || EntityState.getInstance().isFlight) {
                    // Device type 9 hides ll_connect_src. Every other type shows it.
                    if (ParamEntity.getInstance(getActivity()).get_select_device() == 9) {
                        ll_connect_src.setVisibility(View.GONE);
                    } else {
                        ll_connect_src.setVisibility(View.VISIBLE);
                    }
                    llConnect.setVisibility(View.VISIBLE);
                    llLock.setVisibility(View.VISIBLE);
                    tvConnect.setVisibility(View.GONE);
                    // In the flight layout, the plane-type image and the mode text also open the
                    // connect flow. Each call replaces any earlier listener.
                    imgPlaneType.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.OnClickTvConnect();
                        }
                    });
                    imgMode.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.OnClickTvConnect();
                        }
                    });
                } else {
                    // Labels by pair: factory 0 with type 0 gives connectedRTK. Factory 1 with
                    // type 0, 1 or 2 gives the mobile, base or airborne label. Factory 2 with type
                    // 0 gives connectedBD, and factory 3 with any type gives connectRTK_Moblie.
                    // Any other pair keeps the connected text set above and leaves visibility as
                    // it was.
                    if (EntityState.getInstance().rtkFactory == 0 && EntityState.getInstance().rtkType == 0) {
                        tvConnect.setVisibility(View.VISIBLE);
                        llConnect.setVisibility(View.GONE);
                        llLock.setVisibility(View.GONE);
                        tvConnect.setText(R.string.connectedRTK);
                        ll_not_connect.setBackgroundResource(R.drawable.ic_logo_navigation_green);
                    } else if (EntityState.getInstance().rtkFactory == 1 && EntityState.getInstance().rtkType == 0) {      // RTK 移动站
                        tvConnect.setVisibility(View.VISIBLE);
                        llConnect.setVisibility(View.GONE);
                        llLock.setVisibility(View.GONE);
                        tvConnect.setText(R.string.connectedRTK_Moblie);
                        ll_not_connect.setBackgroundResource(R.drawable.ic_logo_navigation_green);
                    } else if (EntityState.getInstance().rtkFactory == 1 && EntityState.getInstance().rtkType == 1) {      // RTK 基站
                        tvConnect.setVisibility(View.VISIBLE);
                        llConnect.setVisibility(View.GONE);
                        llLock.setVisibility(View.GONE);
                        tvConnect.setText(R.string.connect_RTK_base_station);
                        ll_not_connect.setBackgroundResource(R.drawable.ic_logo_navigation_green);
                    } else if (EntityState.getInstance().rtkFactory == 1 && EntityState.getInstance().rtkType == 2) {      // RTK 机载
                        tvConnect.setVisibility(View.VISIBLE);
                        llConnect.setVisibility(View.GONE);
                        llLock.setVisibility(View.GONE);
                        tvConnect.setText(R.string.connected_RTK_Airborne_Torbetra);
                        ll_not_connect.setBackgroundResource(R.drawable.ic_logo_navigation_green);
                    } else if (EntityState.getInstance().rtkFactory == 2 && EntityState.getInstance().rtkType == 0) {      // 连接北斗
                        tvConnect.setVisibility(View.VISIBLE);
                        llConnect.setVisibility(View.GONE);
                        llLock.setVisibility(View.GONE);
                        tvConnect.setText(R.string.connectedBD);
                        ll_not_connect.setBackgroundResource(R.drawable.ic_logo_navigation_green);
                    } else if (EntityState.getInstance().rtkFactory == 3) {
                        tvConnect.setVisibility(View.VISIBLE);
                        llConnect.setVisibility(View.GONE);
                        llLock.setVisibility(View.GONE);
                        tvConnect.setText(R.string.connectRTK_Moblie);
                        ll_not_connect.setBackgroundResource(R.drawable.ic_logo_navigation_green);
                    }
                }
            } else {
                ll_not_connect.setBackgroundResource(R.drawable.ic_logo_navigation_red);
                ll_connect_green.setBackgroundResource(0);
                llConnect.setVisibility(View.GONE);
                llLock.setVisibility(View.GONE);
                tvConnect.setVisibility(View.VISIBLE);
                tvConnect.setText(R.string.not_connected);
            }
        }
    }

    @Override
    public void setTvBattery(String text, int type, String battery) {
        if (tvBattery != null) {
            // The check is case-sensitive. "48.2" stores 48.2, "48.2v" stores nothing, and "48.2V"
            // is passed to Double.parseDouble, which throws.
            if (!battery.contains("v"))                               // 判断设置电压值
                EntityState.getInstance().SmartBatteryVoltage = Double.parseDouble(battery);
            // Type 0 clears the pack number, and types 1 and 2 show "1" or "2". Any other type
            // leaves the previous number in place.
            if (type == 0) {
                tv_num.setText("");
            } else if (type == 1) {
                tv_num.setText("1");
            } else if (type == 2) {
                tv_num.setText("2");
            }
            tvBattery.setText(text);
        }
    }

    @Override
    public void setTvSpeed(String text) {
        if (tvSpeed != null) {
            tvSpeed.setText(text);
        }
    }

    @Override
    public void setTvHeight(String text) {
        if (tvHeight != null) {
            tvHeight.setText(text);
        }
    }

    @Override
    public void setTvAreaMu(String text) {
        if (tvArea != null) {
            tvArea.setText(text);
        }
    }


    @Override
    public void setImgBattery(final int status) {
        if (imgBattery != null) {
            if (status == 0) {
                imgBattery.setImageResource(R.drawable.img_battery_yellow);
            } else if (status == 1) {
                imgBattery.setImageResource(R.drawable.img_battery_red);
            } else {
                imgBattery.setImageResource(R.drawable.img_battery_green);
            }
        }
    }


    @Override
    public void setImgMode(final int status) {
        if (imgMode != null) {
            switch (status) {
                case -1:
                    imgMode.setText("");
                    break;
                case 0:
                    imgMode.setText(R.string.vemode_attitude_to_keep);
                    break;
                case 1:
                    EntityState.getInstance().num6 = 0;                 // 返航刹车标志变量
                    imgMode.setText(R.string.highly_maintained);
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
                    break;
                case 2:
                    EntityState.getInstance().num6 = 0;                 // 返航刹车标志变量
                    imgMode.setText(R.string.vemode_autonomous_operation);
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
                    break;
                case 3:
                    EntityState.getInstance().num6 = 0;                 // 返航刹车标志变量
                    imgMode.setText(getString(R.string.position_retention));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
                    break;
                case 6:                // 返航
                    EntityState.getInstance().num6 = 1;                 // 返航刹车标志变量
                    imgMode.setText(getString(R.string.flight_tool_return));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
                    break;
                case 7:
                    imgMode.setText(getString(R.string.flight_tool_land));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CHANGE_JOB_STATUS));
                    break;
                case 4:
                    imgMode.setText(getString(R.string.arrays_return_hover));
                    break;
                default:
                    imgMode.setText(getString(R.string.vech_default));
                    break;
            }
        }
    }

    @Override
    public void setImgGPS(String text) {
        if (tvGps != null) {
            if (text != null && !text.equals("") && !text.equals("0")) {
                // The fix type is the second comma-separated field. For example, "12,RTK" gives
                // "RTK".
                String gps = text.split(",")[1];

                // Trace from the start: "RTK" is announced and sets num1. Further "RTK" readings
                // are silent. "3D" is then announced, setting num2 and clearing num1. Further "3D"
                // readings are silent, and the next "RTK" is announced again. A "3D" fix seen
                // before any RTK announcement is not spoken.
                if (num1 == 0) {
                    if (gps.equals("RTK")) {
                        num1++;
                        num2 = 0;
                        num3 = 0;
                        Entity.broadcast.sendBroadcast(new Intent("CHANGE_TYPE").putExtra("float", getString(R.string.rtk_positioning)));
                    }
                } else if (num2 == 0) {
                    if (gps.equals("3D")) {
                        Log.e("gps_voice", "开始语音2");
                        num2++;
                        num1 = 0;
                        num3 = 0;
                        Entity.broadcast.sendBroadcast(new Intent("CHANGE_TYPE").putExtra("float", getString(R.string.three_d_positioning)));
                    }
                } else if (num3 == 0) {
                    if (gps.equals("3D")) {
                        num3++;
                        num1 = 0;
                        num2 = 0;
                        Entity.broadcast.sendBroadcast(new Intent("CHANGE_TYPE").putExtra("float", getString(R.string.three_d_positioning)));
                    }
                }

            }
            // The raw text is displayed in every case, including "0" and the empty string.
            tvGps.setText(text);
        }
    }

    @Override
    public void showConnectToast() {
        Toast.makeText(getActivity(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getStrValue(int value) {
        String str = null;
        switch (value) {
            case 0:
                str = getString(R.string.infobar_second_gps);
                break;
            case 1:
                str = getString(R.string.infobar_main_gps);
                break;
        }
        return str;
    }

    @Override
    public void updateStatusLight(int type, int value) {
        switch (type) {
            case 0:                 // 加速度
                switch (value) {
                    case 0:
                        if (imgAcc.isShown()) {
                            imgAcc.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        imgAcc.setImageResource(R.drawable.ic_acc_navigation_yellow);
                        if (!imgAcc.isShown()) {
                            imgAcc.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        imgAcc.setImageResource(R.drawable.ic_acc_navigation_red);
                        if (!imgAcc.isShown()) {
                            imgAcc.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        imgAcc.setImageResource(R.drawable.ic_acc_navigation_gray);
                        if (!imgAcc.isShown()) {
                            imgAcc.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 1:                 // 罗盘
                switch (value) {
                    case 0:
                        if (imgCompass.isShown()) {
                            imgCompass.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        imgCompass.setImageResource(R.drawable.ic_compass_navigation_yellow);
                        if (!imgCompass.isShown()) {
                            imgCompass.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        imgCompass.setImageResource(R.drawable.ic_compass_navigation_red);
                        if (!imgCompass.isShown()) {
                            imgCompass.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        imgCompass.setImageResource(R.drawable.ic_compass_navigation_gray);
                        if (!imgCompass.isShown()) {
                            imgCompass.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 2:                 // 陀螺仪
                switch (value) {
                    case 0:
                        if (imgGyro.isShown()) {
                            imgGyro.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        imgGyro.setImageResource(R.drawable.ic_gyro_navigation_yellow);
                        if (!imgGyro.isShown()) {
                            imgGyro.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        imgGyro.setImageResource(R.drawable.ic_gyro_navigation_red);
                        if (!imgGyro.isShown()) {
                            imgGyro.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        imgGyro.setImageResource(R.drawable.ic_gyro_navigation_gray);
                        if (!imgGyro.isShown()) {
                            imgGyro.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 3:                 // 震动状态
                switch (value) {
                    case 0:
                        if (imgShock.isShown()) {
                            imgShock.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        imgShock.setImageResource(R.drawable.ic_shock_navigation_yellow);
                        if (!imgShock.isShown()) {
                            imgShock.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        imgShock.setImageResource(R.drawable.ic_shock_navigation_red);
                        if (!imgShock.isShown()) {
                            imgShock.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        imgShock.setImageResource(R.drawable.ic_shock_navigation_gray);
                        if (!imgShock.isShown()) {
                            imgShock.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 4:                 // 遥控器
                switch (value) {
                    case 0:
                        if (imgRemote.isShown()) {
                            imgRemote.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        imgRemote.setImageResource(R.drawable.ic_remote_navigation_yellow);
                        if (!imgRemote.isShown()) {
                            imgRemote.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        imgRemote.setImageResource(R.drawable.ic_remote_navigation_red);
                        if (!imgRemote.isShown()) {
                            imgRemote.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        imgRemote.setImageResource(R.drawable.ic_remote_navigation_gray);
                        if (!imgRemote.isShown()) {
                            imgRemote.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 5:
                switch (value) {
                    case 0:
                        if (imgCure.isShown()) {
                            imgCure.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        imgCure.setImageResource(R.drawable.ic_cure_navigation_yellow);
                        if (!imgCure.isShown()) {
                            imgCure.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        imgCure.setImageResource(R.drawable.ic_cure_navigation_red);
                        if (!imgCure.isShown()) {
                            imgCure.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        imgCure.setImageResource(R.drawable.ic_cure_navigation_gray);
                        if (!imgCure.isShown()) {
                            imgCure.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 6:                 // 4G信号
                // The 4G light also records link state. Value 1 marks 4G connected but hides the
                // icon, value 2 marks it connected with a yellow icon, and value 3 marks it
                // disconnected with a gray icon. Value 0 hides the icon without touching the flag.
                switch (value) {
                    case 0:
                        if (img4G.isShown()) {
                            img4G.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        EntityState.getInstance().isConnect4G = true;
                        if (img4G.isShown()) {
                            img4G.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        EntityState.getInstance().isConnect4G = true;
                        img4G.setImageResource(R.drawable.ic_4g_navigation_yellow);
                        if (!img4G.isShown()) {
                            img4G.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        EntityState.getInstance().isConnect4G = false;
                        img4G.setImageResource(R.drawable.ic_4g_navigation_gray);
                        if (!img4G.isShown()) {
                            img4G.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            // Any type outside 0 to 6 resets the bar. Accelerometer, compass, gyro, shock and
            // remote become gray and visible, and imgCure gets its gray image but is hidden.
            default:
                imgAcc.setImageResource(R.drawable.ic_acc_navigation_gray);
                if (!imgAcc.isShown()) {
                    imgAcc.setVisibility(View.VISIBLE);
                }
                imgCompass.setImageResource(R.drawable.ic_compass_navigation_gray);
                if (!imgCompass.isShown()) {
                    imgCompass.setVisibility(View.VISIBLE);
                }
                imgGyro.setImageResource(R.drawable.ic_gyro_navigation_gray);
                if (!imgGyro.isShown()) {
                    imgGyro.setVisibility(View.VISIBLE);
                }
                imgShock.setImageResource(R.drawable.ic_shock_navigation_gray);
                if (!imgShock.isShown()) {
                    imgShock.setVisibility(View.VISIBLE);
                }
                imgRemote.setImageResource(R.drawable.ic_remote_navigation_gray);
                if (!imgRemote.isShown()) {
                    imgRemote.setVisibility(View.VISIBLE);
                }
                imgCure.setImageResource(R.drawable.ic_cure_navigation_gray);
                if (imgCure.isShown()) {
                    imgCure.setVisibility(View.GONE);
                }
                img4G.setImageResource(R.drawable.ic_4g_navigation_gray);
                if (!img4G.isShown()) {
                    img4G.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public void checkFlightType(int type, int frame) {
        if (frame == 0) {           // 十字型机架
            // Within frames 0 and 1, type 1, 2 or 3 chooses the 4-, 6- or 8-suffixed drawable. Any
            // other type keeps the old image but rackType is still set to 0.
            if (type == 1) {
                imgPlaneType.setImageResource(R.drawable.jiahao_4_type);
            } else if (type == 2) {
                imgPlaneType.setImageResource(R.drawable.jiahao_6_type);
            } else if (type == 3) {
                imgPlaneType.setImageResource(R.drawable.jiahao_8_type);
            }
            EntityState.getInstance().rackType = 0;
        } else if (frame == 1) {             // x 型机架体
            if (type == 1) {
                imgPlaneType.setImageResource(R.drawable.x_4_type);
            } else if (type == 2) {
                imgPlaneType.setImageResource(R.drawable.x_6_type);
            } else if (type == 3) {
                imgPlaneType.setImageResource(R.drawable.x_8_type);
            }
            EntityState.getInstance().rackType = 0;
        } else if (frame == 6) {
            imgPlaneType.setImageResource(R.drawable.x4_jiahao_2_type);
            EntityState.getInstance().rackType = 0;
        } else if (frame == 8) {
            imgPlaneType.setImageResource(R.drawable.jiahao_4_8_type);
            EntityState.getInstance().rackType = 2;
        } else if (frame == 14) {
            imgPlaneType.setImageResource(R.drawable.x4_jiahao_4_type);
            EntityState.getInstance().rackType = 0;
        } else if (frame == 15) {
            imgPlaneType.setImageResource(R.drawable.x_4_common_type);
            EntityState.getInstance().rackType = 1;
        } else if (frame == 16) {
            imgPlaneType.setImageResource(R.drawable.x3_type);
            EntityState.getInstance().rackType = 3;
        }
    }

    @Override
    public void setPlaneType(int type) {
        if (type == 0) {
            imgPlaneType.setImageResource(R.drawable.x_4_type);
        } else if (type == 1) {
            imgPlaneType.setImageResource(R.drawable.x_6_type);
        } else if (type == 2) {
            imgPlaneType.setImageResource(R.drawable.x_8_type);
        } else if (type == 3) {
            imgPlaneType.setImageResource(R.drawable.x_4_common_type);
        } else if (type == 4) {
            imgPlaneType.setImageResource(R.drawable.jiahao_4_type);
        } else if (type == 5) {
            imgPlaneType.setImageResource(R.drawable.jiahao_6_type);
        } else if (type == 6) {
            imgPlaneType.setImageResource(R.drawable.jiahao_8_type);
        } else if (type == 7) {
            imgPlaneType.setImageResource(R.drawable.jiahao_4_8_type);
        } else if (type == 8) {
            imgPlaneType.setImageResource(R.drawable.x4_jiahao_2_type);
        } else if (type == 9) {
            imgPlaneType.setImageResource(R.drawable.x4_jiahao_4_type);
        } else if (type == 10) {
            imgPlaneType.setImageResource(R.drawable.x3_type);
        }
    }

    @Override
    public void showBatteryDialog(int batteryNumber, String serialNum, int isConnectBD) {
        batteryDialog = SmartBatteryDialog.newInstance(getString(R.string.some_battery_zh), batteryNumber, serialNum, isConnectBD);
        batteryDialog.setListernerImp(new SmartBatteryDialog.SmartBatteryDialogListernerImp() {
            @Override
            public void onDismiss() {
                batteryDialog = null;
            }
        });
        batteryDialog.show(getFragmentManager(), SmartBatteryDialog.class.getSimpleName());
    }

    @Override
    public void updateBatteyDialog(float vol, int cyc, float cur, float[] temps, String serialNum, int isConnectBD) {
        if (batteryDialog != null) {
            batteryDialog.updateValue(vol, cyc, cur, temps, serialNum, isConnectBD);
        }
    }

    @Override
    public void closeBatteryDialg() {
        if (batteryDialog != null) {
            batteryDialog.dismiss();
        }
    }

    @Override
    public DroidPlannerActivity getDroidPlannerActivity() {
        return dpApp;
    }

    /**
     * Routes drone broadcasts to presenter updates. Because it is registered only after the API
     * connects, mPresenter is already expected to be set here.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.o3dr.services.android.lib.attribute.event.PARAMETERS_REFRESH_ENDED":
                    mPresenter.parametersRefreshEnd();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_CONNECTED":
                    mPresenter.changeDroneState(true);
                    break;
                case "com.o3dr.services.android.lib.attribute.event.BATTERYZF_UPDATED":
                    // The flag is raised on the first non-negative reading only. For example,
                    // readings of -1 then 35 set it on 35, and later readings skip this check.
                    int batteryNumber = userDrone().getBatteryZF().getRelativeSur();
                    if (!mPresenter.getBatteryZF()) {
                        if (batteryNumber >= 0) {
                            mPresenter.setBatteryZF(true);
                        }
                    }

                    mPresenter.updateBatteryZF();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    mPresenter.changeDroneState(false);
                    // Clearing the flag on disconnect means the next connection has to show a
                    // non-negative reading again before it is raised.
                    mPresenter.setBatteryZF(false);
                    break;
                case "com.o3dr.services.android.lib.attribute.event.BATTERY_UPDATED":
                    mPresenter.updateBattery();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.TYPE_UPDATED":
                // A frame-type change and a flight-mode change both trigger the same presenter
                // refresh.
                case "com.o3dr.services.android.lib.attribute.event.STATE_VEHICLE_MODE":
                    mPresenter.updateType();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.GPS_FIX":
                case "com.o3dr.services.android.lib.attribute.event.GPS_COUNT":
                    mPresenter.updateGPS();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.SPEED_UPDATED":
                    mPresenter.updateSpeed();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.HEIGHT_CHANGE":
                    mPresenter.updateTargetAlititude();
                    break;
                case "CURRENT_WORKING_AREA":
                    mPresenter.updateJobArea();
                    break;
                case "com.o3dr.services.android.lib.attribute.event.PROMPT_STATES":
                default:
                    break;
            }
        }
    };

    @Override
    public void onApiConnected() {
        // The base fragment's broadcast manager holds the receiver from API connect until API
        // disconnect.
        getBroadcastManager().registerReceiver(eventReceiver, eventFilter);
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(eventReceiver);
    }

    @Override
    public void showConnectDevice() {
        if (!ConnectPopupWindow.isShowConnect) {             // 当连接菜单弹出时，再次点击按钮时，不执行操作
            if (connectDeviceDialog != null) {
                connectDeviceDialog = null;
            }
            if (connectDeviceDialog == null) {
                connectDeviceDialog = new ConnectPopupWindow(getActivity());
                if (connectDeviceDialog != null && tvConnect != null) {
                    connectDeviceDialog.showAsDropDown(ll_not_connect);
                }
            } else {
                connectDeviceDialog.dismiss();
                connectDeviceDialog = null;
            }
        }
    }
}
