/*
 * Turns scan data from Bluetooth, cell, location and Wi-Fi collectors into periodic network
 * location requests, and passes the results and status to a listener. A caller gets the shared
 * instance, calls init with a Builder, then requestLocationUpdate to register with the collectors
 * and schedule run on a one-thread executor. Collector callbacks store the latest time-limited
 * data, and each tick in sendData reads only the still-valid parts and sends them through
 * NlpNetProxy. The NLP switch, the isInit and isStart flags and the scheduled future together
 * decide whether ticks send anything, and close tears everything down and clears the singleton.
 */
package com.qx.wz.nlp.bll;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.collect.CollectConfig;
import com.qx.wz.collect.dal.CellModel;
import com.qx.wz.collect.dal.CollectOptions;
import com.qx.wz.collect.dal.CollectProxyModel;
import com.qx.wz.collect.dal.CollectProxyModelFactory;
import com.qx.wz.collect.dal.ICollectDataChangeListener;
import com.qx.wz.collect.dal.bean.TimeOutDataBean;
import com.qx.wz.collect.data.Bt;
import com.qx.wz.collect.data.Cdma;
import com.qx.wz.collect.data.Cell;
import com.qx.wz.collect.data.Gsm;
import com.qx.wz.collect.data.Location;
import com.qx.wz.collect.data.Lte;
import com.qx.wz.collect.data.Umts;
import com.qx.wz.collect.data.Wifi;
import com.qx.wz.collect.observable.ObservableField;
import com.qx.wz.collect.thread.QxThreadPool;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.nlp.bean.CellIdsBean;
import com.qx.wz.nlp.bean.ConfigBean;
import com.qx.wz.nlp.location.NlpLocationListener;
import com.qx.wz.nlp.location.ServiceRequest;
import com.qx.wz.nlp.utils.NlpConfig;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Acts as collector listener, scheduled task, location callback relay and NLP switch observer at
 * once, so the same object is handed to the collect models, the thread pool, NlpNetProxy and the
 * switch.
 */
