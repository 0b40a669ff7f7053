/*
 * Stores the drone's target altitude and fires HEIGHT_CHANGE on every set, even when the value is
 * unchanged.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

//Drone target alititude
public class TargetAlititude extends DroneVariable {

	//目标高度
	private float alititude;
	
	public TargetAlititude(Drone myDrone) {
		super(myDrone);
	}

	public float getAlititude() {
		return alititude;
	}

	public void setAlititude(float alititude) {
		this.alititude = alititude;
		
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEIGHT_CHANGE);
	}
}
