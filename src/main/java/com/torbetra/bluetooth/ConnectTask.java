/*
 * Opens the Bluetooth link for a ConnectPerformer off the UI thread, then reports the outcome on
 * the UI thread. The background step waits 500 ms and returns whether performer.receive.open()
 * succeeded. The UI step tells the GPS-connected and connect-status listeners of the performer,
 * clears the GPS-connected listeners, and updates the performer's BtConnectStatus. Only when the
 * link is open does it start the receive loop.
 */
package com.torbetra.bluetooth;

import com.torbetra.model.BtConnectStatus;
import com.torbetra.util.L;
import com.torbetra.util.SimpleTask;

class ConnectTask extends SimpleTask
{
	final ConnectPerformer performer;

	ConnectTask(ConnectPerformer performer)
	{
		super();
		this.performer = performer;
	}

	@Override
	public Object onBGThread(Object params[])
	{
		try
		{
			// An interruption cuts the 500 ms wait short and is otherwise ignored, so open() still
			// runs.
			Thread.sleep(500);
		}
		catch (InterruptedException interruptedexception)
		{
		}
		// The Boolean boxed here is the result that onUIThread casts back to boolean.
		return Boolean.valueOf(performer.receive.open());
	}

	@Override
	public void onException(Exception ex, Object... params)
	{
	}

    /**
     * 连接结束
     *
     * @param result result
     */
	@Override
	public void onUIThread(Object result, Object... params)
	{
		// On failure every GPS-connected listener gets false, and each listener's exception is
		// logged so the rest are still called.
		boolean res = ((Boolean) result).booleanValue();
		if (!res)
		{
			for (OnGpsConnectedListener mListeners : performer.mListeners)
			{
				try
				{
					mListeners.OnGpsConnected(false);
				}
				catch (Exception e)
				{
					L.e("OnGpsConnected error");
				}
			}
			// GPS-connected listeners are one-shot: they are cleared after any outcome, so a later
			// connect needs fresh registrations.
			performer.clearOnGpsConnectedListener();

			// The change test is taken once, before the loop, so all status listeners see the same
			// decision even though the status is only set afterwards.
			boolean statusChanged = performer.mBtConnectStatus != BtConnectStatus.Disconnected;
			for (OnConnectStatusListener mConnectStatusListener : performer.mConnectStatusListeners)
			{
				try
				{
                    // Disconnected is reported only on a change of state, and the state is set
                    // once every listener has been told.
                    if(statusChanged){
                        mConnectStatusListener.OnConnectStatus(BtConnectStatus.Disconnected);
                        L.e("ConnectPerformer==ConnectStatusListener==Disconnected");
                    }
				}
				catch (Exception e)
				{
					L.e("OnGpsConnected error");
				}
			}
			if (statusChanged)
			{
				performer.setBtConnectStatus(BtConnectStatus.Disconnected);
			}

		}
		else
		{
			// If open() reported success but mComm.isOpen() is false, listeners are still told the
			// link is connected, but the method returns before startReceive().
			if (!performer.receive.mComm.isOpen())
			{
				if (performer.mListeners != null)
				{
					// Listeners are walked from last to first by index, and each call's exception
					// is swallowed, so one failing listener doesn't stop the others.
					int progress = performer.mListeners.size() - 1;
					for (; progress >= 0; progress--)
					{
						try
						{
							OnGpsConnectedListener listener = performer.mListeners.get(progress);
							if (listener != null)
							{
								listener.OnGpsConnected(true);
							}
						}
						catch (Exception e1)
						{
						}
					}
					performer.clearOnGpsConnectedListener();
				}

				if (performer.mConnectStatusListeners != null)
				{
					int progress = performer.mConnectStatusListeners.size() - 1;
					for (; progress >= 0; progress--)
					{
						try
						{
							OnConnectStatusListener listener = performer.mConnectStatusListeners.get(progress);

							if (listener != null)
							{
								listener.OnConnectStatus(BtConnectStatus.Connected);

                                // The status is set to Connected after each listener call, so it
                                // stays unchanged when the list is empty or holds only nulls.
                                performer.setBtConnectStatus(BtConnectStatus.Connected);
							}
						}
						catch (Exception e1)
						{
						}
					}
				}
				return;
			}
			if (performer.mListeners != null)
			{
				int i = performer.mListeners.size() - 1;
				for (; i >= 0; i--)
				{
					try
					{
						OnGpsConnectedListener listener = performer.mListeners.get(i);
						if (listener != null)
						{
							listener.OnGpsConnected(true);
						}
					}
					catch (Exception e1)
					{
					}
				}
				performer.clearOnGpsConnectedListener();
			}

			if (performer.mConnectStatusListeners != null)
			{
				int i = performer.mConnectStatusListeners.size() - 1;
				for (; i >= 0; i--)
				{
					try
					{
						OnConnectStatusListener listener = performer.mConnectStatusListeners.get(i);

						if (listener != null)
						{
							listener.OnConnectStatus(BtConnectStatus.Connected);

                            performer.setBtConnectStatus(BtConnectStatus.Connected);
						}
					}
					catch (Exception e1)
					{
					}
				}
			}
			// Starts reading only on the path where both open() and mComm.isOpen() were true, and
			// only after every listener has been notified.
			performer.receive.startReceive();
		}
	}
}
