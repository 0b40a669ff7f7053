/*
 * Watches system connectivity broadcasts and, on each one, recomputes whether the device is
 * online, stores the answer in EntityState.NetWorkStatues and starts cloud follow-up work. The
 * receiver registered in onCreate schedules a NetTask on a new Timer for immediate execution, so
 * the checks run on that Timer's thread rather than the main thread. NetTask uses a Wi-Fi/mobile
 * check below Lollipop and a scan of all networks otherwise, then calls setupCloud, which posts
 * EventBus events to start the job-file service and, when the stored preference allows, the SQLite
 * service. A bound client reaches the service through MyBinder and may register a GetConnectState
 * callback to hear each result.
 */
package com.bravinor.store.main.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.bravinor.store.lib.cloud.UploadLog;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class NetChangeService extends Service {

    public NetChangeService() {
    }

    /**
     * Stays null until a client calls setOnGetConnectState; when set, it is invoked on the Timer
     * thread, not the main thread.
     */
    private GetConnectState onGetConnectState;

    public interface GetConnectState {
        void GetState(boolean connected);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Each broadcast gets its own Timer and NetTask, and the Timer's thread runs the
                // check.
                Timer timer = new Timer();
                NetTask task = new NetTask(getApplicationContext());
                Date date = new Date();
                // 立即执行一次网络状态检查
                timer.schedule(task, date);
            }
        }
    };
    /**
     * Returned by onBind; a bound client casts it to MyBinder and calls getService to reach this
     * instance, for example to set the callback.
     */
    private Binder binder = new MyBinder();

    public class MyBinder extends Binder {
        public NetChangeService getService() {
            return NetChangeService.this;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the service context, so changes are heard only between onCreate and
        // onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    class NetTask extends TimerTask {
        private Context context;

        public NetTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // getAllNetworks needs API 21, so earlier versions check the Wi-Fi and mobile types
            // one by one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                checkWifiAndMobile(context);
            } else {
                checkAllNetworks(context);
            }
            // setupCloud runs after every check, whether the result is online or offline.
            setupCloud("网络服务" + EntityState.getInstance().NetWorkStatues);
            if (onGetConnectState != null) {
                onGetConnectState.GetState(EntityState.getInstance().NetWorkStatues);
                Log.i("mylog", "通知网络状态改变:" + EntityState.getInstance().NetWorkStatues);
            }
        }

        /**
         * Online when Wi-Fi is connected, otherwise when mobile data is; a missing NetworkInfo
         * counts as not connected. Example: Wi-Fi off and mobile connected gives true.
         */
        private boolean checkWifiAndMobile(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo == null || !wifiInfo.isConnected()) {
                if (mobileInfo != null && mobileInfo.isConnected()) {
                    EntityState.getInstance().NetWorkStatues = true;
                } else {
                    EntityState.getInstance().NetWorkStatues = false;
                }
            } else {
                EntityState.getInstance().NetWorkStatues = true;
            }
            return EntityState.getInstance().NetWorkStatues;
        }


        /**
         * Builds one connected flag per network, treating a null NetworkInfo as disconnected, then
         * decides the status from those flags.
         */
        private boolean checkAllNetworks(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = manager.getAllNetworks();
            boolean[] netArray = new boolean[networks.length];
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo info = manager.getNetworkInfo(networks[i]);
                netArray[i] = info != null && info.isConnected();
            }
            // One network means its own state decides; with two, either one being connected counts
            // as online; three or more count as online when any one is connected; zero counts as offline.
            if (netArray.length == 1 && netArray[0]) {
                EntityState.getInstance().NetWorkStatues = true;
            } else if (netArray.length == 1) {
                EntityState.getInstance().NetWorkStatues = false;
            } else if (netArray.length == 2 && (netArray[0] || netArray[1])) {
                EntityState.getInstance().NetWorkStatues = true;
            } else if (netArray.length != 0 && anyConnected(netArray)) {
                EntityState.getInstance().NetWorkStatues = true;
            } else {
                EntityState.getInstance().NetWorkStatues = false;
            }
            return EntityState.getInstance().NetWorkStatues;
        }

        /**
         * Returns true at the first connected entry; an empty array gives false.
         */
        private boolean anyConnected(boolean[] states) {
            for (boolean state : states) {
                if (state) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Posts the job-file start event, calls UploadLog.checkLogcatFiles, and posts the SQLite start
     * event only when getInsertSQLite returns true.
     */
    private void setupCloud(String netConnected) {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.START_JOBFILE_SERVICE));
        UploadLog.checkLogcatFiles();
        if (ParamEntity.getInstance(this).getInsertSQLite()) {
            checkSqlite();
        }
    }

    public void checkSqlite() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.START_SQLITE_SERVICE));
    }
    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void setOnGetConnectState(GetConnectState onGetConnectState) {
        this.onGetConnectState = onGetConnectState;
    }
}
