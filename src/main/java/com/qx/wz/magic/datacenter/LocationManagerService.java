/*
 * Runs all location-manager work on one HandlerThread. The public calls initialize,
 * requestLocationUpdates, removeLocationUpdates, setMode and stop only post messages, and
 * messageCallback runs the matching handler on that thread in posting order. Each listener maps to
 * a ListenerReceiver holding at most one UpdateRecord per provider, and every record is also
 * indexed in recordsByProvider so engine output can be routed by provider name. The BizProcessor
 * engine is built during init and reports back through EngineListener, which re-posts locations,
 * status and NMEA to the same thread for filtering and delivery. The state field enforces order:
 * init must come before requests, removals or close, and close returns to the uninitialized state
 * so init can run again.
 */
package com.qx.wz.magic.datacenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.qx.wz.biznet.util.ServerTimeUtil;
import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.common.code.SoStatus;
import com.qx.wz.common.config.Config;
import com.qx.wz.magic.device.DeviceIdHelper;
import com.qx.wz.magic.location.Options;
import com.qx.wz.magic.location.QxLocationListener;
import com.qx.wz.magic.location.ServiceRequest;
import com.qx.wz.utils.NetUtil;
import com.qx.wz.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocationManagerService {

    /**
     * Used by registerRecord in place of a null request; being static, this one instance is shared
     * by every registration made with a null request.
     */
    private static final ServiceRequest DEFAULT_REQUEST = new ServiceRequest();
    /**
     * Maps a listener to its receiver, keyed by the listener object itself, so registering the
     * same listener again reuses its existing receiver.
     */
    private final HashMap<Object, LocationManagerService.ListenerReceiver> receiversByListener = new HashMap();
    /**
     * Maps a provider name to the records that want it. UpdateRecord's constructor adds entries
     * and UpdateRecord.unregister removes them, and location, status and NMEA delivery all look up
     * their targets here.
     */
    private final HashMap<String, ArrayList<LocationManagerService.UpdateRecord>> recordsByProvider = new HashMap();
    /**
     * Held by the delivery loops, handleRemove and binderDied. handleRequest changes the maps
     * without it but runs on the same worker thread as the delivery loops.
     */
    private final Object lock = new Object();
    private Options options;
    /**
     * 10 means not initialized and is set again by handleClose; 11 follows init, 12 a request and
     * 13 a removal. handleInit proceeds only from 10, while request, remove and close are refused
     * in 10.
     */
    private int state = 10;
    /**
     * Set to false when an availability message carries true, and back to true on init, on close
     * and on a false availability message.
     */
    private volatile boolean available = true;
    private volatile boolean pending = false;
    /**
     * Routes each message code to its handler. Because every handler runs on the one worker
     * thread, handlers never run at the same time as each other.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch(message.what) {
                case 20:
                    LocationManagerService.this.handleInit((Options)message.obj);
                    break;
                case 21:
                    // Request and listener arrive as the two-element list built by
                    // requestLocationUpdates, request at index 0 and listener at index 1.
                    List<Object> requestObj = (List)message.obj;
                    ServiceRequest request = (ServiceRequest)requestObj.get(0);
                    QxLocationListener locationListener = (QxLocationListener)requestObj.get(1);
                    LocationManagerService.this.handleRequest(request, locationListener);
                    break;
                case 22:
                    QxLocationListener listener = (QxLocationListener)message.obj;
                    LocationManagerService.this.handleRemove(listener);
                    break;
                case 23:
                    LocationManagerService.this.handleClose();
                    break;
                case 24:
                    LocationManagerService.this.onAvailabilityChanged(message);
                    break;
                case 25:
                    // An arg1 of 1 sets checkUpdateReceiver; messages built by
                    // EngineListener.onLocation leave arg1 at 0, so it arrives false on that path.
                    LocationManagerService.this.dispatchLocation((QxLocation)message.obj, message.arg1 == 1);
                    break;
                case 26:
                    // Unpacks the wrapper bundle built in EngineListener.onStatus, where the
                    // engine's own extras bundle is nested under the key extras.
                    Bundle statusBundle = (Bundle)message.obj;
                    int status = statusBundle.getInt("status");
                    Bundle extras = statusBundle.getBundle("extras");
                    LocationManagerService.this.dispatchStatus(status, extras);
                    break;
                case 27:
                    String nmea = (String)message.obj;
                    LocationManagerService.this.dispatchNmea(nmea);
                    break;
                case 28:
                    // Posted when the network is down at init or when the engine reports no
                    // connection; the only effect is logging.
                    CloudLogUtil.saveAlways("71000", null);
                    BLog.e("71000", "QxLocationManagerService");
                    break;
                case 29:
                    Bundle modeBundle = (Bundle)message.obj;
                    int mode = modeBundle.getInt("mode");
                    int freq = modeBundle.getInt("freq");
                    LocationManagerService.this.applyMode(mode, freq);
            }

            // Returning false lets the Handler go on to call its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    };
    /**
     * Created by startEngine during init and set to null by handleClose; every use in this class
     * checks it for null first.
     */
    private BizProcessor engine;
    private HandlerThread handlerThread = null;
    /**
     * Volatile so that threads other than the one that ran the constructor see the assigned
     * handler.
     */
    private volatile Handler handler;

    /**
     * Runs on the worker thread. setMode removes any still-queued mode message, so only the latest
     * mode and frequency reach the engine; if no engine exists yet, the values are dropped.
     */
    private void applyMode(int mode, int freq) {
        if(this.engine != null) {
            this.engine.setPositionMode(mode, freq);
        }
    }

    /**
     * Starts the worker thread and binds the handler and messageCallback to its looper, so
     * messages posted from any thread are handled there one at a time.
     */
    public LocationManagerService() {
        if(this.handlerThread == null) {
            this.handlerThread = new HandlerThread("qxlms-workspace");
            this.handlerThread.start();
        }

        this.handler = new Handler(this.handlerThread.getLooper(), this.messageCallback);
    }

    /**
     * The order of steps matters: options are stored before server-time sync and engine start read
     * them, and state moves to 11 only after the engine exists. A second init while state is not
     * 10 only prints a stack trace.
     */
    private void handleInit(Options options) {
        CloudLogUtil.saveAlways("11101", null);
        BLog.e("11101", "options: " + options);
        if (this.state != 10) {
            (new IllegalStateException("QxLocationManager already initialized")).printStackTrace();
        } else {
            // Being offline at init is reported through message 28, but setup continues anyway.
            if(!NetUtil.isNetConnected(options.getContext())) {
                Message.obtain(this.handler, 28).sendToTarget();
            }

            this.options = options;
            this.available = true;
            // Runs on its own thread so the worker thread is not blocked. The new thread reads
            // options, so options must already be assigned.
            this.startServerTimeSync();
            this.installCrashHandler();
            this.startEngine();
            this.setState(11);
        }
    }

    private void startServerTimeSync() {
        (new Thread(new Runnable() {
            public void run() {
                ServerTimeUtil.init(LocationManagerService.this.options.getContext(), "10000");
            }
        })).start();
    }

    /**
     * Registers or replaces the listener's record for the request's provider and asks the engine
     * for updates. Before init it only prints a stack trace, and a null listener registers
     * nothing.
     */
    private void handleRequest(ServiceRequest request, QxLocationListener listener) {
        if (this.state == 10) {
            (new IllegalStateException("init should be called first")).printStackTrace();
        } else {
            LocationManagerService.ListenerReceiver receiver = this.getReceiver(listener, 0, 0, (String)null);
            if (receiver == null) {
                return;
            }
            this.registerRecord(request, receiver, 0, 0, (String)null);
            this.setState(12);
        }

    }

    /**
     * For a listener with no receiver, getReceiver creates a fresh one that is removed again at
     * once. If that leaves the map empty, the engine is told to stop updates.
     */
    private void handleRemove(QxLocationListener listener) {
        if (this.state == 10) {
            (new IllegalStateException("init should be called first")).printStackTrace();
        } else {
            synchronized(this.lock) {
                this.unregisterReceiver(this.getReceiver(listener, 0, 0, (String)null));
                this.setState(13);
            }
        }

    }

    /**
     * Tears down in order: registrations first, which also stops engine updates, then the engine
     * itself, then cloud logging. It ends in state 10 so init can run again.
     */
    private void handleClose() {
        BLog.e("11111", "doClose");
        if (this.state == 10) {
            (new IllegalStateException("init should be called first")).printStackTrace();
        } else {
            this.clearRegistrations();
            if (this.engine != null) {
                this.engine.close();
                this.engine = null;
            }

            this.available = true;
            CloudLogUtil.close();
            this.setState(10);
        }
    }

    /**
     * Empties both maps at once, and no listener is told that it was removed.
     */
    private void clearRegistrations() {
        if (this.engine != null) {
            this.engine.removeLocationUpdates();
        }

        this.receiversByListener.clear();
        this.recordsByProvider.clear();
    }

    /**
     * Any init still queued is removed before posting, so two quick calls apply only the second
     * options.
     */
    public void initialize(Options options) {
        CloudLogUtil.saveAlways("11100", "options: " + options);
        BLog.e("11100", "options: " + options);
        if (this.handler == null) {
            (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
        } else {
            this.handler.removeMessages(20);
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = options;
            this.handler.sendMessageDelayed(msg, 0L);
        }

    }

    /**
     * The EngineListener passed here posts everything the engine reports back onto this class's
     * handler queue.
     */
    private void startEngine() {
        CloudLogUtil.saveAlways("11103", null);
        BLog.e("11103", "options: " + this.options);
        this.engine = (new BizProcessor.Builder()).setOptions(this.options).setListener(new EngineListener()).build();
    }

    /**
     * pid, uid and packageName are always passed as 0, 0 and null here. A null listener returns
     * null, and handleRequest then registers nothing.
     */
    private LocationManagerService.ListenerReceiver getReceiver(QxLocationListener listener, int pid, int uid, String packageName) {
        if (listener == null) {
            (new IllegalArgumentException("need either listener or intent")).printStackTrace();
            return null;
        } else {
            return this.createReceiver(listener, pid, uid, packageName);
        }
    }

    /**
     * Looks up by listener first, so once a receiver exists, the pid, uid and packageName of later
     * calls have no effect.
     */
    private LocationManagerService.ListenerReceiver createReceiver(QxLocationListener listener, int pid, int uid, String packageName) {
        LocationManagerService.ListenerReceiver receiver = this.receiversByListener.get(listener);
        if (receiver == null) {
            receiver = new LocationManagerService.ListenerReceiver(listener, pid, uid, packageName);
            this.receiversByListener.put(listener, receiver);
        }
        return receiver;
    }


    /**
     * Posts message 29 with mode and freq in a bundle, removing any mode change still queued.
     */
    public void setMode(int mode, int freq) {
        if (this.handler == null) {
            (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
        } else {
            this.handler.removeMessages(29);
            Bundle modeBundle = new Bundle();
            modeBundle.putInt("mode", mode);
            modeBundle.putInt("freq", freq);
            Message.obtain(this.handler, 29, modeBundle).sendToTarget();
        }
    }
    /**
     * Packs request and listener into a list in that order, which messageCallback unpacks by
     * index. Unlike initialize, earlier queued requests are not removed, so every call is handled.
     */
    public void requestLocationUpdates(ServiceRequest request, QxLocationListener listener) {
        CloudLogUtil.saveAlways("11104", "request: " + request + " listener: " + listener);
        BLog.e("11104", "request: " + request + " listener: " + listener);
        if (this.handler == null) {
            (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
        } else {
            List<Object> list = new ArrayList(2);
            list.add(request);
            list.add(listener);
            Message msg = Message.obtain();
            msg.what = 21;
            msg.obj = list;
            this.handler.sendMessageDelayed(msg, 0L);
        }

    }

    /**
     * Each receiver keeps at most one record per provider. The put returns any earlier record for
     * the same provider, which is then dropped from recordsByProvider while the receiver stays.
     * For example, a listener that requests provider A twice ends with only the second record in
     * both maps.
     */
    private void registerRecord(ServiceRequest request, LocationManagerService.ListenerReceiver receiver, int pid, int uid, String packageName) {
        if(request == null) {
            request = DEFAULT_REQUEST;
        }

        String provider = request.getProvider();
        // The constructor adds the new record to recordsByProvider, so the record is indexed as
        // soon as it is created.
        LocationManagerService.UpdateRecord record = new LocationManagerService.UpdateRecord(provider, request, receiver);

        LocationManagerService.UpdateRecord oldRecord = receiver.updateRecords.put(provider, record);
        if(oldRecord != null) {
            oldRecord.unregister(false);
        }

        // The engine is asked for updates on every registration, re-registrations included,
        // whenever an engine exists.
        if(this.engine != null) {
            this.engine.requestLocationUpdates();
        }

    }

    /**
     * Only the listener is posted for handleRemove on the worker thread; queued removals are not
     * merged, so each one is handled in order.
     */
    public void removeLocationUpdates(QxLocationListener listener, String intent) {
        CloudLogUtil.saveAlways("11107", null);
        BLog.e("11107", "listener: " + listener);
        if (this.handler == null) {
            (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
        } else {
            Message msg = Message.obtain();
            msg.what = 22;
            msg.obj = listener;
            this.handler.sendMessageDelayed(msg, 0L);
        }

    }

    /**
     * Returns early if the listener had no receiver in the map. Otherwise each of its records is
     * taken out of recordsByProvider, while the receiver's own updateRecords map is left as it is.
     */
    private void unregisterReceiver(LocationManagerService.ListenerReceiver receiver) {
        LocationManagerService.ListenerReceiver removed = this.removeReceiver(receiver);
        if (removed == null) {
            return;
        }

        if (receiver.updateRecords != null) {
            Iterator recordIterator = receiver.updateRecords.values().iterator();

            while(recordIterator.hasNext()) {
                LocationManagerService.UpdateRecord record = (LocationManagerService.UpdateRecord)recordIterator.next();
                record.unregister(false);
            }
        }

    }

    /**
     * Removes every pending message, including queued locations and requests, before posting
     * close, so nothing queued before stop runs after it.
     */
    public void stop() {
        CloudLogUtil.saveAlways("11110", null);
        BLog.e("11110", "close");
        if (this.handler == null) {
            (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
        } else {
            this.handler.removeCallbacksAndMessages((Object)null);
            Message msg = Message.obtain();
            msg.what = 23;
            this.handler.sendMessageDelayed(msg, 0L);
        }

    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Removal is by listenerKey, so any receiver wrapping the same listener matches. When the last
     * receiver goes, the engine is told to stop updates.
     */
    private LocationManagerService.ListenerReceiver removeReceiver(LocationManagerService.ListenerReceiver receiver) {
        receiver = this.receiversByListener.remove(receiver.listenerKey);
        CloudLogUtil.saveAlways("11109", "result: " + receiver);
        BLog.e("11109", "result: " + receiver);
        if (receiver == null) {
            return null;
        } else {
            if (this.receiversByListener.size() == 0 && this.engine != null) {
                this.engine.removeLocationUpdates();
            }

            return receiver;
        }
    }

    /**
     * Logs first, then delivers while holding lock so that binderDied cannot change the record
     * lists during the loop.
     */
    private void dispatchLocation(QxLocation location, boolean checkUpdateReceiver) {
        this.logLocation(location);
        synchronized(this.lock) {
            this.deliverToRecords(location, checkUpdateReceiver);
        }
    }

    // Decides whether the location passes the record's interval, displacement, count and expiry limits.
    private static boolean shouldDeliver(QxLocation loc, QxLocation lastLoc, LocationManagerService.UpdateRecord record) {
        // Expiry is compared against time since boot, so getExpireAt must use that same clock.
        long now = SystemClock.elapsedRealtime();
        // A record's first fix always passes, without any check on count or expiry.
        if (lastLoc == null) {
            return true;
        } else {
            long minTime = record.request.getFastestInterval();
            long delta = loc.getTime() - lastLoc.getTime();
            // Allows 500 ms of slack. With a fastest interval of 1000 ms, a fix 600 ms after the
            // last one passes because 600 is not below 500, but a fix 400 ms after is dropped.
            if (delta < minTime - 500L) {
                return false;
            } else {
                double minDistance = record.request.getSmallestDisplacement();
                // A displacement of zero or less turns the distance check off; otherwise the fix
                // must move strictly farther than the limit.
                if (minDistance > 0.0 && loc.distanceTo(lastLoc) <= minDistance) {
                    return false;
                } else if (record.request.getNumUpdates() <= 0) {
                    return false;
                } else if (record.request.getExpireAt() < now) {
                    return false;
                } else {
                    CloudLogUtil.saveOnlyOne("11106", "loc: " + loc + " lastLoc: " + lastLoc + " record: " + record + " minTime: " + minTime + " delta: " + delta + " minDistance: " + minDistance + "loc.distanceTo(lastLoc): " + loc.distanceTo(lastLoc) + "record.mRequest.getNumUpdates(): " + record.request.getNumUpdates() + "record.mRequest.getExpireAt(): " + record.request.getExpireAt() + " now: " + now);
                    BLog.e("11106", "loc: " + loc + " lastLoc: " + lastLoc + " record: " + record + " minTime: " + minTime + " delta: " + delta + " minDistance: " + minDistance + "loc.distanceTo(lastLoc): " + loc.distanceTo(lastLoc) + "record.mRequest.getNumUpdates(): " + record.request.getNumUpdates() + "record.mRequest.getExpireAt(): " + record.request.getExpireAt() + " now: " + now + " provider: "+ record.request.getProvider());
                    return true;
                }
            }
        }
    }

    /**
     * Runs on the worker thread through message 24. obj must be a Boolean: true marks the service
     * unavailable and logs the result message, and false marks it available.
     */
    public boolean onAvailabilityChanged(Message msg) {
        if((Boolean)msg.obj) {
            this.available = false;
            CloudLogUtil.saveAlways("11114", Config.RESULT_MESSAGE);
            BLog.e("11114", Config.RESULT_MESSAGE);
        } else {
            this.available = true;
        }

        this.pending = false;
        return false;
    }

    /**
     * Only records for the location's own provider are considered. Each record that passes stores
     * the fix as its last location, receives it and has its count decremented. Any record whose
     * count is then zero or below is collected, whether or not it just received the fix, and
     * collected records are removed only after the loop so the list is not changed while it is
     * being iterated.
     */
    private void deliverToRecords(QxLocation location, boolean checkUpdateReceiver) {
        if (this.recordsByProvider != null && this.recordsByProvider.size() != 0 && location != null) {

            String provider = location.getProvider();
            ArrayList<LocationManagerService.UpdateRecord> records = (ArrayList)this.recordsByProvider.get(provider);
            if (records != null && records.size() != 0) {
                ArrayList<UpdateRecord> deadRecords = null;

                for (UpdateRecord record : records) {
                    ListenerReceiver receiver = record.receiver;
                    if (shouldDeliver(location, record.lastLocation, record)) {
                        record.lastLocation = location;
                        receiver.dispatchLocationToListener(location);
                        record.request.decrementNumUpdates();
                    }

                    if (record.request.getNumUpdates() <= 0) {
                        if (deadRecords == null) {
                            deadRecords = new ArrayList<>();
                        }

                        deadRecords.add(record);
                    }
                }

                if (deadRecords != null) {
                    for (UpdateRecord deadRecord : deadRecords) {
                        // Passing true also removes the whole receiver from receiversByListener,
                        // which stops the engine if it was the last one. The receiver's records
                        // for other providers stay in recordsByProvider. The listener is then told
                        // through status 8000 with removelistener set.
                        deadRecord.unregister(true);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("removelistener", true);
                        deadRecord.receiver.listener.onStatusChanged(8000, bundle);
                    }
                }
            }

        }
    }

    private void dispatchStatus(int status, Bundle extras) {
        this.ignoreCode(status);
        // Codes from DEVICE_INITIAL through DEVICE_CONNECT_FAIL_DISCONNECT pass through unchanged;
        // every other code may be rewritten below.
        if (status < QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getCode() || status > QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT.getCode()) {
            if (!NetUtil.isNetConnected(this.options.getContext())) {
                // With no network the code becomes NETWORK_UNAVAILABLE with its message, unless
                // DeviceIdHelper.count already equals that code, in which case nothing is sent.
                if(DeviceIdHelper.count == QxSdkStatus.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode()) {
                    return;
                }

                status = QxSdkStatus.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode();
                extras.putString("message", QxSdkStatus.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
            } else if ((status >= SoStatus.QXWZ_SDK_STATUS_AUTH_START.getCode() && status < SoStatus.QXWZ_SDK_STATUS_AUTH_SUCCESS.getCode()) || (status > SoStatus.QXWZ_SDK_STATUS_AUTH_SUCCESS.getCode() && status < SoStatus.QXWZ_SDK_STATUS_AUTH_END.getCode())) {
                DeviceIdHelper.count = status;
            } else if (DeviceIdHelper.count != 0) {
                status = DeviceIdHelper.count;
                extras.putString("message", SoStatus.getMessageByCode(status));
            }
        }

        synchronized(this.lock) {
            this.notifyStatus(status, extras);
        }
    }

    private void notifyStatus(int status, Bundle extras) {
        if(this.recordsByProvider != null && this.recordsByProvider.size() != 0) {
            String provider = this.options.getProvider();
            // Status and NMEA go to the provider named in options, not the provider of each
            // record. If that provider has no list, nothing is sent.
            ArrayList<UpdateRecord> records = (ArrayList)this.recordsByProvider.get(provider);
            if (records == null) {
                return;
            }
            // A receiver holds at most one record per provider, so each listener receives the
            // status once.
            Iterator recordIterator = records.iterator();

            while(recordIterator.hasNext()) {
                UpdateRecord r = (UpdateRecord)recordIterator.next();
                r.receiver.dispatchStatusToListener(provider, status, extras);
            }
        }

    }

    /**
     * Runs on the worker thread while holding lock, the same way status delivery does.
     */
    private void dispatchNmea(String nmea) {
        synchronized(this.lock) {
            this.notifyNmea(nmea);
        }
    }

    private void notifyNmea(String nmea) {
        if(this.recordsByProvider != null && this.recordsByProvider.size() != 0) {
            String provider = this.options.getProvider();
            ArrayList<UpdateRecord> records = (ArrayList)this.recordsByProvider.get(provider);
            if (records == null) {
                return;
            }
            Iterator recordIterator = records.iterator();

            while(recordIterator.hasNext()) {
                UpdateRecord r = (UpdateRecord)recordIterator.next();
                r.receiver.dispatchNmeaToListener(nmea);
            }
        }

    }

    /**
     * Cloud logging happens only when extras carry a non-zero flag; the local log line is written
     * on every call, including for null.
     */
    private void logLocation(QxLocation location) {
        if(location != null && location.getExtras() != null && location.getExtras().getInt("flag") != 0) {
            CloudLogUtil.saveOnlyOne("11115", location.toString());
        }

        BLog.e("11115", location == null?null:location.toString());
    }

    /**
     * Chains to the previous default handler so that crashes are logged and then passed on.
     */
    private void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new LocationManagerService.CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    private void ignoreCode(int code) {
    }

    /**
     * Wraps one listener together with the per-provider records it asked for. equals and hashCode
     * come from the listener, which matches how receiversByListener is keyed.
     */
    private final class ListenerReceiver implements IBinder.DeathRecipient {
        final QxLocationListener listener;
        final Object listenerKey;
        final int pid;
        final int uid;
        final String intentAction;
        /**
         * Holds at most one record per provider; registerRecord replaces an existing one.
         */
        final HashMap<String, LocationManagerService.UpdateRecord> updateRecords = new HashMap();

        ListenerReceiver(QxLocationListener listener, int pid, int uid, String intentAction) {
            this.listener = listener;
            this.listenerKey = listener;
            this.pid = pid;
            this.uid = uid;
            this.intentAction = intentAction;
        }

        public boolean equals(Object otherObj) {
            if (otherObj instanceof LocationManagerService.ListenerReceiver) {
                LocationManagerService.ListenerReceiver other = (LocationManagerService.ListenerReceiver) otherObj;
                return this.listenerKey.equals(other.listenerKey);
            } else {
                return false;
            }
        }

        public int hashCode() {
            return this.listenerKey.hashCode();
        }

        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("Reciever[");
            s.append(Integer.toHexString(System.identityHashCode(this)));
            if(this.listener != null) {
                s.append(" listener");
            } else {
                s.append(" intent");
            }

            for (String p : this.updateRecords.keySet()) {
                s.append(" ");
                s.append(this.updateRecords.get(p).toString());
            }

            s.append("]");
            return s.toString();
        }

        /**
         * Synchronizes on the receiver so its listener gets one callback at a time even if another
         * thread is also delivering. It always returns true.
         */
        public boolean dispatchStatusToListener(String provider, int status, Bundle extras) {
            if(this.listener != null) {
                synchronized(this) {
                    this.listener.onStatusChanged(status, extras);
                }
            }

            return true;
        }

        public boolean dispatchLocationToListener(QxLocation location) {
            if(this.listener != null) {
                synchronized(this) {
                    this.listener.onLocationChanged(location);
                }
            }

            return true;
        }

        public boolean dispatchNmeaToListener(String nmea) {
            if (this.listener != null) {
                synchronized(this) {
                    this.listener.onNmeaReceived(nmea);
                }
            }

            return true;
        }

        /**
         * Takes lock because it may run outside the worker thread while a delivery loop is
         * running.
         */
        public void binderDied() {
            synchronized(LocationManagerService.this.lock) {
                LocationManagerService.this.unregisterReceiver(this);
            }
        }
    }

    /**
     * One listener's request for one provider, plus the last fix it received, which shouldDeliver
     * compares new fixes against.
     */
    private class UpdateRecord {
        final ListenerReceiver receiver;
        final String provider;
        final ServiceRequest request;
        QxLocation lastLocation;

        /**
         * Adds itself to its provider's list on construction. equals is not overridden, so
         * contains matches only this same object.
         */
        UpdateRecord(String provider, ServiceRequest request, LocationManagerService.ListenerReceiver receiver) {
            this.provider = provider;
            this.receiver = receiver;
            this.request = request;
            ArrayList<LocationManagerService.UpdateRecord> records = (ArrayList)LocationManagerService.this.recordsByProvider.get(provider);
            if (records == null) {
                records = new ArrayList();
            }

            if(!records.contains(this)) {
                records.add(this);
                LocationManagerService.this.recordsByProvider.put(provider, records);
            }

        }

        /**
         * Always leaves recordsByProvider. With true it also removes the whole receiver, which may
         * stop the engine if no receivers remain. A list emptied here stays in the map, so status
         * and NMEA for that provider reach no one.
         */
        void unregister(boolean listenerIsDead) {
            ArrayList<LocationManagerService.UpdateRecord> records = (ArrayList)LocationManagerService.this.recordsByProvider.get(this.provider);
            if(records != null) {
                records.remove(this);
            }

            if(listenerIsDead) {
                if (this.receiver != null) {
                    LocationManagerService.this.removeReceiver(this.receiver);
                }
            }

        }

        public String toString() {
            return "UpdateRecord[" + this.provider + " " + this.receiver.intentAction + "(" + this.receiver.uid + ") " + this.request + "]";
        }
    }

    /**
     * Logs each uncaught exception and then hands it to the handler that was the default when this
     * one was installed.
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultHandler;

        public CrashHandler(Thread.UncaughtExceptionHandler pHandler) {
            this.defaultHandler = pHandler;
        }

        public void uncaughtException(Thread t, Throwable e) {
            CloudLogUtil.saveOnlyOneException("71001", e);
            BLog.e("71001", e.getMessage());
            this.defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Moves engine callbacks onto the worker thread. Location and status messages replace any
     * still-queued message of the same kind, so a busy worker sees only the newest, while NMEA
     * messages all queue.
     */
    private class EngineListener implements EngineCallback {
        public void onLocation(QxLocation location) {
            Handler h = LocationManagerService.this.handler;
            if(h == null) {
                (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
            } else {
                h.removeMessages(25);
                Message.obtain(h, 25, location).sendToTarget();
            }
        }

        public void onStatus(int gpsStatus, Bundle bundle) {
            Handler h = LocationManagerService.this.handler;
            // The message is read from bundle before the handler check, so bundle must not be
            // null.
            BLog.e("qxsdk", "status: " + gpsStatus + " message: " + bundle.getString("message"));
            if(h == null) {
                (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
            } else {
                h.removeMessages(26);
                Bundle data = new Bundle();
                data.putInt("status", gpsStatus);
                data.putBundle("extras", bundle);
                Message.obtain(h, 26, data).sendToTarget();
            }
        }

        public void onNmea(String nmea) {
            Handler h = LocationManagerService.this.handler;
            if(h == null) {
                (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
            } else {
                Message.obtain(h, 27, nmea).sendToTarget();
            }
        }

        /**
         * Lost connectivity posts message 28 for logging; Wi-Fi or mobile connectivity is only
         * logged.
         */
        public void onConnectStatus(NetUtil.ConnectStatus connectStatus) {
            switch(connectStatus) {
                case NO_CONNECTED:
                case NO_NETWORK:
                    Handler h = LocationManagerService.this.handler;
                    if (h == null) {
                        (new IllegalStateException("QxLocationManager already closed")).printStackTrace();
                    } else {
                        Message.obtain(h, 28).sendToTarget();
                    }
                    break;
                case WIFI:
                case MOBILE:
                    CloudLogUtil.saveAlways("11113", "connectStatus: " + connectStatus);
                    BLog.e("11113", "connectStatus: " + connectStatus);
                    break;
                default:
                    break;
            }

        }

        public void onDeviceId(String deviceId) {
            if(!StringUtil.isBlank(deviceId)) {
                LocationManagerService.this.options.newBuilder().deviceId(deviceId).build();
            }
        }
    }
}
