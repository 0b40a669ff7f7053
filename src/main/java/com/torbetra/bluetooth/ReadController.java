/*
 * Owns the state that one ReadTask loop polls: the running flag, the current ReadMode and the
 * active task reference. Calls from other threads (pause, resume, reconnect, stop) change that
 * state under this object's lock, and the loop reacts on its next pass. Start, stop and exception
 * events are sent through the receiver's mH handler.
 */
package com.torbetra.bluetooth;

import com.torbetra.model.ReadMode;
import com.torbetra.util.CommonConstant;
import com.torbetra.util.L;
import com.torbetra.util.TaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取数据的控制器
 */
class ReadController
{
	volatile ReadTask readTask;
	volatile boolean running;

	volatile ReadMode readMode;
	private final List<Command> commands;
	final Receive receive;

	ReadController(Receive receive)
	{
		this.receive = receive;
		// The command list is guarded by its own monitor, not by this object's lock.
		commands = new ArrayList();
		running = false;
		readMode = ReadMode.Normal;
	}

	public void start()
	{
		if (receive.mComm == null)
		{
			return;
		}
		// running stays false until the new task's background thread sets it, so pause, resume and
		// reconnect requests made just after start() are ignored.
		running = false;
		readTask = new ReadTask(this);
		TaskManager.getInstance().async(readTask);
	}

	/**
	 * 添加命令
	 *
	 * @param cmd cmd
	 */
	public void addCommand(Command cmd)
	{
		synchronized (commands)
		{
			// Duplicates, judged by equals, are dropped, so a command is held at most once.
			if (!commands.contains(cmd))
			{
				commands.add(cmd);
			}
		}
	}

	/**
	 * 根据逻辑，断开重连
	 */
	public void requestReconnect()
	{
		if (running)
		{
			synchronized (this)
			{
				// Only Normal switches to ReConnect; a paused reader stays paused. The exception
				// message is still posted either way.
				if (readMode == ReadMode.Normal)
				{
					readMode = ReadMode.ReConnect;
				}
			}

			receive.mH.obtainMessage(CommonConstant.WHAT_IS_RECEIVE, CommonConstant.MSG_EXCEPTION_PROVIDER, CommonConstant.MSG_FROM_RECEIVER).sendToTarget();
			L.i("Receive reconnect() mRm is " + readMode);
		}
	}

	/**
	 * 移除这个命令
	 *
	 * @param cmd cmd
	 */
	public void removeCommand(Command cmd)
	{
		synchronized (commands)
		{
			commands.remove(cmd);
		}
	}

	/**
	 * 暂停重连
	 */
	public void pauseReconnect()
	{
		synchronized (this)
		{
			// Ending a pending reconnect also clears running, which makes the read loop exit
			// instead of waiting in PAUSE.
			if (readTask != null && readMode == ReadMode.ReConnect)
			{
				readMode = ReadMode.PAUSE;
				running = false;
			}
		}
	}

	/**
	 * 暂停读取
	 */
	public void pauseRead()
	{
		synchronized (this)
		{
			// Pauses only a running reader in Normal mode; PAUSE and ReConnect are left as they
			// are.
			if (!(readTask == null || !running || readMode != ReadMode.Normal))
			{
				readMode = ReadMode.PAUSE;
			}
		}
	}

	/**
	 * 继续读取
	 */
	public void resumeRead()
	{
		synchronized (this)
		{
			// Any mode except ReConnect becomes Normal, so a reconnect in progress can't be
			// cancelled by resuming.
			if (!(readTask == null || !running || readMode == ReadMode.ReConnect))
			{
				readMode = ReadMode.Normal;
			}
		}
	}

	/**
	 * 停止
	 */
	public void stop()
	{
		if (readTask != null)
		{
			running = false;
			readMode = ReadMode.Normal;
			// Clearing running ends the read loop on its next pass; a loop whose task is no longer
			// readTask ends too, even if a new start has set running again.
			readTask = null;
			receive.mH.obtainMessage(CommonConstant.WHAT_IS_RECEIVE, CommonConstant.MSG_STOP_PROVIDER, 0).sendToTarget();
		}
	}
}
