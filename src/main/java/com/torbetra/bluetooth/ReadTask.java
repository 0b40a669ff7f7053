/*
 * Runs the receive loop on a background thread and forwards each chunk of bytes read to the
 * receiver's handler. Each pass checks the controller's running flag and task reference, then acts
 * on readMode. Normal reads and buffers data and turns read errors or 3 seconds of silence into
 * ReConnect. ReConnect closes the link and makes up to five reopen attempts, and PAUSE idles.
 * ReadController changes the same fields from other threads, and the loop picks up the change on
 * its next pass.
 */
package com.torbetra.bluetooth;

import com.torbetra.model.ReadMode;
import com.torbetra.util.CommonConstant;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.SimpleTask;
import com.torbetra.util.U;

import java.util.Arrays;

/**
 * 这个任务用于读数据 读取数据后，通过{@link Receive#mH}把数据发送出去
 * 读取失败或超时会尝试重连
 */
class ReadTask extends SimpleTask
{

	final ReadController controller;

	ReadTask(ReadController controller)
	{
		super();
		this.controller = controller;
	}

	/**
	 * 在子线程中读取数据
	 *
	 * @param params params
	 */
	@Override
	public Object onBGThread(Object params[])
	{
		// Setting running here, not in start(), means the controller's pause and reconnect calls
		// only take effect once this thread is live.
		controller.running = true;
		if (controller.receive.mComm == null)
		{
			// With no communication object, no start message is posted and the loop never runs.
			return super.onBGThread(params);
		}
		controller.receive.mH.obtainMessage(CommonConstant.WHAT_IS_RECEIVE, CommonConstant.MSG_START_PROVIDER, CommonConstant.MSG_FROM_RECEIVER).sendToTarget();
		// A single 2048-byte buffer is reused, so each chunk is copied out before the next read.
		byte buffer[] = new byte[2048];

		boolean is_timeout = false;
		long lastWaitTime = 0;
		controller.readMode = ReadMode.Normal;
		lastWaitTime = System.currentTimeMillis();
		try
		{
			do
			{
				// The loop ends once running is cleared or once this task is no longer the
				// controller's current one.
				if (controller.running && controller.readTask == this)
				{
					switch (controller.readMode)
					{
						case Normal:
                            is_timeout = false;

                            int len = controller.receive.mComm.read(buffer);

                            // A read of 0 or -1 counts as silence. Before 3000 ms have passed
                            // since the last data, the loop sleeps 10 ms and reads again. For
                            // example, with data last at t=0, an empty read at t=3001 sets the
                            // timeout.
                            if (len == -1 || len == 0)
                            {
                                if (System.currentTimeMillis() - lastWaitTime < 3000)
                                {
                                    Thread.sleep(10L);
                                    L.i("thread len continue" + len);
                                    break;
                                }
                                else
                                {
                                    is_timeout = true;
                                }
                            }
                            // A -2 from read() or a timeout changes Normal to ReConnect under the
                            // controller lock, so a concurrent pause isn't overwritten.
                            if (len == -2 || is_timeout)
                            {
                                if (controller.running)
                                {
                                    L.ii("Read Exception");
                                    synchronized (controller)
                                    {
                                        if (controller.readMode == ReadMode.Normal)
                                        {
                                            controller.readMode = ReadMode.ReConnect;
                                        }
                                    }

                                    controller.receive.mH.obtainMessage(CommonConstant.WHAT_IS_RECEIVE, CommonConstant.MSG_EXCEPTION_PROVIDER, CommonConstant.MSG_FROM_RECEIVER).sendToTarget();
                                }
                            }
                            else
                            {
                                // Only a positive read resets the silence clock.
                                lastWaitTime = System.currentTimeMillis();
                                byte data[] = Arrays.copyOfRange(buffer, 0, len);

                                int totalSize = Receive.DATA_BUFFER;
                                // Once the shared buffer holds more than 80% of DATA_BUFFER, it is
                                // emptied before the new bytes go in, so older data is dropped in
                                // bulk.
                                if (controller.receive.mDataBuffer.size() > totalSize * 0.8)
                                {
                                    controller.receive.mDataBuffer.clear();
                                }
                                U.appendList(controller.receive.mDataBuffer, data);

                                // When blOverDay is set, data is still buffered but not forwarded
                                // to the handler.
                                if (!controller.receive.blOverDay)
                                {
                                    controller.receive.mH.obtainMessage(CommonConstant.WHAT_IS_RECEIVE, CommonConstant.MSG_BYTE_DATA, 0, data).sendToTarget();
                                }
                                try
                                {
                                    Thread.sleep(10L);
                                }
                                catch (InterruptedException interruptedexception2)
                                {
                                }
                            }
							break;
						case ReConnect:
							L.i("read thread reconnect");
							// The buffer is emptied and the link closed before retrying, so old
							// bytes aren't mixed with data from the new connection.
							controller.receive.mDataBuffer.clear();
							controller.receive.mComm.close();
							int count_reconn = 0;
							boolean is_connected = false;
							// Retries stop after five failures, on success, when running is
							// cleared, or when another thread moves readMode away from ReConnect.
							while (count_reconn < 5 && controller.running && controller.readMode == ReadMode.ReConnect && !is_connected)
							{
								L.ii("Try ReConnect Once...");
								if (controller.receive.mComm.reconnect())
								{
									L.ii("ReConnect Success!");
									is_connected = true;
								}
								// If the mode changed during reconnect(), the attempt is neither
								// counted nor finished, and the while condition ends the retries.
								if (controller.readMode == ReadMode.ReConnect)
								{
									if (!is_connected)
									{
										count_reconn++;
										try
										{
											// One second between failed attempts, so five failures
											// take about five seconds.
											Thread.sleep(1000L);
										}
										catch (InterruptedException interruptedexception)
										{
										}
									}
									else
									{
										try
										{
											Thread.sleep(1000L);
										}
										catch (InterruptedException interruptedexception1)
										{
										}
										synchronized (controller)
										{
											// After a successful reopen and a one-second settle,
											// reading resumes in Normal with the silence clock
											// reset.
											controller.readMode = ReadMode.Normal;
										}
										lastWaitTime = System.currentTimeMillis();

										controller.receive.mH.obtainMessage(CommonConstant.WHAT_IS_RECEIVE, CommonConstant.MSG_RECONNECT_PROVIDER, CommonConstant.MSG_FROM_RECEIVER).sendToTarget();
										Logger.append("ReConnect Success!", false);
									}
								}
							}

							if (!is_connected && controller.readTask == this)
							{
								// After five failed attempts the read loop ends; a loop already
								// replaced by a new start leaves running to the new one.
								controller.running = false;
							}
							// Goes straight back to the loop top, where the running and task
							// checks decide whether to go on.
							continue;

						case PAUSE:
							L.i("read thread pause");
							Thread.sleep(10L);
							break;

						default:
							L.i("read thread default");
					}
				}
				else
				{
					break;
				}
			}
			while (true);
		}
		catch (Exception ex)
		{
			// Any exception, including an interrupted sleep in Normal or PAUSE mode, ends the loop
			// here instead of propagating.
			Logger.append(ex, true);
			L.i(ex);
		}

		L.i("read thread end");

		// A loop that ended while still in ReConnect closes the link and reports that the provider
		// has stopped.
		if (controller.readMode == ReadMode.ReConnect)
		{
			controller.receive.mComm.close();

			controller.receive.mH.obtainMessage(CommonConstant.WHAT_IS_RECEIVE, CommonConstant.MSG_STOP_PROVIDER, CommonConstant.MSG_FROM_RECEIVER).sendToTarget();
		}
		return super.onBGThread(params);
	}

	@Override
	public void onException(Exception ex, Object... params)
	{
		L.ii("Read Task Exception");
		super.onException(ex, params);
	}
}
