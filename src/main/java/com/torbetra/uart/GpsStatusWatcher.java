/*
 * Receives GPS status events for a LocationHelp and ignores them, since onGpsStatusChanged has an
 * empty body.
 */
package com.torbetra.uart;

import android.location.GpsStatus;

class GpsStatusWatcher implements GpsStatus.Listener {
    final LocationHelp locationHelp;

    GpsStatusWatcher(LocationHelp locationHelp) {
        this.locationHelp = locationHelp;
    }

    @Override
	public void onGpsStatusChanged(int event) {
	}
	
	

}
