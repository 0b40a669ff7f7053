/*
 * Runs the flight control panel of a drone app. Taps on the takeoff/land, enter, return, settings,
 * local files, upload and video buttons become slide-to-confirm dialogs, presenter calls or
 * EventBus messages, and the panel draws obstacle warnings for above and below. The
 * ControlContract.View methods are the presenter-facing entry points. Obstacle warnings also loop
 * a warning sound from a SoundPool, chosen by side, level and distance. Eight start flags stop a
 * sound from restarting on every update, and a 2-second handler timeout silences it once updates
 * stop. Drone-service broadcasts arrive only between onApiConnected and onApiDisconnected, and
 * EventBus messages only between onStart and onStop.
 */
package com.bravinor.store.flight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravinor.store.R;
import com.bravinor.store.flight.control.ControlContract;
import com.bravinor.store.flight.control.ControlPresenter;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.ui.dialog.SlideUnlockDialog;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view side of the control contract. getDrone, dpApp and getBroadcastManager are not declared
 * here, so they come from ApiListenerFragment.
 */
public class ControlFragment extends ApiListenerFragment implements ControlContract.View {
    /**
     * Container, distance label and animated icon for an obstacle above the drone. The three
     * fields after them do the same for an obstacle below. setObstacleUpAndDown hides one
     * container whenever it shows the other.
     */
    RelativeLayout flObstacleUp;
    TextView tvObstacleUp;
    ImageView imageObstacleUp;
    RelativeLayout flObstacleDown;
    TextView tvObstacleDown;
    ImageView imageObstacleDown;

    /**
     * Filled only by setPresenter. Every button unlock, the START_JOBS message and the broadcast
     * receiver dereference it, so it must be set before any of those paths runs.
     */
    ControlContract.Presenter mPresenter;

    /**
     * imageTakeOff serves both takeoff and landing. typeValue picks the dialog and presenter call
     * for a tap, and changeState swaps its icon. imageLand is looked up below but gets no listener
     * in this class.
     */
    ImageButton imageTakeOff;
    ImageButton imageEnter;
    ImageButton imageReturn;
    ImageButton imageLand;

    // 1: takeoff button shown, 2: land button shown
    private int typeValue = 1;

    ImageButton ib_local_files;
    private ImageButton ibVideo;

    ImageButton imagbtn_Unfold_left;
    ImageButton imagbtn_Unfold_right;

    ImageButton ib_route_upload;

    ImageButton imagbtn_setting;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ControlFragment() {

    }

    @Override
    public void setPresenter(ControlContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, container, false);


