/*
 * Replays a job's recorded flight track in a dialog on an AMap map, with a plane marker, a colored
 * path and telemetry text. ininParam must supply the context, job id, FragmentManager and job bean
 * before the dialog is built; building it inflates the layout, fills the job summary and sets up
 * the map and tile layer. onActivityCreated requests the full track over HTTP and starts a
 * background loop. Loaded points go into a sparse array keyed by index, and the loop reads them in
 * order, converts each from WGS-84 to GCJ-02, extends the path and moves the marker, and posts
 * handler messages so the main thread updates text, dismisses the loading dialog or shows toasts.
 * When bean.jobState is 1, playback is paced by distance over speed and stops at the last point;
 * otherwise, once the loaded points run out, a scheduled task polls for points newer than the last
 * GPS time and appends them.
 */
package com.bravinor.store.set.job;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.JobInfoBean;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.map.providers.amap.AMapFragment;
import com.mivelin.util.PositionUtil;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobTrackFragment extends DialogFragment{
    /**
     * Map controller taken from mMapView once in initMap; every drawing method uses it, so they
     * can only run after init has created the map.
     */
    private AMap aMap;
    private String job;
    private FragmentManager manager;
    /**
     * Context supplied through ininParam and used for preferences, strings and toasts; it stays
     * null until ininParam runs.
     */
    private Context mActivity;
    private LoadingProgressDialog loadingProgressDialog;
    private TextView tvSpeed,tvHeight, tvJuli,tvGps, tvYou,tvMode,tvLiusu,tvYao;
    private TextView tvPv;
    private List<String> listAdapter = new ArrayList<>();
    /**
     * Loaded track points keyed by their index. The request worker fills it and the playback loop
     * reads it by playIndex, so a missing key means that point has not arrived yet.
     */
    private SparseArray<TrackInfo> trackInfoSparseArray = new SparseArray<>();
    /**
     * Only isPause has an initializer; isPlaying starts false. The loop draws only while isPlaying
     * is true and isPause is false, which startPlay sets and stopPlay clears.
     */
    private volatile boolean isPlaying, isPause = true;
    /**
     * Index of the next point the playback loop will draw; startPlay resets it to 0.
     */
    private int playIndex = 0;
    /**
     * Index of the last point loaded so far: length-1 after a full load, raised by each
     * incremental batch. The loop compares it with each drawn point's index to detect the end.
     */
    private volatile int trackCountComplate = 0;
    private List<TrackInfo> trackInfo;
    /**
     * gpsTime of the last loaded point, sent as the time parameter of incremental requests; -1
     * until the first load.
     */
    private long lastTime = -1;
    private JobInfoBean bean;
    private int isList;
    private View view;
    private ScrollView llTrack;
    private List<JobInfoBean> list;

    private ExecutorService mThreadPool;
    private TextureMapView mMapView;
    private Marker planPointMarker;
    private Marker mOriginRoleMarker;
    /**
     * Multiplier for the central angle in getDistance, so distances come out in this constant's
     * unit.
     */
    private static final double RADIUS_OF_EARTH = 6.378137E9D;
    /**
     * Square of the first eccentricity; WGS84ToGcj02 uses it to compute the ellipsoid radii of
     * curvature.
     */
    private static final double eccentricitySquared = 0.00669342162296594323D;

    /**
     * 加载飞机图标
     * */
    private Bitmap getMarkerFlight(Context context)
    {
        // Inflates the marker layout and renders it to a bitmap, which showFlightPoint turns into
        // the plane icon once.
        return AMapFragment.convertViewToBitmap(View.inflate(context, R.layout.view_flight_marker, null));
    }
    /**
     * Created with the no-argument constructor during field initialization, so it runs on the
     * looper of the thread that constructs the fragment; background workers post here so the
     * dialog, toasts and text views are touched from that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        private Polyline addPolyline;

        @Override
        public void handleMessage(Message msg) {
            // Codes: 200 means load done or point drawn (arg1 2 carries a TrackInfo to display);
            // 222 means replay reached the end; 220 and 301 mean no track data; 2 displays a
            // TrackInfo; 3 is a load failure or the 5-second timeout from startPlay.
            switch (msg.what) {
                case 200:
                    // Cancels the pending timeout 3 so a successful load is not followed by a
                    // failure toast.
                    handler.removeMessages(3);
                    showDialog(false, null);
                    if (msg.arg1 == 2){
                        TrackInfo info = (TrackInfo) msg.obj;
                        updateTrackStatusInfo(info);
                    }
                    break;
                case 222:
                    handler.removeMessages(3);
                    showDialog(false, null);
                    // Stops playback and polling and clears the loaded points; showing them again
                    // would need a fresh startPlay.
                    stopPlay(true, true);
                    Toast.makeText(getActivity(), "航迹播放完成", Toast.LENGTH_SHORT).show();
                    break;
                case 220:
                    handler.removeMessages(3);
                    showDialog(false, null);
                    Toast.makeText(mActivity, mActivity.getString(R.string.no_waypoint_data), Toast.LENGTH_LONG).show();
                    break;
                case 301:
                    showDialog(false, null);
                    Toast.makeText(mActivity, mActivity.getString(R.string.no_waypoint_data), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    TrackInfo info = (TrackInfo) msg.obj;
                    updateTrackStatusInfo(info);
                    break;
                case 3:
                    // Removes any other queued 3, so a timeout and a failed request close together
                    // show a single toast.
                    handler.removeMessages(3);
                    showDialog(false, null);
                    Toast.makeText(mActivity,"加载航迹失败", Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private String finishTime;

    /**
     * Halts playback by clearing isPlaying and setting isPause, which the playback loop checks on
     * each pass, and shuts down real-time polling. With isAll it also drops every loaded point.
     */
    private void stopPlay(boolean isAll, boolean isSendMsg) {
        isPlaying = false;
        isPause=true;
        stopRealTimeService();
        if (isAll) {
            int cnt = trackInfoSparseArray.size();
            if (cnt == 0) {
                return;
            }
            trackInfoSparseArray.clear();
        }
    }
    private ScheduledExecutorService realTimeService;
    private void stopRealTimeService() {
        if (realTimeService != null) {
            // shutdownNow interrupts a running poll and cancels the repeats; nulling the field
            // lets requestTrackData and the playback loop see that polling is off.
            realTimeService.shutdownNow();
            realTimeService = null;
        }
    }

    /**
     * Copies one point's telemetry into the status views with their units; vehicleMode goes
     * through switchMode to a string resource.
     */
    private void updateTrackStatusInfo(final TrackInfo info) {

        // Messages can arrive after the fragment is detached, when getString would throw, so this
        // returns early.
        if (!isAdded()) {
            return;
        }
        tvMode.setText(getString(switchMode(info.vehicleMode)));
       tvHeight.setText(info.radarHeight + "m");
      tvSpeed.setText(info.speed + "m/s");
      tvJuli.setText(info.workDis + "km");
      tvYou.setText(info.throttle + "%");
      tvGps.setText(info.satellitesCount + "");
      tvLiusu.setText(info.flow+ "L/min");
        tvYao.setText(info.pump + "%");
          tvPv.setText(info.promptVaue + "L/亩");
    }
    /**
     * Must be called before the dialog is shown: init reads bean, requests send job, and
     * showDialog uses manager. It returns this so it can be chained.
     */
    public JobTrackFragment ininParam(Context mActivity, String job, FragmentManager manager, List<JobInfoBean> list, int isList, JobInfoBean jobInfoBean) {
        this.mActivity = mActivity;
        this.job = job;
        this.manager = manager;
        this.list = list;
        this.isList = isList;
        this.bean = jobInfoBean;
        return this;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment calls this before onActivityCreated, so the views, map and job summary
        // set up here already exist when playback starts.
        return buildDialog(savedInstanceState).create();
    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        // Uses the Transparent style and the custom content view instead of a stock alert layout.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Transparent);
        return builder.setView(generateContentView(savedInstanceState));
    }

    protected View generateContentView(Bundle savedInstanceState) {

        // 加载Input Layout
        view = getActivity().getLayoutInflater().inflate(R.layout.job_track_layout, null);

        // view must be assigned first because init looks up every child through it.
        init(savedInstanceState);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }
    private void init(Bundle savedInstanceState) {
        // Pool for rePlayTrace; its size grows with core count, e.g. 4 cores give 4*2+3 = 11
        // threads.
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 3);

        ImageView iv_track_back = view.findViewById(R.id.iv_track_back);
        iv_track_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuts the replay pool down before dismissing, interrupting any TraceRePlay still
                // running.
                if (mThreadPool != null) {
                    mThreadPool.shutdownNow();
                }
                dismiss();
            }
        });

        //地图
        mMapView = view.findViewById(R.id.gd_map);
        // The map view must receive onCreate with the saved state before initMap calls getMap.
        mMapView.onCreate(savedInstanceState);
        initMap();




        llTrack = view.findViewById(R.id.ll_track);
          tvSpeed  = view
                .findViewById(R.id.tv_speed);
          tvHeight  = view
                .findViewById(R.id.tv_height);
           tvJuli = view
                .findViewById(R.id.tv_juli);
          tvGps  = view
                .findViewById(R.id.tv_gps);
          tvYou  = view
                  .findViewById(R.id.tv_you);
            tvMode  = view
                    .findViewById(R.id.tv_mode);
            tvLiusu  = view
                    .findViewById(R.id.tv_liusu);
            tvYao  = view
                    .findViewById(R.id.tv_yao);
             tvPv = view
                     .findViewById(R.id.tv_pv);


        // start_time must hold a date and a time separated by a space once the brackets are
        // stripped, or startParts[1] below throws.
        String start_time = bean.start_time.replace("[", "").replace("]", "");
        if (bean.finish_time != null) {
            // Keeps only the time part: a value shaped HH-mm-ss loses its last three characters
            // and becomes HH:mm.
            finishTime = bean.finish_time.replace("[", "").replace("]", "").split(" ")[1];
            finishTime = finishTime.substring(0,finishTime.length()-3).replace("-", ":");
        }else {
            finishTime = "";
        }
        Log.e("ida","start_time"+bean.jobName);
        // jobName needs at least three '_' parts. With four, a_b_c_d gives track_c_d; otherwise
        // only part 2 is used, so a_b_c gives track_c.
        String[] jobNames = bean.jobName.split("_");
        String jobName;
        if (jobNames.length == 4) {
            jobName = "track_"+jobNames[2]+"_"+jobNames[3];
        }else{
            jobName = "track_"+jobNames[2];
        }

        String[] startParts = start_time.split(" ");
        String startTime = startParts[1];
        // In the date part, '-' separators become '/'.
        String startDate = startParts[0].replace("-", "/");
        startTime = startTime.substring(0, startTime.length() - 3).replace("-", ":");
        ((TextView) view.findViewById(R.id.tv_job_name)).setText(jobName);
        ((TextView) view.findViewById(R.id.tv_job_device)).setText(bean.device_name);
        ((TextView) view.findViewById(R.id.tv_job_location)).setText(bean.location.replace(",",""));
        ((TextView) view.findViewById(R.id.tv_job_time)).setText(startDate + "  " + startTime+ "-" + finishTime);
        ((TextView) view.findViewById(R.id.tv_job_area)).setText(bean.wa + getString(R.string.mu));
        ((TextView) view.findViewById(R.id.tv_job_spray)).setText(bean.pd + getString(R.string.metre));
        ((TextView) view.findViewById(R.id.tv_job_distance)).setText(bean.wd + getString(R.string.kilometer));
        ((TextView) view.findViewById(R.id.tv_job_driver)).setText(bean.driver_name);

    }
    /**
     * 求两个经纬度之间的实际距离
     */
    public double getDistance(double fromLat, double fromLng, double toLat, double toLng) {
        // Haversine formula: the central angle is 2*asin(sqrt(sin²(dLat/2)+cos lat1·cos
        // lat2·sin²(dLng/2))), and the toDegrees/toRadians pair cancels out. The angle times
        // RADIUS_OF_EARTH is what the playback loop divides by speed and playSpeed to get its
        // sleep.
        double distance = Math.toRadians(Math.toDegrees(Math.asin(Math.sqrt(Math.pow(Math.sin(Math.toRadians(
                fromLat - toLat) * 0.5), 2) + Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat))
                * Math.pow(Math.sin(Math.toRadians(fromLng - toLng) * 0.5), 2)))) * 2);
        return distance * RADIUS_OF_EARTH;
    }
    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Runs once; later calls keep the existing map.
        if (aMap == null) {
            aMap = mMapView.getMap();
            // Preference value 1 selects the satellite layer; any other value uses the normal map
            // with raster tiles laid over it.
            if (ParamEntity.getInstance(mActivity).get_MAP() == 1) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            } else {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                // Language flag 1 builds tile URLs from the address stored in preferences; other
                // values use a fixed tile host.
                int flag = Utils.getSystemLanguage2(mActivity);
                if (flag == 1) {
                    // 设置自定义瓦片地图
                    UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                        @Override
                        public URL getTileUrl(int x, int y, int z) {
                            URL url = null;
                            try {
                                url = new URL(ParamEntity.getInstance(mActivity).get_GOOGLE_ADDRESS() + "/map0" + "/vt/lyrs=y&hl=zh-CN&gl=cn&x=" + x + "&y=" + y + "&z=" + z + "&s=Galile");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            // A malformed URL makes this tile's URL null.
                            return url;
                        }
                    };
                    // Tiles are 256 px squares drawn at zIndex 1 and cached both in memory and on
                    // disk under the given directory.
                    aMap.addTileOverlay(new TileOverlayOptions().zIndex(1.f).tileProvider(tileProvider).diskCacheEnabled(true)
                            .diskCacheDir("/storage/emulated/0/amap/cache").diskCacheSize(100000).memoryCacheEnabled(true).memCacheSize(100000));
                } else {
                    // 设置自定义瓦片地图
                    UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                        @Override
                        public URL getTileUrl(int x, int y, int z) {
                            URL url = null;
                            try {
                                url = new URL(String.format("http://mt3.google.com/maps/vt?lyrs=y&gl=cn&x=%d" + "&s=&y=%d&z=%d", x, y, z));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            return url;
                        }
                    };
                    aMap.addTileOverlay(new TileOverlayOptions().zIndex(1.f).tileProvider(tileProvider).diskCacheEnabled(true)
                            .diskCacheDir("/storage/emulated/0/amap/cache").diskCacheSize(100000).memoryCacheEnabled(true).memCacheSize(100000));
                }
            }
            aMap.showBuildings(true);
            initUiSettings();
        }




    }
    /**
     * Starts a TraceRePlay over list on mThreadPool; each onTraceUpdating moves updateMarker when
     * it is not null, and finishing does nothing. The returned object is the task already
     * submitted.
     */
    private TraceRePlay rePlayTrace(List<LatLng> list,Marker updateMarker)
    {

        TraceRePlay rePlay = new TraceRePlay(list, 65, new TraceRePlay.TraceRePlayListener() {
            @Override
            public void onTraceUpdating(LatLng latLng) {

                if (updateMarker!=null) {
                    updateMarker.setPosition(latLng);
                }


            }

            @Override
            public void onTraceUpdateFinish() {




            }
        });
        mThreadPool.execute(rePlay);
        return rePlay;
    }

    private void initUiSettings()
    {
        UiSettings uiSettings = aMap.getUiSettings();
        // Shifts the map logo down by 50; zoom buttons are hidden while rotate gestures stay on.
        uiSettings.setLogoBottomMargin(-50);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
    }
    /**
     * Divides by 10^7 with half-up rounding to 7 decimals, the same scaling applied to la and lo
     * elsewhere; e.g. 1234567890 gives 123.456789.
     */
    private double trans(int position) {
        BigDecimal db = new BigDecimal(position);
        return Double.valueOf(db.divide(new BigDecimal(10000000), 7, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * Cleared in onDestroy to end the playback loop started in onActivityCreated.
     */
    private volatile boolean isShow=true;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Requests the full track first; the loop below waits until points appear in
        // trackInfoSparseArray.
        startPlay();
        Entity.executorService.execute(new Runnable() {
            // flag selects paced replay. It starts true only when bean.jobState is 1 and otherwise
            // turns true once the loaded points run out.
            private boolean flag = bean.jobState == 1;
            private TrackInfo lastTrackInfo;

            @Override
            public void run() {

                // Runs until onDestroy; while playback is stopped or the next point is missing, a
                // pass does nothing and the loop checks again.
                while(isShow){
                        if (isPlaying && !isPause) {
                            try {
                                TrackInfo trackInfo = trackInfoSparseArray.get(playIndex);
                                if (trackInfo == null) {

                                } else {
                                    // playIndex advances before drawing, so an exception while
                                    // drawing skips that point rather than retrying it.
                                    playIndex++;
                            // pump above 0 draws the path with color number 1; otherwise 0.
                            addTrackPoint(trackInfo.la,trackInfo.lo,trackInfo.yaw,trackInfo.pump>0?1:0);
                                   Message message = Message.obtain();
                                    // what 200 with arg1 2 makes the main thread show this point's
                                    // telemetry.
                                    message.what = 200;
                                    message.arg1 = 2;
                                    message.obj = trackInfo;
                                    handler.sendMessage(message);

                                    if (flag) {
                                        if (lastTrackInfo != null) {
                                            // Sleep = distance from the previous point / speed /
                                            // playSpeed, and a speed at or below 0 counts as 5.
                                            // E.g. distance 10000, speed 2 and playSpeed 5 give
                                            // 10000/2/5 = 1000 ms.
                                            double lastDis = getDistance(trackInfo.la / 10000000d, trackInfo.lo / 10000000d, lastTrackInfo.la / 10000000d, lastTrackInfo.lo / 10000000d);
                                            Thread.sleep((long) ((lastDis / (trackInfo.speed <= 0d ? 5d : trackInfo.speed)) / playSpeed));
                                        }
                                        lastTrackInfo = trackInfo;
                                        // Only when bean.jobState is 1 does reaching the last
                                        // loaded index end playback with 222; otherwise the loop
                                        // keeps waiting for polled points.
                                        if (bean.jobState == 1) {
                                            if (trackCountComplate <= trackInfo.index) {
                                                handler.sendEmptyMessage(222);
                                            }
                                        }
                                        continue;
                                    } else {
                                        // Unpaced mode draws loaded points without sleeping until
                                        // it reaches the last loaded index, then switches to paced
                                        // mode and starts polling.
                                        if (trackCountComplate <= trackInfo.index) {
                                            flag = true;
                                            if (realTimeService != null) {
                                                // If polling already exists, run returns here and
                                                // this loop ends.
                                                return;
                                            }
                                            startGetRealTimeTrack();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                }
            }
        });
    }

    /**
     * Divisor in the pacing sleep: 5 plays five times faster than distance over speed alone.
     */
    private double playSpeed = 5d;
    private void startGetRealTimeTrack() {
        // Assigned before scheduling, so the first polled requestTrackData sees a non-null service
        // and asks for incremental points.
        realTimeService = Executors.newScheduledThreadPool(1);
        realTimeService.scheduleWithFixedDelay(new TimerTask() {
            @Override
            public void run() {
                requestTrackData();
            }
        }, 3, 5, TimeUnit.SECONDS);
    }

    /**
     * Posts token, jobID and the given time to the real-time track URL on Entity.executorService,
     * then sends the raw reply to handler as what 1.
     */
    private void getJobInfo(final String lastTime) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                builder.add("jobID",job);
                builder.add("time",lastTime);
                HttpUtil addPorjectUtil = new HttpUtil();
                String json = addPorjectUtil.sendPost(Entity.urlTrackRealTime, builder);
                Log.e("ida","getJob"+json);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = json;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Resets to the first point, shows the loading dialog, requests the full track and schedules
     * message 3 five seconds out; a 200, 220 or 222 arriving first cancels it.
     */
    private void startPlay() {

        playIndex = 0;
        isPlaying = true;
        isPause=false;
        showDialog(true, mActivity.getString(R.string.loading_track));
        requestTrackData();
        handler.sendEmptyMessageDelayed(3, 5000);

    }

    private void requestTrackData() {
        final boolean flag;
        // The request is incremental only when bean.jobState is 0 and polling has started; it then
        // carries time = lastTime and goes to the real-time URL. In every other case the whole
        // track reloads from URL_JOB_TRACK.
        if (bean.jobState == 0 && realTimeService != null) {
            flag = true;
        }else{
            flag = false;
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("token", Entity.token);
        builder.add("jobID",job);
        if (flag) {
            builder.add("time", lastTime+"");
        }
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil addPorjectUtil = new HttpUtil();
                String json = addPorjectUtil.sendPost(flag ? Entity.urlTrackRealTime : Entity.URL_JOB_TRACK, builder);
                Log.e("ida","requestTrackData"+json);
                // An empty reply reports failure through message 3 after 2 seconds.
                if (TextUtils.isEmpty(json)) {
                    handler.sendEmptyMessageDelayed(3, 2000);
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Replies with any other code are dropped without a message, so on the
                        // first load the startPlay timeout reports the failure.
                        if (jsonObject.getInt("code") == 0) {
                            JSONArray array = jsonObject.getJSONArray("value");
                            if (array == null) {
                                if (!flag) {
                                    handler.sendEmptyMessage(220);
                                }
                               return;
                        }
                            int length = array.length();
                            // An empty result is reported with 220 only for a full load; an
                            // incremental poll with nothing new stays silent.
                            if (length == 0) {
                                if (!flag) {
                                    handler.sendEmptyMessage(220);
                                }
                            return;
                        }
                            parseTrack(array, length,flag);

                    }
                } catch (JSONException e) {
                    // Parse errors are printed and dropped; on the first load the startPlay
                    // timeout then reports the failure.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }}
        });

}

    /**
     * Turns each JSON element into a TrackInfo with a global index and stores it by that index. A
     * full load replaces all points with indexes 0..length-1. An incremental load appends after
     * the last index: 100 loaded points (trackCountComplate 99) plus a batch of 5 give indexes
     * 100..104 and trackCountComplate 104.
     */
    private void parseTrack(JSONArray array, int length, boolean flag) throws Exception{
        int startInt;
        if (flag) {
            // Incremental points are keyed after trackCountComplate, continuing after the last
            // index loaded, and trackCountComplate moves to the new last index.
            startInt = trackCountComplate + 1;
            trackCountComplate += length;
        }else{
            // Full load: set the end index, clear the old points, wait 500 ms, then number from 0.
            trackCountComplate = length-1;
            Log.e("xujingtao", "track" + trackCountComplate + "flag" + flag);
            trackInfoSparseArray.clear();
            Thread.sleep(500);
            startInt = 0;
        }

        for (int i = 0; i < length; i++) {

            TrackInfo trackInfo = new TrackInfo(array.getJSONObject(i), startInt + i);

            trackInfoSparseArray.put(trackInfo.index, trackInfo);
            if (i == length -1) {
                if (flag) {
                    // The last element's gpsTime becomes the time parameter of the next
                    // incremental request.
                    lastTime = trackInfo.gpsTime;
                }else {
                    lastTime = trackInfo.gpsTime;
                    // A full load also centers the map on the last point at zoom 17.
                    updateCamera(trackInfo.la / 10000000d,trackInfo.lo/10000000d,17);
                }
            }
        }
        if (!flag) {
            // what 200 with arg1 0 only dismisses the loading dialog and cancels the timeout.
            handler.sendEmptyMessage(200);
        }
    }
    /**
     * 更新地图视图
     *
     * @param lat     纬度
     * @param lon     经度
     * @param zoom    缩放级别
     */
    public void updateCamera(double lat, double lon, int zoom) {

        // Animates to the point with tilt 0 and bearing 0, which resets any map rotation.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(lat, lon), zoom, 0, 0)));
    }
    /**
     * Showing creates the dialog once and reuses it until it is hidden; hiding dismisses it and
     * drops the reference, so content only matters when a new dialog is made.
     */
    private void showDialog(boolean isShow, String content) {

        if (isShow) {

            if (loadingProgressDialog == null) {
                loadingProgressDialog = loadingProgressDialog.newInstance(null, content, null);
            }
            loadingProgressDialog.show(manager, loadingProgressDialog.TAG);
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }
    /**
     * 飞机运行点
     * 加入坐标
     * */
    public void addTrackPoint(int mLatitude, int mLongitude, double mDegress, int pathColorNumber) {

        // 坐标转换
        Coord WGS84Coord = WGS84ToGcj02(mLatitude / 10000000d, mLongitude / 10000000d);
        // 创建地图坐标
        LatLng newLatLng = new LatLng(WGS84Coord.lat, WGS84Coord.lon);
        // 画航线
        int pathColorNum = pathColorNumber;
        // Inputs are WGS-84 degrees times 10^7. The point is converted to GCJ-02 for the map, and
        // the path is extended before the marker moves onto the same point.
        showPathLine(newLatLng, pathColorNum);
        // 显示飞机图标
        showFlightPoint(newLatLng, mDegress);

    }


    /**
     * 飞机运行点
     **/
    private void showFlightPoint(LatLng newLatLng, double mDegress) {
        // The marker is created on the first point and then only moved and rotated; anchor 0.5/0.5
        // centers the icon on the position, and zIndex 15 keeps it above the path at 14.
        if (planPointMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getMarkerFlight(getActivity()))).anchor(0.5f, 0.5f).zIndex(15);
            planPointMarker = aMap.addMarker(markerOptions);
        }

        // Rotation is the negated yaw plus the camera bearing, e.g. yaw 30 on a map with bearing
        // 10 gives -20.
        planPointMarker.setRotateAngle((float) (-mDegress) + aMap.getCameraPosition().bearing);
        planPointMarker.setPosition(newLatLng);
    }


    /**
     * 将WGS84设备系统坐标转换为GCJ-02坐标
     *
     * @param lat 纬度
     * @param lon 经度
     * @return GCJ-02坐标
     */
    public static final double a = 6378245.0;// Krasovsky 1940 椭球长半轴
    public static Coord WGS84ToGcj02(double lat, double lon) {
        // Points for which PositionUtil.outOfChina returns true are returned unchanged.
        if (PositionUtil.outOfChina(lat, lon))
            return new Coord(lat, lon);
        // Both offsets are computed from the distance to longitude 105 and latitude 35.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts the offsets to degrees. Latitude is divided by the meridian radius
        // a(1-e²)/(1-e²sin²φ)^1.5 and longitude by the parallel radius a/√(1-e²sin²φ)·cosφ, each
        // with the π/180 factor.
        dLat = (dLat * 180.0) / ((a * (1 - eccentricitySquared)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        double mgLat = lat + dLat;
        double mgLon = lon + dLon;

        return new Coord(mgLat, mgLon);
    }

    /**
     * 计算纬度偏移量
     *
     * @param x1 经度偏移
     * @param y1 纬度偏移
     * @return 纬度偏移量
     */
    public static double transformLat(double x1, double y1) {
        // x1 and y1 are the longitude and latitude offsets from 105 and 35 passed by WGS84ToGcj02;
        // the polynomial and sine terms give a raw value that WGS84ToGcj02 then scales into
        // degrees.
        double ret = -100.0 + 2.0 * x1 + 3.0 * y1 + 0.2 * y1 * y1 + 0.1 * x1 * y1
                + 0.2 * Math.sqrt(Math.abs(x1));
        ret += (20.0 * Math.sin(6.0 * x1 * Math.PI) + 20.0 * Math.sin(2.0 * x1 * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y1 * Math.PI) + 40.0 * Math.sin(y1 / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y1 / 12.0 * Math.PI) + 320 * Math.sin(y1 * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 计算经度偏移量
     *
     * @param x1 经度偏移
     * @param y1 纬度偏移
     * @return 经度偏移量
     */
    public static double transformLon(double x1, double y1) {
        // Same form as transformLat with its own coefficients; every sine term here depends only
        // on x1.
        double ret = 300.0 + x1 + 2.0 * y1 + 0.1 * x1 * x1 + 0.1 * x1 * y1 + 0.1 * Math.sqrt(Math.abs(x1));
        ret += (20.0 * Math.sin(6.0 * x1 * Math.PI) + 20.0 * Math.sin(2.0 * x1 * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x1 * Math.PI) + 40.0 * Math.sin(x1 / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x1 / 12.0 * Math.PI) + 300.0 * Math.sin(x1 / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Polyline currently being extended; null means the next point starts a new one.
     */
    private Polyline pathLine;
    /**
     * Last drawn point; initPathLine seeds each new polyline with it so consecutive segments join.
     */
    private LatLng oldPathPoint;
    /**
     * Closed polylines, which stay on the map after a flush.
     */
    private List<Polyline> pathLineList = new ArrayList<>();
    private int pathColorNumber = -1;
    private int pathColor = -1;
    /**
     * Number of points in the current polyline, used to cap its length.
     */
    private int tempPathCoordList = 0;
    /**
     * pathPointList and pathColorList grow in step, one entry per drawn point.
     */
    private List<LatLng> pathPointList = new ArrayList<>();
    private List<Integer> pathColorList= new ArrayList<>();
    /**
     * 航线
     **/
    private void showPathLine(LatLng latLng, int pathColorNum) {
        // A new color number starts a new polyline in the new color; the first call always does,
        // since pathColorNumber starts at -1.
        if (pathColorNumber != pathColorNum) {
            pathColorNumber = pathColorNum;
            changePathColor(pathColorNumber);
        }
        // Caps polyline length. The first polyline holds 17 points; after a flush the counter
        // restarts at 1 for the shared seed point, so each later one holds that point plus 16 new
        // ones.
        if (tempPathCoordList > 16) {
            flushLineList();
        }

        if (pathLine == null) {
            initPathLine();
        }
        List<LatLng> points = pathLine.getPoints();
        points.add(latLng);
        pathLine.setPoints(points);
        oldPathPoint = latLng;
        pathPointList.add(oldPathPoint);
        // Records this point's color alongside its entry in pathPointList.
        vehicleChanged(pathColorNum);
        tempPathCoordList++;
    }

    /**
     * Maps a color number to an Android color and appends it to pathColorList; numbers 0 to 7 have
     * their own colors, and any other number falls back to gray, as 0 does.
     */
    private void vehicleChanged(int pathColorNum) {

        switch (pathColorNum) {
            case 0:
                pathColorList.add(Color.GRAY);
                break;
            case 1:
                pathColorList.add(Color.MAGENTA);
                break;
            case 2:
                pathColorList.add(Color.LTGRAY);
                break;
            case 3:
                pathColorList.add(Color.GREEN);
                break;
            case 4:
                pathColorList.add(Color.BLUE);
                break;
            case 5:
                pathColorList.add(Color.RED);
                break;
            case 6:
                pathColorList.add(Color.YELLOW);
                break;
            case 7:
                pathColorList.add(Color.CYAN);
                break;
            default:
                pathColorList.add(Color.GRAY);
                break;
        }
    }

    private void initPathLine() {
        // Width 6 at zIndex 14, below the plane marker, in the color last set by changePathColor.
        PolylineOptions line = new PolylineOptions().width(6f).zIndex(14).color(pathColor);
        pathLine = aMap.addPolyline(line);
        if (oldPathPoint != null) {
            List<LatLng> points = pathLine.getPoints();
            points.add(oldPathPoint);
            pathLine.setPoints(points);
        }
    }

    void changePathColor(int colorNumber) {
        pathColorNumber = colorNumber;
        // Color number 0 uses the packed ARGB value -2236963; every other number draws green.
        pathColor = pathColorNumber == 0 ? -2236963 : Color.GREEN;
        // Closing the current polyline makes the next point open one in the new color.
        flushLineList();
    }
    private void flushLineList() {
        if (pathLine != null) {
            pathLineList.add(pathLine);
            pathLine = null;
            // Reset to 1 rather than 0, counting the previous point that initPathLine copies into
            // the next polyline.
            tempPathCoordList = 1;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e("ida","onDestroy");
        // Ends the playback loop, then stops polling and clears the loaded points; the map view
        // gets its matching onDestroy.
        isShow=false;
        stopPlay(true,false);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
    /**
     * Maps vehicleMode 0 to 4 to their string resources; any other value shows hover_wait.
     */
    private int switchMode(int typeInt)
    {
        int typeStr;
        switch (typeInt)
        {
            case 0:
                typeStr=R.string.vemode_attitude_to_keep;
                break;
            case 1:
                typeStr=R.string.vemode_gnss_assist;
                break;
            case 2:
                typeStr=R.string.position_retention;
                break;
            case 3:
                typeStr=R.string.autonomous_operation;
                break;
            case 4:
                typeStr=R.string.highly_maintained;
                break;
            default:
                typeStr=R.string.hover_wait;
        }
        return typeStr;
    }

}
