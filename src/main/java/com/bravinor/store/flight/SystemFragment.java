/*
 * Drives a map toolbar fragment that shows and hides buttons, reloads a temporary mission file,
 * and starts route planning or block editing. Nearly all coordination happens through the
 * EntityState singleton and EventBus posts; the fragment keeps little state of its own. The switch
 * button checks for files on a background executor, and the handler then either prompts about the
 * temp file or goes straight to the point-selection dialog. When the user chooses to restore, the
 * file is parsed on a single-thread pool, and the handler thread applies the result to the map and
 * opens PointSelectionFragment. Incoming bus events are received only between onStart and onStop.
 */
package com.bravinor.store.flight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.bravinor.store.R;
import com.bravinor.store.flight.paramutils.ObstacleRadarPopupWindow;
import com.bravinor.store.flight.system.SystemContract;
import com.bravinor.store.flight.system.SystemPresenter;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog2;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter receives the clicks on the locate and angle buttons. Everything else is handled
 * here, by writing EntityState flags and posting EventBus messages for other screens to act on.
 */
public class SystemFragment extends ApiListenerFragment implements SystemContract.View {

    /**
     * Text buttons found in onCreateView. onResume, onMoonEvent and the cancel handler switch
     * tv_endtask between VISIBLE and GONE together with imageSwitch and imagbtn_clear.
     */
    TextView tv_endtask, tv_start, tv_cancel, tv_start_work, tv_block_editing;

    /**
     * imageLocal and imagePlan are shown and hidden as a pair. imageSwitch and imagbtn_clear
     * follow the tv_endtask group.
     */
    ImageButton imagePlan, imageLocal, imageSwitch, imagbtn_clear;
    /**
     * Holds the cancel, start-work and block-editing actions. Its visibility is always set
     * opposite to the switch, end-task and clear group.
     */
    LinearLayout ll_homework;

