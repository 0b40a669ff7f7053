/*
 * Keeps a registry of location listeners and forwards their requests to the shared NlpBizCenter
 * processor. Every public entry point posts a message to one background HandlerThread, so the do*
 * and handle* methods run one at a time, in order, on that thread. Each listener is wrapped in a
 * Receiver held in mReceivers, and each request becomes an UpdateRecord that is also indexed by
 * provider name in mRecordsByProvider; the handlers read and change these two maps. Fixes and
 * status changes from the processor come back through the inner listener, are posted to the same
 * thread, are filtered per record and are then passed to each matching listener. init must be
 * handled first; before that, requests, removals and close only print a stack trace.
 */
package com.qx.wz.nlp.location;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.IBinder.DeathRecipient;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.qx.wz.biznet.util.ServerTimeUtil;
import com.qx.wz.bizutils.BLog;
import com.qx.wz.bizutils.CloudLogUtil;
import com.qx.wz.cloudlog.InitParams;
import com.qx.wz.cloudlog.utils.CommonUtil;
import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.common.code.SdkType;
import com.qx.wz.common.code.SoStatus;
import com.qx.wz.common.config.Config;
import com.qx.wz.nlp.bll.NlpBizCenter;
import com.qx.wz.nlp.utils.MathUtil;
import com.qx.wz.utils.NetUtil;
import com.qx.wz.utils.SharedUtil;
import com.qx.wz.utils.StringUtil;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NlpLocationManagerService {
    private static final String TAG = "NLPLMS";
    /**
     * Receivers keyed by the listener object itself, so one listener maps to one Receiver however
     * many times it requests updates. When removeReceiver empties this map, the processor's
     * updates are stopped.
     */
    private final HashMap<Object, Receiver> mReceivers = new HashMap();
    /**
     * Per-provider lists of active UpdateRecords. The UpdateRecord constructor adds the record
     * here and disposeLocked takes it out; dispatch of fixes, status and NMEA reads these lists.
     */
    private final HashMap<String, ArrayList<UpdateRecord>> mRecordsByProvider = new HashMap();
    /**
     * Used by requestLocationUpdatesLocked when a request arrives as null, so every record made
     * from a null request refers to this one object.
     */
    private static final ServiceRequest DEFAULT_SERVICE_REQUEST = new ServiceRequest();
    private static final long NANOS_PER_MILLI = 1000000L;
    private static final int MAX_PROVIDER_SCHEDULING_JITTER_MS = 100;
    /**
     * Monitor held while removing receivers and while dispatching fixes, status and NMEA to
     * records.
     */
    private final Object mLock;
    /**
     * Holds one of the STATE_* values. Only STATE_NONE is tested: it rejects requests, removals
     * and close before init, and any other value rejects a second init.
     */
    private int mState;
    private NlpBizCenter mBizProcessor;
    /**
     * Written on the handler thread by doHandleTrackResult, doClose and handleTrackAsyncIfNeed;
     * volatile so other threads see the latest value.
     */
    private volatile boolean mIsNeedActiveTrack;
    private volatile boolean mIsTracking;
    private QxLocationInnerListener qxLocationInnerListener;
    private Callback mWorkspaceHandlerCallback;
    private HandlerThread mHandlerThread;
    /**
     * Bound to the "qxlms-workspace" thread. Public methods copy it into a local first and, if it
     * is null, print a stack trace instead of posting.
     */
    private volatile Handler mWorkspaceHandler;
    private Options mOptions;
    private static final int STATE_NONE = 10;
    private static final int STATE_INITIALIZED = 11;
    private static final int STATE_UPDATE = 12;
    private static final int STATE_REMOVE_UPDATE = 13;
    private static final int WORK_DELAY_TIME = 0;
    /**
     * Message codes dispatched by mWorkspaceHandlerCallback; each one maps to a single do* or
     * handle* method, or to a log entry.
     */
    private static final int MSG_INIT = 20;
    private static final int MSG_REQUEST_LOCATION_UPDATES = 21;
    private static final int MSG_REMOVE_UPDATES = 22;
    private static final int MSG_CLOSE = 23;
    private static final int MSG_TRACK_RESULT = 24;
    private static final int MSG_LOCATION_CHANGED = 25;
    private static final int MSG_STATUS_CHANGED = 26;
    private static final int MSG_NMEA_CHANGED = 27;
    private static final int MSG_NETWORK_UNAVAILABLE = 28;
    private static final int MSG_SET_POSITION_MODE = 29;
    private static final int MSG_SEND_DATA = 30;

    /**
     * Runs on the handler thread for MSG_INIT. If mState is not STATE_NONE, the call only prints a
     * stack trace, so a second init is ignored until close resets the state. mOptions must be
     * stored before initBizProcessor runs, because that method builds the processor's
     * configuration from it.
     */
    private void doInit(Options param) {
        CloudLogUtil.saveAlways("11101", null);
        BLog.e("11101", "options: " + param);
        if (this.mState != STATE_NONE) {
            new IllegalStateException("QxLocationManager already initialized").printStackTrace();
        } else {
            if(!NetUtil.isNetConnected(param.getContext())){
                // The message is queued behind the one being handled, so the network-unavailable
                // log entry is written after this init finishes; init itself goes ahead without a
                // network.
                Message message = Message.obtain(mWorkspaceHandler, MSG_NETWORK_UNAVAILABLE);
                message.sendToTarget();
            }
            //初始化
            this.mOptions = param;
            this.initBizProcessor();
            this.updateState(STATE_INITIALIZED);
        }

    }

    /**
     * Runs ServerTimeUtil.init on a new plain thread so the caller does not wait. It reads
     * mOptions, so it needs a completed init.
     */
    private void initServerTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerTimeUtil.init(mOptions.getContext(), "10000");
            }
        }).start();
    }


    /**
     * Handler-thread side of requestLocationUpdates; pid, uid and package are always passed as 0,
     * 0 and null. A null listener makes checkListenerLocked return null, and nothing is recorded.
     * Unlike doRemoveUpdates, this method does not take mLock.
     */
    private void doRequestLocationUpdates(ServiceRequest service, NlpLocationListener listener) {
        if (this.mState == STATE_NONE) {
            new IllegalStateException("init should be called first").printStackTrace();
        } else {
            Receiver _receiver = checkListenerLocked(listener, 0, 0, null);
            if (_receiver == null) {
                return;
            }
            this.requestLocationUpdatesLocked(service, _receiver, 0, 0, null);
            // Set after every accepted request, including repeated ones for the same listener.
            updateState(STATE_UPDATE);
        }
    }


    private void doRemoveUpdates(NlpLocationListener listener) {
        if (this.mState == STATE_NONE) {
            new IllegalStateException("init should be called first").printStackTrace();
        } else {
            synchronized (this.mLock) {
                // An unknown listener gets a new Receiver here. removeUpdatesLocked then removes
                // it again at once; if it was the only receiver, the processor's updates are
                // stopped as well.
                Receiver e = this.checkListenerLocked(listener, 0, 0, null);
                if (e == null) {
                    return;
                }
                this.removeUpdatesLocked(e);
                updateState(STATE_REMOVE_UPDATE);
            }
        }
    }

    /**
     * The steps run in a fixed order. clearReceivers asks the processor to stop updates before the
     * processor is closed. mBizProcessor is then set to null, so later handlers such as doSendData
     * skip it. The tracking flag is re-armed, and the state returns to STATE_NONE so init can run
     * again.
     */
    private void doClose() {
        BLog.e("11111", "doClose");
        if (this.mState == STATE_NONE) {
            new IllegalStateException("init should be called first").printStackTrace();
        } else {
            this.clearReceivers();
            if (this.mBizProcessor != null) {
                this.mBizProcessor.close();
                this.mBizProcessor = null;
            }
            mIsNeedActiveTrack = true;
            CloudLogUtil.close();
            this.updateState(STATE_NONE);
        }

    }

    /**
     * Stops processor updates and then empties both maps without disposing the records, so no
     * listener receives a removal status.
     */
    private void clearReceivers() {
        if (this.mBizProcessor != null) {
            this.mBizProcessor.removeLocationUpdate();
        }

        this.mReceivers.clear();
        this.mRecordsByProvider.clear();
    }

    private void doSetPositionMode(int jni_mode, int gnss_freq) {
        if (this.mBizProcessor != null) {
        }
    }

    /**
     * Configures cloud logging from the stored options, so mOptions must already be set.
     */
    private void initCloudLog() {
        CloudLogUtil.saveAlways("11102", null);
        BLog.e("11102", "options: " + this.mOptions);
        CloudLogUtil.setNeedCloudLog(true);
        CloudLogUtil.init((new InitParams.Builder()).setContext(this.mOptions.getContext()).setAppKey(this.mOptions.getAppKey()).setAppSecret(this.mOptions.getAppSecret()).setDeviceId(this.mOptions.getDeviceId()).setTrackId(CommonUtil.getGlobalTrackId()).setSdkType(SdkType.ANDROID_MAGIC_SDK).setLimit(20).bulid());
    }

    /**
     * Sends the status code, with its message under the "message" key, to every record of the
     * configured provider (from mOptions, not from a location).
     */
    private void broadcastStatus(QxSdkStatus status) {
        if (this.mRecordsByProvider != null && this.mRecordsByProvider.size() != 0) {
            String provider = this.mOptions.getProvider();
            ArrayList records = (ArrayList)this.mRecordsByProvider.get(provider);
            Iterator iterator = records.iterator();

            while(iterator.hasNext()) {
                UpdateRecord record = (UpdateRecord)iterator.next();
                Receiver receiver = record.mReceiver;
                // Each receiver gets its own Bundle.
                Bundle bundle = new Bundle();
                bundle.putString("message", status.getMessage());
                receiver.callStatusChangedLocked(provider, status.getCode(), bundle);
            }
        }

    }

    /**
     * The thread and handler are created here, not in init, so public methods can post as soon as
     * the object exists; every message is then handled on that one thread.
     */
    public NlpLocationManagerService() {
        this.mState = STATE_NONE;
        this.mIsNeedActiveTrack = true;
        this.mIsTracking = false;
        this.mLock = new Object();
        this.qxLocationInnerListener = new QxLocationInnerListener();
        this.mWorkspaceHandlerCallback = new Callback() {
            // Always returns false, so the Handler also runs its own handleMessage, which does
            // nothing for a plain Handler.
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT:
                        NlpLocationManagerService.this.doInit((Options)msg.obj);
                        break;
                    case MSG_REQUEST_LOCATION_UPDATES:
                        // List layout as built by requestLocationUpdates: the request at index 0
                        // and the listener at index 1.
                        List<Object> requestObj = (List)msg.obj;
                        ServiceRequest request = (ServiceRequest)requestObj.get(0);
                        NlpLocationListener listener = (NlpLocationListener)requestObj.get(1);
                        NlpLocationManagerService.this.doRequestLocationUpdates(request, listener);
                        break;
                    case MSG_REMOVE_UPDATES:
                        NlpLocationManagerService.this.doRemoveUpdates((NlpLocationListener)msg.obj);
                        break;
                    case MSG_CLOSE:
                        NlpLocationManagerService.this.doClose();
                        break;
                    case MSG_TRACK_RESULT:
                        NlpLocationManagerService.this.doHandleTrackResult(msg);
                        break;
                    case MSG_LOCATION_CHANGED:
                        // arg1 carries the passive flag. The inner listener posts with
                        // Message.obtain(handler, what, obj), which leaves arg1 at 0, so its fixes
                        // arrive as not passive.
                        NlpLocationManagerService.this.handleLocationChanged((QxLocation)msg.obj, msg.arg1 == 1);
                        break;
                    case MSG_STATUS_CHANGED:
                        // Layout built by QxLocationInnerListener.onStatusChanged: an int under
                        // "status" and the listener's Bundle under "extras".
                        Bundle statusBundle = (Bundle)msg.obj;
                        int status = statusBundle.getInt("status");
                        Bundle extras = statusBundle.getBundle("extras");
                        NlpLocationManagerService.this.handleStatusChanged(status, extras);
                        break;
                    case MSG_NMEA_CHANGED:
                        String nmea = (String)msg.obj;
                        NlpLocationManagerService.this.handleNmeaChanged(nmea);
                        break;
                    case MSG_NETWORK_UNAVAILABLE:
                        CloudLogUtil.saveAlways("71000",null);
                        BLog.e("71000","QxLocationManagerService");
                        break;
                    case MSG_SET_POSITION_MODE:
                        Bundle bundle = (Bundle)msg.obj;
                        int mode = bundle.getInt("mode");
                        int freq = bundle.getInt("freq");
                        NlpLocationManagerService.this.doSetPositionMode(mode, freq);
                        break;
                    case MSG_SEND_DATA:
                        // Payloads that are not a Bundle, null included, are dropped.
                        if(msg.obj != null && msg.obj instanceof Bundle){
                            Bundle databundle = (Bundle) msg.obj;
                            NlpLocationManagerService.this.doSendData(databundle);
                        }

                        break;
                }
                return false;
            }
        };
        this.mHandlerThread = null;
        if (this.mHandlerThread == null) {
            this.mHandlerThread = new HandlerThread("qxlms-workspace");
            this.mHandlerThread.start();
        }
        // HandlerThread.getLooper waits until the started thread has created its looper, so the
        // handler is bound to a live looper.
        this.mWorkspaceHandler = new Handler(this.mHandlerThread.getLooper(), this.mWorkspaceHandlerCallback);
    }

    /**
     * Reports every provider, null included, as enabled.
     */
    public boolean isProviderEnabled(String provider) {
        return true;
    }

    /**
     * Earlier MSG_INIT messages still in the queue are removed first, so only the latest options
     * are queued. If an init has already run, doInit still rejects this one.
     */
    public void init(Options options) {
        CloudLogUtil.saveAlways("11100", "options: " + options);
        BLog.e("11100", "options: " + options);
        Handler handler = this.mWorkspaceHandler;
        if (handler == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
        } else {
            handler.removeMessages(MSG_INIT);
            Message message = Message.obtain();
            message.what = MSG_INIT;
            message.obj = options;
            handler.sendMessageDelayed(message, 0L);
        }
    }

    /**
     * Takes the NlpBizCenter singleton only when none is held, then initialises it from mOptions.
     * It also registers qxLocationInnerListener, through which fixes and status changes return to
     * this class. If mOptions is null, the processor is fetched but not initialised.
     */
    private void initBizProcessor() {
        CloudLogUtil.saveAlways("11103", null);
        BLog.e("11103", "options: " + this.mOptions);
        if (this.mBizProcessor == null) {
            BLog.d("NLPLMS", "mBizProcessor null");
            this.mBizProcessor = NlpBizCenter.getInstance();
        }

        if (this.mBizProcessor != null && this.mOptions != null) {
            this.mBizProcessor.init((new NlpBizCenter.Builder()).context(this.mOptions.getContext()).appKey(this.mOptions.getAppKey()).appSecret(this.mOptions.getAppSecret()).deviceId(this.mOptions.getDeviceId()).deviceType(this.mOptions.getDeviceType()).qxLocationListener(this.qxLocationInnerListener));
        }

    }

    /**
     * A null listener only prints a stack trace and returns null; any other listener is looked up
     * or created.
     */
    private Receiver checkListenerLocked(NlpLocationListener listener, int pid, int uid, String packageName) {
        if (listener == null) {
            new IllegalArgumentException("need either listener or intent").printStackTrace();
            return null;
        } else {
            return this.getReceiverLocked(listener, pid, uid, packageName);
        }
    }

    /**
     * The first call for a listener fixes its pid, uid and package; later calls return the stored
     * Receiver unchanged.
     */
    private Receiver getReceiverLocked(NlpLocationListener listener, int pid, int uid, String packageName) {
        Receiver receiver = this.mReceivers.get(listener);
        if (receiver == null) {
            receiver = new Receiver(listener, pid, uid, packageName);
            this.mReceivers.put(listener, receiver);
        }

        return receiver;
    }

    /**
     * Removes any earlier queued mode change first, so only the latest mode and frequency pair is
     * applied.
     */
    public void setPositionMode(int jni_mode, int gnss_freq) {
        Handler handler = this.mWorkspaceHandler;
        if (handler == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
        } else {
            handler.removeMessages(MSG_SET_POSITION_MODE);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", jni_mode);
            bundle.putInt("freq", gnss_freq);
            Message message = Message.obtain(handler, MSG_SET_POSITION_MODE, bundle);
            message.sendToTarget();
        }

    }

    /**
     * Unlike setPositionMode and sendData, this does not remove earlier queued messages, so each
     * request is applied in order.
     */
    public void requestLocationUpdates(ServiceRequest service, NlpLocationListener listener) {
        CloudLogUtil.saveAlways("11104", "request: " + service + " listener: " + listener);
        BLog.e("11104", "request: " + service + " listener: " + listener);
        Handler handler = this.mWorkspaceHandler;
        if (handler == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
        } else {
            List<Object> objects = new ArrayList(2);
            objects.add(service);
            objects.add(listener);
            Message message = Message.obtain();
            message.what = MSG_REQUEST_LOCATION_UPDATES;
            message.obj = objects;
            handler.sendMessageDelayed(message, 0L);
        }

    }

    /**
     * Keeps at most one record per provider per receiver. The new record adds itself to
     * mRecordsByProvider in its constructor, and the replaced one is taken out before the interval
     * is computed. getIntervalTime therefore sees every receiver's current request for that
     * provider and no stale one.
     */
    private void requestLocationUpdatesLocked(ServiceRequest request, Receiver receiver, int pid, int uid, String packageName) {
        if (request == null) {
            request = DEFAULT_SERVICE_REQUEST;
        }

        String name = request.getProvider();
        UpdateRecord record = new UpdateRecord(name, request, receiver);
        UpdateRecord oldRecord = receiver.mUpdateRecords.put(name, record);
        if (oldRecord != null) {
            // Passing false removes only the provider-list entry; the receiver stays registered.
            oldRecord.disposeLocked(false);
        }

        if (this.mBizProcessor != null) {
            // The combined interval is set on a new ServiceRequest built from the request, not on
            // the record's own request. The record keeps the listener's own interval for later
            // calculations.
            ServiceRequest requestNew = new ServiceRequest(request);
            requestNew.setInterval(this.getIntervalTime(requestNew.getProvider(), requestNew.getInterval()));
            this.mBizProcessor.requestLocationUpdate(requestNew);
        }

    }

    public void removeUpdates(NlpLocationListener listener, String packageName) {
        CloudLogUtil.saveAlways("11107", null);
        BLog.e("11107", "listener: " + listener);
        Handler handler = this.mWorkspaceHandler;
        if (handler == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
        } else {
            Message message = Message.obtain();
            message.what = MSG_REMOVE_UPDATES;
            // The package name is not carried in the message; only the listener reaches
            // doRemoveUpdates.
            message.obj = listener;
            handler.sendMessageDelayed(message, 0L);
        }

    }

    /**
     * Records are disposed only if the receiver was still registered. false is passed because the
     * receiver has just been removed. The records stay in the receiver's own mUpdateRecords map.
     */
    private void removeUpdatesLocked(Receiver receiver) {
        if (this.removeReceiver(receiver) != null) {
            Iterator iterator;
            UpdateRecord record;
            if (receiver.mUpdateRecords != null) {
                iterator = receiver.mUpdateRecords.values().iterator();

                while(iterator.hasNext()) {
                    record = (UpdateRecord)iterator.next();
                    record.disposeLocked(false);
                }
            }
        }

    }

    /**
     * removeCallbacksAndMessages(null) discards every pending message, including queued requests,
     * fixes and inits, before MSG_CLOSE is queued. The handler and its thread stay alive, so init
     * can be called again afterwards.
     */
    public void close() {
        CloudLogUtil.saveAlways("11110", null);
        BLog.e("11110", "close");
        Handler handler = this.mWorkspaceHandler;
        if (handler == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
        } else {
            handler.removeCallbacksAndMessages((Object)null);
            Message message = Message.obtain();
            message.what = MSG_CLOSE;
            handler.sendMessageDelayed(message, 0L);
        }

    }

    private void updateState(int state) {
        this.mState = state;
    }

    /**
     * Removes by the listener key. It returns null when the receiver was already gone, so callers
     * skip their cleanup. When the last receiver leaves, the processor is told to stop location
     * updates.
     */
    private Receiver removeReceiver(Receiver receiver) {
        Receiver removedReceiver = this.mReceivers.remove(receiver.mKey);
        CloudLogUtil.saveAlways("11109", "result: " + removedReceiver);
        BLog.e("11109", "result: " + removedReceiver);
        if (removedReceiver == null) {
            return null;
        } else {
            if (this.mReceivers.size() == 0) {
                if (this.mBizProcessor != null) {
                    this.mBizProcessor.removeLocationUpdate();
                }
            }

            return removedReceiver;
        }
    }

    /**
     * Logs before taking mLock; only the dispatch to records runs under the lock.
     */
    private void handleLocationChanged(QxLocation location, boolean passive) {
        this.logConcernedLocation(location);
        synchronized(this.mLock) {
            this.handleLocationChangedLocked(location, passive);
        }
    }

    /**
     * Tests run in order and the first failure rejects the fix. With no previous broadcast, the
     * fix always passes, whatever the count or expiry. Otherwise the gap between fix times must
     * reach the fastest interval less 100 ms. The fix must have moved more than the smallest
     * displacement when that is above 0. At least one update must remain, and expireAt must not be
     * earlier than elapsedRealtime.
     */
    private static boolean shouldBroadcastSafe(QxLocation loc, QxLocation lastLoc, UpdateRecord record) {
        long now = SystemClock.elapsedRealtime();
        if (lastLoc == null) {
            return true;
        } else {
            long minTime = record.mRequest.getFastestInterval();
            long delta = loc.getTime() - lastLoc.getTime();
            // Example: fastest interval 1000, last fix at time 10000. A fix at 10950 gives a delta
            // of 950, which is not below 900, so it continues; a fix at 10850 gives 850, which is
            // rejected.
            if (delta < minTime - 100L) {
                return false;
            } else {
                double minDistance = record.mRequest.getSmallestDisplacement();
                // A distance exactly equal to the minimum is also rejected; a minimum of 0 or less
                // skips this test.
                if (minDistance > 0.0D && (double)loc.distanceTo(lastLoc) <= minDistance) {
                    return false;
                } else if (record.mRequest.getNumUpdates() <= 0) {
                    return false;
                } else if (record.mRequest.getExpireAt() < now) {
                    return false;
                } else {
                    CloudLogUtil.saveOnlyOne("11106", "loc: " + loc + " lastLoc: " + lastLoc + " record: " + record + " minTime: " + minTime + " delta: " + delta + " minDistance: " + minDistance + "loc.distanceTo(lastLoc): " + loc.distanceTo(lastLoc) + "record.mRequest.getNumUpdates(): " + record.mRequest.getNumUpdates() + "record.mRequest.getExpireAt(): " + record.mRequest.getExpireAt() + " now: " + now);
                    BLog.e("11106", "loc: " + loc + " lastLoc: " + lastLoc + " record: " + record + " minTime: " + minTime + " delta: " + delta + " minDistance: " + minDistance + "loc.distanceTo(lastLoc): " + loc.distanceTo(lastLoc) + "record.mRequest.getNumUpdates(): " + record.mRequest.getNumUpdates() + "record.mRequest.getExpireAt(): " + record.mRequest.getExpireAt() + " now: " + now + " provider: " + record.mRequest.getProvider());
                    return true;
                }
            }
        }
    }

    /**
     * message.obj must be a Boolean. true clears the need to track; false keeps it set so another
     * attempt can start. Either way, mIsTracking is cleared so handleTrackAsyncIfNeed may run
     * again. It always returns false.
     */
    public boolean doHandleTrackResult(Message message) {
        boolean flag = (Boolean)message.obj;
        if (flag) {
            this.mIsNeedActiveTrack = false;
            CloudLogUtil.saveAlways("11114", Config.RESULT_MESSAGE);
            BLog.e("11114", Config.RESULT_MESSAGE);
        } else {
            this.mIsNeedActiveTrack = true;
        }

        this.mIsTracking = false;
        return false;
    }

    /**
     * Starts only when the device id is not blank, tracking is still needed, none is in progress,
     * init has run and the network is connected. mIsTracking then blocks further attempts until
     * doHandleTrackResult clears it.
     */
    private void handleTrackAsyncIfNeed() {
        if (!StringUtil.isBlank(this.mOptions.getDeviceId())) {
            if (this.mIsNeedActiveTrack) {
                if (!this.mIsTracking) {
                    if (this.mState == STATE_NONE) {
                        return;
                    }

                    if (!NetUtil.isNetConnected(this.mOptions.getContext())) {
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= 24) {
                        int preferInt = SharedUtil.getPreferInt(this.mOptions.getContext(), "IS_HIGH_ACCURACY", -1);
                        if (preferInt != 1) {
                        }
                    }

                    this.mIsTracking = true;
                    CloudLogUtil.saveAlways("11112", (String)null);
                    BLog.e("11112", "track");
                }
            }
        }
    }

    /**
     * Looks up records by the provider named in the location itself, whereas status and NMEA use
     * the configured provider. Records that reach zero remaining updates are only collected during
     * the loop, because disposeLocked removes entries from this same list and would break the
     * iterator.
     */
    private void handleLocationChangedLocked(QxLocation location, boolean passive) {
        if (this.mRecordsByProvider != null) {
            if (this.mRecordsByProvider.size() == 0) {
                return;
            }

            if (location == null) {
                return;
            }

            String provider = location.getProvider();
            ArrayList records = (ArrayList)this.mRecordsByProvider.get(provider);
            if (records != null) {
                if (records.size() == 0) {
                    return;
                }

                ArrayList deadUpdateRecords = null;

                Receiver receiver;
                UpdateRecord record;
                Iterator recordIterator = records.iterator();

                while(recordIterator.hasNext()) {
                    record = (UpdateRecord)recordIterator.next();
                    receiver = record.mReceiver;
                    if (shouldBroadcastSafe(location, record.mLastFixBroadcast, record)) {
                        // The last fix changes only when a fix is delivered, so the next interval
                        // and distance tests compare against what the listener actually received.
                        record.mLastFixBroadcast = location;
                        receiver.callLocationChangedLocked(location);
                        record.mRequest.decrementNumUpdates();
                    }

                    // Checked for every record, delivered this time or not, so a request that
                    // starts with a count of zero or less is also removed.
                    if (record.mRequest.getNumUpdates() <= 0) {
                        if (deadUpdateRecords == null) {
                            deadUpdateRecords = new ArrayList();
                        }

                        deadUpdateRecords.add(record);
                    }
                }

                // Records that used up their updates are removed and their listeners told so
                if (deadUpdateRecords != null) {
                    Iterator deadIterator = deadUpdateRecords.iterator();

                    while(deadIterator.hasNext()) {
                        record = (UpdateRecord)deadIterator.next();
                        // true also removes the receiver, which stops the processor's updates if
                        // it was the last one. The listener is then called directly rather than
                        // through callStatusChangedLocked.
                        record.disposeLocked(true);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("removelistener", true);
                        record.mReceiver.mListener.onStatusChanged(8000, bundle);
                    }
                }

            }
        }
    }

    private void handleStatusChanged(int status, Bundle extras) {
        this.logConcernedStatus(status);
        // Dispatch to the listeners happens below, under mLock.
        Log.w("NLPLMS", "handleStatusChanged status " + status);
        if ((status < QxSdkStatus.QXWZ_STATUS_DEVICE_INITIAL.getCode() || status > QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT.getCode()) && NetUtil.isNetConnected(this.mOptions.getContext()) && status >= SoStatus.QXWZ_SDK_STATUS_AUTH_PARAM_ERROR.getCode()) {
            SoStatus.QXWZ_SDK_STATUS_AUTH_NO_RTK_PERMISSION.getCode();
        }
        synchronized(this.mLock) {
            this.handleStatusChangedLocked(status, extras);
        }
    }

    /**
     * Sends the status to the records of the configured provider and does nothing if that provider
     * has no list. The return value of callStatusChangedLocked is not used.
     */
    private void handleStatusChangedLocked(int status, Bundle extras) {
        if (this.mRecordsByProvider != null) {
            if (this.mRecordsByProvider.size() == 0) {
                return;
            }

            String provider = this.mOptions.getProvider();
            ArrayList records = (ArrayList)this.mRecordsByProvider.get(provider);
            if (records == null) {
                return;
            }
            Iterator iterator = records.iterator();

            while(iterator.hasNext()) {
                UpdateRecord record = (UpdateRecord)iterator.next();
                Receiver receiver = record.mReceiver;
                if (receiver.callStatusChangedLocked(provider, status, extras)) {
                    ;
                }
            }

        }
    }

    private void handleNmeaChanged(String nmea) {
        synchronized(this.mLock) {
            this.handleNmeaChangedLocked(nmea);
        }
    }

    /**
     * Uses the same lookup by the configured provider as handleStatusChangedLocked.
     */
    private void handleNmeaChangedLocked(String nmea) {
        if (this.mRecordsByProvider != null) {
            if (this.mRecordsByProvider.size() == 0) {
                return;
            }

            String provider = this.mOptions.getProvider();
            ArrayList records = (ArrayList)this.mRecordsByProvider.get(provider);
            Iterator iterator = records.iterator();

            while(iterator.hasNext()) {
                UpdateRecord record = (UpdateRecord)iterator.next();
                Receiver receiver = record.mReceiver;
                if (receiver.callNmeaChangedLocked(nmea)) {
                    ;
                }
            }

        }
    }

    /**
     * Sends to the cloud log only when the extras carry a nonzero "flag"; the local log entry is
     * written for every fix, and a null fix is logged as null.
     */
    private void logConcernedLocation(QxLocation location) {
        if (location != null && location.getExtras() != null && location.getExtras().getInt("flag") != 0) {
            CloudLogUtil.saveOnlyOne("11115", location.toString());
        }

        BLog.e("11115", location == null ? null : location.toString());
    }

    private void logConcernedStatus(int status) {
    }

    /**
     * Wraps the current default handler so an uncaught exception is logged and then passed on to
     * it.
     */
    private void setupDefaultUncaughtExceptionHandler() {
        UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        defaultHandler = new WrapperExceptionHandler(defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /**
     * Collects the interval of every non-null record for the provider and passes the list and its
     * size to MathUtil.getMoreBigDiv. With no list, an empty list or any exception, the caller's
     * interval is returned unchanged.
     */
    private long getIntervalTime(String provider, long defaultInterval) {
        long time;
        try {
            ArrayList<UpdateRecord> records = mRecordsByProvider.get(provider);
            if (records != null && records.size() != 0) {
                BLog.d(TAG, "getIntervalTime size:" + records.size());
                ArrayList<Long> lists = new ArrayList<>();
                for (UpdateRecord record : records) {
                    if (record != null && record.mRequest != null) {
                        lists.add(record.mRequest.getInterval());
                    }
                }
                time = MathUtil.getMoreBigDiv(lists, lists.size());
                BLog.d(TAG, "getIntervalTime time:" + time);
            } else {
                time = defaultInterval;
            }
        } catch (Exception e) {
            BLog.e(TAG, e.toString());
            time = defaultInterval;
        }
        return time;
    }
    /**
     * Removes any earlier queued data first, so only the latest Bundle waiting in the queue
     * reaches the processor.
     */
    public void sendData(Bundle data) {
        Handler handler = this.mWorkspaceHandler;
        if (handler == null) {
            new IllegalStateException("QxLocationManager already closed").printStackTrace();
        } else {
            handler.removeMessages(MSG_SEND_DATA);
            Message message = Message.obtain(handler, MSG_SEND_DATA, data);
            message.sendToTarget();
        }
    }

    /**
     * After close, mBizProcessor is null and the data is dropped.
     */
    private void doSendData(Bundle data) {
        if (this.mBizProcessor != null) {
            this.mBizProcessor.setData(data);
        }
    }

    /**
     * Writes the exception to the cloud and local logs, then forwards it to the handler that was
     * the default when it was wrapped.
     */
    private static class WrapperExceptionHandler implements UncaughtExceptionHandler {
        private UncaughtExceptionHandler mDefaultHandler = null;

        public WrapperExceptionHandler(UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
            this.mDefaultHandler = defaultUncaughtExceptionHandler;
        }

        public void uncaughtException(Thread thread, Throwable ex) {
            CloudLogUtil.saveOnlyOneException("71001", ex);
            BLog.e("71001", ex.getMessage());
            this.mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Moves processor callbacks onto the handler thread. Each post first removes the pending
     * message of the same kind, so when fixes or status changes arrive faster than they are
     * handled, only the newest waiting one is delivered.
     */
    private class QxLocationInnerListener implements NlpLocationListener {
        private QxLocationInnerListener() {
        }

        public void onLocationChanged(QxLocation location) {
            Handler handler = NlpLocationManagerService.this.mWorkspaceHandler;
            if (handler == null) {
                new IllegalStateException("QxLocationManager already closed").printStackTrace();
            } else {
                handler.removeMessages(MSG_LOCATION_CHANGED);
                Message message = Message.obtain(handler, MSG_LOCATION_CHANGED, location);
                message.sendToTarget();
            }

        }

        public void onStatusChanged(int status, Bundle extras) {
            Handler handler = NlpLocationManagerService.this.mWorkspaceHandler;
            BLog.e("qxsdk", "status: " + status + " message: " + extras.getString("message"));
            if (handler == null) {
                new IllegalStateException("QxLocationManager already closed").printStackTrace();
            } else {
                handler.removeMessages(MSG_STATUS_CHANGED);
                Bundle bundle = new Bundle();
                bundle.putInt("status", status);
                bundle.putBundle("extras", extras);
                Message message = Message.obtain(handler, MSG_STATUS_CHANGED, bundle);
                message.sendToTarget();
            }

        }

    }

    /**
     * Equality and hash come from the listener key, so two Receivers for the same listener are
     * equal. mUpdateRecords holds one record per provider name, and binderDied removes all of this
     * receiver's updates under mLock.
     */
    private final class Receiver implements DeathRecipient {
        final Object mKey;
        final HashMap<String, UpdateRecord> mUpdateRecords = new HashMap();
        final int mUid;
        final int mPid;
        final String mPackageName;
        final NlpLocationListener mListener;

        Receiver(NlpLocationListener listener, int pid, int uid, String packageName) {
            this.mListener = listener;
            this.mKey = listener;
            this.mUid = uid;
            this.mPid = pid;
            this.mPackageName = packageName;
        }

        public boolean equals(Object otherObj) {
            if (otherObj instanceof Receiver) {
                return this.mKey.equals(((Receiver)otherObj).mKey);
            }
            return false;
        }

        public int hashCode() {
            return this.mKey.hashCode();
        }

        /**
         * Lists "listener" or "intent", then the text of each record.
         */
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("Reciever[");
            s.append(Integer.toHexString(System.identityHashCode(this)));
            if (this.mListener != null) {
                s.append(" listener");
            } else {
                s.append(" intent");
            }

            Iterator iterator = this.mUpdateRecords.keySet().iterator();

            while(iterator.hasNext()) {
                String provider = (String)iterator.next();
                s.append(" ");
                s.append(this.mUpdateRecords.get(provider).toString());
            }

            s.append("]");
            return s.toString();
        }

        public boolean isListener() {
            return this.mListener != null;
        }

        /**
         * Throws instead of returning null when there is no listener.
         */
        public NlpLocationListener getListener() {
            if (this.mListener != null) {
                return this.mListener;
            }
            throw new IllegalStateException("Request for non-existent listener");
        }

        /**
         * Calls the listener under this receiver's monitor, so calls to one listener do not
         * overlap. It returns true even when there is no listener.
         */
        public boolean callStatusChangedLocked(String provider, int status, Bundle extras) {
            if (this.mListener != null) {
                synchronized(this) {
                    this.mListener.onStatusChanged(status, extras);
                }
            }

            return true;
        }

        public boolean callLocationChangedLocked(QxLocation location) {
            if (this.mListener != null) {
                synchronized(this) {
                    this.mListener.onLocationChanged(location);
                }
            }

            return true;
        }

        public boolean callNmeaChangedLocked(String nmea) {
            if (this.mListener != null) {
                synchronized(this){}
            }

            return true;
        }

        public boolean callProviderEnabledLocked(String provider, boolean enabled) {
            if (this.mListener != null) {
                synchronized(this){}
            }

            return true;
        }

        public void binderDied() {
            synchronized(NlpLocationManagerService.this.mLock) {
                NlpLocationManagerService.this.removeUpdatesLocked(this);
            }
        }
    }

    /**
     * The constructor registers the record in its provider's list. UpdateRecord keeps
     * Object.equals, so a newly built record is never found by contains and is always added.
     */
    private class UpdateRecord {
        final String mProvider;
        final Receiver mReceiver;
        final ServiceRequest mRequest;
        QxLocation mLastFixBroadcast;
        long mLastStatusBroadcast;

        UpdateRecord(String provider, ServiceRequest request, Receiver receiver) {
            this.mProvider = provider;
            this.mReceiver = receiver;
            this.mRequest = request;
            ArrayList<UpdateRecord> list = (ArrayList)NlpLocationManagerService.this.mRecordsByProvider.get(provider);
            if (list == null) {
                list = new ArrayList();
            }

            if (!list.contains(this)) {
                list.add(this);
                NlpLocationManagerService.this.mRecordsByProvider.put(provider, list);
            }

        }

        /**
         * Removes this record from its provider's list and leaves the list in the map even when it
         * becomes empty. With isRemove true it also removes the receiver. It does not touch the
         * receiver's own mUpdateRecords.
         */
        void disposeLocked(boolean isRemove) {
            ArrayList<UpdateRecord> list = (ArrayList)NlpLocationManagerService.this.mRecordsByProvider.get(this.mProvider);
            if (list != null) {
                list.remove(this);
            }

            if (isRemove && this.mReceiver != null) {
                NlpLocationManagerService.this.removeReceiver(this.mReceiver);
            }

        }

        public String toString() {
            return "UpdateRecord[" + this.mProvider + " " + this.mReceiver.mPackageName + "(" + this.mReceiver.mUid + ") " + this.mRequest + "]";
        }
    }
}
