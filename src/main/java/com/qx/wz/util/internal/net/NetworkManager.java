/*
 * Tracks whether the device has a usable network and forwards each change to registered callbacks.
 * A process-wide singleton, usable only after init stores the application context, registers a
 * connectivity broadcast receiver and starts a background handler thread when a callback is added.
 * Each broadcast caches the status and posts it to that thread, which calls every callback in
 * order. Removing the last callback, or calling close, unregisters the receiver, stops the thread
 * and clears the cached status.
 */
package com.qx.wz.util.internal.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkManager {

    private static NetworkManager sManager;

    private static Context mContext;

    /**
     * Values for mNetworkFlag: INIT before any broadcast, RECIEVERSYSTEMBC once one arrives,
     * UNRECIEVERSYSTEMBC after close.
     */
    final int INIT = 0;
    final int RECIEVERSYSTEMBC = 1;
    final int UNRECIEVERSYSTEMBC = 2;

    int mNetworkFlag = INIT;
    boolean mNetworkStatus;

    List<NetworkChangedCallback> mCallBacks;
    Handler mHandler;
    volatile boolean mReceiverRegistered;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Throws NullPointerException until init has run; after that, the synchronized second check
     * means racing first calls build one instance.
     */
    public static NetworkManager getIntance() {

        if (mContext == null) {
            throw new NullPointerException("please call init function");
        }

        if (sManager == null) {
            synchronized (NetworkManager.class) {
                if (sManager == null) {
                    sManager = new NetworkManager();
                }
            }
        }
        return sManager;
    }

    NetworkManager() {
        mNetworkFlag = INIT;

        // Synchronized because callers add and remove callbacks while the handler thread reads the
        // list by index.
        mCallBacks = Collections
                .synchronizedList(new ArrayList<NetworkChangedCallback>());
        mNetworkFlag = INIT;

    }

    public void registerCallback(NetworkChangedCallback callback) {
        if (callback == null)
            return;

        // The receiver is registered before the handler exists; a broadcast arriving in between
        // only updates mNetworkStatus, since onReceive posts only when mHandler is non-null.
        if (!mReceiverRegistered) {
            registerNetReceiver();
        }

        initHandler();

        // Adding the same callback twice makes it run twice per change; unregisterCallback removes
        // one occurrence at a time.
        mCallBacks.add(callback);
    }

    public void unregisterCallback(NetworkChangedCallback callback) {
        if (callback == null)
            return;

        mCallBacks.remove(callback);

        // Emptying the list tears everything down; a later registerCallback sets up a new receiver
        // and thread.
        if (mCallBacks.size() == 0) {
            close();
        }
    }

    private void initHandler() {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("networkListener");
            thread.start();
            mHandler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    boolean status;

                    try {
                        // The Boolean posted by onReceive; an exception from any callback ends the
                        // loop, so later callbacks miss that change.
                        status = (boolean) msg.obj;

                        for (int i = 0; i < mCallBacks.size(); i++) {
                            mCallBacks.get(i).onNetworkChanged(status);
                        }
                    } catch (Exception e) {
                    }
                }
            };
        }
    }

    private void closeHandler() {
        if (mHandler != null) {
            // Ends the thread; clearing mHandler lets initHandler start a fresh one.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    public void close() {
        // Makes isNetworkAvailable query the system again until a new broadcast arrives.
        mNetworkFlag = UNRECIEVERSYSTEMBC;

        unregisterNetReceiver();
        closeHandler();
        mNetworkStatus = false;
    }

    private void registerNetReceiver() {
        mReceiverRegistered = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(myNetReceiver, filter);
    }

    private void unregisterNetReceiver() {
        // Repeated close calls skip unregisterReceiver.
        if (!mReceiverRegistered)
            return;
        mReceiverRegistered = false;
        mContext.unregisterReceiver(myNetReceiver);
    }

    public boolean isNetworkAvailable() {

        // For example, after close the flag is UNRECIEVERSYSTEMBC, so the live check runs even
        // though mNetworkStatus is false.
        if (mNetworkFlag != RECIEVERSYSTEMBC) {
            return isAllNetworkAvailable();
        } else {
            return mNetworkStatus;
        }

    }

    BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;

            try {
                // Set for any broadcast with non-null context and intent, before the action is
                // checked.
                mNetworkFlag = RECIEVERSYSTEMBC;
                if (intent.getAction().equals(
                        ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo netWorkInfo = connectivityManager
                            .getActiveNetworkInfo();

                    boolean status = false;
                    // Uses isAvailable, while isAllNetworkAvailable requires a connected state, so
                    // the two paths can disagree.
                    if ((netWorkInfo != null) && (netWorkInfo.isAvailable())) {
                        status = true;
                    } else {
                        status = false;
                    }
                    mNetworkStatus = status;
                    if (mCallBacks.size() > 0 && mHandler != null) {
                        Message msg = Message.obtain();
                        msg.obj = status;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {

            }

        }

    };

    private boolean isAllNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            // active network
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // A missing service or no active network also yields false.
            if (info != null && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

}
