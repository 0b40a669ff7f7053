package com.torbetra.bluetooth;

import android.os.Handler;
import android.os.Message;

import com.torbetra.model.BtConnectStatus;
import com.torbetra.util.L;

/**
 * Handler for the connection performer's events, dispatched on msg.arg1. Codes 1281, 1282 and 1284
 * are handled alike unless arg2 is 1285; 1283 and 1286 have their own branches.
 */
class ConnectPerformerHandler extends Handler {
    final ConnectPerformer performer;

    public ConnectPerformerHandler(ConnectPerformer performer) {
        this.performer = performer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1281:
            case 1282:
            case 1284:
                // With arg2 1285, 1282 tears the link down completely and 1284 counts as a
                // successful reconnect. Without it, only 1282 does anything here.
                if (msg.arg2 == 1285) {
                    if (msg.arg1 == 1282) {
                        // The back listener is told before the list listeners, so it always hears
                        // of the disconnect first.
                        if (this.performer.mBackDisConnectedListener != null) {
                            this.performer.mBackDisConnectedListener.onDisConnected();
                        }
                        // The size is read once. A listener that adds to the list during its
                        // callback is not reached in this pass.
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

                        // The Bluetooth link itself is closed only after every listener has been
                        // told.
                        GeneralBluetooth.getGeneralBluetooth(performer.mContext).disconnectBT();

                    } else if (msg.arg1 == 1284) {
                        // Each reconnect listener receives true. A failing listener is logged and
                        // the others still run.
                        int count = this.performer.mReConnectListeners.size();
                        for (int k = 0; k < count; k++) {
                            try {
                                this.performer.mReConnectListeners.get(k).reconnect(true);
                            } catch (Exception e) {
                                L.e(e);
                            }
                        }

                        // Unlike the disconnect path there is no status guard, so every non-null
                        // listener gets ReConnectSuc, and requestData runs once per listener.
                        if (this.performer.mConnectStatusListeners != null) {
                            for (int i = this.performer.mConnectStatusListeners.size() - 1;
                                 i >= 0; i--) {
                                try {
                                    OnConnectStatusListener l = this.performer.mConnectStatusListeners.get(i);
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
                } else if (msg.arg1 == 1282) {
                    // Plain 1282 without arg2 1285: the listeners are told but the Bluetooth link
                    // is not closed.
                    int count = this.performer.mDisConnectedListeners.size();
                    for (int k = 0; k < count; k++) {
                        try {
                            this.performer.mDisConnectedListeners.get(k).onDisConnected();
                        } catch (Exception e) {
                            L.e(e);
                        }
                    }

                    if (this.performer.mConnectStatusListeners != null) {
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
            // 1283 means reconnecting. Every status listener is told, and the timeout timer is
            // cancelled once per listener; repeated cancels are harmless.
            case 1283:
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
            case 1286:
                // 1286 carries received bytes in msg.obj.
                byte[] bytes = (byte[]) msg.obj;
                int size = this.performer.mReceiveListeners.size();
                // mErrorListeners is a scratch list refilled on every message. Listeners that
                // throw are removed only after the loop, so the receive list is never changed
                // while it is being walked.
                this.performer.mErrorListeners.clear();
                for (int i = 0; i < size; i++) {
                    OnReceiveListener l = this.performer.mReceiveListeners.get(i);
                    try {
                        l.onReceive(bytes);
                    } catch (Exception e1) {
                        performer.mErrorListeners.add(l);
                    }
                }

                int errorSize = performer.mErrorListeners.size();
                for (int j = 0; j < errorSize; j++) {
                    performer.removeOnReceiveListener(performer.mErrorListeners.get(j));
                }
                break;
            default:
                break;
        }

    }
}