        imageTakeOff = (ImageButton) view.findViewById(R.id.imagbtn_takeoff);
        imageTakeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With typeValue 1 a tap asks to confirm takeoff; any other value, such as 2 after
                // changeState(1), asks to confirm landing. The presenter is called only after the
                // user finishes the slide gesture.
                if (typeValue == 1) {
                    SlideUnlockDialog slideUnlockDialog = SlideUnlockDialog.newInstance(getString(R.string.flight_tool_takeoff), getString(R.string.flight_tool_takeoff_msg));
                    slideUnlockDialog.setSlideUnlockListener(new SlideUnlockDialog.SlideUnlockListenerImp() {
                        @Override
                        public void onUnLock() {
                            mPresenter.onClickTakeOff();
                        }
                    });
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state. The trade-off is that such a dialog is not restored after
                    // recreation.
                    getFragmentManager().beginTransaction().add(slideUnlockDialog, slideUnlockDialog.getTag()).commitAllowingStateLoss();
                } else {
                    SlideUnlockDialog slideUnlockDialog = SlideUnlockDialog.newInstance(getString(R.string.flight_tool_land), getString(R.string.flight_tool_land_msg));
                    slideUnlockDialog.setSlideUnlockListener(new SlideUnlockDialog.SlideUnlockListenerImp() {
                        @Override
                        public void onUnLock() {
                            mPresenter.onClickLand();
                        }
                    });
                    getFragmentManager().beginTransaction().add(slideUnlockDialog, slideUnlockDialog.getTag()).commitAllowingStateLoss();
                }

            }
        });
        // Entering also waits for slide confirmation here. The START_JOBS EventBus message in
        // onMoonEvent calls the same presenter method with no dialog.
        imageEnter = (ImageButton) view.findViewById(R.id.imagbtn_enter);
        imageEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SlideUnlockDialog slideUnlockDialog = SlideUnlockDialog.newInstance(getString(R.string.flight_tool_enter), getString(R.string.flight_tool_enter_msg));
                slideUnlockDialog.setSlideUnlockListener(new SlideUnlockDialog.SlideUnlockListenerImp() {
                    @Override
                    public void onUnLock() {
                        mPresenter.onClickEnter();

                    }
                });
                getFragmentManager().beginTransaction().add(slideUnlockDialog, slideUnlockDialog.getTag()).commitAllowingStateLoss();

            }
        });
        imageReturn = (ImageButton) view.findViewById(R.id.imagbtn_return);
        imageReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideUnlockDialog slideUnlockDialog = SlideUnlockDialog.newInstance(getString(R.string.flight_tool_return), getString(R.string.flight_tool_return_msg));
                slideUnlockDialog.setSlideUnlockListener(new SlideUnlockDialog.SlideUnlockListenerImp() {
                    @Override
                    public void onUnLock() {
                        mPresenter.onClickReturn();
                    }
                });
                getFragmentManager().beginTransaction().add(slideUnlockDialog, slideUnlockDialog.getTag()).commitAllowingStateLoss();
            }
        });

        imageLand = (ImageButton) view.findViewById(R.id.imagbtn_land);
        // The settings button only broadcasts a message; whichever subscriber handles it decides
        // what opens.
        imagbtn_setting = (ImageButton) view.findViewById(R.id.imagbtn_setting);
        imagbtn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.BREAKPOINT_AND_PROJECTION_POINT));
            }
        });
        ib_local_files = (ImageButton) view.findViewById(R.id.ib_local_files);
        ib_local_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPngList runs first, so EntityState.localSpacePng holds a fresh file list
                // before the two messages ask another screen to show local files.
                getPngList();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_EDIT_AREA));
                EventBus.getDefault().post(new MessageEventBus("showLocalFile"));
            }
        });

        //展开时的按钮
        imagbtn_Unfold_right = (ImageButton) view.findViewById(R.id.imagbtn_Unfold_right);
        // Expanding shows the takeoff, enter and return buttons and swaps which toggle is visible;
        // the left toggle undoes this. This listener reads imagbtn_Unfold_left only when tapped,
        // which is after it is assigned just below.
        imagbtn_Unfold_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTakeOff.setVisibility(View.VISIBLE);
                imageEnter.setVisibility(View.VISIBLE);
                imageReturn.setVisibility(View.VISIBLE);
                imagbtn_Unfold_right.setVisibility(View.GONE);
                imagbtn_Unfold_left.setVisibility(View.VISIBLE);
            }
        });
        imagbtn_Unfold_left = (ImageButton) view.findViewById(R.id.imagbtn_Unfold_left);
        imagbtn_Unfold_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTakeOff.setVisibility(View.GONE);
                imageEnter.setVisibility(View.GONE);
                imageReturn.setVisibility(View.GONE);
                imagbtn_Unfold_right.setVisibility(View.VISIBLE);
                imagbtn_Unfold_left.setVisibility(View.GONE);
            }
        });

        ib_route_upload = (ImageButton) view.findViewById(R.id.ib_route_upload);
        ib_route_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload is only requested while the drone is connected. postSticky keeps the
                // message so a subscriber that registers later still receives it.
                if (dpApp.getDrone().isConnected()) {
                    EventBus.getDefault().postSticky(new MessageEventBus("mainClickUpload"));
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.connect_uav), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ibVideo = (ImageButton) view.findViewById(R.id.ib_video);
        ibVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_VIEW_SWITCH_1));
            }
        });

        llObstacleShow = (RelativeLayout) view.findViewById(R.id.ll_obstacle_show);
        flObstacleUp = (RelativeLayout) view.findViewById(R.id.fl_obstacle_up_flight);
        tvObstacleUp = (TextView) view.findViewById(R.id.tv_obstacle_up_flight);
        imageObstacleUp = (ImageView) view.findViewById(R.id.image_obstacle_up_flight);
        flObstacleDown = (RelativeLayout) view.findViewById(R.id.fl_obstacle_down_flight);
        tvObstacleDown = (TextView) view.findViewById(R.id.tv_obstacle_down_flight);
        imageObstacleDown = (ImageView) view.findViewById(R.id.image_obstacle_down_flight);
        // Publishes the hosting activity through the EntityState singleton so other code can reach
        // it.
        EntityState.getInstance().getControAvtivity = getActivity();
        // isLoadComple is static, so a new fragment instance can skip loading here if an earlier
        // instance finished loading. In that case mSoundPool stays null, and startVoice rebuilds
        // the pool the first time it needs one.
        if (!isLoadComple)
            loadResources();
        // The new presenter is not stored here. mPresenter is filled only through setPresenter.
        ControlPresenter controlPresenter = new ControlPresenter(this, getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the shared takeoff/land button with the real flight state on every resume.
        // Flying gives changeState(1), which shows the land icon and sets typeValue 2. On the
        // ground, changeState(2) shows the takeoff icon and sets typeValue 1.
        if (getDrone().getState().isFlying()) {
            changeState(1);
        } else {
            changeState(2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart pairs with unregistration in onStop, so onMoonEvent only fires
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus event) {
        String type = event.getMessage();
        if (type.equals(MessageEventBusType.START_JOBS)) {
            mPresenter.onClickEnter();
        } else if (type.equals(MessageEventBusType.CATEGORY_OF_MANAGEMENT)) {
            Log.d("lzw", "隐藏主界面左侧按钮");
            hideButton();
        } else if (type.equals(MessageEventBusType.SHOW_BUTTON)) {
            showButton();
        } else if (type.equals("mainPageTwo")) {
            ib_local_files.setVisibility(View.GONE);
            ibVideo.setVisibility(View.GONE);
            ib_route_upload.setVisibility(View.VISIBLE);
        } else if (type.equals("hideRouteUpload")) {
            ib_local_files.setVisibility(View.VISIBLE);
            ib_route_upload.setVisibility(View.GONE);
            ibVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the mission file names for path type 1 into a new list. A null array from
     * MissionReader gives an empty list.
     */
    public ArrayList<String> getFilesList() {
        ArrayList<String> filesList = new ArrayList<String>();
        String[] filesName = getFileNames(1);
        if (filesName != null) {
            for (int i = 0; i < filesName.length; i++) {
                filesList.add(filesName[i]);
            }
        }

        return filesList;
    }

    private String[] getFileNames(int pathType) {
        MissionReader missionReader = MissionReader.getInstance();
        return missionReader.getFileList(pathType);
    }


    @Override
    public Drone userDrone() {
        return getDrone();
    }

    @Override
    public void showToast(int type) {
        // Codes: 0 asks the user to connect a drone, 1 reports a mode switch, 2 reports a work
        // timeout with a long toast. Any other code shows nothing.
        switch (type) {
            case 0:
                // getActivity is null once the fragment is detached, so each toast is skipped in
                // that case instead of being built without a context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.please_connect_drones, Toast.LENGTH_SHORT).show();
                }

                break;
            case 1:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.flight_tool_switch_mode, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.flight_work_time_out, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void changeState(int type) {
        // Type 1 means the drone is airborne: typeValue becomes 2 and the button shows the land
        // icon. Every other type resets typeValue to 1 with the takeoff icon.
        if (type == 1) {
            typeValue = 2;
            imageTakeOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_land_contral));
        } else {
            typeValue = 1;
            imageTakeOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_takeoff_contral));
        }
    }

    @Override
    public void onApiConnected() {
        // The receiver is bound to the API connection's lifetime. It is registered here with the
        // static filter and removed in onApiDisconnected.
        getBroadcastManager().registerReceiver(eventReceiver, eventFilter);
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(eventReceiver);
    }

    /**
     * Maps the broadcast action to a small code first, then acts on the code. Actions with no case
     * fall to -1 and do nothing. This includes the SEND_CLOUD_START and SEND_CLOUD_FINISH actions
     * that eventFilter also subscribes to.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int eventCode;
            switch (intent.getAction()) {
                case "com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED":
                    eventCode = 1;
                    break;
                case "com.o3dr.services.android.lib.attribute.event.UPDATE_AVOIDANCE":
                    eventCode = 0;
                    break;
                case "SEND_CLOUD_BEGIN":
                    eventCode = 2;
                    break;
                case "SEND_CLOUD_DOWN":
                    eventCode = 3;
                    break;
                default:
                    eventCode = -1;
                    break;
            }
            switch (eventCode) {
                case 0:
                    //避障功能开关广播
                    mPresenter.updateAvoidance();
                    break;
                case 1:
                    // On disconnect the warning sound is released and the obstacle panel hidden,
                    // so no stale warning stays on screen.
                    stopVoice();
                    setObstacleShow(false);
                    break;
                case 2:
                    // SEND_CLOUD_BEGIN marks the drone as flying in the UI and then asks the
                    // presenter to take off. SEND_CLOUD_DOWN only switches the button back to the
                    // takeoff icon.
                    changeState(1);
                    mPresenter.takeoff();
                    break;
                case 3:
                    changeState(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keys into soundPoolMap for the four warning sounds. Level 1 uses A1, and level 2 uses A2, A3
     * or A4 by distance band.
     */
    public static final int KEY_SOUND_A1 = 1;//一阶正常
    public static final int KEY_SOUND_A2 = 2;//二阶快速
    public static final int KEY_SOUND_A3 = 3;//三阶疾速
    public static final int KEY_SOUND_A4 = 4;//四阶极速
    /**
     * Owned by this instance. It is null before loadResources and again after stopVoice releases
     * it.
     */
    SoundPool mSoundPool;

    /**
     * Maps a KEY_SOUND constant to the sample ID that SoundPool.load returned.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * Stream ID returned by the most recent play call; stopVoice stops this stream.
     */
    private int listSound;
    /**
     * Static, so it is shared across fragment instances. The completion listener sets it on the
     * first load callback, whichever sample it is for and whatever status it reports. stopVoice
     * and startVoice reset it when the pool is dropped.
     */
    private static boolean isLoadComple = false;
    /**
     * One filter shared by all instances, filled once by the static block with six actions.
     */
    private static final IntentFilter eventFilter = new IntentFilter();

    static {
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.SEND_CLOUD_START");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.SEND_CLOUD_FINISH");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.UPDATE_AVOIDANCE");
        eventFilter.addAction("com.o3dr.services.android.lib.attribute.event.STATE_DISCONNECTED");
        eventFilter.addAction("SEND_CLOUD_BEGIN");
        eventFilter.addAction("SEND_CLOUD_DOWN");
    }

    private void loadResources() {
        // API 21 and above uses the builder with audio attributes; older versions use the legacy
        // constructor. Both create a pool with room for one stream on the music stream.
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build();
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(1) // 同时播放的流的最大数量
                    .setAudioAttributes(attributes) // 播放属性
                    .build();
        } else {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // SoundPool loads asynchronously, so play calls before this callback fires would have no
        // decoded sample. startVoice checks isLoadComple for that reason.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                //加载完成监听，加载完成后将isLoadComple设置为true
                isLoadComple = true;
            }
        });

        soundPoolMap = new HashMap<Integer, Integer>();

        //把需要的声音加入
        if (getActivity() != null) {
            // Each load returns a sample ID at once while decoding continues in the background.
            // These four loads run only while the fragment is attached.
            soundPoolMap.put(KEY_SOUND_A1, mSoundPool.load(getActivity(), R.raw.normal, 1));
            soundPoolMap.put(KEY_SOUND_A2, mSoundPool.load(getActivity(), R.raw.fast, 1));
            soundPoolMap.put(KEY_SOUND_A3, mSoundPool.load(getActivity(), R.raw.express, 1));
            soundPoolMap.put(KEY_SOUND_A4, mSoundPool.load(getActivity(), R.raw.ultrafast, 1));
        }

    }

    /**
     * Returns the current music volume as a fraction of its maximum. For example, level 9 of 15
     * gives 0.6, which startVoice uses for both left and right channels.
     */
    private float getSystemVolume() {
        AudioManager audioManager = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE));

        float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        return volumnCurrent / audioMaxVolumn;
    }

    private void stopVoice() {
        if (mSoundPool != null) {
            Log.e("lzw", "障提示音不为空");
            // The stream is stopped before the pool is released. Nulling mSoundPool and clearing
            // isLoadComple makes the next startVoice rebuild the pool and stay silent until
            // loading completes again.
            mSoundPool.stop(listSound);
            mSoundPool.release();
            soundPoolMap.clear();
            mSoundPool = null;
            isLoadComple = false;
        }
        // The flags are cleared even when no pool exists, so the next warning of any tier starts
        // its sound afresh.
        start1 = false;
        start2 = false;
        start3 = false;
        start4 = false;
        start5 = false;
        start6 = false;
        start7 = false;
        start8 = false;
    }

    /**
     * One flag per warning tier. start1 and start2 cover level 1 above and below. start3 to start5
     * cover level 2 above at more than 10, 5 to 10, and under 5. start6 to start8 cover the same
     * bands below. A set flag means that tier's looping sound is already playing.
     */
    public boolean start1 = false;
    public boolean start2 = false;
    public boolean start3 = false;
    public boolean start4 = false;
    public boolean start5 = false;
    public boolean start6 = false;
    public boolean start7 = false;
    public boolean start8 = false;

    /**
     * Plays the looping sound for a warning tier. Each call also restarts the 2-second silence
     * timeout in resetTime.
     */
    private void startVoice(int type, int messageLevel, float meterRange) {

        // Sound plays only when the avoidance parameter reads "1.0" and the drone is flying. In
        // every other case any playing sound is stopped and released.
        if (ParamEntity.getInstance(getActivity()).get_AVOI_TYPE().equals("1.0")) {
            if (getDrone().getState().isFlying()) {

                Log.e("lzw", "是否加载完成:" + isLoadComple);
                // Rebuilds a released pool. Loading is asynchronous, so this call plays nothing;
                // later calls play once the completion callback has set isLoadComple.
                if (mSoundPool == null) {
                    Log.e("lzw", "isLoadComple == false:" );
                    isLoadComple = false;
                    loadResources();
                }

                if (isLoadComple) {
                    // play arguments: sample, left and right volume as a fraction of system
                    // volume, priority 1, loop -1 (repeat until stopped) and rate 1.0. The flag
                    // keeps repeated updates of the same tier from starting it again. changeInfor
                    // clears the other tiers' flags, and resetTime postpones the silence timeout.
                    if (type == 1 && messageLevel == 1) {
                        Log.e("lzw", "2222222" + start1);
                        if (!start1) {
                            listSound = mSoundPool.play(soundPoolMap.get(KEY_SOUND_A1), getSystemVolume(), getSystemVolume(), 1, -1, 1.0f);
                            start1 = true;
                        }
                        changeInfor(1);
                        resetTime();
                    } else if (type == 2 && messageLevel == 1) {
                        if (!start2) {
                            listSound = mSoundPool.play(soundPoolMap.get(KEY_SOUND_A1), getSystemVolume(), getSystemVolume(), 1, -1, 1.0f);
                            start2 = true;
                        }
                        changeInfor(2);
                        resetTime();
                    } else if (type == 1 && messageLevel == 2) {
                        // Level-2 bands use inclusive edges in the middle: 12 plays A2 (tier 3),
                        // 10 or 5 play A3 (tier 4), and 4.9 plays A4 (tier 5). A range that fits
                        // no band, such as NaN, plays nothing and leaves the timeout alone.
                        if (meterRange > 10) {
                            if (!start3) {
                                listSound = mSoundPool.play(soundPoolMap.get(KEY_SOUND_A2), getSystemVolume(), getSystemVolume(), 1, -1, 1.0f);
                                start3 = true;
                            }
                            changeInfor(3);
                            resetTime();
                        } else if (meterRange >= 5 && meterRange <= 10) {
                            if (!start4) {
                                listSound = mSoundPool.play(soundPoolMap.get(KEY_SOUND_A3), getSystemVolume(), getSystemVolume(), 1, -1, 1.0f);
                                start4 = true;
                            }
                            changeInfor(4);
                            resetTime();
                        } else if (meterRange < 5) {
                            if (!start5) {
                                listSound = mSoundPool.play(soundPoolMap.get(KEY_SOUND_A4), getSystemVolume(), getSystemVolume(), 1, -1, 1.0f);
                                start5 = true;
                            }
                            changeInfor(5);
                            resetTime();
                        }
                    } else if (type == 2 && messageLevel == 2) {
                        // The same three distance bands for an obstacle below, using flags start6
                        // to start8.
                        if (meterRange > 10) {
                            if (!start6) {
                                listSound = mSoundPool.play(soundPoolMap.get(KEY_SOUND_A2), getSystemVolume(), getSystemVolume(), 1, -1, 1.0f);
                                start6 = true;
                            }
                            changeInfor(6);
                            resetTime();
                        } else if (meterRange >= 5 && meterRange <= 10) {
                            if (!start7) {
                                listSound = mSoundPool.play(soundPoolMap.get(KEY_SOUND_A3), getSystemVolume(), getSystemVolume(), 1, -1, 1.0f);
                                start7 = true;
                            }
                            changeInfor(7);
                            resetTime();
                        } else if (meterRange < 5) {
                            if (!start8) {
                                listSound = mSoundPool.play(soundPoolMap.get(KEY_SOUND_A4), getSystemVolume(), getSystemVolume(), 1, -1, 1.0f);
                                start8 = true;
                            }
                            changeInfor(8);
                            resetTime();
                        }
                    }
                }
            } else {
                stopVoice();
            }


        } else {
            stopVoice();
        }
    }


    /**
     * Keeps only the flag of the given tier (1 to 8) and clears the other seven. For example,
     * changeInfor(4) leaves only start4 set, so moving back to tier 3 later starts its sound
     * again. Values outside 1 to 8 change nothing.
     */
    public void changeInfor(int type) {
        if (type == 1) {
            start2 = false;
            start3 = false;
            start4 = false;
            start5 = false;
            start6 = false;
            start7 = false;
            start8 = false;
        } else if (type == 2) {
            start1 = false;
            start3 = false;
            start4 = false;
            start5 = false;
            start6 = false;
            start7 = false;
            start8 = false;
        } else if (type == 3) {
            start2 = false;
            start1 = false;
            start4 = false;
            start5 = false;
            start6 = false;
            start7 = false;
            start8 = false;
        } else if (type == 4) {
            start2 = false;
            start3 = false;
            start1 = false;
            start5 = false;
            start6 = false;
            start7 = false;
            start8 = false;
        } else if (type == 5) {
            start2 = false;
            start3 = false;
            start4 = false;
            start1 = false;
            start6 = false;
            start7 = false;
            start8 = false;
        } else if (type == 6) {
            start2 = false;
            start3 = false;
            start4 = false;
            start5 = false;
            start1 = false;
            start7 = false;
            start8 = false;
        } else if (type == 7) {
            start2 = false;
            start3 = false;
            start4 = false;
            start5 = false;
            start6 = false;
            start1 = false;
            start8 = false;
        } else if (type == 8) {
            start2 = false;
            start3 = false;
            start4 = false;
            start5 = false;
            start6 = false;
            start7 = false;
            start1 = false;
        }
    }


    @Override
    public void setObstacleUpAndDown(int position, int messageLevel, float meterRange) {
        if (position == 1) {
            flObstacleDown.setVisibility(View.GONE);
            flObstacleUp.setVisibility(View.VISIBLE);
            tvObstacleUp.setVisibility(View.VISIBLE);
            if (messageLevel == 1) {
                // The sound is updated before the label and animation, so the silence timeout is
                // reset on every level-1 or level-2 update.
                startVoice(position, messageLevel, meterRange);
                // Locale.US forces a dot decimal separator and one decimal place, so 7.46 shows as
                // "7.5".
                tvObstacleUp.setText(String.format(Locale.US, "%.01f", meterRange));
                imageObstacleUp.setBackgroundResource(R.drawable.obstacle_avoidance_up_y);
                // The background resource must be an animation-list drawable for this cast to
                // hold. setOneShot(false) makes it loop until the background is replaced.
                AnimationDrawable animationDrawableUpY = (AnimationDrawable) imageObstacleUp.getBackground();
                animationDrawableUpY.setOneShot(false);
                animationDrawableUpY.start();
            } else if (messageLevel == 2) {
                startVoice(position, messageLevel, meterRange);
                tvObstacleUp.setText(String.format(Locale.US, "%.01f", meterRange));
                imageObstacleUp.setBackgroundResource(R.drawable.obstacle_avoidance_up_r);
                AnimationDrawable animationDrawableUpR = (AnimationDrawable) imageObstacleUp.getBackground();
                animationDrawableUpR.setOneShot(false);
                animationDrawableUpR.start();
            } else if (messageLevel == 0) {
                stopVoice();
                if (meterRange < 30) {
                    tvObstacleUp.setText(String.format(Locale.US, "%.01f", meterRange));
                    imageObstacleUp.setBackgroundResource(R.drawable.obstacle_avoidance_up_g);
                    AnimationDrawable animationDrawableUpG = (AnimationDrawable) imageObstacleUp.getBackground();
                    animationDrawableUpG.setOneShot(false);
                    animationDrawableUpG.start();
                } else {
                    tvObstacleUp.setText("");
                    imageObstacleUp.setBackgroundResource(0);
                }
            }
        } else if (position == 2) {
            // Mirror of the branch above for an obstacle below, hiding the upper container.
            flObstacleUp.setVisibility(View.GONE);
            flObstacleDown.setVisibility(View.VISIBLE);
            tvObstacleDown.setVisibility(View.VISIBLE);
            if (messageLevel == 1) {
                startVoice(position, messageLevel, meterRange);
                tvObstacleDown.setText(String.format(Locale.US, "%.01f", meterRange));
                imageObstacleDown.setBackgroundResource(R.drawable.obstacle_avoidance_down_y);
                AnimationDrawable animationDrawableUpR = (AnimationDrawable) imageObstacleDown.getBackground();
                animationDrawableUpR.setOneShot(false);
                animationDrawableUpR.start();
            } else if (messageLevel == 2) {
                startVoice(position, messageLevel, meterRange);
                tvObstacleDown.setText(String.format(Locale.US, "%.01f", meterRange));
                imageObstacleDown.setBackgroundResource(R.drawable.obstacle_avoidance_down_r);
                AnimationDrawable animationDrawableUpR = (AnimationDrawable) imageObstacleDown.getBackground();
                animationDrawableUpR.setOneShot(false);
                animationDrawableUpR.start();
            } else if (messageLevel == 0) {
                stopVoice();
                if (meterRange < 30) {
                    tvObstacleDown.setText(String.format(Locale.US, "%.01f", meterRange));
                    imageObstacleDown.setBackgroundResource(R.drawable.obstacle_avoidance_down_g);
                    AnimationDrawable animationDrawableUpG = (AnimationDrawable) imageObstacleDown.getBackground();
                    animationDrawableUpG.setOneShot(false);
                    animationDrawableUpG.start();
                } else {
                    tvObstacleDown.setText("");
                    imageObstacleDown.setBackgroundResource(0);
                }
            }
        } else {
            // For any other position the sound stops and both sides' icons and labels are cleared.
            // The containers keep their current visibility.
            stopVoice();
            imageObstacleUp.setBackgroundResource(0);
            imageObstacleDown.setBackgroundResource(0);
            tvObstacleUp.setVisibility(View.GONE);
            tvObstacleDown.setVisibility(View.GONE);
        }

    }

    /**
     * Posts an obstacle speech hint carrying the given number as "num", but only when the speech
     * parameter reads "1.0".
     */
    private void speak(int signInUpOrDown) {

        if (ParamEntity.getInstance(getActivity()).get_SPEECH_BROAD().equals("1.0")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.OBSTACLE_AVOIDANCE_HINT).putExtra("num", signInUpOrDown));
        }
    }

    /**
     * Hides both fold toggles, the three action buttons, local files and video. The upload button
     * keeps its current visibility.
     */
    public void hideButton() {
        imagbtn_Unfold_left.setVisibility(View.GONE);
        imagbtn_Unfold_right.setVisibility(View.GONE);
        imageTakeOff.setVisibility(View.GONE);
        imageEnter.setVisibility(View.GONE);
        imageReturn.setVisibility(View.GONE);
        ib_local_files.setVisibility(View.GONE);
        ibVideo.setVisibility(View.GONE);
    }

    /**
     * Restores the collapsed layout: only the expand toggle shows, the action buttons stay hidden,
     * and local files and video return. The upload button is left as it was.
     */
    public void showButton() {
        imagbtn_Unfold_right.setVisibility(View.VISIBLE);
        imageTakeOff.setVisibility(View.GONE);
        imageEnter.setVisibility(View.GONE);
        imageReturn.setVisibility(View.GONE);
        ib_local_files.setVisibility(View.VISIBLE);
        ibVideo.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the PNG file list for path type 1 and also stores it in the static
     * EntityState.localSpacePng, where other screens read it.
     */
    public ArrayList<String> getPngList() {
        ArrayList<String> filesPngList = new ArrayList<String>();
        String[] filesPngName = getFilePngNames(1);
        for (int i = 0; i < filesPngName.length; i++) {
            filesPngList.add(filesPngName[i]);
        }
        EntityState.localSpacePng = filesPngList;
        return filesPngList;
    }

    /**
     * Debounces the silence timeout. Any pending stop message is removed and a new one is queued
     * for 2000 ms later. With warnings every 500 ms the sound keeps playing; 2 seconds after the
     * last warning, stopVoice runs.
     */
    public void resetTime() {
        lineHadler.removeMessages(RECEICER_DATA);
        Message message = lineHadler.obtainMessage(RECEICER_DATA);
        lineHadler.sendMessageDelayed(message, 2000);
    }

    private String[] getFilePngNames(int pathType) {
        MissionReader missionReader = MissionReader.getInstance();
        return missionReader.getFilePngList(pathType);
    }

    @Override
    public void setObstacleShow(boolean flag) {
        if (flag) {
            if (llObstacleShow.getVisibility() != View.VISIBLE) {
                llObstacleShow.setVisibility(View.VISIBLE);
            }
        } else {
            if (llObstacleShow.getVisibility() == View.VISIBLE) {
                llObstacleShow.setVisibility(View.GONE);
            }
        }
    }

    private int sum = 0;
    private int sum1 = 0;
    RelativeLayout llObstacleShow;
    /**
     * The message code the handler uses for its stop-sound timeout.
     */
    private final int RECEICER_DATA = 1;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * stopVoice runs on that thread when the timeout fires.
     */
    Handler lineHadler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == RECEICER_DATA) {
                stopVoice();
            }
        }
    };

}
