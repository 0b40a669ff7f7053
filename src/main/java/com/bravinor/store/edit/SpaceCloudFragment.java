/*
 * Shows the user's cloud-stored plots in a list and turns a chosen plot into map and mission
 * state. A background task posts the login token to the plot-list endpoint and parses the reply
 * into the index-aligned beans and dataList. It reports back through numeric codes on one static
 * main-looper Handler; code 200 refreshes the adapter and calls selectData, which restores the
 * scroll and downloads the selected plot. downloadData fetches a plot's JSON with OkHttp, and
 * parseSpaceData rebuilds the workspace, waypoint and obstacle missions in the shared EntityState,
 * announcing each change over EventBus. The static download and dialog helpers read the activity,
 * context and fragment manager that onCreateView stores in static fields, so they work only after
 * a view has been created.
 */
package com.bravinor.store.edit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.CloudSpaceBean;
import com.bravinor.store.edit.dialogs.SpaceManageEditInfoDialog;
import com.bravinor.store.edit.dialogs.SpaceManageShareDialog;
import com.bravinor.store.edit.set.adapter.CloudListViewAdapter;
import com.bravinor.store.edit.spacecloud.SpaceCloudContract;
import com.bravinor.store.edit.spacecloud.SpaceCloudPresenter;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.mission.MissionWriter;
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
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.BufferedReader;
import java.io.File;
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
 * Acts as the View of SpaceCloudContract. Its static fields are shared by every instance, so the
 * most recently constructed fragment's handler and the most recently created view's activity and
 * manager are the ones in use.
 */
public class SpaceCloudFragment extends ApiListenerFragment implements SpaceCloudContract.View {
    /**
     * Created in the constructor on the main looper. Every background task, OkHttp callback and
     * dialog reports back by sending a what code to it, so all list and dialog changes happen on
     * the main thread.
     */
    private static Handler handler;
    private static FragmentManager manager;
    private static Context context;
    private static Activity activity;
    SpaceCloudContract.Presenter mPresenter;

    /**
     * Raw string maps, one for each entry of beans at the same index. parseData fills both lists
     * together and skips the same zero-area plots in each, so one list position indexes both.
     */
    public static List<Map<String,String>> dataList = new ArrayList<>();

    /**
     * Plot beans backing the adapter. They are replaced only on the main thread, by parseData's
     * posted runnable or by clearBeans, so the adapter never sees a half-built list.
     */
    public static List<CloudSpaceBean> beans = new ArrayList<>();

    ListView mListView;
    /**
     * The preferences file "cloud" keeps the list scroll offset and the selected plot's id, type,
     * name and creator across reloads.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    CloudListViewAdapter mAdapter;

    /**
     * One loading dialog, reused across calls; it is null when none is showing.
     */
    private LoadingProgressDialog loadingProgressDialog;

    private static final String TAG = "SpaceCloudFragment";

    /**
     * parseData copies every key in this array from each plot object into dataList. If any key is
     * missing, getString throws and the whole list parse ends with code 500.
     */
    private final String[] LIST_KEYS_TO_SHOW = {
            "id", "type", "name", "create_contacts", "edit_contacts","create_date",
            "edit_date", "acre", "company_contacts", "team_contacts","remark",
            "photo","address", "url","lat","lon","dotType"
    };

    /**
     * Used as the initial capacity of each dataList map.
     */
    private final int LIST_KEYS_TO_SHOW_LENGHT = LIST_KEYS_TO_SHOW.length;
    boolean isCorver;

