/*
 * Turns performer events posted as Messages into listener callbacks and keeps the performer's
 * recorded BtConnectStatus in step. Disconnect, reconnect and exception events go first to their
 * plain listener list and then to the status listeners. Received bytes go to every receive
 * listener, and any listener that throws is unregistered after the loop. Most listener calls sit
 * in their own try, so one failing listener does not stop the rest. All state read and written
 * here lives on the shared ConnectPerformer.
 */
package com.torbetra.bluetooth;

import android.os.Handler;
import android.os.Message;

import com.torbetra.model.BtConnectStatus;
import com.torbetra.util.CommonConstant;
import com.torbetra.util.L;

/**
 * Handler for the connection performer's events, dispatched on msg.arg1. Codes MSG_START_PROVIDER,
 * MSG_STOP_PROVIDER and MSG_RECONNECT_PROVIDER are handled alike unless arg2 is MSG_FROM_RECEIVER;
 * MSG_EXCEPTION_PROVIDER and MSG_BYTE_DATA have their own branches.
 */
class ConnectPerformerHandler extends Handler {
    /**
     * The performer whose listener lists and status field this handler reads and updates.
     */
    final ConnectPerformer performer;

    public ConnectPerformerHandler(ConnectPerformer performer) {
        this.performer = performer;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dispatch is on arg1, not on what. arg2 only tells whether the event came through the
        // receiver.
        switch (msg.arg1) {
            case CommonConstant.MSG_START_PROVIDER:
            case CommonConstant.MSG_STOP_PROVIDER:
            case CommonConstant.MSG_RECONNECT_PROVIDER:
                // With arg2 MSG_FROM_RECEIVER, MSG_STOP_PROVIDER tears the link down completely and
                // MSG_RECONNECT_PROVIDER counts as a successful reconnect. Without it, only
                // MSG_STOP_PROVIDER does anything here.
                if (msg.arg2 == CommonConstant.MSG_FROM_RECEIVER) {
                    if (msg.arg1 == CommonConstant.MSG_STOP_PROVIDER) {
                        // The single back-disconnected listener is called outside any try, before
                        // the list. An exception there leaves handleMessage before the other
                        // listeners run.
                        if (this.performer.mBackDisConnectedListener != null) {
                            this.performer.mBackDisConnectedListener.onDisConnected();
                        }
                        // The size is read once. Entries added during the loop are skipped, and if
                        // a listener shrinks the list, get throws IndexOutOfBoundsException, which
                        // the try logs.
                        int count = this.performer.mDisConnectedListeners.size();
                        for (int k = 0; k < count; k++) {
                            try {
                                this.performer.mDisConnectedListeners.get(k).onDisConnected();
                            } catch (Exception e) {
                                L.e(e);
                            }
                        }

                        // Status listeners are walked from last to first. Disconnected is reported
                        // only on a change of state, and the status is set once every listener has
                        // been told.
                        if (this.performer.mConnectStatusListeners != null) {
                            // statusChanged is captured before the loop. With status Connected and
                            // three listeners, all three hear Disconnected and the status is then
                            // set once; with status already Disconnected, none hears anything.
                            boolean statusChanged = this.performer.mBtConnectStatus != BtConnectStatus.Disconnected;
                            for (int i = this.performer.mConnectStatusListeners.size() - 1;
                                 i >= 0; i--) {
                                try {
                                    OnConnectStatusListener l = this.performer.mConnectStatusListeners.get(i);
                                    if (l != null && statusChanged) {
                                        L.e("ConnectPerformer==ConnectStatusListener==ReConnectFail");
                                        l.OnConnectStatus(BtConnectStatus.Disconnected);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (statusChanged) {
                                this.performer.setBtConnectStatus(BtConnectStatus.Disconnected);
                            }
                        }

                        // Only after listeners and status are updated is the whole link shut down,
                        // through the GeneralBluetooth instance for the performer's context.
                        GeneralBluetooth.getGeneralBluetooth(performer.mContext).disconnectBT();

                    } else if (msg.arg1 == CommonConstant.MSG_RECONNECT_PROVIDER) {
                        int count = this.performer.mReConnectListeners.size();
                        for (int k = 0; k < count; k++) {
                            try {
                                // Each reconnect listener is told the reconnect succeeded by
                                // passing true.
                                this.performer.mReConnectListeners.get(k).reconnect(true);
                            } catch (Exception e) {
                                L.e(e);
                            }
                        }

                        if (this.performer.mConnectStatusListeners != null) {
                            for (int i = this.performer.mConnectStatusListeners.size() - 1;
                                 i >= 0; i--) {
                                try {
                                    OnConnectStatusListener l = this.performer.mConnectStatusListeners.get(i);
                                    // Here the status is set and requestData is sent inside the
                                    // loop, once per non-null listener. With two listeners, data
                                    // is requested twice; with none, the status stays as it was
                                    // and no request goes out.
                                    if (l != null) {
                                        l.OnConnectStatus(BtConnectStatus.ReConnectSuc);
                                        L.e("ConnectPerformer==ConnectStatusListener==ReConnectSuc");
                                        this.performer.setBtConnectStatus(BtConnectStatus.ReConnectSuc);
                                        this.performer.requestData();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                    }
                } else if (msg.arg1 == CommonConstant.MSG_STOP_PROVIDER) {
                    // Plain MSG_STOP_PROVIDER without arg2 MSG_FROM_RECEIVER: the listeners are told
                    // but the Bluetooth link is not closed.
                    int count = this.performer.mDisConnectedListeners.size();
                    for (int k = 0; k < count; k++) {
                        try {
                            this.performer.mDisConnectedListeners.get(k).onDisConnected();
                        } catch (Exception e) {
                            L.e(e);
                        }
                    }

                    if (this.performer.mConnectStatusListeners != null) {
                        // Same change-of-state rule as the receiver path, but disconnectBT is
                        // never called here.
                        boolean statusChanged = this.performer.mBtConnectStatus != BtConnectStatus.Disconnected;
                        for (int i = this.performer.mConnectStatusListeners.size() - 1;
                             i >= 0; i--) {
                            try {
                                OnConnectStatusListener l = this.performer.mConnectStatusListeners.get(i);
                                if (l != null && statusChanged) {
                                    l.OnConnectStatus(BtConnectStatus.Disconnected);
                                    L.e("ConnectPerformer==ConnectStatusListener==Disconnected");
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (statusChanged) {
                            this.performer.setBtConnectStatus(BtConnectStatus.Disconnected);
                        }
                    }

                }
                break;
            // MSG_EXCEPTION_PROVIDER means reconnecting. Every status listener is told, and the
            // timeout timer is cancelled once per listener; repeated cancels are harmless.
            case CommonConstant.MSG_EXCEPTION_PROVIDER:
                // Exception listeners are told first, each in its own try so a throwing one is
                // logged and skipped.
                int count = this.performer.mOnExceptionListeners.size();
                for (int k = 0; k < count; k++) {
                    try {
                        this.performer.mOnExceptionListeners.get(k).onException();
                    } catch (Exception e) {
                        L.e(e);
                    }
                }

                if (this.performer.mConnectStatusListeners != null) {
                    for (int index = this.performer.mConnectStatusListeners.size() - 1;
                         index >= 0; index--) {
                        try {
                            OnConnectStatusListener l = this.performer.mConnectStatusListeners.get(index);
                            // With no non-null status listener, neither the status nor the timeout
                            // timer is touched.
                            if (l != null) {
                                L.e("ConnectPerformer==ConnectStatusListener==ReConnecting");
                                l.OnConnectStatus(BtConnectStatus.ReConnecting);
                                this.performer.setBtConnectStatus(BtConnectStatus.ReConnecting);
                                this.performer.timeOut.cancelTimer();
                            }
                        } catch (Exception e2) {
                        }
                    }

                }
                break;
            case CommonConstant.MSG_BYTE_DATA:
                // MSG_BYTE_DATA carries received bytes in msg.obj.
                byte[] bytes = (byte[]) msg.obj;
                int size = this.performer.mReceiveListeners.size();
                // The error list is cleared per message, so it holds only listeners that failed on
                // this packet.
                this.performer.mErrorListeners.clear();
                for (int i = 0; i < size; i++) {
                    OnReceiveListener l = this.performer.mReceiveListeners.get(i);
                    try {
                        // A throwing listener is only noted here; it still receives nothing more
                        // for this packet.
                        l.onReceive(bytes);
                    } catch (Exception e1) {
                        performer.mErrorListeners.add(l);
                    }
                }

                int errorSize = performer.mErrorListeners.size();
                for (int j = 0; j < errorSize; j++) {
                    // Removal waits until after the loop so that indices into mReceiveListeners
                    // don't shift while it is being walked.
                    performer.removeOnReceiveListener(performer.mErrorListeners.get(j));
                }
                break;
            default:
                break;
        }

    }
}
