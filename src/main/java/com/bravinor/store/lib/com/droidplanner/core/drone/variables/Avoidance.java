/*
 * Stores the latest obstacle-avoidance report (type, distance, stage) and raises UPDATE_AVOIDANCE
 * on each update.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

public class Avoidance extends DroneVariable{
    /**
     * These fields are package-private and start at 0 until setAvoidance is first called.
     */
    int avoidanceType = 0;
    float avoidanceDis = 0;
    int avoidanceStatus = 0;
    public Avoidance(Drone myDrone){
        super(myDrone);
    }
    public void setAvoidance(int avoidanceType, float avoidanceType_dis, int avoidanceType_stage) {
        this.avoidanceDis = avoidanceType_dis;
        this.avoidanceType = avoidanceType;
        // The stage argument is stored as the status that getAvoidanceStatus returns.
        this.avoidanceStatus = avoidanceType_stage;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.UPDATE_AVOIDANCE);
    }
    public float getAvoidanceDis(){
        return avoidanceDis;
    }
    public  int getAvoidanceStatus(){
        return avoidanceStatus;
    }

    public int getAvoidanceType(){
        return avoidanceType;
    }
}
