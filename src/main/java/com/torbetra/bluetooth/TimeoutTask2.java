/*
 * Runs when the timeout expires. If the owning timer is still armed, it disarms it, bumps the
 * count and passes the new count (1, then 2, and so on) to the timeout listener.
 */
package com.torbetra.bluetooth;

import java.util.TimerTask;

class TimeoutTask2 extends TimerTask {
    final TimeoutTimer2 timer;

    TimeoutTask2(TimeoutTimer2 timer2) {
        this.timer = timer2;
    }

    @Override
    public void run() {
        if (this.timer.timer != null) {
            this.timer.cancelTimer();
            TimeoutTimer2 timeoutTimer = this.timer;
            timeoutTimer.count++;
            this.timer.timeoutListener.notifyTimeOut(this.timer.count);
        }
    }
}
