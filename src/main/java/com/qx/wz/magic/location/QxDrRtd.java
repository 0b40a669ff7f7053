/*
 * Holds one location, one sensor event, an int type and one GNSS measurement, returned by
 * QxLocationManager.getQxLocationService for SERVICE_RTD_DR; each setter only replaces its field.
 */
package com.qx.wz.magic.location;

import android.hardware.SensorEvent;
import android.location.GnssMeasurement;
import android.location.Location;

public class QxDrRtd {

    private Location location;
    private SensorEvent event;
    private int type;
    private GnssMeasurement measurement;

    public void setmLocation(Location location) {
        this.location = location;
    }

    public void setType(int type) { this.type = type; }

    public void setEvent(SensorEvent event) {
        this.event = event;
    }

    /**
     * Keeps a single GnssMeasurement, unlike QxRtd, which keeps a whole GnssMeasurementsEvent.
     */
    public void setMeasuremen(GnssMeasurement measurement) { this.measurement = measurement; }

    public Location getmLocation() {
        return location;
    }

    public int getType() {
        return type;
    }

    public SensorEvent getEvent() {
        return event;
    }

    public GnssMeasurement getMeasuremen() { return measurement; }

}
