/*
 * Listener with two hooks: one for an integer code change, one for new antenna settings.
 */
package com.meldara.communication;

interface CommCallback {
    void onCodeChanged(int code);
    void onStateChanged(AntennaSettings settings);
}
