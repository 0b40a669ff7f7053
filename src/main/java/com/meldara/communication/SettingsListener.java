/*
 * Listener with one hook for a reset and one for each changed numeric or index setting.
 */
package com.meldara.communication;

interface SettingsListener {
    void onReset();

    void onRateChanged(float rate);

    void onModeChanged(int mode);

    void onPortChanged(int port);

    void onBaudChanged(int baud);

    void onFormatChanged(int index);

    void onIntervalChanged(int index);
}
