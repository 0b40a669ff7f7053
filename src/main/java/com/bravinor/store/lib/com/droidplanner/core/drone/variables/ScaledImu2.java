/*
 * Keeps the most recent scaled IMU2 message and passes each magnetometer axis to its own IMU2_Mag
 * object. Every call to setImu2 feeds all three axes and then fires SCALED_IMU_2.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.IMU2_Mag;
import com.bravinor.store.lib.mavlink.common.msg_scaled_imu2;

public class ScaledImu2 extends DroneVariable{

	private IMU2_Mag magx = new IMU2_Mag();
	private IMU2_Mag magy = new IMU2_Mag();
	private IMU2_Mag magz = new IMU2_Mag();
	
	private msg_scaled_imu2 imu2;
	
	public ScaledImu2(Drone drone) {
		super(drone);
	}

	public IMU2_Mag getMagx() {
		return magx;
	}

	public IMU2_Mag getMagy() {
		return magy;
	}

	public IMU2_Mag getMagz() {
		return magz;
	}

	public msg_scaled_imu2 getImu2() {
		return imu2;
	}

	/**
	 * A null message throws a NullPointerException at the first field read, after the field has
	 * already been set to null.
	 */
	public void setImu2(msg_scaled_imu2 imu2) {
		this.imu2 = imu2;
		
		magx.addMag(imu2.xmag);
		magy.addMag(imu2.ymag);
		magz.addMag(imu2.zmag);
		
		myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.SCALED_IMU_2);
	}
}
