/*
 * Shows a full-screen dialog that lists job records for a date and time range, one page of ten at
 * a time, with summary totals taken from the first record of each reply. It can also switch to a
 * map that fetches and draws each listed job's track and groups the tracks into clusters, and it
 * can export the checked jobs to an .xls file. Requests go out through JobInfo with this
 * fragment's Handler, and the message codes that come back drive every screen change. The list,
 * the map and the export all read showResult, which gathers every page loaded since the last new
 * query. The host must call initParam before the dialog is shown, because mActivity is used from
 * the first lifecycle callback on.
 */
package com.bravinor.store.set;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.JobInfo;
import com.bravinor.store.lib.com.JobInfoBean;
import com.bravinor.store.lib.com.TrackInfo;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.ui.dialog.SelectDateCallBack;
import com.bravinor.store.lib.ui.editview.SearchEditText;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.set.adapter.JobInfoAdapter;
import com.bravinor.store.set.dialog.SelectDateDialog;
import com.bravinor.store.set.job.ClusterClickListener;
import com.bravinor.store.set.job.ClusterItem;
import com.bravinor.store.set.job.ClusterOverlay;
import com.bravinor.store.set.job.ClusterRender;
import com.bravinor.store.set.job.FilterFragment;
import com.bravinor.store.set.job.RegionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object acts as the dialog, the click handler for every button, the date dialog's callback,
 * and the map's load, cluster-drawing and cluster-click listener.
 */
public class JobInfoActivity extends DialogFragment implements View.OnClickListener, SelectDateCallBack, ClusterRender, AMap.OnMapLoadedListener, ClusterClickListener {
    private static final String TAG = "JobInfoActivity";
    /**
     * Set to true in onActivityCreated and back to false in onDestroy, so code holding the class
     * can tell whether the page is open.
     */
    public static boolean isShow = false;
    private ImageView ivBack;
    private RecyclerView recyclerView;
    private TextureMapView mMapView;
    private LinearLayoutManager linearLayoutManager;
    private View view;
    private FragmentActivity mActivity;
    // 总面积
    private TextView tvTotalAreaData;
    // 总架次
    private TextView tvTotalFlyData;
    // 总时间
    private TextView tvTotalTimeData, tvTotalTimeUnit1;
    private TextView tvTotalTimeData2, tvTotalTimeUnit2;

    //搜索
    private LinearLayout llTitle;
    private SearchEditText tvSearch;

    private TextView tvTotalArea, tvTotalFly, tvTotalTime;
    private TextView tvTotalAreaUnit, tvTotalFlyUnit, tvTotalTimeUnit;
    private TextView tvNoData;

    private TextView ivExport;
    private LinearLayout llExports;
    private ImageView tvCancel;
    private LinearLayout llExport;
    private ImageView tvSure;
    private Button selectAll;
    private TextView tvFilter;
    private LinearLayout ll_show, ll_show_data;
    private LinearLayout llAdd;
    private LinearLayout llTop;
    /**
     * Built in onActivityCreated before the first request, because every request passes it to
     * JobInfo as the reply target.
     */
    private Handler handler;
    private Button btJobTime;
    private TextView tvList, tvMap;
    private ImageView back_to_main;

    /**
     * Both hold "yyyy-MM-dd" strings and start as today. Requests join them with "_" to form
     * dateRange, and the date button shows them joined with "——".
     */
    private String dayStart, dayEnd;
    /**
     * Requests send these as "00:00-23:59" until the date dialog replaces them, so the default
     * covers the whole day.
     */
    private String timeStart = "00:00", timeEnd = "23:59";
    private AMap aMap;
    /**
     * pageNext is the page number sent. A fresh query resets it to 1, and each scroll load adds
     * pageInterval. updateList sets pageInterval to 0 after a page shorter than ten, so the next
     * scroll load asks for the same page again. For example, if page 3 returned 7 rows, the next
     * request is for page 3 again, not page 4.
     */
    private int pageNext = 1, pageInterval = 1;
    SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
    /**
     * Formats only the minutes field, and updateList uses it only when the total time is under one
     * hour.
     */
    SimpleDateFormat formatter1 = new SimpleDateFormat("mm");
    /**
     * One cluster point per job track, taken from the middle point of the track. The map-mode
     * worker clears and refills it, and onMapLoaded hands it to ClusterOverlay.
     */
    List<ClusterItem> items = new ArrayList<>();
    private ClusterOverlay mClusterOverlay;
    /**
     * Given in dp. onMapLoaded converts it to pixels with dp2px.
     */
    private int clusterRadius = 100; //聚合距离大小
    /**
     * Replaced by each message 300, which draws the points it holds.
     */
    ArrayList<TrackInfo> trackInfos;
    /**
     * Every point drawn in map mode since the last switch to the map. The camera bounds are built
     * from it. Switching to the map creates a new list, and message 300 adds to it.
     */
    private List<LatLng> latLngs;
    private int num;
    /**
     * Caches cluster background drawables, keyed 1 to 4 by the size bands in getDrawAble, so each
     * one is built once.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<>();
    /**
     * Set while a page request is in flight, so the scroll listener does not start a second one.
     * Replies 200, 201 (first page) and 202 clear it.
     */
    private boolean isLoading = false;
    /**
     * All pages loaded for the current query, in arrival order. The adapter, the export and the
     * map worker all read this list, and every new query clears it.
     */
    private List<JobInfoBean> showResult = new ArrayList<>();
    private JobInfoAdapter adapter;
    /**
     * Only the most recent page. Its first element carries the totals for the whole query (count,
     * totalWa, totalTime) that updateList and the scroll listener read.
     */
    private List<JobInfoBean> result;
    private ArrayMap<Integer, ArrayList<TrackInfo>> trackInfoArrayList = new ArrayMap<>();
    /**
     * The active filter or search. It is kept so that scroll loads repeat the same query with the
     * next page number. A search clears the filters, and a filter clears the search.
     */
    private String flyerName = "";
    private String deviceNum = "";
    private String addressSelect = "";
    private String searchData = "";
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Cleared on each new query. The map worker compares its size with the number of cluster
     * items.
     */
    private List<JobInfoBean> data = new ArrayList<>();
    /**
     * Tells updateList whether the reply is an extra page to append to the current adapter (true)
     * or a fresh first page that needs a new adapter (false).
     */
    private boolean isAdd = false;

