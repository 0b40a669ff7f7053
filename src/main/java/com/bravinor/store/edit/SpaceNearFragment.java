/*
 * Lists the stored airspace areas near the device's position, five rows per page, and draws them
 * on the map. getSpaceDataFromCloud posts the token, page and current position on an executor
 * thread, and parseData fills the static beans and dataList on the main thread. Message 200 on the
 * main-looper handler then starts downloadData, and parseSpaceData turns each downloaded JSON file
 * into work, obstacle and waypoint missions held in EntityState, announcing them through EventBus.
 * The static isClick flag picks the mode: false downloads every listed area in turn as a preview,
 * while true loads one tapped area as the editable workspace and route. Delete, edit and share
 * actions go through the presenter and dialogs and report back with the same handler codes.
 */
package com.bravinor.store.edit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.CloudSpaceBean;
import com.bravinor.store.edit.dialogs.SpaceManageEditInfoDialog;
import com.bravinor.store.edit.dialogs.SpaceManageShareDialog;
import com.bravinor.store.edit.set.adapter.NearAreaAdapter;
import com.bravinor.store.edit.spacecloud.SpaceCloudContract;
import com.bravinor.store.edit.spacecloud.SpaceCloudPresenter;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.ui.dialog.ListButtonDialog;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.ui.dialog.TextMessageDialog;
import com.bravinor.store.lib.ui.swipe.util.Attributes;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bravinor.store.map.providers.MapUtil;

/**
 * 功能：附近空域
 */


public class SpaceNearFragment extends ApiListenerFragment implements SpaceCloudContract.View, View.OnClickListener {

    /**
     * One string map per kept bean, filled from LIST_KEYS_TO_SHOW. parseData adds rows to it and
     * to beans in the same step, so a position means the same area in both lists. It is static, so
     * every instance shares it.
     */
    public static List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Rows of the current page whose acre is not zero. The adapter, index and every list callback
     * use positions into this list. It is static so the static download and parse path can read
     * it.
     */
    public static List<CloudSpaceBean> beans = new ArrayList<>();
    NearAreaAdapter mAdapter;
    ListView mListView;
    /**
     * manager, context and activity are static so the static methods can reach them. They are set
     * in onCreateView, so the dialogs and parseSpaceData need that method to have run first.
     */
    private static FragmentManager manager;
    private static Context context;
    private static Activity activity;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Created in the constructor on the main looper, and each new instance replaces it. Worker
     * threads and OkHttp callbacks send numeric codes here so that toasts, dialogs and list
     * updates run on the UI thread.
     */
    private static Handler handler;
    SpaceCloudContract.Presenter mPresenter;
    /**
     * Position in beans of the file being downloaded in preview mode. It is reset to 0 before each
     * list load, and only message 301 moves it forward.
     */
    private static int index = 0;
    /**
     * Running slot key for nearAreaObsMapToShow in preview mode. It goes up by one per stored
     * obstacle, and nothing in this class resets it, so keys keep rising across pages even though
     * the map itself is cleared.
     */
    private static int obsIndex = 0;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static final String TAG = "SpaceNearFragment";
    private View footView;
    private Button btLastPage;
    private Button btNextPage;
    private TextView tvTotalPage;
    /**
     * pageNext is 1-based and goes to the server as "page". The pager buttons move it between 1
     * and the server's totalPage.
     */
    private int pageNext = 1; //当前页码
    private int pageInterval = 1;
    private int totalPage;  //获取总的页数
    /**
     * Both totals are written by the worker thread in getSpaceDataFromCloud and read by message
     * 200 to set up the pager footer.
     */
    private int totalCount; //总条数，不少于5条时底部翻页才显示出来
    /**
     * true while a single tapped area is being loaded, false for the preview of the whole page. A
     * tap or NEAR_AREA_SELECT sets it; onCreateView, refresh, delete and paging clear it.
     * parseSpaceData and message 301 branch on it.
     */
    public static boolean isClick = false;
    /**
     * Passed unchanged into SpaceManageEditInfoDialog. This class never assigns it, so it keeps
     * the default false.
     */
    boolean isCorver;

    /**
     * 传递过来的key值
     */
    private final String[] LIST_KEYS_TO_SHOW = new String[]{"id", "type", "name", "create_contacts",
            "edit_contacts", "create_date", "edit_date", "acre", "company_contacts", "team_contacts", "remark", "photo", "address", "url", "lat", "lon", "dotType"};

