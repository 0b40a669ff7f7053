/*
 * Drives the toolbar for editing a field area: it shows and hides the buttons for boundary points,
 * waypoints, obstacles, landing points and location shortcuts, and turns each click into EventBus
 * messages plus writes to the shared EntityState singleton and Entity statics. Between onStart and
 * onStop it subscribes to sticky EventBus messages that switch panels and start saves. A local
 * save only posts file messages. A cloud save asks for a screenshot, uploads the image through
 * UpdateCloudArea with the handler, and on result code 7 serializes the workspace, obstacles and
 * waypoints with getSpaceData and sends editArea. Codes 2, 4 and 6 close the progress dialog and
 * report the result.
 */
package com.bravinor.store.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bravinor.store.R;
import com.bravinor.store.edit.optimization.OptimizationContract;
import com.bravinor.store.edit.optimization.OptimizationPresenter;
import com.bravinor.store.edit.util.UpdateCloudArea;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.com.rtk.BSDRtkUtil;
import com.bravinor.store.lib.com.rtk.TorbetraRtkUtil;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.ui.toast.XToast;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bravinor.store.map.providers.MapUtil;

/**
 * Acts as the contract's view and as the single click listener for every button that is wired with
 * `this` in onCreateView; the other buttons have their own anonymous listeners.
 */