    /**
     * Delivered on the main thread, and only while the fragment is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEventBus messageEventBus){
        if (messageEventBus.getMessage().equals(MessageEventBusType.RENEWAL_OF_LAND)){
            if (mAdapter != null){
                mAdapter.notifyDatasetChanged();
            }
            // Defaults to the first row when the event carries no position.
            final int position = messageEventBus.getIntExtra(MessageEventBusType.SEARCH_SELECT_POSITION,0);
            // Posting defers the scroll until after the data change requested just above.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(position);
                }
            });
        }
    }

    /**
     * With isAdd true, shows the loading dialog unless it is already added or a fragment with the
     * same tag is attached. With false, dismisses it and drops the reference so the next show
     * builds a fresh one. The description is used only when a new dialog is created, so a call
     * made while one exists keeps the old text.
     */
    private void showDialog(boolean isAdd, String contentDescription) {
        if (isAdd) {
            if (loadingProgressDialog == null) {
                loadingProgressDialog = LoadingProgressDialog.newInstance(null, contentDescription, null);
            }
            if (loadingProgressDialog.isAdded() || getFragmentManager().findFragmentByTag("cloudLoadProgress") != null) {
                return;
            }
            loadingProgressDialog.show(getActivity().getSupportFragmentManager(), "cloudLoadProgress");
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space_cloud,container,false);
        // downloadData, parseSpaceData and the static dialog helpers read these statics, so they
        // must be set before any of those run.
        manager = getFragmentManager();
        context = getActivity();
        activity = getActivity();
        sharedPreferences = context.getSharedPreferences("cloud",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mListView = view.findViewById(R.id.listview);
        // A token of "0" means no login. No request is sent and beans keeps whatever it already
        // held.
        if (Entity.token.equals("0")) {
            Toast.makeText(getActivity(), getString(R.string.please_login_in), Toast.LENGTH_SHORT).show();
        }else {
            // Requests list type 2. The reply is handled on the main thread only after
            // onCreateView returns, so the adapter built below already exists by then.
            getSpaceDataFromCloud(2);
        }
        mAdapter = new CloudListViewAdapter(getActivity(),beans,sharedPreferences);
        mAdapter.setOnItemOperationListener(new CloudListViewAdapter.OnItemOperationListener() {
            @Override
            public void detail(int position) {
                showShareDialog(beans.get(position),context,container);
            }

            @Override
            public void edit(int position) {
                // The edit type is set to 0 before the presenter opens the edit dialog.
                EntityState.getInstance().cloudEditType = 0;
                mPresenter.showDetailandEdit(position, container);
            }

            @Override
            public void delete(int position) {
                mPresenter.deleteFile(position);
            }

            // Selecting a plot saves the list scroll state and, when the plot has a url, records
            // it as the current plot in preferences and EntityState, clears the old route and
            // downloads the plot.
            @Override
            public void click(final int position) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDatasetChanged();
                    }
                });
                EntityState.getInstance().isShowAllMarker = false;
                    // The row index and pixel offset of the first visible child are what
                    // selectData later passes to setSelectionFromTop to restore this exact scroll
                    // after a reload.
                    final int pos = mListView.getFirstVisiblePosition();
                    int top = 0;
                    View firstChildView = mListView.getChildAt(0);
                    if (firstChildView != null) {
                        top = firstChildView.getTop();
                    }
                    editor.putInt("pos", pos);
                    editor.putInt("top", top);
                    editor.commit();
                    Map<String,String> map = SpaceCloudFragment.dataList.get(position);
                    final String url = beans.get(position).getUrl();
                    if (!TextUtils.isEmpty(url)) {

                        EntityState.getInstance().selection_area = false;
                        EntityState.getInstance().operation_type = 1;

                        final String name = beans.get(position).getName();
                        EntityState.editId = beans.get(position).getId();
                        Log.e(TAG,"云端地块: 传递消息" + beans.get(position).getId()  + "ddd" + beans.get(position).getName());
                        // The plot's identity is committed before the download starts, so it stays
                        // saved even if the download fails.
                        editor.putString("cloudId",beans.get(position).getId());
                        editor.putString("cloudType",beans.get(position).getType());
                        editor.putString("cloudName",beans.get(position).getName());
                        editor.putString("cloudContact",beans.get(position).getCreate_username());
                        editor.commit();
                        // isHasSetts follows whether the plot came with an IS setting. parseData
                        // sets that value only when setts contains SW.
                        if (!TextUtils.isEmpty(beans.get(position).getIsSweep())){
                            EntityState.getInstance().isHasSetts = true;
                        }else {
                            EntityState.getInstance().isHasSetts = false;
                        }
                        // Old route lines are removed before the download so the map does not mix
                        // the previous plot with the new one.
                        EventBus.getDefault().post(new MessageEventBus("deleteRouteLine"));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type",2));
                        downloadData(url, name);
                    }
            }
        });

        mAdapter.setMode(Attributes.Mode.Single);
        mListView.setAdapter(mAdapter);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDatasetChanged();
            }
        });
        // The presenter is built last and is given this view. The edit and delete callbacks above
        // go through mPresenter, which setPresenter stores.
        new SpaceCloudPresenter(this,getActivity());

        return view;
    }

    /**
     * Passes the static handler so the share dialog can report back through the same codes.
     * manager must already have been set by onCreateView.
     */
    public static void showShareDialog(CloudSpaceBean bean, Context context, ViewGroup container) {
        SpaceManageShareDialog dialog = new SpaceManageShareDialog();
        dialog.setEditSpaceInfoParam(handler,
                container,
                bean.getName(),
                bean.getType(),
                bean.getId(), bean.getCreate_username(),bean.getTeam_username(),context);
        dialog.show(manager, "showShareDialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen turns off show-all-markers, posts IS_CLICK with isclick true
        // and empties the temporary map points.
        EntityState.getInstance().isShowAllMarker = false;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick",true));
        EntityState.getInstance().mapPoint.clear();
    }

    /**
     * Runs after each successful list load. It restores the saved scroll, highlights the saved
     * position and, when that index is inside beans, makes that plot current and downloads it
     * again. Example: with 5 beans and cloudPosition 2, the third plot is written to preferences
     * and downloaded; with cloudPosition 7, only the scroll and highlight change.
     */
    public void selectData(){
        int pos = sharedPreferences.getInt("pos", 0);
        int top = sharedPreferences.getInt("top", 0);
        int position = sharedPreferences.getInt("cloudPosition", 0);
        mListView.setSelectionFromTop(pos, top);
        mAdapter.selectedPosition = position;
        if (isAdded()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDatasetChanged();
                }
            });
        }
        if (beans.size() > position){
            // -1 passes the size check but means no selection, so nothing is stored or downloaded.
            if (position == -1){
                return;
            }
            EntityState.editId = beans.get(position).getId();
            Log.e(TAG,"云端地块selectData: 传递消息" + beans.get(position).getId()  + beans.get(position).getName());
            editor.putString("cloudId",beans.get(position).getId());
            editor.putString("cloudType",beans.get(position).getType());
            editor.putString("cloudName",beans.get(position).getName());
            editor.putString("cloudContact",beans.get(position).getCreate_username());
            editor.commit();
            if (!TextUtils.isEmpty(beans.get(position).getIsSweep())){
                EntityState.getInstance().isHasSetts = true;
            }else {
                EntityState.getInstance().isHasSetts = false;
            }
            downloadData(beans.get(position).getUrl(), beans.get(position).getName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    @Override
    public void showToast(int type) {

    }

    public SpaceCloudFragment() {
        // Each construction replaces the static handler. Tasks read the static when they send, so
        // the newest instance handles their codes with its own mAdapter.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 200 list loaded, 201 error text in obj, 202 nothing to show, 204 reload,
                // 300 plot parse failure, 301 plot applied, 500 request failure, 501 delete
                // failed, 502 delete succeeded, 503 permission error.
                switch (msg.what) {
                    // This is the only code that calls selectData, so every freshly loaded list
                    // also downloads the saved plot again.
                    case 200:
                        showDialog(false, "");
                        if (mAdapter != null){
                            mAdapter.setCloudSpaceBeans(beans);
                            mAdapter.notifyDatasetChanged();
                            // An empty list posts deleteRouteAll and hide_call to clear the map; a
                            // non-empty list posts show_call.
                            if (beans.size() == 0){
                                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                                EventBus.getDefault().post(new MessageEventBus("hide_call"));
                            }else {
                                EventBus.getDefault().post(new MessageEventBus("show_call"));
                            }
                            selectData();
                        }
                        break;
                    // obj must be a String. getSpaceDataFromCloud puts the server's value text
                    // there, and saveSpaceFile puts the result of writeDataToFile.
                    case 201:
                        if (mAdapter != null){
                            mAdapter.setCloudSpaceBeans(beans);
                            mAdapter.notifyDatasetChanged();
                            if (beans.size() == 0){
                                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                                EventBus.getDefault().post(new MessageEventBus("hide_call"));
                            }
                        }
                        showDialog(false, "");
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 202:
                        if (mAdapter != null){
                            mAdapter.setCloudSpaceBeans(beans);
                            mAdapter.notifyDatasetChanged();
                            if (beans.size() == 0){
                                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                                EventBus.getDefault().post(new MessageEventBus("hide_call"));
                            }
                        }
                        showDialog(false, "");
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.no_space_detail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Reloads only when logged in. runOnUiThread runs the task at once here,
                    // because the handler already runs on the main thread.
                    case 204:
                        if (Entity.token.equals("0")) {
                            Toast.makeText(getActivity(), getString(R.string.please_login_in), Toast.LENGTH_SHORT).show();
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getSpaceDataFromCloud(2);
                                }
                            });
                        }
                        break;
                    case 203:

                        break;
                    case 300:
                        showDialog(false, "");
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.parse_space_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Sent at the end of parseSpaceData once the plot is applied; it only closes
                    // the loading dialog.
                    case 301:
                        showDialog(false, "");
                        break;
                    // When clearBeans was posted just before this code, it runs first because both
                    // are queued in order, so the adapter is refreshed with the empty list and the
                    // map is cleared.
                    case 500:
                        if (mAdapter != null){
                            mAdapter.setCloudSpaceBeans(beans);
                            mAdapter.notifyDatasetChanged();
                            if (beans.size() == 0){
                                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                                EventBus.getDefault().post(new MessageEventBus("hide_call"));
                            }
                        }
                        showDialog(false, "");
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.get_data_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 501:
                        Toast.makeText(getActivity(), "删除地块失败", Toast.LENGTH_SHORT).show();
                        break;
                    // A successful delete triggers a full list reload with the same type 2.
                    case 502:
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getSpaceDataFromCloud(2);
                                }
                            });
                        }
                        break;
                    case 503:
                        Toast.makeText(context,getString(R.string.permission_error),Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    @Override
    public void setPresenter(SpaceCloudContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showDetaiInfo(int position) {
                // position indexes beans directly and must be within its size.
                showDetailDialog(beans.get(position), getActivity());
    }

    /**
     * Builds six label-plus-value lines and shows them as a read-only list in which item taps do
     * nothing. It needs the static manager set in onCreateView. The local dataList here shadows
     * the static field and is unrelated to it.
     */
    public static void showDetailDialog(CloudSpaceBean detailInfo, Context context) {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(context.getString(R.string.space_name) + detailInfo.getName());
                dataList.add(context.getString(R.string.space_acre) + detailInfo.getAcre());
                dataList.add(context.getString(R.string.space_address) + detailInfo.getAddress());
                dataList.add(context.getString(R.string.space_company) + detailInfo.getCompany_contacts());
                dataList.add(context.getString(R.string.space_create_name) + detailInfo.getCreate_contacts());
                dataList.add(context.getString(R.string.space_create_time) + detailInfo.getCreate_date());
                ListButtonDialog listButtonDialog = ListButtonDialog.newInstance(context.getString(R.string.space_detail), dataList);
                listButtonDialog.setListNoButtonListerner(new ListButtonDialog.ListNoButtonListernerImp() {
                    @Override
                    public void onItemSelected(int i) {
        
                    }
                });
                listButtonDialog.show(manager, listButtonDialog.getTag());
    }

    @Override
    public void showDetailandEdit(int position, ViewGroup container) {
                showUpdataDialog(position, container);
    }

    @Override
    public void deleteFile(int position) {
                CloudSpaceBean detailInfo = beans.get(position);
                // Only the name and id are passed on. The confirmed delete sends the id, so a
                // later change in list positions cannot change which plot is deleted.
                deleteDialog(detailInfo.getName(), detailInfo.getId());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the current route and waypoint mission before fetching, so a failed download leaves
     * no stale route. The response is read and parsed on OkHttp's callback thread. Results reach
     * the UI only through handler codes: 500 for a network failure, 202 for an empty body, 300 for
     * any read or parse exception, and 301 from parseSpaceData on success.
     */
    public static void downloadData(String url, final String fileName){
        ((DroidPlannerActivity) activity).getMissionProxy().clearRouteMission();
        EntityState.getInstance().missionWayPoint.clear();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String line;
                StringBuilder data = new StringBuilder();
                BufferedReader br = null;
                try {
                    // Lines are joined without separators. This keeps the JSON valid, because
                    // whitespace between JSON tokens is optional.
                    br = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    while ((line = br.readLine()) != null) {
                        data.append(line);
                    }
                    if (data.length() == 0){
                        handler.sendEmptyMessage(202);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(data.toString());
                    parseSpaceData(jsonObject,fileName);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(300);
                    return;
                } finally {
                    if(br != null){
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
    }

    /**
     * Rebuilds the whole editing state from one plot document: the workspace points, optional
     * waypoints and optional obstacles keyed by number. The workspace and obstacles are parsed
     * before any shared state is touched, so malformed data there aborts with 300 and leaves the
     * previous plot in place. After the clears, the new parts are applied and map events are
     * posted, ending with 301.
     */
    private static void parseSpaceData(JSONObject jsonObject,String fileName) throws JSONException {

        // workspace is required; getJSONArray throws when it is absent.
        Mission missionLand = createMission(jsonObject.getJSONArray("workspace"));
        Map<Integer, Mission> obSpaceMapYun = new HashMap<>();
        if (jsonObject.has("obstacle")){
            JSONObject jsonObjectOb = jsonObject.getJSONObject("obstacle");
            Iterator<String> keys = jsonObjectOb.keys();
            while(keys.hasNext()){
                String key = keys.next();
                JSONArray jsonArrayOb = jsonObjectOb.getJSONArray(key);
                Mission missionYun = createMission(jsonArrayOb);
                // Keys must be integer strings such as "2", because they set the obstacle order
                // later.
                obSpaceMapYun.put(Integer.valueOf(key),missionYun);
            }
        }
        // Posted as sticky, so a subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(new MessageEventBus("edit_cloud_area"));
        EventBus.getDefault().post(new MessageEventBus("deleteCircularBarrier"));
        EntityState.getInstance().obLalngList.clear();
        EntityState.getInstance().worklalngList.clear();
        EntityState.getInstance().workDep.clear();
        EntityState.getInstance().obDep.clear();
        EntityState.getInstance().rullDep.clear();
        EntityState.getInstance().obLalng.clear();
        EntityState.getInstance().obSpaceList.clear();
        EntityState.getInstance().rallyPoints.clear();
        EntityState.getInstance().obSpaceRoundList.clear();
        EntityState.getInstance().isPointPage = false;
        EntityState.getInstance().isShowMission = false;
        MissionReader.getInstance().mission.clear();
        EntityState.getInstance().rallyPoints.clear();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));
        // A new empty breakpoint replaces any resume point left from the previous plot.
        EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
        // An empty workspace leaves missionWorkSpace untouched. Only a non-empty one is pushed to
        // the route list and resets the start point to 0.
        if (missionLand.getMissionItems().size() > 0) {
            EntityState.getInstance().missionWorkSpace.update(missionLand.getMissionItems());
            EntityState.getInstance().updateWorkSpaceToRouteList();
            ParamEntity.getInstance(context).setStartPoint(0);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.WORKSPACE));
        }

        // Waypoints are optional. When they are missing or empty, the route mission is cleared so
        // no earlier waypoints survive.
        if (jsonObject.has("waypoint")){
            JSONArray jsonArray = jsonObject.getJSONArray("waypoint");
            Mission missionYun = createMission(jsonArray);
            Log.e("ida","下载的航点" + missionYun.getMissionItems().size());
            if (missionYun.getMissionItems().size() > 0) {
                EntityState.getInstance().isAddWayPoint = true;
                EntityState.getInstance().missionWayPoint = missionYun;
                ((DroidPlannerActivity) activity).getMissionProxy().load(missionYun);
            }else {
                EntityState.getInstance().isAddWayPoint = false;
                ((DroidPlannerActivity) activity).getMissionProxy().clearRouteMission();
                EntityState.getInstance().missionWayPoint.clear();
            }
        }else {
            EntityState.getInstance().isAddWayPoint = false;
            EntityState.getInstance().missionWayPoint.clear();
            ((DroidPlannerActivity) activity).getMissionProxy().clearRouteMission();
        }
        // Obstacles go into obSpaceList in descending key order; for example, keys 1, 3, 2 are
        // added as 3, 2, 1.
        if (obSpaceMapYun.size() > 0) {
            Map<Integer, Mission> obSpaceMapYunSort = sortMapByKey(obSpaceMapYun);
            for (Map.Entry<Integer,Mission> entry : obSpaceMapYunSort.entrySet()) {
                EntityState.getInstance().obSpaceList.add(entry.getValue());
            }
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
            EventBus.getDefault().post(new MessageEventBus("setCloudObCircle"));
        }else {
            // UPDATE_SPACE for obstacles is posted even when there are none, so the map drops the
            // obstacles cleared above.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ZOOM_TO_FIT));
        handler.sendEmptyMessage(301);
    }

    /**
     * 使用 Map按key进行从大到小序排序
     */
    private static TreeMap<Integer, Mission> sortMapByKey(Map<Integer, Mission> map) {
        // Returns null for a null or empty map; parseSpaceData avoids that case by checking the
        // size first. Otherwise it copies the entries into a TreeMap ordered by the reversed
        // comparator below.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // Returns 1 when key2 is larger, so key1 sorts after it; compare(1, 3) gives 1, which
        // places 3 first.
        TreeMap<Integer, Mission> sortMap = new TreeMap<Integer, Mission>(new Comparator<Integer>() {
            @Override
            public int compare(Integer key1, Integer key2) {
                // 从大到小
                if(key2 > key1){
                    return 1;
                } else if(key2 < key1){
                    return -1;
                }
        
                return 0;
        
            }
        });
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Turns each element into a waypoint with la/lo coordinates at altitude 0, a location type
     * from type and dep from acc; all four fields are required. radius and isCircle are set on the
     * mission for every element, so the last element's values win. When they are absent, optDouble
     * gives NaN and optInt gives 0. An empty array yields an empty mission.
     */
    private static Mission createMission(JSONArray jsonArray) throws JSONException {
        int landLength = jsonArray.length();
        Mission mission = new Mission();
        for (int j = 0; j < landLength; j++) {
            JSONObject landObject = jsonArray.getJSONObject(j);
            Waypoint waypoint = new Waypoint();
            waypoint.setCoordinate(new LatLongAlt(landObject.getDouble("la"), landObject.getDouble("lo"), 0));
            waypoint.locationType = landObject.getInt("type");
            waypoint.dep = landObject.getDouble("acc");
            mission.setRadius((float) landObject.optDouble("radius"));
            mission.setIsCircle(landObject.optInt("isCircle"));
            mission.addMissionItem(waypoint);
        }
        return mission;
    }

    /**
     * Writes the workspace as kind 0 and each non-empty obstacle as kind 1 into one writer, then
     * saves it under fileName and shows the result of writeDataToFile as a toast through code 201.
     * An empty workspace stops at code 202 without writing anything.
     */
    private void saveSpaceFile(Mission missionLand, Map<Integer, Mission> obSpaceMap,String fileName) {
        MissionWriter writer = new MissionWriter();
        if (missionLand.isEmpty()) {
            handler.sendEmptyMessage(202);
            return;
        }

        final MissionProxy missionProxy = getMissionProxy();
        missionProxy.writeSpaceToFile(writer, missionLand, 0);

        if (!obSpaceMap.isEmpty()) {
            for (Integer obSidMY : obSpaceMap.keySet()) {
                int obSidMap = obSidMY;
                Mission mission = obSpaceMap.get(obSidMap);
                if (!mission.getMissionItems().isEmpty()) {
                    // Each obstacle is tagged with its map key before writing. Obstacles are
                    // visited in HashMap key order.
                    mission.setIndex(obSidMap);
                    missionProxy.writeSpaceToFile(writer, mission, 1);
                }
            }
        }
        
        Message message = Message.obtain();
        message.what = 201;
        message.obj = missionProxy.writeDataToFile(fileName, writer, false);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_SHOW).putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, 1));
        handler.sendMessage(message);
    }


    /**
     * Checks for a named file in the savepoints folder, adding the TAG_WP suffix when it is
     * missing; for example, "field" is looked up as "field" plus TAG_WP. If the folder did not
     * exist, it is created and the method returns false without looking.
     */
    private boolean cheFileExists(String filesPath) {
        File dir = new File(DirectoryPath.getSavepointsPath());
        if (!dir.exists()) {
            dir.mkdirs();
            return false;
        }
        if (!filesPath.endsWith(FileManager.TAG_WP)) {
            filesPath = filesPath + FileManager.TAG_WP;
        }

        File file = new File(dir, filesPath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Shows the loading dialog, then on Entity.executorService posts the token and type to the
     * plot-list endpoint. An empty reply gives clearBeans then 500, and code 0 with no entries
     * gives clearBeans then 202. Code 0 with entries goes to parseData. Any other code gives
     * clearBeans then 201 with the server's value text. Invalid JSON gives 500 and keeps the old
     * beans.
     */
    private void getSpaceDataFromCloud(final int type) {

        showDialog(true, getString(R.string.loading));
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {

                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                builder.add("type", type + "");
                String data = new HttpUtil().sendPost(Entity.urlSpaceList, builder);
                if (TextUtils.isEmpty(data)) {
                    // clearBeans is queued before the code, so the handler sees the empty list
                    // when it refreshes the adapter.
                    handler.post(clearBeans);
                    handler.sendEmptyMessage(500);
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getInt("code") == 0){
                            JSONArray msgInfo = jsonObject.getJSONArray("value");
                            int size = msgInfo.length();
                            if (size == 0){
                                handler.post(clearBeans);
                                handler.sendEmptyMessage(202);
                            }else {
                                parseData(msgInfo,size);
                            }
                        }else {
                            handler.post(clearBeans);
                            Message message = Message.obtain();
                            message.what = 201;
                            message.obj = jsonObject.getString("value");
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(500);
                    }
                }
            }
        });
    }

    /**
     * Empties beans on the main thread, where the adapter reads it. dataList is left as it was.
     */
    private static final Runnable clearBeans = new Runnable() {
        @Override
        public void run() {
            beans.clear();
        }
    };

    /**
     * Builds the new beans and dataList entries off the main thread, then swaps both lists in one
     * posted runnable. Plots whose acre string means zero area are dropped from both lists, which
     * keeps their indexes aligned.
     */
    private void parseData(JSONArray jsonArray, int length) throws JSONException {
        final List<Map<String,String>> newDataList = new ArrayList<>();
        final List<CloudSpaceBean> newBeans = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            CloudSpaceBean detailInfo = new CloudSpaceBean();
            Map<String,String> map;
            detailInfo.setName(object.getString("name"));
            String acre = object.getString("acre");
            detailInfo.setAcre(acre);
            String createDateStr = object.getString("create_date");
            // create_date must have a bracketed date part, a space, then a dash-separated time.
            // For example, "[X] 10-30-15" becomes "X  10:30", keeping only the hours and minutes.
            String createDate = createDateStr.split(" ")[0];
            String  strDate = createDate.substring(createDate.indexOf("[") + 1, createDate.indexOf("]"));
            String time = createDateStr.split(" ")[1];
            String  strTime = time.split("-")[0] + ":" + time.split("-")[1];
            detailInfo.setCreate_date(strDate + "  " + strTime);
            detailInfo.setAddress(object.getString("address"));
            detailInfo.setCreate_username(object.getString("create_username"));
            detailInfo.setCompany_contacts(object.getString("company_contacts"));
            detailInfo.setCreate_contacts(object.getString("create_contacts"));
            detailInfo.setId(object.getString("id"));
            detailInfo.setType(object.getString("type"));
            detailInfo.setPhoto(object.getString("photo"));
            detailInfo.setUrl(object.getString("url"));
            detailInfo.setRemark(object.getString("remark"));
            detailInfo.setDotType(object.getString("dotType"));
            // The nine settings are read only when setts contains SW, and then every one of SW,
            // SP, IR, OM, WR, OE, PN, IS and HP must be present.
            if (object.has("setts")){
                JSONObject objectSetts = object.getJSONObject("setts");
                if (objectSetts.has("SW")){
                    detailInfo.setSpary(objectSetts.getString("SW"));
                    detailInfo.setSpeed(objectSetts.getString("SP"));
                    detailInfo.setIsReverse(objectSetts.getString("IR"));
                    detailInfo.setObstacleMethod(objectSetts.getString("OM"));
                    detailInfo.setWorkZoom(objectSetts.getString("WR"));
                    detailInfo.setObstacleZoom(objectSetts.getString("OE"));
                    detailInfo.setStartPoint(objectSetts.getString("PN"));
                    detailInfo.setIsSweep(objectSetts.getString("IS"));
                    detailInfo.setYaw(objectSetts.getString("HP"));
                }
            }
            // The match is exact, so only these two spellings count as zero area.
            if (!(acre.equals("0.00亩") || acre.equals("0亩"))){
                newBeans.add(detailInfo);
                map = new HashMap<>(LIST_KEYS_TO_SHOW_LENGHT);
                for (String key : LIST_KEYS_TO_SHOW) {
                    map.put(key, object.getString(key));
                }
                newDataList.add(map);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dataList.clear();
                dataList.addAll(newDataList);
                beans.clear();
                beans.addAll(newBeans);
                // handleMessage is called directly rather than sent, so code 200 runs in the same
                // pass as the swap, before any other queued message.
                handler.handleMessage(handler.obtainMessage(200));
            }
        });
    }

    /**
     * Gathers the bean's fields and opens the edit dialog, passing the static handler for replies.
     * position must be valid in beans. The dataList lookup is inside the try, so a position with
     * no dataList entry returns without showing a dialog.
     */
    public void showUpdataDialog(int position,ViewGroup container) {
        CloudSpaceBean detailInfo = beans.get(position);
        String id;
        String type;
        String lat;
        String lon;
        String name;
        String address;
        String remark;
        String photo;
        String createContact;
        try {
            Map<String,String> map = dataList.get(position);
            id = detailInfo.getId();
            type = detailInfo.getType();
            lat = detailInfo.getLat();
            lon = detailInfo.getLon();
            name = detailInfo.getName();
            address = detailInfo.getAddress();
            remark = detailInfo.getRemark();
            photo = detailInfo.getPhoto();
            createContact = detailInfo.getCreate_username();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        SpaceManageEditInfoDialog dialog = new SpaceManageEditInfoDialog();
        dialog.setEditSpaceInfoParam(handler,
                container,
                type,
                id,
                name
                , address, remark, photo, lat, lon, isCorver, createContact);
        dialog.show(manager, "SpaceManageEditInfoDialog");
    }
    
    
    private void deleteDialog(String cloudName, final String id) {

        // The confirmation text shows the plot name in quotes. Only the positive button sends the
        // delete.
        TextMessageDialog textMessageDialog = TextMessageDialog.newInstance(getString(R.string.remind),String.format("%s\" %s \"", getString(R.string.whether_remove_file), cloudName));
        textMessageDialog.setTextMessageDialogListerner(new TextMessageDialog.TextMessageDialogListernerImp(){
    
            @Override
            public void onClickPositive() {
                delete(id);
            }
    
        });
        textMessageDialog.show(getFragmentManager(), textMessageDialog.getTag());


    }

    /**
     * Posts the token, type 2 and the id as a one-element JSON array string; for example, id "17"
     * is sent as ids=["17"]. An empty reply gives 501, and code 0 gives 502, which reloads the
     * list. Any other code gives 503 with the reply's msg in obj.
     */
    private void delete(final String id) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(id);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token",Entity.token);
                builder.add("type","2");
                builder.add("ids",jsonArray + "");
                Log.e("ida","id" + jsonArray);
                String data = new HttpUtil().sendPost(Entity.urlSpaceDelete,builder);
                Log.e("ida","deleteResult" + data);
                if (TextUtils.isEmpty(data)){
                    handler.sendEmptyMessage(501);
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.getInt("code");
                        if (code == 0){
                            handler.sendEmptyMessage(502);
                        }else {
                            String value = (String) jsonObject.get("msg");
                            Message message = Message.obtain();
                            message.what = 503;
                            message.obj = value;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
