/*
 * Hosts a view that plays a network video stream and switches the page between a full-screen video
 * and a windowed layout. onCreateView inflates the layout, makes this fragment the view's
 * VideoListener, sets the stream path and starts loading. A tap on the video flips the static
 * EntityState.isFullScreen flag and posts EventBus messages so other screens can react. The
 * fragment is registered on the bus only between onStart and onStop, and onMoonEvent resizes the
 * marker image when a resize message arrives. onError reloads the stream for one error code pair,
 * and onDestroy releases the decoder and any USB monitor.
 */
package com.bravinor.store.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.gallalio.android.OpenH264.Decoder;
import com.gallalio.android.UartVideo.VideoClient;
import com.gallalio.android.UartVideo.usb.USBMonitor;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class GalbedexVideoH16Fragment extends ApiListenerFragment implements VideoListener {

    private UsbDevice uartDevice;

    private ImageButton ledLight;
    private ImageButton changeSmall;

    private Decoder decoder;
    private VideoClient video;
    FrameLayout.LayoutParams lp3;
    private boolean openLight = false;
    private H16VideoView textureView = null;
    private ImageView iv_subline;
    private USBMonitor mUSBMonitor;
    private boolean fullScreen = true;
    private H16VideoView MyVideoView = null;

    /**
     * The decoder is created once per instance, and nothing in this class creates it again after
     * disconnected() releases it.
     */
    public GalbedexVideoH16Fragment() {
        decoder = new Decoder();
    }

    /**
     * Synchronized, with a null check, so a second call finds decoder already null and does
     * nothing.
     */
    private synchronized void disconnected() {
        uartDevice = null;
        if (decoder != null) {
            decoder.destroy();
            decoder = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus message) {
        // This fragment posts VIDEO_WINDOW_SET_SIZE itself when entering full screen, so while it
        // is registered it receives its own message and shrinks the marker to 50dp, centred.
        if (message.getMessage().equals(MessageEventBusType.VIDEO_WINDOW_SET_SIZE)) {
            lp3 = new FrameLayout.LayoutParams(getDensity(50.0f), getDensity(50.0f));
            lp3.setMargins(0, 0, 0, 0);
            lp3.gravity = Gravity.CENTER;
            iv_subline.setLayoutParams(lp3);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so resize messages posted while
        // the fragment is stopped are not delivered here.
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
     * Converts dp to pixels by scaling with the screen density and rounding to nearest through
     * +0.5 and truncation; for example 50dp at density 1.5 gives 75.5, which becomes 75. It needs
     * an attached activity, since it reads the window manager through getActivity().
     */
    private int getDensity(float input) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (input * dm.density + 0.5f);
    }

    View rootView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These three parameter sets are built once and captured by the tap listener, which
        // applies them when leaving full screen: the frame and video fill their parent, and the
        // LED button is a 48dp square aligned right.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);

        final FrameLayout.LayoutParams lpv = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lpv.setMargins(0, 0, 0, 0);

        final FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                getDensity(48.0f),
                getDensity(48.0f));
        lp2.setMargins(0, 0, 0, 0);
        lp2.gravity = Gravity.RIGHT;

        rootView = inflater.inflate(R.layout.fragment_galbedex_video_h16, container, false);
        final FrameLayout videoFrame = rootView.findViewById(R.id.galbedex_frame);
        textureView = rootView.findViewById(R.id.textureView);
        ledLight = rootView.findViewById(R.id.led_light);
        changeSmall = rootView.findViewById(R.id.change_view);
        iv_subline = rootView.findViewById(R.id.iv_subline);

        // The listener is set before load() so that callbacks, including onError, reach this
        // fragment.
        textureView.setVideoListener(this);

        textureView.setPath("rtsp://192.168.0.10:8554/H264Video");

        Log.e("xyz", "視頻窗qqqqqqqqq");
        // A load failure shows a short toast instead of aborting view creation.
        try {
            Log.e("xyz", "視頻窗zzzzzzzzzz");
            textureView.load();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering full screen is handled by other receivers of the posted messages plus
                // onMoonEvent here. Leaving it is done locally: the views are resized, the marker
                // grows to 150dp, and hide messages are posted.
                if (!EntityState.isFullScreen) {
                    EntityState.isFullScreen = true;
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SLIDESHOW));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow", true));
                    EventBus.getDefault().post(new MessageEventBus("showRoute2").putExtra("isShow", true));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_WINDOW_SET_SIZE));
                } else {
                    lp3 = new FrameLayout.LayoutParams(
                            getDensity(150.0f),
                            getDensity(150.0f));
                    lp3.setMargins(0, 0, 0, 0);
                    lp3.gravity = Gravity.CENTER;
                    //关闭全屏
                    EntityState.isFullScreen = false;
                    videoFrame.setLayoutParams(lp);
                    textureView.setLayoutParams(lpv);
                    ledLight.setLayoutParams(lp2);
                    iv_subline.setLayoutParams(lp3);
                    // Each bringToFront moves a view above its siblings in its own parent, so
                    // calling them in this order leaves the marker image on top.
                    rootView.bringToFront();
                    textureView.bringToFront();
                    ledLight.bringToFront();
                    iv_subline.bringToFront();
                    fullScreen = false;
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SLIDEHIDDEN));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow", false));
                    EventBus.getDefault().post(new MessageEventBus("showRoute2").putExtra("isShow", false));
                }
            }
        });
        ledLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openLight only tracks which icon is shown here: green after a click that turns
                // it off, red after a click that turns it on.
                if (openLight) {
                    openLight = false;
                    ledLight.setImageDrawable(getResources().getDrawable(R.drawable.ic_led_green));
                } else {
                    openLight = true;
                    ledLight.setImageDrawable(getResources().getDrawable(R.drawable.ic_led_red));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

    }

    @Override
    public void onPrepared(IMediaPlayer mp) {

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    /**
     * Returning false reports the info event as not handled.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Only the exact pair what == -10000 and extra == 0 triggers a reload; every other error
        // is left alone, and the result is always false.
        if ((what == -10000 && extra == 0)) {
            try {
                textureView.load();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }


    @Override
    public void onResume() {
        super.onResume();
          // Removes every sticky event on the default bus, not only ones meant for this fragment,
          // each time it resumes.
          EventBus.getDefault().removeAllStickyEvents();
    }

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnected();
        // The USB monitor is released only if one was assigned, and the reference is cleared so a
        // repeated call skips it.
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
    }
}
