/*
 * Exposes a location API whose calls are forwarded onto one background HandlerThread, so all work
 * with the location service and the listener map runs in order on that thread. Each public method
 * logs, packs its arguments into a Message and posts it; ForwardCallback unpacks the message by
 * code and calls the matching do- method, so argument positions in the sender and in the callback
 * must agree. The constructor posts MSG_OPEN before returning, so doOpen creates the service and
 * listener map before any later message is handled. Listeners are wrapped in ListenerTransport
 * objects kept in a map keyed by the caller's listener; the service calls a transport, which
 * re-posts each callback onto the listener's own Looper.
 */
package com.qx.wz.nlp.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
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
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QxNlpLocationManager {

    /**
     * Provider names; NETWORK_PROVIDER is the default that Options.Builder assigns.
     */
    public static final String NETWORK_PROVIDER = "network";

    public static final String GPS_PROVIDER = "gps";

    public static final String MOCK_PROVIDER = "mock";

    public static final String DEVICE_PROVIDER = "device";

    private static final String TAG = "NLPLM";

    /**
     * Message codes switched on by ForwardCallback; each must be distinct, or one request would be
     * dispatched as another.
     */
    private static final int MSG_OPEN = 100;

    private static final int MSG_INIT = 101;

    private static final int MSG_REQUEST_LOCATION_UPDATES = 102;

    private static final int MSG_REQUEST_LOCATION_UPDATES_BY_OPTIONS = 103;

    private static final int MSG_REMOVE_UPDATES = 104;

    private static final int MSG_CLOSE = 105;

    private static final int MSG_SET_POSITION_MODE = 106;

    private static final int MSG_SEND_DATA = 107;

    private Context mContext;

    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance
     * published by another thread.
     */
    private static volatile QxNlpLocationManager sInstance = null;

    /**
     * Bound to the background thread's looper; every public method copies it into a local and
     * gives up if it is null.
     */
    private Handler mForwardHandler;

    /**
     * Static and replaced with a new empty map on each doOpen, then cleared in doClose; it is
     * guarded by locking on the map itself, because ListenerTransport.onStatusChanged may remove
     * entries from whichever thread the service calls it on.
     */
    private static HashMap<NlpLocationListener, ListenerTransport> mListeners;

    /**
     * Copied from Options in doInit and used as the provider for every later ServiceRequest.
     */
    private String mProvider;

    private NlpLocationManagerService mQxService;

    public static final String TYPE_GLP = "QXGLP";

    private QxNlpLocationManager() {
        // A dedicated looper thread serialises every do- method, so none of them needs locks
        // except around mListeners.
        HandlerThread ht = new HandlerThread("nlp-location-manager");
        ht.start();
        this.mForwardHandler = new Handler(ht.getLooper(), new ForwardCallback());
        Message.obtain(mForwardHandler, MSG_OPEN).sendToTarget();
    }

    /**
     * Double-checked locking: only the first caller pays for synchronization, and only one
     * manager, and so one background thread, is ever created.
     */
    public static QxNlpLocationManager getInstance() {
        if (sInstance == null) {
            synchronized (QxNlpLocationManager.class) {
                if (sInstance == null) {
                    sInstance = new QxNlpLocationManager();
                }
            }
        }
        return sInstance;
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",})
    public void init(Options options) {
        // Runs synchronously on the caller's thread before the log lines below, so the
        // sJavaLogFolder they print is already the new folder; everything else in init happens
        // later on the background thread.
        initFolderPath(options);
        // Debug mode is forced off on each init, whatever it was set to before.
        Config.sIsDebug = false;
        String logTag = "version: 1.0,buildtime: 20200415-151931,isDebug: false,tag: 596daf5e26117ce6239833ed1545f111f87914d3";

        Log.w("qxsdk", logTag + " , sJavaLogFolder: " + Config.sJavaLogFolder);
        BLog.e("qxsdk", logTag);
        Log.w("qxsdk", "init,BuildConfig, mSerialPath:" + options.getSerialPath() + " sIsQxGlp: " + Config.sIsQxGlp);
        BLog.e("qxsdk", "init,BuildConfig, mSerialPath:" + options.getSerialPath()+ " sIsQxGlp: " + Config.sIsQxGlp);
        CloudLogUtil.saveAlways("11000", "options: " + options
                + ",version: 1.0,buildtime: 20200415-151931,tag: 596daf5e26117ce6239833ed1545f111f87914d3");
        BLog.e("11000", "options: " + options);

        Handler handler = mForwardHandler;
        if (ObjectUtil.isNull(handler)) {
            new IllegalStateException("QxNlpLocationManager has been closed").printStackTrace();
            return;
        }
        // Options travels as the message object and is validated only when doInit runs, so a null
        // options is reported later on the background thread.
        Message.obtain(handler, MSG_INIT, options).sendToTarget();
    }

    public void requestLocationUpdates(NlpLocationListener listener, RequestOptions requestOptions) {
        Handler handler = mForwardHandler;
        // A null requestOptions is rejected here, whereas a null listener is only rejected later
        // by doRequestLocationUpdates.
        if (ObjectUtil.isNull(requestOptions)) {
            new IllegalStateException("requestOptions is null!").printStackTrace();
            return;
        }
        if (ObjectUtil.isNull(handler)) {
            return;
        }
        // Order listener then options must match the two get calls in the
        // MSG_REQUEST_LOCATION_UPDATES_BY_OPTIONS case.
        List<Object> params = new ArrayList<>(2);
        params.add(listener);
        params.add(requestOptions);
        Message.obtain(handler, MSG_REQUEST_LOCATION_UPDATES_BY_OPTIONS, params).sendToTarget();
    }


    /**
     * Passes a null looper, which the background thread later turns into the main looper, so
     * callbacks default to the UI thread.
     */
    public void requestLocationUpdates(long minTime, float minDistance
            , NlpLocationListener listener) {
        requestLocationUpdates(minTime
                , minDistance, listener, null);
    }

    /**
     * Defaults singleShot to false.
     */
    public void requestLocationUpdates(long minTime, float minDistance
            , NlpLocationListener listener, Looper looper) {
        requestLocationUpdates(minTime
                , minDistance, listener, looper, false);
    }

    public void requestLocationUpdates(long minTime, float minDistance
            , NlpLocationListener listener, Looper looper, boolean singleShot) {
        CloudLogUtil.saveAlways("11002", "minTime: " + minTime
                + " minDistance: " + minDistance + " listener: " + listener
                + " looper: " + looper + " singleshot: " + singleShot);
        BLog.e("11002", "minTime: " + minTime
                + " minDistance: " + minDistance + " listener: " + listener
                + " looper: " + looper + " singleshot: " + singleShot);
        Handler handler = mForwardHandler;
        if (ObjectUtil.isNull(handler)) {
            new IllegalStateException("QxNlpLocationManager has been closed").printStackTrace();
            return;
        }
        // Order minTime, minDistance, listener, looper, singleShot matters, and the primitives are
        // boxed to Long, Float and Boolean; ForwardCallback casts them back by position, so a
        // reorder or a type change throws ClassCastException there.
        List<Object> params = new ArrayList<>(5);
        params.add(minTime);
        params.add(minDistance);
        params.add(listener);
        params.add(looper);
        params.add(singleShot);
        Message.obtain(handler, MSG_REQUEST_LOCATION_UPDATES, params).sendToTarget();
    }

    public void removeUpdates(NlpLocationListener listener) {
        CloudLogUtil.saveAlways("11004", "listener: " + listener);
        BLog.e("11004", "listener: " + listener);
        Handler handler = mForwardHandler;
        if (ObjectUtil.isNull(handler)) {
            return;
        }
        // Posting rather than removing directly keeps removal ordered after any request already
        // queued for the same listener.
        Message.obtain(handler, MSG_REMOVE_UPDATES, listener).sendToTarget();
    }

    public void close() {
        CloudLogUtil.saveAlways("11006", null);
        BLog.e("11006", "close");
        Handler handler = mForwardHandler;
        if (ObjectUtil.isNull(handler)) {
            return;
        }
        // Queued like everything else, so requests posted before close are handled before the
        // service is closed.
        Message.obtain(handler, MSG_CLOSE).sendToTarget();
    }


    /**
     * Reuses the existing transport when the listener is already registered, so the looper given
     * in a repeat request is ignored and the first request's looper keeps receiving callbacks.
     */
    private ListenerTransport wrapListener(NlpLocationListener listener, Looper looper) {
        synchronized (mListeners) {
            ListenerTransport transport = mListeners.get(listener);
            if (transport == null) {
                transport = new ListenerTransport(listener, looper);
            }
            mListeners.put(listener, transport);
            return transport;
        }
    }


    /**
     * The service is created only once per manager, but the listener map is replaced with an empty
     * one on every call.
     */
    private void doOpen() {
        if (mQxService == null) {
            mQxService = new NlpLocationManagerService();
        }
        mListeners = new HashMap<>();
    }

    /**
     * The context stored here is what doRemoveUpdates needs, so removals are ignored until init
     * has been handled.
     */
    private void doInit(Options options) {
        BLog.e("11001", "options: " + options);
        checkOptions(options);
        this.mContext = options.getContext();
        this.mProvider = options.getProvider();
        mQxService.init(options);
    }


    private void doRequestLocationUpdates(long minTime, float minDistance
            , NlpLocationListener listener, Looper looper, boolean singleShot) {
        BLog.e("11003", "minTime: " + minTime
                + " minDistance: " + minDistance + " listener: " + listener
                + " looper: " + looper + " singleshot: " + singleShot);
        if (ObjectUtil.isNull(listener)) {
            new IllegalArgumentException("listener == null").printStackTrace();
            return;
        }

        // Checks the count before wrapping, so with 21 listeners already held any further request
        // is dropped, even one for a listener that is already registered.
        if (mListeners.size() > 20) {
            new IllegalStateException("the maximum of NlpLocationListener is 20")
                    .printStackTrace();
            return;
        }
        // A null looper becomes the main looper, so the transport's handler never uses the
        // no-argument ListenerHandler constructor on this path.
        ListenerTransport transport = wrapListener(listener, looper == null
                ? Looper.getMainLooper() : looper);
        // No RequestOptions exist on this path, so null is passed and the provider is the one
        // captured at init.
        ServiceRequest request = ServiceRequest.createFromServiceProvider(mProvider,
                minTime, minDistance, null, singleShot);
        if (mQxService != null) {
            mQxService.requestLocationUpdates(request, transport);
        }
    }

    private void doRequestLocationUpdates(NlpLocationListener listener, RequestOptions requestOptions) {

        if (ObjectUtil.isNull(listener)) {
            new IllegalArgumentException("listener == null").printStackTrace();
            return;
        }

        if (mListeners.size() > 20) {
            new IllegalStateException("the maximum of NlpLocationListener is 20")
                    .printStackTrace();
            return;
        }

        // Fallbacks match RequestOptions' own defaults and apply only when requestOptions is null,
        // which the public method already rejects before posting.
        long minTime = 1000;
        float minDistance = 0;
        boolean singleShot = false;
        Looper looper = null;

        if (requestOptions != null) {
            looper = requestOptions.getLooper();
            minTime = requestOptions.getMinTime();
            minDistance = requestOptions.getMinDistance();
            singleShot = requestOptions.isSingleShot();
        }
        ListenerTransport transport = wrapListener(listener, looper == null
                ? Looper.getMainLooper() : looper);
        // The provider still comes from init; the request's own options travel alongside it to the
        // service.
        ServiceRequest request = ServiceRequest.createFromServiceProvider(mProvider,
                minTime, minDistance, requestOptions, singleShot);
        request.requestOptions = requestOptions;
        if (mQxService != null) {
            mQxService.requestLocationUpdates(request, transport);
        }

    }

    /**
     * Needs mContext for the package name handed to the service, so it does nothing before init or
     * after close.
     */
    private void doRemoveUpdates(NlpLocationListener listener) {
        BLog.e("11005", "listener: " + listener);
        if (ObjectUtil.isNull(listener)) {
            new IllegalArgumentException("listener == null").printStackTrace();
            return;
        }

        if (mContext == null) {
            new IllegalStateException("QxNlpLocationManager already closed").printStackTrace();
            return;
        }
        String packageName = mContext.getPackageName();
        ListenerTransport transport;
        // Removing under the map lock prevents a race with ListenerTransport removing the same
        // entry from a service thread.
        synchronized (mListeners) {
            transport = mListeners.remove(listener);
        }
        // An unknown listener, or one already dropped by a removelistener status, stops here
        // without calling the service.
        if (transport == null) {
            return;
        }
        if (mQxService != null) {
            mQxService.removeUpdates(transport, packageName);
        }
    }


    /**
     * Forwards mode and frequency to the service unchanged; nothing here checks their values.
     */
    private void doSetPositionMode(int mode, int freq) {
        if (mQxService != null) {
            mQxService.setPositionMode(mode, freq);
        }
    }

    /**
     * Closes the service, clears the listener map and nulls the context, so later removeUpdates
     * calls return early until init is handled again; the background thread and handler stay
     * alive.
     */
    private void doClose() {
        BLog.e("11007", "doClose");
        if (mQxService != null) {
            mQxService.close();
        }
        mListeners.clear();
        mContext = null;
    }


    private void checkOptions(Options options) {
        ObjectUtil.checkNonNull(options, "options == null");
    }


    /**
     * The no-argument constructor binds to the current thread's looper, and both constructors
     * route messages to an override supplied by ListenerTransport.
     */
    private static class ListenerHandler extends Handler {

        public ListenerHandler(Looper l) {
            super(l);
        }

        public ListenerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Adapts service callbacks onto the caller's thread: each callback becomes a Message on
     * mListenerHandler, and _handleMessage invokes the real listener on that handler's looper.
     */
    private static final class ListenerTransport implements NlpLocationListener {

        private static final int TYPE_LOCATION_CHANGED = 1;
        private static final int TYPE_STATUS_CHANGED = 2;
        private static final int TYPE_PROVIDER_ENABLED = 3;
        private static final int TYPE_PROVIDER_DISABLED = 4;
        private static final int TYPE_NMEA_CHANGED = 5;

        /**
         * A weak reference, so the transport does not itself keep the listener alive; the map key
         * still refers to the listener strongly while it is registered.
         */
        private WeakReference<NlpLocationListener> mListener;
        private final Handler mListenerHandler;

        ListenerTransport(NlpLocationListener listener, Looper looper) {
            this.mListener = new WeakReference<>(listener);
            if (looper == null) {
                this.mListenerHandler = new ListenerHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        _handleMessage(msg);
                    }
                };
            } else {
                this.mListenerHandler = new ListenerHandler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        _handleMessage(msg);
                    }
                };
            }
        }

        @Override
        public void onLocationChanged(QxLocation location) {
            // Re-posting means the app listener runs on its own looper, not on the thread the
            // service delivered from.
            Message msg = Message.obtain();
            msg.what = TYPE_LOCATION_CHANGED;
            msg.obj = location;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onStatusChanged(int status, Bundle extras) {
            // status 8000 with "removelistener" set: drop this listener instead of forwarding
            if (status == 8000 && extras != null && extras.getBoolean("removelistener")) {
                // Removes the entry for the listener this transport wraps; only the map changes
                // here, and the service is not told.
                synchronized (mListeners) {
                    mListeners.remove(mListener.get());
                }
                return;
            }
            Message msg = Message.obtain();
            msg.what = TYPE_STATUS_CHANGED;
            // Status and extras are packed together because a Message carries one object; extras
            // are left out when null, so getBundle later returns null.
            Bundle bundle = new Bundle();
            bundle.putInt("status", status);
            if (extras != null) {
                bundle.putBundle("extras", extras);
            }
            msg.obj = bundle;
            mListenerHandler.sendMessage(msg);
        }

        /**
         * Runs on the listener's looper; only location and status updates reach the listener, and
         * the other codes are ignored.
         */
        private void _handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_LOCATION_CHANGED:
                    QxLocation location = (QxLocation) msg.obj;
                    mListener.get().onLocationChanged(location);
                    break;
                case TYPE_NMEA_CHANGED:
                    break;
                case TYPE_PROVIDER_ENABLED:
                    break;
                case TYPE_PROVIDER_DISABLED:
                    break;
                case TYPE_STATUS_CHANGED:
                    Bundle bundle = (Bundle) msg.obj;
                    int status = bundle.getInt("status");
                    Bundle extra = bundle.getBundle("extras");
                    mListener.get().onStatusChanged(status, extra);
                    break;
            }
        }
    }

    /**
     * Runs on the background thread; each case casts msg.obj to the exact type its public sender
     * stored.
     */
    private final class ForwardCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_OPEN:
                    doOpen();
                    break;
                case MSG_INIT:
                    doInit((Options) message.obj);
                    break;
                case MSG_REQUEST_LOCATION_UPDATES:
                    List<Object> args = (List<Object>) message.obj;
                    doRequestLocationUpdates(
                            ((Long) args.get(0)).longValue(),
                            ((Float) args.get(1)).floatValue(),
                            (NlpLocationListener) args.get(2),
                            (Looper) args.get(3),
                            ((Boolean) args.get(4)).booleanValue());
                    break;
                case MSG_REQUEST_LOCATION_UPDATES_BY_OPTIONS:
                    List<Object> listenerAndOptions = (List<Object>) message.obj;
                    doRequestLocationUpdates((NlpLocationListener) listenerAndOptions.get(0),
                            (RequestOptions) listenerAndOptions.get(1));
                    break;
                case MSG_REMOVE_UPDATES:
                    doRemoveUpdates((NlpLocationListener) message.obj);
                    break;
                case MSG_CLOSE:
                    doClose();
                    break;
                case MSG_SET_POSITION_MODE:
                    // Missing "mode" or "freq" keys read as 0 from the Bundle.
                    Bundle bundle = (Bundle) message.obj;
                    int cmd = bundle.getInt("mode");
                    int arg = bundle.getInt("freq");
                    doSetPositionMode(cmd, arg);
                    break;

                case MSG_SEND_DATA:
                    // The instanceof test also fails on null, so anything other than a Bundle is
                    // silently ignored.
                    if (message.obj != null && message.obj instanceof Bundle) {
                        Bundle bundles = (Bundle) message.obj;
                        doSendData(bundles);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }


    /**
     * Sets both log folders: for example, a log path "/data/logs" and a package "com.example.app"
     * give sLogFolder "/data/logs" and sJavaLogFolder "/data/logs/com.example.app/"; a blank or
     * null path uses an "nlp" folder under external storage instead.
     */
    private void initFolderPath(Options options) {
        // Any exception, such as a null context, is swallowed so that init still continues with
        // its logging and posting.
        try {
            if (options != null) {
                if (!StringUtil.isBlank(options.getLogPath())) {
                    Config.sLogFolder = options.getLogPath();
                    Config.sJavaLogFolder = Config.sLogFolder
                            + File.separator + options.getContext().getPackageName() + File.separator;
                } else {
                    Config.sLogFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nlp";
                    Config.sJavaLogFolder = Config.sLogFolder
                            + File.separator + options.getContext().getPackageName() + File.separator;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 发送数据给定位服务，只保留最新一条待发送的数据
     */
    public void sendData(Bundle bundle) {
        Handler handler = mForwardHandler;
        if (ObjectUtil.isNull(handler)) {
            new IllegalStateException("QxNlpLocationManager has been closed").printStackTrace();
            return;
        }
        // Drops any MSG_SEND_DATA that has not been handled yet, so three calls made while the
        // thread is busy deliver only the third bundle.
        handler.removeMessages(MSG_SEND_DATA);
        Message msg = Message.obtain(handler, MSG_SEND_DATA, bundle);
        msg.sendToTarget();
    }

    /**
     * Runs on the background thread and hands the bundle to the service.
     */
    private void doSendData(Bundle bundle) {
        mQxService.sendData(bundle);
    }

}