    /**
     * Created in onCreateView with a single thread, so file opens run one at a time and in the
     * order they were submitted.
     */
    private ExecutorService fixedThreadPool;
    /**
     * Singleton mission reader. openFile fills it, and waypointFileLoaded and the start-work
     * handler read from it.
     */
    private MissionReader reader;
    private ImageButton btnRadar;
    /**
     * Stays null until setPresenter runs. The imageLocal and imagePlan clicks and
     * ENTER_THE_WORKING_AREA events dereference it.
     */
    SystemContract.Presenter mPresenter;
    /**
     * Last land name received through a SAVE_LAND_NAME event; null until one arrives.
     * tv_block_editing copies it into EntityState.LandName.
     */
    String name;
    /**
     * Remembers whether the locate button has revealed imageLocal and imagePlan, so the next tap
     * hides them again.
     */
    boolean isShowLocation=false;
    private SharedPreferences sharedPreferences;
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * fragment. That lets background tasks hand UI work back to it through messages and posts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is logged. Only what values 0 and 1 trigger an action; any other value
            // does nothing further.
            Log.e("ida", "handler" + msg.what);
            switch (msg.what) {
                case 0:

                    // Message 0 means a temp file exists. The current route line is cleared before
                    // the user is asked whether to restore it.
                    EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteLine"));
                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.exist_not_save_lot_1)).
                            setPositiveButton(getString(R.string.button_setup_determine), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Old workspaces and obstacles are cleared before loading.
                                    // waypointFileLoaded appends obstacles to obSpaceList, so
                                    // without this clear they would stack on top of the old ones.
                                    removeAllWork();
                                    removeAllObstacle();
                                    EntityState.getInstance().isTemp = true;
                                    openMissionFile();
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //删除临时文件
                            GetFileUtils.deleteFile("temp.bywp", 3);
                            // Declining discards the temp file and goes straight to selection,
                            // just as when no temp file exists.
                            showSelectType();
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                case 1:
                    // Message 1 means there is nothing to restore, so the selection dialog opens
                    // directly.
                    showSelectType();
                    break;
            }
        }
    };


    /*删除所有禁飞区*/
    public void removeAllWork() {
        // The three workspace collections are cleared only when missionWorkSpace exists, and the
        // map is told to drop its drawn workspaces in the same step.
        if (EntityState.getInstance().missionWorkSpace != null) {
            EntityState.getInstance().missionWorkSpace.clear();
            EntityState.getInstance().missionWorkSpaceToRouteList.clear();
            EntityState.getInstance().worklalngList.clear();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_SPACE));
        }
    }

    /*删除所有障碍物*/
    public void removeAllObstacle() {
        // Resets the selected obstacle index to -1 along with the three obstacle collections. The
        // map then receives CLEAR_ALL_OBSTACLE_SPACE.
        EntityState.getInstance().obstacleIndex = -1;
        EntityState.getInstance().obSpaceTemp.clear();//移除临时数据
        EntityState.getInstance().obLalngList.clear();
        EntityState.getInstance().obSpaceList.clear();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
    }


    /**
     * Builds the path from the folder chosen by type and the fixed name temp.bywp. Type 1 resets
     * the reader first; 2 and 3 use the RTK and temp folders. Any other type leaves the folder
     * empty, so only the bare file name is passed. The return value is the reader's own success
     * result.
     */
    boolean openFile(int type, Context context) {
        String open_path = "";

        switch (type) {
            case 1:
                reader.newMissionReader();
                open_path = reader.getSavepointsPath();
                break;
            case 2:
                open_path = reader.getSaveRtkPath();
                break;
            case 3:
                open_path = reader.getSaveTempPath();
                break;
        }
        open_path += "temp.bywp";
        return reader.openFile(open_path, type, context);
    }


    /**
     * The file is read on the single-thread pool so parsing does not block the UI thread. The
     * contents are applied and the selection dialog is shown on the handler's thread after the read.
     */
    private void openMissionFile() {
        // showSpaceLineType is set before the background read starts, so any code that checks it
        // while loading sees the new value.
        EntityState.getInstance().showSpaceLineType = 1;
        Runnable openMissionFileTask = new Runnable() {

            @Override
            public void run() {
                // Runs on the pool thread, so the apply step and the dialog are posted back to the
                // handler instead of touching the UI here.
                if (openFile(3, getActivity()))
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            waypointFileLoaded(reader);
                            showSelectType();
                        }
                    });
                else {
                    // On failure, message 5 has no case in handleMessage and is only logged.
                    // Message 1 then opens the selection dialog with nothing loaded.
                    handler.sendEmptyMessage(5);
                    handler.sendEmptyMessage(1);
                }
                //删除临时文件
                GetFileUtils.deleteFile("temp.bywp", 3);
            }
        };

        fixedThreadPool.execute(openMissionFileTask);
    }

    /**
     * Resets selection_type to 0 and clears LandName, which is what separates a fresh selection
     * from block editing (type 1). The dialog cannot be dismissed by touching outside and is shown
     * through the activity's framework fragment manager.
     */
    private void showSelectType() {
        EntityState.getInstance().isShowMission = false;
        EntityState.getInstance().selection_type = 0;
        EntityState.getInstance().LandName = "";
        PointSelectionFragment pointSelectionFragment = PointSelectionFragment.newInstance(this.getMissionProxy());
        pointSelectionFragment.setCancelable(false);
        pointSelectionFragment.show(getActivity().getFragmentManager(), pointSelectionFragment.getTag());
    }

    @Override
    public void setPresenter(SystemContract.Presenter presenter) {
        mPresenter = presenter;
    }

    //将读取到的文件内容应用到地图
    private void waypointFileLoaded(MissionReader reader) {
        // Set when the file held workspaces or obstacles. It decides later whether a route already
        // on the map should be cleared.
        boolean matchingFiles = false;

        int workSpaceCount = reader.workSpaceItems.size();

        if (workSpaceCount > 0) {
            matchingFiles = true;
            // The workspaces are copied into the shared workspace mission, the route list is
            // rebuilt from them, and the map is redrawn with ADD_POINT_TYPE 0.
            EntityState.getInstance().missionWorkSpace.update(reader.workSpaceItems);
            EntityState.getInstance().updateWorkSpaceToRouteList();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, 0));
        }

        if (reader.obSpaceMap.size() > 0) {
            matchingFiles = true;

            // Obstacles are appended from the highest key down. For example, keys {1, 3, 2} are
            // added as 3, 2, 1. sortMapByKey is only reached here after the size check, so its
            // null return for an empty map never gets iterated.
            TreeMap<Integer, Mission> obSpaceMapTemp = sortMapByKey(reader.obSpaceMap);
            for (Map.Entry<Integer, Mission> entry : obSpaceMapTemp.entrySet()) {
                EntityState.getInstance().obSpaceList.add(entry.getValue());
            }
            Log.e("SystemFragment", "读取文件list2长度：" + EntityState.getInstance().obSpaceList.size());
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, 1));
            EventBus.getDefault().postSticky(new MessageEventBus("showCircleLine"));
        } else {
            // The obstacle layer (ADD_POINT_TYPE 1) is refreshed even when the file has no
            // obstacles, so the map reflects the cleared list.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, 1));
        }

        // A route in the file replaces the current one. If the file has only areas and no route,
        // an existing route is cleared so it does not stay over areas it does not belong to. If
        // the file has nothing at all, the route is left alone.
        if (reader.mission.size() > 0) {
            EntityState.getInstance().isAddWayPoint = true;
            this.getMissionProxy().readMissionFromFile(reader, reader.mission);
        } else if (matchingFiles && !this.getMissionProxy().getItems().isEmpty()) {
            EntityState.getInstance().isAddWayPoint = false;
            this.getMissionProxy().clearRouteMission();
        }

        if (reader.rallyPointList.size() > 0) {
            // The reader's list is shared, not copied, so EntityState.rallyPoints and
            // reader.rallyPointList are the same object until the reader replaces it.
            EntityState.getInstance().rallyPoints = reader.rallyPointList;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
        } else {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));
        }

        if (reader.breakpoint != null) {
            // A breakpoint from the file is wrapped in a new message object. Without one, an empty
            // breakpoint is stored, so breakPointFile is never left null by this method.
            EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint(reader.breakpoint);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
        } else {
            EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
        }
        // This delete uses folder type 1, while openMissionFile deletes the same name with type 3,
        // so both copies are removed.
        boolean delete = GetFileUtils.deleteFile("temp.bywp", 1);
        Log.e("ida", "删除临时文件*****" + delete);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ZOOM_TO_FIT));

    }

    //TreeMap按key降序排序
    private TreeMap<Integer, Mission> sortMapByKey(Map<Integer, Mission> map) {
        // Returns null rather than an empty map for null or empty input, so callers must check
        // before iterating.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The comparator reverses natural Integer order, so the map iterates from the largest key
        // to the smallest. Equal keys compare as 0, and putAll keeps one entry per key, as a
        // HashMap does.
        TreeMap<Integer, Mission> sortMap = new TreeMap<>(new Comparator<Integer>() {
            public int compare(Integer key1, Integer key2) {
                if (key2 > key1)
                    return 1;
                else if (key2 < key1)
                    return -1;
                return 0;
            }
        });
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Sticky subscription on the main thread. The most recent sticky event of each message is also
     * delivered when onStart registers, so view changes are reapplied after the fragment returns.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus event) {
        String type = event.getMessage();

        // The cloud preferences are fetched again on every event and kept in the field.
        sharedPreferences = getActivity().getSharedPreferences("cloud", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = getActivity().getSharedPreferences("Type", Context.MODE_PRIVATE).edit();
        if (type.equals(MessageEventBusType.CHANGE_JOB_STATUS)) {
            tv_start.setVisibility(View.GONE);
            // The timer thread sets isFirstInfor two seconds after a job status change. Cancelling
            // inside the task ends the timer's thread after this single run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EntityState.getInstance().isFirstInfor = true;
                    timer.cancel();
                }
            }, 2000);

        } else if (type.equals(MessageEventBusType.KEEP_ON_WORK)) {
            tv_start.setVisibility(View.VISIBLE);
        } else if (type.equals(MessageEventBusType.ENTER_THE_WORKING_AREA)) {
            mPresenter.onClickSwitch();
        } else if (type.equals("showLocalFile")) {
            // Local-file mode: deviceType 0, the action panel shown, and the switch, end-task and
            // clear icons hidden. The light button is also told to hide.
            EntityState.getInstance().deviceType = 0;
            ll_homework.setVisibility(View.VISIBLE);
            imageSwitch.setVisibility(View.GONE);
            tv_endtask.setVisibility(View.GONE);
            imagbtn_clear.setVisibility(View.GONE);
            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SLIDE_VIEW));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LIGHT_BUTTON).putExtra("isShow", false));
        } else if (type.equals(MessageEventBusType.ROUTE_REGAIN)) {
            // ROUTE_REGAIN and hide_call apply the same layout with deviceType 1. SHOW_DOT applies
            // it without touching deviceType.
            EntityState.getInstance().deviceType = 1;
            ll_homework.setVisibility(View.GONE);
            imageSwitch.setVisibility(View.VISIBLE);
            tv_endtask.setVisibility(View.VISIBLE);
            imagbtn_clear.setVisibility(View.VISIBLE);
        } else if (type.equals(MessageEventBusType.SAVE_LAND_NAME)) {
            name = event.getStringExtra("name");
        }
        else if (type.equals("showButton")) {
            imageLocal.setVisibility(View.VISIBLE);
            imagePlan.setVisibility(View.VISIBLE);
            imageSwitch.setVisibility(View.VISIBLE);
            tv_endtask.setVisibility(View.VISIBLE);
            imagbtn_clear.setVisibility(View.VISIBLE);
        }
        else if (type.equals("hide_call")) {
            ll_homework.setVisibility(View.GONE);
            EntityState.getInstance().deviceType = 1;
            imageSwitch.setVisibility(View.VISIBLE);
            tv_endtask.setVisibility(View.VISIBLE);
            imagbtn_clear.setVisibility(View.VISIBLE);
        }
        else if (type.equals(MessageEventBusType.SHOW_DOT)) {
            imageSwitch.setVisibility(View.VISIBLE);
            tv_endtask.setVisibility(View.VISIBLE);
            imagbtn_clear.setVisibility(View.VISIBLE);
            ll_homework.setVisibility(View.GONE);
        } else if (type.equals("show_call")) {
            // show_call applies the local-file layout like showLocalFile but posts no SLIDE_VIEW
            // or LIGHT_BUTTON events.
            EntityState.getInstance().deviceType = 0;
            ll_homework.setVisibility(View.VISIBLE);
            imageSwitch.setVisibility(View.GONE);
            tv_endtask.setVisibility(View.GONE);
            imagbtn_clear.setVisibility(View.GONE);
        }

        editor1.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_system, container, false);
        ImageButton imgBtn_location = (ImageButton) view.findViewById(R.id.imgBtn_location);
        imageLocal = (ImageButton) view.findViewById(R.id.imagbtn_local);
        imageLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locate-mode switching is left to the presenter. This fragment only forwards the
                // click.
                mPresenter.onClickLocal();  //切换定位模式
            }
        });
        imagePlan = (ImageButton) view.findViewById(R.id.imagbtn_plan);
        imagePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onClickPlan();       //切换角度模式
            }
        });
        imageSwitch = (ImageButton) view.findViewById(R.id.imagbtn_switch);

        imgBtn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isShowLocation and shows or hides imageLocal and imagePlan
                // together.
                if (!isShowLocation){
                    imageLocal.setVisibility(View.VISIBLE);
                    imagePlan.setVisibility(View.VISIBLE);
                    isShowLocation = true;
                }else {
                    isShowLocation =false;
                    imageLocal.setVisibility(View.GONE);
                    imagePlan.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 避障雷达设置
         */
        btnRadar = (ImageButton) view.findViewById(R.id.imgBtn_radar);
        btnRadar.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 26)
            @Override
            public void onClick(View v) {

                //避障雷达调整界面
                if (getDrone().isConnected()) {
                    // The radar popup always opens with a value of 0. It is anchored under the
                    // radar button with a 15-pixel vertical offset. Without a connected drone,
                    // only a toast is shown.
                    float radarTimes = Float.parseFloat("0.0");
                    ObstacleRadarPopupWindow popupWindow = new ObstacleRadarPopupWindow(getActivity(), radarTimes);
                    popupWindow.setDismissImp(new ObstacleRadarPopupWindow.DismissImp() {
                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onProgressChanged(float rodaPlus) {
                        }
                    });
                    popupWindow.showAsDropDown(btnRadar, 0, 15);

                } else {
                    Toast.makeText(getContext(), R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
                }


            }
        });
        imageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existing waypoints are cleared and all markers are requested before the file
                // check starts.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_WAY_POINT));
                EntityState.getInstance().isShowAllMarker = true;
                Entity.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // File listing runs on the shared executor, and the result goes back to
                        // the handler as a message. Message 1 is sent when there are no files at
                        // all or no temp file; message 0 only when both counts are above zero.
                        List<File> fileList = GetFileUtils.getAllFilesLists();
                        EntityState.getInstance().missionCutPoint.clear();
                        int fileSize = fileList.size();
                        int tempSize = GetFileUtils.getTempFile().size();
                        if (fileSize == 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            if (tempSize == 0) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });

            }
        });
        // The pool and reader are created before onCreateView returns, so they exist before any
        // click that reaches openMissionFile can happen.
        fixedThreadPool = Executors.newFixedThreadPool(1);
        reader = MissionReader.getInstance();
        tv_endtask = view.findViewById(R.id.tv_endtask);
        tv_endtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the task is handed off as a JOB_ACCOUNTING event with type 0.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.JOB_ACCOUNTING).putExtra("type", 0));

            }
        });
        tv_start = view.findViewById(R.id.tv_start);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor1 = getActivity().getSharedPreferences("Type", Context.MODE_PRIVATE).edit();
                // The only effect of the start button is to store isReceive = false in the Type
                // preferences. commit writes synchronously on the UI thread.
                editor1.putBoolean("isReceive", false);
                editor1.commit();
            }
        });
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_start_work = view.findViewById(R.id.tv_start_work);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel undoes the selection state. The light button comes back, near-area
                // overlays and their maps are cleared, deviceType returns to 1, and the marker
                // operation and name are reset.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.LIGHT_BUTTON).putExtra("isShow", true));

                EntityState.getInstance().isShowAllMarker = false;
                EventBus.getDefault().post(new MessageEventBus("clear_all_near"));//将近区域清理
                EntityState.getInstance().nearAreaMapToShow.clear();
                EntityState.getInstance().nearAreaObsMapToShow.clear();
                EntityState.getInstance().deviceType = 1;

                //将一些关于标记的状态恢复最初状态
                EntityState.getInstance().operation_type = -1;
                EntityState.getInstance().fName = "";
                ll_homework.setVisibility(View.GONE);

                Log.e("lzw", "当前打点状态：" + EntityState.getInstance().selection_type);
                // Both branches show the same three icons. Outside full screen, SHOW_BUTTON_OR_NOT
                // false is posted first.
                if (EntityState.isFullScreen) {
                    //全屏模式下只将图标显示出来
                    imageSwitch.setVisibility(View.VISIBLE);
                    tv_endtask.setVisibility(View.VISIBLE);
                    imagbtn_clear.setVisibility(View.VISIBLE);
                } else {//否则先通知隐藏按钮再将图标显示出来
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow", false));
                    imageSwitch.setVisibility(View.VISIBLE);
                    tv_endtask.setVisibility(View.VISIBLE);
                    imagbtn_clear.setVisibility(View.VISIBLE);
                }
                // clickCancel, deleteRouteAll and the light-site reset are posted after the views
                // change, so subscribers see the finished cancel state.
                EventBus.getDefault().post(new MessageEventBus("clickCancel"));
                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type", 0));
            }
        });
        tv_start_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //默认评估不是单一航线
                EntityState.getInstance().isSinglePlan = false;
                EntityState.getInstance().isAllSelect = true;
                EntityState.getInstance().isShowAllMarker = false;
                List<MissionItem> missionItems;
                int missionItemCount;
                // A local area takes its items from the reader's loaded mission; otherwise the
                // live waypoint mission is used.
                if (EntityState.isLocalArea) {
                    missionItemCount = reader.mission.size();
                    missionItems = reader.mission.getMissionItems();
                } else {
                    missionItemCount = EntityState.getInstance().missionWayPoint.size();
                    missionItems = EntityState.getInstance().missionWayPoint.getMissionItems();
                }

                Map<Integer, LatLng> mapPoint = new HashMap<>();
                int item = 0;
                int waypoint_num = -1;
                // Items whose type label matches the literal get consecutive keys in mapPoint;
                // every other item increments item. For [label, label, other, label], mapPoint
                // gets keys 0, 1 and 2 and item ends at 1. Matching items must be SpatialItem
                // instances, or the cast throws.
                for (int i = 0; i < missionItemCount; i++) {
                    MissionItem missionItem = missionItems.get(i);
                    String name = missionItem.getType().getLabel();
                    Log.e("ida", "label" + name);
                    if (name.equals("航点")) {
                        waypoint_num++;
                        MissionItem.SpatialItem mSpatialItem = (MissionItem.SpatialItem) missionItem;
                        LatLongAlt coordinate = mSpatialItem.getCoordinate();
                        LatLng point_start = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
                        mapPoint.put(waypoint_num, point_start);
                    } else {
                        item++;
                    }
                }
                //判断当前航线是否为自由航线
                if (EntityState.isLocalArea) {
                    if (item != 0) {
                        EntityState.getInstance().isFreeWayPoint = false;
                    } else {
                        EntityState.getInstance().isFreeWayPoint = true;
                    }
                } else {
                    if (EntityState.getInstance().isHasSetts) {
                        EntityState.getInstance().isFreeWayPoint = false;
                    } else {
                        EntityState.getInstance().isFreeWayPoint = true;
                    }
                }
                // A free, non-empty route triggers a dialog and returns early. Either answer then
                // continues the flow, so startRoute is not called twice.
                if (EntityState.getInstance().isFreeWayPoint && missionItemCount != 0) {
                EntityState.getInstance().mapPoint = mapPoint;
                final TextMessageNormalDialog2 textMessageNomarlDialog2 = TextMessageNormalDialog2.
                        newInstance(getString(R.string.remind), "是否重新规划");

                textMessageNomarlDialog2.setTextMessageNormalDialogListerner(new TextMessageNormalDialog2.TextMessageNormalDialogListernerImp() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onClickPositive() {
                        EntityState.getInstance().isSweep = 0;
                        EntityState.getInstance().isResetWaypoint = false;
                        // Re-planning clears the stored map points (the same map just assigned),
                        // resets the flags, and hands off to startRoute with free routing turned
                        // off.
                        EntityState.getInstance().mapPoint.clear();
                        EntityState.getInstance().num7 = 1;
                        EntityState.getInstance().selection_type = 2;

                        EntityState.getInstance().isFreeWayPoint = false;
                        startRoute();
                    }

                    @Override
                    public void onClickNegative() {
                        EntityState.getInstance().isSweep = 0;
                        // Keeping the points re-enters planning through RoutePlanning2 with
                        // isResetWaypoint true. The plan view switch follows 100 ms later, after
                        // the planning event.
                        EntityState.getInstance().isFreeWayPoint = true;
                        EntityState.getInstance().isAddWayPoint = true;
                        EntityState.getInstance().selection_type = 2;
                        EntityState.getInstance().isResetWaypoint = true;
                        EventBus.getDefault().post(new MessageEventBus("RoutePlanning2"));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SWITCH_PLAN_VIEW));
                            }
                        }, 100);
                    }
                });
                textMessageNomarlDialog2.show(getFragmentManager(), textMessageNomarlDialog2.TAG);
                return;
                    }else {
                    // Without the dialog, the route is always treated as non-free. An empty
                    // mission also resets isSweep before startRoute.
                    EntityState.getInstance().isFreeWayPoint = false;
                    if (missionItemCount == 0){
                        EntityState.getInstance().isSweep =0;
                    }
                }
                startRoute();

            }
        });

        tv_block_editing = view.findViewById(R.id.tv_block_editing);
        tv_block_editing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityState.getInstance().isShowAllMarker = false;
                List<MissionItem> missionItems;
                int missionItemCount;
                // The mission source and the free-route rule are the same as in tv_start_work, but
                // no point map is built here.
                if (EntityState.isLocalArea) {
                    missionItemCount = reader.mission.size();
                    missionItems = reader.mission.getMissionItems();
                } else {
                    missionItemCount = EntityState.getInstance().missionWayPoint.size();
                    missionItems = EntityState.getInstance().missionWayPoint.getMissionItems();
                }


                Map<Integer, LatLng> mapPoint = new HashMap<>();
                int item = 0;
                // Only non-matching items are counted. The loop's local name hides the field only
                // inside the loop.
                for (int i = 0; i < missionItemCount; i++) {
                    MissionItem missionItem = missionItems.get(i);
                    String name = missionItem.getType().getLabel();
                    if (!name.equals("航点")) {
                        item++;
                    }
                }
                if (EntityState.isLocalArea) {
                    if (item != 0) {
                        EntityState.getInstance().isFreeWayPoint = false;
                    } else {
                        EntityState.getInstance().isFreeWayPoint = true;
                    }
                } else {
                    if (EntityState.getInstance().isHasSetts) {
                        EntityState.getInstance().isFreeWayPoint = false;
                    } else {
                        EntityState.getInstance().isFreeWayPoint = true;
                    }
                }

                //航线/黄色区域的编辑
                EntityState.getInstance().missionCutPoint.clear();
                EntityState.getInstance().selection_type = 1;
                EntityState.getInstance().isShowMission = false;
                EntityState.getInstance().LandName = name;
                PointSelectionFragment pointSelectionFragment = PointSelectionFragment.newInstance(SystemFragment.this.getMissionProxy());
                pointSelectionFragment.setCancelable(false);
                pointSelectionFragment.show(getActivity().getFragmentManager(), pointSelectionFragment.getTag());

            }
        });

        ll_homework = view.findViewById(R.id.ll_homework);

        imagbtn_clear = view.findViewById(R.id.imagbtn_clear);
        imagbtn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is posted as sticky, so a CLEARPATHLINE subscriber that registers later
                // still receives it.
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.CLEARPATHLINE));
            }
        });
        // The constructed presenter is not stored here. mPresenter is filled only through
        // setPresenter.
        new SystemPresenter(this);
        return view;
    }

    /**
     * 修改航线
     */
    private void startRoute() {
        // Route editing starts from waypoint 1 in selection type 2, with waypoint adding and
        // resetting both off.
        EntityState.getInstance().isRouteMission = true;
        EntityState.getInstance().selection_type = 2;

        EntityState.getInstance().startWaypoint = 1;
        EntityState.getInstance().isAddWayPoint = false;
        EntityState.getInstance().isResetWaypoint = false;
        Entity.isPoint = false;

        // Per-workspace distances and both zoom settings are reset only when no area name has been
        // saved yet or the current area differs from the saved one. For example, a new area with 3
        // workspaces gets a distance list of [0, 0, 0], and its name is then saved.
        if (EntityState.getInstance().saveAreaName.equals("")) {
            EntityState.getInstance().distance.clear();
            ParamEntity.getInstance(getActivity()).setObstacleZoom(0);
            ParamEntity.getInstance(getActivity()).setWorkSpaceZoom(0);
            for (int i = 0; i < EntityState.getInstance().missionWorkSpace.size(); i++) {
                EntityState.getInstance().distance.add(0f);
            }
            EntityState.getInstance().saveAreaName = EntityState.getInstance().areaName;
        } else if (!EntityState.getInstance().areaName.equals(EntityState.getInstance().saveAreaName)) {
            EntityState.getInstance().distance.clear();
            ParamEntity.getInstance(getActivity()).setObstacleZoom(0);
            ParamEntity.getInstance(getActivity()).setWorkSpaceZoom(0);
            for (int i = 0; i < EntityState.getInstance().missionWorkSpace.size(); i++) {
                EntityState.getInstance().distance.add(0f);
            }
            EntityState.getInstance().saveAreaName = EntityState.getInstance().areaName;
        }
        // Planning starts now. The plan view switch is posted sticky 100 ms later on the handler,
        // so it follows the RoutePlanning event.
        EventBus.getDefault().post(new MessageEventBus("RoutePlanning"));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SWITCH_PLAN_VIEW));
            }
        }, 100);
    }

    /**
     * Converts a WGS-84 latitude and longitude into the GCJ-02 system through CoordinateUtil. It
     * returns a new two-element array from that converter.
     */
    public double[] transPosition(double lat, double log) {
        double[] gps = new double[2];
        CoordinateUtil coordinateUtil = new CoordinateUtil();
        gps = coordinateUtil.WGS84ToGcj02(lat, log);
        return gps;
    }

    /**
     * Inverse of transPosition: converts a GCJ-02 latitude and longitude back to WGS-84.
     */
    private double[] reTransLocal(double lat, double log) {
        double[] gps = new double[2];
        CoordinateUtil coordinateUtil = new CoordinateUtil();
        gps = coordinateUtil.Gcj02ToWGS84(lat, log);
        return gps;
    }


    private void log(String s) {
        Log.i("yanghui", s);
    }

    private void logPoint(String name, List<MissionItem> missionItems) {
        log("//---" + name + "-------------------------------------------------------------------");
        log("function test" + name + "()");
        log("{");
        for (int i = 0; i < missionItems.size() - 1; ) {
            Waypoint firstPoint = (Waypoint) missionItems.get(i);
            i++;
            Waypoint secondPoint = (Waypoint) missionItems.get(i);
            log(String.format(Locale.getDefault(), "createLine(%f, %f, %f, %f);",
                    firstPoint.getCoordinate().getLatitude(),
                    firstPoint.getCoordinate().getLongitude(),
                    secondPoint.getCoordinate().getLatitude(),
                    secondPoint.getCoordinate().getLongitude()
            ));
        }
        log("}");
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart pairs with unregistration in onStop. Registering twice without
        // the matching unregister makes EventBus throw.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("lzw", "onResume---systemfragment" + EntityState.getInstance().selection_type + "---" + EntityState.getInstance().num1);

        // Outside full screen, the locate and angle icons follow num1 (shown only when it is 0),
        // and the switch, end-task and clear icons are always hidden on resume.
        if (!EntityState.isFullScreen) {
            if (EntityState.getInstance().num1==0){
                imageLocal.setVisibility(View.VISIBLE);
                imagePlan.setVisibility(View.VISIBLE);
            }else {
                imageLocal.setVisibility(View.GONE);
                imagePlan.setVisibility(View.GONE);
            }
            imageSwitch.setVisibility(View.GONE);
            tv_endtask.setVisibility(View.GONE);
            imagbtn_clear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, events posted while the fragment is stopped are missed unless they
        // are sticky.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public Drone userDrone() {
        // Gives the presenter the drone owned by the API listener base class.
        return this.getDrone();
    }

    @Override
    public void onApiConnected() {
    }

    @Override
    public void onApiDisconnected() {
    }


}