public class OptimizationFragment extends ApiListenerFragment
        implements OptimizationContract.View, View.OnClickListener {

    private static final String TAG = "OptimizationFragment";
    /**
     * Stored by setPresenter and used by onMoonEvent and onStop; onStop calls it without a null
     * check, so it must be set before the first stop.
     */
    OptimizationContract.Presenter mPresenter;
    /**
     * Created lazily by showDialog(true) and set back to null on dismiss; while one exists,
     * another show reuses it and ignores the new title.
     */
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * id, type and cloudName identify the cloud area being edited; onStart reloads them on every
     * start and they are passed unchanged to UpdateCloudArea.editArea.
     */
    private String id;
    /**
     * Holds the "cloud" preferences, assigned in onActivityCreated, which runs before onStart
     * reads it.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences sp;
    private String type;
    private String cloudName;
    /**
     * Built as "#cloud#" plus the chosen area name; save_cloud appends ".png" to it under the
     * savepoints directory to find the screenshot to upload.
     */
    private String path;
    /**
     * Passed to editArea as the string "true" or "false"; it starts false and both cloud save
     * paths set it to true.
     */
    private boolean isCorver;
    SharedPreferences preferences;
    private TextView tvWayPoint;
    ImageView ib_plan, ib_local;
    LinearLayout ll_obstacls, ll_route, ll_point;
    boolean isShowDot = false, isShowLocation = false;
    TextView tv_regional_points, tv_obstacles, tv_start_work, tv_preservation,
            tv_sure, tv_pianyi, tv_dot, tv_a_stop_en_route, tv_standby_landing_point, tv_dot1, tv_eliminate;
    String name;

    /**
     * One-shot latch: tv_dot posts POLYGONAL_OBSTACLES only while this is true and then clears it;
     * tv_sure and DISPLAY_BARRIER_BUTTON with position 1 set it again.
     */
    private boolean polygonObstacleArea = true;

    /**
     * Because this is a sticky subscriber, register in onStart replays the latest sticky
     * MessageEventBus right away, so the matching branch can run again on every start. getMessage
     * must not return null, because equals is called on it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEvent) {
        String message = messageEvent.getMessage();
        if (message.equals(MessageEventBusType.EDIT_SHOW_OPTIMIZATION_FOLLOW)) {
            mPresenter.showFollow();
        } else if (message.equals(MessageEventBusType.EDIT_HIDE_OPTIMIZATION_FOLLOW)) {
            hideFollow();
        } else if (message.equals(MessageEventBusType.DISPLAY_BARRIER_BUTTON)) {
            // A missing extra counts as 0. Position 0 shows the add-obstacle button, 1 opens the
            // obstacle panel and re-arms the polygon latch, and any other value shows only
            // tv_dot1.
            int position = messageEvent.getIntExtra("position", 0);
            if (position == 0) {
                tv_obstacles.setVisibility(View.VISIBLE);
                ll_obstacls.setVisibility(View.GONE);
                tv_dot1.setVisibility(View.GONE);
            } else if (position == 1) {
                tv_obstacles.setVisibility(View.GONE);
                ll_obstacls.setVisibility(View.VISIBLE);
                tv_dot1.setVisibility(View.GONE);
                polygonObstacleArea = true;
            } else {
                tv_obstacles.setVisibility(View.GONE);
                ll_obstacls.setVisibility(View.GONE);
                tv_dot1.setVisibility(View.VISIBLE);
            }

        } else if (message.equals(MessageEventBusType.PHONE_SELECT)) {
            mPresenter.clickImgePhone();
        } else if (message.equals("showRoute")) {
            Log.e("lzw", "showRoute");
            ll_route.setVisibility(View.VISIBLE);
            ll_point.setVisibility(View.GONE);
            tv_regional_points.setVisibility(View.GONE);
            tvWayPoint.setVisibility(View.GONE);
            tv_obstacles.setVisibility(View.GONE);
            // When isResetWaypoint is set, switching to the route panel also announces that route
            // planning is complete.
            if (EntityState.getInstance().isResetWaypoint) {
                Log.e("ida", "添加航点完成");
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_PLANNING_COMPLTE));
            }

        } else if (message.equals("showRoute1")) {
            Log.e("lzw", "showRoute1---");
            ll_route.setVisibility(View.GONE);
            ll_point.setVisibility(View.VISIBLE);
            tv_regional_points.setVisibility(View.VISIBLE);
            tvWayPoint.setVisibility(View.VISIBLE);
            tv_obstacles.setVisibility(View.VISIBLE);
        } else if (message.equals(MessageEventBusType.SHOW_MARKE)) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_WORK_MARKER));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_OBSTACLE_MARKER));
        } else if (message.equals(MessageEventBusType.SHOW_DOT_MARKE)) {
            Log.e("lzw", "BARRIER_AREA_EDITOR1");
            EventBus.getDefault().post(new MessageEventBus("BARRIER_AREA_EDITOR1"));
        } else if (message.equals(MessageEventBusType.SHOW_DOT_MARKE1)) {
            // This local int hides the cloud type field inside this branch; a missing extra
            // defaults to 1.
            int type = messageEvent.getIntExtra("type", 1);
            Log.e("lzw", "SHOW_DOT_MARKE1----" + type);

            // Type 1 stores selectObstacle 1 and closes the obstacle panel, type 2 stores 2 and
            // opens it, and type 3 toggles it without touching selectObstacle. Other values change
            // nothing.
            if (type == 1) {
                EntityState.getInstance().selectObstacle = 1;
                showMarke2();
            } else if (type == 2) {
                EntityState.getInstance().selectObstacle = 2;
                showMarke1();
            }
            if (type == 3) {
                showMarke3();
            }
        } else if (message.equals("showRoute2")) {
            // Restores the point buttons only when selection_type is 0 or 1; the point view is
            // re-shown only in full-screen mode.
            if (EntityState.getInstance().selection_type == 1 || EntityState.getInstance().selection_type == 0) {
                tv_regional_points.setVisibility(View.VISIBLE);
                tvWayPoint.setVisibility(View.VISIBLE);
                tv_obstacles.setVisibility(View.VISIBLE);
                ll_obstacls.setVisibility(View.GONE);
                if (EntityState.getInstance().isFullScreen) {
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));
                }
            }

        } else if (message.equals(MessageEventBusType.SWITCH_DISPLAY_VIEW)) {
            // Removes the last obstacle by index size − 1 and then reopens the one before it. For
            // example, with 3 entries it removes index 2 and posts BARRIER_AREA_EDITOR1 with num
            // 1. With 1 entry only the removal is sent, and with 0 entries the position is −1.
            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.REMOVE_OBSTACLES).putExtra("position", EntityState.getInstance().obLalngList.size() - 1));
            if (EntityState.getInstance().obLalngList.size() > 1) {
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.BARRIER_AREA_EDITOR1).putExtra("num", EntityState.getInstance().obLalngList.size() - 2).putExtra("boo", true));
            }
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
        } else if (message.equals("save_cloud")) {
            // cloudLocation 0 selects the "cloudName" key and any other value selects "nearName";
            // a missing key yields "#cloud#" with nothing after it.
            if (AllCloudSpaceFragment.cloudLocation == 0) {
                path = "#cloud#" + sharedPreferences.getString("cloudName", "");
            } else {
                path = "#cloud#" + sharedPreferences.getString("nearName", "");
            }
            // The upload reports back through the handler; code 7 there carries the uploaded image
            // path into editArea. The circle list is cleared right after the request, not after
            // the result arrives.
            UpdateCloudArea.sendSpaceImg(DirectoryPath.getSavepointsPath()
                    + path + ".png", handler);
            EntityState.getInstance().obCircleList.clear();
            EventBus.getDefault().post(new MessageEventBus("setObCircleList"));
        } else if (message.equals("save_cloud_no_image")) {
            // Sends the area without an image: the image argument is empty and the data is
            // serialized now. The result still comes back to the handler as code 2, 4 or 6.
            UpdateCloudArea.editArea(id, type, getSpaceData(), "", handler,
                    isCorver ? "true" : "false", cloudName, addSets,getContext());
        }
    }

    @Override
    public void setPresenter(OptimizationContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Binds the views and their listeners, then creates the presenter last, after every view field
     * has been assigned. Buttons wired with `this` go through onClick below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_optimization2, container, false);
        preferences = getActivity().getSharedPreferences("LandFile", Context.MODE_PRIVATE);
        ll_obstacls = (LinearLayout) view.findViewById(R.id.ll_obstacls);
        ib_local = (ImageView) view.findViewById(R.id.ib_local);
        ib_local.setOnClickListener(this);
        ib_plan = (ImageView) view.findViewById(R.id.ib_plan);
        ib_plan.setOnClickListener(this);
        ImageButton imgBtn_location_opti = (ImageButton) view.findViewById(R.id.imgBtn_location_opti);
        imgBtn_location_opti.setOnClickListener(this);
        tvWayPoint = view.findViewById(R.id.tv_wayPoint);
        tvWayPoint.setOnClickListener(this);
        tv_regional_points = view.findViewById(R.id.tv_regional_points);
        tv_regional_points.setOnClickListener(this);
        tv_obstacles = view.findViewById(R.id.tv_obstacles);
        tv_obstacles.setOnClickListener(this);
        tv_standby_landing_point = view.findViewById(R.id.tv_standby_landing_point);
        tv_standby_landing_point.setOnClickListener(this);
        tv_dot = view.findViewById(R.id.tv_dot);
        tv_dot1 = view.findViewById(R.id.tv_dot1);
        // Adds an obstacle point. All three detail-selection indices go back to −1 and point mode
        // is turned on. If obstacle_area is 1, it also finishes the obstacle: it closes the panel,
        // posts the round-obstacle, click and space-update messages, and resets obstacle_area and
        // obstacle 100 ms later.
        tv_dot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntityState.getInstance().detail_info_obs = -1;
                EntityState.getInstance().detail_info = -1;
                EntityState.getInstance().detail_info_wayPoint = -1;
                Entity.isPoint = true;
                EntityState.getInstance().isSure = false;
                if (EntityState.getInstance().obstacle_area == 1) {
                    EntityState.getInstance().isSure = true;
                    tv_dot1.setVisibility(View.GONE);
                    tv_obstacles.setVisibility(View.VISIBLE);
                    ll_obstacls.setVisibility(View.GONE);
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUND_OBSTACLES));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick", true));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
                    // Each click creates a new Timer. Its task runs on the Timer's own thread, so
                    // main-thread code still sees obstacle_area as 1 for about 100 ms after the
                    // click.
                    Timer timer = new Timer();

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            EntityState.getInstance().obstacle_area = 0;
                            EntityState.getInstance().obstacle = 0;
                        }
                    }, 100);
                }

                // Only the value "no" is changed to "yes" and any other value is left alone;
                // isPhonePoint must not be null.
                if (Entity.isPhonePoint.equals("no")) {
                    Entity.isPhonePoint = "yes";
                }

                // pointType values used in this class are 0 from tv_regional_points, 1 from both
                // obstacle dot buttons, 2 from tv_wayPoint and 3 from tv_standby_landing_point.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_DOPOINT_RBI).putExtra("pointType", 1));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS2));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                Log.e("lzw", "长度:" + EntityState.getInstance().obLalngList);
            }
        });

        tv_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // POLYGONAL_OBSTACLES goes out at most once per latch cycle and never while isBack
                // is set.
                if (!EntityState.getInstance().isBack) {
                    if (polygonObstacleArea) {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.POLYGONAL_OBSTACLES));
                        polygonObstacleArea = false;
                    }
                }


                EntityState.getInstance().detail_info_obs = -1;
                EntityState.getInstance().detail_info = -1;
                EntityState.getInstance().detail_info_wayPoint = -1;
                Entity.isPoint = true;
                EntityState.getInstance().isSure = false;
                // This is the same finishing path as tv_dot1 but without the round-obstacle and
                // space-update messages. It also clears boundary points and refreshes obstacles
                // only inside this branch.
                if (EntityState.getInstance().obstacle_area == 1) {
                    EntityState.getInstance().isSure = true;

                    tv_obstacles.setVisibility(View.VISIBLE);
                    ll_obstacls.setVisibility(View.GONE);
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS2));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick", true));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                    Timer timer = new Timer();

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            EntityState.getInstance().obstacle_area = 0;
                            EntityState.getInstance().obstacle = 0;
                        }
                    }, 100);
                }


                if (Entity.isPhonePoint.equals("no")) {
                    Entity.isPhonePoint = "yes";
                }

                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_DOPOINT_RBI).putExtra("pointType", 1));

            }
        });
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        tv_preservation = view.findViewById(R.id.tv_preservation);
        tv_preservation.setOnClickListener(this);
        tv_eliminate = view.findViewById(R.id.tv_eliminate);
        tv_eliminate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.OPEN_CLEAR_INTERFACE));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETED_STATE));
            }
        });
        if (EntityState.getInstance().rtkFactory == 1) {
            boolean connected = TorbetraRtkUtil.getInstance().isConnected;
        } else if (EntityState.getInstance().rtkFactory == 2) {
            BSDRtkUtil.getInstance().isConnected();
        }
        view.findViewById(R.id.tv_rtk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_SETRTK));
            }
        });


        ll_route = (LinearLayout) view.findViewById(R.id.ll_route);
        ll_point = view.findViewById(R.id.ll_point);
        tv_start_work = (TextView) view.findViewById(R.id.tv_start_work);
        tv_pianyi = (TextView) view.findViewById(R.id.tv_pianyi);
        // Work can start only while the drone reported by dpApp is connected; otherwise a
        // connect-first toast is shown.
        tv_start_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dpApp.getDrone().isConnected()) {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_COMPILER_UP));
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.connect_uav), Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_pianyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The correction message is posted only from the positive button of the
                // confirmation dialog; negative and dismiss do nothing.
                final TextMessageNormalDialog textMessageNormalDialog = TextMessageNormalDialog.
                        newInstance(getString(R.string.remind), getString(R.string.if_correct));
                textMessageNormalDialog.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
                    @Override
                    public void onClickPositive() {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_CORRECTION));
                    }

                    @Override
                    public void onClickNegative() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                textMessageNormalDialog.show(getFragmentManager(), textMessageNormalDialog.TAG);
            }
        });

        TextView tv_save_waypoint = view.findViewById(R.id.tv_save_waypoint);
        // For a local area it posts save_file3. For a cloud area it builds the cloud path and
        // requests a sticky screenshot with it. It then shows the saving dialog, which is closed
        // only by handler codes 2, 4 and 6.
        tv_save_waypoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EntityState.getInstance().isLocalArea) {
                    EventBus.getDefault().post(new MessageEventBus("save_file3"));
                } else {
                    isCorver = true;
                    String cloudnames;
                    if (AllCloudSpaceFragment.cloudLocation == 0) {
                        cloudnames = sharedPreferences.getString("cloudName", "");
                    } else {
                        cloudnames = sharedPreferences.getString("nearName", "");
                    }
                    path = "#cloud#" + cloudnames;
                    Log.e("ida", "sendCloudonDismiss-----截屏" + AllCloudSpaceFragment.cloudLocation);
                    Log.e("ida", "保存的文件名" + cloudnames);
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SAVE_CLOUD_SCREEN_SHOT).putExtra("cloudName", path));
                    showDialog(true, getString(R.string.saving_area));
                }

            }
        });
        // selection_type 0 and 1 are the only modes that open with the point buttons already
        // visible.
        if (EntityState.getInstance().selection_type == 0 ||
                EntityState.getInstance().selection_type == 1) {
            showMarke();
        }
        new OptimizationPresenter(this, getActivity());
        return view;
    }

    /**
     * true shows the dialog, creating it if needed; false dismisses it and drops the reference, so
     * the next show builds a new dialog with the new title.
     */
    private void showDialog(boolean isShow, String title) {
        if (isShow) {
            if (loadingProgressDialog == null) {
                loadingProgressDialog = LoadingProgressDialog.newInstance(null,
                        title, null);

            }
            loadingProgressDialog.show(getFragmentManager(), loadingProgressDialog.TAG);
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }

    /**
     * The preferences are read here and not in onCreateView; this still happens before onStart,
     * which reads sharedPreferences on every start.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("cloud", Context.MODE_PRIVATE);
        sp = getActivity().getSharedPreferences("save", Context.MODE_PRIVATE);
    }

    /**
     * Registration comes first, so any sticky event replayed during register runs before id, type
     * and cloudName are reloaded below. It is paired with unregister in onStop; a second register
     * without unregister makes greenrobot EventBus throw.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The same cloudLocation switch as in the save paths: 0 reads the "cloud*" keys and
        // anything else reads the "near*" keys. Missing keys give empty strings.
        if (AllCloudSpaceFragment.cloudLocation == 0) {

            id = sharedPreferences.getString("cloudId", "");
            type = sharedPreferences.getString("cloudType", "");
            cloudName = sharedPreferences.getString("cloudName", "");
        } else {
            id = sharedPreferences.getString("nearId", "");
            type = sharedPreferences.getString("nearType", "");
            cloudName = sharedPreferences.getString("nearName", "");
        }
    }

    /**
     * In modes 0 and 1 this forces isShowAllMarker on, so the mission update below is always
     * posted for them. Outside full screen the point buttons and obstacle panel are hidden.
     * SLIDE_VIEW is posted as sticky on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("lzw", "optimizationFragment---onResume" + "is" + EntityState.getInstance().selection_type + "show" + EntityState.getInstance().isShowAllMarker);
        if (EntityState.getInstance().selection_type == 1 || EntityState.getInstance().selection_type == 0) {

            EntityState.getInstance().isShowAllMarker = true;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", false));
        }
        if (EntityState.getInstance().isShowAllMarker) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_MISSION_PROXY_UPDATE));
        }
        if (!EntityState.getInstance().isFullScreen) {
            tv_regional_points.setVisibility(View.GONE);
            tvWayPoint.setVisibility(View.GONE);
            tv_obstacles.setVisibility(View.GONE);
            ll_obstacls.setVisibility(View.GONE);
            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_HIDE_DO_POINT_VIEW));
        }
        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SLIDE_VIEW));

    }

    /**
     * The presenter is stopped before unregistering, so events already queued for the main thread
     * can still reach a subscriber whose presenter has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onstop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each item must be a Waypoint or the cast throws. The output keeps the item order with keys
     * la, lo, type and acc. An item whose put fails is left out while the others are kept.
     */
    private JSONArray createSpaceJsonArray(List<MissionItem> missionItems) {
        JSONArray jsonArray = new JSONArray();
        for (MissionItem missionItem : missionItems) {
            Waypoint waypoint = (Waypoint) missionItem;
            LatLongAlt latLong = waypoint.getCoordinate();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("la", latLong.getLatitude());
                jsonObject.put("lo", latLong.getLongitude());
                jsonObject.put("type", waypoint.locationType);
                jsonObject.put("acc", waypoint.dep);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Only items whose type label equals the literal are written, with the same four keys. addSets
     * ends true if any item did not match. For example, labels [match, other, match] give
     * otherPoint 0, 1, 1, a two-entry array and addSets true. An empty list leaves addSets as it
     * was.
     */
    private JSONArray createWaypointJsonArray(List<MissionItem> missionItems) {
        JSONArray jsonArray = new JSONArray();
        int otherPoint = 0;
        for (int i = 0; i < missionItems.size(); i++) {
            MissionItem missionItem = missionItems.get(i);

            if (missionItem.getType().getLabel().equals("航点")) {
                Waypoint waypoint = (Waypoint) missionItem;
                LatLongAlt latLong = waypoint.getCoordinate();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("la", latLong.getLatitude());
                    jsonObject.put("lo", latLong.getLongitude());
                    jsonObject.put("type", waypoint.locationType);
                    jsonObject.put("acc", waypoint.dep);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                otherPoint = otherPoint + 1;
            }

            Log.e("ida", "otherPoint" + otherPoint);

            if (otherPoint == 0) {
                addSets = false;
            } else {
                addSets = true;
            }

        }

        return jsonArray;
    }

    /**
     * Sent to editArea; only createWaypointJsonArray sets it, and getSpaceData calls that only
     * when the mission proxy has items, otherwise the value from an earlier save stays.
     */
    private boolean addSets = false;

    /**
     * Writes one object per point and repeats the mission-level radius and isCircle on each. An
     * empty mission gives an empty array, and JSONException propagates to getSpaceData.
     */
    private JSONArray createObstacleJsonArray(Mission missionItems) throws JSONException {
        List<MissionItem> missionItemList = missionItems.getMissionItems();
        JSONArray jsonArray = new JSONArray();
        for (MissionItem missionItem : missionItemList) {
            Waypoint waypoint = (Waypoint) missionItem;
            LatLongAlt latLong = waypoint.getCoordinate();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("la", latLong.getLatitude());
            jsonObject.put("lo", latLong.getLongitude());
            jsonObject.put("type", waypoint.locationType);
            jsonObject.put("acc", waypoint.dep);
            jsonObject.put("radius", missionItems.getRadius());
            jsonObject.put("isCircle", missionItems.getIsCircle());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Produces {"workspace":[…], "obstacle":{"0":[…], "1":[…]}, "waypoint":[…]}. The obstacle and
     * waypoint keys appear only when there are obstacles or proxy items. A failure in any obstacle
     * makes the whole result "". Building the waypoints also rebuilds EntityState.missionWayPoint
     * as a side effect.
     */
    private String getSpaceData() {
        JSONObject jsonObject = new JSONObject();
        //保存工作区
        JSONArray jsonArraySpase = createSpaceJsonArray(EntityState.getInstance().missionWorkSpace.getMissionItems());
        try {
            jsonObject.put("workspace", jsonArraySpase);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //保存所有障碍区
        if (EntityState.getInstance().obSpaceList.size() > 0) {
            JSONObject jsonObject2 = new JSONObject();
            for (int i = 0; i < EntityState.getInstance().obSpaceList.size(); i++) {
                try {
                    jsonObject2.put("" + i, createObstacleJsonArray(EntityState.getInstance().obSpaceList.get(i)));
                    jsonObject.put("obstacle", jsonObject2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        //保存航点
        if (getMissionProxy().getItemSize() > 0) {
            Log.e("ida", "航点的大小" + getMissionProxy().getItemSize());
            // missionWayPoint is emptied and refilled in the mission proxy's item order before it
            // is serialized, so it always mirrors the proxy at save time.
            EntityState.getInstance().missionWayPoint.clear();
            for (int j = 0; j < getMissionProxy().getItemSize(); j++) {
                MissionItemProxy missionItemProxy = getMissionProxy().getItems().get(j);
                EntityState.getInstance().missionWayPoint.addMissionItem(missionItemProxy.getMissionItem());
            }
            JSONArray jsonArraySpase3 = createWaypointJsonArray(EntityState.getInstance().missionWayPoint.getMissionItems());
            try {
                jsonObject.put("waypoint", jsonArraySpase3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Only msg_type 1 has text, the connect-first message; any other value passes null text to
     * XToast.
     */
    @Override
    public void showToast(int msg_type) {
        String strShowText = msg_type != 1 ? null : getString(R.string.msg_connect_first);

        XToast.create(getActivity()).setText(strShowText).setAnimation(1).setType(1).setHide(true).setDuration(3500).show();
    }

    /**
     * Shows the point buttons and their row but leaves the obstacle panel as it is.
     */
    public void showMarke() {
        tv_regional_points.setVisibility(View.VISIBLE);
        tvWayPoint.setVisibility(View.VISIBLE);
        tv_obstacles.setVisibility(View.VISIBLE);
        ll_point.setVisibility(View.VISIBLE);
    }

    public void showMarke1() {
        tv_obstacles.setVisibility(View.GONE);
        ll_obstacls.setVisibility(View.VISIBLE);
    }

    public void showMarke2() {
        tv_obstacles.setVisibility(View.VISIBLE);
        ll_obstacls.setVisibility(View.GONE);
    }

    /**
     * Toggles between the add-obstacle button and the obstacle panel based on the button's current
     * visibility.
     */
    @SuppressLint("WrongConstant")
    public void showMarke3() {
        Log.e("lzw", "是否可见:" + tv_obstacles.getVisibility() + "---" + ll_obstacls.getVisibility());
        // An INVISIBLE button matches neither branch and leaves both views unchanged.
        if (tv_obstacles.getVisibility() == View.VISIBLE) {
            tv_obstacles.setVisibility(View.GONE);
            ll_obstacls.setVisibility(View.VISIBLE);


        } else if (tv_obstacles.getVisibility() == View.GONE) {
            tv_obstacles.setVisibility(View.VISIBLE);
            ll_obstacls.setVisibility(View.GONE);
        }

    }

    /**
     * Handles only the views registered with `this`; each case posts its messages and updates the
     * shared EntityState and Entity flags.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_plan:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_DRONE_LOCATION));
                break;
            case R.id.ib_local:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_LOCAL_LOCATION));
                break;
            // Each press flips isShowLocation and shows or hides the drone and phone location
            // shortcuts together.
            case R.id.imgBtn_location_opti:
                if (!isShowLocation) {
                    ib_local.setVisibility(View.VISIBLE);
                    ib_plan.setVisibility(View.VISIBLE);
                    isShowLocation = true;
                } else {
                    isShowLocation = false;
                    ib_local.setVisibility(View.GONE);
                    ib_plan.setVisibility(View.GONE);

                }
                break;
            case R.id.tv_eliminate:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.OPEN_CLEAR_INTERFACE));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETED_STATE));
                break;
            // Enters boundary-point mode: clears the detail indices, posts BOUNDARY_POINT as
            // sticky and pointType 0, and sends the RENEW_MU broadcast through Entity.broadcast.
            case R.id.tv_regional_points:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", false));
                EntityState.getInstance().detail_info_obs = -1;
                EntityState.getInstance().detail_info = -1;
                EntityState.getInstance().detail_info_wayPoint = -1;
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.BOUNDARY_POINT));
                Entity.isPoint = true;

                if (Entity.isPhonePoint.equals("no")) {
                    Entity.isPhonePoint = "yes";
                }

                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_DOPOINT_RBI).putExtra("pointType", 0));
                Entity.broadcast.sendBroadcast(new Intent("RENEW_MU"));
                break;
            // Like boundary mode but with pointType 2, and isAddWayPoint is set first so
            // subscribers can tell a waypoint is being added.
            case R.id.tv_wayPoint:
                EntityState.getInstance().isAddWayPoint = true;
                EntityState.getInstance().detail_info_obs = -1;
                EntityState.getInstance().detail_info = -1;
                EntityState.getInstance().detail_info_wayPoint = -1;
                Entity.isPoint = true;
                if (Entity.isPhonePoint.equals("no")) {
                    Entity.isPhonePoint = "yes";
                }
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", false));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_DOPOINT_RBI).putExtra("pointType", 2));
                break;
            case R.id.tv_obstacles:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADDING_OBSTACLES));

                break;
            // Standby landing point uses the same steps as boundary points, with a sticky
            // STANDBY_LANDING_POINT and pointType 3.
            case R.id.tv_standby_landing_point:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", false));
                EntityState.getInstance().detail_info_obs = -1;
                EntityState.getInstance().detail_info = -1;
                EntityState.getInstance().detail_info_wayPoint = -1;
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.STANDBY_LANDING_POINT));
                Entity.isPoint = true;
                if (Entity.isPhonePoint.equals("no")) {
                    Entity.isPhonePoint = "yes";
                }
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_DOPOINT_RBI).putExtra("pointType", 3));
                break;
            // Save checks run in order and each failure returns early. An obstacle in progress
            // with 1 or 2 points that is not a circle is rejected, and a work area needs at least
            // 3 points. For example, temp size 2 with isCircle 0 fails, size 2 with isCircle 1
            // passes, and size 0 passes.
            case R.id.tv_preservation:

                EntityState.getInstance().detail_info = -1;
                EntityState.getInstance().detail_info_obs = -1;
                EntityState.getInstance().detail_info_wayPoint = -1;
                if (EntityState.getInstance().obSpaceTemp.size() < 3 && EntityState.getInstance().obSpaceTemp.size() > 0 && EntityState.getInstance().obSpaceTemp.getIsCircle() != 1) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.management), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (EntityState.getInstance().worklalngList.size() < 3) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.management), Toast.LENGTH_SHORT).show();
                    return;
                }
                name = EntityState.getInstance().LandName;
                // The two flags are read right after these posts. With greenrobot EventBus, a post
                // from the main thread runs posting-thread and main-thread subscribers before it
                // returns.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_IT_IN_THE_WORK_AREA));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.WAYPOINT_IS_IN_WORKSPACE));
                Log.e("lzw", "name:" + EntityState.getInstance().isMove);

                // After rejecting, each flag is set back to true so the next save attempt starts
                // from a passing state.
                if (!EntityState.getInstance().isInWorkArea) {
                    Toast.makeText(getActivity(), R.string.limit_exceeded, Toast.LENGTH_SHORT).show();
                    EntityState.getInstance().isInWorkArea = true;
                    return;
                }
                if(!EntityState.getInstance().WayPointisInWorkArea){
                    Toast.makeText(getActivity(), "航点在工作区域外", Toast.LENGTH_SHORT).show();
                    EntityState.getInstance().WayPointisInWorkArea = true;
                    return;
                }
                GetFileUtils.getFilesLists();
                // New area (selection_type 0): an empty or null name asks for one with LAND_NAME
                // type 2. Otherwise a name already used by a local file blocks the save, and if it
                // is free a screenshot and SAVE_FILE1 are posted.
                if (EntityState.getInstance().selection_type == 0) {
                    if (name != null && !name.equals("")) {
                        for (int i = 0; i < EntityState.getInstance().localSpace.size(); i++) {
                            // Only entries containing "#" are checked. Each must split into at
                            // least three parts, the third at least five characters long, which
                            // has its last five characters dropped before comparing; for example
                            // "abcdefgh" compares as "abc".
                            if (EntityState.getInstance().localSpace.get(i).contains("#")) {
                                String[] strings = Utils.getValueStrings(EntityState.getInstance().localSpace.get(i));
                                String substring = strings[2].substring(0, strings[2].length() - 5);
                                if (substring.equals(name)) {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.parcel_already_exists), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LAND_NAME).putExtra("type", 2));
                                    return;
                                }
                            }
                        }
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_SCREEN_SHOT));
                        EntityState.getInstance().isBack = false;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_FILE1));
                        EntityState.getInstance().obCircleList.clear();
                        EventBus.getDefault().post(new MessageEventBus("setObCircleList"));
                    } else {
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LAND_NAME).putExtra("type", 2));
                    }
                    // fileNames is set to LandName even when the save above did not run, because a
                    // name was missing.
                    EntityState.getInstance().fileNames = EntityState.getInstance().LandName;
                }
                // Local edit (selection_type 1): the file recorded in fileNames is deleted first
                // and then saved again through the screenshot and SAVE_FILE1 posts.
                if (EntityState.getInstance().selection_type == 1) {
                    if (EntityState.getInstance().isLocalArea) {
                        EntityState.getInstance().isBack = false;
                        String deleteName = EntityState.getInstance().fileNames;
                        Log.e("ida", "deleteName*******" + deleteName);
                        GetFileUtils.deleteFile(deleteName, 1);
                        EntityState.getInstance().editArea = true;
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_SCREEN_SHOT));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_FILE1));
                        EntityState.getInstance().obCircleList.clear();
                        EventBus.getDefault().post(new MessageEventBus("setObCircleList"));
                    }
                }
                // Cloud edit uses the same screenshot-and-dialog path as tv_save_waypoint, and its
                // result returns through the handler.
                if (EntityState.getInstance().selection_type == 1) {
                    if (!EntityState.getInstance().isLocalArea) {
                        isCorver = true;
                        isCorver = true;
                        String cloudnames;
                        if (AllCloudSpaceFragment.cloudLocation == 0) {
                            cloudnames = sharedPreferences.getString("cloudName", "");
                        } else {
                            cloudnames = sharedPreferences.getString("nearName", "");
                        }
                        path = "#cloud#" + cloudnames;
                        Log.e("ida", "保存的文件名" + cloudnames);
                        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SAVE_CLOUD_SCREEN_SHOT).putExtra("cloudName", path));
                        showDialog(true, getString(R.string.saving_area));
                    }

                }

                // Reached after every non-rejected save branch, including a new area still waiting
                // for its name.
                Entity.isPoint = false;
                EntityState.getInstance().isSure = true;
                EntityState.getInstance().isBack = false;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick", true));
                break;
            // Confirms the obstacle in progress. With nothing in progress it only closes the panel
            // and prunes incomplete polygon obstacles.
            case R.id.tv_sure:
                Log.e("lzw", "tv_sure.setOnClickListener--" + EntityState.getInstance().obSpaceTemp.size());
                Entity.isPoint = false;

                if (EntityState.getInstance().obSpaceTemp.size() == 0) {
                    tv_obstacles.setVisibility(View.VISIBLE);
                    ll_obstacls.setVisibility(View.GONE);
                    EntityState.getInstance().isSure = true;
                    List<Mission> all = EntityState.getInstance().obSpaceList;
                    if (all != null) {
                        // Polygons (isCircle 0) with fewer than 3 points are removed, and i--
                        // re-checks the element that moves into the freed index. For example,
                        // point counts [5, 2, 1] become [5] after two removals at index 1.
                        for (int i = 0; i < all.size(); i++) {
                            Mission mission = all.get(i);
                            if (mission.getIsCircle() == 0) {
                                if (mission.getMissionItems().size() < 3) {
                                    //障碍区域为空移除
                                    EntityState.getInstance().obSpaceList.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick", true));
                    return;
                }
                EntityState.getInstance().detail_info_obs = -1;
                EntityState.getInstance().detail_info = -1;
                EntityState.getInstance().detail_info_wayPoint = -1;
                // This is the same 1-or-2-point polygon check as in tv_preservation, but it stops
                // before isSure is set or the panel is closed.
                if (EntityState.getInstance().obSpaceTemp.size() < 3 && EntityState.getInstance().obSpaceTemp.size() > 0 && EntityState.getInstance().obSpaceTemp.getIsCircle() != 1) {
                    Toast.makeText(getActivity(), "多边形障碍区域点不能小于三个", Toast.LENGTH_SHORT).show();
                    return;
                }
                EntityState.getInstance().isSure = true;
                tv_obstacles.setVisibility(View.VISIBLE);
                ll_obstacls.setVisibility(View.GONE);

                Log.e("lzw", "当前障碍区：" + EntityState.getInstance().obSpaceTemp.size());
                EntityState.getInstance().isBack = false;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));

                // Only shapes with at least 3 points trigger the sticky space update; a circle
                // with 1 or 2 points still refreshes obstacles and posts the click flag.
                if (EntityState.getInstance().obSpaceTemp.size() >= 3) {
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
                }
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                if (EntityState.getInstance().obSpaceTemp.size() != 0) {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick", true));
                }
                polygonObstacleArea = true;
                break;
        }
    }

    @Override
    public void setFollowSrc(int i) {

    }

    @Override
    public void showFollow() {

    }

    @Override
    public void hideFollow() {

    }

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    /**
     * Receives result codes from UpdateCloudArea, and any code not listed is ignored. Code 7 means
     * the image is uploaded and obj is its path. Code 2 is a failed edit. Code 4 is success with a
     * server message, and code 6 is success with a fixed text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    String ImgPath = (String) msg.obj;
                    // The area is serialized when the image result arrives, not when save was
                    // pressed, so edits made in between are included; passing this handler again
                    // routes the edit result back here.
                    UpdateCloudArea.editArea(id, type, getSpaceData(), ImgPath,
                            handler, isCorver ? "true" : "false", cloudName, addSets,getContext());
                    break;
                case 2:
                    showDialog(false, null);
                    Toast.makeText(getActivity(), R.string.edit_detail_fail, Toast.LENGTH_SHORT).show();
                    break;
                // Both success codes close the dialog, reset the map editing state, ask for the
                // local file view and return selection_type to 0.
                case 4:
                    showDialog(false, null);
                    String message = (String) msg.obj;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_BACK));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", false));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS));
                    EventBus.getDefault().postSticky(new MessageEventBus("showLocalFile"));
                    EntityState.getInstance().selection_type = 0;
                    break;
                case 6:
                    showDialog(false, null);
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_BACK));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", false));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS));
                    EventBus.getDefault().postSticky(new MessageEventBus("showLocalFile"));
                    EntityState.getInstance().selection_type = 0;
                    Toast.makeText(getActivity(), R.string.upload_area, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private int isChoose = -1;
}
