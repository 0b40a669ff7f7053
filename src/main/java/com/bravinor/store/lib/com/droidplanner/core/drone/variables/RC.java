/*
 * Holds the latest raw values for eight RC input channels and eight servo outputs, filled from
 * MAVLink messages. Each setter copies a whole message into its array and then fires one drone
 * event, RC_IN or RC_OUT, so listeners are told once per message.
 */
package com.bravinor.store.lib.com.droidplanner.core.drone.variables;

import com.bravinor.store.lib.com.droidplanner.core.drone.DroneInterfaces;
import com.bravinor.store.lib.com.droidplanner.core.drone.DroneVariable;
import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.mavlink.common.msg_rc_channels_raw;
import com.bravinor.store.lib.mavlink.common.msg_servo_output_raw;

//RC Channel I/O.
public class RC extends DroneVariable {

	/**
	 * Index 0 holds channel 1 and index 7 holds channel 8; the arrays are public and are
	 * overwritten in place, never replaced.
	 */
	public int[] in = new int[8];
	public int[] out = new int[8];
	
	public RC(Drone drone) {
		super(drone);
	}

	/**
	 * Writes all eight slots before notifying, so a listener reading the array on RC_IN sees the
	 * full set from a single message.
	 */
	public void setRcInputValues(msg_rc_channels_raw msg){
		in[0] = msg.chan1_raw;
        in[1] = msg.chan2_raw;
        in[2] = msg.chan3_raw;
        in[3] = msg.chan4_raw;
        in[4] = msg.chan5_raw;
        in[5] = msg.chan6_raw;
        in[6] = msg.chan7_raw;
        in[7] = msg.chan8_raw;
        
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.RC_IN);
	}

	public void setRcOutputValues(msg_servo_output_raw msg){
		out[0] = msg.servo1_raw;
        out[1] = msg.servo2_raw;
        out[2] = msg.servo3_raw;
        out[3] = msg.servo4_raw;
        out[4] = msg.servo5_raw;
        out[5] = msg.servo6_raw;
        out[6] = msg.servo7_raw;
        out[7] = msg.servo8_raw;
		
        myDrone.notifyDroneEvent(DroneInterfaces.DroneEventsType.RC_OUT);
	}
}
