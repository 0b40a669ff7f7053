package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

/**
 * Battery voltage (V), remaining charge (%) and current (A) from SYS_STATUS.
 */
public class Battery extends DroneVariable {
    private double battVolt = -1;
    private double battRemain = -1;
    private double battCurrent = -1;

    public Battery(Drone myDrone) {
        super(myDrone);
    }

    public double getBattVolt() {
        return battVolt;
    }

    public double getBattRemain() {
        return battRemain;
    }

    public double getBattCurrent() {
        return battCurrent;
    }

    public void setBatteryState(double battVolt, double battRemain, double battCurrent) {
        if (this.battVolt != battVolt || this.battRemain != battRemain || this.battCurrent != battCurrent) {
            this.battVolt = battVolt;
            this.battRemain = battRemain;
            this.battCurrent = battCurrent;
            myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.BATTERY);
        }
    }
}
