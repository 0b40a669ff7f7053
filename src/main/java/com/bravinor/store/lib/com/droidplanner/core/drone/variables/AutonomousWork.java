/*
 * Holds the figures of the latest autonomous work report and tells the drone's listeners when they
 * change.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

public class AutonomousWork  extends DroneVariable{
    private float afly_dis = 0;
    private float awork_dis = 0;
    private float awork_area = 0;
    private float awork_total_time = 0;
    private float awork_flow = 0;

    private float awork_msg3 = 0;

    public AutonomousWork(Drone myDrone){
        super(myDrone);
    }

    /**
     * Stores all six values before it raises AUTONOMOUS_WORK, so a listener that reads the getters
     * during the event sees one complete report.
     */
    public void setAutonomousWork(float afly_dis, float awork_dis, float awork_area,float awork_total_time,
                                  float awork_flow,float awork_msg3){
        this.afly_dis = afly_dis;
        this.awork_dis = awork_dis;
        this.awork_area = awork_area;
        this.awork_total_time = awork_total_time;
        this.awork_flow = awork_flow;
        this.awork_msg3 = awork_msg3;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.AUTONOMOUS_WORK);
    }

    public float getAflyDis(){
        return afly_dis;
    }
    public float getAworkDis(){
        return awork_dis;
    }
    public float getAworkArea(){
        return awork_area;
    }
    /**
     * Returns awork_total_time, and getAworkMsg2 returns awork_flow, so callers must go by this
     * mapping rather than the getter names.
     */
    public float getAworkMsg1(){
        return awork_total_time;
    }
    public  float getAworkMsg2(){
        return awork_flow;
    }
    public  float getAworkMsg3(){
        return awork_msg3;
    }
}
