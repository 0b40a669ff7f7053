/*
 * Runs one PowerCheckTask directly on a new thread rather than through a Timer, so a single check
 * happens off the caller's thread.
 */
package com.torbetra.bluetooth;

/**
 * One battery check on its own thread, started by PowerCheckManager.checkPower.
 */
class PowerCheckThread extends Thread {
    final PowerCheckManager manager;

    PowerCheckThread(PowerCheckManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        new PowerCheckTask(manager).run();
    }
}
