/*
 * Two callbacks: each new QxLocation arrives in one, and a status int with a Bundle of extras
 * arrives in the other.
 */
package com.qx.wz.nlp.location;

import android.os.Bundle;

import com.qx.wz.common.bean.QxLocation;

/**
 * Receives network locations and statuses of the NLP SDK.
 */
public interface NlpLocationListener {

    void onLocationChanged(QxLocation location);

    void onStatusChanged(int status, Bundle extras);
}
