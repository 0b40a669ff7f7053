/*
 * Callback interface that is told the new track-manager status through onChange.
 */
package com.meldara.communication.listener;

import com.meldara.communication.object.EnumTrackManagerStatus;

public interface ITrackManagerStatusListener {
    void onChange(EnumTrackManagerStatus status);
}
