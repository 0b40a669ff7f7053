/*
 * Hands a SurfaceView's Surface to the shared ConnectionManager to show the video, toggles the
 * view between normal and full-screen on tap, and offers a light switch. The surface's create and
 * destroy callbacks pass the Surface to the manager, which onDestroy releases. A tap flips the
 * global EntityState.isFullScreen and posts EventBus events so other screens adjust. This fragment
 * also receives those events in onMoonEvent, between onStart and onStop, to resize the iv_subline
 * overlay and show or hide the light checkbox, which broadcasts an open-or-close-light intent with
 * position 1 or 0.
 */
package com.bravinor.store.set;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.selrevio.imagetransmission.connection.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SiyiVideoFragment extends ApiListenerFragment {

    private static final String TAG = "SiyiVideoFragment";
    /**
     * Obtained in onCreateView before initView, because the surface callbacks set up there call
     * it.
     */
    private ConnectionManager mUsbConnectionManager;
    private SurfaceView mSurfaceView;

    /**
     * Layout shared for iv_subline: 50 dp when the video enters full-screen, 150 dp when it
     * leaves.
     */
    FrameLayout.LayoutParams lp3;
    private ImageView iv_subline;
    private CheckBox cb_light;
    private boolean fullScreen = false;

    /**
     * Main-thread delivery lets the handler touch views; as a sticky subscriber it also gets the
     * latest sticky MessageEventBus as soon as onStart registers it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMoonEvent(MessageEventBus messageEventBus) {
        String message = messageEventBus.getMessage();
        if (message.equals(MessageEventBusType.LIGHT_HIDDEN)) {
            cb_light.setVisibility(View.GONE);
        } else if (message.equals(MessageEventBusType.VIDEO_WINDOW_SET_SIZE)) {
            // Shrinks the overlay to a 50 dp centered square; at density 2.0 that is 100 px.
            lp3 = new FrameLayout.LayoutParams(getDensity(50), getDensity(50));
            lp3.setMargins(0, 0, 0, 0);
            lp3.gravity = Gravity.CENTER;
            iv_subline.setLayoutParams(lp3);
        } else if (message.equals(MessageEventBusType.LIGHT_BUTTON)) {
            boolean isShow = messageEventBus.getBooleanExtra("isShow",false);
            // LIGHT_BUTTON is ignored in full-screen mode, so the light box keeps its current
            // visibility there.
            if (!EntityState.isFullScreen) {//如果不是全屏模式
                if (isShow) {
                    cb_light.setVisibility(View.VISIBLE);
                } else {
                    cb_light.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStart follows onCreateView, so cb_light and iv_subline
        // exist whenever an event arrives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_siyi_video, container, false);
        mUsbConnectionManager = ConnectionManager.getInstance(getActivity());
        initView(view);
        // 根据启动 intent 检查 USB 连接
        mUsbConnectionManager.checkConnectWithIntent(getActivity().getIntent());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        final FrameLayout.LayoutParams lpv = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpv.setMargins(0, 0, 0, 0);
        final FrameLayout frame = (FrameLayout) view.findViewById(R.id.siyi_frame);
        iv_subline = (ImageView) view.findViewById(R.id.iv_subline);
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Entering full-screen posts four events; the last, VIDEO_WINDOW_SET_SIZE, also
                // reaches onMoonEvent here and shrinks iv_subline to 50 dp.
                if (!EntityState.isFullScreen) {
                    EntityState.isFullScreen = true;
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SLIDESHOW));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow", true));
                    EventBus.getDefault().post(new MessageEventBus("showRoute2").putExtra("isShow", true));
                    //点击到全屏的时候,需要将大视频窗口显示为小窗口
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_WINDOW_SET_SIZE));

                } else {
                    // 恢复
                    lp3 = new FrameLayout.LayoutParams(getDensity(150), getDensity(150));
                    lp3.setMargins(0, 0, 0, 0);
                    lp3.gravity = Gravity.CENTER;
                    // Leaving full-screen puts the frame and surface back to match-parent with
                    // zero margins and iv_subline to a 150 dp centered square. The light box is
                    // shown again before the opposite events go out.
                    EntityState.isFullScreen = false;
                    frame.setLayoutParams(lp);
                    iv_subline.setLayoutParams(lp3);
                    mSurfaceView.setLayoutParams(lpv);
                    cb_light.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SLIDEHIDDEN));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow", false));
                    EventBus.getDefault().post(new MessageEventBus("showRoute2").putExtra("isShow", false));
                    Log.e("abc", "切换视频窗充满");
                }
            }
        });
        // Found after the tap listener is set; that listener only reads cb_light on a later tap.
        cb_light = (CheckBox) view.findViewById(R.id.cb_light);
        cb_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change swaps the icon and broadcasts the light action with position 1 when
                // checked and 0 when unchecked.
                if (isChecked) {
                    cb_light.setBackgroundResource(R.drawable.black_light);
                    Intent intent = new Intent();
                    intent.setAction("com.o3dr.services.android.lib.attribute.event.OPEN_OR_CLOSE_LIGHT");
                    intent.putExtra("position", 1);
                    getActivity().sendBroadcast(intent);
                } else {
                    cb_light.setBackgroundResource(R.drawable.white_light);
                    Intent intent = new Intent();
                    intent.setAction("com.o3dr.services.android.lib.attribute.event.OPEN_OR_CLOSE_LIGHT");
                    intent.putExtra("position", 0);
                    getActivity().sendBroadcast(intent);
                }

            }
        });
        return view;
    }

    private void initView(View view) {
        mSurfaceView = (SurfaceView) view.findViewById(R.id.surface);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The manager gets the Surface as soon as it exists and is told again when it goes
                // away.
                mUsbConnectionManager.notifySurfaceCreate(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mUsbConnectionManager.notifySurfaceDestroy(holder.getSurface());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null when onCreateView never ran.
        if (mUsbConnectionManager != null)
            mUsbConnectionManager.release();
    }

    /**
     * dp和像素转换
     */
    private int getDensity(float dp) {
        // Converts dp to pixels, rounding to the nearest pixel: at density 2.0, 50 dp gives 100.5,
        // which the cast makes 100, and 150 dp gives 300.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

}