    /**
     * Used as the initial capacity of each row map in parseData.
     */
    private final int LIST_KEYS_TO_SHOW_LENGHT = LIST_KEYS_TO_SHOW.length;

    public SpaceNearFragment() {

        // Every case below may touch views, because this handler runs on the main looper even when
        // the message came from an OkHttp or executor thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2: //没有权限,提示错误信息
                        showDialog(false, "");
                        Toast.makeText(context, getString(R.string.permission_error), Toast.LENGTH_LONG).show();
                        break;

                    case 200:  //显示数据
                        // The server pages by 5, so fewer than 5 rows fit on one page and the
                        // pager is hidden. For example, totalCount 12 with totalPage 3 shows the
                        // footer reading "1/3".
                        if (totalCount < 5) {
                            footView.setVisibility(View.GONE);
                        } else {
                            footView.setVisibility(View.VISIBLE);
                        }
                        tvTotalPage.setText(pageNext + "/" + totalPage);
                        if (mAdapter != null) {
                            mAdapter.setCloudSpaceBeans(beans);
                            mAdapter.notifyDatasetChanged();
                        }
                        // Handler message 200 starts the sequential download of every listed area
                        // at index 0. Each finished parse posts 301, which advances index until
                        // the last bean is reached. If parseData kept no beans (every row was zero
                        // acre), nothing is downloaded.
                        if (beans.isEmpty()) {
                            break;
                        }
                        String downLoadUrl = beans.get(index).getUrl();
                        if (!TextUtils.isEmpty(downLoadUrl)) {
                            if (isAdded()) {
                                showDialog(true, getString(R.string.loading));
                            }
                            // The same two EntityState flags are set before every downloadData
                            // call in this class.
                            EntityState.getInstance().selection_area = false;
                            EntityState.getInstance().operation_type = 1;
                            downloadData(downLoadUrl, beans.get(index).getName());
                        }
                        break;
                    case 201: //提示服务端返回的信息
                        if (isAdded()) {
                            Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 300:  //解析数据异常
                        showDialog(false, "");
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.parse_space_error), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 202:  //没有找到该空域数据
                        showDialog(false, "");
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.no_space_detail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 500: //获取数据异常
                        showDialog(false, "");
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.get_data_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 204: //获取附近空域的数据


                        //清空位置集合
                        beans.clear();
                        // Clears the list and both preview maps and rewinds index, so the reloaded
                        // page starts a fresh download chain.
                        EntityState.getInstance().nearAreaMapToShow.clear();
                        EntityState.getInstance().nearAreaObsMapToShow.clear();
                        index = 0;
                        // A token of "0" counts as logged out: no request is sent and only a toast
                        // appears.
                        if (Entity.token.equals("0")) {
                            Toast.makeText(getActivity(), getString(R.string.please_login_in), Toast.LENGTH_SHORT).show();
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getSpaceDataFromCloud(2, 0);
                                }
                            });
                        }
                        break;
                    // parseSpaceData sends this after each successful parse. In tap mode it only
                    // closes the loading dialog. In preview mode it either downloads the next bean
                    // or, at the last one, publishes the collected obstacles. Example with 3
                    // beans: 200 fetches 0, then 301 moves index to 1 and 2, and the third 301
                    // finds index == 2 and posts the final events.
                    case 301:
                        Log.e("ida", "isClick" + isClick);
                        if (isClick) {
                            showDialog(false, "");
                        } else {
                            // An empty list leaves the preview chain with nothing to advance.
                            if (beans.size() == 0) {
                                return;
                            }
                            if (index == beans.size() - 1) {
                                EventBus.getDefault().post(new MessageEventBus("update_near_space"));
                                // parseSpaceData clears obSpaceList on every file, so this loop
                                // puts back the obstacles gathered across the whole page before
                                // the map refresh events.
                                for (Map.Entry<Integer, Mission> entry : EntityState.getInstance().nearAreaObsMapToShow.entrySet()) {
                                    EntityState.getInstance().obSpaceList.add(entry.getValue());
                                }
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
                                EventBus.getDefault().post(new MessageEventBus("setCloudObCircle"));
                            } else {
                                index++;
                                String url = beans.get(index).getUrl();
                                // If that bean has no URL nothing is downloaded, so no further 301
                                // arrives and the chain ends at that row.
                                if (!TextUtils.isEmpty(url)) {
                                    EntityState.getInstance().selection_area = false;
                                    EntityState.getInstance().operation_type = 1;
                                    downloadData(url, beans.get(index).getName());
                                }
                            }
                        }
                        break;

                    // Sent 2 seconds after each preview parse. It posts a sticky zoom event, then
                    // closes the loading dialog through 303 after another 2 seconds.
                    case 302:
                        EventBus.getDefault().postSticky(new MessageEventBus("near_space_zoom"));
                        handler.sendEmptyMessageDelayed(303, 2000);
                        break;

                    case 303:
                        showDialog(false, "");
                        break;
                    case 203:
                        break;
                    case 501: //删除地块失败
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "删除地块失败", Toast.LENGTH_SHORT).show();
                        }

                        break;

                    // Sent after a successful delete. It clears the selection, hides the pager and
                    // reloads the same pageNext with all list state reset.
                    case 502: //删除后刷新地块列表
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isClick = false;
                                if (mAdapter != null) {
                                    mAdapter.selectedPosition = -1;
                                    footView.setVisibility(View.GONE);
                                }
                                beans.clear();
                                EntityState.getInstance().nearAreaMapToShow.clear();
                                EntityState.getInstance().nearAreaObsMapToShow.clear();
                                index = 0;
                                getSpaceDataFromCloud(2, 0);
                            }
                        });
                        break;
                    // The server's text in msg.obj is not shown; a generic permission error is
                    // shown instead.
                    case 503:    //提示不能删除该文件
                        if (isAdded()) {
                            Toast.makeText(context, getString(R.string.permission_error), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Handles three EventBus messages on the main thread. It only receives them between onStart
     * and onStop, because registration happens there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEventBus messageEventBus) {
        final String message = messageEventBus.getMessage();
        if (message.equals(MessageEventBusType.RENEWAL_OF_LAND)) {    //刷新地块
            if (mAdapter != null) {
                mAdapter.notifyDatasetChanged();
            }
            // Defaults to 0. The scroll is posted so it runs after the list has been laid out
            // again following the data change.
            int position = messageEventBus.getIntExtra(MessageEventBusType.SEARCH_SELECT_POSITION, 0);
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(position);
                }
            });
        } else if (message.equals("NEAR_AREA_SELECT")) {  //附近下载数据
            // This local index picks the bean to download and does not touch the static preview
            // index. Setting isClick makes parseSpaceData load that area as the editable
            // workspace.
            int index = messageEventBus.getIntExtra("SELECT_INDEX", 0);
            isClick = true;
            mAdapter.selectedPosition = index;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDatasetChanged();
                }
            });
            String downLoadUrl = beans.get(index).getUrl();
            if (!TextUtils.isEmpty(downLoadUrl)) {
                EntityState.getInstance().selection_area = false;
                EntityState.getInstance().operation_type = 1;
                downloadData(downLoadUrl, beans.get(index).getName());
            }
        } else if (message.equals(MessageEventBusType.REFRESH_NEAR_AREA)) {  //刷新按钮
            // Refresh goes back to page 1 and clears the highlighted row. parseData clears the
            // preview maps once the new rows arrive.
            pageNext = 1;
            if (mAdapter != null) {
                mAdapter.selectedPosition = -1;
            }
            index = 0;
            beans.clear();
            if (Entity.token.equals("0")) {
                Toast.makeText(getActivity(), getString(R.string.please_login_in), Toast.LENGTH_SHORT).show();
            } else {
                getSpaceDataFromCloud(2, 0);
            }


        }
    }


    /**
     * Builds the list, resets the stored selection and starts the first page request. That request
     * finishes through handler.post on the main thread, which cannot run until this method
     * returns, so mAdapter and footView are set by the time parseData and message 200 run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Both this and the "cloud" preference keys below are reset, so no area counts as selected
        // when the view is created. "-1" is the no-selection id, and commit writes it
        // synchronously.
        EntityState.getInstance().nearFileId = "";
        View view = inflater.inflate(R.layout.fragment_space_cloud, container, false);
        manager = getFragmentManager();
        context = getActivity();
        activity = getActivity();
        sharedPreferences = context.getSharedPreferences("cloud", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("nearId", "-1");
        editor.putString("nearType", "");
        editor.putString("nearName", "");
        editor.putString("nearContact", "");
        editor.commit();

        mListView = view.findViewById(R.id.listview);
        index = 0;
        isClick = false;
        // Removes any route and waypoints left from another screen before the nearby areas are
        // drawn.
        EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
        ((DroidPlannerActivity) getActivity()).getMissionProxy().clearRouteMission();
        EntityState.getInstance().missionWayPoint.clear();
        beans.clear();
        EventBus.getDefault().post(new MessageEventBus("hide_call"));

        if (Entity.token.equals("0")) {
            Toast.makeText(getActivity(), getString(R.string.please_login_in), Toast.LENGTH_SHORT).show();
        } else {
            getSpaceDataFromCloud(2, 0);
        }


        footView = inflater.inflate(R.layout.near_foot_layout, null);
        mAdapter = new NearAreaAdapter(getActivity(), beans, sharedPreferences);
        // detail opens the share dialog, while edit and delete go through the presenter, which
        // calls back showDetailandEdit and deleteFile.
        mAdapter.setOnItemOperationListener(new NearAreaAdapter.OnItemOperationListener() {
            @Override
            public void detail(int position) {
                showShareDialog(beans.get(position), context, container);
            }

            @Override
            public void edit(int position) {
                EntityState.cloudEditType = 0; //置零
                mPresenter.showDetailandEdit(position, container);
            }

            @Override
            public void delete(int position) {
                mPresenter.deleteFile(position);
            }

            @Override
            public void click(int position) {
                // A tap switches to single-area mode, so the download replaces the workspace
                // instead of adding to the preview.
                isClick = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDatasetChanged();
                    }
                });
                EntityState.getInstance();

                EntityState.isShowAllMarker = false;
                // Saves the first visible row and its pixel offset so the scroll position can be
                // restored. They are only committed with the near* keys below, which happens only
                // when the bean has a URL.
                int pos = mListView.getFirstVisiblePosition();
                View v = mListView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                editor.putInt("pos", pos);
                editor.putInt("top", top);
                Map<String, String> map = dataList.get(position);
                String downLoadUrl = beans.get(position).getUrl();
                if (!TextUtils.isEmpty(downLoadUrl)) {
                    EntityState.getInstance().selection_area = false;
                    EntityState.getInstance().operation_type = 1;
                    String name = beans.get(position).getName();
                    EntityState.getInstance();
                    EntityState.editId = beans.get(position).getId();
                    Log.e(TAG, "附近地块click: 传递消息" + beans.get(position).getId() + "ddd" + beans.get(position).getName());
                    editor.putString("nearId", beans.get(position).getId());
                    editor.putString("nearType", beans.get(position).getType());
                    editor.putString("nearName", beans.get(position).getName());
                    editor.putString("nearContact", beans.get(position).getCreate_username());
                    editor.commit();

                    // isHasSetts is true only when the row had a "setts" object containing "SW",
                    // which gave the bean a non-empty "IS" value.
                    if (!TextUtils.isEmpty(beans.get(position).getIsSweep())) {
                        EntityState.getInstance();
                        EntityState.isHasSetts = true;
                    } else {
                        EntityState.getInstance();
                        EntityState.isHasSetts = false;
                    }
                    downloadData(downLoadUrl, name);
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type", 2));
                }
            }
        });
        mAdapter.setMode(Attributes.Mode.Single);
        mListView.setAdapter(mAdapter);
        // The footer starts hidden; message 200 shows it once totalCount is known.
        mListView.addFooterView(footView);
        footView.setVisibility(View.GONE);
        mListView.setFooterDividersEnabled(false);
        initFootView();

        //初始化模型
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDatasetChanged();

            }
        });
        // The presenter instance is not kept here; mPresenter is filled only through setPresenter.
        new SpaceCloudPresenter(this, getActivity());
        return view;
    }


    /**
     * Both pager buttons send their clicks to onClick in this fragment.
     */
    private void initFootView() {
        btLastPage = footView.findViewById(R.id.bt_last_page);
        btNextPage = footView.findViewById(R.id.bt_next_page);
        tvTotalPage = footView.findViewById(R.id.tv_total_page);
        btLastPage.setOnClickListener(this);
        btNextPage.setOnClickListener(this);
    }

    /**
     * Static so the adapter path can call it without an instance. It passes the shared handler so
     * the dialog can report back with the same message codes, and it needs manager from
     * onCreateView.
     */
    public static void showShareDialog(CloudSpaceBean bean, Context context, ViewGroup viewGroup) {
        SpaceManageShareDialog dialog = new SpaceManageShareDialog();
        dialog.setEditSpaceInfoParam(handler, viewGroup, bean.getName(), bean.getType(), bean.getId(), bean.getCreate_username(), bean.getTeam_username(), context);
        dialog.show(manager, "showShareDialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Paired with unregister in onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(SpaceNearFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        EventBus.getDefault().unregister(SpaceNearFragment.this);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setPresenter(SpaceCloudContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Keeps at most one loading dialog. The "loadProgress" tag check stops a second copy from
     * being added while one is showing. Hiding drops the reference, so the next show builds a new
     * dialog with its own message.
     */
    private void showDialog(boolean isShow, String message) {
        if (isShow) {
            if (loadingProgressDialog == null) {
                loadingProgressDialog = LoadingProgressDialog.newInstance(null, message, null);
            }

            if (!loadingProgressDialog.isAdded() && getFragmentManager().findFragmentByTag("loadProgress") == null) {
                loadingProgressDialog.show(getActivity().getSupportFragmentManager(), "loadProgress");
            }
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }

    /**
     * 下载数据
     */
    public static void downloadData(String url, String name) {
        // A new client per download. The callback runs on an OkHttp worker thread, so
        // parseSpaceData and its EventBus posts run on that thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure sends 500. In preview mode no 301 follows, so the download
                // chain stops at this file.
                handler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedReader bufferedReader = null;
                StringBuilder builder = new StringBuilder();
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    String data;
                    // Lines are appended without separators, which is enough for a JSON body.
                    while ((data = bufferedReader.readLine()) != null) {
                        builder.append(data);
                    }
                    // An empty body sends 202. Any exception, including bad JSON, a missing key or
                    // a non-numeric obstacle key, sends 300.
                    if (builder.length() == 0) {
                        handler.sendEmptyMessage(202);
                    } else {
                        parseSpaceData(new JSONObject(builder.toString()), name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(300);
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * 解析已下载的空域数据
     */
    private static void parseSpaceData(JSONObject data, String regionName) throws JSONException {
        // "workspace" is required; getJSONArray throws when it is missing, and downloadData
        // reports that as 300.
        Mission workMission = createMission(data.getJSONArray("workspace"));   //画作业区域
        Map<Integer, Mission> map = new HashMap<>();
        if (data.has("obstacle")) {
            JSONObject obstacleObject = data.getJSONObject("obstacle");
            Iterator<String> iterator = obstacleObject.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                Mission mission = createMission(obstacleObject.getJSONArray(key));
                // Obstacle keys must be integer strings; Integer.valueOf throws on anything else.
                map.put(Integer.valueOf(key), mission);
            }
        }
        if (isClick) {
            EventBus.getDefault().post(new MessageEventBus("showLocalFile"));
        }

        EventBus.getDefault().postSticky(new MessageEventBus("edit_cloud_area"));

        EventBus.getDefault().post(new MessageEventBus("deleteCircularBarrier")); // 清除圆形障碍物

        // Every load first clears the previous workspace, obstacle, rally point, breakpoint and
        // mission state, so the map shows only what this file and the preview maps hold.
        EntityState.getInstance().obLalngList.clear();
        EntityState.getInstance().worklalngList.clear();
        EntityState.getInstance().workDep.clear();
        EntityState.getInstance().obDep.clear();
        EntityState.getInstance().rullDep.clear();
        EntityState.getInstance().obLalng.clear();
        EntityState.getInstance().obSpaceList.clear();
        EntityState.getInstance().rallyPoints.clear();
        EntityState.getInstance().obSpaceRoundList.clear();
        MissionReader.getInstance().mission.clear();
        EntityState.getInstance().isPointPage = false;
        EntityState.getInstance().isShowMission = false;
        EntityState.getInstance().rallyPoints.clear();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));
        EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));

        // In tap mode the preview maps are cleared too, so only the tapped area remains on the
        // map.
        if (isClick) {
            EventBus.getDefault().post(new MessageEventBus("clear_all_near"));
            EntityState.getInstance().nearAreaMapToShow.clear();
            EntityState.getInstance().nearAreaObsMapToShow.clear();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
        }

        //绘制作业区域
        if (workMission.getMissionItems().size() > 0) {
            if (!isClick) {
                EntityState.getInstance().nearAreaMapToShow.put(index, workMission);
            }
            if (isClick) {
                EntityState.getInstance().missionWorkSpace.update(workMission.getMissionItems());
                EntityState.getInstance().updateWorkSpaceToRouteList();
                ParamEntity.getInstance(context).setStartPoint(0);
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.WORKSPACE));
            }
        }

        //绘制障碍物区域
        if (map.size() > 0) {
            // Never null here, because sortMapByKey returns null only for an empty map. For
            // example, keys 1, 3, 2 are visited as 3, 2, 1.
            TreeMap<Integer, Mission> maps = sortMapByKey(map);
            for (Map.Entry<Integer, Mission> entry : maps.entrySet()) {
                if (!isClick) {
                    // Every obstacle of one file takes its own slot, starting at obsIndex and
                    // moving once per obstacle in descending key order.
                    EntityState.getInstance().nearAreaObsMapToShow.put(obsIndex++, entry.getValue());
                }
                EntityState.getInstance().obSpaceList.add(entry.getValue());

            }
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
            EventBus.getDefault().post(new MessageEventBus("setCloudObCircle"));
        } else {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));

        }
        //add to Route 绘制航线
        if (data.has("waypoint")) {
            if (!isClick) {
                ((DroidPlannerActivity) activity).getMissionProxy().clearRouteMission();
                EntityState.getInstance().missionWayPoint.clear();
            }
            if (isClick) {
                Mission waypoint = createMission(data.getJSONArray("waypoint"));
                Log.e("ida", "下载的航点" + waypoint.getMissionItems().size());
                if (waypoint.getMissionItems().size() > 0) {
                    EntityState.getInstance().isAddWayPoint = true;
                    EntityState.getInstance().missionWayPoint = waypoint;
                    ((DroidPlannerActivity) activity).getMissionProxy().load(waypoint);
                } else {
                    EntityState.getInstance().isAddWayPoint = false;
                    ((DroidPlannerActivity) activity).getMissionProxy().clearRouteMission();
                    EntityState.getInstance().missionWayPoint.clear();
                }
            }
        } else {
            EntityState.getInstance().isAddWayPoint = false;
            EntityState.getInstance().missionWayPoint.clear();
            ((DroidPlannerActivity) activity).getMissionProxy().clearRouteMission();
        }
        if (isClick) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ZOOM_TO_FIT));
        }
        // Sent after every successful parse in both modes. It drives the next preview download or
        // closes the dialog in tap mode. Preview mode also schedules the zoom.
        handler.sendEmptyMessage(301);
        if (!isClick) {
            handler.sendEmptyMessageDelayed(302, 2000);
        }

    }

    /**
     * 用于障碍物区域多边形的map排列，按key降序
     */
    private static TreeMap<Integer, Mission> sortMapByKey(Map<Integer, Mission> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        TreeMap<Integer, Mission> sortMap = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2.compareTo(o1);
            }
        });
        sortMap.putAll(map);
        return sortMap;
    }


    /**
     * 用于解析多边形字符串
     */

    private static Mission createMission(JSONArray pathJson) throws JSONException {
        int length = pathJson.length();
        Mission mission = new Mission();
        Waypoint wayPoint;
        JSONObject obj;
        for (int i = 0; i < length; i++) {
            obj = pathJson.getJSONObject(i);
            wayPoint = new Waypoint();
            wayPoint.setCoordinate(new LatLongAlt(obj.getDouble("la"), obj.getDouble("lo"), 0));
            wayPoint.locationType = obj.getInt("type");
            wayPoint.dep = obj.getDouble("acc");
            mission.setRadius((float) obj.optDouble("radius"));
            mission.setIsCircle(obj.optInt("isCircle"));
            mission.addMissionItem(wayPoint);
        }
        return mission;
    }


    /**
     * 从云端获取空域数据,返回数据中，包括id和name
     */
    private void getSpaceDataFromCloud(final int type, final int increasePageIndex) {
        Log.e("ida", "pageIndex" + pageNext);
        if (EntityState.getInstance().myPosition.length != 0) {
            Entity.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    //开启新线程，传递token、type、page、pageSize、searchType、point(经纬度)
                    FormBody.Builder builder = new FormBody.Builder().add("token", Entity.token).add("type", "" + type)
                            .add("page", "" + pageNext).add("pageSize", "5").add("searchType", "maxDistance");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("lon", EntityState.getInstance().myPosition[1]);
                        object.put("lat", EntityState.getInstance().myPosition[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    builder.add("point", object + "");
                    builder.add("search", "5000");
                    String result = new HttpUtil().sendPost(Entity.urlSpaceList, builder);
                    // An empty reply sends 500. Code 0 with no rows sends 202. Rows are handed to
                    // parseData on the main thread through handler.post.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendEmptyMessage(500);
                    } else {
                        //解析数据
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONArray array = jsonObject.getJSONArray("value");
                                totalCount = jsonObject.getInt("totalCount");
                                totalPage = jsonObject.getInt("totalPage");
                                int length = array.length();
                                if (length == 0) {
                                    handler.sendEmptyMessage(202);
                                } else {
                                    // pageInterval becomes 1 when 10 or more rows come back and 0
                                    // otherwise.
                                    if (length >= 10) {
                                        pageInterval = 1;
                                    } else {
                                        pageInterval = 0;
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                parseData(array, length);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else {
                                String message = jsonObject.getString("msg");
                                Message msg = Message.obtain();
                                msg.what = 201;
                                msg.obj = message;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), R.string.no_location_information, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 解析JSONArray
     */
    private void parseData(JSONArray array, int length) throws JSONException {
        dataList.clear();
        beans.clear();
        index = 0;
        EntityState.getInstance().nearAreaObsMapToShow.clear();
        EntityState.getInstance().nearAreaMapToShow.clear();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            CloudSpaceBean bean = new CloudSpaceBean();
            bean.setName(jsonObject.getString("name"));
            String acre = jsonObject.getString("acre");
            bean.setAcre(acre);
            String createTime = jsonObject.getString("create_date");
            // create_date is split on a space: the text between "[" and "]" in the first part is
            // kept, and the second part is split on "-" to give hour and minute. For example, "[D]
            // 10-30-15" becomes "D  10:30".
            String[] split = createTime.split(" ");
            String time = split[0];
            time = time.substring(time.indexOf("[") + 1, time.indexOf("]"));
            String[] timeSplit = split[1].split("-");
            createTime = time + "  " + timeSplit[0] + ":" + timeSplit[1];
            bean.setCreate_date(createTime);
            bean.setAddress(jsonObject.getString("address"));
            bean.setCreate_username(jsonObject.getString("create_username"));
            bean.setCompany_contacts(jsonObject.getString("company_contacts"));
            bean.setCreate_contacts(jsonObject.getString("create_contacts"));
            bean.setId(jsonObject.getString("id"));
            bean.setType(jsonObject.getString("type"));
            bean.setPhoto(jsonObject.getString("photo"));
            bean.setUrl(jsonObject.getString("url"));
            bean.setRemark(jsonObject.getString("remark"));
            bean.setDotType(jsonObject.getString("dotType"));

            // The setts values are read only when "setts" contains "SW", and then all nine keys
            // must be present.
            if (jsonObject.has("setts")) {
                JSONObject setts = jsonObject.getJSONObject("setts");
                if (setts.has("SW")) {
                    bean.setSpary(setts.getString("SW"));
                    bean.setSpeed(setts.getString("SP"));
                    bean.setIsReverse(setts.getString("IR"));
                    bean.setObstacleMethod(setts.getString("OM"));
                    bean.setWorkZoom(setts.getString("WR"));
                    bean.setObstacleZoom(setts.getString("OE"));
                    bean.setStartPoint(setts.getString("PN"));
                    bean.setIsSweep(setts.getString("IS"));
                    bean.setYaw(setts.getString("HP"));
                }
            }
            // Rows whose acre is exactly "0.00亩" or "0亩" are dropped from both lists together, so
            // they stay aligned. For example, 5 rows with one zero give 4 beans and 4 maps.
            if (!acre.equals("0.00亩") && !acre.equals("0亩")) {
                beans.add(bean);
                Map<String, String> map = new HashMap<>(LIST_KEYS_TO_SHOW_LENGHT);
                for (String key : LIST_KEYS_TO_SHOW) {
                    map.put(key, jsonObject.getString(key));
                }
                dataList.add(map);
            }
        }
        handler.sendEmptyMessage(200);
    }

    @Override
    public void showDetaiInfo(int position) {
        // Opens a read-only dialog of six labelled fields; its item listener does nothing.
        showDetailDialog(beans.get(position), getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //展示详情信息的dialog
    public static void showDetailDialog(CloudSpaceBean bean, Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.space_name) + bean.getName());
        list.add(context.getString(R.string.space_acre) + bean.getAcre());
        list.add(context.getString(R.string.space_address) + bean.getAddress());
        list.add(context.getString(R.string.space_company) + bean.getCompany_contacts());
        list.add(context.getString(R.string.space_create_name) + bean.getCreate_contacts());
        list.add(context.getString(R.string.space_create_time) + bean.getCreate_date());
        ListButtonDialog dialog = ListButtonDialog.newInstance(context.getString(R.string.space_detail), list);
        dialog.setListNoButtonListerner(new ListButtonDialog.ListNoButtonListernerImp() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        dialog.show(manager, dialog.getTag());
    }

    //展示编辑信息的dialog
    @Override
    public void showDetailandEdit(int position, final ViewGroup parent) {
        showUpdataDialog(position, parent);
    }

    @Override
    public void deleteFile(int position) {
        // Asks for confirmation first. delete runs only when the user taps the positive button.
        CloudSpaceBean bean = beans.get(position);
        deleteDialog(bean.getName(), bean.getId());
    }

    private void deleteDialog(String name, final String id) {
        TextMessageDialog deleteDialog = TextMessageDialog.newInstance(getString(R.string.remind), String.format("%s\" %s \"", getString(R.string.whether_remove_file), name));
        deleteDialog.setTextMessageDialogListerner(new TextMessageDialog.TextMessageDialogListernerImp() {
            @Override
            public void onClickPositive() {
                delete(id);
            }
        });
        deleteDialog.show(getFragmentManager(), deleteDialog.getTag());
    }

    /**
     * Posts the single id as a JSON array, with type "2", on the executor. An empty reply sends
     * 501, code 0 sends 502 to reload the page, and any other code sends 503 with the server
     * message.
     */
    private void delete(final String id) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(id);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                builder.add("type", "2");
                builder.add("ids", jsonArray + "");
                Log.e("ida", "id" + jsonArray);
                String result = new HttpUtil().sendPost(Entity.urlSpaceDelete, builder);
                Log.e("ida", "deleteResult" + result);
                if (TextUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(501);
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            handler.sendEmptyMessage(502);
                        } else {
                            String msg = (String) jsonObject.get("msg");
                            Message message = Message.obtain();
                            message.what = 503;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies the bean's fields into the edit dialog. The dataList lookup throws if the two lists
     * are out of step, and then no dialog is shown.
     */
    public void showUpdataDialog(int position, ViewGroup viewGroup) {

        CloudSpaceBean bean = beans.get(position);
        String type, id, lat, lon, name, address, remark, photo, create_username;
        try {
            Map<String, String> map = dataList.get(position);
            id = bean.getId();
            type = bean.getType();
            lat = bean.getLat();
            lon = bean.getLon();
            name = bean.getName();
            address = bean.getAddress();
            remark = bean.getRemark();
            photo = bean.getPhoto();
            create_username = bean.getCreate_username();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        SpaceManageEditInfoDialog dialog = new SpaceManageEditInfoDialog();
        // The shared handler lets the edit dialog report back with the same message codes as the
        // list.
        dialog.setEditSpaceInfoParam(handler, viewGroup, type, id, name, address, remark, photo, lat, lon, isCorver, create_username);
        dialog.show(manager, "SpaceManageEditInfoDialog");

    }

    @Override
    public void showToast(int string) {

    }

    @Override
    public void onApiConnected() {


    }

    @Override
    public void onApiDisconnected() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Both pager buttons are throttled by isFastDoubleClick. Changing page leaves tap mode,
        // clears the route and the highlight, and reloads through getSpaceDataFromCloud.
        switch (view.getId()) {

            case R.id.bt_last_page:
                if (isFastDoubleClick()) {
                    return;
                }
                // Page 1 is the lower bound, so stepping back from it only shows a toast.
                if (pageNext == 1) {
                    Toast.makeText(getContext(), "当前是第一页数据", Toast.LENGTH_SHORT).show();
                } else {
                    pageNext = pageNext - 1;
                    isClick = false;
                    EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                    EventBus.getDefault().post(new MessageEventBus("hide_call"));
                    mAdapter.selectedPosition = -1;
                    getSpaceDataFromCloud(2, 0);
                }
                break;

            case R.id.bt_next_page:
                if (isFastDoubleClick()) {
                    return;
                }
                // The upper bound is the server's totalPage from the last reply.
                if (pageNext == totalPage) {
                    Toast.makeText(getContext(), "已经到最后一页了", Toast.LENGTH_SHORT).show();
                } else {
                    pageNext = pageNext + 1;
                    isClick = false;
                    EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                    EventBus.getDefault().post(new MessageEventBus("hide_call"));
                    mAdapter.selectedPosition = -1;
                    getSpaceDataFromCloud(2, 0);
                }
                break;


            default:
                break;

        }
    }

    /**
     * Shared by both pager buttons, so a click on either one throttles the other.
     */
    private static long lastClickTime;


    /**
     * Returns true within 1000 ms of the last accepted click, and a rejected click does not move
     * the window. For example, clicks at 0, 600 and 1100 ms are accepted, rejected and accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
