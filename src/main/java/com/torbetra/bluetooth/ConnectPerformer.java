/*
 * Coordinates a single connection to the receiver. performConnect wraps an ICommunication in a
 * Receive, gives it a ConnectPerformerHandler, and runs ConnectTask through TaskManager instead of
 * on the calling thread; those helpers and timeOut's listeners are built with a reference to this
 * instance. The listener lists are package-visible, and the add methods here keep each one free of
 * nulls and duplicates. requestData arms timeOut and sends the GGA, GST and GSV requests, and
 * requestDataAgain resends them until the retry count is used up. Commands go out only through the
 * current Receive, and only while its communication reports open.
 */
package com.torbetra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.torbetra.model.BtConnectStatus;
import com.torbetra.util.L;
import com.torbetra.util.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectPerformer {

    /**
     * Created lazily by getConnectPerformer. The constructor is public as well, and each
     * construction registers its own GGA listener with TorbetraCommand.
     */
    private static ConnectPerformer mConnectPerformer;
    /**
     * Current Receive, null until performConnect runs. close does not clear it, so isOpened and
     * sendCommand keep consulting the closed Receive afterwards.
     */
    Receive receive;
    Context mContext;
    private ConnectPerformer.IReconnect mReconnect;
    /**
     * Starts as PORT_FLAG; this class only stores and returns it.
     */
    private int mHpcBluetoothConnectFlag = BluetoothComm.PORT_FLAG;
    private boolean mIsConnectionStart = false;

    public static ConnectPerformer getConnectPerformer() {
        if (mConnectPerformer == null) {
            mConnectPerformer = new ConnectPerformer();
        }
        return mConnectPerformer;
    }

    private boolean isConnectionWayOpen() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Returns false when no Receive exists or its link is not open; otherwise it returns the
     * result of Receive.write.
     */
    private boolean sendCommand(byte[] data) {
        if (!isOpened()) {
            return false;
        }
        if (receive == null) {
            return false;
        }
        return getReceive().write(data);
    }

    public void addDisconnectListener(OnDisConnectedListener listener) {
        if (listener == null || mDisConnectedListeners.contains(listener)) {
            return;
        }
        // Because of this add, the following addOnDisConnectedListener finds the listener already
        // present and only returns true, so it is stored once.
        mDisConnectedListeners.add(listener);
        addOnDisConnectedListener(listener);
    }

    /**
     * Add the listener to update Connect Status
     * 
     * @param listener
     * @return Whether added listener Success
     */
    public boolean addOnConnectStatusListener(
            OnConnectStatusListener listener) {
        // Returns false only for null; a duplicate is not added again but still returns true.
        if (listener != null) {
            if (!mConnectStatusListeners.contains(listener)) {
                mConnectStatusListeners.add(listener);
            }
            return true;
        }
        return false;
    }

    public boolean addOnDisConnectedListener(OnDisConnectedListener listener) {
        if (listener != null) {
            if (!mDisConnectedListeners.contains(listener)) {
                mDisConnectedListeners.add(listener);
            }
            return true;
        }
        return false;
    }

    public boolean addOnExceptionListener(ConnectPerformer.OnExceptionListener listener) {
        // Unlike addOnConnectStatusListener, this returns true even for null or an already-present
        // listener, so the result carries no information.
        if (listener == null || mOnExceptionListeners.contains(listener)) {
            return true;
        }

        mOnExceptionListeners.add(listener);
        return true;

    }

    /**
     * Add the listener to update GPS Connect Status
     * 
     * @param listener
     * @return Whether added listener Success
     */
    public boolean addOnGpsConnectedListener(OnGpsConnectedListener listener) {
        if (listener != null) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
            return true;
        }
        return false;
    }

    /**
     * Add the listener to listen receive data
     * 
     * @param listener
     */
    public void addOnReceiveListener(OnReceiveListener listener) {
        if (listener == null || mReceiveListeners.contains(listener)) {
            return;
        }

        mReceiveListeners.add(listener);
    }

    public void addReconnectListener(ConnectPerformer.IReconnect reconnect) {
        if (reconnect == null || mReConnectListeners.contains(reconnect)) {
            return;
        }
        mReConnectListeners.add(reconnect);
    }

    public boolean addRegisterResultListener(ConnectPerformer.OnRegisterResultListener listener) {
        // As in addOnExceptionListener, the result is always true.
        if (listener == null || mRegisterResultListeners.contains(listener)) {
            return true;
        }

        mRegisterResultListeners.add(listener);
        return true;
    }

    /**
     * Clear the Connect Status listener
     */
    public void clearOnConnectStatusListener() {
        mConnectStatusListeners.clear();
    }

    public void clearOnDisConnectedListener() {
        mDisConnectedListeners.clear();
    }

    /**
     * Clear the GPS Connect Status listener
     */
    public void clearOnGpsConnectedListener() {

        mListeners.clear();
    }

    /**
     * Clear the listener of listen receive data
     */
    public void clearOnReceiveListener() {
        mReceiveListeners.clear();
    }

    /**
     * Close the connect
     * 
     * @return if Close is success, return true
     */
    public boolean close() {
        // Returns false if performConnect never ran; otherwise it returns the result of
        // receive.close(). Only the receive and reconnect lists are emptied, so status, GPS,
        // disconnect and exception listeners stay registered. The timeout timer is cancelled.
        if (receive == null) {
            return false;
        }
        boolean result = receive.close();
        mReceiveListeners.clear();
        mReConnectListeners.clear();
        timeOut.cancelTimer();
       
        return result;
    }

    public Context getContext() {
        return mContext;
    }

    public Receive getReceive() {
        if (receive != null) {
            return receive;
        }
        return null;
    }

    public BtConnectStatus getBtConnectStatus() {
        return mBtConnectStatus;
    }

    public int getHpcBluetoothConnectFlag() {
        return mHpcBluetoothConnectFlag;
    }

    public List<ConnectPerformer.OnRegisterResultListener> getRegisterResultListeners() {
        return mRegisterResultListeners;
    }
    
    public boolean isConnectionStart() {
        return mIsConnectionStart;
    }

    /**
     * Delegates to the communication inside Receive; for a BluetoothComm that is true only when
     * its open flag is set and its input stream exists.
     */
    public final boolean isOpened() {
        if (receive == null) {
            return false;
        }
        return receive.getComm().isOpen();
    }

    /**
     * Creates a Receive for the given communication to receive data from or
     * send commands to the instrument, and starts the connection
     * asynchronously.
     */
    public void performConnect(ICommunication comm, String address) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with the adapter switched off, nothing is created, and any earlier
        // Receive stays in place.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            // unable to get default bluetooth adapter, or bluetooth adapter has
            // not been enabled.
            return;
        }
        // Replaces any earlier Receive without closing it.
        receive = new Receive(comm);
        
        // Register handler for receive thread
        receive.setHandler(new ConnectPerformerHandler(this));
        setOnBackDisConnectedListener(mBackDisConnectedListener);

        // Set before the task is queued, so isConnectionStart already reports true while
        // ConnectTask is still running.
        setConnectionStart(true);
        // using TaskManager to execute the connection asynchronously
        TaskManager.getInstance().async(new ConnectTask(this));

    }

    /**
     * Turn on bluetooth if it is not enabled
     */
    public void prepareAutoConnect() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!btAdapter.isEnabled()) {
            // enable() only starts switching Bluetooth on and returns at once, so the adapter may
            // still be off if performConnect runs right after.
            btAdapter.enable();
        }
    }

    public boolean removeOnConnectStatusListener(
            OnConnectStatusListener listener) {
        return mConnectStatusListeners.remove(listener);
    }

    public boolean removeOnDisConnectedListener(OnDisConnectedListener listener) {
        return mDisConnectedListeners.remove(listener);
    }

    public boolean removeOnExceptionListener(ConnectPerformer.OnExceptionListener listener) {
        return mOnExceptionListeners.remove(listener);
    }

    public boolean removeOnGpsConnectedListener(OnGpsConnectedListener listener) {
        return mListeners.remove(listener);
    }

    public boolean removeOnReceiveListener(OnReceiveListener listener) {
        // Null returns false before the list is touched; the other remove methods pass null to
        // List.remove, which also returns false when no null is stored.
        if (listener == null) {
            return false;
        }

        return mReceiveListeners.remove(listener);
    }

    public boolean removeReconnectListener(ConnectPerformer.IReconnect reconnect) {
        return mReConnectListeners.remove(reconnect);
    }

    public boolean removeRegisterResultListener(
            ConnectPerformer.OnRegisterResultListener listener) {
        return mRegisterResultListeners.remove(listener);
    }

    public void requestData() {
        // Sets a 2000 ms delay and 3 retries and resets the timer before sending. Each send is
        // skipped, and its false result ignored, when the link is not open.
        timeOut.setDelay(2000L);
        timeOut.setRetryCount(3);
        timeOut.resetTimer();
        sendCommand(TorbetraCommand.getTorbetraCommand().requestGGA());
        sendCommand(TorbetraCommand.getTorbetraCommand().requestGST());
        sendCommand(TorbetraCommand.getTorbetraCommand().requestGSV());

    }

    public void requestDataAgain(int retryCount) {
        // No more retry count
        if (retryCount >= timeOut.getRetryCount()) {
            return;
        }

        // The timer restarts before the resend, so the next timeout covers this attempt.
        timeOut.startTimer(false);
        sendCommand(TorbetraCommand.getTorbetraCommand().requestGGA());
        sendCommand(TorbetraCommand.getTorbetraCommand().requestGST());
        sendCommand(TorbetraCommand.getTorbetraCommand().requestGSV());
        L.i("TIMEOUT requestDataAgain ");
    }

    public void setBtConnectStatus(BtConnectStatus status) {
        mBtConnectStatus = status;
    }

    public void setConnectionStart(boolean isStart) {
        mIsConnectionStart = isStart;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setHpcBluetoothConnectFlag(int flag) {
        mHpcBluetoothConnectFlag = flag;
    }

    public void setIsOverDay(boolean isOverdayThanYestoday) {
        if (receive == null) {
            return;
        }
        // Forwarded to the current Receive and ignored when none exists; stopReconnect does the
        // same.
        receive.setIsOverDay(isOverdayThanYestoday);
    }

    public void setOnBackDisConnectedListener(OnDisConnectedListener listener) {
        mBackDisConnectedListener = listener;
    }

    public void stopReconnect() {
        if (receive == null) {
            return;
        }
        receive.stopReconnect();
    }

    /**
     * Lists are matched by equals: the add methods skip listeners already present, and the remove
     * methods drop the first equal entry.
     */
    List<OnConnectStatusListener> mConnectStatusListeners = new ArrayList<OnConnectStatusListener>();

    List<OnGpsConnectedListener> mListeners = new ArrayList<OnGpsConnectedListener>();

    List<OnReceiveListener> mReceiveListeners = new ArrayList<OnReceiveListener>();

    List<OnReceiveListener> mErrorListeners = new ArrayList<OnReceiveListener>();

    List<OnDisConnectedListener> mDisConnectedListeners = new ArrayList<OnDisConnectedListener>();

    OnDisConnectedListener mBackDisConnectedListener;

    List<ConnectPerformer.OnExceptionListener> mOnExceptionListeners = new ArrayList<ConnectPerformer.OnExceptionListener>();

    private List<ConnectPerformer.OnRegisterResultListener> mRegisterResultListeners = new ArrayList<ConnectPerformer.OnRegisterResultListener>();

    List<ConnectPerformer.IReconnect> mReConnectListeners = new ArrayList<ConnectPerformer.IReconnect>();

    /**
     * Registered with the shared TorbetraCommand in the constructor; a new ConnectPerformer
     * replaces the listener of an earlier one.
     */
    private GgaTimeoutResetListener implOnGGAListener = new GgaTimeoutResetListener(
            this);

    /**
     * Starts as Disconnected; within this class only setBtConnectStatus changes it.
     */
    BtConnectStatus mBtConnectStatus = BtConnectStatus.Disconnected;

    /**
     * requestData sets its delay and retry count, requestDataAgain reads the count, and close
     * cancels it.
     */
    TimeoutTimer2 timeOut = new TimeoutTimer2(this,
            new DataRequestTimeoutListener(this));

    public ConnectPerformer() {

        TorbetraCommand.getTorbetraCommand().setOnGetGGAListener(
                implOnGGAListener);
    }


    public interface OnTimeout {
        void notifyTimeOut(int count);
    }

    /**
     * Told when the link to the receiver has been made again.
     */
    public interface IReconnect {
        void reconnect(boolean result);
    }

    /**
     * Told when reading from the receiver link failed.
     */
    public interface OnExceptionListener {
        void onException();
    }

    /**
     * Kept by addRegisterResultListener for the receiver's registration result.
     */
    public interface OnRegisterResultListener {
    }
}
