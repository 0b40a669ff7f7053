/*
 * LocationListener whose only action on a new fix is writing it to the log through L. It keeps the
 * LocationHelp it was built with in a package-visible field.
 */
package com.torbetra.uart;

import android.location.Location;
import android.location.LocationListener;

import com.torbetra.util.L;

/**
 * Keeps the host's GNSS running for LocationHelp; the positions themselves come in as NMEA through
 * NmeaDataListener, so a fix is only logged here.
 */
class LocationChangeListener implements LocationListener {
    final LocationHelp locationHelp;

    LocationChangeListener(LocationHelp locationHelp) {
        this.locationHelp = locationHelp;
    }

    @Override
    public void onLocationChanged(Location location) {
        L.i("LocationHelp onLocationChanged:" + location);
    }
}
