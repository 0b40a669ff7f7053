/*
 * Callback interface that is handed a raw byte array through onReceived.
 */
package com.meldara.communication.listener;

public interface IDataListener {
    void onReceived(byte[] data);
}