    /**
     * Runs once the host activity exists. It registers for EventBus events, sets both dates to
     * today, binds the views and the map (which needs mActivity), builds the Handler, and then
     * sends the first request. The Handler must exist before request(0), because the request
     * passes it along.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isShow = true;
        EventBus.getDefault().register(this);
        // Locale.CHINA fixes the digits and separators, so the date sent matches "yyyy-MM-dd"
        // whatever the device language.
        dayStart = dayEnd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        init(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so every case below may touch views.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // A reply or timeout that comes after the screen was closed is dropped, as onDetach
                // drops the pending ones: the closed screen has nothing left to show it on. Only
                // the export's notice (1), shown with the activity, still appears.
                if (!isAdded() && msg.what != 1) {
                    return;
                }
                switch (msg.what) {
                    // Removing message 3 cancels the pending timeout toast once a reply arrives.
                    // Only replies tagged arg1 6 update the list; other 200 replies leave
                    // isLoading as it was.
                    case 200:
                        handler.removeMessages(3);
                        if (msg.arg1 == 6) {
                            isLoading = false;
                            updateList(msg);
                        }
                        break;
                    // Draws one track, given as an ArrayList<TrackInfo> in msg.obj. The points are
                    // added to latLngs, which is created only when the map view is opened, so this
                    // case relies on that switch having happened first.
                    case 300:
                        showDialog(false, null);
                        if (trackInfos != null) {
                            trackInfos.clear();
                        }
                        trackInfos = (ArrayList<TrackInfo>) msg.obj;

                        // zIndex 14 puts the track above the tile layer, which is added at zIndex
                        // 1.
                        Polyline polyline = aMap.addPolyline(new PolylineOptions().
                                width(4).zIndex(14)
                                .color(Color.GREEN));
                        List<LatLng> points = polyline.getPoints();
                        // trans turns each stored integer into degrees before the LatLng is built.
                        for (int i = 0; i < trackInfos.size(); i++) {
                            LatLng latLng = new LatLng(trans(trackInfos.get(i).la), trans(trackInfos.get(i).lo));
                            points.add(latLng);
                            latLngs.add(latLng);
                        }
                        polyline.setPoints(points);

                        // The bounds take in every point collected so far, not only this track, so
                        // the camera frames all tracks drawn since the map was opened.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        for (int i = 0; i < latLngs.size(); i++) {
                            builder.include(new LatLng(latLngs.get(i).latitude, latLngs.get(i).longitude));
                        }
                        LatLngBounds bounds = builder.build();
                        // The 100 is padding in pixels around the bounds.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                        break;
                    case 1:
                        Toast.makeText(mActivity, "导出成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 9:
                        showDialog(false, null);
                        break;
                    case 5:
                        break;
                    case 3://网络超时
                        handler.removeMessages(3);
                        showDialog(false, "");
                        Toast.makeText(mActivity, mActivity.getString(R.string.connect_srver_error), Toast.LENGTH_SHORT).show();
                        break;
                    case 301://没有找到数据
                        showDialog(false, null);
                        Toast.makeText(mActivity, mActivity.getString(R.string.no_waypoint_data), Toast.LENGTH_SHORT).show();
                        break;
                    case 302://航点数据请求完毕
                        showDialog(false, null);
                        break;
                    case 303://解析错误
                        showDialog(false, null);
                        Toast.makeText(mActivity, mActivity.getString(R.string.parse_param_error), Toast.LENGTH_SHORT).show();
                        break;
                    // A "no data" reply. For a page after the first, the list already on screen
                    // stays and only the dialog closes. For page 1, the view resets to the empty
                    // state with zeroed totals and the search bar hidden.
                    case 201:
                        handler.removeMessages(3);
                        if (pageNext != 1) {
                            showDialog(false, null);
                            return;
                        } else {
                            // Clearing data and isLoading here lets the next query start from a
                            // clean state.
                            data.clear();
                            isLoading = false;
                            ivBack.setVisibility(View.GONE);
                            showDialog(false, null);
                            llTop.setVisibility(View.VISIBLE);
                            tvNoData.setVisibility(View.VISIBLE);
                            llTitle.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            tvTotalAreaData.setText("0.00");
                            tvTotalFlyData.setText("0");
                            tvTotalTimeData.setText("00");
                            tvTotalTimeUnit1.setText(getString(R.string.Minutes));
                            tvTotalTimeData2.setVisibility(View.GONE);
                            tvTotalTimeUnit2.setVisibility(View.GONE);
                            llAdd.setVisibility(View.GONE);
                        }
                        break;
                    // An error reply. With an English locale a fixed string resource is shown.
                    // Otherwise msg.obj is shown as the message text, so it must be a String.
                    case 202:
                        handler.removeMessages(3);
                        isLoading = false;
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            Toast.makeText(getContext(), getContext().getString(R.string.login_permission_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
                        }
                        showDialog(false, null);
                        break;
                    case 10:
                        showDialog(false, null);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The page opens on the day's jobs: the unfiltered query of the default date range.
        request(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then the window
        // setup is skipped. The transparent background and MATCH_PARENT size make the dialog cover
        // the whole screen.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //DisplayMetrics是一个关于显示屏的信息，一般用来关联屏幕分辨率
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The TextureMapView needs its lifecycle calls passed on, and onDestroy releases the map.
        mMapView.onDestroy();
        isShow = false;
        EntityState.getInstance().selectExport = false;
    }

    /**
     * Unregistering here pairs with the register call in onActivityCreated. Resetting the shared
     * selectExport flag means a later screen does not start in selection mode.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        Log.e(TAG, "onDetach: ");
        EntityState.getInstance().selectExport = false;
        handler.removeMessages(200);
    }

    /**
     * Handles three messages on the main thread. "requestFilter" carries device, fly, team and
     * address extras, "requestFilterReset" clears every filter, and "search" carries the search
     * text. Each one stores the new query in the fields that scroll loads reuse, clears the
     * gathered rows, and asks for page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus messageEventBus) {
        if (messageEventBus.getMessage().equals("requestFilter")) {
            String device = messageEventBus.getStringExtra("device");
            String fly = messageEventBus.getStringExtra("fly");
            String team = messageEventBus.getStringExtra("team");
            String address = messageEventBus.getStringExtra("address");
            Log.e("ida", "request" + device + "fly" + fly + "team" + team);
            // The placeholder values "全部" and "全国" mean no filter, so they are sent as empty
            // strings.
            if (device.equals("全部")) {
                device = "";
            }
            if (fly.equals("全部")) {
                fly = "";
            }
            if (team.equals("全部")) {
                team = "";
            }
            if (address.equals("全国")) {
                address = "";
            }
            deviceNum = device;
            flyerName = fly;
            addressSelect = address;
            searchData = "";
            // The old rows are dropped before the request, so updateList starts showResult again
            // from this query's first page.
            data.clear();
            showResult.clear();
            requestFilter(0, device, fly, "", address);
        }
        if (messageEventBus.getMessage().equals("requestFilterReset")) {
            deviceNum = "";
            flyerName = "";
            addressSelect = "";
            searchData = "";
            data.clear();
            showResult.clear();
            requestFilter(0, "", "", "", "");
        }
        // A text search replaces any filter: the filter fields are emptied and only the search
        // value is sent.
        if (messageEventBus.getMessage().equals("search")) {
            String value = messageEventBus.getStringExtra("value");
            searchData = value;
            deviceNum = "";
            flyerName = "";
            addressSelect = "";

            data.clear();
            showResult.clear();
            Log.e("ida", "search____" + value);
            requestFilter(0, "", "", value, "");
        }
    }

    /**
     * Sends one page request with the given filters. i == 1 loads the next page and appends it;
     * any other value starts again at page 1.
     */
    private void requestFilter(int i, String device, String fly, String value, String address) {
        if (i == 1) {//翻页
            isAdd = true;
        } else {
            isAdd = false;
        }
        isLoading = true;
        showDialog(true, mActivity.getString(R.string.loading));
        // Example: with pageNext 2 and pageInterval 1, a scroll load (i == 1) sends page "3"; any
        // i == 0 call sends page "1".
        pageNext = i == 0 ? 1 : pageNext + pageInterval;
        Map<String, String> params = new HashMap<>();
        params.put("token", Entity.token);
        params.put("dateRange", dayStart + "_" + dayEnd);
        // selectData is a JSON array that holds the device number, or nothing. For example, device
        // "A7" is sent as ["A7"], and no device is sent as [].
        JSONArray jsonArray = new JSONArray();
        if (!device.equals("")) {
            jsonArray.put(device);
        }
        Log.e("ida", "jsonArray" + jsonArray);
        params.put("selectType", "fly");
        params.put("selectData", "" + jsonArray);
        params.put("time", timeStart + "-" + timeEnd);
        params.put("duration", "0");
        params.put("wa", "0");
        params.put("local", address);
        params.put("selectState", "-1");
        params.put("sort", "sort_time");
        params.put("sorttype", "2");
        params.put("page", pageNext + "");
        params.put("pagesize", "10");
        params.put("search", value);
        // The flyer filter is sent under the "extra" key, and the address goes under "local".
        params.put("extra", fly);
        Log.e("request", params.toString());
        new JobInfo().requestJonInfo(mActivity, params, handler, i);
        // Arms a five-second timeout as message 3. Replies 200, 201 and 202 remove it, and if none
        // of them arrives first, case 3 closes the dialog and shows the connection-error toast.
        handler.sendEmptyMessageDelayed(3, 5 * 1000);
    }