public final class NlpBizCenter implements ICollectDataChangeListener<TimeOutDataBean>,
        Runnable, NlpLocationListener,
        ObservableField.DataChangListener<Boolean> {

    private static final String TAG = "[NlpBizCenter]";
    /**
     * Shared by all instances; with a single thread, scheduled sendData runs for this executor
     * never overlap each other.
     */
    private static final ScheduledExecutorService sendDataExecutorService
            = Executors.newScheduledThreadPool(1);
    /**
     * Period of the current schedule, starting at -1 so the first real interval never matches it;
     * stop does not reset it, so onDataChang and later starts can still read it.
     */
    private long lastIntervalTime = -1;
    /**
     * Smallest period a request may ask for, and also the initial delay before the first scheduled
     * run.
     */
    private final long MIN_INTERVAL_TIME = 1000L;
    private Future future;
    private static NlpBizCenter sInstance;
    private NlpNetProxy mNlpNetProxy;
    protected Context mContext;
    protected String mAppKey;
    protected String mDeviceId;
    protected String mDeviceType;
    protected String mAppSecret;
    /**
     * Volatile because setData writes it from the caller's thread while sendData reads and clears
     * it on the executor thread.
     */
    private volatile Location receiveLocation;
    //如果正在request已经发送请求，在sendData中会置true，在sendData执行完后会置false
    private boolean isInSendData;
    private NlpLocationListener nlpLocationListener;
    private CollectProxyModel assistModel;//gnss
    private CollectProxyModel btModel;//bt
    private CollectProxyModel cellModel;//cell
    private CollectProxyModel glpModel;//location
    private CollectProxyModel wifiCollectModel;//wifi
    private NlpData nlpData;
    private boolean isStart;
    private boolean isInit;
    private NlpServerConfig mNlpServerConfig;
    /**
     * Cell id strings from the most recent sendData, rebuilt on every send and copied into each
     * status bundle.
     */
    private ArrayList<String> lastCellList;

    private NlpBizCenter() {
        nlpData = new NlpData();
        lastCellList = new ArrayList<>();
    }

    /**
     * Instances made through the Builder run the private constructor first and copy the listener.
     */
    NlpBizCenter(Builder builder) {
        this();
        nlpLocationListener = builder.qxLocationListener;
        // Stores the context as given, while init replaces it with the application context;
        // create() does not build the net proxy, config or models, which exist only after init
        // runs.
        mContext = builder.context;
        mAppKey = builder.appKey;
        mAppSecret = builder.appSecret;
        mDeviceId = builder.deviceId;
        mDeviceType = builder.deviceType;
    }

    /**
     * Lazily creates the shared instance with the private constructor, so its fields stay empty
     * until init is called; after close clears sInstance, the next call makes a fresh object.
     */
    public static synchronized NlpBizCenter getInstance() {
        if (null == sInstance) {
            synchronized (NlpBizCenter.class) {
                if (null == sInstance) {
                    sInstance = new NlpBizCenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads mContext, so it must run after init has assigned it; init calls it last for that
     * reason.
     */
    private void initManager() {
        // biz types: 1001 assist, 1002 bt, 1003 cell, 1004 location, 1005 wifi
        btModel = CollectProxyModelFactory.build(mContext, 1002);
        cellModel = CollectProxyModelFactory.build(mContext, 1003);
        glpModel = CollectProxyModelFactory.build(mContext, 1004);
        wifiCollectModel = CollectProxyModelFactory.build(mContext, 1005);
        assistModel = CollectProxyModelFactory.build(mContext, 1001);
    }

    /**
     * Both the network proxy and the server config get the application context, so they do not
     * hold on to an activity; the proxy receives this as its location listener.
     */
    private void initNlp(Builder builder) {
        mNlpNetProxy = new NlpNetProxy(this,
                builder.context.getApplicationContext(),
                builder.appKey,
                builder.appSecret,
                builder.deviceId,
                builder.deviceType);
        mNlpServerConfig = new NlpServerConfig(builder.context.getApplicationContext());
        mNlpServerConfig.init(builder.context.getApplicationContext(),
                builder.appKey,
                builder.appSecret,
                builder.deviceId,
                builder.deviceType);
    }

    /**
     * Runs at most once until close resets isInit; a second call, or a null builder, returns
     * without changing anything. The order matters: fields first, then the net objects, then the
     * collect models that need mContext.
     */
    public synchronized void init(Builder builder) {
        BLog.d(TAG, "init");
        if (null == builder || isInit) {
            return;
        }
        isInit = true;
        mContext = builder.context.getApplicationContext();
        mAppKey = builder.appKey;
        mAppSecret = builder.appSecret;
        mDeviceId = builder.deviceId;
        mDeviceType = builder.deviceType;
        nlpLocationListener = builder.qxLocationListener;
        BLog.d(TAG,"NlpConfig.MODEL_NLP_SWICH:"+NlpConfig.MODEL_NLP_SWICH);
        initNlp(builder);
        initManager();
    }

    /**
     * Forwards assistance data to the proxy only when the proxy exists and the payload is
     * non-null; getData is an unchecked cast, so a payload of another type fails only when the map
     * is used.
     */
    private void setAssit(Object assistData) {
        if (null == mNlpNetProxy) {
            return;
        }
        if (assistData == null) {
            return;
        }
        HashMap<String, String> map = getData(assistData);
        if (null == map) {
            return;
        }
        mNlpNetProxy.initAssit(map);
        //gnss 辅助数据
    }

    public void requestLocationUpdate(ServiceRequest request) {
        start(request);
    }

    public void removeLocationUpdate() {
        stop();
    }

    /**
     * Only acts after a successful init; it stops updates first so no scheduled run or collector
     * callback uses the proxy or models being released, and then clears the singleton.
     */
    public synchronized void close() {
        BLog.d(TAG, "close");
        if (!isInit) {
            return;
        }
        isInit = false;
        FutureSwitch.release();
        stop();
        if (null != mNlpNetProxy) {
            BLog.d(TAG, "activity point anlp release");
            mNlpNetProxy.release();
            mNlpNetProxy = null;
        }
        if (mNlpServerConfig != null) {
            mNlpServerConfig.release();
            mNlpServerConfig = null;
        }
        releaseModel();
        BLog.d(TAG, "set sInstance null");
        sInstance = null;
    }

    /**
     * Picks the period, pushes any extra options to FutureSwitch, then schedules; isStart is set
     * afterwards, so the first call takes the full registration branch in start(interval).
     */
    private synchronized void start(ServiceRequest request) {
        BLog.d(TAG, "start");
        long interval = getInterval(request);
        // A null request, like one without options, passes null to the switch config.
        FutureSwitch.updateConfig(request == null || request.requestOptions == null?null:
                request.requestOptions.getExtra());
        BLog.d(TAG, "switch:"+CollectConfig.MODEL_WIFI_SWICH.getValue()+","
                +CollectConfig.MODEL_CELL_SWICH.getValue()+","
                +CollectConfig.MODEL_BT_SWICH.getValue()+","
                +CollectConfig.MODEL_GLP_LOCATION_SWICH.getValue());
        // isStart becomes true even when start(interval) returned early because the NLP switch was
        // off; run then ticks are absent until a later start or switch change.
        start(interval);
        isStart = true;
    }

    /**
     * 根据switch 请求数据
     * @param interval
     */
    private synchronized void start(long interval) {
        // With the NLP switch off nothing is registered or scheduled.
        if (!NlpConfig.MODEL_NLP_SWICH.getValue()) {
            return;
        }
        // A running session with a new period is only rescheduled, leaving the collector listeners
        // in place; otherwise listeners, schedule and switch observer are all set up. A repeat
        // start with the same period also lands in the else branch and re-registers collectors.
        if (isStart && interval != lastIntervalTime) {
            updateInterval(MIN_INTERVAL_TIME, interval);
        } else {
            requestCollectDataChangeListener(interval);
            updateInterval(MIN_INTERVAL_TIME, interval);
            NlpConfig.MODEL_NLP_SWICH.addListener(this);
        }
    }

    /**
     * Requests below the minimum fall back to the configured default: an interval of 500 gives
     * NLP_INTERVAL_TIME, while 2000 is kept as 2000.
     */
    private long getInterval(ServiceRequest request) {
        return request != null &&
                request.getInterval() >= MIN_INTERVAL_TIME
                ? request.getInterval()
                : NlpConfig.NLP_INTERVAL_TIME.getValue();
    }

    private void updateInterval(long delay, long interval) {
        // Skips rescheduling only when the period is unchanged and a live future exists; after
        // stop sets future to null, a restart with the old period still schedules.
        if (lastIntervalTime == interval && (future != null && !future.isCancelled())) {
            BLog.d(TAG, "updateInterval:lastIntervalTime = " + lastIntervalTime
                    + " equal interval = " + interval + " do return ");
            return;
        }
        lastIntervalTime = interval;
        try {
            // Schedules run on the shared executor with a 1000 ms delay and the chosen period,
            // passing the previous future in as well; the returned future is kept for the next
            // update and for dispose.
            future = QxThreadPool.doInThreadPool(
                    sendDataExecutorService,
                    this,
                    delay,
                    interval,
                    QxThreadPool.MAX_QUQUE_COUNT,
                    future);
        } catch (Exception e) {
            BLog.e(TAG, e.toString());
        }
        BLog.d(TAG, "updateInterval:" + interval);
    }

    /**
     * Does nothing unless started; otherwise drops any pending received location, stops observing
     * the switch, unregisters from every collector and cancels the scheduled task.
     */
    private synchronized void stop() {
        BLog.d(TAG, "stop");
        if (!isStart) {
            return;
        }
        isStart = false;
        receiveLocation = null;
        NlpConfig.MODEL_NLP_SWICH.removeListener(this);
        removeCollectDataChangeListener();
        dispose();
    }

    /**
     * Builds one location request from the current snapshot; every failure is logged and swallowed
     * so the scheduled task keeps running, and the finally block always clears the busy flag.
     */
    private void sendData() {
        try {
            if (!NlpConfig.MODEL_NLP_SWICH.getValue()) {
                BLog.d(TAG, "nlp switch false");
                return;
            }
            BLog.d(TAG, "sendData");
            // Prevents a second send from starting while one is still inside this method.
            if (isInSendData) {
                BLog.e(TAG, "isInSendData");
                return;
            }
            isInSendData = true;
            List<Bt> btList = getTimeOutData(nlpData.getBtList());
            HashMap<String, List<Cell>> cellMap = getTimeOutData(nlpData.getCellMap());
            Location location = null;
            // A location handed in through setData takes priority over the collected one and is
            // used for one send only, since it is cleared right after.
            if (receiveLocation != null) {
                location = receiveLocation;
            } else {
                location = getTimeOutData(nlpData.getLocation());
            }
            receiveLocation = null;
            List<Wifi> wifiList = getTimeOutData(nlpData.getWifiList());
            Wifi[] wifis = null;
            if (wifiList != null) {
                // at most 30 wifi entries are sent
                int length = wifiList.size() > 30 ?
                        30 : wifiList.size();
                // With 45 scan results, length is 30 and the first 30 entries are copied in list
                // order; fewer than 30 are copied in full.
                wifis = new Wifi[length];
                for (int i = 0; i < length; i++) {
                    wifis[i] = wifiList.get(i);
                }
            }
            // An empty Bluetooth list still becomes an empty array, unlike the cell lists below.
            Bt[] bts = btList == null ? null : btList.toArray(new Bt[btList.size()]);
            Gsm[] gsms = null;
            Cdma[] cdmas = null;
            Umts[] umtss = null;
            Lte[] ltes = null;
            if (cellMap != null) {
                List<Cell> cdmaList = cellMap.get(CellModel.TYPE_CDMA);
                List<Cell> gsmList = cellMap.get(CellModel.TYPE_GSM);
                List<Cell> lteList = cellMap.get(CellModel.TYPE_LTE);
                List<Cell> umtsList = cellMap.get(CellModel.TYPE_UMTS);
                // Each cell type is looked up by its CellModel key and a missing or empty list
                // becomes null instead of an empty array.
                cdmas = cdmaList == null || cdmaList.size() <= 0 ?
                        null : cdmaList.toArray(new Cdma[cdmaList.size()]);
                gsms = gsmList == null || gsmList.size() <= 0 ?
                        null : gsmList.toArray(new Gsm[gsmList.size()]);
                ltes = lteList == null || lteList.size() <= 0 ?
                        null : lteList.toArray(new Lte[lteList.size()]);
                umtss = umtsList == null || umtsList.size() <= 0 ?
                        null : umtsList.toArray(new Umts[umtsList.size()]);
            }
            // Records the ids of the cells being sent so onStatusChanged can report them.
            updateCellIdList(gsms,cdmas,umtss,ltes);
            ConfigBean bean = new ConfigBean();
            // The address flag is read from FutureSwitch on each send, so config changes made in
            // start take effect on the next tick.
            bean.address_flag = FutureSwitch.address_flag;
            BLog.d(TAG,"address_flag:"+bean.address_flag);
            mNlpNetProxy.requestLocation(gsms, cdmas, umtss,ltes, wifis, bts, location,bean);
        } catch (Exception e) {
            BLog.e(TAG, "senddata:" + e.toString());
        } finally {
            BLog.d(TAG, "isInSendData turn to false");
            isInSendData = false;
        }
    }

    private void logSendData(Object[] data) {
        if (null == data || data.length == 0) {
            return;
        }
        for (Object info : data) {
            if (info != null) {
                BLog.d(TAG, info.toString());
            }
        }
    }

    /**
     * Returns a copy so a bundle handed to the listener is not changed when the next send clears
     * and refills lastCellList.
     */
    private ArrayList<String> getLastCellList() {
        return new ArrayList<String>(lastCellList);
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        BLog.i(TAG,"finalize");
    }

    /**
     * Holds the latest collected bean per data type; each setter replaces the previous bean, and
     * sendData reads them through getValidData so data past its time-out is left out.
     */
    private static class NlpData {
        private TimeOutDataBean<List<Bt>> btList;
        private TimeOutDataBean<HashMap<String, List<Cell>>> cellMap;
        private TimeOutDataBean<Location> location;
        private TimeOutDataBean<List<Wifi>> wifiList;

        public TimeOutDataBean<List<Bt>> getBtList() {
            return btList;
        }

        public void setBtList(TimeOutDataBean<List<Bt>> btList) {
            this.btList = btList;
        }

        public TimeOutDataBean<HashMap<String, List<Cell>>> getCellMap() {
            return cellMap;
        }

        public void setCellMap(TimeOutDataBean<HashMap<String, List<Cell>>> cellMap) {
            this.cellMap = cellMap;
        }

        public TimeOutDataBean<Location> getLocation() {
            return location;
        }

        public void setLocation(TimeOutDataBean<Location> location) {
            this.location = location;
        }

        public TimeOutDataBean<List<Wifi>> getWifiList() {
            return wifiList;
        }

        public void setWifiList(TimeOutDataBean<List<Wifi>> wifiList) {
            this.wifiList = wifiList;
        }

        public void release() {
            setBtList(null);
            setCellMap(null);
            setLocation(null);
            setWifiList(null);
        }
    }

    /**
     * Cancels the scheduled send and forgets the future, which also lets updateInterval schedule
     * again with the same period.
     */
    private void dispose() {
        QxThreadPool.cancel(future);
        future = null;
    }

    /**
     * Called by the collect models with their biz type; only the newest bean per type is kept,
     * overwriting the last one.
     */
    @Override
    public void onCollectDataChange(int bizType, TimeOutDataBean o) {
        // Collected data is ignored while nlpData is null.
        if (nlpData == null || o == null) {
            return;
        }
        switch (bizType) {
            case 1001:
                //gnss 辅助数据
                setAssit(o.getData());
                // Assistance data is taken once: after the first delivery the assist model is
                // unregistered, and it is registered again only by a later start or switch change.
                if (assistModel != null) {
                    assistModel.removeCollectDataChangeListener();
                }
                break;
            case 1002:
                // The cast to the Bluetooth bean type is unchecked, so a mismatched payload
                // surfaces later in sendData, where the exception is caught.
                TimeOutDataBean<List<Bt>> bts = getData(o);
                nlpData.setBtList(bts);
                break;
            case 1003:
                TimeOutDataBean<HashMap<String, List<Cell>>> cells = getData(o);
                nlpData.setCellMap(cells);
                break;
            case 1004:
                TimeOutDataBean<Location> location = getData(o);
                nlpData.setLocation(location);
                break;
            case 1005:
                TimeOutDataBean<List<Wifi>> wifies = getData(o);
                nlpData.setWifiList(wifies);
                break;
            default:
                break;
        }
    }

    private void requestCollectDataChangeListener(long interval) {
        // Every collector gets the same period as the send schedule and a 10-second data time-out.
        CollectOptions options = new CollectOptions()
                .setTimeInterval(interval)
                .setTimeOut(10 * 1000L);
        requestCollectDataChangeListener(options, assistModel);
        requestCollectDataChangeListener(options, btModel);
        requestCollectDataChangeListener(options, cellModel);
        requestCollectDataChangeListener(options, glpModel);
        requestCollectDataChangeListener(options, wifiCollectModel);
    }

    private void requestCollectDataChangeListener(CollectOptions options, CollectProxyModel model) {
        if (model == null || options == null) {
            return;
        }
        model.requestCollectDataChangeListener(options, this);
    }

    /**
     * Unregisters from all five models; null models, as after releaseModel, are skipped.
     */
    private void removeCollectDataChangeListener() {
        removeCollectDataChangeListener(new CollectProxyModel[]{assistModel, btModel,
                cellModel,
                glpModel, wifiCollectModel});
    }

    /**
     * Only drops references; listeners are expected to have been removed by stop beforehand, as
     * close does.
     */
    private void releaseModel() {
        assistModel = null;
        btModel = null;
        cellModel = null;
        glpModel = null;
        wifiCollectModel = null;
    }

    private void removeCollectDataChangeListener(CollectProxyModel[] models) {
        if (models == null) {
            return;
        }
        final int modelCount = models.length;
        for (int modelIndex = 0; modelIndex < modelCount; modelIndex++) {
            CollectProxyModel model = models[modelIndex];
            if (model == null) {
                continue;
            }
            model.removeCollectDataChangeListener();
        }
    }

    /**
     * Yields null both for a missing bean and for whatever getValidData returns when the data is
     * no longer valid.
     */
    private <T> T getTimeOutData(TimeOutDataBean<T> beanT) {
        if (null == beanT) {
            return null;
        }
        return beanT.getValidData();
    }

    /**
     * Clears first, so when a send has no cells the list ends up empty; order is GSM, CDMA, UMTS,
     * then LTE, skipping null entries.
     */
    private void updateCellIdList(Gsm[] gsms,Cdma[] cdmas,Umts[] umtss,Lte[] ltes) {
        lastCellList.clear();
        if(gsms != null && gsms.length>0) {
            for(Gsm gsm:gsms) {
                if(gsm != null) {
                    lastCellList.add(new CellIdsBean(gsm).toString());
                }
            }
        }
        if(cdmas != null && cdmas.length>0) {
            for(Cdma cdma:cdmas) {
                if(cdma != null) {
                    lastCellList.add(new CellIdsBean(cdma).toString());
                }
            }
        }
        if(umtss != null && umtss.length>0) {
            for(Umts umts:umtss) {
                if(umts != null) {
                    lastCellList.add(new CellIdsBean(umts).toString());
                }
            }
        }
        if(ltes != null && ltes.length>0) {
            for(Lte lte:ltes) {
                if(lte != null) {
                    lastCellList.add(new CellIdsBean(lte).toString());
                }
            }
        }
    }

    /**
     * The scheduled task sends only after init and while started, so runs left over after close or
     * stop do nothing.
     */
    @Override
    public void run() {
        if (isInit && isStart) {
            sendData();
        }
    }

    /**
     * Converts an Android Location from the bundle into the collector Location format for the next
     * send; any other value under "location" clears the pending location, and a null bundle throws
     * inside the try and is only logged.
     */
    public void setData(Bundle data) {
        BLog.d(TAG, "receive data");
        try {
            Parcelable locationObj = data.getParcelable("location");
            if (locationObj != null && locationObj instanceof android.location.Location) {
                android.location.Location location = (android.location.Location) locationObj;
                receiveLocation = new Location();
                receiveLocation.vaild = 1;
                receiveLocation.lat = location.getLatitude();
                receiveLocation.lon = location.getLongitude();
                receiveLocation.speed = location.getSpeed();
                // Android time is in milliseconds and this field is in seconds: 1500 ms becomes 1.
                receiveLocation.timestamp = location.getTime() / 1000;
                receiveLocation.alt = (float) location.getAltitude();
                receiveLocation.heading = location.getBearing();
                receiveLocation.acc = location.getAccuracy();
                Bundle extra = location.getExtras();
                if (extra != null) {
                    // fix_type is read from the location extras and stays unset when there are no
                    // extras.
                    receiveLocation.fix_type = extra.getInt("fix_type", 0);
                    BLog.d(TAG,"receiveLocation.fix_type:"+receiveLocation.fix_type);
                }
            } else {
                receiveLocation = null;
            }
        } catch (Exception e) {
            BLog.e(TAG, "setData:" + e.toString());
        }
    }

    /**
     * Relays proxy results to the listener from the builder; without one the result is only
     * logged.
     */
    @Override
    public void onLocationChanged(QxLocation location) {
        if (nlpLocationListener != null) {
            nlpLocationListener.onLocationChanged(location);
            BLog.d(TAG, "onLocationChanged:" + location.getLatitude() + "," + location.getLongitude());
        } else {
            BLog.d(TAG, "nlpLocationListener null");
        }
    }

    @Override
    public void onStatusChanged(int level, Bundle extras) {
        if(extras == null) {
            extras = new Bundle();
        }
        // The cell list is always added, even to a bundle passed in by the caller, before the
        // listener check.
        extras.putStringArrayList("cell_list",getLastCellList());
        // As in onLocationChanged, the status is dropped when no listener is set.
        if (nlpLocationListener != null) {
            nlpLocationListener.onStatusChanged(level,extras);
        }
    }

    /**
     * Reacts to the NLP switch: turning it on during a running session re-registers collectors
     * with the last period, while turning it off, or any change while stopped, unregisters them;
     * the scheduled task is left alone either way.
     */
    @Override
    public void onDataChang(Boolean data) {
        if (data && isStart) {
            BLog.d(TAG, "onDataChang nlp switch requestCollectDataChangeListener");
            requestCollectDataChangeListener(lastIntervalTime);
        } else {
            BLog.d(TAG, "onDataChang nlp switch removeCollectDataChangeListene");
            removeCollectDataChangeListener();
        }
    }

    /**
     * Unchecked generic cast; null passes through as null and the real type is checked only when
     * the value is used.
     */
    private <T> T getData(Object data) {
        return data == null ? null : (T) data;
    }

    /**
     * Collects the credentials and listener for init or create; the setters for context, app key,
     * app secret, device id and device type throw on null or blank input through the utility
     * checks.
     */
    public static final class Builder {
        private Context context;
        private String appKey;
        private String appSecret;
        private String deviceId;
        private String deviceType;
        private String serialPath;
        private String logPath;
        private String type;
        private String provider;
        private int scenario;
        private NlpLocationListener qxLocationListener;

        public Builder() {
        }

        public Builder context(Context val) {
            context = ObjectUtil.requireNonNull(val, "context == null");
            return this;
        }

        public Builder appKey(String val) {
            appKey = StringUtil.requireNotBlank(val, "appKey is blank");
            return this;
        }

        public Builder appSecret(String val) {
            appSecret = StringUtil.requireNotBlank(val, "appSecret is blank");
            return this;
        }

        public Builder deviceId(String val) {
            // The value is checked first and then stored unchanged, the same result as the other
            // validated setters.
            StringUtil.requireNotBlank(val, "deviceId is blank");
            deviceId = val;
            return this;
        }

        public Builder deviceType(String val) {
            deviceType = StringUtil.requireNotBlank(val, "deviceType is blank");
            return this;
        }

        public Builder serialPath(String val) {
            serialPath = val;
            return this;
        }

        public Builder logPath(String val) {
            logPath = val;
            return this;
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        Builder scenario(int scenario) {
            this.scenario = scenario;
            return this;
        }
        public Builder qxLocationListener(NlpLocationListener locationListener) {
            qxLocationListener = locationListener;
            return this;
        }
        /**
         * Builds a separate instance that does not become the shared singleton and has no proxy or
         * collect models until init is called on it.
         */
        public NlpBizCenter create() {
            return new NlpBizCenter(this);
        }
    }
}
