/*
 * One-shot TimerTask that fires a TimeoutTimer's timeout: it cancels the timer, adds one to the
 * timeout count and passes the new count to the listener.
 */
package com.torbetra.bluetooth;

import com.torbetra.util.L;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
    final TimeoutTimer owner;

    TimeoutTask(TimeoutTimer timeoutTimer)
    {
        super();
        owner = timeoutTimer;
    }

    @Override
    public void run()
    {
        // A null timer means cancelTimer already ran, so a late firing is ignored.
        if (owner.timer != null)
        {
            // Cancelling first clears the timer reference, so the listener can schedule a new
            // timer from inside this callback.
            owner.cancelTimer();
            owner.timeOutCount++;
            L.i("SmoothHelp TIMEOUT timed out TimerTask");
            owner.listener.notifyTimeOut(owner.timeOutCount);
        }
    }
}
