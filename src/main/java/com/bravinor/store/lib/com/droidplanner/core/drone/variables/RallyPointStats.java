/*
 * Collects rally points as they arrive and tells listeners when the last expected one is in. The
 * expected count must be set through setRallyPointNumber before the points arrive, because add
 * compares each point's index against it.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.util.RallyPoint;

import java.util.ArrayList;
import java.util.List;

public class RallyPointStats extends DroneVariable {
	
	/**
	 * Returned by reference from getListRallyPoint, so callers share this list; add appends
	 * without checking for duplicate indexes.
	 */
	List<RallyPoint> listRallyPoint = new ArrayList<RallyPoint>();
	int rallyPointNumber;

	public RallyPointStats(Drone myDrone) {
		super(myDrone);
	}
	
	
	/**
	 * With rallyPointNumber 3, points with idx 0 and 1 are only stored, and idx 2 fires
	 * SHOW_RALLY_POINT. With the default count of 0, no point with idx 0 or higher fires the
	 * event.
	 */
	public void add(RallyPoint rallyPoint){
		
		listRallyPoint.add(rallyPoint);

		// notify once the last expected rally point has arrived
		if(rallyPointNumber == rallyPoint.idx+1)
			myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.SHOW_RALLY_POINT);

	}


	public List<RallyPoint> getListRallyPoint() {
		return listRallyPoint;
	}


	public void setListRallyPoint(List<RallyPoint> listRallyPoint) {
		this.listRallyPoint = listRallyPoint;
	}

	public void setRallyPointNumber(int rallyPointNumber) {
		this.rallyPointNumber = rallyPointNumber;
	}

	public int getRallyPointNumber() {
		return rallyPointNumber;
	}
}
