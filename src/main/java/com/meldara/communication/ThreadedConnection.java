/*
 * Keeps the data listeners in a copy-on-write list, so the receive thread can walk it while other
 * threads add or remove listeners.
 */
package com.meldara.communication;

import com.meldara.communication.listener.IDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A link whose bytes arrive on a thread of their own and are pushed to listeners instead of
 * being polled, so commands on it wait for their reply through the listener (sendCommandByThread).
 */
abstract class ThreadedConnection extends AbstractCommunication {
	private final List<IDataListener> dataListeners = new CopyOnWriteArrayList<IDataListener>();

	public void addDataListener(IDataListener listener) {
		// Null and repeated listeners are ignored, so each listener gets each buffer once.
		if (listener != null && !dataListeners.contains(listener)) {
			dataListeners.add(listener);
		}
	}

	public void removeDataListener(IDataListener listener) {
		dataListeners.remove(listener);
	}

	protected void dispatchData(byte[] data) {
		// Every listener gets the same array, in the order they were added.
		for (IDataListener listener : dataListeners) {
			listener.onReceived(data);
		}
	}

	public boolean write(byte[] data) {
		// Sends the whole array.
		return write(data, 0, data.length);
	}
}
