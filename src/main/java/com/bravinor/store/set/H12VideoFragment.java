/*
 * Shows a live video feed that arrives over a serial port, and lets the user move the camera head,
 * switch between two cameras and toggle an LED. onCreateView opens the SerialPortConnection. Its
 * received bytes go to an FPVVideoClient, which hands decoded I420 frames to the GL surface, while
 * SerialPortControl wraps the same connection to send camera, LED and PTZ commands. EventBus
 * messages, received only between onStart and onStop, reposition the overlay buttons and drive
 * automatic camera switching. Taps on the video go through myHandler: a single tap toggles the
 * shared EntityState.isFullScreen layout, and a double tap switches camera while switching is
 * locked.
 */
package com.bravinor.store.set;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.gallalio.android.OpenH264.Decoder;
import com.galbedex.fpvlibrary.enums.PTZAction;
import com.galbedex.fpvlibrary.serial.SerialPortConnection;
import com.galbedex.fpvlibrary.serial.SerialPortControl;
import com.galbedex.fpvlibrary.video.FPVVideoClient;
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class H12VideoFragment extends ApiListenerFragment {
    FrameLayout videoFrame;
    private GLHttpVideoSurface textureView;
    /**
     * Mirrors the LED on/off state for the button icon, where true shows the red icon. The same
     * toggleLED command is sent either way, so this flag is the only record of the state.
     */
    private boolean openLight = false;
    private Decoder decoder = new Decoder();
    private ImageButton ledLight;
    private ImageButton changeSmall;
    /**
     * Outer frame params. A single tap that clears EntityState.isFullScreen sets them to -70 px on
     * the left and right, and VIDEO_WINDOW_SET_SIZE sets them back to zero.
     */
    FrameLayout.LayoutParams lp;
    FrameLayout.LayoutParams lpv;  //视频view的布局参数
    /**
     * lp2 places the LED button, and lp4 and lp5 place the PTZ up and down buttons. They are
     * created once and changed in place by the event and tap handlers, while lp3 is rebuilt for
     * iv_subline each time it is resized.
     */
    FrameLayout.LayoutParams lp2;
    FrameLayout.LayoutParams lp3;
    FrameLayout.LayoutParams lp4;
    FrameLayout.LayoutParams lp5;
    private boolean fullScreen = true;
    private ImageView iv_subline;
    /**
     * 1 means the front camera is active and 0 the rear. It starts at 1 because onCreateView
     * switches to the front camera.
     */
    private int holdInfo = 1;            //标记，切换

    FPVVideoClient fpvVideoClient;
    SerialPortControl usbSerialControl;
    SerialPortConnection serialPortConnection;
    /**
     * When true, LISTENER_BEFORE_OR_AFTER events stop switching cameras and a double tap switches
     * instead. Set by the cb checkbox.
     */
    private boolean isLockCamera = false;        //指定摄像头是否指定

    /**
     * Runs on the main thread for each MessageEventBus posted while the fragment is started, and
     * acts on five message types. LIGHT_BUTTON and SET_YUNZHUO_LIGHT_SITE change layout only when
     * EntityState.isFullScreen is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus) {
        String message = messageEventBus.getMessage();
        if (message.equals(MessageEventBusType.VIDEO_WINDOW_SET_SIZE)) {
            // Shrinks the subline image to 50 dp, centered; the tap handler's other branch uses
            // 150 dp.
            lp3 = new FrameLayout.LayoutParams(getDensity(50), getDensity(50));
            lp3.setMargins(0, 0, 0, 0);
            lp3.gravity = Gravity.CENTER;
            iv_subline.setLayoutParams(lp3);
            lp.setMargins(0, 0, 0, 0);
        } else if (message.equals(MessageEventBusType.LIGHT_HIDDEN)) {  //隐藏锁定按钮
            cb.setVisibility(View.GONE);
        } else if (message.equals(MessageEventBusType.LIGHT_BUTTON)) {
            boolean isShow = messageEventBus.getBooleanExtra("isShow", false);
            if (!EntityState.isFullScreen) {
                if (isShow) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }
            }
        } else if (message.equals(MessageEventBusType.LISTENER_BEFORE_OR_AFTER)) {
            if (!isLockCamera) {   //没有锁定，之前是什么切换 什么
                // Example: with holdInfo 1, a flag of 0 sends switchLaterCamera, and the same flag
                // again sends nothing. A missing flag reads -1 and switches nothing.
                int currentType = messageEventBus.getIntExtra("flag", -1);
                int lastType = holdInfo;
                if (lastType != currentType) {
                    if (currentType == 1) {
                        Log.e("h12", "切换到前摄像头");
                        usbSerialControl.switchFrontCamera();
                    } else if (currentType == 0) {
                        Log.e("h12", "切换到后摄像头");
                        usbSerialControl.switchLaterCamera();
                    }
                }
                // Stored even when no command went out, so a later double tap acts only if the
                // value stored here is 0 or 1.
                holdInfo = currentType;
            }
        } else if (message.equals(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE)) {
            int selection_type = messageEventBus.getIntExtra("type", -1);
            // Margins here are raw pixels, while button sizes come from getDensity. For type 2,
            // the LED sits 370 px from the top and 80 px from the right, the up button at 395/320
            // and the down button at 395/220. Any type other than 1 or 2 uses the 85/110 row.
            if (!EntityState.isFullScreen) {
                if (selection_type == 1) {
                    lp2.setMargins(0, 250, 80, 0);
                    ledLight.setLayoutParams(lp2);
                    lp4.setMargins(0, 275, 320, 0);
                    lp5.setMargins(0, 275, 220, 0);
                    lp4.gravity = Gravity.RIGHT;
                    lp5.gravity = Gravity.RIGHT;
                    iv_top.setLayoutParams(lp4);
                    iv_bottom.setLayoutParams(lp5);
                } else if (selection_type == 2) {
                    lp2.setMargins(0, 370, 80, 0);
                    ledLight.setLayoutParams(lp2);
                    lp4.setMargins(0, 395, 320, 0);
                    lp5.setMargins(0, 395, 220, 0);
                    lp4.gravity = Gravity.RIGHT;
                    lp5.gravity = Gravity.RIGHT;
                    iv_top.setLayoutParams(lp4);
                    iv_bottom.setLayoutParams(lp5);
                } else {
                    lp2.setMargins(0, 85, 80, 0);
                    ledLight.setLayoutParams(lp2);
                    lp4.setMargins(0, 110, 320, 0);
                    lp5.setMargins(0, 110, 220, 0);
                    lp4.gravity = Gravity.RIGHT;
                    lp5.gravity = Gravity.RIGHT;
                    iv_top.setLayoutParams(lp4);
                    iv_bottom.setLayoutParams(lp5);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows start and stop, so events posted while the fragment is stopped are
        // not received.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Converts dp to pixels with the display density, rounding to nearest by adding 0.5 before the
     * int cast. For example, 50 dp at density 1.33 gives 66.5, plus 0.5 is 67. Needs an attached
     * activity.
     */
    private int getDensity(float input) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (input * dm.density + 0.5f);
    }

    View rootView;

    /**
     * Builds the layout params first, because the PTZ buttons take lp4 and lp5 right after
     * inflation. Then it wires the listeners, opens the serial link and creates usbSerialControl
     * last. The listeners read usbSerialControl only when clicked, by which time it is assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  //外框布局
        lp.setMargins(0, 0, 0, 0);
        lpv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  //视频布局
        lpv.setMargins(0, 0, 0, 0);
        lp2 = new FrameLayout.LayoutParams(getDensity(48), getDensity(48));  //灯光按钮布局
        lp2.setMargins(0, 0, 0, 0);
        lp2.gravity = Gravity.RIGHT;
        lp4 = new FrameLayout.LayoutParams(getDensity(32), getDensity(32));  //云台向上按钮布局
        lp4.setMargins(20, 15, 0, 0);

        lp5 = new FrameLayout.LayoutParams(getDensity(32), getDensity(32));  //云台向下按钮布局
        lp5.setMargins(120, 15, 0, 0);


        rootView = inflater.inflate(R.layout.fragment_h12_video, container, false);
        videoFrame = (FrameLayout) rootView.findViewById(R.id.galbedex_frame);
        textureView = rootView.findViewById(R.id.textureView);
        // Called before the video client whose delegate renders into this surface is set up.
        textureView.init();
        ledLight = (ImageButton) rootView.findViewById(R.id.led_light);
        changeSmall = (ImageButton) rootView.findViewById(R.id.change_view);
        iv_subline = rootView.findViewById(R.id.iv_subline);
        cb = rootView.findViewById(R.id.cb);
        iv_top = rootView.findViewById(R.id.iv_top);
        iv_bottom = rootView.findViewById(R.id.iv_bottom);
        iv_top.setLayoutParams(lp4);
        iv_bottom.setLayoutParams(lp5);
        // Lock state is held only in isLockCamera; the checkbox background switches between lock
        // and unlock images to match it.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isLockCamera = true;
                    cb.setBackgroundResource(R.drawable.img_lock);
                    Toast.makeText(getActivity(), "自动切换锁定,手动双击可进行切换", Toast.LENGTH_SHORT).show();
                } else {
                    isLockCamera = false;
                    cb.setBackgroundResource(R.drawable.img_unlock);
                    Toast.makeText(getActivity(), "自动切换开启，手动双击切换失效", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends PTZ UP through the shared serial control on each click.
                usbSerialControl.AkeyControl(PTZAction.UP);
            }
        });
        iv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usbSerialControl.AkeyControl(PTZAction.DOWN);
            }
        });

        // Opened once per view creation; a connection left from an earlier view of the same
        // fragment instance is closed first, and the last one is closed in onDestroy.
        if (serialPortConnection != null) {
            try {
                serialPortConnection.closeConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Device path, rate and flags are passed as given. openConnection further down starts the
        // link, and this one connection serves both usbSerialControl for commands and the delegate
        // for incoming video.
        serialPortConnection = SerialPortConnection.newBuilder("/dev/ttyHS0", 4000000)
                .flags(8192)
                .build();
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detects double taps from the gap between the last two taps. Taps at 1000 and
                // 1200 ms: the first queues message 1 for 1310 ms, the second sees a 200 ms gap,
                // cancels it and sends message 2. A first-ever tap compares against 0, so it
                // always counts as single.
                mLastTime = mCurTime;
                mCurTime = System.currentTimeMillis();
                if (mCurTime - mLastTime < 300) {  //双击事件
                    // Resetting both times stops a third quick tap from pairing with the second.
                    mCurTime = 0;
                    mLastTime = 0;
                    // Cancels the single-tap message queued by the first tap, so a double tap does
                    // not also toggle full screen.
                    myHandler.removeMessages(1);
                    myHandler.sendEmptyMessage(2);
                } else {
                    //300毫秒内没有第二次点击
                    myHandler.sendEmptyMessageDelayed(1, 310);
                }
            }
        });


        ledLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the icon order differs between branches; both send the same toggleLED.
                if (openLight) {
                    openLight = false;
                    ledLight.setImageDrawable(getResources().getDrawable(R.drawable.ic_led_green));
                    usbSerialControl.toggleLED();
                } else {
                    openLight = true;
                    usbSerialControl.toggleLED();
                    ledLight.setImageDrawable(getResources().getDrawable(R.drawable.ic_led_red));
                }
            }
        });


        // Incoming serial bytes are fed to the video client, and the connect callback starts
        // playback. Both check for null because the client is assigned after this delegate and
        // cleared in onDestroy.
        serialPortConnection.setDelegate(new SerialPortConnection.Delegate() {

            @Override
            public void received(@Nullable byte[] bytes, int size) {
                if (fpvVideoClient != null)
                    fpvVideoClient.received(bytes, size);
            }
            @Override
            public void connect() {
            if (fpvVideoClient != null)
                fpvVideoClient.startPlayback();
            }
        });

        fpvVideoClient = new FPVVideoClient();
        // Decoded frames and size changes go straight to the GL surface; the size and reset calls
        // also receive myHandler, which runs on the main looper. The recording and snapshot
        // callbacks do nothing.
        fpvVideoClient.setDelegate(new FPVVideoClient.Delegate() {

            @Override
            public void renderI420(byte[] bytes, int width, int height) {
                textureView.renderI420(bytes,width,height);
            }

            @Override
            public void setVideoSize(int width, int height) {
                textureView.setVideoSize(width, height, myHandler);
            }

            @Override
            public void resetView() {
                textureView.resetView(myHandler);
            }

            @Override
            public void onStopRecordListener(String path) {

            }
            @Override
            public void onSnapshotListener(String path) {

            }
        });
        // A failed open is only logged; usbSerialControl is still built on the connection.
        try {
            serialPortConnection.openConnection();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        usbSerialControl = new SerialPortControl(serialPortConnection);
        // Puts the hardware on the front camera to match holdInfo's starting value of 1.
        usbSerialControl.switchFrontCamera();

        return rootView;
    }

    /**
     * Runs on the main looper, so both messages are handled on the UI thread. Message 1 is a
     * confirmed single tap and message 2 a double tap.
     */
    Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Taken when EntityState.isFullScreen is false. It sets the flag true,
                    // notifies other components through four posts, hides the lock checkbox and
                    // moves the PTZ buttons to the top-left row at 20 and 120 px.
                    if (!EntityState.isFullScreen) { //普通界面
                        EntityState.isFullScreen = true;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SLIDESHOW));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow", true));
                        EventBus.getDefault().post(new MessageEventBus("showRoute2").putExtra("isShow", true));
                        // This fragment is registered too, so it also handles this event, zeroing
                        // lp margins and shrinking iv_subline to 50 dp.
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_WINDOW_SET_SIZE));
                        cb.setVisibility(View.GONE);
                        lp4.setMargins(20, 15, 0, 0);
                        lp5.setMargins(120, 15, 0, 0);
                        lp4.gravity = Gravity.LEFT;
                        lp5.gravity = Gravity.LEFT;
                        iv_top.bringToFront();
                        iv_bottom.bringToFront();
                        lp2.setMargins(0, 0, 0, 0);
                        ledLight.setLayoutParams(lp2);
                    } else {//全屏
                        // Clears the flag and widens the video frame 70 px past each side with a
                        // 150 dp subline overlay. Then it places the buttons on the right and
                        // stacks them above the video.
                        lp.setMargins(-70, 0, -70, 0);
                        lp3 = new FrameLayout.LayoutParams(getDensity(150), getDensity(150));
                        lp3.setMargins(0, 0, 0, 0);
                        lp3.gravity = Gravity.CENTER;
                        EntityState.isFullScreen = false;
                        videoFrame.setLayoutParams(lp);
                        textureView.setLayoutParams(lpv);
                        iv_subline.setLayoutParams(lp3);
                        rootView.bringToFront();
                        textureView.bringToFront();
                        // Selection types 0, 1 and 2 all use the 250/275 px row here. In the event
                        // handler, type 0 falls to the 85/110 row.
                        if (EntityState.getInstance().selection_type == 0 || EntityState.getInstance().selection_type == 1 || EntityState.getInstance().selection_type == 2) {
                            lp2.setMargins(0, 250, 80, 0);
                            lp2.gravity = Gravity.RIGHT;
                            ledLight.setLayoutParams(lp2);
                            lp4.setMargins(0, 275, 320, 0);
                            lp5.setMargins(0, 275, 220, 0);
                            lp4.gravity = Gravity.RIGHT;
                            lp5.gravity = Gravity.RIGHT;
                            iv_top.setLayoutParams(lp4);
                            iv_bottom.setLayoutParams(lp5);
                        } else {
                            lp2.setMargins(0, 85, 80, 0);
                            lp2.gravity = Gravity.RIGHT;
                            ledLight.setLayoutParams(lp2);
                            lp4.setMargins(0, 110, 320, 0);
                            lp5.setMargins(0, 110, 220, 0);
                            lp4.gravity = Gravity.RIGHT;
                            lp5.gravity = Gravity.RIGHT;
                            iv_top.setLayoutParams(lp4);
                            iv_bottom.setLayoutParams(lp5);
                        }
                        // These run after the surface itself is raised, so the LED, PTZ buttons
                        // and subline stay drawn above the video.
                        ledLight.setVisibility(View.VISIBLE);
                        ledLight.bringToFront();
                        iv_top.bringToFront();
                        iv_bottom.bringToFront();
                        iv_subline.bringToFront();
                        fullScreen = false;
                        // Tells other components the layout left the full-screen flag state,
                        // mirroring the posts in the other branch.
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SLIDEHIDDEN));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow", false));
                        EventBus.getDefault().post(new MessageEventBus("showRoute2").putExtra("isShow", false));
                    }
                    break;
                case 2:
                    //锁定时才可双击手动切换
                    if (isLockCamera) {
                        // holdInfo flips between 0 and 1 with each double tap. Any other value,
                        // such as -1 stored from an event without a flag, leaves the camera
                        // unchanged.
                        if (usbSerialControl != null) {
                            if (holdInfo == 0) {
                                //前摄像头
                                usbSerialControl.switchFrontCamera();
                                holdInfo = 1;
                            } else if (holdInfo == 1) {
                                //后摄像头
                                usbSerialControl.switchLaterCamera();
                                holdInfo = 0;
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * PTZ up and down buttons, positioned by lp4 and lp5.
     */
    ImageView iv_top;
    ImageView iv_bottom;

    /**
     * Lock checkbox for automatic camera switching. It is hidden by LIGHT_HIDDEN and by the
     * single-tap branch that sets the full-screen flag.
     */
    CheckBox cb;

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    /**
     * Times of the previous and latest tap on the video, in milliseconds; both are zeroed after a
     * double tap.
     */
    long mLastTime = 0;
    long mCurTime = 0;


    @Override
    public void onResume() {
        super.onResume();
        // Clears every sticky event on the default bus, not only ones aimed at this fragment, each
        // time it resumes.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Closes the serial link, then stops playback and drops the client, so the serial delegate's
     * null checks skip it from then on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            serialPortConnection.closeConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fpvVideoClient != null) {
            fpvVideoClient.stopPlayback();
        }
        fpvVideoClient = null;
    }

}