    /**
     * The Bundle is empty and carries no state. The caller still has to supply the activity
     * through initParam before showing the dialog.
     */
    public static JobInfoActivity newInstance() {
        Bundle args = new Bundle();
        JobInfoActivity fragment = new JobInfoActivity();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance(). The activity reference is not
     * restored from arguments, so a recreated fragment has no mActivity unless this is called
     * again.
     */
    public JobInfoActivity initParam(FragmentActivity activity) {
        this.mActivity = activity;
        return this;
    }

    /**
     * requestFeature must run before the dialog window gets its content, so the title bar is
     * removed here, before the layout is inflated. The inflated view is kept for init and
     * initAddData.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.job_info_layout, container, false);
        return view;
    }

    /**
     * Uses the default DialogFragment dialog. The full-screen setup happens in onStart.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Binds the summary and list views, shows the current date range on the date button, and
     * attaches the scroll listener that loads more pages. Then initAddData binds the remaining
     * controls and the map.
     */
    private void init(Bundle savedInstanceState) {
        ll_show = (LinearLayout) view.findViewById(R.id.ll_show);
        ll_show_data = (LinearLayout) view.findViewById(R.id.ll_show_data);
        // The summary rows stay invisible until the first page arrives in updateList.
        ll_show.setVisibility(View.INVISIBLE);
        ll_show_data.setVisibility(View.INVISIBLE);
        tvTotalAreaData = (TextView) view.findViewById(R.id.tv_total_area_data);
        tvTotalFlyData = (TextView) view.findViewById(R.id.tv_total_fly_data);
        //测绘时间
        tvTotalTimeData = (TextView) view.findViewById(R.id.tv_total_time_data);
        tvTotalTimeUnit1 = (TextView) view.findViewById(R.id.tv_total_time_unit);
        tvTotalTimeData2 = (TextView) view.findViewById(R.id.tv_total_time_data2);
        tvTotalTimeUnit2 = (TextView) view.findViewById(R.id.tv_total_time_unit2);

        btJobTime = (Button) view.findViewById(R.id.bt_job_time);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_jobInfo);
        tvTotalArea = (TextView) view.findViewById(R.id.tv_total_area);
        tvTotalTime = (TextView) view.findViewById(R.id.tv_total_time);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        btJobTime.setText(String.format("%s%s%s", dayStart, "——", dayEnd));
        back_to_main = (ImageView) view.findViewById(R.id.job_to_back);
        back_to_main.setOnClickListener(this);
        btJobTime.setOnClickListener(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(mActivity.getDrawable(R.drawable.ic_recycler_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Records whether the last scroll moved toward the end of the list (dy > 0). A load
            // only starts when the list came to rest after such a movement.
            private boolean isSlidingUpward = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 表示向下滑动,dy < 0 表示向上滑动
                isSlidingUpward = dy > 0;
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped on the last item after moving toward
                // the end and no request is in flight. The last item exists only after updateList
                // has set result, so result.get(0) is available here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition =
                            linearLayoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItemPosition == (linearLayoutManager.getItemCount() - 1) && isSlidingUpward) {
                        if (!isLoading) {
                            Log.e("ida", "请求时的条目数" + showResult.size());
                            // count in the first record is the server's total for the query. For
                            // example, with count 23 and 20 rows shown, the next page is
                            // requested, and once 23 rows are shown the toast appears instead.
                            if (showResult.size() == result.get(0).count) {
                                Toast.makeText(getContext(), "已经加载完了", Toast.LENGTH_SHORT).show();
                            } else {
                                requestFilter(1, deviceNum, flyerName, searchData, addressSelect);
                            }
                        }
                    }
                }
            }
        });

        initAddData(savedInstanceState);

    }

    /**
     * Switches to list mode, appends the page in msg.obj to showResult, fills the totals from its
     * first record, and either refreshes the adapter (isAdd) or makes a new one. It runs only from
     * handler case 200, on the main thread.
     */
    public void updateList(Message msg) {
        // In selection mode the export buttons stay hidden, so a page arriving mid-selection does
        // not bring them back.
        if (EntityState.getInstance().selectExport){
            ivExport.setVisibility(View.GONE);
            llExports.setVisibility(View.GONE);
        }

        llTop.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSearch.setVisibility(View.VISIBLE);
        llTitle.setVisibility(View.VISIBLE);
        tvFilter.setVisibility(View.VISIBLE);
        tvList.setBackgroundResource(R.drawable.left_border);
        tvMap.setBackgroundResource(R.drawable.right_border);
        tvMap.setTextColor(getResources().getColor(R.color.btnAnglePress));
        tvList.setTextColor(getResources().getColor(R.color.White));
        mMapView.setVisibility(View.GONE);
        tvNoData.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        showDialog(false, null);
        ll_show.setVisibility(View.VISIBLE);
        ll_show_data.setVisibility(View.VISIBLE);
        llAdd.setVisibility(View.VISIBLE);

        // msg.obj must be a List<JobInfoBean> with at least one element, because the totals are
        // read from element 0.
        result = (List<JobInfoBean>) msg.obj;
        showResult.addAll(result);
        // Locale.CHINA keeps a dot as the decimal separator. For example, 12.345 is shown as
        // "12.35".
        tvTotalAreaData.setText(String.format(Locale.CHINA, "%.2f", result.get(0).totalWa));
        tvTotalFlyData.setText(result.get(0).count + "");

        // The code treats totalTime × 10000 as milliseconds: the threshold below is 3,600,000 (one
        // hour) and generateTime divides by 1000. For example, totalTime 180 gives 1,800,000 ms,
        // which is under an hour, so the minutes field shows 30.
        final Date date = new Date((long) result.get(0).totalTime * 10000);
        if (result.get(0).totalTime * 10000.0 < 1000 * 60 * 60) {//分钟
            tvTotalTimeData.setText(formatter1.format(date));
            tvTotalTimeUnit1.setText(getString(R.string.Minutes));
            tvTotalTimeData2.setVisibility(View.GONE);
            tvTotalTimeUnit2.setVisibility(View.GONE);
        } else {
            tvTotalTimeData2.setVisibility(View.VISIBLE);
            tvTotalTimeUnit2.setVisibility(View.VISIBLE);
            // For an hour or more, the time is split into hours and minutes. For example,
            // totalTime 720 gives 7,200,000 ms, so the fields show "02" hours and "00" minutes.
            String[] time = generateTime((long) result.get(0).totalTime * 10000);
            Log.e("ida", "格式化后的时间" + time);
            if (time != null && time.length == 2) {
                tvTotalTimeData.setText(time[0]);
                tvTotalTimeUnit1.setText(getString(R.string.hour));
                tvTotalTimeData2.setText(time[1]);
                tvTotalTimeUnit2.setText(getString(R.string.Minutes));
            }
        }
        // Ten matches the pagesize sent with each request, so a shorter page marks the last one.
        pageInterval = result.size() >= 10 ? 1 : 0;
        // Appending keeps the same adapter and scroll position. A fresh query builds a new adapter
        // over showResult.
        if (isAdd) {
            adapter.update(showResult);
        } else {
            adapter = new JobInfoAdapter(getContext(), showResult, mActivity.getSupportFragmentManager(), mActivity);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Formats a millisecond value as 24-hour "HH:mm" in the device's default time zone.
     * SimpleDateFormat.format accepts a Number and reads it as epoch milliseconds.
     */
    public static String getFormatMMSS(Long timeEnd) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(timeEnd);
    }

    /**
     * Splits milliseconds into a two-element array of hours and minutes, padding each to at least
     * two digits. Seconds are dropped and hours do not wrap at 24. For example, 9,000,000 ms is
     * 9000 s, which gives ["02", "30"], and 360,000,000 ms gives ["100", "00"].
     */
    public String[] generateTime(long endTime) {
        String msHH, msMM;
        String[] msTime = new String[2];
        int totalSeconds = (int) (endTime / 1000);
        int mm = (totalSeconds / 60) % 60;
        int HH = totalSeconds / 3600;
        if (HH < 10) msHH = "0" + HH;
        else msHH = HH + "";
        if (mm < 10) msMM = "0" + mm;
        else msMM = mm + "";
        msTime[0] = msHH;
        msTime[1] = msMM;
        return msTime;
    }

    /**
     * Divides two decimal strings to one decimal place, rounding half up. For example, div("10",
     * "3") gives "3.3" and div("1", "4") gives "0.3". A divisor of "0" throws ArithmeticException,
     * and text that is not a number throws NumberFormatException.
     */
    private String div(String a, String b) {
        BigDecimal bd1 = new BigDecimal(a);
        BigDecimal bd2 = new BigDecimal(b);
        return bd1.divide(bd2, 1, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Handles all click listeners registered in init and initAddData, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Posts FLIGHT_SET_SWITCH_FIRST before closing. iv_back below does the same.
            case R.id.job_to_back://to back to main
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FLIGHT_SET_SWITCH_FIRST));
                this.dismiss();
                break;
            // Resets the shared device and driver selections to the "全部" placeholder before the
            // date dialog opens. The chosen range comes back through setDateSelect.
            case R.id.bt_job_time:
                EntityState.getInstance().device = "全部";
                EntityState.getInstance().driver = "全部";
                showJobSelectDateDialog();
                break;
            // Shown through the activity's platform FragmentManager, not the support one used for
            // the other dialogs here. onMoonEvent handles the "requestFilter" and
            // "requestFilterReset" messages.
            case R.id.tv_filter:
                new FilterFragment().ininParam(mActivity, mActivity.getFragmentManager())
                        .show(mActivity.getFragmentManager(), "filter");
                break;

            case R.id.iv_back:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FLIGHT_SET_SWITCH_FIRST));
                dismiss();
                break;
            // Switches to map mode. The map is cleared and its base layer set up again as in
            // initMap, selection mode ends, and a background task fetches and draws the track of
            // every row in showResult.
            case R.id.tv_map:
                //切换地图或者卫星图
                aMap.clear();
                // get_MAP() == 1 selects satellite imagery. Any other value uses the normal map
                // with a 256-pixel URL tile layer, whose source depends on whether
                // getSystemLanguage2 returns 1.
                if (ParamEntity.getInstance(mActivity).get_MAP() == 1) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);

                    switch (Utils.getSystemLanguage2(mActivity)) {
                        case 1://中文
                            final UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
                                @Override
                                public URL getTileUrl(int x, int y, int z) {
                                    try {
                                        return new URL(ParamEntity.getInstance(mActivity).get_GOOGLE_ADDRESS() + "/map0/vt/lyrs=y&hl=zh-CN&gl=cn&x=" + x + "&y=" + y + "&z=" + z + "&s=Galile");
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            };
                            // zIndex 1 keeps the tiles under the track lines, which are drawn at
                            // zIndex 14. Both caches hold up to 100000 as their size setting.
                            aMap.addTileOverlay(new TileOverlayOptions().zIndex(1).tileProvider(urlTileProvider)
                                    .diskCacheEnabled(true)
                                    .diskCacheDir("/storage/emulated/0/amap/cache") // 设置磁盘缓存目录
                                    .diskCacheSize(100000)
                                    .memoryCacheEnabled(true)
                                    .memCacheSize(100000));
                            break;
                        default:
                            final UrlTileProvider urlTileProvider1 = new UrlTileProvider(256, 256) {
                                @Override
                                public URL getTileUrl(int x, int y, int z) {
                                    try {
                                        String goolgle_pic = String.format("http://mt3.google.com/maps/vt?lyrs=y&gl=cn&x=%d&s=&y=%d&z=%d", x, y, z);
                                        return new URL(goolgle_pic);
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                }
                            };
                            aMap.addTileOverlay(new TileOverlayOptions().zIndex(1).tileProvider(urlTileProvider1)
                                    .diskCacheEnabled(true)
                                    .diskCacheDir("/storage/emulated/0/amap/cache") // 设置磁盘缓存目录
                                    .diskCacheSize(100000)
                                    .memoryCacheEnabled(true)
                                    .memCacheSize(100000));
                            break;
                    }
                }
                aMap.showBuildings(true);

                // Clearing the shared flag takes the adapter out of selection mode, so checkboxes
                // are not carried into the list shown later. The adapter exists only once a page
                // has loaded.
                EntityState.getInstance().selectExport = false;
                adapter.update(result);
                adapter.notifyDataSetChanged();
                num = 0;
                if (trackInfoArrayList != null) {
                    trackInfoArrayList.clear();
                }
                // A new list each time means the camera bounds cover only tracks drawn in this map
                // session.
                latLngs = new ArrayList<>();
                tvSearch.setVisibility(View.INVISIBLE);
                llTitle.setVisibility(View.GONE);
                llExport.setVisibility(View.GONE);
                selectAll.setVisibility(View.GONE);
                tvFilter.setVisibility(View.INVISIBLE);
                llExports.setVisibility(View.INVISIBLE);
                tvList.setBackgroundResource(R.drawable.left_border_normal);
                tvMap.setBackgroundResource(R.drawable.right_border_press);
                tvList.setTextColor(getResources().getColor(R.color.btnAnglePress));
                tvMap.setTextColor(getResources().getColor(R.color.White));
                mMapView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                Log.e("ida", "data" + showResult.size());
                // The loading dialog opens only when there are tracks to fetch. With no rows the
                // worker's loop does not run, so nothing would close it.
                if (showResult.size() != 0) {
                    showDialog(true, mActivity.getString(R.string.loading_track));
                }
                // Cleared here on the main thread before the worker refills it.
                items.clear();
                // Runs on Entity.executorService and sends one blocking POST per row, in list
                // order. Results reach the UI thread through handler messages, and the tracks are
                // also drawn on aMap from this thread.
                Entity.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < showResult.size(); i++) {
                            FormBody.Builder paramsBuilder = new FormBody.Builder();
                            paramsBuilder.add("token", Entity.token);
                            paramsBuilder.add("jobID", showResult.get(i).jobID);
                            String rebody = new HttpUtil().sendPost(Entity.URL_JOB_TRACK, paramsBuilder);
                            // An empty reply sends message 9 to close the dialog and ends the
                            // whole loop, so later jobs are not fetched.
                            if (TextUtils.isEmpty(rebody)) {
                                handler.sendEmptyMessage(9);
                                return;
                            }
                            try {

                                JSONObject json = new JSONObject(rebody);
                                int code = json.getInt("code");

                                // Code 0 means the track is in the "value" array. The last row
                                // sends 302 first, which closes the loading dialog.
                                if (code == 0) {
                                    if (i == showResult.size() - 1) {
                                        handler.sendEmptyMessage(302);
                                    }
                                    JSONArray array = json.getJSONArray("value");
                                    int len = array.length();
                                    List<TrackInfo> infos = new ArrayList<>(len);
                                    for (int j = 0; j < len; j++) {
                                        infos.add(new TrackInfo(array.getJSONObject(j)));
                                    }
                                    Polyline polyline = aMap.addPolyline(new PolylineOptions().
                                            width(4).zIndex(14)
                                            .color(Color.GREEN));
                                    List<LatLng> points = polyline.getPoints();
                                    // The cluster point is the point at index size / 2. For
                                    // example, a five-point track uses the point at index 2.
                                    int middle = infos.size() / 2;
                                    LatLng latLngParent = new LatLng(trans(infos.get(middle).la), trans(infos.get(middle).lo), false);
                                    RegionItem regionItem = new RegionItem(latLngParent, "test" + i);
                                    items.add(regionItem);
                                    Log.e("ida", "items" + items.size());
                                    for (int j = 0; j < infos.size(); j++) {
                                        LatLng latLng = new LatLng(trans(infos.get(j).la), trans(infos.get(j).lo));
                                        points.add(latLng);
                                        latLngs.add(latLng);
                                    }
                                    // When the cluster list is as long as data, message 9 closes
                                    // the dialog.
                                    if (items.size() == data.size()) {
                                        handler.sendEmptyMessage(9);
                                    }
                                    polyline.setPoints(points);

                                    // The bounds are rebuilt over every point so far after each
                                    // job, so the camera widens step by step until it frames all
                                    // tracks.
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                    for (int t = 0; t < latLngs.size(); t++) {
                                        builder.include(new LatLng(latLngs.get(t).latitude, latLngs.get(t).longitude));
                                    }
                                    LatLngBounds bounds = builder.build();
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

                                }


                                // Code 6 shows the no-waypoint toast through message 301, and the
                                // loop goes on to the next job.
                                if (code == 6) {
                                    Message message = Message.obtain();
                                    message.what = 301;
                                    handler.sendMessage(message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                break;
            // Goes back to list mode without a new request. The search box text is cleared and the
            // adapter is given the gathered showResult again.
            case R.id.tv_list:
                // 切换为列表，清除之前搜索的关键字
                tvSearch.setText("");
                tvNoData.setVisibility(View.GONE);
                tvSearch.setVisibility(View.VISIBLE);
                llTitle.setVisibility(View.VISIBLE);
                tvFilter.setVisibility(View.VISIBLE);
                llExports.setVisibility(View.VISIBLE);
                tvList.setBackgroundResource(R.drawable.left_border);
                tvMap.setBackgroundResource(R.drawable.right_border);
                tvMap.setTextColor(getResources().getColor(R.color.btnAnglePress));
                tvList.setTextColor(getResources().getColor(R.color.White));
                mMapView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.update(showResult);
                break;
            // Enters selection mode. The shared selectExport flag is set, and every row is
            // unchecked so the selection starts empty.
            case R.id.tv_export:
                selectAll.setVisibility(View.VISIBLE);
                llExport.setVisibility(View.VISIBLE);
                llExports.setVisibility(View.GONE);
                EntityState.getInstance().selectExport = true;
                if (showResult.size() == 0 || showResult == null) {
                } else {
                    for (int i = 0; i < showResult.size(); i++) {
                        showResult.get(i).setCheck(false);
                    }
                }

                adapter.update(showResult);
                adapter.notifyDataSetChanged();
                break;
            // Sends every checked row to the export; see export.
            case R.id.tv_sure:
                export();
                break;
            // Leaves selection mode and brings back the export buttons. Row check marks stay as
            // they are, but export rebuilds its list from them only when confirmed.
            case R.id.tv_cancel:
                EntityState.getInstance().selectExport = false;
                selectAll.setVisibility(View.GONE);
                llExport.setVisibility(View.GONE);
                llExports.setVisibility(View.VISIBLE);
                ivExport.setVisibility(View.VISIBLE);
                adapter.update(showResult);
                adapter.notifyDataSetChanged();
                break;
            // Clears the shared id list and checks every row. export builds the list again from
            // these check marks.
            case R.id.tv_select_all:
                EntityState.getInstance().listJob.clear();
                if (showResult.size() == 0 || showResult == null) {
                } else {
                    for (int i = 0; i < showResult.size(); i++) {
                        showResult.get(i).setCheck(true);
                    }
                }

                adapter.update(showResult);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current range so the dialog opens on it. This fragment is the SelectDateCallBack
     * that receives the result.
     */
    private void showJobSelectDateDialog() {

        new SelectDateDialog().initParam(mActivity, this, dayStart, dayEnd, timeStart, timeEnd).show(mActivity.getSupportFragmentManager(), "SelectDateDialog");
    }

    /**
     * Multiplies by the screen density and adds 0.5, so the int cast rounds to the nearest pixel.
     * For example, 100 dp at density 2.625 is 262.5 + 0.5, which gives 263 px.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Called by SelectDateDialog with the new range. It stores the range, clears every filter, the
     * search and the shared selections back to their placeholders, drops the gathered rows, and
     * requests page 1 through requestFilter, which also arms the timeout.
     */
    @Override
    public void setDateSelect(String dayStart, String dayEnd, String timeStart, String timeEnd) {

        showResult.clear();
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        btJobTime.setText(String.format("%s%s%s", dayStart, "——", dayEnd));
        deviceNum = "";
        flyerName = "";
        searchData = "";
        addressSelect = "";
        EntityState.getInstance().driver = "全部";
        EntityState.getInstance().device = "全部";
        EntityState.getInstance().address = "全国";
        data.clear();
        requestFilter(0, "", "", "", "");
    }

    /**
     * Keeps at most one loading dialog referenced. The hint is used only when a new instance is
     * created, so a second show call while one is open keeps the first hint. Dismissing sets the
     * field to null, so the next show builds a fresh dialog with its own hint.
     */
    private void showDialog(boolean showOrDismiss, String hintText) {
        if (showOrDismiss) {
            if (loadingProgressDialog == null) {
                loadingProgressDialog = LoadingProgressDialog.newInstance(null, hintText, null);
            }
            loadingProgressDialog.show(mActivity.getSupportFragmentManager(), loadingProgressDialog.TAG);
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }

    /**
     * Sends the unfiltered query with the given page rule (i == 0 for page 1) and no timeout
     * message. onActivityCreated uses it for the first load.
     */
    private void request(int i) {
        isLoading = true;
        showDialog(true, mActivity.getString(R.string.loading));
        pageNext = i == 0 ? 1 : pageNext + pageInterval;
        Map<String, String> params = new HashMap<>();
        params.put("token", Entity.token);
        params.put("dateRange", dayStart + "_" + dayEnd);
        params.put("selectType", "fly");
        params.put("selectData", "");
        params.put("time", timeStart + "-" + timeEnd);
        params.put("duration", "0");
        params.put("wa", "0");
        params.put("selectState", "-1");
        params.put("sort", "sort_time");
        params.put("sorttype", "2");
        params.put("page", pageNext + "");
        params.put("pagesize", "10");
        new JobInfo().requestJonInfo(mActivity, params, handler, i);
    }

    /**
     * Only logs the new configuration. Nothing is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: " + newConfig);
    }

    /**
     * Runs on the executor thread. It saves the export reply body to a time-stamped .xls file in
     * the export directory, then sends message 1 so the main thread shows the success toast. A
     * null response is only logged.
     */
    private void export1(Response response) {
        // The shared id list is cleared first, so the selection does not carry over to the next
        // export.
        EntityState.getInstance().listJob.clear();
        if (response == null) {
            Log.e("ida", "response==null");
            return;
        }
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        // 储存下载文件的目录
        File path = new File(DirectoryPath.getExportPath());
        // mkdirs creates any missing parent folders of the export path.
        if (!path.exists()) path.mkdirs();
        // FileManager.getTime() supplies the prefix, so exports made at different times get
        // different names.
        String fileName = path + "/" + FileManager.getTime() + "作业数据.xls";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        } else {
            try {
                file.createNewFile();
                is = response.body().byteStream();
                fos = new FileOutputStream(file);
                // Copies the body in 2048-byte chunks until read returns -1 at the end of the
                // stream.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                    // Message 1 is sent only once the output stream was opened and closed without
                    // an IOException.
                    if (fos != null) {
                        fos.close();
                        handler.sendEmptyMessage(1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the navigation, mode-switch, export and search views and registers this fragment as
     * their click listener. It also creates the map view.
     */
    private void initAddData(Bundle savedInstanceState) {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        llTop = (LinearLayout) view.findViewById(R.id.ll_job);
        llAdd = (LinearLayout) view.findViewById(R.id.ll_add);
        mMapView = (TextureMapView) view.findViewById(R.id.gd_map_1);
        // MapView.onCreate must run before getMap, so the order relative to initMap matters.
        mMapView.onCreate(savedInstanceState);
        initMap();
        tvList = (TextView) view.findViewById(R.id.tv_list);
        tvMap = (TextView) view.findViewById(R.id.tv_map);
        tvList.setOnClickListener(this);
        tvMap.setOnClickListener(this);
        ivExport = (TextView) view.findViewById(R.id.tv_export);
        llExports = (LinearLayout) view.findViewById(R.id.ll_export_s);
        ivExport.setOnClickListener(this);
        tvCancel = (ImageView) view.findViewById(R.id.tv_cancel);
        tvSearch = (SearchEditText) view.findViewById(R.id.tv_search);
        tvSearch.setHint("搜索地点、飞手、植保队、设备编号等");
        // Enter on key-down posts a "search" event, which onMoonEvent receives on the main thread.
        // Returning false lets the view handle the key as well.
        tvSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(new MessageEventBus("search").putExtra("value", tvSearch.getText().toString()));
                }
                // The key event is not consumed here.
                return false;
            }
        });
        tvCancel.setOnClickListener(this);
        tvSure = (ImageView) view.findViewById(R.id.tv_sure);
        llExport = (LinearLayout) view.findViewById(R.id.ll_export);
        selectAll = (Button) view.findViewById(R.id.tv_select_all);
        tvSure.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        tvFilter = (TextView) view.findViewById(R.id.tv_filter);
        tvFilter.setOnClickListener(this);
        llTitle = (LinearLayout) view.findViewById(R.id.ll_title);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data);

    }

    /**
     * Runs its body once, guarded by aMap being null. It takes the map, registers the load
     * listener that starts clustering, chooses the base layer from get_MAP(), and applies the UI
     * settings.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
            // onMapLoaded builds the cluster overlay, so the listener must be set before the map
            // finishes loading.
            aMap.setOnMapLoadedListener(this);
            if (ParamEntity.getInstance(mActivity).get_MAP() == 1) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            } else {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);

                switch (Utils.getSystemLanguage2(mActivity)) {
                    case 1://中文
                        final UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
                            @Override
                            public URL getTileUrl(int x, int y, int z) {
                                try {
                                    return new URL(ParamEntity.getInstance(mActivity).get_GOOGLE_ADDRESS() + "/map0/vt/lyrs=y&hl=zh-CN&gl=cn&x=" + x + "&y=" + y + "&z=" + z + "&s=Galile");
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        };
                        // The tile layer sits at zIndex 1, under the track lines at zIndex 14.
                        // Switching to the map rebuilds the same layer after clear().
                        aMap.addTileOverlay(new TileOverlayOptions().zIndex(1).tileProvider(urlTileProvider)
                                .diskCacheEnabled(true)
                                .diskCacheDir("/storage/emulated/0/amap/cache") // 设置磁盘缓存目录
                                .diskCacheSize(100000)
                                .memoryCacheEnabled(true)
                                .memCacheSize(100000));
                        break;
                    default:
                        final UrlTileProvider urlTileProvider1 = new UrlTileProvider(256, 256) {
                            @Override
                            public URL getTileUrl(int x, int y, int z) {
                                try {
                                    String goolgle_pic = String.format("http://mt3.google.com/maps/vt?lyrs=y&gl=cn&x=%d&s=&y=%d&z=%d", x, y, z);
                                    return new URL(goolgle_pic);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        };
                        aMap.addTileOverlay(new TileOverlayOptions().zIndex(1).tileProvider(urlTileProvider1)
                                .diskCacheEnabled(true)
                                .diskCacheDir("/storage/emulated/0/amap/cache") // 设置磁盘缓存目录
                                .diskCacheSize(100000)
                                .memoryCacheEnabled(true)
                                .memCacheSize(100000));
                        break;
                }
            }
            aMap.showBuildings(true);
            initUiSettings();
        }
    }

    /**
     * Hides the zoom buttons, allows rotation gestures, and sets the logo's bottom margin to -50.
     */
    private void initUiSettings() {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setLogoBottomMargin(-50);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setRotateGesturesEnabled(true);
    }

    /**
     * Divides the stored integer by 10,000,000 with seven decimals, rounding half up, and returns
     * it as a double. For example, 1234567890 becomes 123.456789 and -305000000 becomes -30.5.
     */
    private double trans(int a) {
        BigDecimal b = new BigDecimal(a);
        BigDecimal c = new BigDecimal(10000000);
        String as = b.divide(c, 7, BigDecimal.ROUND_HALF_UP).toString();
        return Double.valueOf(as);
    }

    /**
     * Collects the jobIDs of checked rows into the shared list. It shows a toast and stops if none
     * are checked; otherwise it posts the ids on the executor thread and passes the reply to
     * export1.
     */
    private void export() {
        EntityState.getInstance().listJob.clear();
        if (showResult.size() == 0) return;
        // The list is rebuilt from the check flags each time, so it matches exactly what is ticked
        // now.
        for (int i = 0; i < showResult.size(); i++) {
            if (showResult.get(i).isCheck) {
                EntityState.getInstance().listJob.add(showResult.get(i).jobID);
            }
        }
        if (EntityState.getInstance().listJob.size() == 0) {
            Toast.makeText(getContext(), "没有选择要导出的作业", Toast.LENGTH_LONG).show();
            return;
        }
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < EntityState.getInstance().listJob.size(); i++) {
                    jsonArray.put(EntityState.getInstance().listJob.get(i));
                }
                FormBody.Builder paramsBuilder = new FormBody.Builder();
                paramsBuilder.add("token", Entity.token);
                // The ids are sent as the text of a JSON array, for example ["a1","b2"].
                paramsBuilder.add("ids", jsonArray + "");
                export1(new HttpUtil().sendPost1(Entity.urlExportJobs, paramsBuilder));
            }
        });

    }

    /**
     * Called once the map has loaded. It wraps the current items in a ClusterOverlay with the 100
     * dp radius converted to pixels, and uses this fragment for drawing clusters and handling
     * clicks on them.
     */
    @Override
    public void onMapLoaded() {
        Log.e("ida", "onMapLoaded----" + items.size());
        mClusterOverlay = new ClusterOverlay(aMap, items,
                dp2px(getContext(), clusterRadius),
                getContext());
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }

    /**
     * Zooms the camera to the bounds of every item in the clicked cluster, with no padding.
     */
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // 点聚合item回调
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ClusterItem clusterItem : clusterItems) {
            builder.include(clusterItem.getPosition());
        }
        LatLngBounds latLngBounds = builder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
    }

    /**
     * Picks the cluster background by size band: 1 item uses the marker icon, 2–4 a band-2 circle,
     * 5–9 a band-3 circle, and 10 or more a band-4 circle. Zero or negative counts fall into the
     * band-2 case. Each drawable is built on first use and cached in mBackDrawAbles. For example,
     * clusterNum 7 returns the band-3 circle.
     */
    @Nullable
    @Override
    public Drawable getDrawAble(int clusterNum) {
        // An 80 dp radius means each circle bitmap is 160 dp across.
        int radius = dp2px(getActivity(), 80);
        if (clusterNum == 1) {
            Drawable bitmapDrawable = mBackDrawAbles.get(1);
            if (bitmapDrawable == null) {
                bitmapDrawable =
                        mActivity.getApplication().getResources().getDrawable(
                                R.drawable.icon_openmap_mark);
                mBackDrawAbles.put(1, bitmapDrawable);
            }
            return bitmapDrawable;
        } else if (clusterNum < 5) {
            // The alpha rises with the band (159, then 199, then 235), so larger clusters look
            // more solid.
            Drawable bitmapDrawable = mBackDrawAbles.get(2);
            if (bitmapDrawable == null) {
                bitmapDrawable = new BitmapDrawable(null, drawCircle(radius,
                        Color.argb(159, 210, 154, 6)));
                mBackDrawAbles.put(2, bitmapDrawable);
            }

            return bitmapDrawable;
        } else if (clusterNum < 10) {
            Drawable bitmapDrawable = mBackDrawAbles.get(3);
            if (bitmapDrawable == null) {
                bitmapDrawable = new BitmapDrawable(null, drawCircle(radius,
                        Color.argb(199, 217, 114, 0)));
                mBackDrawAbles.put(3, bitmapDrawable);
            }

            return bitmapDrawable;
        } else {
            Drawable bitmapDrawable = mBackDrawAbles.get(4);
            if (bitmapDrawable == null) {
                bitmapDrawable = new BitmapDrawable(null, drawCircle(radius,
                        Color.argb(235, 215, 66, 2)));
                mBackDrawAbles.put(4, bitmapDrawable);
            }

            return bitmapDrawable;
        }


    }

    /**
     * Returns a bitmap of radius × 2 square pixels with a filled disc in the given ARGB color. For
     * example, radius 120 gives a 240 × 240 bitmap.
     */
    private Bitmap drawCircle(int radius, int color) {
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        Paint paint = new Paint();
        paint.setColor(color);
        // A 360-degree arc with useCenter true fills the whole disc, and the corners outside it
        // stay transparent.
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }

}
