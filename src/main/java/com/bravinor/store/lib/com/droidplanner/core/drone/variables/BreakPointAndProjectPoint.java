/*
 * Keeps the waypoint ID, checksum and error type from the latest point check report, and raises
 * BREALK_PROJECT_POINT when they are replaced.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

public class BreakPointAndProjectPoint extends DroneVariable{
    private byte pointId = 0;                                                    //航点ID
    private byte pointCRC = 0;                                                    //航点校验码
    /**
     * Defaults to 0 until setPointState runs.
     */
    private byte type;                                                                      //航点校验错误类型  1 为 航点ID 校验错误   2 为 航点校验码 校验错误

    public BreakPointAndProjectPoint(Drone myDrone){
        super(myDrone);
    }

    public byte getType(){
        return type;
    }
    public byte getPointId(){
        return pointId;
    }

    public byte getPointCRC(){
        return pointCRC;
    }

    public void setPointState(byte pointId, byte pointCRC, byte type){
        this.pointId = pointId;
        this.pointCRC = pointCRC;
        // The event is raised only after all three fields are set, so listeners read a consistent
        // triple.
        this.type = type;
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.BREALK_PROJECT_POINT);
    }
}
