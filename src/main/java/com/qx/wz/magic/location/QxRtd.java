/*
 * Holds a location, sensor event, GNSS measurements event and NMEA text set by the caller;
 * getQxLocationService returns one for SERVICE_RTD and for any unmatched code.
 */
package com.qx.wz.magic.location;

import android.hardware.SensorEvent;
import android.location.GnssMeasurementsEvent;
import android.location.Location;

public class QxRtd {

    private Location location;
    private SensorEvent event;
    private GnssMeasurementsEvent measurement;
    private int type;
    private String nmea;

    public void setLocation(Location location){
        this.location = location;
    }

    /**
     * Type and event are always replaced together.
     */
    public void setEvent(int type, SensorEvent event){
        this.type = type;
        this.event = event;
    }

    public void setMeasurement(GnssMeasurementsEvent measurement){
        this.measurement = measurement;
    }

    public void setNmea(String nmea) {
        this.nmea = nmea;
    }
}
