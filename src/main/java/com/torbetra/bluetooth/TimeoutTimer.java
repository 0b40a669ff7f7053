/*
 * One-shot timeout timer used by SmoothHelp. Each schedule cancels any pending Timer, creates a
 * new Timer and queues one TimeoutTask after the set period. When the task fires, it cancels the
 * timer, adds one to timeOutCount and notifies the OnTimeout listener. startTimer resets the count
 * to zero; restartTimer(false) keeps it, so repeated timeouts add up.
 */
package com.torbetra.bluetooth;

import com.torbetra.util.L;

import java.util.Timer;

/**
 * 控制请求数据的定时器
 */
class TimeoutTimer
{
    /**
     * 定时器定时时间
     * @param pTimeOutPeriod pTimeOutPeriod
     */
    public void setTimeOutPeriod(long pTimeOutPeriod)
    {
        timeOutPeriod = pTimeOutPeriod;
    }

    private long timeOutPeriod;
    SmoothHelp.OnTimeout listener = null;
    Timer timer = null;
    int timeOutCount;
    private int maxTimes;

    public int getMaxTimes()
    {
        // An unset or non-positive limit counts as 3.
        if(maxTimes <= 0){
            return 3;
        }else{
            return maxTimes;
        }
    }

    public void setMaxTimes(int pMaxTimes)
    {
        maxTimes = pMaxTimes;
    }

    final SmoothHelp help;

    public TimeoutTimer(SmoothHelp ph, SmoothHelp.OnTimeout plisterner)
    {
        help = ph;
        listener = plisterner;

    }


    /**
     * Synchronized with cancelTimer, so a firing task and a reschedule can't both clear or replace
     * timer at the same time.
     */
    public synchronized void scheduleTimer(long tTimeOutPeriod, boolean reset)
    {
        cancelTimer();
        if (reset)
        {
            timeOutCount = 0;
        }
        // After cancelTimer, timer is null here, so each call creates a new Timer with its own
        // background thread.
        if (timer == null)
        {
            timer = new Timer();
            timer.schedule(new TimeoutTask(TimeoutTimer.this), tTimeOutPeriod);
        }
    }

    public void restartTimer(boolean reset)
    {
        scheduleTimer(timeOutPeriod, reset);
    }

    /**
     * 取消该定时器
     */
    public synchronized void cancelTimer()
    {
        // Timer.cancel discards the queued task and ends the timer's thread; timeOutCount is kept.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
            L.i("SmoothHelp TIMEOUT reset timeOutCount " + timeOutCount);
        }
    }

    /**
     * 开始定时
     */
    public void startTimer()
    {
        scheduleTimer(timeOutPeriod, true);
    }

}
