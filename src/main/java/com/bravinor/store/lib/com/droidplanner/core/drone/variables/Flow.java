/*
 * Holds the latest spraying progress and flow figures, and raises PROMPT_STATES each time
 * setFlowAndRate replaces them.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

public class Flow extends DroneVariable{
    private int startTime = 0;//开始计时
    private int time = 0;//进度条时间
    private float flow = 0;//流量
    private float flowrate = 0;//撒播面积/亩
    private float acresValue = 0;//每次喷洒多少亩
    private float yunwangData = 0;//云网数据
    private float flow2 = 0;
    private float flowrate2 = 0;
    public Flow(Drone myDrone){
        super(myDrone);
    }

    public float getYunwangData() {
        return yunwangData;
    }

    public int getTime() {
        return time;
    }

    public float getAcresValue() {
        return acresValue;
    }

    public float getFlow2() {
        return flow2;
    }

    public float getFlowrate2() {
        return flowrate2;
    }

    /**
     * The parameter order differs from the field order: sum goes to time and saveTime goes to
     * startTime. All eight values are assigned before the single event is raised.
     */
    public void setFlowAndRate(int sum, int saveTime, float getFlow, float getFlowrate, float aVAlue, float yunwangData, float getFlow2, float getFlowrate2){
        this.time = sum;
        this.startTime = saveTime;
        this.flowrate = getFlowrate;
        this.acresValue = aVAlue;
        this.yunwangData = yunwangData;
        this.flow = getFlow;
        this.flow2 = getFlow2;
        this.flowrate2 = getFlowrate2;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.PROMPT_STATES);
    }
    /**
     * Returns the saveTime value from the most recent setFlowAndRate call, or 0 before the first
     * one.
     */
    public  int getStartTime(){
        return this.startTime;
    }

    public float getFlow() {
        return flow;
    }

    public float getFlowrate() {
        return flowrate;
    }
}
