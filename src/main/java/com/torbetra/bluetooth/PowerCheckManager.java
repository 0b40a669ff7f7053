/*
 * Process-wide singleton that runs power checks on a java.util.Timer and keeps a list of
 * IPowerCheck listeners without duplicates. Only the first getInstance call creates the object, so
 * the context and interval passed in later calls are ignored. start schedules a repeating
 * PowerCheckTask. checkPower runs a PowerCheckThread on demand, at most once per five seconds.
 * stop sends STOP_TAG to the handler and cancels the timer, and a later start creates a new one.
 */
package com.torbetra.bluetooth;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 电源监测.
 */
public class PowerCheckManager
{

    /**
     * Milliseconds in one minute.
     */
    public static final int Minute = 1000*60;

    public static final int STOP_TAG = -1;
    int mPowerRate = 100;

    /**
     * addHandler checks membership with equals, so the same listener is never stored twice.
     */
    final ArrayList<IPowerCheck> mIPowerCheckList = new ArrayList<>();

    Context mContext;
    private Timer mTimer = new Timer();

    /**
     * 定时器时间间隔.
     */
    public int mCheckTimer = 1000*5;

    private static PowerCheckManager mInstance;

    /**
     * stop() posts STOP_TAG to this handler.
     */
    Handler mHandler = new PowerCheckHandler(this);
    /**
     * Time of the last accepted checkPower call in milliseconds. Zero means no check has run yet.
     */
    private long mLastRequestTime = 0L;

    private PowerCheckManager(Context context,int ms)
    {

        this.mContext = context;
        this.mCheckTimer = ms;
    }

    public static PowerCheckManager getInstance(Context context,int ms)
    {
        if (mInstance == null)
            mInstance = new PowerCheckManager(context,ms);

        return mInstance;

    }

    private void timerTask()
    {
        // The task first runs after 10 ms and then repeats every mCheckTimer × 1000 ms, so a value
        // of 5 gives a 5000 ms period.
        mTimer.schedule(new PowerCheckTask(this), 10,
                mCheckTimer * 1000);
    }

    /**
     * 添加一个监听处理类.
     *
     * @param item
     *            监听处理类.
     */
    public void addHandler(IPowerCheck item)
    {

        if (item != null)
        {
            if (!mIPowerCheckList.contains(item))
                mIPowerCheckList.add(item);
        }
    }

    /**
     * 检测电源，两次请求间隔至少5秒
     */
    public void checkPower()
    {
        // A run needs more than 5000 ms since the last accepted one. With the last at t=1000,
        // calls at 6000 are ignored and calls at 6001 start a thread.
        if (mLastRequestTime == 0 || System.currentTimeMillis() - mLastRequestTime > 1000 * 5)
        {
            mLastRequestTime = System.currentTimeMillis();
            new PowerCheckThread(this).start();
        }
    }

    /**
     * 移除所有监听处理类.
     */
    public void removeAllHandler()
    {
        if (mIPowerCheckList != null && mIPowerCheckList.size() > 0)
            mIPowerCheckList.clear();
    }

    /**
     * 删除一个监听处理类.
     *
     * @param item
     *            监听处理类.
     */
    public void removeHandler(IPowerCheck item)
    {
        if (item != null)
            mIPowerCheckList.remove(item);
    }

    /**
     * 启动定时器.
     */
    public void start()
    {
        try {
            // stop() cancels the timer and sets it to null, and a cancelled Timer rejects new
            // tasks. A fresh one is therefore built here, and any IllegalStateException from
            // scheduling is caught.
            if (mTimer == null)
                mTimer = new Timer();
            this.timerTask();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 停止定时器.
     */
    public void stop()
    {
        if (mHandler != null)
            mHandler.sendEmptyMessage(STOP_TAG);
        if (mTimer != null)
        {
            // Cancelling discards the scheduled task. Clearing the reference lets start() build a
            // new timer.
            mTimer.cancel();
            mTimer = null;
        }
    }
}
