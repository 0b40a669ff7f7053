/*
 * One-shot timeout timer that counts consecutive firings. Each schedule cancels any pending Timer
 * and creates a new one. TimeoutTask2 increments count and notifies the listener when it fires.
 * startTimer and resetTimer reuse the stored delay, and resetTimer also zeroes count.
 */
package com.torbetra.bluetooth;

import java.util.Timer;

class TimeoutTimer2 {
    Timer timer;
    final ConnectPerformer performer;
    int count;
    /**
     * Used by startTimer and resetTimer; it stays 0 until setDelay is called, which makes the task
     * run at once.
     */
    private long delay;
    private int retryCount;
    ConnectPerformer.OnTimeout timeoutListener;

    public TimeoutTimer2(ConnectPerformer performer, ConnectPerformer.OnTimeout timerOutListener) {
        this.performer = performer;
        this.timeoutListener = timerOutListener;
    }

    public int getRetryCount() {
        // A retry count that is unset or not positive falls back to 3. For example,
        // setRetryCount(0) gives 3 and setRetryCount(5) gives 5.
        return this.retryCount > 0 ? this.retryCount : 3;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public synchronized void scheduleTimer(long delay, boolean resetCount) {
        cancelTimer();
        if (resetCount) {
            this.count = 0;
        }
        // cancelTimer has just cleared the field under the same lock, so this check always passes
        // and a new Timer thread is made on every schedule.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new TimeoutTask2(this), delay);
        }
    }

    public void startTimer(boolean resetCount) {
        scheduleTimer(this.delay, resetCount);
    }

    public synchronized void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void resetTimer() {
        scheduleTimer(delay, true);
    }
}
