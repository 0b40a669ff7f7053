/*
 * A process-wide singleton that accepts location SDK calls on any thread and replays them in order
 * on one private HandlerThread. Public methods log the call, pack their arguments into a Message
 * with a what code and post it; ForwardCallback unpacks each code and runs the matching private
 * method, which drives LocationManagerService. init does its checks and Config setup on the
 * caller's thread before posting, while context and provider are written only on the worker
 * thread. Each registered listener is wrapped in a ListenerTransport that reposts data-center
 * callbacks onto the listener's looper.
 */
package com.qx.wz.magic.location;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.RequiresPermission;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.config.Config;
import com.qx.wz.magic.datacenter.LocationManagerService;
import com.qx.wz.magic.device.DeviceIdHelper;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QxLocationManager {
    public static final int SOURCE_RAW_DATA = 1;
    public static final int SOURCE_HIGH_ACCURACY = 2;

    public static final int CONNECT_USB = 1;
    public static final int CONNECT_BLE = 2;
    public static final int CONNECT_WIFI = 3;
    public static final int CONNECT_INTERNAL_SERIAL = 4;

    // the following are used with setPositionMode
    public static final int QXWZ_POS_MODE_RTK = 1;
    public static final int QXWZ_POS_MODE_RTK_DR = 2;
    public static final int QXWZ_POS_MODE_CHIP = 3;
    public static final int QXWZ_REPORT_FREQ_0_1_HZ = 1;
    public static final int QXWZ_REPORT_FREQ_0_2_HZ = 2;
    public static final int QXWZ_REPORT_FREQ_1_HZ = 3;
    public static final int QXWZ_REPORT_FREQ_5_HZ = 4;
    public static final int QXWZ_REPORT_FREQ_10_HZ = 5;

    public static final int APPLY_SCENE_ANYWHERE = 0;
    public static final int APPLY_SCENE_AUTOROOF = 1;
    public static final int APPLY_SCENE_AUTOINSIDE = 2;
    public static final int APPLY_SCENE_BIKE = 3;
    public static final int APPLY_SCENE_CAMERA = 4;
    public static final int APPLY_SCENE_WATCH = 5;

    public static final String DEVICE_PROVIDER = "device";
    public static final String GPS_PROVIDER = "gps";
    public static final String GNSS_PROVIDER = "gnss";
    public static final String COMMON_PROVIDER = "common";
    public static final String MOCK_PROVIDER = "mock";

    public static final String KEY_MODULE = "MODULE";
    public static final String KEY_BTNAME = "BTNAME";
    public static final String KEY_BTMAC = "BTMAC";
    public static final String MODULE_GMOUSE = "GMOUSE";
    public static final String MODULE_MC120M = "MC120M";
    public static final String MODULE_MC120A = "MC120A";
    public static final String MODULE_YUNZHUO = "YUNZHUO";
    public static final String MODULE_BEIJIA = "BEIJIA";

    /**
     * Codes accepted by getQxLocationService; any other value falls back to QxRtd.
     */
    public static int SERVICE_RTD = 1;
    public static int SERVICE_DR = 2;
    public static int SERVICE_RTD_DR = 3;

    public static final String TYPE_GLP = "QXGLP";

    private Context context;
    private String provider;
    /**
     * Volatile so the unsynchronized read in getInstance sees a fully built manager.
     */
    private static volatile QxLocationManager instance;
    private LocationManagerService dataCenter;
    /**
     * Maps each caller's listener to its transport; lookups and removals lock on the map because
     * ListenerTransport.onStatusChanged can remove entries from whatever thread calls it.
     */
    private static HashMap<QxLocationListener, ListenerTransport> transports;
    private Handler handler;

    /**
     * INIT is posted before anything else can be, and later posts queue behind it, so initState
     * has built the data center and listener map before any other message is handled.
     */
    private QxLocationManager() {
        HandlerThread handlerThread = new HandlerThread("qx-location-manager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new ForwardCallback());
        Message.obtain(handler, ForwardCallback.INIT).sendToTarget();
    }

    /**
     * Double-checked locking: the outer null test keeps later calls lock-free, and the inner one
     * stops two racing first callers from each building a manager and worker thread.
     */
    public static QxLocationManager getInstance() {
        if (instance == null) {
            synchronized (QxLocationManager.class) {
                if (instance == null) {
                    instance = new QxLocationManager();
                }
            }
        }
        return instance;
    }

    @RequiresPermission(allOf = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    public void init(Options options) {
        // Runs first so the log folders are set up before anything is logged; if configureLogging
        // catches an exception, Config keeps whatever it held.
        configureLogging(options);
        // Changes the caller's Options in place: the device id becomes whatever DeviceIdHelper
        // resolves, and a blank provider becomes "device".
        options = prepareOptions(options);
        // Throws IllegalArgumentException on the caller's thread for an unknown provider, so
        // nothing is posted; a null options reaches ObjectUtil.checkNonNull here, because the two
        // calls above skip null.
        validateProvider(options);
        Config.sIsDebug = false;
        DeviceIdHelper.count = 0;
        String infoStr = "version: " + "1.11.6.M"
                + ",buildtime: " + "20200415-151930"
                + ",isDebug: " + "false"
                + ",tag: " + "596daf5e26117ce6239833ed1545f111f87914d3";
        Log.w("qxsdk", infoStr + " , sJavaLogFolder: " + Config.sJavaLogFolder);
        BLog.e("qxsdk", infoStr);

        infoStr = "init," + "BuildConfig"
                + ", mSerialPath:" + options.getSerialPath()
                + " module:" + QxLocationManager.MODULE_MC120M
                + " ic" + ":" + "UBLOX"
                + " sIsQxGlp: " + Config.sIsQxGlp;
        Log.w("qxsdk", infoStr);
        BLog.e("qxsdk", infoStr);

        infoStr = "options: " + options
                + ","  + "version: " + "1.11.6.M"
                + ","  + "buildtime: " + "20200415-151930"
                + ","  + "tag: " + "596daf5e26117ce6239833ed1545f111f87914d3";
        CloudLogUtil.saveAlways("11000", infoStr);
        BLog.e("11000", "options: " + options);

        Handler workHandler = handler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }
        // Message 101 is handled by applyOptions on the worker thread, after any messages already
        // queued.
        Message.obtain(workHandler, 101, options).sendToTarget();
    }

    /**
     * The second argument is not used; this asks for minTime 1000 and minDistance 0, delivered on
     * the main looper and not single-shot.
     */
    public void requestLocationUpdates(QxLocationListener listener, Object obj) {
        requestLocationUpdates(1000, 0, listener);
    }

    public void requestLocationUpdates(long minTime, float minDistance,
                                       QxLocationListener listener) {
        requestLocationUpdates(minTime, minDistance, listener, null);
    }

    public void requestLocationUpdates(long minTime, float minDistance,
                                       QxLocationListener listener, Looper looper) {
        requestLocationUpdates(minTime, minDistance, listener, looper, false);
    }

    public void requestLocationUpdates(long minTime, float minDistance,
                                       QxLocationListener listener, Looper looper, boolean singleshot) {
        String infoStr = "minTime: " + minTime
                + " minDistance: " + minDistance
                + " listener: " + listener
                + " looper: " + looper
                + " singleshot: " + singleshot;
        CloudLogUtil.saveAlways("11002", infoStr);
        BLog.e("11002", infoStr);

        Handler workHandler = handler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }
        // Order matters: case 102 reads minTime, minDistance, listener, looper and singleshot back
        // by index 0 to 4, and the primitives travel boxed as Long, Float and Boolean, which the
        // casts there unbox.
        ArrayList payload = new ArrayList<>(5);
        payload.add(minTime);
        payload.add(minDistance);
        payload.add(listener);
        payload.add(looper);
        payload.add(singleshot);
        Message.obtain(workHandler, 102, payload).sendToTarget();
    }

    public void setPositionMode(int mode, int freq) {
        Handler workHandler = handler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }
        // The keys must match those read in case 105; mode and freq are passed on unchecked to
        // LocationManagerService.setMode.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putInt("freq", freq);
        Message.obtain(workHandler, 105, bundle).sendToTarget();
    }

    public void removeUpdates(final QxLocationListener listener) {
        CloudLogUtil.saveAlways("11004", "listener: " + listener);
        BLog.e("11004", "listener: " + listener);
        Handler workHandler = handler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }
        // Removal also runs on the worker thread, so it is ordered after any earlier request for
        // the same listener.
        Message.obtain(workHandler, 103, listener).sendToTarget();
    }

    public void close() {
        CloudLogUtil.saveAlways("11006", null);
        BLog.e("11006", "close");
        Handler workHandler = handler;
        if (ObjectUtil.isNull(workHandler)) {
            new IllegalStateException("QxLocationManager has been closed");
            return;
        }
        // CLOSE runs doClose on the worker thread; the thread itself keeps running, so later calls
        // are still posted and handled.
        Message.obtain(workHandler, ForwardCallback.CLOSE).sendToTarget();
    }

    /**
     * Returns the existing transport for a listener already held, so a repeat request keeps the
     * looper from the first one; the put then stores the same object again.
     */
    private ListenerTransport obtainTransport(QxLocationListener listener, Looper looper) {
        synchronized (transports) {
            ListenerTransport transport = transports.get(listener);
            if (transport == null) {
                transport = new ListenerTransport(listener, looper);
            }
            transports.put(listener, transport);
            return transport;
        }
    }

    /**
     * Builds a new holder on each call; for example, 3 gives QxDrRtd, while 0 or any other
     * unmatched code falls through to createDefaultService and gives QxRtd.
     */
    public Object getQxLocationService(int serviceType) {
        if (serviceType == SERVICE_RTD) {
            return new QxRtd();
        }
        if (serviceType == SERVICE_DR) {
            return new QxDr();
        }
        if (serviceType == SERVICE_RTD_DR) {
            return new QxDrRtd();
        }
        return createDefaultService();
    }

    /**
     * Runs on the worker thread one message at a time, so the private methods it calls never
     * overlap each other.
     */
    private final class ForwardCallback implements Handler.Callback {

        private static final int INIT = 100;
        private static final int CLOSE = 104;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case INIT:
                    initState();
                    break;

                case 101:
                    applyOptions((Options) msg.obj);
                    break;

                case 102:
                    List payload = (List) msg.obj;
                    long minTime = (long) payload.get(0);
                    float minDistance = (float) payload.get(1);
                    QxLocationListener listener = (QxLocationListener) payload.get(2);
                    Looper looper = (Looper) payload.get(3);
                    boolean singleshot = (boolean) payload.get(4);
                    requestUpdates(minTime, minDistance, listener, looper, singleshot);
                    break;

                case 103:
                    removeListener((QxLocationListener) msg.obj);
                    break;

                case 105: {
                    Bundle bundle = (Bundle) msg.obj;
                    int posMode = bundle.getInt("mode");
                    int reportFeq = bundle.getInt("freq");
                    applyPositionMode(posMode, reportFeq);
                }
                    break;
                case CLOSE:
                    QxLocationManager.this.doClose();
                    break;

                default:
                    break;
            }
            // Returning false lets Handler pass the message on to its own handleMessage, which
            // does nothing for a plain Handler.
            return false;
        }
    }

    /**
     * Keeps an existing data center but always starts a fresh listener map.
     */
    private void initState(){
        if (dataCenter == null) {
            dataCenter = new LocationManagerService();
        }
        transports = new HashMap<>();
    }

    private void applyOptions(Options options) {
        String infoStr = "options: " + options;
        BLog.e("11001", infoStr);
        // The provider was already checked by init on the caller's thread before this message was
        // posted.
        validateProvider(options);
        // removeListener needs context for the package name, and requestUpdates needs provider for
        // each ServiceRequest; until this message has run, both are null.
        context = options.getContext();
        provider = options.getProvider();
        dataCenter.initialize(options);
    }

    private void requestUpdates(long minTime, float minDistance, QxLocationListener listener,
                                Looper looper, boolean singleshot) {
        String infoStr = "minTime: " + minTime
                + " minDistance: " + minDistance
                + " listener: " + listener
                + " looper: " + looper
                + " singleshot: " + singleshot;
        BLog.e("11003", infoStr);
        if (ObjectUtil.isNull(listener)) {
            new IllegalArgumentException("listener == null").printStackTrace();
            return;
        }
        // The size test runs before the listener is looked up, so once the map holds 21 transports
        // even an already registered listener is refused; errors here are printed, not thrown,
        // because the caller's thread has already returned.
        if (transports.size() > 20) {
            new IllegalStateException("the maximum of QxLocationListener is 20").printStackTrace();
            return;
        }

        // A null looper means callbacks are delivered on the main thread.
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        ListenerTransport transport = obtainTransport(listener, looper);
        // Uses the provider stored by the last applyOptions, not one given with this request; a
        // request handled before any options message carries a null provider.
        ServiceRequest request = ServiceRequest.createFromServiceProvider(provider, minTime,
                minDistance, null, singleshot);
        // Local copy so the null test and the call see the same reference.
        LocationManagerService dataCenter = this.dataCenter;
        if (dataCenter != null) {
            dataCenter.requestLocationUpdates(request, transport);
        }
    }

    private void removeListener(QxLocationListener listener) {
        String infoStr = "listener: " + listener;
        BLog.e("11005", infoStr);
        if (ObjectUtil.isNull(listener)) {
            new IllegalArgumentException("listener == null").printStackTrace();
            return;
        }
        Context ctx = context;
        // Null both before the first applyOptions and after doClose, so in those states removal
        // only prints an error and leaves the map unchanged.
        if (ctx == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
            return;
        }
        String packageName = ctx.getPackageName();
        ListenerTransport transport;
        synchronized (transports) {
            transport = transports.remove(listener);
        }
        // A listener that was never registered, or was already removed, needs no call to the data
        // center.
        if (transport == null) {
            return;
        }
        LocationManagerService dataCenter = this.dataCenter;
        if (dataCenter != null) {
            dataCenter.removeLocationUpdates(transport, packageName);
        }
    }

    private void applyPositionMode(int posMode, int reportFeq) {
        LocationManagerService dataCenter = this.dataCenter;
        if (dataCenter != null) {
            dataCenter.setMode(posMode, reportFeq);
        }
    }

    /**
     * Stops the data center but keeps it, clears every transport and drops the context; provider
     * stays set, and a later options message calls initialize on the same data center.
     */
    private void doClose() {
        BLog.e("11007", "doClose");
        LocationManagerService dataCenter = this.dataCenter;
        if (dataCenter != null) {
            dataCenter.stop();
        }
        transports.clear();
        context = null;
    }

    /**
     * The comparison is case-sensitive against the values of the five provider constants, so null,
     * "" or "GPS" all end in IllegalArgumentException.
     */
    private void validateProvider(Options options) {
        ObjectUtil.checkNonNull(options, "options == null");

        String prov = options.getProvider();

        if (!("device".equals(prov)
                || "gps".equals(prov)
                || "mock".equals(prov)
                || "gnss".equals(prov)
                || "common".equals(prov))) {
            throw new IllegalArgumentException("illegal provider " + prov);
        }
    }

    /**
     * Sets the Java log folder. With no log path and type "QXGLP" it is the
     * DeviceIdHelper.resetMagicPath folder plus asdk_log; with no log path otherwise, that folder
     * plus the package name plus asdk_log. With a log path P it is P/<package>/asdk_log, so P
     * "/data/logs" and package "a.b" give "/data/logs/a.b/asdk_log". Any exception is caught and
     * ignored, leaving Config as far as it got.
     */
    private void configureLogging(Options options) {
        if (options != null) {
            try {
                // Set even when a log path is given, so the type also decides the sIsQxGlp value
                // that init logs.
                Config.sIsQxGlp = QxLocationManager.TYPE_GLP.equals(options.getType());
                if (StringUtil.isBlank(options.getLogPath())) {
                    if (Config.sIsQxGlp) {
                        Config.setRootPath();
                        Config.sLogFolder = DeviceIdHelper.resetMagicPath();
                        Config.sJavaLogFolder = Config.sLogFolder + File.separator + "asdk_log";
                    } else {
                        Config.setRootPath();
                        Config.sLogFolder = DeviceIdHelper.resetMagicPath();
                        Config.sJavaLogFolder = Config.sLogFolder
                                + File.separator + options.getContext().getPackageName()
                                + File.separator + "asdk_log";
                    }
                } else {
                    Config.sLogFolder = options.getLogPath();
                    Config.sJavaLogFolder = Config.sLogFolder + File.separator + options.getContext().getPackageName() + File.separator + "asdk_log";
                }
            }catch (Exception e) {

            }
        }
    }

    /**
     * Returns the same object it was given, changed in place; a null options passes through for
     * validateProvider to report.
     */
    private Options prepareOptions(Options options) {
        if (options != null) {
            // The final id comes from DeviceIdHelper, given the app context and the caller's id,
            // which is null if deviceId was never called on the builder.
            String devID = DeviceIdHelper.resolveDeviceId(options.getContext().getApplicationContext(), options.getDeviceId());
            options.setDeviceId(devID);
            if (StringUtil.isBlank(options.getProvider())) {
                options.setProvider(DEVICE_PROVIDER);
            }
        }
        return options;
    }

    /**
     * Sits between the data center and a caller's listener: each callback becomes a Message
     * handled on the transport's looper, where dispatchMessage calls the real listener. The
     * listener is held weakly, but while its entry stays in transports the map key keeps it
     * reachable.
     */
    private static final class ListenerTransport implements QxLocationListener {
        private WeakReference<QxLocationListener> listenerRef;
        private final Handler handler;

        /**
         * With a looper the handler runs on it; with none, Handler's no-argument constructor binds
         * to the looper of the thread creating the transport.
         */
        ListenerTransport(final QxLocationListener listener, Looper looper) {
            listenerRef = new WeakReference<>(listener);
            if (looper == null) {
                handler = new ListenerHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ListenerTransport.this.dispatchMessage(msg);
                    }
                };
            } else {
                handler = new ListenerHandler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        ListenerTransport.this.dispatchMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onNmeaReceived(String nmea) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = nmea;
            handler.sendMessage(msg);
        }

        @Override
        public void onLocationChanged(QxLocation location) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = location;
            handler.sendMessage(msg);
        }

        @Override
        public void onStatusChanged(int state, Bundle aux) {
            // Status 8000 with a true "removelistener" extra is not forwarded: the transport only
            // drops its own map entry, found through the listener it still refers to.
            if (state == 8000 &&
                    aux != null &&
                    aux.getBoolean("removelistener")) {
                synchronized (transports) {
                    transports.remove(listenerRef.get());
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 2;
                // Packs state and aux under the keys dispatchMessage reads; extras is left out
                // when aux is null, so the listener then receives null.
                Bundle bundle = new Bundle();
                bundle.putInt("status", state);
                if (aux != null) {
                    bundle.putBundle("extras", aux);
                }
                msg.obj = bundle;
                handler.sendMessage(msg);
            }
        }

        /**
         * what codes 1, 2 and 5 match the senders above; messages for a collected listener are
         * dropped.
         */
        private void dispatchMessage(Message msg) {
            QxLocationListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case 2: {
                    Bundle bundle = (Bundle) msg.obj;
                    int state = bundle.getInt("status");
                    Bundle aux = bundle.getBundle("extras");
                    listener.onStatusChanged(state, aux);
                }
                break;
                case 1: {
                    QxLocation qxLoc = (QxLocation) msg.obj;
                    listener.onLocationChanged(qxLoc);
                }
                break;
                case 3: {

                }
                break;
                case 4: {

                }
                break;
                case 5: {
                    String nmea = (String) msg.obj;
                    listener.onNmeaReceived(nmea);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Fallback for any code getQxLocationService does not match.
     */
    private Object createDefaultService() {
        return new QxRtd();
    }

    /**
     * Base for the transports' anonymous subclasses, which override handleMessage to call
     * dispatchMessage.
     */
    private static class ListenerHandler extends Handler {

        public ListenerHandler(Looper looper) {
            super(looper);
        }

        public ListenerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
