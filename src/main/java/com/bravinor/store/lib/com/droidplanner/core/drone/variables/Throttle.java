/*
 * Plain holder for the throttle value. Unlike the other variables shown, setting it fires no drone
 * event, so nothing is notified when it changes.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;

//Drone Throttle
public class Throttle extends DroneVariable {

	private short throttle;
	
	public Throttle(Drone myDrone) {
		super(myDrone);
	}

	public short getThrottle() {
		return throttle;
	}

	public void setThrottle(short throttle) {
		this.throttle = throttle;
	}
	
}
